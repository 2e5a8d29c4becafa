/*
 * Stores Scene entities in the SCENE table, reads them back, and lists the scenes of one mesh.
 * Unlike the other string columns, MESH_ID is NOT NULL, and the boolean show is kept in an INTEGER
 * column.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.Scene;

import java.util.List;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO DAO for table "SCENE".
 * Scene rows, queried by meshId for Mesh.getScenes.
 */
public class SceneDao extends EntityDao<Scene> {

    public static final String TABLENAME = "SCENE";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property MeshId = new Property(1, String.class, "meshId", false, "MESH_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property CreateDate = new Property(3, long.class, "createDate", false, "CREATE_DATE");
        public final static Property ModifyDate = new Property(4, long.class, "modifyDate", false, "MODIFY_DATE");
        /**
         * SHOW is declared boolean here but lives in an INTEGER column; bindValues and readEntity
         * convert between the two.
         */
        public final static Property Show = new Property(5, boolean.class, "show", false, "SHOW");
    }

    public SceneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because MESH_ID is NOT NULL, a scene whose meshId is null cannot be inserted, even
        // though bindValues simply leaves that parameter unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"SCENE\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL," +
                "\"MESH_ID\" TEXT NOT NULL," +
                "\"NAME\" TEXT," +
                "\"CREATE_DATE\" INTEGER NOT NULL," +
                "\"MODIFY_DATE\" INTEGER NOT NULL," +
                "\"SHOW\" INTEGER NOT NULL" +
                ");");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Scene entity) {
        // Nulls are skipped below, so clearing keeps the values of a previously bound scene out of
        // this one's empty parameters.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String meshId = entity.getMeshId();
        if (meshId != null) {
            stmt.bindString(2, meshId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getCreateDate());
        stmt.bindLong(5, entity.getModifyDate());
        // true is stored as 1 and false as 0.
        stmt.bindLong(6, entity.getShow() ? 1L : 0L);
    }

    @Override
    protected Scene readEntity(Cursor cursor, int offset) {
        // SHOW is read back as true for any nonzero short, so a row holding 2 also gives true.
        // Columns start at offset in the order ID, MESH_ID, NAME, CREATE_DATE, MODIFY_DATE, SHOW.
        return new Scene(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getLong(offset + 3),
                cursor.getLong(offset + 4),
                cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected void readEntity(Cursor cursor, Scene entity, int offset) {
        // Refills a given entity using the same offsets and the same nonzero test for SHOW.
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setMeshId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateDate(cursor.getLong(offset + 3));
        entity.setModifyDate(cursor.getLong(offset + 4));
        entity.setShow(cursor.getShort(offset + 5) != 0);
    }


    /** The Scene rows whose meshId is the given one. */
    public List<Scene> queryByMeshId(String meshId) {
        // Matches MESH_ID exactly; if no rows match, the list is empty.
        return queryBuilder().where(Properties.MeshId.eq(meshId)).list();
    }
}
