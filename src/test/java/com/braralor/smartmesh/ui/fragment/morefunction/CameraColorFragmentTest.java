/*
 * Checks that a solid-colour picture fed to the camera page becomes the colour of light 1. The
 * fixture signs in and opens effects item 2 for the first home-list entry. Each frame is then
 * written as a PNG in a temporary folder and handed to the phone's camera. After each frame the
 * test waits and reads only what was logged since the previous read, so the blue check cannot pass
 * on output left from the red frame.
 */
package com.braralor.smartmesh.ui.fragment.morefunction;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.PhoneHardware;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Camera colour: the colour at the centre of what the camera sees reaches the light, frame by frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Phone.Services.class, PhoneHardware.Speaker.class, PhoneHardware.Lens.class, PhoneHardware.Surfaces.class})
public class CameraColorFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theColourTheCameraSeesReachesTheLight() throws IOException {
        Phone phone = EffectsFixture.signIn(null);
        EffectsFixture.openMore(phone, "llayout_click_area#1", 2);

        phone.run("camera " + picture("red.png", Color.RED));
        phone.run("wait 200");
        String log = EffectsFixture.newLog();
        assertTrue(log, log.contains("[mesh] command opcode=0xE2 address=0x0001 params=09 FF 00 00 "));
        assertTrue(log, log.contains("[mesh] light 0x0001 on brightness=100 rgb=255,0,0 "));

        phone.run("camera " + picture("blue.png", Color.BLUE));
        phone.run("wait 200");
        log = EffectsFixture.newLog();
        assertTrue(log, log.contains("[mesh] light 0x0001 on brightness=100 rgb=0,0,255 "));
    }

    private File picture(String name, int color) throws IOException {
        File f = new File(folder.getRoot(), name);
        // A 320x240 frame filled with one colour, so any sampled point, the centre included, has
        // exactly that colour.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
