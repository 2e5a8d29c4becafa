package com.braralor.smartmesh.ui.fragment.devicedetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.braralor.smartmesh.ControlFixture;
import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.views.CustomSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.MeshState;

/** The control pages of a light, a group and all lights (issue 6, jobs 1-3, 5 and 6). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class ControlPageTest {

    private static Fragment page(Phone phone) {
        return ((FragmentActivity) phone.top()).getSupportFragmentManager().findFragmentById(R.id.second_content);
    }

    private static int level(Phone phone) {
        return ((CustomSeekBar) phone.find("csGrayLevel")).getProgress();
    }

    /** Job 1: a long press opens the page of the light's type, the bar at its brightness. */
    @Test
    public void longPressOpensThePageOfTheLightsType() {
        Phone phone = ControlFixture.home();
        phone.run("long llayout_click_area#2");
        phone.run("wait 300");
        assertTrue(page(phone) instanceof ThreeRgbFragment);
        assertEquals(80, level(phone));
        assertEquals("Pink", phone.run("screen").replaceAll("(?s).*tv_ctrl_8 \\w+ \"(\\w+)\".*", "$1"));
        phone.run("back");
        phone.run("long llayout_click_area#3");
        assertTrue(page(phone) instanceof WarmCoolCtrlFragment);
        phone.run("back");
        MeshState.devices.get(1).type = 0xA501;
        phone.run("long llayout_click_area#1");
        phone.run("wait 300");
        assertTrue(page(phone) instanceof SingleCoolCtrlFragment);
        assertEquals(60, level(phone));
    }
}
