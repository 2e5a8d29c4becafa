/*
 * Maps FollowTheSun entities to rows of the FOLLOW_THE_SUN table and back through greenDAO, with
 * key handling and session binding inherited from EntityDao. Seven columns are laid out by
 * createTable, and that order must agree with the Properties ordinals, the bind indexes in
 * bindValues and the offsets in both readEntity methods. Three nullable integer fields sit between
 * the mesh id and the two required dates. Unlike the term DAOs, this one adds no query of its own.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.FollowTheSun;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO DAO for table "FOLLOW_THE_SUN".
 * Follow-the-sun rows of a mesh.
 */
public class FollowTheSunDao extends EntityDao<FollowTheSun> {

    public static final String TABLENAME = "FOLLOW_THE_SUN";

    /**
     * Ordinals 0 to 6 follow the column order of createTable; am, pm and day are boxed Integer so
     * they can hold null.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property MeshId = new Property(1, String.class, "meshId", false, "MESH_ID");
        public final static Property Am = new Property(2, Integer.class, "am", false, "AM");
        public final static Property Pm = new Property(3, Integer.class, "pm", false, "PM");
        public final static Property Day = new Property(4, Integer.class, "day", false, "DAY");
        public final static Property CreateDate = new Property(5, long.class, "createDate", false, "CREATE_DATE");
        public final static Property ModifyDate = new Property(6, long.class, "modifyDate", false, "MODIFY_DATE");
    }

    public FollowTheSunDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * IF NOT EXISTS is added only when ifNotExists is true; otherwise creating over an existing
     * table throws.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FOLLOW_THE_SUN\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL," +
                "\"MESH_ID\" TEXT," +
                "\"AM\" INTEGER," +
                "\"PM\" INTEGER," +
                "\"DAY\" INTEGER," +
                "\"CREATE_DATE\" INTEGER NOT NULL," +
                "\"MODIFY_DATE\" INTEGER NOT NULL" +
                ");");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FollowTheSun entity) {
        // Clearing the reused statement ensures a null id, meshId, am, pm or day is stored as
        // NULL, not as a value left from the last bind.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String meshId = entity.getMeshId();
        if (meshId != null) {
            stmt.bindString(2, meshId);
        }
        // A non-null Integer is unboxed and widened to long for bindLong; null leaves index 3
        // unbound, so the column stays NULL.
        Integer am = entity.getAm();
        if (am != null) {
            stmt.bindLong(3, am);
        }
        Integer pm = entity.getPm();
        if (pm != null) {
            stmt.bindLong(4, pm);
        }
        Integer day = entity.getDay();
        if (day != null) {
            stmt.bindLong(5, day);
        }
        // The dates are primitive, so they are always bound, at indexes 6 and 7.
        stmt.bindLong(6, entity.getCreateDate());
        stmt.bindLong(7, entity.getModifyDate());
    }

    @Override
    protected FollowTheSun readEntity(Cursor cursor, int offset) {
        // Integer columns go through isNull first, because getInt alone cannot return null; with
        // offset 0, DAY is read at 4.
        return new FollowTheSun(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
                cursor.getLong(offset + 5),
                cursor.getLong(offset + 6));
    }

    @Override
    protected void readEntity(Cursor cursor, FollowTheSun entity, int offset) {
        // Refills an existing entity with the same column-to-field mapping as the method above.
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setMeshId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAm(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPm(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDay(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCreateDate(cursor.getLong(offset + 5));
        entity.setModifyDate(cursor.getLong(offset + 6));
    }
}
