/*
 * Singleton data-access object that maps Mesh objects to network_table rows keyed by the net_id
 * column. Unlike the device and group DAOs, it is not scoped to a network name, and loadNetworks
 * returns every row in a map keyed by netId. The JSON-valued columns (day/night config, gateways,
 * alarms) are written and read through SmartJsonUtils. isInvalid requires a non-empty localName,
 * so the guarded update methods and insertNetwork return -1 without it, while the name updates and
 * both deletes skip that check.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.braralor.smartmesh.model.Mesh;

import java.util.HashMap;
import java.util.Map;

public class NetworkDao extends TableDao<Mesh> {

    private static NetworkDao instance;
    /**
     * Static and assigned only inside getInstance on first creation, so every query depends on the
     * instance having been obtained through getInstance.
     */
    private static String tableName;

    public static NetworkDao getInstance() {
        if (instance == null) {
            synchronized (NetworkDao.class) {
                if (instance == null) {
                    tableName = "network_table";
                    instance = new NetworkDao();
                }
            }
        }
        return instance;
    }

    /**
     * Writes mesh.localName into the localName column of the row with the same net_id. An empty
     * localName changes nothing and returns 0.
     */
    public synchronized int updateLocalNameById(MeshNetInfo mesh) {
        SQLiteDatabase db = AppStateManager.getInstance().getDatabase();
        ContentValues contentValues = new ContentValues();
        if (TextUtils.isEmpty(mesh.localName)) {
            return 0;
        }
        contentValues.put("localName", mesh.localName);
        return db.update(tableName, contentValues, "net_id=?", new String[] {mesh.netId });
    }

    /**
     * Writes netName into net_mesh_name for the row with mesh.netId and returns the number of rows
     * changed. A null netName stores NULL, because this method has no validity check.
     */
    public synchronized int updateNetName(Mesh mesh) {
        SQLiteDatabase db = AppStateManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("net_mesh_name", mesh.netName);
        return db.update(tableName, values, "net_id=?", new String[] {mesh.netId });
    }

    public long updateDayNightData(Mesh mesh) {
        if (isInvalid(mesh)) return -1;
        ContentValues contentValues = new ContentValues();
        contentValues.put(
                "day_night", SmartJsonUtils.dayNightConfigToJsonString(mesh.mDayNightBean));
        return updateValues(mesh, contentValues);
    }

    public long updateGateway(Mesh mesh) {
        if (isInvalid(mesh)) return -1;
        ContentValues contentValues = new ContentValues();
        contentValues.put(
                "gateway_data", SmartJsonUtils.gatewayDevicesToJsonArray(mesh.mGateWayArray).toJSONString());
        return updateValues(mesh, contentValues);
    }

    public long updateAlarmData(Mesh mesh) {
        if (isInvalid(mesh)) return -1;
        ContentValues contentValues = new ContentValues();
        contentValues.put(
                "mesh_alarm_data", SmartJsonUtils.alarmsWithModeToJsonString(mesh.mAlarmBeanSparseArray));
        return updateValues(mesh, contentValues);
    }

    /**
     * Returns an empty map when AppStateManager has no instance. Rows sharing a net_id collapse
     * into the last one read, because put replaces the earlier entry.
     */
    public synchronized Map<String, Mesh> loadNetworks() {
        Map<String, Mesh> networks = new HashMap<>();
        if (AppStateManager.getInstance() == null) return networks;
        Cursor cursor = AppStateManager.getInstance().getDatabase().query(tableName, null, null, null, null, null, null);
        int localNameIndex = cursor.getColumnIndex("localName");
        int netMeshNameIndex = cursor.getColumnIndex("net_mesh_name");
        int passwordIndex = cursor.getColumnIndex("password");
        int factoryNameIndex = cursor.getColumnIndex("factory_name");
        int netIdIndex = cursor.getColumnIndex("net_id");
        int factoryPasswordIndex = cursor.getColumnIndex("factory_password");
        int createTimeIndex = cursor.getColumnIndex("table_time");
        cursor.getColumnIndex("color_lump");
        int dayNightIndex = cursor.getColumnIndex("day_night");
        int meshTypeIndex = cursor.getColumnIndex("mesh_type");
        int alarmListIndex = cursor.getColumnIndex("mesh_alarm_data");
        int gatewayListIndex = cursor.getColumnIndex("gateway_data");
        while (cursor.moveToNext()) {
            Mesh mesh = new Mesh();
            mesh.localName = cursor.getString(localNameIndex);
            // netName is first copied from localName and then overwritten from net_mesh_name a few
            // lines down, so the stored net_mesh_name wins, even when it is null.
            mesh.netName = mesh.localName;
            mesh.mDayNightBean = SmartJsonUtils.parseDayNightConfig(cursor.getString(dayNightIndex));
            mesh.password = cursor.getString(passwordIndex);
            mesh.factoryName = cursor.getString(factoryNameIndex);
            mesh.factoryPassword = cursor.getString(factoryPasswordIndex);
            mesh.createTime = cursor.getString(createTimeIndex);
            mesh.netName = cursor.getString(netMeshNameIndex);
            mesh.netId = cursor.getString(netIdIndex);
            // A mesh_type of 1 marks a shared network. Any other value, including the 0 that
            // insertNetwork writes for an unshared one, reads as not shared.
            mesh.isShare = cursor.getInt(meshTypeIndex) == 1;
            mesh.mGateWayArray = SmartJsonUtils.parseGatewayDevices(cursor.getString(gatewayListIndex));
            mesh.mAlarmBeanSparseArray = SmartJsonUtils.parseAlarmList(cursor.getString(alarmListIndex));
            networks.put(mesh.netId, mesh);
        }
        cursor.close();
        return networks;
    }

    /**
     * Returns the new row id, or -1 for an invalid mesh or a failed insert. Empty text fields are
     * stored as empty strings, color_lump and mesh_scene_data start empty, and gateway_data is
     * left unset until updateGateway writes it.
     */
    public long insertNetwork(Mesh mesh) {
        if (isInvalid(mesh)) return -1;
        ContentValues contentValues = new ContentValues();
        contentValues.put("localName", TextUtils.isEmpty(mesh.localName) ? "" : mesh.localName);
        contentValues.put("net_mesh_name", TextUtils.isEmpty(mesh.netName) ? "" : mesh.netName);
        contentValues.put("password", TextUtils.isEmpty(mesh.password) ? "" : mesh.password);
        contentValues.put("factory_name", TextUtils.isEmpty(mesh.factoryName) ? "" : mesh.factoryName);
        contentValues.put(
                "factory_password", TextUtils.isEmpty(mesh.factoryPassword) ? "" : mesh.factoryPassword);
        contentValues.put("table_time", TextUtils.isEmpty(mesh.createTime) ? "" : mesh.createTime);
        contentValues.put("color_lump", "");
        contentValues.put("net_id", mesh.netId);
        contentValues.put("mesh_scene_data", "");
        contentValues.put("mesh_type", mesh.isShare ? 1 : 0);
        contentValues.put(
                "mesh_alarm_data", SmartJsonUtils.alarmsWithModeToJsonString(mesh.mAlarmBeanSparseArray));
        contentValues.put("day_night", SmartJsonUtils.dayNightConfigToJsonString(mesh.mDayNightBean));
        return AppStateManager.getInstance().getDatabase().insert(tableName, null, contentValues);
    }

    /**
     * Deletes every row with this net_id and returns the count removed. There is no validity
     * check, so mesh must not be null.
     */
    public long deleteNetwork(Mesh mesh) {
        return AppStateManager.getInstance()
                .getDatabase()
                .delete(tableName, "net_id=?", new String[] {mesh.netId });
    }

    public long deleteNetworkById(String id) {
        return AppStateManager.getInstance()
                .getDatabase()
                .delete(tableName, "net_id=?", new String[] {id });
    }

    public boolean isInvalid(Mesh entity) {
        return entity == null || TextUtils.isEmpty(entity.localName);
    }

    @Override
    protected long updateValues(Mesh entity, ContentValues contentValues) {
        SQLiteDatabase db = AppStateManager.getInstance().getDatabase();
        return db.update(tableName, contentValues, "net_id=?", new String[] {entity.netId });
    }
}
