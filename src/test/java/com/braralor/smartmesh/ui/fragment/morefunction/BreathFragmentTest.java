/*
 * Opens the breath grid, entry 1 of the more-functions list, from the first light, the second
 * group tile and the first group tile in turn. It checks that the nine effect names are shown and
 * that each tapped image sends its effect to that target's mesh address. EffectsFixture.newLog is
 * called before the first tap to drop earlier output, so the exact comparison sees only the two
 * effect commands.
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Phone.Services.class, PhoneHardware.Speaker.class})
public class BreathFragmentTest {

    @Test
    public void theNineEffectsGoToTheDeviceTheGroupAndAll() {
        Phone phone = EffectsFixture.signIn(null);
        EffectsFixture.openMore(phone, "llayout_click_area#1", 1);
        String screen = phone.run("screen");
        // Each of the nine names must appear in quotes somewhat in the screen dump.
        for (String name : new String[]{"Rainbow", "Red heartbeat", "Green heartbeat", "Blue heartbeat", "Incoming call",
                "Twinkle", "Strobe", "Green glow", "Sunset"}) {
            assertTrue(name, screen.contains("\"" + name + "\""));
        }
        EffectsFixture.newLog();
        phone.run("tap breath_img#1");
        phone.run("tap breath_img#9");
        // Only these two commands may follow the taps. The second param byte equals the tapped
        // image's number, 1 then 9.
        assertEquals("[mesh] command opcode=0xE2 address=0x0001 params=0A 01\n[mesh] command opcode=0xE2 address=0x0001 params=0A 09\n",
                EffectsFixture.newLog());

        // Two backs leave the breath page and the control page, returning home for the next tile.
        phone.run("back");
        phone.run("back");
        EffectsFixture.openMore(phone, "ll_group_info#2", 1);
        phone.run("tap breath_img#2");
        // The second group tile sends to group address 0x8001 instead of the light's address.
        assertTrue(EffectsFixture.newLog().contains("[mesh] command opcode=0xE2 address=0x8001 params=0A 02\n"));

        phone.run("back");
        phone.run("back");
        EffectsFixture.openMore(phone, "ll_group_info#1", 1);
        phone.run("tap breath_img#5");
        // The first group tile is the all-devices page, so the effect goes to address 0xFFFF.
        assertTrue(EffectsFixture.newLog().contains("[mesh] command opcode=0xE2 address=0xFFFF params=0A 05\n"));
    }
}
