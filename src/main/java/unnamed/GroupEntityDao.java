/*
 * Maps Group entities to rows of the GROUP table and back through greenDAO, with key handling and
 * session binding inherited from EntityDao. createTable fixes seven columns, and their order must
 * agree with the Properties ordinals, the bind indexes and the read offsets. The show flag is
 * stored as an integer and turned back into a boolean on read. queryByMeshId returns every group
 * stored for one mesh id.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.Group;

import java.util.List;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO DAO for table "GROUP".
 * Group rows of the storage entities, queried by meshId for Mesh.getGroups.
 * Not the raw-SQLite GroupDao of group_table.
 */
public class GroupEntityDao extends EntityDao<Group> {

    /**
     * GROUP is an SQL keyword; createTable double-quotes every identifier, which is what lets it
     * serve as a table name.
     */
    public static final String TABLENAME = "GROUP";

    /**
     * Unlike the other tables here, MESH_ID comes last, at ordinal 6 after the dates, and bind
     * index and read offset follow that.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property DisplayName = new Property(1, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property MeshAddress = new Property(2, int.class, "meshAddress", false, "MESH_ADDRESS");
        public final static Property Show = new Property(3, boolean.class, "show", false, "SHOW");
        public final static Property CreateDate = new Property(4, long.class, "createDate", false, "CREATE_DATE");
        public final static Property ModifyDate = new Property(5, long.class, "modifyDate", false, "MODIFY_DATE");
        public final static Property MeshId = new Property(6, String.class, "meshId", false, "MESH_ID");
    }

    public GroupEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Only id and display name may be NULL; the other five columns are NOT NULL.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL," +
                "\"DISPLAY_NAME\" TEXT," +
                "\"MESH_ADDRESS\" INTEGER NOT NULL," +
                "\"SHOW\" INTEGER NOT NULL," +
                "\"CREATE_DATE\" INTEGER NOT NULL," +
                "\"MODIFY_DATE\" INTEGER NOT NULL," +
                "\"MESH_ID\" TEXT NOT NULL" +
                ");");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Group entity) {
        // The reused statement is cleared first, so a null id or displayName goes in as NULL
        // rather than a stale value.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(2, displayName);
        }
        // SQLite has no boolean type, so show is bound as 1 or 0; meshAddress is a primitive int
        // and always bound.
        stmt.bindLong(3, entity.getMeshAddress());
        stmt.bindLong(4, entity.getShow() ? 1L : 0L);
        stmt.bindLong(5, entity.getCreateDate());
        stmt.bindLong(6, entity.getModifyDate());
        // A null meshId leaves index 7 NULL, which the NOT NULL constraint on MESH_ID refuses, so
        // it must be set before an insert.
        String meshId = entity.getMeshId();
        if (meshId != null) {
            stmt.bindString(7, meshId);
        }
    }

    @Override
    protected Group readEntity(Cursor cursor, int offset) {
        // getShort(...) != 0 turns the stored flag back into a boolean, so any nonzero value reads
        // as true.
        return new Group(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getShort(offset + 3) != 0,
                cursor.getLong(offset + 4),
                cursor.getLong(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected void readEntity(Cursor cursor, Group entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setDisplayName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMeshAddress(cursor.getInt(offset + 2));
        entity.setShow(cursor.getShort(offset + 3) != 0);
        entity.setCreateDate(cursor.getLong(offset + 4));
        entity.setModifyDate(cursor.getLong(offset + 5));
        entity.setMeshId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }


    /** The Group rows whose meshId is the given one. */
    public List<Group> queryByMeshId(String meshId) {
        // Equality filter on MESH_ID; the matching rows are loaded into a list.
        return queryBuilder().where(Properties.MeshId.eq(meshId)).list();
    }
}
