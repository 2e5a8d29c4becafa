package com.telink.bluetooth.storage.entity;

import unnamed.DaoSession;

/**
 * The active-entity calls each stored entity offers through its DAO, and what its DAO asks of it.
 */
public interface IEntity {

    String getId();

    void __setDaoSession(DaoSession daoSession);

    void save();

    void saveOrUpdate();

    void delete();

    void update();

    void refresh();
}
