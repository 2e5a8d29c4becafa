package com.braralor.smartmesh;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telink.bluetooth.light.LightMesh;


import java.io.File;

/**
 * A signed-in phone at the home screen of the mesh "Home" for the management tests: lights "Lamp"
 * (address 1, member of group "Living" 0x8011) and "Desk" (2), a gateway (3) whose Wi-Fi side is
 * not set up yet, and a light and a switch panel still in the factory mesh that "add device" finds.
 */
public class ManageFixture {

    private static final String CLOUD = "{'accounts': {'amy@example.com': {'password': 'secret1', 'countryCode': '44', 'nickName': 'Amy', 'headPic': ''}},"
            + " 'meshes': [{'meshId': 'MESH_ID', 'name': 'Home', 'owner': 'amy@example.com', 'resptime': 1700000000000,"
            + "  'subDevs': ["
            + "   {'devId': 'dev1', 'uuid': 'we01a4c138000001', 'nodeId': '01', 'name': 'Lamp', 'productId': 'n1TAKU5w', 'dps': {'1': true, '3': 100}, 'moduleMap': {'bluetooth': {'isOnline': true}}},"
            + "   {'devId': 'dev2', 'uuid': 'we01a4c138000002', 'nodeId': '02', 'name': 'Desk', 'productId': 'n1TAKU5w', 'dps': {'1': false, '3': 60}, 'moduleMap': {'bluetooth': {'isOnline': true}}},"
            + "   {'devId': 'dev3', 'uuid': 'we01a4c138000004', 'nodeId': '03', 'name': 'Gateway', 'productId': 'pYQu292X', 'dps': {'1': true, '3': 100}, 'moduleMap': {'bluetooth': {'isOnline': true}}}],"
            + "  'groups': [{'id': 1001, 'localId': '8011', 'name': 'Living', 'devIds': ['dev1']}]}],"
            + " 'kv': {}}";

    static final String LIGHTS = "["
            + "{'mac': 'A4:C1:38:00:00:01', 'meshName': 'Home', 'password': '<MESH_PASSWORD>', 'address': 1, 'productUUID': 4, 'meshUUID': '0xA001', 'firmware': '1.52'},"
            + "{'mac': 'A4:C1:38:00:00:02', 'meshName': 'Home', 'password': '<MESH_PASSWORD>', 'address': 2, 'productUUID': 4, 'meshUUID': '0xA001', 'firmware': '1.40', 'on': false, 'brightness': 60},"
            + "{'mac': 'A4:C1:38:00:00:04', 'meshName': 'Home', 'password': '<MESH_PASSWORD>', 'address': 3, 'productUUID': 32, 'meshUUID': '0xC100', 'firmware': '1.20'},"
            + "{'mac': 'A4:C1:38:00:00:05', 'meshName': 'Lumaco', 'password': '<MESH_PASSWORD>', 'address': 1, 'productUUID': 4, 'meshUUID': '0xA301', 'firmware': '1.40'},"
            + "{'mac': 'A4:C1:38:00:00:06', 'meshName': 'Lumaco', 'password': '<MESH_PASSWORD>', 'address': 1, 'productUUID': 4, 'meshUUID': '0xC001', 'firmware': '1.40'}]";

    private static File cloudFile;

    /**
     * Signs in (country United Kingdom) and waits at the home screen, the lights logged in. Each
     * test names its own mesh id, so that the phone, whose database outlives a test, loads it anew.
     */
    public static Phone home(String meshId) {
        cloudFile = StartFixture.cloud(CLOUD.replace("MESH_ID", meshId));
        StartFixture.lights(LIGHTS);
        Phone phone = StartFixture.start();
        StartFixture.signIn(phone, 8, "amy@example.com", "secret1");
        phone.run("wait 3000");
        return phone;
    }

    /** The mesh "Home" as the cloud file holds it now. */
    public static JSONObject mesh() {
        return JSON.parseObject(StartFixture.read(cloudFile)).getJSONArray("meshes").getJSONObject(0);
    }

    /** The cloud's key/value records as the cloud file holds them now. */
    public static JSONObject kv() {
        return JSON.parseObject(StartFixture.read(cloudFile)).getJSONObject("kv");
    }

    /** The stand-in light with this MAC. */
    public static LightMesh.Light light(String mac) {
        for (LightMesh.Light light : LightMesh.get().lights) {
            if (light.mac.equals(mac)) {
                return light;
            }
        }
        throw new IllegalArgumentException("no light " + mac);
    }
}
