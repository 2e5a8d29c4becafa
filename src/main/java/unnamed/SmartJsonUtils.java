/*
 * Converts app models to and from the compact JSON text exchanged elsewhere, using fastjson:
 * alarms, gateway bindings, mesh network info, day/night schedules, colors, id sets and mesh
 * device addresses. Most writers put a JSON array or object under a "data" key next to a "version"
 * field (alarms also get a "desc"). Parsers accept either that envelope or the bare inner text.
 * Alarm entries use short keys: a nonzero "U" marks a one-time alarm whose clock time comes from
 * the timestamp, otherwise "H" and "Mi" hold a repeating time. Parsed collections are SparseArrays
 * keyed by each item's id, and the mesh address methods read the shared MeshState.devices and
 * encode each device as hex joined by "-".
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braralor.smartmesh.model.Mesh;

import java.util.Calendar;
import java.util.List;

public class SmartJsonUtils {
    /**
     * Wraps the alarm array with fixed desc and version fields; a null or empty input still yields
     * an envelope whose "data" is an empty list, which parseAlarmData reads back as no alarms.
     */
    public static String alarmsToJsonString(SparseArray<AlarmBean> alarmSparseArray) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("desc", "GroAlarm");
        jsonObject.put("version", "1.0.0");
        jsonObject.put("data", alarmsToJsonArray(alarmSparseArray));
        return jsonObject.toString();
    }

    /**
     * Takes the envelope built by alarmsToJsonString and passes its "data" field to parseAlarms as
     * text; a missing "data" key gives null, which parseAlarms turns into an empty result.
     */
    public static SparseArray<AlarmBean> parseAlarmData(String json) {
        JSONObject jsonObject = JSON.parseObject(json);
        String data = jsonObject.getString("data");
        return parseAlarms(data);
    }

    /**
     * Parses an alarm array into beans keyed by "I"; a later entry with the same id replaces an
     * earlier one.
     */
    public static SparseArray<AlarmBean> parseAlarms(String data) {
        SparseArray<AlarmBean> alarms = new SparseArray<>();
        if (TextUtils.isEmpty(data)) {
            return alarms;
        }
        // Only text holding an array of objects ("[{") is parsed, so a bare "[]" or a single
        // object yields an empty result.
        if (!data.contains("[{")) {
            return alarms;
        }
        // Any text containing "GI" is handed to parseAlarmList, which reads the same keys; this
        // loop covers arrays without group ids, where getIntValue gives 0 for "GI".
        if (data.contains("GI")) {
            return parseAlarmList(data);
        }
        JSONArray jsonArray = JSON.parseArray(data);
        for (int i = 0; i < jsonArray.size(); i++) {
            AlarmBean alarmBean = new AlarmBean();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            alarmBean.id = jsonObject.getIntValue("I");
            alarmBean.enabled = jsonObject.getBooleanValue("S");
            alarmBean.type = jsonObject.getIntValue("D");
            alarmBean.mode = jsonObject.getIntValue("M");
            alarmBean.groupId=jsonObject.getIntValue("GI");
            // fastjson's getLongValue returns 0 when "U" is missing, so an absent or zero
            // timestamp means a repeating alarm with explicit hours and minutes.
            if (jsonObject.getLongValue("U") == 0) {
                alarmBean.hours = jsonObject.getIntValue("H");
                alarmBean.minutes = jsonObject.getIntValue("Mi");
            } else {
                alarmBean.type = 0;//0为一次闹钟
                long utc = jsonObject.getLongValue("U");
                // The cut-off is 15000000000: for example 1700000000 is below it and becomes
                // 1700000000000 ms, while any value at or above it is kept as milliseconds.
                if (utc < 15000000000L) {//如果为秒
                    alarmBean.utcMillis = utc * 1000;//换算成毫秒
                } else {
                    alarmBean.utcMillis = jsonObject.getLongValue("U");
                }
                // Hours and minutes are read in the device's default time zone, so the same "U"
                // value can show a different clock time under another zone setting.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(alarmBean.utcMillis);
                alarmBean.hours = calendar.get(Calendar.HOUR_OF_DAY);
                alarmBean.minutes = calendar.get(Calendar.MINUTE);
            }
            // Minutes since midnight, used for ordering or comparing alarms; for example 7:30
            // gives 7*60+30 = 450.
            alarmBean.totalMinutes = alarmBean.hours * 60 + alarmBean.minutes;
            alarms.put(alarmBean.id, alarmBean);
        }
        Log.i("Alarm_Data", "data=" + JSON.toJSONString(alarms));
        return alarms;
    }

    /**
     * Null and empty input both return a fresh empty array; otherwise entries follow the
     * SparseArray's ascending key order.
     */
    public static JSONArray alarmsToJsonArray(SparseArray<AlarmBean> alarmSparseArray) {
        if (alarmSparseArray == null) {
            return new JSONArray();
        }
        if (alarmSparseArray.size() == 0) {
            return new JSONArray();
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < alarmSparseArray.size(); i++) {
            AlarmBean alarmBean = alarmSparseArray.valueAt(i);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("I", alarmBean.id);
            jsonObject.put("S", alarmBean.enabled);
            jsonObject.put("D", alarmBean.type);
            jsonObject.put("M", alarmBean.mode);
            jsonObject.put("GI",alarmBean.groupId);
            // Type 0 writes only the millisecond timestamp, and other types write "H" and "Mi"
            // with no "U". This matches the parsers, where a nonzero "U" forces type 0 and a
            // missing one selects the hour and minute keys.
            if (alarmBean.type == 0) {
                jsonObject.put("U", alarmBean.utcMillis);
            } else {
                jsonObject.put("H", alarmBean.hours);
                jsonObject.put("Mi", alarmBean.minutes);
            }
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }


    /**
     * Parses gateway bindings into beans keyed by "MeshId"; a later entry with the same mesh id
     * replaces an earlier one.
     */
    public static SparseArray<BindGatewayBean> parseGatewayDevices(String data) {
        SparseArray<BindGatewayBean> gatewayBeans = new SparseArray<>();

        if (TextUtils.isEmpty(data)) {
            return gatewayBeans;
        }
        // Text containing "gatewayId" anywhere returns an empty result without parsing; only
        // arrays using the keys read below are accepted.
        if (data.contains("gatewayId")) {
            return gatewayBeans;
        }
        Log.i("mesh_log", "data==" + data);
        JSONArray jsonArray = JSONArray.parseArray(data);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            BindGatewayBean gatewayBean = new BindGatewayBean();
            gatewayBean.meshId = jsonObject.getIntValue("MeshId");
            gatewayBean.gatewayBleDevId = jsonObject.getString("BLEDevId");
            gatewayBean.gatewayWifiDevId = jsonObject.getString("WiFiDevId");
            gatewayBean.ssid=jsonObject.getString("SSID");
            gatewayBeans.put(gatewayBean.meshId, gatewayBean);
        }
        return gatewayBeans;
    }

    /**
     * Puts the gateway array under "data" with a version field; parseGatewayDevices takes only the
     * inner array text, so callers pass it that part.
     */
    public static String gatewayDevicesToJsonString(SparseArray<BindGatewayBean> gatewayBeans) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("version", "1.0.0");
        jsonObject.put("data", gatewayDevicesToJsonArray(gatewayBeans));
        return jsonObject.toJSONString();
    }

    public static JSONArray gatewayDevicesToJsonArray(SparseArray<BindGatewayBean> gatewayBeans) {
        JSONArray jsonArray = new JSONArray();
        if (gatewayBeans == null) {
            return jsonArray;
        }
        if (gatewayBeans.size() == 0) {
            return jsonArray;
        }
        for (int i = 0; i < gatewayBeans.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            BindGatewayBean gatewayBean = gatewayBeans.valueAt(i);
            jsonObject.put("MeshId", gatewayBean.meshId);
            jsonObject.put("WiFiDevId", gatewayBean.gatewayWifiDevId);
            jsonObject.put("BLEDevId", gatewayBean.gatewayBleDevId);
            jsonObject.put("SSID",gatewayBean.ssid);
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Returns null for a null mesh; the returned object holds net_id, localName and net_mesh_name,
     * the keys parseMeshInfo reads either bare or under "data".
     */
    public static JSONObject meshToJson(Mesh mesh) {
        if (mesh == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("version", "1.0.0");
        JSONObject data = new JSONObject();
        data.put("net_id", mesh.netId);
        data.put("localName", mesh.localName);
        data.put("net_mesh_name", mesh.netName);
        jsonObject.put("data", data);
        return data;
    }

    /**
     * Empty input gives a MeshNetInfo with no fields set.
     */
    public static MeshNetInfo parseMeshInfo(String data) {
        if (TextUtils.isEmpty(data)) {
            return new MeshNetInfo();
        }
        MeshNetInfo info = new MeshNetInfo();
        JSONObject jsonData;
        // Any occurrence of the text "data", whether as a key or inside a value, selects the
        // envelope path. The "data" value is read back as text and parsed again, which handles
        // both a nested object and a string-encoded object.
        if (data.contains("data")) {
            jsonData = JSON.parseObject(JSON.parseObject(data).getString("data"));
        } else {
            jsonData = JSON.parseObject(data);
        }
        info.netId = jsonData.getString("net_id");
        info.localName = jsonData.getString("localName");
        info.netName = jsonData.getString("net_mesh_name");
        return info;
    }


    /**
     * Maps the schedule keys onto DeviceStatus fields as they stand: day start hour to brightness,
     * day start minute to temperature, day duration to saturation, night start hour to mode, night
     * start minute to speed, night duration to scene, and the two open flags to powerOn and
     * online. Missing keys read as 0 or false, and dayNightConfigToJsonString applies the same
     * mapping in reverse.
     */
    public static DeviceStatus parseDayNightConfig(String data) {
        DeviceStatus status = new DeviceStatus();
        if (TextUtils.isEmpty(data)) {
            return status;
        }
        JSONObject jsonObject = JSON.parseObject(data);
        if (TextUtils.isEmpty(jsonObject.toJSONString())) {
            return status;
        }
        status.brightness = jsonObject.getIntValue("dayStartHours");
        status.temperature = jsonObject.getIntValue("dayStartMinute");
        status.saturation = jsonObject.getIntValue("dayDurTime");
        status.mode = jsonObject.getIntValue("nightStartHours");
        status.speed = jsonObject.getIntValue("nightStartMinute");
        status.scene = jsonObject.getIntValue("nightDurTime");
        status.powerOn = jsonObject.getBooleanValue("DayisOpen");
        status.online = jsonObject.getBooleanValue("nightisOpen");
        return status;
    }

    /**
     * Returns "" for null input; the output is flat JSON text with no version envelope.
     */
    public static String dayNightConfigToJsonString(DeviceStatus dayNight) {
        JSONObject data = new JSONObject();
        if (dayNight == null) {
            return "";
        }
        data.put("dayStartHours", dayNight.brightness);
        data.put("dayStartMinute", dayNight.temperature);
        data.put("dayDurTime", dayNight.saturation);
        data.put("nightStartHours", dayNight.mode);
        data.put("nightStartMinute", dayNight.speed);
        data.put("nightDurTime", dayNight.scene);
        data.put("DayisOpen", dayNight.powerOn);
        data.put("nightisOpen", dayNight.online);
        return data.toJSONString();
    }

    /**
     * "data" holds the schedule as a JSON string rather than a nested object, so readers must
     * parse it a second time; a null schedule puts an empty string there.
     */
    public static JSONObject dayNightConfigToJson(DeviceStatus dayNight) {
        JSONObject data = new JSONObject();
        data.put("version", "1.0.0");
        data.put("data", dayNightConfigToJsonString(dayNight));
        return data;
    }

    /**
     * Returns "" for null or empty input. Null entries are skipped, so the array can be shorter
     * than the SparseArray.
     */
    public static String colorsToJsonString(SparseArray<ColorValue> values) {
        if (values == null || values.size() == 0) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < values.size(); i++) {
            final ColorValue value = values.valueAt(i);
            final JSONObject jsonObject = new JSONObject();
            if (value != null) {
                jsonObject.put("color_id", value.colorNumber);
                jsonObject.put("color_name", value.colorName);
                jsonObject.put("color_values", value.colorValue);
                jsonObject.put("color_time", value.colorTime);
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray.toJSONString();
    }

    /**
     * Null array elements are skipped; entries are keyed by "color_id", so a repeated id keeps the
     * last one.
     */
    public static SparseArray<ColorValue> parseColors(String data) {
        SparseArray<ColorValue> values = new SparseArray<>();
        if (TextUtils.isEmpty(data)) {
            return values;
        }
        final JSONArray jsonArray = JSON.parseArray(data);
        for (int i = 0; i < jsonArray.size(); i++) {
            final JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject != null) {
                ColorValue value = new ColorValue();
                value.colorNumber = jsonObject.getIntValue("color_id");
                value.colorName = jsonObject.getString("color_name");
                value.colorValue = jsonObject.getIntValue("color_values");
                value.colorTime = jsonObject.getLongValue("color_time");
                values.put(value.colorNumber, value);
            }
        }
        return values;
    }

    /**
     * Builds the same per-alarm objects as alarmsToJsonArray but returns bare array text, and
     * gives "" instead of "[]" for null or empty input.
     */
    public static String alarmsWithModeToJsonString(SparseArray<AlarmBean> alarmSparseArray) {
        if (alarmSparseArray == null) {
            return "";
        }
        if (alarmSparseArray.size() == 0) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < alarmSparseArray.size(); i++) {
            AlarmBean alarmBean = alarmSparseArray.valueAt(i);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("I", alarmBean.id);
            jsonObject.put("S", alarmBean.enabled);
            jsonObject.put("M", alarmBean.mode);
            jsonObject.put("D", alarmBean.type);
            jsonObject.put("GI", alarmBean.groupId);
            if (alarmBean.type == 0) {
                jsonObject.put("U", alarmBean.utcMillis);
            } else {
                jsonObject.put("H", alarmBean.hours);
                jsonObject.put("Mi", alarmBean.minutes);
            }
            jsonArray.add(jsonObject);
        }
        return jsonArray.toJSONString();
    }

    /**
     * Reads "desc" for each alarm but not "GI", so groupId keeps its default; a bare "[]" passes
     * the bracket check and yields an empty result.
     */
    public static SparseArray<AlarmBean> parseAlarmsWithDesc(String data) {
        SparseArray<AlarmBean> alarms = new SparseArray<>();

        if (TextUtils.isEmpty(data)) {
            return alarms;
        }
        if (!data.contains("[")) {
            return alarms;
        }
        JSONArray jsonArray = JSON.parseArray(data);
        for (int i = 0; i < jsonArray.size(); i++) {
            AlarmBean alarmBean = new AlarmBean();
            alarmBean.hours=-1;
            alarmBean.minutes=-1;
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            alarmBean.id = jsonObject.getIntValue("I");
            alarmBean.enabled = jsonObject.getBooleanValue("S");
            alarmBean.type = jsonObject.getIntValue("D");
            alarmBean.desc = jsonObject.getString("desc");
            if (jsonObject.getLongValue("U") == 0) {
                alarmBean.hours = jsonObject.getIntValue("H");
                alarmBean.minutes = jsonObject.getIntValue("Mi");
            } else {
                long utc = jsonObject.getLongValue("U");
                if (utc < 15000000000L) {//如果为秒
                    alarmBean.utcMillis = utc * 1000;//换算成毫秒
                } else {
                    alarmBean.utcMillis = jsonObject.getLongValue("U");
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(alarmBean.utcMillis);
                alarmBean.hours = calendar.get(Calendar.HOUR_OF_DAY);
                alarmBean.minutes = calendar.get(Calendar.MINUTE);
                // This variant forces type 0 after the clock time is derived and reads "M" after
                // totalMinutes; neither order changes the resulting values.
                alarmBean.type=0;
            }
            alarmBean.totalMinutes = alarmBean.hours * 60 + alarmBean.minutes;
            alarmBean.mode = jsonObject.getIntValue("M");
            alarms.put(alarmBean.id, alarmBean);
        }
        return alarms;
    }

    /**
     * List counterpart of alarmsToJsonString: entries keep list order, and duplicate ids are all
     * written rather than collapsed.
     */
    public static String alarmListToJsonString(List<AlarmBean> alarmBeans) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("desc", "GroAlarm");
        jsonObject.put("version", "1.0.0");
        jsonObject.put("data", alarmListToJsonArray(alarmBeans));
        return jsonObject.toJSONString();
    }

    public static JSONArray alarmListToJsonArray(List<AlarmBean> alarmBeans) {
        if (alarmBeans == null) {
            return new JSONArray();
        }
        if (alarmBeans.size() == 0) {
            return new JSONArray();
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < alarmBeans.size(); i++) {
            AlarmBean alarmBean = alarmBeans.get(i);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("I", alarmBean.id);
            jsonObject.put("S", alarmBean.enabled);
            jsonObject.put("D", alarmBean.type);
            jsonObject.put("M", alarmBean.mode);
            jsonObject.put("GI", alarmBean.groupId);
            if (alarmBean.type == 0) {
                jsonObject.put("U", alarmBean.utcMillis);
            } else {
                jsonObject.put("H", alarmBean.hours);
                jsonObject.put("Mi", alarmBean.minutes);
            }
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Reads an array of {"id": n} objects; each id is used as both key and value, so duplicates
     * collapse to one entry.
     */
    public static SparseArray<Integer> parseIdSet(String data) {
        SparseArray<Integer> integerSparseArray = new SparseArray<>();
        if (TextUtils.isEmpty(data)) {
            return integerSparseArray;
        }
        JSONArray jsonArray = JSON.parseArray(data);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getIntValue("id");
            integerSparseArray.put(id, id);
        }
        return integerSparseArray;
    }

    /**
     * Returns "" for null or empty input, otherwise the array form that parseIdSet reads, ordered
     * by ascending key.
     */
    public static String idSetToJsonString(SparseArray<Integer> integerSparseArray) {
        if (integerSparseArray == null) {
            return "";
        }
        if (integerSparseArray.size() == 0) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < integerSparseArray.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", integerSparseArray.valueAt(i));
            jsonArray.add(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * Uses the same key layout and seconds-to-milliseconds rule as parseAlarms, which delegates
     * here whenever its text contains "GI".
     */
    public static SparseArray<AlarmBean> parseAlarmList(String data) {
        SparseArray<AlarmBean> alarms = new SparseArray<>();
        if (TextUtils.isEmpty(data)) {
            return alarms;
        }
        if (!data.contains("[{")) {
            return alarms;
        }
        JSONArray jsonArray = JSON.parseArray(data);
        for (int i = 0; i < jsonArray.size(); i++) {
            AlarmBean alarmBean = new AlarmBean();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            alarmBean.id = jsonObject.getIntValue("I");
            alarmBean.enabled = jsonObject.getBoolean("S");
            alarmBean.type = jsonObject.getIntValue("D");
            alarmBean.mode = jsonObject.getIntValue("M");
            alarmBean.groupId = jsonObject.getIntValue("GI");
            if (jsonObject.getLongValue("U") == 0) {
                alarmBean.hours = jsonObject.getIntValue("H");
                alarmBean.minutes = jsonObject.getIntValue("Mi");
            } else {
                alarmBean.type = 0;//0为一次闹钟
                long utc = jsonObject.getLongValue("U");
                if (utc < 15000000000L) {//如果为秒
                    alarmBean.utcMillis = utc * 1000;//换算成毫秒
                } else {
                    alarmBean.utcMillis = jsonObject.getLongValue("U");
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(alarmBean.utcMillis);
                alarmBean.hours = calendar.get(Calendar.HOUR_OF_DAY);
                alarmBean.minutes = calendar.get(Calendar.MINUTE);
                Log.i("Alarm_Data", "hours==" + alarmBean.hours + "min==" + alarmBean.minutes + "utc==" + alarmBean.utcMillis);
            }
            alarmBean.totalMinutes = alarmBean.hours * 60 + alarmBean.minutes;
            alarms.put(alarmBean.id, alarmBean);
        }
        return alarms;
    }

    /**
     * The "data" value is the dash-joined hex address string, rebuilt from MeshState.devices on
     * each call.
     */
    public static JSONObject meshAddressesToJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("version", "1.0.0");
        jsonObject.put("data", buildMeshAddressString());
        return jsonObject;
    }

    /**
     * Returns "" when MeshState.devices is null or empty.
     */
    private static String buildMeshAddressString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (MeshState.devices == null || MeshState.devices.size() == 0) {
            return "";
        }
        for (int i = 0; i < MeshState.devices.size(); i++) {
            MeshDevice device = MeshState.devices.valueAt(i);
            // Null slots and devices of type 0xC100 are left out of the string.
            if (device == null || device.type == 0xC100) {
                continue;
            }
            // Each token is (meshAddress << 8) + the low byte of the type, in lowercase hex
            // without padding. For example, address 0x12 with type low byte 0x05 gives 0x1205,
            // written as "1205".
            int devForm = device.type & 0xFF;
            if (i == 0) {
                stringBuilder.append(Integer.toHexString((device.meshAddress << 8) + devForm));
            } else {
                stringBuilder.append("-" + Integer.toHexString((device.meshAddress << 8) + devForm));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Splits on "-" and decodes each token back into a mesh address and a type code, keyed by mesh
     * address.
     */
    public static SparseArray<DeviceBindInfo> parseMeshAddresses(String data) {
        SparseArray<DeviceBindInfo> bindInfoSparseArray = new SparseArray<>();
        if (TextUtils.isEmpty(data)) {
            return bindInfoSparseArray;
        }
        Log.i("mesh_log", data);
        String[] addresses = data.split("-");
        for (int i = 0; i < addresses.length; i++) {
            // Tokens shorter than 3 characters are skipped, including empty ones produced by a
            // leading or doubled dash.
            if (addresses[i].length() < 3) {
                continue;
            }
            char[] addressChars = addresses[i].toCharArray();
            if (addressChars.length < 2) {
                continue;
            }
            int meshAddress = 0;
            int devForm = 0;
            // Three characters mean a one-digit address, so "30a" gives address 3 and type 0x0a =
            // 10. Otherwise the first two characters are the address and the next two the type, so
            // "1205" gives 18 and 5, and characters after the fourth are not read.
            if (addressChars.length == 3) {
                meshAddress = Integer.parseInt("" + addressChars[0], 16);
                devForm = Integer.parseInt("" + addressChars[1] + addressChars[2], 16);
            } else {
                meshAddress = Integer.parseInt("" + addressChars[0] + addressChars[1], 16);
                devForm = Integer.parseInt("" + addressChars[2] + addressChars[3], 16);
            }
            DeviceBindInfo deviceBindInfo = new DeviceBindInfo();
            deviceBindInfo.meshAddress = meshAddress;
            deviceBindInfo.typeCode = devForm;
            Log.i("mesh_log", "meshAddress==" + meshAddress + ",,devForm==" + devForm);
            // A later token with the same mesh address replaces the earlier entry.
            bindInfoSparseArray.put(deviceBindInfo.meshAddress, deviceBindInfo);
        }
        return bindInfoSparseArray;
    }
}
