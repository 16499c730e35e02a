/*
 * Queues Runnables onto the main thread through one shared Handler. post returns false when the
 * main looper cannot accept the message.
 */
package app.util2;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadPoster {
    public static final MainThreadPoster instance = new MainThreadPoster();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainThreadPoster() {
    }

    public final boolean post(Runnable action) {
        return mainHandler.post(action);
    }
}
