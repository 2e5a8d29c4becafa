/*
 * Persistable product record holding a uuid string, a description and two long dates, kept in sync
 * with the database through ProductDao. Every active method calls __setDaoSession first. That call
 * takes the given session or the DaoSessionHolder default, and caches the DAO from that session.
 * The method then throws DaoException if no DAO was found, or passes itself to the matching DAO
 * call. Binding is stored in transient fields and happens at most once per instance.
 */
package com.telink.bluetooth.storage.entity;

import de.greenrobot.dao.DaoException;

import unnamed.DaoSessionHolder;
import unnamed.DaoSession;
import unnamed.ProductDao;

public class Product implements IEntity{

    protected String id;
    protected String uuid;
    protected String desc;
    protected long createDate;
    /**
     * Nothing in this class sets either date on its own; callers fill them before save or update.
     */
    protected long modifyDate;
    /** Used to resolve relations */
    protected transient DaoSession daoSession;


    /** Used for active entity operations. */
    protected transient ProductDao mDao;

    public Product() {
    }

    public Product(String id) {
        this.id = id;
    }

    public Product(String id, String uuid, String desc, long createDate, long modifyDate) {
        this.id = id;
        this.uuid = uuid;
        this.desc = desc;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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
        // A bound entity keeps its first session, so passing another one later is silently
        // ignored.
        if(this.daoSession != null) return;

        synchronized (this) {
            if(daoSession != null){
                this.daoSession = daoSession;
            }else {
                // Entities built with new have no session yet, so the shared DaoSessionHolder session is
                // used.
                this.daoSession = DaoSessionHolder.getDefaultSession();
            }
            // A null session here leaves mDao null, which the active methods turn into a
            // DaoException instead of a NullPointerException.
            mDao = this.daoSession != null ? this.daoSession.getProductDao() : null;
        }
    }

    @Override
    public void save(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // insert adds a new row and does not overwrite one with the same key; use saveOrUpdate
        // when the row may already exist.
        mDao.insert(this);
    }

    @Override
    public void saveOrUpdate(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Inserts or replaces in one call, so it works both for new products and for ones loaded
        // earlier.
        mDao.insertOrReplace(this);
    }

    @Override
    public void delete(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Removes the row matching this entity's key; the object itself keeps its field values
        // afterwards.
        mDao.delete(this);
    }

    @Override
    public void update(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes all current field values over the stored row with the same key; nothing is
        // inserted if that row is missing.
        mDao.update(this);
    }

    @Override
    public void refresh(){
        __setDaoSession(this.daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Overwrites this object's fields with the stored row, discarding edits made since the
        // last save.
        mDao.refresh(this);
    }
}
