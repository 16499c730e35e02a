/*
 * Measures time from construction on the monotonic boot clock, unaffected by wall-clock changes.
 */
package timing;

import android.os.SystemClock;

/**
 * Starts timing when created.
 */
public final class StopWatch {
    private final long startMs = SystemClock.elapsedRealtime();

    public long elapsedMillis() {
        return SystemClock.elapsedRealtime() - startMs;
    }
}
