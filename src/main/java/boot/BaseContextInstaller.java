package boot;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application as the base context of the process from attachBaseContext on, in every
 * process.
 */
public abstract class BaseContextInstaller {
    private static volatile Context baseContext;

    public static void install(Application application) {
        baseContext = application;
    }

    public static Context getContext() {
        return baseContext;
    }
}
