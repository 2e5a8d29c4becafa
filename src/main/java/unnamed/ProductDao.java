/*
 * Converts Product entities to and from rows of the PRODUCT table. bindValues fills a statement's
 * parameters 1 to 5 from an entity, and the two readEntity methods build a new entity or refill an
 * existing one from a cursor row, all in the column order set by createTable.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telink.bluetooth.storage.entity.Product;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO DAO for table "PRODUCT".
 * Product rows.
 */
public class ProductDao extends EntityDao<Product> {

    public static final String TABLENAME = "PRODUCT";

    /**
     * Ordinals follow the CREATE TABLE order: Desc, ordinal 2, is bound as parameter 3 and read
     * from column offset + 2, so these numbers and the SQL must change together.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Desc = new Property(2, String.class, "desc", false, "DESC");
        public final static Property CreateDate = new Property(3, long.class, "createDate", false, "CREATE_DATE");
        public final static Property ModifyDate = new Property(4, long.class, "modifyDate", false, "MODIFY_DATE");
    }

    public ProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PRODUCT\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL," +
                "\"UUID\" TEXT," +
                "\"DESC\" TEXT," +
                "\"CREATE_DATE\" INTEGER NOT NULL," +
                "\"MODIFY_DATE\" INTEGER NOT NULL" +
                ");");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Product entity) {
        // This is needed because a null uuid or desc is skipped, not bound; the cleared slot then
        // writes NULL rather than whatever the last entity left there.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
        // createDate and modifyDate are bound unconditionally, matching their NOT NULL columns.
        stmt.bindLong(4, entity.getCreateDate());
        stmt.bindLong(5, entity.getModifyDate());
    }

    @Override
    protected Product readEntity(Cursor cursor, int offset) {
        // Columns are read in the order ID, UUID, DESC, then the two dates. Each string column is
        // checked for NULL first, so a NULL column gives a null field.
        return new Product(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getLong(offset + 3),
                cursor.getLong(offset + 4));
    }

    @Override
    protected void readEntity(Cursor cursor, Product entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDesc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateDate(cursor.getLong(offset + 3));
        entity.setModifyDate(cursor.getLong(offset + 4));
    }
}
