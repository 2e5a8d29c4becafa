package com.braralor.smartmesh;

import android.app.QueuedWork;
import android.content.Context;

import com.braralor.smartmesh.application.SmartMeshApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The start (GUIDE §2), run by ./run: Robolectric boots the manifest's Application, the phone starts
 * the launcher activity, and each line of standard input is a command (tap/long/type/touch ID[#N],
 * swipe ID X1 Y1 X2 Y2, shake, camera FILE.png, back, wait MS, shot FILE.png, screen, answer FILE) whose outgoing intents, toasts and screen are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AppHost.StoredApp.class, shadows = {Phone.Services.class, PhoneHardware.Speaker.class, PhoneHardware.Lens.class, PhoneHardware.Surfaces.class, PhoneHardware.Gallery.class})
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
        String kept = System.getProperty("phone.data");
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
        if (kept != null) {
            keep(new File(kept));
        }
    }

    /**
     * The manifest's Application on a phone whose storage is there before the app starts:
     * -Dphone.data=DIR, the app's storage (settings, databases, files) that outlives the run in DIR,
     * is in place before onCreate reads the settings (the language among them).
     */
    public static class StoredApp extends SmartMeshApplication {
        @Override
        protected void attachBaseContext(Context base) {
            String kept = System.getProperty("phone.data");
            if (kept != null) {
                try {
                    copy(new File(kept).toPath(), base.getDataDir().toPath());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            super.attachBaseContext(base);
        }
    }

    private static void keep(File dir) throws IOException {
        QueuedWork.waitToFinish();
        if (dir.isDirectory()) {
            // What the app deleted (a database after a password reset) stays deleted.
            try (Stream<Path> paths = Files.walk(dir.toPath())) {
                for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
        copy(RuntimeEnvironment.getApplication().getDataDir().toPath(), dir.toPath());
    }

    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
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
