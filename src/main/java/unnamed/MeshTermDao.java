/*
 * Maps MeshTerm entities to rows of the MESH_TERM table and back, and finds the rows that belong
 * to one mesh. Four places share one column order and must agree: the ordinals in Properties, the
 * column list in createTable, the 1-based parameter indexes in bindValues, and the cursor offsets
 * in both readEntity methods.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.MeshTerm;

import java.util.List;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO DAO for table "MESH_TERM".
 * Mesh key/value rows, queried by meshId for Mesh.getTerms.
 */
public class MeshTermDao extends EntityDao<MeshTerm> {

    public static final String TABLENAME = "MESH_TERM";

    /**
     * Each ordinal is its column's position in createTable. bindValues binds it at ordinal plus
     * one and readEntity reads it at offset plus ordinal, so inserting or reordering a column
     * means changing all four places together.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property MeshId = new Property(1, String.class, "meshId", false, "MESH_ID");
        public final static Property ItemKey = new Property(2, String.class, "itemKey", false, "ITEM_KEY");
        public final static Property ItemValue = new Property(3, String.class, "itemValue", false, "ITEM_VALUE");
        public final static Property CreateDate = new Property(4, long.class, "createDate", false, "CREATE_DATE");
        public final static Property ModifyDate = new Property(5, long.class, "modifyDate", false, "MODIFY_DATE");
    }

    public MeshTermDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement gains IF NOT EXISTS and does nothing on an existing
        // table; with false, execSQL throws if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESH_TERM\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL," +
                "\"MESH_ID\" TEXT," +
                "\"ITEM_KEY\" TEXT," +
                "\"ITEM_VALUE\" TEXT," +
                "\"CREATE_DATE\" INTEGER NOT NULL," +
                "\"MODIFY_DATE\" INTEGER NOT NULL" +
                ");");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MeshTerm entity) {
        // Null strings below are skipped rather than bound. Clearing first makes those skipped
        // slots NULL instead of keeping the previous entity's value in a reused statement.
        stmt.clearBindings();
        String id = entity.getId();
        // A null id leaves parameter 1 NULL, which the NOT NULL primary key rejects when the row
        // is written.
        if (id != null) {
            stmt.bindString(1, id);
        }
        String meshId = entity.getMeshId();
        if (meshId != null) {
            stmt.bindString(2, meshId);
        }
        String itemKey = entity.getItemKey();
        if (itemKey != null) {
            stmt.bindString(3, itemKey);
        }
        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            stmt.bindString(4, itemValue);
        }
        stmt.bindLong(5, entity.getCreateDate());
        stmt.bindLong(6, entity.getModifyDate());
    }

    @Override
    protected MeshTerm readEntity(Cursor cursor, int offset) {
        // Reads six columns starting at offset, in Properties order: with offset 0, ID is column 0
        // and MODIFY_DATE is column 5; a nonzero offset lets these columns follow others in the
        // cursor.
        return new MeshTerm(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.getLong(offset + 4),
                cursor.getLong(offset + 5));
    }

    @Override
    protected void readEntity(Cursor cursor, MeshTerm entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setMeshId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setItemKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateDate(cursor.getLong(offset + 4));
        entity.setModifyDate(cursor.getLong(offset + 5));
    }


    /** The MeshTerm rows whose meshId is the given one. */
    public List<MeshTerm> queryByMeshId(String meshId) {
        return queryBuilder().where(Properties.MeshId.eq(meshId)).list();
    }
}
