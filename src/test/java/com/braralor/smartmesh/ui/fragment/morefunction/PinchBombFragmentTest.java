/*
 * Plays the bulb-throwing game on the first light. A bulb swiped far upward scores a hit, plays a
 * monkey sound and sets the light's hue to the bulb's number over six. A sideways throw leaves the
 * score unchanged and sends no mesh command.
 */
package com.braralor.smartmesh.ui.fragment.morefunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.PhoneHardware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Phone.Services.class, PhoneHardware.Speaker.class})
public class PinchBombFragmentTest {

    @Test
    public void aBulbThrownAtTheMonkeyScoresAndColoursTheLight() {
        Phone phone = EffectsFixture.signIn(null);
        EffectsFixture.openMore(phone, "llayout_click_area#1", 5);
        // Discards the sign-in output so later checks see only the game's.
        EffectsFixture.newLog();

        // The end point lies far above the bulb view, so the throw travels up.
        String screen = phone.run("swipe deng2 0.5 0.5 0.5 -4");
        phone.run("wait 300");
        assertTrue(screen, screen.contains("hits_score AppCompatTextView \"1\""));
        assertTrue(EffectsFixture.newLog().contains("sound: monkey_"));
        // bulb 2 of 6: hue 2/6
        assertEquals(2 / 6f, EffectsFixture.hueOfLight(0), 0.01f);

        // This throw ends far to the right: the score stays 1 and no command is logged.
        screen = phone.run("swipe deng4 0.5 0.5 4 0.4");
        phone.run("wait 300");
        assertTrue(screen, screen.contains("hits_score AppCompatTextView \"1\""));
        assertFalse(EffectsFixture.newLog().contains("[mesh] command"));

        screen = phone.run("swipe deng5 0.5 0.5 0.5 -4");
        phone.run("wait 300");
        assertTrue(screen, screen.contains("hits_score AppCompatTextView \"2\""));
        // Bulb 5 of 6 gives a hue of 5/6, about 0.83.
        assertEquals(5 / 6f, EffectsFixture.hueOfLight(0), 0.01f);
    }
}
