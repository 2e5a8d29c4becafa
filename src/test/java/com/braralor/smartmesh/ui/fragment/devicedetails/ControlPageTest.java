/*
 * Drives the light control pages through a scripted Phone and checks the results against the
 * simulated lights from ControlFixture. A long press on a home tile opens the control fragment
 * that matches the device's type. Touches and taps on the colour picker, the brightness bar, the
 * preset rows and the breath grid must then show up as channel values on the lights. Several tests
 * change MeshState device types or group membership before opening a page, so the page is built
 * from the changed state.
 */
package com.braralor.smartmesh.ui.fragment.devicedetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.braralor.smartmesh.ControlFixture;
import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.activity.ThirdContentActivity;
import com.braralor.smartmesh.ui.fragment.morefunction.DayAndNightFragment;
import com.braralor.smartmesh.ui.fragment.morefunction.DeviceAlarmFragment;
import com.braralor.smartmesh.views.CustomSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.telink.bluetooth.light.LightMesh;

import unnamed.MeshState;

/** The control pages of a light, a group and all lights. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class ControlPageTest {

    /**
     * Returns the fragment in the second_content container of the top activity. The cast requires
     * the top activity to be a FragmentActivity, so call it only after a control page has opened.
     */
    private static Fragment page(Phone phone) {
        return ((FragmentActivity) phone.top()).getSupportFragmentManager().findFragmentById(R.id.second_content);
    }

    /**
     * Returns the progress of the csGrayLevel bar, which the tests compare directly with
     * brightness values such as 80 and 60.
     */
    private static int level(Phone phone) {
        return ((CustomSeekBar) phone.find("csGrayLevel")).getProgress();
    }

    /** A long press opens the page of the light's type, the bar at its brightness. */
    @Test
    public void longPressOpensThePageOfTheLightsType() {
        Phone phone = ControlFixture.home();
        phone.run("long llayout_click_area#2");
        // Lets 300 ms pass on the phone before the bar progress and preset labels are read.
        phone.run("wait 300");
        assertTrue(page(phone) instanceof ThreeRgbFragment);
        assertEquals(80, level(phone));
        // The regex cuts the whole screen dump down to the quoted text of the view tv_ctrl_8,
        // whatever its class name is, so the eighth preset label must read Pink.
        assertEquals("Pink", phone.run("screen").replaceAll("(?s).*tv_ctrl_8 \\w+ \"(\\w+)\".*", "$1"));
        phone.run("back");
        phone.run("long llayout_click_area#3");
        assertTrue(page(phone) instanceof WarmCoolCtrlFragment);
        phone.run("back");
        // Sets the type of the device under key 1 before the long press, so the page chosen for
        // tile 1 is the single-cool page at brightness 60.
        MeshState.devices.get(1).type = 0xA501;
        phone.run("long llayout_click_area#1");
        phone.run("wait 300");
        assertTrue(page(phone) instanceof SingleCoolCtrlFragment);
        assertEquals(60, level(phone));
    }

    /** A picked colour reaches the light as that colour (0xE2); the bar sends the level. */
    @Test
    public void pickedColourAndLevelReachTheLight() {
        Phone phone = ControlFixture.home();
        phone.run("long llayout_click_area#1");
        // The touch arguments act as fractions of the view: csGrayLevel touched at 0.25 gives
        // brightness 25 and at 0.7 gives 70. Here the picker touched at 0.5 across, near the
        // bottom, gives red 128, green 255, blue 0.
        phone.run("touch custom_view_color_picker_view 0.5 0.95");
        LightMesh.Light bulb = ControlFixture.light(1);
        assertEquals(128, bulb.red);
        assertEquals(255, bulb.green);
        assertEquals(0, bulb.blue);
        phone.run("touch csGrayLevel 0.25 0.5");
        assertEquals(25, bulb.brightness);
        phone.run("back");
        phone.run("long llayout_click_area#3");
        // On the warm/cool light at address 3, the right edge of the picker drives the cold
        // channel to 255.
        phone.run("touch custom_view_color_picker_view 0.95 0.5");
        assertEquals(255, ControlFixture.light(3).cold);
        phone.run("touch csGrayLevel 0.7 0.5");
        assertEquals(70, ControlFixture.light(3).brightness);
    }

    /** Colour and white presets reach the light; the mode button swaps the preset rows. */
    @Test
    public void presetsReachTheLightInBothModes() {
        Phone phone = ControlFixture.home();
        phone.run("long llayout_click_area#1");
        phone.run("tap iv_ctrl_6");
        LightMesh.Light bulb = ControlFixture.light(1);
        assertEquals(0xFF, bulb.blue);
        assertEquals(0, bulb.red);
        // The dump returned after change_mode shows 3000K on the first preset label, so the white
        // presets have replaced the colour row.
        String white = phone.run("tap change_mode");
        assertTrue(white.contains("tv_ctrl_1 AppCompatTextView \"3000K\""));
        phone.run("tap iv_ctrl_2");
        // The second white preset gives cold 76 and warm 179. It also brings blue back to 0 from
        // the 0xFF that the sixth colour preset set.
        assertEquals(76, bulb.cold);
        assertEquals(179, bulb.warm);
        assertEquals(0, bulb.blue);
    }

    /** A group's page reaches its members only; the all-devices page reaches every light. */
    @Test
    public void groupAndAllDevicesReachTheirLights() {
        Phone phone = ControlFixture.home();
        // the group "Living" (0x8011) holds lights 1 and 2, as the lights and the app know it
        for (int address = 1; address <= 2; address++) {
            ControlFixture.light(address).groups.add(0x8011);
            MeshState.groups.get(0x8011).devices.put(address, address);
        }
        phone.run("long ll_group_info#2");
        // Green goes to 0 on members 1 and 2 only; light 3, which is outside the group, keeps
        // green 255.
        phone.run("touch custom_view_color_picker_view 0.95 0.5");
        assertEquals(0, ControlFixture.light(1).green);
        assertEquals(0, ControlFixture.light(2).green);
        assertEquals(255, ControlFixture.light(3).green);
        phone.run("back");
        // The first group tile is the all-devices page, so brightness 30 from the touch at 0.3
        // must reach lights 1 to 3.
        phone.run("long ll_group_info#1");
        phone.run("touch csGrayLevel 0.3 0.5");
        for (int address = 1; address <= 3; address++) {
            assertEquals(30, ControlFixture.light(address).brightness);
        }
        phone.run("back");
        // a group of cold-white lights (type family 0xA2) gets the cold channel, as each of them would
        MeshState.devices.get(1).type = 0xA201;
        MeshState.devices.get(2).type = 0xA201;
        phone.run("long ll_group_info#2");
        // With both members of the 0xA2 family, the group page becomes DeviceFourCtrlFragment.
        // After the mode swap, the first preset sets light 1 to cold 255 and light 2 to warm 0.
        assertTrue(page(phone) instanceof DeviceFourCtrlFragment);
        phone.run("tap change_mode");
        phone.run("tap iv_ctrl_1");
        assertEquals(255, ControlFixture.light(1).cold);
        assertEquals(0, ControlFixture.light(2).warm);
    }

    /** The breath tab lists the functions of the light's type and opens each one's page. */
    @Test
    public void moreTabListsAndOpensTheFunctions() {
        Phone phone = ControlFixture.home();
        phone.run("long llayout_click_area#1");
        // Light 1's grid lists Sunrise and sunset as its eighth entry, and its seventh image opens
        // DeviceAlarmFragment in ThirdContentActivity.
        String grid = phone.run("tap tv_dev_ctrl_breath");
        assertTrue(grid.contains("breath_text#8 AppCompatTextView \"Sunrise and sunset\""));
        phone.run("tap breath_img#7");
        assertTrue(phone.top() instanceof ThirdContentActivity);
        assertTrue(((FragmentActivity) phone.top()).getSupportFragmentManager().findFragmentById(R.id.activity_third_content)
                instanceof DeviceAlarmFragment);
        // The first back leaves the third-content activity and the second leaves the control page,
        // so the next long press starts from home.
        phone.run("back");
        phone.run("back");
        phone.run("long llayout_click_area#3");
        grid = phone.run("tap tv_dev_ctrl_breath");
        // Light 3's type gives a shorter grid, with Sunrise and sunset second and no third entry.
        // Its second image opens DayAndNightFragment.
        assertTrue(grid.contains("breath_text#2 AppCompatTextView \"Sunrise and sunset\""));
        assertFalse(grid.contains("breath_text#3"));
        phone.run("tap breath_img#2");
        assertTrue(((FragmentActivity) phone.top()).getSupportFragmentManager().findFragmentById(R.id.activity_third_content)
                instanceof DayAndNightFragment);
    }
}
