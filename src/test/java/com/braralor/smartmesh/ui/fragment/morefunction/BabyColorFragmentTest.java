/*
 * Plays the colour game for light 1 with the speaker shadowed by PhoneHardware.Speaker, which
 * writes each sound to the log read through EffectsFixture.newLog. After each spoken colour, the
 * light's hue must equal that colour's entry in HUES. A wrong tap must play one sound and a right
 * tap another, followed 1800 ms later by a new colour; next also moves to a new colour.
 */
package com.braralor.smartmesh.ui.fragment.morefunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.PhoneHardware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Phone.Services.class, PhoneHardware.Speaker.class})
public class BabyColorFragmentTest {

    private static final List<String> COLOURS = Arrays.asList("red", "orange", "yellow", "green", "cyan", "blue", "purple", "pink");
    // Pairs index by index with COLOURS: each entry is the hue expected on the light for that
    // name, compared within 0.01. For example, green at index 3 is 1/3.
    private static final float[] HUES = {0f, 0.04f, 1 / 6f, 1 / 3f, 0.472f, 2 / 3f, 0.79f, 0.975f};

    @Test
    public void theColourIsSaidAndShownAndTheAnswersHeard() {
        Phone phone = EffectsFixture.signIn(null);
        EffectsFixture.openMore(phone, "llayout_click_area#1", 6);
        String colour = said(EffectsFixture.newLog());
        assertEquals(HUES[COLOURS.indexOf(colour)], EffectsFixture.hueOfLight(0), 0.01f);

        // Taking the next name, with the modulo wrapping pink back to red, always picks a colour
        // other than the one said, so the tap must be wrong.
        String wrong = COLOURS.get((COLOURS.indexOf(colour) + 1) % COLOURS.size());
        phone.run("tap " + wrong);
        // newLog returns only what was logged since its previous call, so each check sees the
        // sounds of the last step alone.
        assertTrue(EffectsFixture.newLog().contains("sound: aha_wong_en\n"));

        phone.run("tap " + colour);
        assertTrue(EffectsFixture.newLog().contains("sound: year_right_en\n"));
        // After a right answer, 1800 ms passes before the next colour is said and sent.
        phone.run("wait 1800");
        colour = said(EffectsFixture.newLog());
        assertEquals(HUES[COLOURS.indexOf(colour)], EffectsFixture.hueOfLight(0), 0.01f);

        phone.run("tap next");
        phone.run("wait 200");
        colour = said(EffectsFixture.newLog());
        assertEquals(HUES[COLOURS.indexOf(colour)], EffectsFixture.hueOfLight(0), 0.01f);
    }

    /** The colour whose name the speaker said, checked to be sent to light 1. */
    private static String said(String log) {
        // Takes the first sound in the log whose name ends in _en. A command 0xE2 to address
        // 0x0001 with params starting 09 must also be present, and the name must be one of
        // COLOURS.
        Matcher m = Pattern.compile("sound: (\\w+)_en\n").matcher(log);
        assertTrue(log, m.find());
        assertTrue(log, log.contains("[mesh] command opcode=0xE2 address=0x0001 params=09 "));
        assertTrue(m.group(1), COLOURS.contains(m.group(1)));
        return m.group(1);
    }
}
