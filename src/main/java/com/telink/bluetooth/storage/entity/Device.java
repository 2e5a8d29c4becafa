/*
 * Maps one device row: plain field accessors, a Mesh resolved lazily from meshId, a DeviceTerm
 * list loaded lazily by this entity's id, and active-record insert, replace, update, delete and
 * refresh. Each persistence method first calls __setDaoSession with the current session field.
 * That binds a session and the device DAO once, falling back to DaoSessionHolder's default
 * session, and then throws DaoException if no DAO was bound. getMesh and getTerms read daoSession
 * directly without that fallback, so they throw on an entity that was never bound.
 */
package com.telink.bluetooth.storage.entity;

import de.greenrobot.dao.DaoException;

import java.util.List;

import unnamed.DaoSession;
import unnamed.DaoSessionHolder;
import unnamed.DeviceEntityDao;

public class Device implements IEntity {

    protected String id;
    protected String displayName;
    protected String macAddress;
    protected int meshAddress;
    protected int productUUID;
    protected int meshUUID;
    protected boolean show;
    /**
     * Boxed, unlike show, so it can be null; unboxing it without a null check throws
     * NullPointerException.
     */
    protected Boolean followTheSun;
    protected long createDate;
    protected long modifyDate;
    protected String meshId;

    /**
     * daoSession and mDao are transient, so after Java deserialization both are null; the
     * persistence methods rebind them through __setDaoSession, but getMesh and getTerms throw.
     */
    protected transient DaoSession daoSession;
    /**
     * Cached relation target; it is reused only while mesh__resolvedKey is the same String object
     * as meshId.
     */
    protected Mesh mesh;
    protected transient DeviceEntityDao mDao;

    protected List<DeviceTerm> terms;

    public Device() {
    }

    public Device(String id) {
        this.id = id;
    }

    public Device(String id, String displayName, String macAddress, int meshAddress, int productUUID, int meshUUID, boolean show, Boolean followTheSun, long createDate, long modifyDate, String meshId) {
        this.id = id;
        this.displayName = displayName;
        this.macAddress = macAddress;
        this.meshAddress = meshAddress;
        this.productUUID = productUUID;
        this.meshUUID = meshUUID;
        this.show = show;
        this.followTheSun = followTheSun;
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

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public void setMeshAddress(int meshAddress) {
        this.meshAddress = meshAddress;
    }

    public int getProductUUID() {
        return productUUID;
    }

    public void setProductUUID(int productUUID) {
        this.productUUID = productUUID;
    }

    public int getMeshUUID() {
        return meshUUID;
    }

    public void setMeshUUID(int meshUUID) {
        this.meshUUID = meshUUID;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public Boolean getFollowTheSun() {
        return followTheSun;
    }

    public void setFollowTheSun(Boolean followTheSun) {
        this.followTheSun = followTheSun;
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
        // Read meshId once so the load and the recorded key use one value.
        String __key = this.meshId;
        // This is a reference comparison. A load happens when nothing is resolved yet, or when
        // meshId now holds a different String object, e.g. after setMeshId, even if the text is
        // equal.
        if (mesh__resolvedKey == null || mesh__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Mesh meshNew = daoSession.getMeshDao().load(__key);
            // Only storing the result and its key is locked; the load itself runs unlocked.
            synchronized (this) {
                mesh = meshNew;
                mesh__resolvedKey = __key;
            }
        }
        return mesh;
    }

    public void setMesh(Mesh mesh) {
        // Null is refused and the entity is left unchanged, because meshId must stay non-null.
        if (mesh == null) {
            throw new DaoException("To-one property 'meshId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.mesh = mesh;
            // The foreign key and the resolved key become the same reference. So setMesh(m)
            // followed by getMesh() returns m with no load, until setMeshId assigns another
            // string.
            meshId = mesh.getId();
            mesh__resolvedKey = meshId;
        }
    }

    private String mesh__resolvedKey;


    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<DeviceTerm> getTerms() {
        if (terms == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, keyed by this entity's id.
            List<DeviceTerm> termsNew = daoSession.getDeviceTermDao().queryByDeviceId(id);
            synchronized (this) {
                // Re-checked under the lock, so in a race the first stored list is kept and later
                // results are dropped; all callers then share that one list.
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
        // The next getTerms queries again; lists already returned are not altered.
        terms = null;
    }

    /** Used for active entity operations. */
    public void __setDaoSession(DaoSession daoSession) {
        // Binds only once: while a session is set, any argument, including a different session, is
        // ignored.
        if (this.daoSession == null) {
            synchronized (this) {
                if (daoSession != null) {
                    this.daoSession = daoSession;
                } else {
                    // Reached when the argument is null, as the persistence methods pass for a
                    // never-bound entity.
                    this.daoSession = DaoSessionHolder.getDefaultSession();
                }
                // If the default session is null as well, mDao stays null and the calling method
                // throws.
                mDao = this.daoSession != null ? this.daoSession.getDeviceDao() : null;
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
        // Unlike save's insert, this uses insertOrReplace, for a row whose key may already be
        // stored.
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
