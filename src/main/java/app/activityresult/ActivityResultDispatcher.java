/*
 * Routes activity results back to callers by request code. register stores a listener in a shared
 * ListenerMap, and onActivityResult removes that listener and calls it, so codes with no listener
 * are ignored.
 */
package app.activityresult;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;

import app.ixlatix.IxlaTix;

public final class ActivityResultDispatcher {
    public static final ActivityResultDispatcher instance = new ActivityResultDispatcher();

    private static final ListenerMap listeners = new ListenerMap();

    private ActivityResultDispatcher() {
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removing instead of reading means a second result with the same code finds nothing, so
        // each registration fires at most once.
        IxlaTix.ResultListener listener = listeners.remove(requestCode);
        if (listener != null) {
            listener.onResult(resultCode, data);
        }
    }

    public final void register(int requestCode, IxlaTix.ResultListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        listeners.put(requestCode, listener);
    }
}
