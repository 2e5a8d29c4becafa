/*
 * Works the device-info page, reached from a light's control page, against the cloud record in
 * ManageFixture.mesh and the simulated light. The first test renames the light, binds key one and
 * deletes the device, then checks that the home screen and the cloud's subDevs no longer hold it.
 * The second test gives the light a firmware string with a letter and clears the cloud's groups
 * before deleting, so the delete must fail and leave the info page open without a dialog.
 */
package com.braralor.smartmesh.ui.fragment.devicemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.smartmesh.ManageFixture;
import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.StartFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Device info from a light's control page: firmware, rename, a key, then the device deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class ChangeInfoTest {

    @Test
    public void renameBindKeyAndDelete() {
        Phone phone = ManageFixture.home("minfo");
        phone.run("long llayout_click_area#1");
        assertTrue(phone.run("tap iv_device_info_change").contains("current_firmware AppCompatTextView \"1.52\""));
        phone.run("tap rl_change_device_name");
        phone.run("type edt_change_group_name_input Reading");
        assertTrue(phone.run("tap btn_confirm").contains("tv_device_name AppCompatTextView \"Reading\""));
        // The rename must reach the first subDevs entry in the cloud, not only the on-screen
        // label.
        assertEquals("Reading", ManageFixture.mesh().getJSONArray("subDevs").getJSONObject(0).getString("name"));
        phone.run("tap iv_key_one_select");
        // Binding key one shows up on the light as membership of group 0x8001.
        assertTrue(ManageFixture.light("A4:C1:38:00:00:01").groups.contains(0x8001));

        phone.run("tap delete_device");
        String screen = phone.run("tap confirm_delete_device");
        // After the delete, the dump must show MainActivity without the old name, and no subDevs
        // entry may contain dev1.
        assertTrue(screen, screen.contains("MainActivity"));
        assertFalse(screen.contains("\"Reading\""));
        assertFalse(ManageFixture.mesh().getJSONArray("subDevs").toJSONString().contains("dev1"));
    }

    @Test
    public void letterInFirmwareThenGroupGoneFromCloud() {
        Phone phone = ManageFixture.home("minfo2");
        ManageFixture.light("A4:C1:38:00:00:01").firmware = "1.5a";
        phone.run("long llayout_click_area#1");
        assertTrue(phone.run("tap iv_device_info_change").contains("current_firmware AppCompatTextView \"Not available\""));
        // Another phone has dismissed the group "Living": taking the light out of it fails.
        JSONObject cloud = JSON.parseObject(StartFixture.read(new File(System.getProperty("cloud.file"))));
        // Clears the group list of the first mesh in the cloud file and writes the file back
        // through StartFixture.cloud.
        cloud.getJSONArray("meshes").getJSONObject(0).getJSONArray("groups").clear();
        StartFixture.cloud(cloud.toJSONString());
        phone.run("tap delete_device");
        String screen = phone.run("tap confirm_delete_device");
        // The failure must show a toast while the delete_device button is still on screen.
        assertTrue(screen, screen.contains("toast: ") && screen.contains("delete_device"));
        assertFalse(screen.contains("-- dialog"));
    }
}
