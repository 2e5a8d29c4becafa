/*
 * Persistable scene record with a mesh id, a name, two long dates and a show flag. It adds a
 * to-one link to a Mesh that is loaded lazily and cached. The active methods bind a session
 * through __setDaoSession, with DaoSessionHolder as fallback, and forward to SceneDao. getMesh
 * instead reads the daoSession field directly and loads through that session's MeshDao. The cached
 * Mesh stays valid while mesh__resolvedKey is the same String object as meshId. setMeshId changes
 * the key without touching the cache, so the next getMesh reloads.
 */
package com.telink.bluetooth.storage.entity;

import de.greenrobot.dao.DaoException;

import unnamed.DaoSessionHolder;
import unnamed.DaoSession;
import unnamed.MeshDao;
import unnamed.SceneDao;

public class Scene implements IEntity{
    protected String id;
    protected String meshId;
    protected String name;
    protected long createDate;
    protected long modifyDate;
    /**
     * Stored by the DAO like the other columns; nothing in this class reads it.
     */
    protected boolean show;

    /**
     * Cached result of getMesh or setMesh; it is not declared transient, unlike the session
     * fields.
     */
    protected Mesh mesh;
    /**
     * The meshId that mesh was resolved for; null means nothing has been loaded yet.
     */
    private String mesh__resolvedKey;

    /** Used to resolve relations */
    protected transient DaoSession daoSession;


    /** Used for active entity operations. */
    protected transient SceneDao mDao;

    public Scene() {
    }

    public Scene(String id) {
        this.id = id;
    }

    public Scene(String id, String meshId, String name, long createDate, long modifyDate, boolean show) {
        this.id = id;
        this.meshId = meshId;
        this.name = name;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
        this.show = show;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /** To-one relationship, resolved on first access. */
    public Mesh getMesh() {
        String __key = this.meshId;
        // The compare is by reference, not equals. For example, after setMeshId("m2") the key is a
        // new object, so the next call reloads even if the text matches the old id.
        if (mesh__resolvedKey == null || mesh__resolvedKey != __key) {
            // Unlike the active methods, there is no DaoSessionHolder fallback here, so an unbound
            // entity throws even if a shared session exists.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MeshDao targetDao = daoSession.getMeshDao();
            // If no Mesh is stored under this id, load gives null. That null is cached with the
            // key, so it is not looked up again until meshId changes.
            Mesh meshNew = targetDao.load(__key);
            // Cache and key are written together under the lock, so a reader holding the lock
            // never sees one without the other.
            synchronized (this) {
                mesh = meshNew;
            	mesh__resolvedKey = __key;
            }
        }
        return mesh;
    }

    public void setMesh(Mesh mesh) {
        // meshId must not be null, so clearing the link this way is refused with DaoException.
        if (mesh == null) {
            throw new DaoException("To-one property 'meshId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.mesh = mesh;
            // Copying the id from the Mesh keeps meshId and the cached object in step, and the
            // next getMesh returns it without a database load.
            meshId = mesh.getId();
            mesh__resolvedKey = meshId;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // The first bound session is kept; note that getMesh uses this same field and so works
        // only after some binding has happened.
        if(this.daoSession != null) return;

        synchronized (this) {
            if(daoSession != null){
                this.daoSession = daoSession;
            }else {
                // daoSession is transient, so new or deserialized entities rebind through
                // DaoSessionHolder.
                this.daoSession = DaoSessionHolder.getDefaultSession();
            }
            // A null mDao here makes every active method throw, while getMesh still needs
            // daoSession set.
            mDao = this.daoSession != null ? this.daoSession.getSceneDao() : null;
        }
    }

    @Override
    public void save(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // insert does not replace an existing row with the same key; saveOrUpdate covers that
        // case.
        mDao.insert(this);
    }

    @Override
    public void saveOrUpdate(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Inserts or replaces the whole row, including meshId and the show flag.
        mDao.insertOrReplace(this);
    }

    @Override
    public void delete(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Deletes the scene row by key; the cached mesh and the fields in memory are kept.
        mDao.delete(this);
    }

    @Override
    public void update(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Only an existing row is changed; an unsaved Scene is not inserted here.
        mDao.update(this);
    }

    @Override
    public void refresh(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the stored columns into this object, but the cached mesh stays as it was until
        // getMesh sees a different meshId object.
        mDao.refresh(this);
    }
}
