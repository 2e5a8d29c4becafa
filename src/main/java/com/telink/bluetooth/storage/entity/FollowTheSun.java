/*
 * Maps one row holding three nullable integers, am, pm and day, for a mesh id, with plain
 * accessors and active-record insert, replace, update, delete and refresh. Every persistence
 * method calls __setDaoSession first. That binds this entity's session, or DaoSessionHolder's
 * default, and its DAO once. A DaoException is raised if no DAO results.
 */
package com.telink.bluetooth.storage.entity;

import de.greenrobot.dao.DaoException;

import unnamed.DaoSession;
import unnamed.DaoSessionHolder;
import unnamed.FollowTheSunDao;

public class FollowTheSun implements IEntity {

    protected String id;
    /**
     * Kept only as a string; unlike Device and Group, nothing here loads the Mesh it names.
     */
    protected String meshId;
    /**
     * am, pm and day are boxed and may be null; read them with a null check before unboxing.
     */
    protected Integer am;
    protected Integer pm;
    protected Integer day;
    protected long createDate;
    protected long modifyDate;

    /**
     * Transient, so a deserialized instance starts unbound and rebinds on its next persistence
     * call.
     */
    protected transient DaoSession daoSession;
    protected transient FollowTheSunDao mDao;

    public FollowTheSun() {
    }

    public FollowTheSun(String id) {
        this.id = id;
    }

    public FollowTheSun(String id, String meshId, Integer am, Integer pm, Integer day, long createDate, long modifyDate) {
        this.id = id;
        this.meshId = meshId;
        this.am = am;
        this.pm = pm;
        this.day = day;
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

    public Integer getAm() {
        return am;
    }

    public void setAm(Integer am) {
        this.am = am;
    }

    public Integer getPm() {
        return pm;
    }

    public void setPm(Integer pm) {
        this.pm = pm;
    }

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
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

    /** Used for active entity operations. */
    public void __setDaoSession(DaoSession daoSession) {
        // Binding is one-time; once daoSession is set, later arguments are ignored.
        if (this.daoSession == null) {
            synchronized (this) {
                if (daoSession != null) {
                    this.daoSession = daoSession;
                } else {
                    // The persistence methods pass the field itself, which is null when unbound,
                    // so they land here.
                    this.daoSession = DaoSessionHolder.getDefaultSession();
                }
                // mDao is null only if no session could be found, which is the case the callers
                // check for.
                mDao = this.daoSession != null ? this.daoSession.getFollowTheSunDao() : null;
            }
        }
    }

    @Override
    public void save() {
        __setDaoSession(daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Plain insert, while saveOrUpdate below calls insertOrReplace.
        mDao.insert(this);
    }

    @Override
    public void saveOrUpdate() {
        __setDaoSession(daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        mDao.insertOrReplace(this);
    }

    @Override
    public void delete() {
        __setDaoSession(daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        mDao.delete(this);
    }

    @Override
    public void update() {
        __setDaoSession(daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        mDao.update(this);
    }

    @Override
    public void refresh() {
        __setDaoSession(daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        mDao.refresh(this);
    }

}
