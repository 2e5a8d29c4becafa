/*
 * Keeps SceneTerm entities, each tying a key/value pair to a scene id and a device id, in the
 * SCENE_TERM table. bindValues writes an entity's seven fields into parameters 1 to 7, and
 * readEntity rebuilds or refills an entity from seven cursor columns starting at an offset. The
 * order ID, SCENE_ID, DEVICE_ID, ITEM_KEY, ITEM_VALUE, CREATE_DATE, MODIFY_DATE is fixed across
 * all of them.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.SceneTerm;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO DAO for table "SCENE_TERM".
 * Scene key/value rows per device.
 */
public class SceneTermDao extends EntityDao<SceneTerm> {

    public static final String TABLENAME = "SCENE_TERM";

    /**
     * Ordinal n is parameter n + 1 when binding and column offset + n when reading; for example,
     * ItemValue, ordinal 4, is parameter 5 and column offset + 4.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property SceneId = new Property(1, String.class, "sceneId", false, "SCENE_ID");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property ItemKey = new Property(3, String.class, "itemKey", false, "ITEM_KEY");
        public final static Property ItemValue = new Property(4, String.class, "itemValue", false, "ITEM_VALUE");
        public final static Property CreateDate = new Property(5, long.class, "createDate", false, "CREATE_DATE");
        public final static Property ModifyDate = new Property(6, long.class, "modifyDate", false, "MODIFY_DATE");
    }

    public SceneTermDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SCENE_ID and DEVICE_ID are plain TEXT with no foreign key and no NOT NULL. A term may
        // therefore carry either as NULL, and nothing here checks that the scene or device exists.
        db.execSQL("CREATE TABLE " + constraint + "\"SCENE_TERM\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL," +
                "\"SCENE_ID\" TEXT," +
                "\"DEVICE_ID\" TEXT," +
                "\"ITEM_KEY\" TEXT," +
                "\"ITEM_VALUE\" TEXT," +
                "\"CREATE_DATE\" INTEGER NOT NULL," +
                "\"MODIFY_DATE\" INTEGER NOT NULL" +
                ");");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SceneTerm entity) {
        // Each of the five string fields is bound only when non-null; clearing first makes the
        // skipped ones NULL instead of a leftover value.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String sceneId = entity.getSceneId();
        if (sceneId != null) {
            stmt.bindString(2, sceneId);
        }
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }
        String itemKey = entity.getItemKey();
        if (itemKey != null) {
            stmt.bindString(4, itemKey);
        }
        String itemValue = entity.getItemValue();
        if (itemValue != null) {
            stmt.bindString(5, itemValue);
        }
        // The two dates are always bound, as parameters 6 and 7.
        stmt.bindLong(6, entity.getCreateDate());
        stmt.bindLong(7, entity.getModifyDate());
    }

    @Override
    protected SceneTerm readEntity(Cursor cursor, int offset) {
        // Strings in columns offset to offset + 4 become null when the column is NULL. The dates
        // at offset + 5 and offset + 6 are read directly, which their NOT NULL columns allow.
        return new SceneTerm(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.getLong(offset + 5),
                cursor.getLong(offset + 6));
    }

    @Override
    protected void readEntity(Cursor cursor, SceneTerm entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setSceneId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setItemValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateDate(cursor.getLong(offset + 5));
        entity.setModifyDate(cursor.getLong(offset + 6));
    }
}
