// Stand-in for the cloud SDK (com.tuya): the cloud itself, a small replacement kept in memory. It holds the
// accounts, the signed-in account, the meshes with their sub-devices and groups, and the key/value records.
// With -Dcloud.file=FILE it loads them from that JSON file at first use and writes them back on each change:
// {"accounts": {"ACCOUNT": {"password", "countryCode", "nickName", "headPic"}}, "signedIn": "ACCOUNT",
//  "meshes": [{"meshId", "name", "owner": "ACCOUNT", "resptime",
//              "subDevs": [{"devId", "uuid", "nodeId", "name", "productId", "dps": {"1": true, "3": 100},
//                           "moduleMap": {"bluetooth": {"isOnline": true}, "wifi": {"isOnline": true, "verSw": "1.0.3"}}}],
//              "groups": [{"id", "localId", "name", "devIds": ["DEVID"]}]}],
//  "kv": {"KEY": "VALUE"}}
// A light has a "bluetooth" module only and its nodeId is its mesh address in hex; a gateway's Wi-Fi side has
// both modules and its nodeId is its devId. Callbacks are answered on the main thread.
package com.tuya.smart.sdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

final class CloudStore {

    static final Object LOCK = new Object();
    static final Random RANDOM = new Random();
    private static JSONObject data;

    private CloudStore() {
    }

    /** The records; callers hold LOCK while they read or change them. */
    static JSONObject data() {
        synchronized (LOCK) {
            if (data == null) {
                data = load();
            }
            return data;
        }
    }

    private static JSONObject load() {
        JSONObject root = null;
        String path = System.getProperty("cloud.file");
        if (path != null && new File(path).isFile()) {
            try {
                String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
                root = JSON.parseObject(text, Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException("cloud: cannot read " + path, e);
            }
        }
        if (root == null) {
            root = new JSONObject(true);
        }
        if (root.getJSONObject("accounts") == null) {
            root.put("accounts", new JSONObject(true));
        }
        if (root.getJSONArray("meshes") == null) {
            root.put("meshes", new JSONArray());
        }
        if (root.getJSONObject("kv") == null) {
            root.put("kv", new JSONObject(true));
        }
        return root;
    }

    /** Writes the records back to -Dcloud.file after a change; callers hold LOCK. */
    static void save() {
        String path = System.getProperty("cloud.file");
        if (path == null) {
            return;
        }
        try {
            Files.write(new File(path).toPath(),
                    JSON.toJSONString(data(), SerializerFeature.PrettyFormat).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cloud: cannot write " + path, e);
        }
    }

    static void log(String message) {
        System.out.println("[cloud] " + message);
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    static String newId(String prefix) {
        return prefix + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    static <T> T bean(JSONObject record, Class<T> type) {
        return JSON.parseObject(record.toJSONString(), type, Feature.SupportNonPublicField);
    }

    static JSONArray array(JSONObject record, String key) {
        JSONArray array = record.getJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            record.put(key, array);
        }
        return array;
    }

    static String signedIn() {
        String account = data().getString("signedIn");
        return account != null && account(account) != null ? account : null;
    }

    static JSONObject account(String account) {
        return account == null ? null : data().getJSONObject("accounts").getJSONObject(account);
    }

    static JSONArray meshes() {
        return data().getJSONArray("meshes");
    }

    static JSONObject mesh(String meshId) {
        for (int i = 0; i < meshes().size(); i++) {
            JSONObject mesh = meshes().getJSONObject(i);
            if (mesh.getString("meshId").equals(meshId)) {
                return mesh;
            }
        }
        return null;
    }

    /** The sub-device of the mesh whose field (devId or nodeId) has this value, or null. */
    static JSONObject subDev(JSONObject mesh, String field, String value) {
        if (mesh == null || value == null) {
            return null;
        }
        JSONArray subDevs = array(mesh, "subDevs");
        for (int i = 0; i < subDevs.size(); i++) {
            JSONObject subDev = subDevs.getJSONObject(i);
            if (value.equalsIgnoreCase(subDev.getString(field))
                    || "nodeId".equals(field) && sameAddress(value, subDev.getString(field))) {
                return subDev;
            }
        }
        return null;
    }

    /** Two light node ids name the same mesh address, e.g. "5" and "0005". */
    private static boolean sameAddress(String nodeId, String other) {
        try {
            return other != null && nodeId.length() < 6 && other.length() < 6
                    && Integer.parseInt(nodeId, 16) == Integer.parseInt(other, 16);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The sub-device with this devId in any mesh, or null. */
    static JSONObject subDev(String devId) {
        for (int i = 0; i < meshes().size(); i++) {
            JSONObject subDev = subDev(meshes().getJSONObject(i), "devId", devId);
            if (subDev != null) {
                return subDev;
            }
        }
        return null;
    }

    /** The mesh holding the group with this id, or null. */
    static JSONObject meshOfGroup(long groupId) {
        for (int i = 0; i < meshes().size(); i++) {
            if (group(meshes().getJSONObject(i), groupId) != null) {
                return meshes().getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject group(JSONObject mesh, long groupId) {
        if (mesh == null) {
            return null;
        }
        JSONArray groups = array(mesh, "groups");
        for (int i = 0; i < groups.size(); i++) {
            if (groups.getJSONObject(i).getLongValue("id") == groupId) {
                return groups.getJSONObject(i);
            }
        }
        return null;
    }

    /** A light has a Bluetooth module and no Wi-Fi module. */
    static boolean isLight(JSONObject subDev) {
        JSONObject modules = subDev.getJSONObject("moduleMap");
        return modules != null && modules.get("bluetooth") != null && modules.get("wifi") == null;
    }
}
