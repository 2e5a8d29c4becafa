/*
 * Singleton data-access object that maps MeshGroup objects to group_table rows, scoped by the
 * network name set through setNetworkName. A group is keyed by localId, stored in GId, and also
 * carries groupId, stored as text in GNetId and used to create the TuyaBlueMesh group handle on
 * load. isInvalid accepts only a localId of at least 0x8000 other than 0xFFFF. Every update,
 * insert and delete returns -1 for any other group before touching the database. All updates go
 * through updateValues, which matches rows on NetworkName and GId.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tuya.smart.sdk.TuyaBlueMesh;

public class GroupDao extends TableDao<MeshGroup> {

    private static GroupDao instance;
    /**
     * Null until setNetworkName is called. It is shared by every caller of the singleton and
     * scopes every query, insert, update and delete here.
     */
    private String networkName;

    public static GroupDao getInstance() {
        if (instance == null) {
            synchronized (GroupDao.class) {
                if (instance == null) {
                    instance = new GroupDao();
                }
            }
        }
        return instance;
    }

    /**
     * The status int is stored as text in GroupIcon, and loadGroups parses it back into status.
     * The null check repeats the one inside isInvalid.
     */
    public long updateGroupIcon(MeshGroup group) {
        if (group == null || isInvalid(group)) return -1;
        ContentValues contentValues = new ContentValues();
        contentValues.put("GroupIcon", Integer.toString(group.status));
        return updateValues(group, contentValues);
    }

    public long updateLocalName(MeshGroup group) {
        if (isInvalid(group)) return -1;
        ContentValues values = new ContentValues();
        values.put("localName", group.name);
        return updateValues(group, values);
    }

    public long updateGroupDevice(MeshGroup group) {
        if (isInvalid(group)) return -1;
        ContentValues values = new ContentValues();
        // Member ids are serialized with idSetToJsonString, and loadGroups reads them back with
        // parseIdSet.
        values.put("GDevice", SmartJsonUtils.idSetToJsonString(group.devices));
        return updateValues(group, values);
    }

    public long updateGroupScene(MeshGroup group) {
        if (isInvalid(group)) return -1;
        ContentValues values = new ContentValues();
        // statusInfo goes into GScene through the same day/night serializer used for devices and
        // networks.
        values.put("GScene", SmartJsonUtils.dayNightConfigToJsonString(group.statusInfo));
        return updateValues(group, values);
    }

    /**
     * Returns an empty array when AppStateManager has no instance. Otherwise, every group_table
     * row of the current network becomes a MeshGroup keyed by localId. GId, GNetId and GroupIcon
     * must hold numeric text, because they go through parseInt or parseLong, and a null or
     * non-numeric value there throws.
     */
    public SparseArray<MeshGroup> loadGroups() {
        SparseArray<MeshGroup> groupArray = new SparseArray<>();
        if (AppStateManager.getInstance() == null) return groupArray;
        AppStateManager.getInstance().getDatabase();

        Cursor cursor =
                AppStateManager.getInstance()
                        .getDatabase()
                        .query(
                                "group_table",
                                null,
                                "NetworkName=?",
                                new String[] {networkName},
                                null,
                                null,
                                null);
        int idIndex = cursor.getColumnIndex("GId");
        int localNameIndex = cursor.getColumnIndex("localName");
        int iconIndex = cursor.getColumnIndex("GroupIcon");
        int sceneIndex = cursor.getColumnIndex("GScene");
        int groupDeviceIndex = cursor.getColumnIndex("GDevice");
        int netIdIndex = cursor.getColumnIndex("GNetId");
        cursor.getColumnIndex("GAlarmScene");
        while (cursor.moveToNext()) {
            MeshGroup group = new MeshGroup();
            String id = cursor.getString(idIndex);
            String name = cursor.getString(localNameIndex);
            String netId = cursor.getString(netIdIndex);
            String icon = cursor.getString(iconIndex);
            String scene = cursor.getString(sceneIndex);
            String devices = cursor.getString(groupDeviceIndex);
            group.localId = Integer.parseInt(id);
            group.name = name;
            group.groupId = Long.parseLong(netId);
            group.status = Integer.parseInt(icon);
            group.statusInfo = SmartJsonUtils.parseDayNightConfig(scene);
            group.devices = SmartJsonUtils.parseIdSet(devices);
            // The group handle is built from groupId, so GNetId has to be parsed before this call.
            group.blueMeshGroup = TuyaBlueMesh.newMeshGroupInstance(group.groupId);
            groupArray.put(group.localId, group);
        }
        cursor.close();

        return groupArray;
    }

    public void setNetworkName(String name) {
        networkName = name;
    }

    /**
     * An empty name counts as taken and returns true without a query. Otherwise, the method
     * returns true only when a group in the current network has this name and a non-empty GId.
     */
    public boolean hasGroupName(String name) {
        if (TextUtils.isEmpty(name)) return true;

        Cursor cursor =
                AppStateManager.getInstance()
                        .getDatabase()
                        .query(
                                "group_table",
                                new String[] {"GId"},
                                "NetworkName = ? and localName = ?",
                                new String[] {networkName, name},
                                null,
                                null,
                                null);
        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex("GId");
            if (columnIndex == -1) return false;
            String localId = cursor.getString(cursor.getColumnIndex("GId"));
            cursor.close();
            return !TextUtils.isEmpty(localId);
        }
        cursor.close();
        return false;
    }

    /**
     * Ids below 0x8000 are reported free without a query. An id of 0x8000 or above is free when no
     * row in the current network has that GId, or when the matching row's GNetId is empty. For
     * example, 0x8001 with a matching row whose GNetId is "12" is not free.
     */
    public boolean isGroupIdFree(int groupId) {
        if (groupId < 0x8000) {
            return true;
        }
        Cursor cursor =
                AppStateManager.getInstance()
                        .getDatabase()
                        .query(
                                "group_table",
                                new String[] {"GNetId"},
                                "NetworkName = ? and GId = ?",
                                new String[] {networkName, Integer.toString(groupId)},
                                null,
                                null,
                                null);
        // Only the first matching row is examined, since the loop returns on its first pass.
        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex("GNetId");
            if (columnIndex == -1) return false;
            String netId = cursor.getString(cursor.getColumnIndex("GNetId"));
            cursor.close();
            return TextUtils.isEmpty(netId);
        }
        cursor.close();
        return true;
    }

    /**
     * Returns the new row id, or -1 for an invalid group or a failed insert. An empty name is
     * stored as an empty string, and groupId and status are stored as decimal text so loadGroups
     * can parse them back.
     */
    public long insertGroup(MeshGroup group) {
        if (isInvalid(group)) return -1;
        ContentValues contentValues = new ContentValues();
        contentValues.put("localName", TextUtils.isEmpty(group.name) ? "" : group.name);
        contentValues.put("GId", group.localId);
        contentValues.put("GDevice", SmartJsonUtils.idSetToJsonString(group.devices));
        contentValues.put("GScene", SmartJsonUtils.dayNightConfigToJsonString(group.statusInfo));
        contentValues.put("GNetId", Long.toString(group.groupId));
        contentValues.put("GroupIcon", Integer.toString(group.status));
        contentValues.put("NetworkName", networkName);
        return AppStateManager.getInstance().getDatabase().insert("group_table", null, contentValues);
    }

    /**
     * Deletes the current network's row with this localId and returns the number of rows removed,
     * or -1 for an invalid group.
     */
    public long deleteGroup(MeshGroup group) {
        if (isInvalid(group)) return -1;
        return AppStateManager.getInstance()
                .getDatabase()
                .delete(
                        "group_table",
                        "NetworkName = ? and GId = ?",
                        new String[] {networkName, Integer.toString(group.localId)});
    }

    /**
     * For example, 0x7FFF and 0xFFFF are invalid, while 0x8000 and 0x8001 are valid.
     */
    public boolean isInvalid(MeshGroup entity) {
        return entity == null || entity.localId < 0x8000 || entity.localId == 0xFFFF;
    }

    @Override
    protected long updateValues(MeshGroup entity, ContentValues contentValues) {
        SQLiteDatabase db = AppStateManager.getInstance().getDatabase();
        return db.update(
                "group_table",
                contentValues,
                "NetworkName = ? and GId = ?",
                new String[] {networkName, Integer.toString(entity.localId)});
    }
}
