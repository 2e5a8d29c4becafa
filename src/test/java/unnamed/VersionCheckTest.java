/*
 * Runs VersionCheck against a local MockWebServer whose address is passed through the version.url
 * property. It waits on a latch for the listener's single callback, then checks the query the
 * server received and the values the listener recorded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braralor.smartmesh.utils.IVersionCheck;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * A count of one means the first callback of either kind releases the wait. JUnit builds a new
     * test instance per test, so the latch and the array start fresh each time.
     */
    private final CountDownLatch answered = new CountDownLatch(1);
    /**
     * Slot 0 holds needUpdate or the error code, and slots 1 to 3 hold the three strings in
     * callback order.
     */
    private final Object[] heard = new Object[4];

    private final IVersionCheck listener = new IVersionCheck() {
        @Override
        public void versionCheck(boolean needUpdate, String a, String b, String c) {
            heard[0] = needUpdate; heard[1] = a; heard[2] = b; heard[3] = c;
            answered.countDown();
        }

        @Override
        public void checkError(int errCode) {
            heard[0] = errCode;
            answered.countDown();
        }
    };

    @Before
    public void start() throws Exception {
        server.start();
        // Set before any check runs, so the request goes to the mock server.
        System.setProperty("version.url", server.url("/app/version").toString());
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("version.url");
        server.shutdown();
    }

    /**
     * Queues exactly one response, starts the check and waits up to ten seconds for a callback,
     * which fails the test if none arrives. takeRequest then returns the request the server
     * received.
     */
    private RecordedRequest check(String body, int status) throws Exception {
        server.enqueue(new MockResponse().setResponseCode(status).setBody(body));
        VersionCheck.getInstance("app1", listener).check("1.0", "SmartMesh", 0);
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        return server.takeRequest();
    }

    @Test
    public void newerVersionIsReportedWithItsDetails() throws Exception {
        RecordedRequest request = check("{\"code\":0,\"needUpdate\":true,\"desc\":\"fixes\","
                + "\"newestVersion\":\"2.0\",\"updatePath\":\"http://u\"}", 200);
        // The version and the app id travel as the query parameters ver and apid.
        assertEquals("1.0", request.getRequestUrl().queryParameter("ver"));
        assertEquals("app1", request.getRequestUrl().queryParameter("apid"));
        assertEquals(true, heard[0]);
        assertEquals("fixes", heard[1]);
        assertEquals("2.0", heard[2]);
        assertEquals("http://u", heard[3]);
    }

    @Test
    public void serverErrorsAreReportedAsCodes() throws Exception {
        check("{\"code\":1,\"ErrCode\":7}", 200);
        // The boxed Integer 7 equals the expected 7 through assertEquals(Object, Object).
        assertEquals(7, heard[0]);
    }
}
