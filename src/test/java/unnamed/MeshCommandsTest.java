package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braralor.smartmesh.StartFixture;
import com.braralor.smartmesh.service.TelinkLightService;
import com.telink.bluetooth.light.LightMesh;
import com.tuya.smart.sdk.TuyaBlueMesh;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * MeshCommands' switch reaches a light of the stand-in mesh once the light service is logged in;
 * without it, commands go to the cloud mesh.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshCommandsTest {

    @After
    public void clear() {
        // System properties live for the whole JVM, so both are cleared after every test so that
        // neither the light file nor the cloud file reaches a later test.
        System.clearProperty("mesh.devices");
        System.clearProperty("cloud.file");
    }

    @Test
    public void switchTurnsALightOffAndOn() throws Exception {
        // The file holds one light at address "5" in mesh Home with password pw. LightMesh reads
        // "5" and "0x04" with Integer.decode, giving 5 and 4. With no "on" key the light starts
        // on, at brightness 100.
        File lights = File.createTempFile("lights", ".json");
        lights.deleteOnExit();
        Files.write(lights.toPath(), ("[{\"mac\": \"A4:C1:38:00:00:05\", \"meshName\": \"Home\", \"password\": \"pw\","
                + " \"address\": \"5\", \"productUUID\": \"0x04\", \"meshUUID\": \"0xA008\", \"firmware\": \"V1.2\"}]")
                .getBytes(StandardCharsets.UTF_8));
        // Must be set before the service is created, because LightService.onCreate reloads the
        // lights from this property.
        System.setProperty("mesh.devices", lights.getPath());
        Robolectric.buildService(TelinkLightService.class).create();
        ConnectParameters login = ParameterFactory.createAutoConnectParameters();
        login.setMeshName("Home");
        login.setPassword("pw");
        TelinkLightService.Instance().autoConnect(login);
        assertTrue(TelinkLightService.Instance().isLogin());
        // LightMesh.get returns the instance the service just loaded, so this is the same object
        // the commands change.
        LightMesh.Light light = LightMesh.get().lights.get(0);

        MeshCommands.sendSwitch(5, false);
        // Runs everything posted to the main looper, so the command and its answers are handled
        // before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, light.on);
        MeshCommands.sendSwitch(5, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, light.on);
    }

    @Test
    public void commandsWithoutParametersGoRawOverTheCloudMesh() {
        StartFixture.cloud("{'meshes': [{'meshId': 'm1', 'name': 'Home_EE', 'subDevs': [], 'groups': []}]}");
        // With no light service instance, the commands cannot be sent through a logged-in light
        // service.
        ReflectionHelpers.setStaticField(TelinkLightService.class, "instance", null);
        MeshState.blueMeshInstance = TuyaBlueMesh.newBlueMeshInstance("m1");
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println land in the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            MeshCommands.sendDimQuery(5);
            MeshCommands.sendLuminance(5, 3);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(stdout);
            MeshState.blueMeshInstance = null;
        }
        // One line is expected per command, each for mesh m1 and beginning with 0005 for address
        // 5. The whole captured output is the failure message.
        assertTrue(printed.toString(), printed.toString().contains("raw data to mesh m1: 0005d0\n"));
        assertTrue(printed.toString(), printed.toString().contains("raw data to mesh m1: 0005d2\n"));
    }
}
