/*
 * Persistable key/value setting with two long dates and no link to a mesh or scene, saved through
 * ProfileDao. The five active methods share one sequence. First __setDaoSession binds a session,
 * preferring one already held, then the argument, then the DaoSessionHolder default. Next they
 * reject the call with DaoException if no DAO came from it. Last they forward to insert,
 * insertOrReplace, delete, update or refresh. The session and DAO fields are transient and are
 * filled lazily on first use.
 */
package com.telink.bluetooth.storage.entity;

import de.greenrobot.dao.DaoException;

import unnamed.DaoSessionHolder;
import unnamed.DaoSession;
import unnamed.ProfileDao;

public class Profile implements IEntity{
    protected String id;
    /**
     * Key and value are free strings; this class places no limit on their content or on duplicate
     * keys across instances.
     */
    protected String itemKey;
    protected String itemValue;
    protected long createDate;
    protected long modifyDate;
    /** Used to resolve relations */
    protected transient DaoSession daoSession;


    /** Used for active entity operations. */
    protected transient ProfileDao mDao;

    public Profile() {
    }

    public Profile(String id) {
        this.id = id;
    }

    public Profile(String id, String itemKey, String itemValue, long createDate, long modifyDate) {
        this.id = id;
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
        // Skipping when already bound keeps the first session, so an entity loaded by one session
        // is never moved to another here.
        if(this.daoSession != null) return;

        synchronized (this) {
            if(daoSession != null){
                this.daoSession = daoSession;
            }else {
                // A null argument, as passed by the active methods, takes the shared session from
                // DaoSessionHolder.
                this.daoSession = DaoSessionHolder.getDefaultSession();
            }
            // mDao is derived from whichever session was chosen; it stays null only when no
            // session could be found at all.
            mDao = this.daoSession != null ? this.daoSession.getProfileDao() : null;
        }
    }

    @Override
    public void save(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // New row only: saving a Profile whose key is already stored does not replace it, unlike
        // saveOrUpdate.
        mDao.insert(this);
    }

    @Override
    public void saveOrUpdate(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Replaces any stored row with the same key, so it suits settings that are written
        // repeatedly.
        mDao.insertOrReplace(this);
    }

    @Override
    public void delete(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // The row is found by this entity's key, so changing fields other than the key before
        // delete does not affect which row goes.
        mDao.delete(this);
    }

    @Override
    public void update(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Updates only an existing row; a Profile never saved is not inserted by this call.
        mDao.update(this);
    }

    @Override
    public void refresh(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the stored values into this object, replacing unsaved setter changes.
        mDao.refresh(this);
    }
}
