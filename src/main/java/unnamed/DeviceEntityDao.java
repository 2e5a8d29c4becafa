/*
 * Maps the Device entity to the eleven-column DEVICE table for greenDAO. Properties, createTable,
 * bindValues and both readEntity methods all list the columns in one order: property ordinal n is
 * column n, bind index n + 1 and cursor position offset + n. A column change must therefore be
 * made in all five places. queryByMeshId builds on the inherited query builder.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.Device;

import java.util.List;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO DAO for table "DEVICE".
 * Device rows of the storage entities, queried by meshId for Mesh.getDevices.
 * Not the raw-SQLite DeviceDao of device_table.
 */
public class DeviceEntityDao extends EntityDao<Device> {

    public static final String TABLENAME = "DEVICE";

    public static class Properties {
        /**
         * Id is the primary key column, a text key rather than a row number.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property DisplayName = new Property(1, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property MacAddress = new Property(2, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property MeshAddress = new Property(3, int.class, "meshAddress", false, "MESH_ADDRESS");
        public final static Property ProductUUID = new Property(4, int.class, "productUUID", false, "PRODUCT_UUID");
        public final static Property MeshUUID = new Property(5, int.class, "meshUUID", false, "MESH_UUID");
        public final static Property Show = new Property(6, boolean.class, "show", false, "SHOW");
        /**
         * Boxed Boolean: the column allows NULL, so the entity can hold yes, no or unset.
         */
        public final static Property FollowTheSun = new Property(7, Boolean.class, "followTheSun", false, "FOLLOW_THE_SUN");
        public final static Property CreateDate = new Property(8, long.class, "createDate", false, "CREATE_DATE");
        public final static Property ModifyDate = new Property(9, long.class, "modifyDate", false, "MODIFY_DATE");
        public final static Property MeshId = new Property(10, String.class, "meshId", false, "MESH_ID");
    }

    public DeviceEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ifNotExists picks between a plain CREATE and CREATE … IF NOT EXISTS, for callers that
        // may run on a file that already has the table.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL," +
                "\"DISPLAY_NAME\" TEXT," +
                "\"MAC_ADDRESS\" TEXT," +
                "\"MESH_ADDRESS\" INTEGER NOT NULL," +
                "\"PRODUCT_UUID\" INTEGER NOT NULL," +
                "\"MESH_UUID\" INTEGER NOT NULL," +
                "\"SHOW\" INTEGER NOT NULL," +
                "\"FOLLOW_THE_SUN\" INTEGER," +
                "\"CREATE_DATE\" INTEGER NOT NULL," +
                "\"MODIFY_DATE\" INTEGER NOT NULL," +
                "\"MESH_ID\" TEXT NOT NULL" +
                ");");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        // The statement is reused for each row, so a null field below must not keep the previous
        // row's value; cleared slots bind as NULL.
        stmt.clearBindings();
        String id = entity.getId();
        // A null id binds NULL into the NOT NULL primary key and the insert fails, so a Device
        // needs an id before it is stored; the same holds for meshId.
        if (id != null) {
            stmt.bindString(1, id);
        }
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(2, displayName);
        }
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }
        stmt.bindLong(4, entity.getMeshAddress());
        stmt.bindLong(5, entity.getProductUUID());
        stmt.bindLong(6, entity.getMeshUUID());
        // Booleans are stored as 1 or 0.
        stmt.bindLong(7, entity.getShow() ? 1L : 0L);
        Boolean followTheSun = entity.getFollowTheSun();
        if (followTheSun != null) {
            // An unset followTheSun stays NULL and reads back as null, keeping the three states
            // apart.
            stmt.bindLong(8, followTheSun ? 1L : 0L);
        }
        stmt.bindLong(9, entity.getCreateDate());
        stmt.bindLong(10, entity.getModifyDate());
        String meshId = entity.getMeshId();
        if (meshId != null) {
            stmt.bindString(11, meshId);
        }
    }

    /**
     * offset is where this table's first column sits in the cursor, so the same code reads rows
     * from queries whose columns start later.
     */
    @Override
    protected Device readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order; any non-zero SHOW or FOLLOW_THE_SUN value reads as
        // true.
        return new Device(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getInt(offset + 3),
                cursor.getInt(offset + 4),
                cursor.getInt(offset + 5),
                cursor.getShort(offset + 6) != 0,
                cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0,
                cursor.getLong(offset + 8),
                cursor.getLong(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected void readEntity(Cursor cursor, Device entity, int offset) {
        // Refills an existing entity in place, with the same order and null rules as the
        // constructor form above.
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setDisplayName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMacAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMeshAddress(cursor.getInt(offset + 3));
        entity.setProductUUID(cursor.getInt(offset + 4));
        entity.setMeshUUID(cursor.getInt(offset + 5));
        entity.setShow(cursor.getShort(offset + 6) != 0);
        entity.setFollowTheSun(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setCreateDate(cursor.getLong(offset + 8));
        entity.setModifyDate(cursor.getLong(offset + 9));
        entity.setMeshId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }


    /** The Device rows whose meshId is the given one. */
    public List<Device> queryByMeshId(String meshId) {
        // Exact match on MESH_ID: meshId "abc" gives the rows stored with MESH_ID 'abc', or an
        // empty list when there are none.
        return queryBuilder().where(Properties.MeshId.eq(meshId)).list();
    }
}
