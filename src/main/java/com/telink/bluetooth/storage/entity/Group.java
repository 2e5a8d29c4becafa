/*
 * Maps one group row: plain accessors, a lazily resolved Mesh keyed by meshId, a lazily loaded
 * GroupTerm list queried by this group's id, and active-record persistence methods. Before
 * touching the group DAO, each persistence method binds a session once through __setDaoSession,
 * falling back to DaoSessionHolder's default. If that yields no DAO, it throws DaoException. The
 * relation getters use daoSession as it stands and throw on an unbound entity.
 */
package com.telink.bluetooth.storage.entity;

import de.greenrobot.dao.DaoException;

import java.util.List;

import unnamed.DaoSession;
import unnamed.DaoSessionHolder;
import unnamed.GroupEntityDao;

public class Group implements IEntity {

    protected String id;
    protected String displayName;
    protected int meshAddress;
    protected boolean show;
    protected long createDate;
    protected long modifyDate;
    protected String meshId;

    /**
     * Transient like mDao, so after deserialization the relation getters throw until the entity is
     * bound again.
     */
    protected transient DaoSession daoSession;
    /**
     * Reused only while mesh__resolvedKey and meshId are the very same String object.
     */
    protected Mesh mesh;
    protected transient GroupEntityDao mDao;

    protected List<GroupTerm> terms;

    public Group() {
    }

    public Group(String id) {
        this.id = id;
    }

    public Group(String id, String displayName, int meshAddress, boolean show, long createDate, long modifyDate, String meshId) {
        this.id = id;
        this.displayName = displayName;
        this.meshAddress = meshAddress;
        this.show = show;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
        this.meshId = meshId;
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

    public int getMeshAddress() {
        return meshAddress;
    }

    public void setMeshAddress(int meshAddress) {
        this.meshAddress = meshAddress;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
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

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Mesh getMesh() {
        // Read the key once, so the loaded Mesh and the stored key agree.
        String __key = this.meshId;
        // Reference inequality. A new setMeshId string forces a load, even when its text matches
        // the old key.
        if (mesh__resolvedKey == null || mesh__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Loaded without holding the lock; only the two assignments below are synchronized.
            Mesh meshNew = daoSession.getMeshDao().load(__key);
            synchronized (this) {
                mesh = meshNew;
                mesh__resolvedKey = __key;
            }
        }
        return mesh;
    }

    public void setMesh(Mesh mesh) {
        // The relation cannot be cleared this way, because meshId is required non-null.
        if (mesh == null) {
            throw new DaoException("To-one property 'meshId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.mesh = mesh;
            // Storing the same reference in both keys makes the next getMesh return this mesh
            // without a query.
            meshId = mesh.getId();
            mesh__resolvedKey = meshId;
        }
    }

    private String mesh__resolvedKey;


    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<GroupTerm> getTerms() {
        if (terms == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // One query per cache miss, run without the lock, for this group's id.
            List<GroupTerm> termsNew = daoSession.getGroupTermDao().queryByGroupId(id);
            synchronized (this) {
                // Double check under the lock: when two threads both miss, the first list stored
                // is kept for everyone.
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
        // Lists already handed out keep their contents; only the next getTerms re-queries.
        terms = null;
    }

    /** Used for active entity operations. */
    public void __setDaoSession(DaoSession daoSession) {
        // A session, once bound, is never replaced through this method.
        if (this.daoSession == null) {
            synchronized (this) {
                if (daoSession != null) {
                    this.daoSession = daoSession;
                } else {
                    // A null argument selects the holder's default session.
                    this.daoSession = DaoSessionHolder.getDefaultSession();
                }
                // Both sessions missing leaves mDao null, and the calling method then throws.
                mDao = this.daoSession != null ? this.daoSession.getGroupDao() : null;
            }
        }
    }

    @Override
    public void save() {
        __setDaoSession(daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        mDao.insert(this);
    }

    @Override
    public void saveOrUpdate() {
        __setDaoSession(daoSession);
        if (mDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // insertOrReplace, so an existing row with the same key is overwritten instead of inserted
        // again.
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
