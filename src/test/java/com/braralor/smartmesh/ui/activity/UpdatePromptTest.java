/*
 * Checks that the home screen, on start, asks a version server whether a newer app exists and
 * offers it in a dialog. A MockWebServer plays that server, and its URL is handed to
 * SettingsFixture.signIn. After each test the "version.url" system property is cleared and the
 * server is shut down.
 */
package com.braralor.smartmesh.ui.activity;

import static org.junit.Assert.assertTrue;

import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.ui.fragment.setting.SettingsFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class UpdatePromptTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server and
     * its own queue of responses.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        // Clearing the property keeps later tests in the same JVM from seeing this test's server
        // address.
        System.clearProperty("version.url");
        server.shutdown();
    }

    @Test
    public void theHomeScreenOffersANewerVersionOnStart() throws Exception {
        // The version server answers the app (1.0) that 1.1 is out.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"needUpdate\":true,\"desc\":\"d\",\"newestVersion\":\"1.1\","
                + "\"updatePath\":\"http://127.0.0.1/app/download\"}"));
        server.start();
        Phone phone = SettingsFixture.signIn(server.url("/app/version").toString()).phone;
        String home = phone.run("wait 1000");
        // The screen dump begins with the top activity's name and then its dialog, so startsWith
        // shows the prompt sits over MainActivity.
        assertTrue(home, home.startsWith("== com.braralor.smartmesh.ui.activity.MainActivity\n-- dialog")
                && home.contains("\"New version found(v1.1)\""));
        // The request the server received carries the app's own version as the ver query
        // parameter.
        assertTrue(server.takeRequest().getRequestUrl().toString().contains("ver=1.0"));
        // Confirming opens the updatePath from the response as a VIEW intent.
        assertTrue(phone.run("tap btn_confirm").contains("intent: Intent { act=android.intent.action.VIEW dat=http://127.0.0.1/app/download }"));
        // Settings still marks the pending update with the update_remind image.
        assertTrue(phone.run("tap enter_setting").contains("update_remind AppCompatImageView"));
    }
}
