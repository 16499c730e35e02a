package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Toasts and starts. The toasts may be requested from any thread; they are shown on the main
 * thread.
 */
public final class Launcher {
    private Launcher() {
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void show(int duration, Context context, int resId) {
        show(duration, context, context.getText(resId));
    }

    private static void show(final int duration, final Context context, final CharSequence text) {
        MainThreadPoster.instance.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    public static void showToast(Context context, int resId) {
        show(Toast.LENGTH_SHORT, context, resId);
    }

    public static void showToast(Context context, String text) {
        show(Toast.LENGTH_SHORT, context, text);
    }

    /**
     * Uses the application context, so the toast does not hold the caller.
     */
    public static void showAppToast(Context context, int resId) {
        showToast(context.getApplicationContext(), resId);
    }

    public static void showActivityToast(Activity activity, int resId) {
        showToast(activity, resId);
    }

    /**
     * Opens the page the intent names; a null intent opens nothing.
     */
    public static void start(Activity activity, Intent page) {
        if (page != null) {
            activity.startActivity(page);
        }
    }

    public static void deleteDatabase(Context context, String name) {
        context.deleteDatabase(name);
    }
}
