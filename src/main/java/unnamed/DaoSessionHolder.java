package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * The default greenDAO session of the storage entities, opened on first use over the app's
 * context (AppUtils.context). Null while that context is not set yet.
 */
public class DaoSessionHolder {

    private static DaoSession defaultSession;

    public static synchronized DaoSession getDefaultSession() {
        if (defaultSession == null && AppUtils.context != null) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(AppUtils.context, "storage.db");
            SQLiteDatabase db = helper.getWritableDatabase();
            defaultSession = new DaoMaster(db).newSession();
        }
        return defaultSession;
    }
}
