/*
 * Drives the About page through the Phone text driver against a local MockWebServer. Its
 * dispatcher answers each version check from the shared newest field, so each check's outcome is
 * set by assigning newest before tapping. After signing in through SettingsFixture, the test
 * points the version.url system property at the server. It then checks the version label, the
 * update dialog and its download intent, the up-to-date toast, the contact-row intents and the
 * declared CALL_PHONE permission. It ends with the we_chat_number popup and a reply that arrives
 * after the page is left. stop() clears the property and shuts the server down after the test.
 */
package com.braralor.smartmesh.ui.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;

import com.braralor.smartmesh.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class AboutUsFragmentTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Written on the test thread and read on the server's dispatcher thread, hence volatile; it
     * must be set before each check_version tap, since the dispatcher calls newest.equals and
     * would throw on null.
     */
    private volatile String newest;

    @After
    public void stop() throws Exception {
        // Cleared so this test's version URL does not carry over to later tests in the same JVM.
        System.clearProperty("version.url");
        server.shutdown();
    }

    @Test
    public void versionCheckContactRowsAndQrCode() throws Exception {
        // The version server: the newest version, and whether the asking version ("ver") is older.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // needUpdate is true whenever ver differs from newest: ver=1.0 with newest 1.1
                // gives true, with newest 1.0 gives false; a request without ver also gives true.
                boolean older = !newest.equals(request.getRequestUrl().queryParameter("ver"));
                return new MockResponse().setBody("{\"code\":0,\"needUpdate\":" + older + ",\"desc\":\"d\",\"newestVersion\":\""
                        + newest + "\",\"updatePath\":\"http://127.0.0.1/app/download\"}");
            }
        });
        server.start();
        Phone phone = SettingsFixture.signIn().phone;
        // signIn() without an argument starts the app with no version URL, so the property is set
        // only afterwards, before the About page is opened.
        System.setProperty("version.url", server.url("/app/version").toString());
        phone.run("tap enter_setting");
        assertTrue(phone.run("tap rl_more_setting_info").contains("app_info_version AppCompatTextView \"V 1.0\""));

        newest = "1.1";
        phone.run("tap check_version");
        // The wait lets the server's reply reach the screen before it is captured.
        String dialog = phone.run("wait 1500");
        assertTrue(dialog, dialog.contains("-- dialog") && dialog.contains("\"New version found(v1.1)\""));
        // Confirming the dialog opens the updatePath from the reply in a VIEW intent.
        assertTrue(phone.run("tap btn_confirm").contains("intent: Intent { act=android.intent.action.VIEW dat=http://127.0.0.1/app/download }"));
        newest = "1.0";
        phone.run("tap check_version");
        String latest = phone.run("wait 1500");
        assertTrue(latest, latest.contains("toast: You have the latest version") && !latest.contains("-- dialog"));

        assertTrue(phone.run("tap rl_websites").contains("act=android.intent.action.VIEW dat=http://www.meshvendor.example"));
        assertTrue(phone.run("tap rl_email").contains("act=android.intent.action.SENDTO dat=mailto:android_dev@meshvendor.example"));
        assertTrue(phone.run("tap rl_iphone").contains("act=android.intent.action.CALL dat=tel:555-0100"));
        // Besides the CALL intent, the app's manifest must request CALL_PHONE.
        assertTrue(Arrays.asList(phone.top().getPackageManager().getPackageInfo(phone.top().getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.CALL_PHONE));
        assertTrue(phone.run("tap we_chat_number").contains("-- popup\nclose_share_network"));
        assertFalse(phone.run("tap close_share_network").contains("-- popup"));
        assertEquals("ThirdContentActivity", phone.top().getClass().getSimpleName());

        // The answer is in, not yet on the screen, when the user taps the back arrow: nothing shows.
        newest = "1.2";
        phone.run("tap check_version");
        // Gives the server time to reply without running the phone's wait command before the back
        // click.
        Thread.sleep(1000);
        phone.find("ll_back_view").performClick();
        String settings = phone.run("wait 500");
        // Back lands on the settings activity, and the late reply must not open a dialog there.
        assertTrue(settings, settings.startsWith("== com.braralor.smartmesh.ui.activity.SecondActivity") && !settings.contains("-- dialog"));
    }
}
