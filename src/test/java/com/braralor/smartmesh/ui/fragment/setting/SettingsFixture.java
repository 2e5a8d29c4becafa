package com.braralor.smartmesh.ui.fragment.setting;

import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.StartFixture;

import java.io.File;

/**
 * A signed-up user with one home network "Home" (cloud name Home_EE) of three lights, signed in
 * on the home screen, for the settings tests.
 */
public class SettingsFixture {

    static final String CLOUD = "{'accounts': {'amy@example.com': {'password': 'secret1', 'countryCode': '86', 'nickName': 'Amy', 'headPic': ''}},"
            + " 'meshes': [{'meshId': 'm1', 'name': 'Home_EE', 'owner': 'amy@example.com', 'resptime': 1700000000000,"
            + "  'subDevs': [{'devId': 'dev1', 'uuid': 'u1', 'nodeId': '01', 'name': 'Bulb', 'productId': 'n1TAKU5w',"
            + "    'dps': {'1': true, '3': 60}, 'moduleMap': {'bluetooth': {'isOnline': true}}},"
            + "   {'devId': 'dev2', 'uuid': 'u2', 'nodeId': '02', 'name': 'Strip', 'productId': 'n1TAKU5w',"
            + "    'dps': {'1': true, '3': 80}, 'moduleMap': {'bluetooth': {'isOnline': true}}},"
            + "   {'devId': 'dev3', 'uuid': 'u3', 'nodeId': '03', 'name': 'Panel', 'productId': 'n1TAKU5w',"
            + "    'dps': {'1': false, '3': 40}, 'moduleMap': {'bluetooth': {'isOnline': true}}}],"
            + "  'groups': []}],"
            + " 'kv': {'m1.MeshName': '{\\'localName\\':\\'Home\\',\\'net_id\\':\\'m1\\',\\'net_mesh_name\\':\\'Home_EE\\'}'}}";

    /** The three lights of "Home", and one light already in the mesh of a network "Office". */
    static final String LIGHTS = "[{'mac': 'A4:C1:38:00:00:01', 'meshName': 'Home', 'password': '<MESH_PASSWORD>', 'address': 1,"
            + " 'productUUID': 4, 'meshUUID': '0xA001', 'firmware': '1.40'},"
            + " {'mac': 'A4:C1:38:00:00:02', 'meshName': 'Home', 'password': '<MESH_PASSWORD>', 'address': 2,"
            + " 'productUUID': 4, 'meshUUID': '0xA001', 'firmware': '1.40'},"
            + " {'mac': 'A4:C1:38:00:00:03', 'meshName': 'Home', 'password': '<MESH_PASSWORD>', 'address': 3,"
            + " 'productUUID': 4, 'meshUUID': '0xA001', 'firmware': '1.40', 'on': false},"
            + " {'mac': 'A4:C1:38:00:00:09', 'meshName': 'Office_34', 'password': '73FD6E34', 'address': 5,"
            + " 'productUUID': 4, 'meshUUID': '0xA001', 'firmware': '1.40'}]";

    public File cloud;
    public Phone phone;

    /** Starts the app and logs in as a person does; the home screen is up. */
    public static SettingsFixture signIn() {
        return signIn(null);
    }

    /** As signIn(), with the version server at versionUrl (null: none answers). */
    public static SettingsFixture signIn(String versionUrl) {
        SettingsFixture f = new SettingsFixture();
        f.cloud = StartFixture.cloud(CLOUD);
        StartFixture.lights(LIGHTS);
        if (versionUrl == null) {
            f.phone = StartFixture.start();
        } else {
            System.setProperty("version.url", versionUrl);
            f.phone = Phone.start();
        }
        StartFixture.signIn(f.phone, 1, "amy@example.com", "secret1");
        f.phone.run("wait 2000");
        return f;
    }
}
