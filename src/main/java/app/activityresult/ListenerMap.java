/*
 * Holds result listeners in a HashMap keyed by the boxed request code. A put with an existing code
 * replaces the older listener, and remove returns null when nothing is stored under the code.
 */
package app.activityresult;

import kotlin.jvm.internal.Intrinsics;

import app.ixlatix.IxlaTix;

import java.util.HashMap;

public final class ListenerMap {

    private final HashMap listeners = new HashMap();

    public final void put(int requestCode, IxlaTix.ResultListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listeners.put(Integer.valueOf(requestCode), listener);
    }

    public final IxlaTix.ResultListener remove(int requestCode) {
        return (IxlaTix.ResultListener) this.listeners.remove(Integer.valueOf(requestCode));
    }
}
