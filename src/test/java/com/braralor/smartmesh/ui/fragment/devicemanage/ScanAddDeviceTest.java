/*
 * Goes from settings to Add device and lets the scan run on the phone's clock. The test then
 * checks the screen list, the light that joined the mesh, and the new cloud entry. After a longer
 * wait the scan ends and offers another search; declining and going back shows the new light as
 * the fourth home tile.
 */
package com.braralor.smartmesh.ui.fragment.devicemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braralor.smartmesh.ManageFixture;
import com.braralor.smartmesh.Phone;
import com.telink.bluetooth.light.LightMesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** "Add device": the factory light joins the mesh at a free address and the cloud, the switch panel at 0xFF; then no more is found. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class ScanAddDeviceTest {

    @Test
    public void addsTheFoundLightThenTimesOut() {
        Phone phone = ManageFixture.home("mscan");
        phone.run("tap enter_setting");
        phone.run("tap enter_network_setting");
        phone.run("tap network_add_device");
        // Within 3 s both devices are listed. Each name ends in the mesh address it got: 4 for the
        // light and 255 for the panel.
        String found = phone.run("wait 3000");
        assertTrue(found, found.contains("txt_name#1 AppCompatTextView \"Pendant light-4\""));
        // The switch panel joins at 0xFF, without a cloud record.
        assertTrue(found, found.contains("txt_name#2 AppCompatTextView \"Switch panel-255\""));
        LightMesh.Light light = ManageFixture.light("A4:C1:38:00:00:05");
        assertEquals("Home", light.meshName);
        // The factory light at A4:C1:38:00:00:05 now belongs to mesh Home at address 4.
        assertEquals(4, light.address);
        JSONArray subDevs = ManageFixture.mesh().getJSONArray("subDevs");
        // The newest subDevs entry is the added light. Its nodeId is the two-digit form of address
        // 4, and it carries the listed name.
        JSONObject added = subDevs.getJSONObject(subDevs.size() - 1);
        assertEquals("04", added.getString("nodeId"));
        assertEquals("DMl2iSjY", added.getString("productId"));
        assertEquals("Pendant light-4", added.getString("name"));

        // A further 11 s ends the scan and shows the prompt. Confirming it and two backs return to
        // the home list.
        assertTrue(phone.run("wait 11000").contains("Scan finished. Search for more devices?"));
        phone.run("tap add_new_device_ok");
        phone.run("back");
        assertTrue(phone.run("back").contains("tv_device_name#4 TextView \"Pendant light-4\""));
    }
}
