/*
 * Drives the group-management page for the second group tile and checks the results on screen, in
 * the cloud record and on the simulated lights. The first test renames the group, toggles its keys
 * and changes its members. The second starts a group sync after the page has closed and checks
 * that the app stays on its main screen.
 */
package com.braralor.smartmesh.ui.fragment.groupmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.braralor.smartmesh.ManageFixture;
import com.braralor.smartmesh.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.GroupDeviceSync;

/** Group management: rename, keys, then one light added to the group and one taken out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class GroupManageTest {

    @Test
    public void renameBindKeysAndChangeMembers() {
        Phone phone = ManageFixture.home("mgroup");
        phone.run("tap ll_group_info#2");
        // The member that the cloud holds, loaded at sign-in, shown by name in the grid.
        String page = phone.run("tap group_manage");
        assertTrue(page, page.contains("tv_device_edit_name AppCompatTextView \"Lamp\""));
        // A positive width shows that the member name was laid out, not only present in the dump.
        assertTrue(phone.find("tv_device_edit_name").getWidth() > 0);
        phone.run("tap llayout_group_name");
        phone.run("type edt_change_group_name_input Lounge");
        assertTrue(phone.run("tap btn_confirm").contains("tv_manager_group_name AppCompatTextView \"Lounge\""));
        phone.run("tap llayout_bind_key");
        phone.run("tap iv_key1");
        // Key 1 is tapped a second time below, which leaves only key 3, shown as k3.
        phone.run("tap iv_key3");
        phone.run("tap iv_key1");
        assertTrue(phone.run("tap btn_confirm").contains("tv_manager_bind_num AppCompatTextView \"k3\""));

        phone.run("tap iv_manager_add_icon");
        // Each item is tapped twice. Afterwards the grid shows Desk, and the checks below find
        // dev2 in and dev1 out.
        phone.run("tap llayout_item#2");
        phone.run("tap llayout_item#2");
        phone.run("tap llayout_item#1");
        String screen = phone.run("tap llayout_item#1");
        assertTrue(screen, screen.contains("tv_device_edit_name#1 AppCompatTextView \"Desk\""));

        JSONObject group = ManageFixture.mesh().getJSONArray("groups").getJSONObject(0);
        assertEquals("Lounge", group.getString("name"));
        // Membership is checked on both sides: the cloud group lists only dev2, and of the two
        // lights only 00:00:02 holds group 0x8011.
        assertEquals("[\"dev2\"]", group.getJSONArray("devIds").toJSONString());
        assertTrue(ManageFixture.light("A4:C1:38:00:00:02").groups.contains(0x8011));
        assertFalse(ManageFixture.light("A4:C1:38:00:00:01").groups.contains(0x8011));
    }

    @Test
    public void syncResultAfterLeavingThePage() {
        Phone phone = ManageFixture.home("mgroup2");
        phone.run("tap ll_group_info#2");
        phone.run("tap group_manage");
        phone.run("back");
        // A group sync that answers once the page has gone.
        GroupDeviceSync.getInstance().loadGroupDevices(0x8011);
        assertTrue(phone.run("screen").contains("MainActivity"));
    }
}
