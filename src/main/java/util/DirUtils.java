package util;

import android.content.Context;

import java.io.File;

import app.core.AppContextHolder;

/**
 * Maps a name to a directory of the app's private storage.
 */
public abstract class DirUtils {
    /**
     * The directory name under the files dir, e.g. "log" gives ".../files/log". A null context
     * falls back to the application context, so logging works before FtLog.initLog.
     */
    public static String getDir(Context context, String name, boolean create) {
        if (context == null) {
            context = AppContextHolder.getContext();
        }
        return makeDir(new File(context.getFilesDir(), name), create);
    }

    /**
     * The directory name under the cache dir, created if missing.
     */
    public static String cacheDirPath(Context context, String name) {
        return makeDir(new File(context.getCacheDir(), name), true);
    }

    private static String makeDir(File dir, boolean create) {
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
