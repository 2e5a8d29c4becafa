/*
 * Persistable entry tying a scene id and a device id to an item key and value, with two caller-set
 * long dates. Each active method calls __setDaoSession before anything else. That binds this
 * object once to a DaoSession, either the one given or the DaoSessionHolder default. The method
 * then delegates to the SceneTermDao from that session, or throws DaoException when none was
 * available. The session and DAO are held in transient fields, so a new or deserialized entry
 * binds on its first save, update, delete or refresh.
 */
package com.telink.bluetooth.storage.entity;

import de.greenrobot.dao.DaoException;

import unnamed.DaoSessionHolder;
import unnamed.DaoSession;
import unnamed.SceneTermDao;

public class SceneTerm implements IEntity{

    protected String id;
    /**
     * sceneId and deviceId are plain strings; unlike Scene, no related object is loaded or cached
     * for them.
     */
    protected String sceneId;
    protected String deviceId;
    protected String itemKey;
    protected String itemValue;
    protected long createDate;
    /**
     * Neither date is set automatically here; callers must fill them before writing.
     */
    protected long modifyDate;
    /** Used to resolve relations */
    protected transient DaoSession daoSession;


    /** Used for active entity operations. */
    protected transient SceneTermDao mDao;

    public SceneTerm() {
    }

    public SceneTerm(String id) {
        this.id = id;
    }

    public SceneTerm(String id, String sceneId, String deviceId, String itemKey, String itemValue, long createDate, long modifyDate) {
        this.id = id;
        this.sceneId = sceneId;
        this.deviceId = deviceId;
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

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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
        // When a session is already held this does nothing, so the first session stays bound for
        // the life of the object.
        if(this.daoSession != null) return;

        synchronized (this) {
            if(daoSession != null){
                this.daoSession = daoSession;
            }else {
                // The active methods pass the current field, which is null before binding, so an
                // unbound entry picks up the shared DaoSessionHolder session here.
                this.daoSession = DaoSessionHolder.getDefaultSession();
            }
            // Without any session mDao remains null, and binding is simply retried on the next
            // active call.
            mDao = this.daoSession != null ? this.daoSession.getSceneTermDao() : null;
        }
    }

    @Override
    public void save(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // insert only adds rows; an entry whose key is already stored is not overwritten.
        mDao.insert(this);
    }

    @Override
    public void saveOrUpdate(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // insertOrReplace stores the entry whether new or existing, overwriting the row with the
        // same key.
        mDao.insertOrReplace(this);
    }

    @Override
    public void delete(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // The stored row with this key is removed; the object's fields are left unchanged.
        mDao.delete(this);
    }

    @Override
    public void update(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Changes the stored row matched by key; nothing is inserted when that row is absent.
        mDao.update(this);
    }

    @Override
    public void refresh(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Copies the stored values back into this entry, dropping any unsaved setter changes.
        mDao.refresh(this);
    }
}
