package com.braralor.smartmesh.ui.fragment.morefunction;

import android.content.Intent;

import com.braralor.smartmesh.ControlFixture;
import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.PhoneHardware;
import com.braralor.smartmesh.StartFixture;
import com.braralor.smartmesh.ui.activity.CountryActivity;
import com.telink.bluetooth.light.LightMesh;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * The effect and game pages' tests: a signed-in account with the mesh "Home" of two lights (1 Desk,
 * 2 Shelf) and a group "Room"; the phone's media hardware; and what the lights and the speaker log
 * to standard output ("[mesh] command …", "sound: …"), kept for the test to read.
 */
class EffectsFixture {

    static final String CLOUD = "{'accounts': {'kim@example.com': {'password': 'secret8', 'countryCode': '44', 'nickName': 'Kim', 'headPic': ''}},"
            + " 'meshes': [{'meshId': 'm1', 'name': 'Home_EE', 'owner': 'kim@example.com', 'resptime': 1700000000000,"
            + "  'subDevs': [{'devId': 'dev1', 'uuid': 'A4C138000001', 'nodeId': '01', 'name': 'Desk', 'productId': 'p1',"
            + "    'dps': {'1': true, '3': 100}, 'moduleMap': {'bluetooth': {'isOnline': true}}},"
            + "   {'devId': 'dev2', 'uuid': 'A4C138000002', 'nodeId': '02', 'name': 'Shelf', 'productId': 'p1',"
            + "    'dps': {'1': true, '3': 80}, 'moduleMap': {'bluetooth': {'isOnline': true}}}],"
            + "  'groups': [{'id': '501', 'localId': '8001', 'name': 'Room', 'devIds': ['dev1', 'dev2']}]}],"
            + " 'kv': {'m1.MeshName': '{\\'localName\\':\\'Home\\',\\'net_id\\':\\'m1\\',\\'net_mesh_name\\':\\'Home_EE\\'}'}}";

    static final String LIGHTS = "[{'mac': 'A4:C1:38:00:00:01', 'meshName': 'Home', 'password': '<MESH_PASSWORD>', 'address': 1,"
            + " 'productUUID': 4, 'meshUUID': '0xA001', 'firmware': '1.40'},"
            + " {'mac': 'A4:C1:38:00:00:02', 'meshName': 'Home', 'password': '<MESH_PASSWORD>', 'address': 2,"
            + " 'productUUID': 4, 'meshUUID': '0xA401', 'firmware': '1.40'}]";

    private static ByteArrayOutputStream log;
    private static int read;

    /** Signs in and opens the home screen; musicDir: the phone's MP3 files (null: none). */
    static Phone signIn(File musicDir) {
        log = ControlFixture.listen();
        read = 0;
        StartFixture.cloud(CLOUD);
        StartFixture.lights(LIGHTS);
        PhoneHardware.install(musicDir);
        Phone phone = StartFixture.start();
        StartFixture.signIn(phone, 8, "kim@example.com", "secret8");
        phone.run("wait 1000");
        return phone;
    }

    /** From the home screen: long-presses the device or group (an id of the home list), opens the effects tab and taps item N. */
    static void openMore(Phone phone, String target, int item) {
        phone.run("long " + target);
        phone.run("tap tv_dev_ctrl_breath");
        phone.run("tap breath_img#" + item);
        phone.run("wait 300");
    }

    /** Another screen of the app (the country list) comes over the page, which stops; "back" returns to it. */
    static void cover(Phone phone) {
        phone.top().startActivity(new Intent(phone.top(), CountryActivity.class));
        phone.run("wait 300");
    }

    /** What was logged since the last call. */
    static String newLog() {
        synchronized (log) {
            String all = new String(log.toByteArray());
            String fresh = all.substring(read);
            read = all.length();
            return fresh;
        }
    }

    /** The colour of the light at index (0: Desk, 1: Shelf) as a hue 0..1. */
    static float hueOfLight(int index) {
        LightMesh.Light l = LightMesh.get().lights.get(index);
        float[] hsv = new float[3];
        android.graphics.Color.RGBToHSV(l.red, l.green, l.blue, hsv);
        return hsv[0] / 360f;
    }
}
