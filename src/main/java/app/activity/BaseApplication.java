/*
 * Counts started activities to tell when the app as a whole moves to the background or foreground,
 * and notifies each AppStateListener. BaseActivity's lifecycle overrides feed it through the
 * package-private dispatch methods. A stop caused by a configuration change is remembered in
 * changingConfigurations and carried to the next start, so recreating an activity triggers neither
 * notification. Listener and callback lists are guarded by their own locks and copied before
 * iteration. It can also serve Resources and a Theme from its own fields, falling back to the
 * platform's.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import app.lifecycle.ActivityCallbacks;

import java.util.ArrayList;

public abstract class BaseApplication extends Application {

    /**
     * 应用程序状态监听器。
     */
    public interface AppStateListener {

        /**
         * 当应用程序即将不可见时回调。
         *
         * @param app 应用程序实例
         */
        void onBackground(Application app);

        /**
         * 当应用程序回到前台时回调。
         *
         * @param app 应用程序实例
         */
        void onForeground(Application app);
    }

    /**
     * Counts started activities: dispatchStart increments it and dispatchStop decrements it.
     */
    private int startedCount = 0;
    /**
     * Set by dispatchStop from the stopping activity, and cleared by the next dispatchStart once
     * that start has used it.
     */
    private boolean changingConfigurations = false;

    /**
     * Each list is its own lock; adding and snapshotting both hold it.
     */
    private final ArrayList appStateListeners = new ArrayList();
    private final ArrayList lifecycleCallbacks = new ArrayList();
    private final ArrayList interactionCallbacks = new ArrayList();
    private final ArrayList resultCallbacks = new ArrayList();
    private final ArrayList destroyCallbacks = new ArrayList();
    private final ArrayList saveStateCallbacks = new ArrayList();
    private final ArrayList pauseCallbacks = new ArrayList();

    private Resources resources;
    private Resources.Theme theme;

    /**
     * Copies the list under its lock, so callbacks run without the lock held and a change made
     * during dispatch does not disturb the loop. An empty list gives null, so callers skip the
     * work.
     */
    private Object[] snapshotLifecycleCallbacks() {
        synchronized (lifecycleCallbacks) {
            return lifecycleCallbacks.size() > 0 ? lifecycleCallbacks.toArray() : null;
        }
    }

    private Object[] snapshotResultCallbacks() {
        synchronized (resultCallbacks) {
            return resultCallbacks.size() > 0 ? resultCallbacks.toArray() : null;
        }
    }

    private Object[] snapshotInteractionCallbacks() {
        synchronized (interactionCallbacks) {
            return interactionCallbacks.size() > 0 ? interactionCallbacks.toArray() : null;
        }
    }

    private Object[] snapshotAppStateListeners() {
        synchronized (appStateListeners) {
            return appStateListeners.size() > 0 ? appStateListeners.toArray() : null;
        }
    }

    /**
     * Listeners are called in the order they were added, and one added twice is called twice. A
     * listener added during the loop is not called until the next notification.
     */
    private void notifyBackground() {
        Object[] listeners = snapshotAppStateListeners();

        if (listeners != null) {
            for (Object listener : listeners) {
                ((AppStateListener) listener).onBackground(this);
            }
        }
    }

    private void notifyForeground() {
        Object[] listeners = snapshotAppStateListeners();

        if (listeners != null) {
            for (Object listener : listeners) {
                ((AppStateListener) listener).onForeground(this);
            }
        }
    }

    private static boolean isChangingConfigurations(Activity activity) {
        return activity.isChangingConfigurations();
    }

    /**
     * Example: A starts (0 to 1, onForeground), B starts (1 to 2), A stops (2 to 1), B stops (1 to
     * 0, onBackground). On rotation, the stop takes the count from 1 to 0 with the flag true, so
     * there is no onBackground. The next start takes it from 0 to 1 with the flag still true, so
     * there is no onForeground.
     */
    private void updateForegroundCount(boolean increase, boolean changingConfigurations) {
        if (increase) {
            // Post-increment tests the old value, so only the start that lifts the count from zero
            // can signal foreground.
            if (startedCount++ == 0 && !changingConfigurations) {
                notifyForeground();
            }
        } else {
            if (--startedCount == 0 && !changingConfigurations) {
                notifyBackground();
            }
        }
    }

    void dispatchCreate(Activity activity, Bundle savedInstanceState) {
        Object[] callbacks = snapshotLifecycleCallbacks();

        if ((callbacks != null) && (callbacks.length > 0)) {
            ActivityCallbacks.cast(callbacks[0]);
            throw null;
        }
    }

    @Override
    public Resources getResources() {
        // When the resources field is null, the platform Resources are returned.
        Resources res = resources;
        return (res != null) ? res : super.getResources();
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = this.theme;
        Resources resources = this.resources;

        // A theme is built once from the resources field, copied from the platform theme, and
        // cached. With no resources field, the platform theme is returned on every call.
        if (theme == null && resources != null) {
            theme = resources.newTheme();

            Resources.Theme curTheme = super.getTheme();

            if (curTheme != null) {
                theme.setTo(curTheme);
            }

            this.theme = theme;
        }

        return (theme != null) ? theme : super.getTheme();
    }

    void dispatchDestroy(Activity activity) {
        Object[] callbacks = snapshotLifecycleCallbacks();

        if ((callbacks != null) && (callbacks.length > 0)) {
            ActivityCallbacks.cast(callbacks[0]);
            throw null;
        }
    }

    void dispatchPause(Activity activity) {
        Object[] callbacks = snapshotLifecycleCallbacks();

        if ((callbacks != null) && (callbacks.length > 0)) {
            ActivityCallbacks.cast(callbacks[0]);
            throw null;
        }
    }

    void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Object[] callbacks = snapshotResultCallbacks();

        if ((callbacks != null) && (callbacks.length > 0)) {
            ActivityCallbacks.cast(callbacks[0]);
            throw null;
        }
    }

    void dispatchResume(Activity activity) {
        Object[] callbacks = snapshotLifecycleCallbacks();

        if ((callbacks != null) && (callbacks.length > 0)) {
            ActivityCallbacks.cast(callbacks[0]);
            throw null;
        }
    }

    void dispatchSaveInstanceState(Activity activity, Bundle savedInstanceState) {
        Object[] callbacks = snapshotLifecycleCallbacks();

        if ((callbacks != null) && (callbacks.length > 0)) {
            ActivityCallbacks.cast(callbacks[0]);
            throw null;
        }
    }

    void dispatchStart(Activity activity) {
        // The flag is read before it is cleared, so a start that follows a configuration-change
        // stop skips onForeground.
        updateForegroundCount(true, changingConfigurations);
        changingConfigurations = false;

        Object[] callbacks = snapshotLifecycleCallbacks();

        if ((callbacks != null) && (callbacks.length > 0)) {
            ActivityCallbacks.cast(callbacks[0]);
            throw null;
        }
    }

    void dispatchStop(Activity activity) {
        // The flag must be set before the count drops, because updateForegroundCount reads it to
        // decide whether reaching zero means background.
        changingConfigurations = isChangingConfigurations(activity);
        updateForegroundCount(false, changingConfigurations);

        Object[] callbacks = snapshotLifecycleCallbacks();

        if ((callbacks != null) && (callbacks.length > 0)) {
            ActivityCallbacks.cast(callbacks[0]);
            throw null;
        }
    }

    void dispatchUserInteraction(Activity activity) {
        Object[] callbacks = snapshotInteractionCallbacks();

        if ((callbacks != null) && (callbacks.length > 0)) {
            ActivityCallbacks.cast(callbacks[0]);
            throw null;
        }
    }

    void dispatchUserLeaveHint(Activity activity) {
        Object[] callbacks = snapshotInteractionCallbacks();

        if ((callbacks != null) && (callbacks.length > 0)) {
            ActivityCallbacks.cast(callbacks[0]);
            throw null;
        }
    }

    /**
     * 添加应用程序状态监听器。
     *
     * @param listener 监听器实例
     */
    public void addAppStateListener(AppStateListener listener) {
        // Duplicates are kept, and the add is locked against concurrent snapshots.
        synchronized (appStateListeners) {
            appStateListeners.add(listener);
        }
    }
}
