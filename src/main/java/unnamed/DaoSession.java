/*
 * Gives one greenDAO session its own DAO for each of the eleven storage tables. The constructor
 * clones each DAO config out of the master's map, gives the clone the requested identity scope and
 * builds the DAO with this session. It then registers each DAO under its entity class, so the base
 * session's per-class calls reach it. The getters only return those DAOs, so the master must have
 * registered every DAO class before a session is built.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.telink.bluetooth.storage.entity.Device;
import com.telink.bluetooth.storage.entity.DeviceTerm;
import com.telink.bluetooth.storage.entity.FollowTheSun;
import com.telink.bluetooth.storage.entity.Group;
import com.telink.bluetooth.storage.entity.GroupTerm;
import com.telink.bluetooth.storage.entity.Mesh;
import com.telink.bluetooth.storage.entity.MeshTerm;
import com.telink.bluetooth.storage.entity.Product;
import com.telink.bluetooth.storage.entity.Profile;
import com.telink.bluetooth.storage.entity.Scene;
import com.telink.bluetooth.storage.entity.SceneTerm;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * One greenDAO session over the storage database, with a DAO per storage entity.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Final and built once per session, so two sessions never share a DAO or its identity scope.
     */
    private final MeshDao meshDao;
    private final MeshTermDao meshTermDao;
    private final DeviceEntityDao deviceDao;
    private final DeviceTermDao deviceTermDao;
    private final GroupEntityDao groupDao;
    private final GroupTermDao groupTermDao;
    private final SceneDao sceneDao;
    private final SceneTermDao sceneTermDao;
    private final FollowTheSunDao followTheSunDao;
    private final ProductDao productDao;
    private final ProfileDao profileDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        meshDao = new MeshDao(config(daoConfigMap, MeshDao.class, type), this);
        meshTermDao = new MeshTermDao(config(daoConfigMap, MeshTermDao.class, type), this);
        deviceDao = new DeviceEntityDao(config(daoConfigMap, DeviceEntityDao.class, type), this);
        deviceTermDao = new DeviceTermDao(config(daoConfigMap, DeviceTermDao.class, type), this);
        groupDao = new GroupEntityDao(config(daoConfigMap, GroupEntityDao.class, type), this);
        groupTermDao = new GroupTermDao(config(daoConfigMap, GroupTermDao.class, type), this);
        sceneDao = new SceneDao(config(daoConfigMap, SceneDao.class, type), this);
        sceneTermDao = new SceneTermDao(config(daoConfigMap, SceneTermDao.class, type), this);
        followTheSunDao = new FollowTheSunDao(config(daoConfigMap, FollowTheSunDao.class, type), this);
        productDao = new ProductDao(config(daoConfigMap, ProductDao.class, type), this);
        profileDao = new ProfileDao(config(daoConfigMap, ProfileDao.class, type), this);

        // Keys are entity classes: Device maps to DeviceEntityDao, so AbstractDaoSession calls
        // such as insert(device) or load(Device.class, id) use that DAO.
        registerDao(Mesh.class, meshDao);
        registerDao(MeshTerm.class, meshTermDao);
        registerDao(Device.class, deviceDao);
        registerDao(DeviceTerm.class, deviceTermDao);
        registerDao(Group.class, groupDao);
        registerDao(GroupTerm.class, groupTermDao);
        registerDao(Scene.class, sceneDao);
        registerDao(SceneTerm.class, sceneTermDao);
        registerDao(FollowTheSun.class, followTheSunDao);
        registerDao(Product.class, productDao);
        registerDao(Profile.class, profileDao);
    }

    /** A copy of the master's config for this session, with its own identity scope. */
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning comes first because calling initIdentityScope on the master's own config would
        // make every session built from it share one scope. A DAO class the master never
        // registered gives null here and a NullPointerException.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        // The type picks whether loaded entities are cached per key (Session) or not (None).
        config.initIdentityScope(type);
        return config;
    }

    public MeshDao getMeshDao() {
        // Like the other getters, this returns the instance built in the constructor, which is
        // never null.
        return meshDao;
    }

    public MeshTermDao getMeshTermDao() {
        return meshTermDao;
    }

    /**
     * Named for the Device entity, but returns the DeviceEntityDao of table DEVICE.
     */
    public DeviceEntityDao getDeviceDao() {
        return deviceDao;
    }

    public DeviceTermDao getDeviceTermDao() {
        return deviceTermDao;
    }

    public GroupEntityDao getGroupDao() {
        return groupDao;
    }

    public GroupTermDao getGroupTermDao() {
        return groupTermDao;
    }

    public SceneDao getSceneDao() {
        return sceneDao;
    }

    public SceneTermDao getSceneTermDao() {
        return sceneTermDao;
    }

    public FollowTheSunDao getFollowTheSunDao() {
        return followTheSunDao;
    }

    public ProductDao getProductDao() {
        return productDao;
    }

    public ProfileDao getProfileDao() {
        return profileDao;
    }
}
