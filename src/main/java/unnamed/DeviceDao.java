/*
 * Singleton data-access object that maps MeshDevice objects to device_table rows and back. Every
 * query, insert, update and delete except findId is scoped to the network name last passed to
 * setNetworkName, so that name must be set first. Rows are matched on NetworkName plus the id
 * column, which holds the device's mesh address as text. Each update method fills a ContentValues
 * with its columns and passes it to updateValues, after isInvalid has turned away a null device or
 * a non-positive mesh address with -1. All database access goes through
 * AppStateManager.getInstance().getDatabase().
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.telink.bluetooth.light.ConnectionStatus;

public class DeviceDao extends TableDao<MeshDevice> {

    private static DeviceDao instance;
    /**
     * Null until setNetworkName is called. It is shared by every caller of the singleton, so
     * switching it switches the scope of all later queries.
     */
    private String networkName;

    public static DeviceDao getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, made inside
        // the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (DeviceDao.class) {
                if (instance == null) {
                    instance = new DeviceDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the number of rows updated, or -1 for an invalid device. A null or empty name is
     * stored as an empty string.
     */
    public long updateLocalName(MeshDevice device) {
        if (isInvalid(device)) return -1;
        ContentValues contentValues = new ContentValues();
        contentValues.put("localName", TextUtils.isEmpty(device.name) ? "" : device.name);
        return updateValues(device, contentValues);
    }

    public long updateFirmware(MeshDevice device) {
        if (isInvalid(device)) return -1;
        ContentValues contentValues = new ContentValues();
        contentValues.put("firmware", device.firmware);
        return updateValues(device, contentValues);
    }

    /**
     * dayNightBean is serialized to a JSON string here, and loadDevices parses it back with
     * parseDayNightConfig.
     */
    public long updateDayNight(MeshDevice device) {
        if (isInvalid(device)) return -1;
        ContentValues contentValues = new ContentValues();
        contentValues.put("day_night", SmartJsonUtils.dayNightConfigToJsonString(device.dayNightBean));
        return updateValues(device, contentValues);
    }

    /**
     * Alarms are written with alarmsWithModeToJsonString and read back in loadDevices with
     * parseAlarmsWithDesc.
     */
    public long updateAlarmList(MeshDevice device) {
        if (isInvalid(device)) return -1;
        ContentValues contentValues = new ContentValues();
        contentValues.put("alarmList", SmartJsonUtils.alarmsWithModeToJsonString(device.alarms));
        return updateValues(device, contentValues);
    }

    /**
     * The switch and socket pages keep their channel names in channelOne to channelThree.
     */
    public long updateChannelNames(MeshDevice device) {
        // Only the first three channel columns are written; channel_four and channel_five keep
        // their stored values.
        if (isInvalid(device)) return -1;
        ContentValues contentValues = new ContentValues();
        contentValues.put("channel_one", TextUtils.isEmpty(device.channelOne) ? "" : device.channelOne);
        contentValues.put("channel_two", TextUtils.isEmpty(device.channelTwo) ? "" : device.channelTwo);
        contentValues.put("channel_three", TextUtils.isEmpty(device.channelThree) ? "" : device.channelThree);
        return updateValues(device, contentValues);
    }

    public long updateType(MeshDevice device) {
        if (isInvalid(device)) return -1;
        ContentValues contentValues = new ContentValues();
        // type is put as an int here, while insertDevice stores it as a decimal string.
        // loadDevices reads either form back with Integer.parseInt.
        contentValues.put("type", device.type);
        return updateValues(device, contentValues);
    }

    /**
     * Returns the stored id text (mesh address) of the device with this cloud devId in the given
     * network, otherwise null. Unlike the other queries, the network comes from the argument, not the field.
     */
    public synchronized String findId(String devId, String netName) {
        Cursor cursor =
                AppStateManager.getInstance()
                        .getDatabase()
                        .query(
                                "device_table",
                                new String[] {"id"},
                                "NetworkName = ? and net_id= ?",
                                new String[] {netName, devId},
                                null,
                                null,
                                null);
        // The loop returns on its first pass, so when several rows match, the first row the cursor
        // yields wins.
        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex("id");
            if (columnIndex == -1) return null;
            String meshAddress = cursor.getString(cursor.getColumnIndex("id"));
            cursor.close();
            return meshAddress;
        }
        cursor.close();
        return null;
    }

    /**
     * Returns true when a device in the current network already has this localName and its stored
     * id is not -1. The id column must hold an integer string, or parseInt throws
     * NumberFormatException.
     */
    public synchronized boolean hasLocalName(String name) {
        Cursor cursor =
                AppStateManager.getInstance()
                        .getDatabase()
                        .query(
                                "device_table",
                                new String[] {"id"},
                                "NetworkName = ? and localName= ?",
                                new String[] {networkName, name},
                                null,
                                null,
                                null);
        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex("id");
            if (columnIndex == -1) return false;
            int deviceId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("id")));
            cursor.close();
            return deviceId != -1;
        }
        cursor.close();
        return false;
    }

    /**
     * Builds a SparseArray keyed by mesh address from every device_table row of the current
     * network. Each device starts as ConnectionStatus.OFFLINE, and its JSON columns are parsed
     * through SmartJsonUtils. Two rows with the same id collapse into one entry, the last one
     * read, because put replaces the earlier entry.
     */
    public synchronized SparseArray<MeshDevice> loadDevices() {
        Cursor c =
                AppStateManager.getInstance()
                        .getDatabase()
                        .query(
                                "device_table",
                                null,
                                "NetworkName =?",
                                new String[] {networkName},
                                null,
                                null,
                                null);
        SparseArray<MeshDevice> array = new SparseArray<>();
        // Returns an empty array rather than null when the query yields no cursor.
        if (c == null) return array;
        // Column indexes are looked up once, before the loop, because they are the same for every
        // row.
        int localNameIndex = c.getColumnIndex("localName");
        int typeIndex = c.getColumnIndex("type");
        int idIndex = c.getColumnIndex("id");
        int channelOneIndex = c.getColumnIndex("channel_one");
        int channelTwoIndex = c.getColumnIndex("channel_two");
        int channelThreeIndex = c.getColumnIndex("channel_three");
        int channelFourIndex = c.getColumnIndex("channel_four");
        int channelFiveIndex = c.getColumnIndex("channel_five");
        int brightnessIndex = c.getColumnIndex("brightness");
        int firmwareIndex = c.getColumnIndex("firmware");
        int dayNightIndex = c.getColumnIndex("day_night");
        int netIdIndex = c.getColumnIndex("net_id");
        int pidIndex = c.getColumnIndex("net_pid");
        int alarmListIndex = c.getColumnIndex("alarmList");
        while (c.moveToNext()) {
            String localName = c.getString(localNameIndex);
            String idString = c.getString(idIndex);
            String typeStr = c.getString(typeIndex);
            String alarmList = c.getString(alarmListIndex);
            String dayNightStr = c.getString(dayNightIndex);
            String channelOne = c.getString(channelOneIndex);
            String channelTwo = c.getString(channelTwoIndex);
            String channelThree = c.getString(channelThreeIndex);
            String channelFour = c.getString(channelFourIndex);
            String channelFive = c.getString(channelFiveIndex);
            int brightValue = c.getInt(brightnessIndex);
            String firmware = c.getString(firmwareIndex);

            MeshDevice device = new MeshDevice();
            // id must be an integer string. For example, "5" gives meshAddress 5, while a
            // non-numeric value throws NumberFormatException out of the method.
            device.meshAddress = Integer.parseInt(idString);
            device.name = localName;
            device.channelOne = channelOne;
            device.channelTwo = channelTwo;
            device.channelThree = channelThree;
            device.channelFour = channelFour;
            device.channelFive = channelFive;
            device.brightness = brightValue;
            device.firmware = firmware;
            device.devId = c.getString(netIdIndex);
            device.productId = c.getString(pidIndex);
            device.connectionStatus = ConnectionStatus.OFFLINE;
            device.dayNightBean = SmartJsonUtils.parseDayNightConfig(dayNightStr);
            device.alarms = SmartJsonUtils.parseAlarmsWithDesc(alarmList);
            Log.i("PidData", "id==" + idString + "type==" + typeStr);
            // Fall back to the default type when none was stored
            if (TextUtils.isEmpty(typeStr) || typeStr.equals("type")) {
                device.type = 0xA0FF;
            } else {
                device.type = Integer.parseInt(typeStr);
            }
            // refresh is called only after every field, type included, has been assigned.
            device.refresh();
            array.put(device.meshAddress, device);
        }
        c.close();
        return array;
    }

    public void setNetworkName(String name) {
        networkName = name;
    }

    /**
     * Inserts a row for the current network and returns its row id. It returns -1 when the device
     * is null, its mesh address is 0, or SQLite reports a failure. Unlike isInvalid, this check
     * lets negative addresses through, and the id expression below then stores "1" for them.
     */
    public long insertDevice(MeshDevice device) {
        if (device == null || device.meshAddress == 0) return -1;
        ContentValues contentValues = new ContentValues();
        // An empty name defaults to "light" and an empty firmware to "0", while groupList and
        // sceneList start as empty strings.
        contentValues.put(
                "localName",
                TextUtils.isEmpty(device.name) ? "light" : device.name);
        contentValues.put("id", device.meshAddress <= 0 ? "1" : Integer.toString(device.meshAddress));
        contentValues.put("type", Integer.toString(device.type));
        contentValues.put(
                "channel_one", TextUtils.isEmpty(device.channelOne) ? "" : device.channelOne);
        contentValues.put(
                "channel_two", TextUtils.isEmpty(device.channelTwo) ? "" : device.channelTwo);
        contentValues.put(
                "channel_four", TextUtils.isEmpty(device.channelFour) ? "" : device.channelFour);
        contentValues.put(
                "channel_five", TextUtils.isEmpty(device.channelFive) ? "" : device.channelFive);
        contentValues.put(
                "channel_three", TextUtils.isEmpty(device.channelThree) ? "" : device.channelThree);
        contentValues.put("groupList", "");
        contentValues.put("sceneList", "");
        contentValues.put("net_id", device.devId);
        contentValues.put("net_pid", device.productId);
        contentValues.put("alarmList", SmartJsonUtils.alarmsWithModeToJsonString(device.alarms));

        contentValues.put(
                "firmware", TextUtils.isEmpty(device.firmware) ? "0" : device.firmware);
        contentValues.put("brightness", device.brightness);
        contentValues.put(
                "macAddress", TextUtils.isEmpty(device.macAddress) ? "" : device.macAddress);
        contentValues.put(
                "day_night", SmartJsonUtils.dayNightConfigToJsonString(device.dayNightBean));

        // Ties the row to the network last set with setNetworkName, which is what every scoped
        // query later matches on.
        contentValues.put("NetworkName", networkName);
        return AppStateManager.getInstance().getDatabase().insert("device_table", null, contentValues);
    }

    /**
     * Deletes the current network's row with this mesh address and returns the number of rows
     * removed, or -1 for an invalid device.
     */
    public long deleteDevice(MeshDevice device) {
        if (isInvalid(device)) return -1;
        return AppStateManager.getInstance()
                .getDatabase()
                .delete(
                        "device_table",
                        "NetworkName = ? and id= ?",
                        new String[] {networkName, Integer.toString(device.meshAddress)});
    }

    public boolean isInvalid(MeshDevice entity) {
        return entity == null || entity.meshAddress <= 0;
    }

    @Override
    protected long updateValues(MeshDevice entity, ContentValues contentValues) {
        SQLiteDatabase db = AppStateManager.getInstance().getDatabase();
        return db.update(
                "device_table",
                contentValues,
                "NetworkName = ? and id= ?",
                new String[] {networkName, Integer.toString(entity.meshAddress)});
    }
}
