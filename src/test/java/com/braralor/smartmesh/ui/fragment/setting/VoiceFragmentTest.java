/*
 * Switches the app to Chinese, opens the voice page and feeds it phrases through the speech.text
 * system property. Everything printed to System.out while each phrase is handled is captured.
 * say() swaps System.out for a buffer around a tap and a wait and restores it in a finally block;
 * quiet() clears the property after the test. The assertions check which mesh command lines, with
 * their opcode, address and parameter bytes, each phrase produces. An unknown phrase and a bare
 * device name must print only the heard line.
 */
package com.braralor.smartmesh.ui.fragment.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braralor.smartmesh.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class VoiceFragmentTest {

    @After
    public void quiet() {
        // Cleared so no phrase carries over into later tests.
        System.clearProperty("speech.text");
    }

    /** Says the phrase to the voice page and returns what the mesh stand-in printed meanwhile. */
    private static String say(Phone phone, String phrase) {
        System.setProperty("speech.text", phrase);
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer without an explicit flush.
        System.setOut(new PrintStream(printed, true));
        try {
            phone.run("tap change_voice_mode");
            phone.run("wait 2000");
        } finally {
            // Restored in finally so a failing tap cannot leave System.out pointing at the buffer
            // for other tests.
            System.setOut(stdout);
        }
        return printed.toString();
    }

    @Test
    public void aKnownPhraseSendsItsCommandAndAnUnknownOneNothing() {
        Phone phone = SettingsFixture.signIn().phone;
        phone.run("tap enter_setting");
        phone.run("tap set_language");
        // The phrases below are Chinese, so the app is switched to Chinese first.
        phone.run("tap chose_chinese");
        phone.run("tap enter_setting");
        phone.run("tap rl_voice_mode");
        phone.run("wait 500");

        String mesh = say(phone, "关闭Strip");
        // Strip is the fixture's light at mesh address 2, hence address=0x0002; the next phrase
        // addresses 0xFFFF instead.
        assertTrue(mesh, mesh.contains("[mesh] command opcode=0xD0 address=0x0002 params=00 00 00"));
        mesh = say(phone, "晚安");
        assertTrue(mesh, mesh.contains("[mesh] command opcode=0xD0 address=0xFFFF params=00 00 00"));
        mesh = say(phone, "今天天气很好");
        // A phrase with no match is still reported as heard but sends no command.
        assertTrue(mesh, mesh.contains("[speech] heard"));
        assertFalse(mesh, mesh.contains("[mesh] command"));
        // each phrase sends its own command type, and a name alone nothing
        mesh = say(phone, "红色Strip");
        assertTrue(mesh, mesh.contains("[mesh] command opcode=0xE2 address=0x0002 params=09 FF 00 00 00 00 00 01 07"));
        mesh = say(phone, "全开");
        assertTrue(mesh, mesh.contains("[mesh] command opcode=0xD0 address=0xFFFF params=01 00 00"));
        mesh = say(phone, "阅读");
        assertTrue(mesh, mesh.contains("[mesh] command opcode=0xE2 address=0xFFFF params=09 00 00 00 FF 00 64 01 18"));
        mesh = say(phone, "Strip");
        assertTrue(mesh, mesh.contains("[speech] heard"));
        assertFalse(mesh, mesh.contains("[mesh] command"));
    }
}
