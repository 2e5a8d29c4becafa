/*
 * Converts Profile entities to and from rows of the PROFILE table, each holding an id, an item key
 * and value, and two date stamps. The same five-column order is spelled out in createTable,
 * bindValues and both readEntity methods, which read from the cursor at a caller-given offset.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.Profile;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO DAO for table "PROFILE".
 * App-wide key/value rows.
 */
public class ProfileDao extends EntityDao<Profile> {

    public static final String TABLENAME = "PROFILE";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ItemKey = new Property(1, String.class, "itemKey", false, "ITEM_KEY");
        public final static Property ItemValue = new Property(2, String.class, "itemValue", false, "ITEM_VALUE");
        public final static Property CreateDate = new Property(3, long.class, "createDate", false, "CREATE_DATE");
        public final static Property ModifyDate = new Property(4, long.class, "modifyDate", false, "MODIFY_DATE");
    }

    public ProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ITEM_KEY has no uniqueness rule, so only ID keeps rows apart and two rows may hold the
        // same key.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PROFILE\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL," +
                "\"ITEM_KEY\" TEXT," +
                "\"ITEM_VALUE\" TEXT," +
                "\"CREATE_DATE\" INTEGER NOT NULL," +
                "\"MODIFY_DATE\" INTEGER NOT NULL" +
                ");");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Profile entity) {
        // Clears old parameters so that a null itemKey or itemValue, which is not bound, reaches
        // the row as NULL.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            // ID is the TEXT primary key and NOT NULL, so an entity without an id cannot be
            // stored.
            stmt.bindString(1, id);
        }
        String itemKey = entity.getItemKey();
        if (itemKey != null) {
            stmt.bindString(2, itemKey);
        }
        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            stmt.bindString(3, itemValue);
        }
        stmt.bindLong(4, entity.getCreateDate());
        stmt.bindLong(5, entity.getModifyDate());
    }

    @Override
    protected Profile readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; for offset 3, ITEM_KEY is
        // column 4 and MODIFY_DATE is column 7.
        return new Profile(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getLong(offset + 3),
                cursor.getLong(offset + 4));
    }

    @Override
    protected void readEntity(Cursor cursor, Profile entity, int offset) {
        // Uses the same mapping as the constructor form above, written into an entity the caller
        // already has.
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setItemKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setItemValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateDate(cursor.getLong(offset + 3));
        entity.setModifyDate(cursor.getLong(offset + 4));
    }
}
