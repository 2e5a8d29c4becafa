package com.braralor.smartmesh.ui.fragment.colorset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braralor.smartmesh.ControlFixture;
import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.StartFixture;
import com.telink.bluetooth.light.LightMesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.MeshState;

/** A preset edited by long press (ColorSet, WarmSet, OneSet). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class PresetEditTest {

    @Test
    public void editedPresetIsSavedShownAndCleared() {
        Phone phone = ControlFixture.home();
        LightMesh.Light bulb = ControlFixture.light(1);
        phone.run("long llayout_click_area#1");
        phone.run("long iv_ctrl_2");
        phone.run("touch custom_view_color_picker_view 0.5 0.05");
        assertTrue(phone.run("tap color_lump_set_done").contains("toast: Name can't be empty"));
        phone.run("type color_lump_name Violet");
        assertTrue(phone.run("tap color_lump_set_done").contains("tv_ctrl_2 AppCompatTextView \"Violet\""));
        phone.run("tap iv_ctrl_1");
        phone.run("tap iv_ctrl_2");
        assertEquals(128, bulb.red);
        assertEquals(0, bulb.green);
        assertEquals(255, bulb.blue);
        phone.run("long iv_ctrl_2");
        assertTrue(phone.run("tap clear_values_set").contains("tv_ctrl_2 AppCompatTextView \"Orange\""));

        phone.run("tap change_mode");
        phone.run("long iv_ctrl_3");
        phone.run("touch custom_view_color_picker_view 0.75 0.5");
        phone.run("type color_lump_name Mid");
        assertTrue(phone.run("tap color_lump_set_done").contains("tv_ctrl_3 AppCompatTextView \"Mid\""));
        phone.run("tap iv_ctrl_1");
        phone.run("tap iv_ctrl_3");
        assertEquals(200, bulb.cold);
        phone.run("back");

        // a single-white light (family 0xA5): its presets are brightness levels
        MeshState.devices.get(1).type = 0xA501;
        phone.run("long llayout_click_area#1");
        phone.run("long iv_ctrl_4");
        phone.run("touch brightness_set 0.4 0.5");
        phone.run("type color_lump_name Dim");
        assertTrue(phone.run("tap color_lump_set_done").contains("tv_ctrl_4 AppCompatTextView \"Dim\""));
        phone.run("tap iv_ctrl_1");
        phone.run("wait 600");
        assertEquals(100, bulb.brightness);
        phone.run("tap iv_ctrl_4");
        phone.run("wait 600");
        assertEquals(40, bulb.brightness);
    }

    /** A drag on a preset's picker sends at most one colour per 80 ms, and always the one where the finger lifts. */
    @Test
    public void dragOnThePickerIsThrottledAndEndsAtTheLastColour() {
        Phone phone = ControlFixture.home();
        LightMesh.Light bulb = ControlFixture.light(1);
        phone.run("long llayout_click_area#1");
        phone.run("long iv_ctrl_2");
        // the swipe is a down, five moves 20 ms apart and an up: seven picker events
        assertTrue(throttled(phone, "swipe custom_view_color_picker_view 0.95 0.5 0.5 0.05"));
        assertEquals(128, bulb.red);
        assertEquals(0, bulb.green);
        assertEquals(255, bulb.blue);
        phone.run("back");

        phone.run("tap change_mode");
        phone.run("long iv_ctrl_3");
        assertTrue(throttled(phone, "swipe custom_view_color_picker_view 0.05 0.5 0.75 0.5"));
        assertEquals(200, bulb.cold);
    }

    /** Whether the command sent no more colours (0xE2) than the first, one per 80 ms after it, and the last. */
    private static boolean throttled(Phone phone, String command) {
        long start = System.currentTimeMillis();
        int sent = StartFixture.heard(phone, command).split("opcode=0xE2", -1).length - 1;
        return sent <= 2 + (System.currentTimeMillis() - start) / 80;
    }
}
