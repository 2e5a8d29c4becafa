/*
 * Exercises the network management page end to end on a signed-in user with one network from
 * SettingsFixture. The first test adds networks by name, renames one, switches the current
 * network, deletes one and opens device adding. It checks the screen text, the cloud file through
 * StartFixture.read, the current mesh in MeshState, and the light service's mesh name and login.
 * The second test creates two networks in a row and then deletes the two that are not current.
 * Steps share app state and run in order, so each assertion depends on the steps before it.
 */
package com.braralor.smartmesh.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.StartFixture;
import com.braralor.smartmesh.service.TelinkLightService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.MeshState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class ManageNetworkFragmentTest {

    @Test
    public void createRenameSwitchDeleteAndAddDevice() {
        SettingsFixture f = SettingsFixture.signIn();
        Phone phone = f.phone;
        phone.run("tap enter_setting");
        String list = phone.run("tap enter_network_setting");
        // The fixture's one network shows its cloud name and its three devices.
        assertTrue(list, list.contains("network_name AppCompatTextView \"Home_EE\"") && list.contains("device_num AppCompatTextView \"3\""));

        phone.run("tap add_new_network");
        phone.run("tap local_add_new_network");
        phone.run("type new_network_name Home");
        // Home matches the existing network's local name, so creation is refused with a toast.
        assertTrue(phone.run("tap add_new_network_ok").contains("toast: A network with this name already exists"));
        phone.run("type new_network_name Office");
        phone.run("tap add_new_network_ok");
        // The wait gives the cloud request and the mesh reconnection time to finish before state
        // is read.
        phone.run("wait 2500");
        // The new network is created in the cloud and becomes the current one: the mesh is
        // reconnected with its name and password.
        String office = MeshState.getInstance().getMesh().netId;
        // The cloud stores the typed name with a suffix, here Office_34, and the light service
        // logs into that same name.
        assertTrue(StartFixture.read(f.cloud).contains("\"Office_34\""));
        assertEquals("Office_34", ReflectionHelpers.getField(TelinkLightService.Instance(), "meshName"));
        assertTrue(TelinkLightService.Instance().isLogin());

        // Rows carry a #index suffix in the screen dump, so the Office row's index is captured to
        // tap that row's edit button.
        Matcher row = Pattern.compile("network_name#(\\d) AppCompatTextView \"Office_34\"").matcher(phone.run("screen"));
        assertTrue(row.find());
        phone.run("tap edit_network_name#" + row.group(1));
        phone.run("type new_network_name Work");
        // The rename shows in the same row at once, and the next line checks it reached the cloud.
        assertTrue(phone.run("tap add_new_network_ok").contains("network_name#" + row.group(1) + " AppCompatTextView \"Work\""));
        assertTrue(StartFixture.read(f.cloud).contains("\"Work\""));

        phone.run("tap choose_current_network");
        phone.run("wait 2500");
        // Switching back restores the fixture's network m1, whose mesh name is its local name
        // Home.
        assertEquals("m1", MeshState.getInstance().getMesh().netId);
        assertEquals("Home", ReflectionHelpers.getField(TelinkLightService.Instance(), "meshName"));
        assertTrue(TelinkLightService.Instance().isLogin());

        String after = phone.run("tap delete_network");
        assertFalse(after, after.contains("Work"));
        // office holds the id captured while Office was current, so this proves that network's
        // entry left the cloud meshes array.
        assertFalse(JSON.parseObject(StartFixture.read(f.cloud)).getJSONArray("meshes").toString().contains(office));

        phone.run("tap network_add_device");
        // Adding a device leaves the settings pages for FourActivity.
        assertEquals("FourActivity", phone.top().getClass().getSimpleName());
    }

    @Test
    public void twoNetworksDeletedOneAfterTheOther() {
        Phone phone = SettingsFixture.signIn().phone;
        phone.run("tap enter_setting");
        phone.run("tap enter_network_setting");
        for (String name : new String[] {"Office", "Garage"}) {
            phone.run("tap add_new_network");
            phone.run("tap local_add_new_network");
            phone.run("type new_network_name " + name);
            phone.run("tap add_new_network_ok");
            phone.run("wait 2500");
        }
        // Garage is the current network now; the two others are deleted from the top.
        phone.run("tap delete_network#1");
        String list = phone.run("tap delete_network#1");
        // Only Garage remains, under its cloud name; Office's cloud name is gone from the list.
        assertTrue(list, list.contains("network_name AppCompatTextView \"Garage_3D\"") && !list.contains("Office_34"));
    }
}
