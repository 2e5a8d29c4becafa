/*
 * Covers login by phone number and by email against a simulated cloud, and what the home screen
 * shows afterwards. In the shared CLOUD fixture the phone account owns no mesh, so its login ends
 * on GetStartActivity, while the email account owns one, so its login reaches MainActivity. The
 * third test gives the email account a mesh with two devices that carry only an on/off value. It
 * then feeds separate value changes through MeshDeviceSync and reads the merged result from
 * MeshState.devices.
 */
package com.braralor.smartmesh.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.StartFixture;
import com.braralor.smartmesh.ui.activity.MainActivity;
import com.telink.bluetooth.light.ConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.MeshDeviceSync;
import unnamed.MeshState;

/** Logging in with the password; an empty field or no country gets the app's reminder, a wrong password an error. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class LoginActivityTest {

    static final String CLOUD = "{'accounts': {'612345678': {'password': 'secret1', 'countryCode': '31', 'nickName': '', 'headPic': ''},"
            + " 'ann@example.com': {'password': 'pw12345', 'countryCode': '86', 'nickName': '', 'headPic': ''}},"
            + " 'meshes': [{'meshId': 'meshann01', 'name': 'Home_EE', 'owner': 'ann@example.com', 'resptime': 1797493663915,"
            + "  'subDevs': [], 'groups': []}]}";

    @Test
    public void logInByPhoneOrEmail() {
        StartFixture.cloud(CLOUD);
        Phone phone = StartFixture.start();
        // With both fields empty the toast appears before any account is looked up.
        assertTrue(phone.run("tap btn_login").contains("toast: Account or password can't be empty"));
        phone.run("type user_account 612345678");
        phone.run("type user_password wrong");
        // A wrong password draws the country reminder dialog instead of a password error, so the
        // country check runs before the password is checked.
        assertTrue(phone.run("tap btn_login").contains("\"Please choose your country or area first.\""));
        // Dismisses the country reminder dialog.
        phone.run("tap btn_confirm");
        phone.run("tap chose_country_or_area");
        // The fourth entry is the country with code 31, the account's own.
        phone.run("tap text1#4");
        assertTrue(phone.run("tap btn_login").contains("toast: Wrong password"));
        // A wrong password leaves the person on the login screen.
        assertTrue(phone.top() instanceof LoginActivity);

        phone.run("type user_password secret1");
        phone.run("tap btn_login");
        // This account has no network yet.
        assertTrue(phone.top() instanceof GetStartActivity);
    }

    @Test
    public void logInByEmailToTheHomeScreen() {
        StartFixture.cloud(CLOUD);
        Phone phone = StartFixture.start();
        StartFixture.signIn(phone, 1, "ann@example.com", "pw12345");
        assertTrue(phone.top() instanceof MainActivity);
        // The password is not kept in the app's settings.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("smart_mesh_prefs", 0).getAll().containsValue("pw12345"));
    }

    @Test
    public void logInWithPlugsWithoutBrightnessOrBindInfo() {
        // Both devices share one productId and report Bluetooth as online. Value 1 is their on/off
        // state: off for Plug, on for Lamp. The kv entry keeps the mesh's productID as a JSON
        // string inside the JSON.
        StartFixture.cloud("{'accounts': {'ann@example.com': {'password': 'pw12345', 'countryCode': '86', 'nickName': '', 'headPic': ''}},"
                + " 'meshes': [{'meshId': 'meshann02', 'name': 'Home_EE', 'owner': 'ann@example.com', 'resptime': 1797493663915,"
                + "  'subDevs': [{'devId': 'dev1', 'uuid': 'u1', 'nodeId': '01', 'name': 'Plug', 'productId': 'n1TAKU5w',"
                + "    'dps': {'1': false}, 'moduleMap': {'bluetooth': {'isOnline': true}}},"
                + "   {'devId': 'dev2', 'uuid': 'u2', 'nodeId': '02', 'name': 'Lamp', 'productId': 'n1TAKU5w',"
                + "    'dps': {'1': true}, 'moduleMap': {'bluetooth': {'isOnline': true}}}], 'groups': []}],"
                + " 'kv': {'meshann02.productID': '{\\'data\\':\\'905\\'}'}}");
        StartFixture.lights("[]");
        Phone phone = StartFixture.start();
        StartFixture.signIn(phone, 1, "ann@example.com", "pw12345");
        assertTrue(phone.top() instanceof MainActivity);
        // The wait lets the device list fill before the dump is read.
        String screen = phone.run("wait 1000");
        // Devices are numbered in the dump in list order: Plug is #1 and Lamp is #2.
        assertTrue(screen, screen.contains("tv_device_name#1 TextView \"Plug\"") && screen.contains("tv_device_name#2 TextView \"Lamp\""));

        // The cloud tells each change alone: the lamp switched on, then dimmed.
        MeshDeviceSync.getInstance().onDpUpdate("02", "{\"1\": true}");
        // This second update carries only value 3; it must not reset the ON state the first one
        // set, and it sets brightness to 50.
        MeshDeviceSync.getInstance().onDpUpdate("02", "{\"3\": 50}");
        // Entry 2 of MeshState.devices is the lamp, whose nodeId is "02".
        assertEquals(ConnectionStatus.ON, MeshState.devices.get(2).connectionStatus);
        assertEquals(50, MeshState.devices.get(2).brightness);
    }
}
