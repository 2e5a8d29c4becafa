package unnamed;

/**
 * One alarm of a device or of the mesh. SmartJsonUtils stores it under short keys: I id, S enabled,
 * D type, M mode, GI groupId, and U utcMillis for a one-time alarm or H hours and Mi minutes for a
 * repeating one.
 */
public class AlarmBean {
    /** Alarm slot number; alarms are kept in SparseArrays keyed by it. */
    public int id;
    public boolean enabled;
    /** Repeat days as a 7-bit week mask (bit 0 first); 0 is a one-time alarm. */
    public int type;
    /** The event the alarm fires, an index into R.array.alarm_event_data. */
    public int mode;
    /** Mesh address of the group (0xFFFF for all) a mesh-wide alarm belongs to. */
    public int groupId;
    public int hours;
    public int minutes;
    /** Time of a one-time alarm in epoch milliseconds. */
    public long utcMillis;
    /** Sort key for the alarm lists. */
    public int totalMinutes;
    public String desc;
    /** Month and day of the next run of a one-time alarm, as sent to the device. */
    public int month;
    public int day;
}
