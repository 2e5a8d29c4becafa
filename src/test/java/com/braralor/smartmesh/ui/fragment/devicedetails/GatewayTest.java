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

/** A gateway's Wi-Fi set-up from its long press, then its info page and a firmware update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class GatewayTest {

    @Test
    public void setUpWifiThenUpdateFirmware() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Attic");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Phone phone = ManageFixture.home("mgateway");
        assertTrue(phone.run("long llayout_click_area#3").contains("confirm_conditions"));
        phone.run("tap confirm_conditions");
        phone.run("type current_wifi_password wifipass1");
        StartFixture.heard(phone, "tap btn_confirm");
        String heard = StartFixture.heard(phone, "wait 7000");
        assertTrue(heard, heard.contains("opcode=0xFE address=0x0003"));
        assertTrue(heard.contains("begin_config AppCompatButton \"Success\""));
        JSONObject binding = JSON.parseObject(ManageFixture.kv().getString("mgateway.BindGateway")).getJSONArray("data").getJSONObject(0);
        assertEquals("Attic", binding.getString("SSID"));
        assertEquals("dev3", binding.getString("BLEDevId"));

        String info = phone.run("tap begin_config");
        assertTrue(info, info.contains("current_config_wifi AppCompatTextView \"Attic\""));
        assertTrue(info.contains("current_firmware AppCompatTextView \"New firmware available, tap to update\""));
        phone.run("tap device_firmware");
        phone.run("tap startOta");
        assertTrue(phone.run("wait 4000").contains("startOta AppCompatButton \"Success\""));
        assertTrue(ManageFixture.mesh().toJSONString().contains("\"verSw\":\"1.0.4\""));
    }
}
