/*
 * Checks that a token bind answered with 404 ends in the callback's onError and not onSuccess. The
 * bind path is pointed at a route the local test server answers with 404, the bind is started, and
 * the main looper is pumped until the callback writes an outcome. The base URL is then set back,
 * and the message and the server's request log are checked.
 */
package app.util;

import android.os.Looper;

import app.privacy.TokenBindHelper;

import config.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetRetryHelperTest {
    /** The server answers the bind with 404: the reply is not retried (release build) and reaches the bind's callback. */
    @Test
    public void errorReplyReachesTheCallback() throws Exception {
        String base = TestServer.start();
        Statistics.PATH_TOKEN_BIND = base + "/token/bind/moved";
        // A one-element array, so the anonymous callback can write the outcome; null means no
        // callback has run yet.
        final String[] outcome = new String[1];
        try {
            TokenBindHelper.getInstance().bindWithLimit(new TokenBindHelper.BindCallback() {
                @Override
                public void onSuccess() {
                    outcome[0] = "success";
                }

                @Override
                public void onError(int code, String msg, boolean fromScan) {
                    outcome[0] = code + " " + msg;
                }
            }, "12345678", "sig", true);
            // Polls up to 200 times at 50 ms, about 10 s, idling the main looper so callbacks
            // posted to it run, and stops at the first outcome.
            for (int i = 0; i < 200 && outcome[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            // Runs even if the bind throws, so the app's base URL is reset before the next test.
            Statistics.setBaseUrl(base);
        }
        assertEquals("-999 Network error, please try again later.", outcome[0]);
        // Shows the request reached the server and was answered 404.
        assertTrue(TestServer.lines().stream().anyMatch(l -> l.startsWith("GET /token/bind/moved -> 404")));
    }
}
