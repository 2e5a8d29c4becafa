/*
 * Persistable record tying an item key and value to a mesh id, with two caller-set long dates.
 * Each of save, saveOrUpdate, delete, update and refresh follows the same path. It first binds the
 * entity through __setDaoSession, using the given session or else the DaoSessionHolder default. It
 * then hands itself to the MeshTermDao taken from that session. The session and DAO live in
 * transient fields, so a serialized or freshly built copy binds again on its next operation.
 */
package com.telink.bluetooth.storage.entity;

import de.greenrobot.dao.DaoException;

import unnamed.DaoSessionHolder;
import unnamed.DaoSession;
import unnamed.MeshTermDao;

public class MeshTerm implements IEntity{
    protected String id;
    protected String meshId;
    protected String itemKey;
    protected String itemValue;
    /**
     * The two dates are only ever set by the constructor and setters, so update() and save() store
     * whatever values the caller put here.
     */
    protected long createDate;
    protected long modifyDate;
    /** Used to resolve relations */
    protected transient DaoSession daoSession;


    /** Used for active entity operations. */
    protected transient MeshTermDao mDao;

    public MeshTerm() {
    }

    public MeshTerm(String id) {
        this.id = id;
    }

    public MeshTerm(String id, String meshId, String itemKey, String itemValue, long createDate, long modifyDate) {
        this.id = id;
        this.meshId = meshId;
        this.itemKey = itemKey;
        this.itemValue = itemValue;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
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

    public String getItemKey() {
        return itemKey;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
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

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Once a session is bound this returns at once, so the first session wins and a later call
        // with a different session has no effect.
        if(this.daoSession != null) return;

        synchronized (this) {
            if(daoSession != null){
                this.daoSession = daoSession;
            }else {
                // The active methods below pass null on an unbound entity, so this falls back to
                // the shared session from DaoSessionHolder.
                this.daoSession = DaoSessionHolder.getDefaultSession();
            }
            // If neither the argument nor the holder gives a session, both fields stay null, and
            // the next active call tries the binding again.
            mDao = this.daoSession != null ? this.daoSession.getMeshTermDao() : null;
        }
    }

    @Override
    public void save(){
        __setDaoSession(this.daoSession);
        // Thrown only when no session could be found; the database is left untouched.
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // A plain insert does not replace a row already stored under the same key; saveOrUpdate is
        // the method for that.
        mDao.insert(this);
    }

    @Override
    public void saveOrUpdate(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // insertOrReplace writes the row whether or not one with this key exists, so calling it
        // twice leaves one row.
        mDao.insertOrReplace(this);
    }

    @Override
    public void delete(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        mDao.delete(this);
    }

    @Override
    public void update(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // update only changes an existing row matched by key and does not create one when none
        // exists.
        mDao.update(this);
    }

    @Override
    public void refresh(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // refresh copies the stored values back into this object, so setter changes not yet saved
        // are lost.
        mDao.refresh(this);
    }
}
