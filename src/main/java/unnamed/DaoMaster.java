/*
 * Builds the greenDAO master for the storage database. The constructor registers eleven DAO
 * classes so their configs reach daoConfigMap, OpenHelper creates the matching tables on a new
 * file, and newSession hands those configs to a DaoSession.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * greenDAO master of the storage database: registers the storage DAOs and creates their tables.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed both to SQLiteOpenHelper and to AbstractDaoMaster; raising it makes Android call
     * onUpgrade, which here leaves the tables unchanged.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        MeshDao.createTable(db, ifNotExists);
        MeshTermDao.createTable(db, ifNotExists);
        DeviceEntityDao.createTable(db, ifNotExists);
        DeviceTermDao.createTable(db, ifNotExists);
        GroupEntityDao.createTable(db, ifNotExists);
        GroupTermDao.createTable(db, ifNotExists);
        SceneDao.createTable(db, ifNotExists);
        SceneTermDao.createTable(db, ifNotExists);
        FollowTheSunDao.createTable(db, ifNotExists);
        ProductDao.createTable(db, ifNotExists);
        ProfileDao.createTable(db, ifNotExists);
    }

    /** Opens the storage database file, creating the tables on first use. */
    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate runs only on an empty file, so the tables are created without IF NOT
            // EXISTS.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each DAO that DaoSession builds must be registered here, or DaoSession.config finds no
        // entry to clone.
        registerDaoClass(MeshDao.class);
        registerDaoClass(MeshTermDao.class);
        registerDaoClass(DeviceEntityDao.class);
        registerDaoClass(DeviceTermDao.class);
        registerDaoClass(GroupEntityDao.class);
        registerDaoClass(GroupTermDao.class);
        registerDaoClass(SceneDao.class);
        registerDaoClass(SceneTermDao.class);
        registerDaoClass(FollowTheSunDao.class);
        registerDaoClass(ProductDao.class);
        registerDaoClass(ProfileDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope: within one session, loading the same key again gives back the same cached
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
