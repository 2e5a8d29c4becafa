package com.telink.bluetooth.storage.entity;

/**
 * The active-entity calls each stored entity offers through its DAO.
 */
public interface IEntity {

    void save();

    void saveOrUpdate();

    void delete();

    void update();

    void refresh();
}
