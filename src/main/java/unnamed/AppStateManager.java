package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

/**
 * Holds the app's database helper for the DAOs. getInstance is null until init has run.
 */
public class AppStateManager {

    private static AppStateManager instance;
    private final DatabaseHelper helper;

    private AppStateManager(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static synchronized void init(DatabaseHelper helper) {
        if (instance == null || instance.helper != helper) {
            instance = new AppStateManager(helper);
        }
    }

    public static AppStateManager getInstance() {
        return instance;
    }

    /**
     * Opens the database on first use, and again after close or reset.
     */
    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * After the database file was deleted: closes it, so the next getDatabase makes a new empty
     * one, and empties the networks, devices and groups loaded from it.
     */
    public void reset() {
        helper.close();
        if (MeshState.meshes != null) {
            MeshState.meshes.clear();
        }
        MeshState.devices = new SparseArray<MeshDevice>();
        MeshState.groups = new SparseArray<MeshGroup>();
    }
}
