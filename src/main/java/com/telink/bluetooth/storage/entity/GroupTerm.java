/*
 * Maps one key/value term row tied to a group by groupId, with plain accessors and active-record
 * insert, replace, update, delete and refresh. The persistence methods share one path: bind a
 * session once through __setDaoSession, taking the held one or DaoSessionHolder's default. They
 * then use its group-term DAO, or throw DaoException when there is none.
 */
package com.telink.bluetooth.storage.entity;

import de.greenrobot.dao.DaoException;

import unnamed.DaoSession;
import unnamed.DaoSessionHolder;
import unnamed.GroupTermDao;

public class GroupTerm implements IEntity {

    protected String id;
    /**
     * Never resolved to a Group here; Group.getTerms finds terms by passing its id to
     * queryByGroupId.
     */
    protected String groupId;
    protected String itemKey;
    protected String itemValue;
    protected long createDate;
    protected long modifyDate;

    /**
     * Transient, so these are null after deserialization until a persistence call rebinds them.
     */
    protected transient DaoSession daoSession;
    protected transient GroupTermDao mDao;

    public GroupTerm() {
    }

    public GroupTerm(String id) {
        this.id = id;
    }

    public GroupTerm(String id, String groupId, String itemKey, String itemValue, long createDate, long modifyDate) {
        this.id = id;
        this.groupId = groupId;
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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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

    /** Used for active entity operations. */
    public void __setDaoSession(DaoSession daoSession) {
        // Only the first bind takes effect; a later session argument is ignored.
        if (this.daoSession == null) {
            synchronized (this) {
                if (daoSession != null) {
                    this.daoSession = daoSession;
                } else {
                    // A null argument falls back to the holder's default session.
                    this.daoSession = DaoSessionHolder.getDefaultSession();
                }
                // mDao stays null when no session exists, and each caller then throws
                // DaoException.
                mDao = this.daoSession != null ? this.daoSession.getGroupTermDao() : null;
            }
        }
    }

    @Override
    public void save() {
        __setDaoSession(daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // A fresh insert; saveOrUpdate is the variant for rows that may already exist.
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
