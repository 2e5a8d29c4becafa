package com.braralor.smartmesh;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.braralor.smartmesh.service.TelinkLightService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppStateManager;
import unnamed.MeshState;

/**
 * Hand-made cloud and lights for the start tests: writes them to files and points the stand-ins at
 * them (-Dcloud.file, -Dmesh.devices), as ./run does, dropping what an earlier test had loaded.
 */
public class StartFixture {

    private static Application started;

    /**
     * Starts the app as ./run does; no version server answers (a loopback port nothing listens on).
     * A test's first start is a new process: Robolectric keeps the app's classes loaded from test to
     * test, so what the earlier test's app left in the static fields that reach its context (the
     * light service, the database, the networks and lights read from it) is dropped.
     */
    public static Phone start() {
        System.setProperty("version.url", "http://127.0.0.1:9/app/version");
        if (started != RuntimeEnvironment.getApplication()) {
            started = RuntimeEnvironment.getApplication();
            ReflectionHelpers.setStaticField(TelinkLightService.class, "instance", null);
            ReflectionHelpers.setStaticField(AppStateManager.class, "instance", null);
            ReflectionHelpers.setStaticField(MeshState.class, "localStore", null);
            ReflectionHelpers.setStaticField(MeshState.class, "instance", null);
            MeshState.meshes = null;
            MeshState.devices = null;
            MeshState.groups = null;
            MeshState.blueMeshInstance = null;
            MeshState.activities = new HashMap<>();
            MeshState.currentActivity = null;
            MeshState.mainHandler = null;
            MeshState.paused = false;
            MeshState.connecting = false;
        }
        return Phone.start();
    }

    /** On the sign-in page: picks item N of the country list, types the account and password and signs in. */
    public static void signIn(Phone phone, int country, String account, String password) {
        phone.run("tap chose_country_or_area");
        phone.run("tap text1#" + country);
        phone.run("type user_account " + account);
        phone.run("type user_password " + password);
        phone.run("tap btn_login");
    }

    /** The cloud holds these records (CloudStore's format); null: an empty cloud. Returns the file. */
    public static File cloud(String json) {
        File file = write("cloud", json == null ? "{}" : json);
        System.setProperty("cloud.file", file.getPath());
        try {
            ReflectionHelpers.setStaticField(Class.forName("com.tuya.smart.sdk.CloudStore"), "data", null);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** The lights in range (the mesh devices file's format). */
    public static void lights(String json) {
        System.setProperty("mesh.devices", write("lights", json).getPath());
        ReflectionHelpers.setStaticField(com.telink.bluetooth.light.LightMesh.class, "instance", null);
    }

    /** Carries out a command and returns all it printed: the stand-ins' logs, then the phone's part. */
    public static String heard(Phone phone, String command) {
        PrintStream out = System.out;
        ByteArrayOutputStream logs = new ByteArrayOutputStream();
        System.setOut(new PrintStream(logs, true));
        String screen;
        try {
            screen = phone.run(command);
        } finally {
            System.setOut(out);
        }
        String text = new String(logs.toByteArray(), StandardCharsets.UTF_8) + screen;
        out.print(text);
        return text;
    }

    /** The validation code that the cloud printed for the account while the command ran. */
    public static String validationCode(Phone phone, String command, String account) {
        Matcher m = Pattern.compile("\\[cloud\\] validation code for " + Pattern.quote(account) + ": (\\d{6})")
                .matcher(heard(phone, command));
        if (!m.find()) {
            throw new AssertionError("no validation code for " + account);
        }
        return m.group(1);
    }

    /** The cloud file as it is now. */
    public static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static File write(String name, String text) {
        try {
            File file = File.createTempFile(name, ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A holder of the list that shows this view, bound at one position and then another, as the list reuses holders. */
    public static View rebound(View shown, int first, int then) {
        View item = shown;
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        RecyclerView list = (RecyclerView) item.getParent();
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, first);
        list.getAdapter().bindViewHolder(holder, then);
        return holder.itemView;
    }
}
