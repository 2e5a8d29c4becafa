package com.telink.bluetooth.storage.entity;

import de.greenrobot.dao.DaoException;

import java.util.List;

import unnamed.DaoSession;
import unnamed.DaoSessionHolder;
import unnamed.MeshDao;

/**
 * Root of the relations. Terms, groups, devices and scenes are each loaded by this mesh's id on
 * first access and cached until the matching reset call.
 */
public class Mesh implements IEntity {

    protected String id;
    protected String displayName;
    protected String meshName;
    protected String password;
    /**
     * The array is stored and returned as the same object, so a caller that changes it also
     * changes this entity's value.
     */
    protected byte[] ltk;
    protected long createData;
    protected long modifyDate;

    /**
     * Transient, so a deserialized copy is unbound until the next CRUD call binds the default
     * session. The relation getters need it bound beforehand.
     */
    protected transient DaoSession daoSession;
    protected transient MeshDao mDao;

    protected List<MeshTerm> terms;
    protected List<Group> groups;
    protected List<Device> devices;
    protected List<Scene> scenes;

    public Mesh() {
    }

    public Mesh(String id) {
        this.id = id;
    }

    public Mesh(String id, String displayName, String meshName, String password, byte[] ltk, long createData, long modifyDate) {
        this.id = id;
        this.displayName = displayName;
        this.meshName = meshName;
        this.password = password;
        this.ltk = ltk;
        this.createData = createData;
        this.modifyDate = modifyDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMeshName() {
        return meshName;
    }

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getLtk() {
        return ltk;
    }

    public void setLtk(byte[] ltk) {
        this.ltk = ltk;
    }

    public long getCreateData() {
        return createData;
    }

    public void setCreateData(long createData) {
        this.createData = createData;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<MeshTerm> getTerms() {
        // Null means not loaded; an empty result is cached too, until resetTerms.
        if (terms == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock; in a race, the first list stored wins. Lists are
            // looked up by id, so changing id leaves old lists cached until reset.
            List<MeshTerm> termsNew = daoSession.getMeshTermDao().queryByMeshId(id);
            synchronized (this) {
                if (terms == null) {
                    terms = termsNew;
                }
            }
        }
        return terms;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    synchronized public void resetTerms() {
        terms = null;
    }
    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Group> getGroups() {
        if (groups == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock. A Group.setMesh made after loading is not reflected
            // here until resetGroups.
            List<Group> groupsNew = daoSession.getGroupDao().queryByMeshId(id);
            synchronized (this) {
                if (groups == null) {
                    groups = groupsNew;
                }
            }
        }
        return groups;
    }
    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    synchronized public void resetGroups() {
        groups = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Device> getDevices() {
        if (devices == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock. Moving a device with Device.setMesh leaves this
            // cached list unchanged until resetDevices.
            List<Device> devicesNew = daoSession.getDeviceDao().queryByMeshId(id);
            synchronized (this) {
                if (devices == null) {
                    devices = devicesNew;
                }
            }
        }
        return devices;
    }
    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    synchronized public void resetDevices() {
        devices = null;
    }
    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Scene> getScenes() {
        if (scenes == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock; the first list stored wins, and it stays cached
            // until resetScenes.
            List<Scene> scenesNew = daoSession.getSceneDao().queryByMeshId(id);
            synchronized (this) {
                if (scenes == null) {
                    scenes = scenesNew;
                }
            }
        }
        return scenes;
    }
    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    synchronized public void resetScenes() {
        scenes = null;
    }

    /** Used for active entity operations. */
    public void __setDaoSession(DaoSession daoSession) {
        // Binds at most once; later sessions are ignored. A null argument falls back to the
        // default session, and if that is null as well, mDao stays null so every CRUD method
        // throws DaoException.
        if (this.daoSession == null) {
            synchronized (this) {
                if (daoSession != null) {
                    this.daoSession = daoSession;
                } else {
                    this.daoSession = DaoSessionHolder.getDefaultSession();
                }
                mDao = this.daoSession != null ? this.daoSession.getMeshDao() : null;
            }
        }
    }

    @Override
    public void save() {
        // Passing the current field lets an unbound entity pick up the default session.
        __setDaoSession(daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Plain insert; saveOrUpdate uses insertOrReplace to overwrite a row with the same id.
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
