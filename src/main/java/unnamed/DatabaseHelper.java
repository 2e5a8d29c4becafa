/*
 * Opens the SQLite file SmartMesh.db at schema version 1 and, on first creation, creates three
 * tables: network_table for mesh networks, device_table for devices and group_table for groups.
 * Device and group rows carry a NetworkName column, which the DAO classes use to scope their
 * queries to one network. onUpgrade is empty, so a version change runs no migration.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private Context context;
    /**
     * Assigned only inside onCreate, so it stays null whenever the database file already exists
     * and onCreate is not called.
     */
    public SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        // A null cursor factory selects the default cursors. Version 1 is what SQLiteOpenHelper
        // compares with the stored version to decide whether to call onCreate or onUpgrade.
        super(context, "SmartMesh.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.database = db;
        // "if not exists" lets each statement run without failing when the table is already
        // present.
        db.execSQL(
                "create table if not exists network_table (_id integer primary key autoincrement,"
                        + "net_mesh_name varchar, "
                        + "localName varchar, "
                        + "mesh_scene_data text, "
                        + "mesh_alarm_data text, "
                        + "net_id varchar, "
                        + "day_night text, "
                        + "gateway_data text, "
                        + "mesh_type integer, "
                        + "color_lump text, "
                        + "password varchar, "
                        + "table_time varchar, "
                        + "factory_name varchar, "
                        + "factory_password varchar "
                        + ");");

        // macAddress is declared integer, but DeviceDao writes a string there. Under SQLite type
        // affinity, a non-numeric string is kept as text.
        db.execSQL(
                "create table if not exists device_table (_id integer primary key autoincrement, day_night text, localName varchar, id varchar, type varchar, net_pid varchar, net_id varchar, macAddress integer, NetworkName varchar,changeValue varchar, groupList text, alarmList text, sceneList text, channel_one text, firmware varchar, channel_two text, channel_three text, channel_four text, channel_five text, brightness integer );");
        db.execSQL(
                "create table if not exists group_table (_id integer primary key autoincrement, GScene text,NetworkName varchar,GroupIcon text,localName varchar,GNetId varchar,GId varchar,GDevice text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
