package com.braralor.smartmesh;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start (GUIDE §2), run by ./run: Robolectric boots the manifest's Application, the phone starts
 * the launcher activity, and each line of standard input is a command (tap/long/type/touch ID[#N],
 * swipe ID X1 Y1 X2 Y2, shake, back, wait MS, shot FILE.png, screen) whose outgoing intents, toasts and screen are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Phone.Services.class, PhoneHardware.Speaker.class})
public class AppHost {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        String music = System.getProperty("music.dir");
        PhoneHardware.install(music == null ? null : new java.io.File(music));
        Phone phone = Phone.start();
        print(phone, "screen");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            print(phone, line);
        }
    }

    private static void print(Phone phone, String command) {
        try {
            System.out.print(phone.run(command));
        } catch (Phone.Refused e) {
            System.out.println("? " + e.getMessage());
        } catch (Throwable t) {
            System.out.print("crash: ");
            t.printStackTrace(System.out);
            try {
                System.out.print(phone.run("screen"));
            } catch (Throwable again) {
                System.out.println("crash: " + again);
            }
        }
        System.out.flush();
    }
}
