/*
 * Records, in one process-wide instance, that the app was created and when it last went to the
 * background, logging each change.
 */
package lifecycle;

import android.os.SystemClock;

import cn.velverio.component.log.FtLog;

/**
 * The app's lifecycle state: created, and when it last went to the background.
 */
public final class AppLifecycleManager {
    private static final AppLifecycleManager instance = new AppLifecycleManager();

    private volatile boolean created;
    /**
     * Taken from elapsedRealtime, which counts from boot including deep sleep and ignores
     * wall-clock changes; it stays zero until the first background.
     */
    private volatile long backgroundAt;

    private AppLifecycleManager() {
    }

    public static AppLifecycleManager getInstance() {
        return instance;
    }

    public void onAppCreate() {
        created = true;
        FtLog.i("AppLifecycleManager", "onAppCreate");
    }

    public void onAppBackground() {
        backgroundAt = SystemClock.elapsedRealtime();
        FtLog.i("AppLifecycleManager", "onAppBackground --> created: " + created + ", at: " + backgroundAt);
    }
}
