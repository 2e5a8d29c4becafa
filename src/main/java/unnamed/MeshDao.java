/*
 * Maps Mesh entities to rows of the MESH table and back through greenDAO, with key handling and
 * session binding inherited from EntityDao. Each row holds four nullable text columns, a nullable
 * byte blob and two required timestamps, laid out by createTable. That column order must match the
 * Properties ordinals, the bind indexes in bindValues and the offsets in both readEntity methods.
 * No query of its own is added; rows are loaded through the inherited greenDAO methods.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.Mesh;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO DAO for table "MESH".
 * Mesh rows; the root that groups, devices, scenes and terms point at by meshId.
 */
public class MeshDao extends EntityDao<Mesh> {

    public static final String TABLENAME = "MESH";

    /**
     * Ltk is the only byte[] property and maps to a BLOB column; the rest are text or long.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property DisplayName = new Property(1, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property MeshName = new Property(2, String.class, "meshName", false, "MESH_NAME");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property Ltk = new Property(4, byte[].class, "ltk", false, "LTK");
        public final static Property CreateData = new Property(5, long.class, "createData", false, "CREATE_DATA");
        public final static Property ModifyDate = new Property(6, long.class, "modifyDate", false, "MODIFY_DATE");
    }

    public MeshDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * IF NOT EXISTS is added only when ifNotExists is true, so that call tolerates an existing
     * table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESH\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL," +
                "\"DISPLAY_NAME\" TEXT," +
                "\"MESH_NAME\" TEXT," +
                "\"PASSWORD\" TEXT," +
                "\"LTK\" BLOB," +
                "\"CREATE_DATA\" INTEGER NOT NULL," +
                "\"MODIFY_DATE\" INTEGER NOT NULL" +
                ");");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Mesh entity) {
        // Clearing the reused statement makes each null text or blob field below end up NULL
        // rather than holding the previous row's value.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(2, displayName);
        }
        String meshName = entity.getMeshName();
        if (meshName != null) {
            stmt.bindString(3, meshName);
        }
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }
        // bindBlob stores the bytes as they are; a null ltk leaves index 5 unbound and so NULL.
        byte[] ltk = entity.getLtk();
        if (ltk != null) {
            stmt.bindBlob(5, ltk);
        }
        // Both timestamps are primitive longs and always bound, at indexes 6 and 7.
        stmt.bindLong(6, entity.getCreateData());
        stmt.bindLong(7, entity.getModifyDate());
    }

    @Override
    protected Mesh readEntity(Cursor cursor, int offset) {
        // The blob goes through isNull first so a NULL column gives a null array; with offset 0,
        // LTK is read at 4.
        return new Mesh(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4),
                cursor.getLong(offset + 5),
                cursor.getLong(offset + 6));
    }

    @Override
    protected void readEntity(Cursor cursor, Mesh entity, int offset) {
        // Fills an existing entity with the same column-to-field mapping as the method above.
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setDisplayName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMeshName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLtk(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
        entity.setCreateData(cursor.getLong(offset + 5));
        entity.setModifyDate(cursor.getLong(offset + 6));
    }
}
