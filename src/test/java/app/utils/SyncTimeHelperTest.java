/*
 * Checks the server-time sync against the local test server. setUp starts the server and clears
 * both the helper's diffTime and the context's stored offset, so each test begins from the device
 * clock alone. One test syncs, polls until diffTime turns non-zero, and compares the app's server
 * time with the server's own. The other points the sync at a URL whose reply lacks "result", then
 * checks that no thread crashed and that diffTime is still zero.
 */
package app.utils;

import android.os.Looper;

import app.core.AppContextHolder;

import config.Statistics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testutil.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Server time against the stand-in. The time classes are instrumented, so their clock is the device clock of
 * Robolectric (near 1970): a device whose clock is far off, as the sync is there for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.core", "app.utils"})
public class SyncTimeHelperTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = TestServer.start();
        SyncTimeHelper.diffTime = 0;
        AppContextHolder.setServerTimeDiff(0);
    }

    // Reads the server's time in seconds from result.time with a direct GET outside the app, and
    // scales it to milliseconds.
    private long serverMs() throws Exception {
        return new JSONObject(TestServer.get(Statistics.syncTimeUrl)).getJSONObject("result").getLong("time") * 1000;
    }

    @Test
    public void syncMovesServerTimeToTheServerClock() throws Exception {
        // Before the sync, the two clocks are more than a day (86,400,000 ms) apart, so the later
        // check can't pass by chance.
        assertTrue(Math.abs(AppContextHolder.getServerTimeMs() - serverMs()) > 86_400_000L);
        SyncTimeHelper.getInstance().syncTime();
        // diffTime leaves zero once the sync stores an offset; polls up to 200 times at 50 ms,
        // idling the main looper for posted work.
        for (int i = 0; i < 200 && SyncTimeHelper.diffTime == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A 3 s margin covers the round trip and the whole seconds in the server's reply.
        assertTrue(Math.abs(AppContextHolder.getServerTimeMs() - serverMs()) < 3000);
    }

    /** A reply without "result" (here the privacy version's) leaves the time unsynced, and nothing crashes. */
    @Test
    public void replyWithoutResultIsAnErrorNotACrash() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions from any thread, the sync's worker included, so they become
        // a test failure rather than a lost crash.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Statistics.syncTimeUrl = Statistics.privacySyncTimeUrl;
            int before = TestServer.lines().size();
            SyncTimeHelper.getInstance().syncTime();
            // Waits for the server to log the request, then 500 ms more for the reply to be
            // handled.
            for (int i = 0; i < 200 && TestServer.lines().size() == before; i++) {
                Thread.sleep(50);
            }
            Thread.sleep(500);
            assertEquals(List.of(), crashes);
            assertEquals(0, SyncTimeHelper.diffTime);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
            Statistics.setBaseUrl(base);
        }
    }
}
