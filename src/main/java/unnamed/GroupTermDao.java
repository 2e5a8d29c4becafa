/*
 * Maps GroupTerm entities to rows of the GROUP_TERM table and back through greenDAO, with key
 * handling and session binding inherited from EntityDao. Each row carries a group id, a text key
 * and a text value plus two required dates; all text columns may be NULL. The column order set by
 * createTable must match the Properties ordinals, the bind indexes in bindValues and the read
 * offsets. queryByGroupId returns the terms stored for one group id.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.GroupTerm;

import java.util.List;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO DAO for table "GROUP_TERM".
 * Group key/value rows, queried by groupId for Group.getTerms.
 */
public class GroupTermDao extends EntityDao<GroupTerm> {

    public static final String TABLENAME = "GROUP_TERM";

    /**
     * Ordinals 0 to 5 match the column order below; only Id has the primary-key flag.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property GroupId = new Property(1, String.class, "groupId", false, "GROUP_ID");
        public final static Property ItemKey = new Property(2, String.class, "itemKey", false, "ITEM_KEY");
        public final static Property ItemValue = new Property(3, String.class, "itemValue", false, "ITEM_VALUE");
        public final static Property CreateDate = new Property(4, long.class, "createDate", false, "CREATE_DATE");
        public final static Property ModifyDate = new Property(5, long.class, "modifyDate", false, "MODIFY_DATE");
    }

    public GroupTermDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Passing true appends IF NOT EXISTS, making the call harmless on a database that already has
     * the table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_TERM\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL," +
                "\"GROUP_ID\" TEXT," +
                "\"ITEM_KEY\" TEXT," +
                "\"ITEM_VALUE\" TEXT," +
                "\"CREATE_DATE\" INTEGER NOT NULL," +
                "\"MODIFY_DATE\" INTEGER NOT NULL" +
                ");");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GroupTerm entity) {
        // Clearing the reused statement makes every null text field below end up NULL instead of
        // keeping a value from an earlier entity.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }
        String itemKey = entity.getItemKey();
        if (itemKey != null) {
            stmt.bindString(3, itemKey);
        }
        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            stmt.bindString(4, itemValue);
        }
        // The two dates are primitive longs and always bound, matching their NOT NULL columns.
        stmt.bindLong(5, entity.getCreateDate());
        stmt.bindLong(6, entity.getModifyDate());
    }

    @Override
    protected GroupTerm readEntity(Cursor cursor, int offset) {
        // Reads six columns from offset on; e.g. with offset 0, GROUP_ID is read at 1 and
        // CREATE_DATE at 4, and NULL text gives null.
        return new GroupTerm(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.getLong(offset + 4),
                cursor.getLong(offset + 5));
    }

    @Override
    protected void readEntity(Cursor cursor, GroupTerm entity, int offset) {
        // Overwrites the fields of an existing entity with the same mapping as the method above.
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setItemKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateDate(cursor.getLong(offset + 4));
        entity.setModifyDate(cursor.getLong(offset + 5));
    }


    /** The GroupTerm rows whose groupId is the given one. */
    public List<GroupTerm> queryByGroupId(String groupId) {
        // Equality filter on GROUP_ID; the query runs at once and every match is loaded into a
        // list.
        return queryBuilder().where(Properties.GroupId.eq(groupId)).list();
    }
}
