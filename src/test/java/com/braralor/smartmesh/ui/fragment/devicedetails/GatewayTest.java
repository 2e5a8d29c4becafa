/*
 * Tests the gateway on a Robolectric phone whose Wi-Fi connection is set through ShadowWifiInfo on
 * the system WifiManager. A long press on tile 3 offers the Wi-Fi set-up dialog. The password and
 * the current SSID are then sent over the mesh and kept under the mgateway.BindGateway key in
 * ManageFixture's store. The info page then shows the network and a firmware state taken from the
 * cloud file, and an update moves the mesh record's verSw. Each test signs in under its own name,
 * which also prefixes the stored keys.
 */
package com.braralor.smartmesh.ui.fragment.devicedetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.smartmesh.ManageFixture;
import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.StartFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;

/** A gateway's Wi-Fi set-up from its long press, then its info page and a firmware update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class GatewayTest {

    @Test
    public void setUpWifiThenUpdateFirmware() {
        // Gives the shadow WifiManager a connection named Attic, so the dialog reports it as the
        // current network.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Attic");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Phone phone = ManageFixture.home("mgateway");
        assertTrue(phone.run("long llayout_click_area#3").contains("confirm_conditions"));
        phone.run("tap confirm_conditions");
        phone.run("type current_wifi_password wifipass1");
        // StartFixture.heard runs a command and returns what it captured. The 7000 ms wait must
        // include a 0xFE command to address 0x0003 and the Success label on begin_config.
        StartFixture.heard(phone, "tap btn_confirm");
        String heard = StartFixture.heard(phone, "wait 7000");
        assertTrue(heard, heard.contains("opcode=0xFE address=0x0003"));
        assertTrue(heard.contains("begin_config AppCompatButton \"Success\""));
        // Reads the first entry of the data array under the stored mgateway.BindGateway key and
        // expects the SSID Attic and the device id dev3.
        JSONObject binding = JSON.parseObject(ManageFixture.kv().getString("mgateway.BindGateway")).getJSONArray("data").getJSONObject(0);
        assertEquals("Attic", binding.getString("SSID"));
        assertEquals("dev3", binding.getString("BLEDevId"));

        String info = phone.run("tap begin_config");
        assertTrue(info, info.contains("current_config_wifi AppCompatTextView \"Attic\""));
        assertTrue(info.contains("current_firmware AppCompatTextView \"New firmware available, tap to update\""));
        phone.run("tap device_firmware");
        phone.run("tap startOta");
        assertTrue(phone.run("wait 4000").contains("startOta AppCompatButton \"Success\""));
        // After the update succeeds, the mesh record pulled from ManageFixture must show verSw
        // 1.0.4.
        assertTrue(ManageFixture.mesh().toJSONString().contains("\"verSw\":\"1.0.4\""));
        // A later firmware, 1.0.12, needs no update either.
        StartFixture.cloud(StartFixture.read(new File(System.getProperty("cloud.file"))).replace("\"1.0.4\"", "\"1.0.12\""));
        assertTrue(phone.run("back").contains("current_firmware AppCompatTextView \"Latest version\""));
    }

    @Test
    public void wifiDialogShowsTheNetworkOfNow() {
        WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, there is no SSID for the dialog to show.
        manager.setWifiEnabled(false);
        Phone phone = ManageFixture.home("mwifi");
        phone.run("long llayout_click_area#3");
        assertTrue(phone.run("tap confirm_conditions").contains("current_wifi AppCompatTextView \"Not connected\""));
        // No network name to send yet: the dialog stays.
        String refused = phone.run("tap btn_confirm");
        assertTrue(refused, refused.contains("toast: Please connect to Wi-Fi first") && refused.contains("-- dialog"));
        // After cancelling, the test connects to Cellar and reopens the dialog, which must show
        // the new name.
        phone.run("tap btn_cancel");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Cellar");
        shadowOf(manager).setConnectionInfo(wifi);
        assertTrue(phone.run("tap confirm_conditions").contains("current_wifi AppCompatTextView \"Cellar\""));
    }

    @Test
    public void infoPageOpenedTwiceWithALetterInTheFirmware() {
        Phone phone = ManageFixture.home("mginfo");
        // A firmware string with a letter gives Not available. The loop opens the info page twice
        // to show that the second opening gives the same text.
        ManageFixture.light("A4:C1:38:00:00:04").firmware = "1.2a";
        for (int i = 0; i < 2; i++) {
            phone.run("long llayout_click_area#3");
            // skip_config leaves the Wi-Fi step and goes straight to the info page.
            assertTrue(phone.run("tap skip_config").contains("current_firmware AppCompatTextView \"Not available\""));
            phone.run("back");
        }
    }

    @Test
    public void updateScreenClosedRightAfterTheUpdate() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Attic");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Phone phone = ManageFixture.home("mgwclose");
        phone.run("long llayout_click_area#3");
        phone.run("tap confirm_conditions");
        phone.run("type current_wifi_password wifipass1");
        phone.run("tap btn_confirm");
        // Waits as long as the first test does, so the set-up finishes before the info page opens.
        phone.run("wait 7000");
        phone.run("tap begin_config");
        phone.run("tap device_firmware");
        phone.run("tap startOta");
        // Closed by its button within a second of the success.
        assertTrue(phone.run("wait 3500").contains("startOta AppCompatButton \"Success\""));
        // A second tap on startOta, once the button shows Success, closes the update screen.
        // Within 1500 ms the info page must read Latest version.
        phone.run("tap startOta");
        assertTrue(phone.run("wait 1500").contains("current_firmware AppCompatTextView \"Latest version\""));
    }
}
