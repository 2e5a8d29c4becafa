package com.braralor.smartmesh;

import com.telink.bluetooth.light.LightMesh;


import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A signed-in phone at the home screen of the mesh "Home" with three lights of different types
 * (address 1: colour bulb 0xA0, 2: RGB strip 0xA3, 3: warm/cool panel 0xA4, switched off), for
 * the control-page tests.
 */
public class ControlFixture {

    static final String CLOUD = "{'accounts': {'amy@example.com': {'password': 'secret1', 'countryCode': '44', 'nickName': 'Amy', 'headPic': ''}},"
            + " 'meshes': [{'meshId': 'm1', 'name': 'Home_EE', 'owner': 'amy@example.com', 'resptime': 1700000000000,"
            + "  'subDevs': ["
            + "   {'devId': 'dev1', 'uuid': 'u1', 'nodeId': '0001', 'name': 'Bulb', 'productId': 'n1TAKU5w', 'dps': {'1': true, '3': 60}, 'moduleMap': {'bluetooth': {'isOnline': true}}},"
            + "   {'devId': 'dev2', 'uuid': 'u2', 'nodeId': '0002', 'name': 'Strip', 'productId': 'DMl2iSjY', 'dps': {'1': true, '3': 80}, 'moduleMap': {'bluetooth': {'isOnline': true}}},"
            + "   {'devId': 'dev3', 'uuid': 'u3', 'nodeId': '0003', 'name': 'Panel', 'productId': 'g8U9gh3q', 'dps': {'1': false, '3': 40}, 'moduleMap': {'bluetooth': {'isOnline': true}}}],"
            + "  'groups': [{'id': 7001, 'localId': '8011', 'name': 'Living', 'devIds': ['dev1', 'dev2']}]}],"
            + " 'kv': {}}";

    static final String LIGHTS = "["
            + "{'mac': 'A4:C1:38:00:00:01', 'meshName': 'Home_EE', 'password': '<MESH_PASSWORD>', 'address': 1, 'productUUID': 4, 'meshUUID': '0xA001', 'firmware': '1.40', 'brightness': 60},"
            + "{'mac': 'A4:C1:38:00:00:02', 'meshName': 'Home_EE', 'password': '<MESH_PASSWORD>', 'address': 2, 'productUUID': 4, 'meshUUID': '0xA300', 'firmware': '1.40', 'brightness': 80},"
            + "{'mac': 'A4:C1:38:00:00:03', 'meshName': 'Home_EE', 'password': '<MESH_PASSWORD>', 'address': 3, 'productUUID': 4, 'meshUUID': '0xA422', 'firmware': '1.40', 'on': false, 'brightness': 40}]";

    /** Signs in (country United Kingdom) and waits at the home screen, the lights logged in. */
    public static Phone home() {
        StartFixture.cloud(CLOUD);
        StartFixture.lights(LIGHTS);
        Phone phone = StartFixture.start();
        StartFixture.signIn(phone, 8, "amy@example.com", "secret1");
        phone.run("wait 2000");
        return phone;
    }

    /** The stand-in light at this mesh address. */
    public static LightMesh.Light light(int address) {
        for (LightMesh.Light light : LightMesh.get().lights) {
            if (light.address == address) {
                return light;
            }
        }
        throw new IllegalArgumentException("no light " + address);
    }

    /** From now on, what the stand-ins print (the lights' "[mesh] command ..." lines) is also kept here. */
    public static ByteArrayOutputStream listen() {
        final ByteArrayOutputStream kept = new ByteArrayOutputStream();
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                kept.write(b);
            }
        }, true));
        return kept;
    }
}
