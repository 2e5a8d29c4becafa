package com.braralor.smartmesh.ui.fragment.morefunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.PhoneHardware;
import com.telink.bluetooth.light.LightMesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Phone.Services.class, PhoneHardware.Speaker.class})
public class ShakeDanceFragmentTest {

    @Test
    public void aShakeMovesTheHueAndDancingFollowsTheTilt() {
        Phone phone = EffectsFixture.signIn(null);
        EffectsFixture.openMore(phone, "llayout_click_area#1", 4);
        float last = 0f;
        for (int i = 0; i < 4; i++) {
            phone.run("shake");
            phone.run("wait 500");
            float hue = EffectsFixture.hueOfLight(0);
            // each shake's hue lies 0.3 to 0.7 away from the one before (the first: from 0)
            assertTrue(last + " -> " + hue, Math.abs(hue - last) >= 0.29f && Math.abs(hue - last) <= 0.71f);
            last = hue;
        }
        // while another screen covers the page a shake goes unheard; back on the page it is heard again
        EffectsFixture.cover(phone);
        EffectsFixture.newLog();
        phone.run("shake");
        phone.run("wait 500");
        assertFalse(EffectsFixture.newLog().contains("opcode=0xE2"));
        phone.run("back");
        phone.run("shake");
        phone.run("wait 500");
        assertTrue(EffectsFixture.newLog().contains("opcode=0xE2"));

        phone.run("tap btn_dance");
        phone.run("wait 300");
        // the phone lies still, (0, 0, 9.8): blue at full
        LightMesh.Light light = LightMesh.get().lights.get(0);
        assertEquals("0,0,255", light.red + "," + light.green + "," + light.blue);
    }
}
