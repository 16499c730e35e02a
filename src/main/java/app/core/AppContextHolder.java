package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

import app.util2.PlatformUtils;
import boot.BaseContextInstaller;
import util.PermissionUtil;

/**
 * The application context and the app-wide state: debug flag, client version, the uid last
 * shown and the difference between server and local time.
 */
public final class AppContextHolder {
    /**
     * major * 100 + minor of the version name, e.g. 5.3 gives 503; set by init.
     */
    public static int clientVersion;
    /**
     * The uid whose code was shown last.
     */
    public static volatile String currentUid;

    private static volatile Context context;
    private static boolean debug;
    /**
     * Server time minus local time, in milliseconds; 0 until the time is synced.
     */
    private static volatile long serverTimeDiff;
    private static Handler mainHandler;

    private AppContextHolder() {
    }

    /**
     * Runs first in the main process's onCreate.
     */
    public static void init(Context ctx, boolean isDebug) {
        context = ctx.getApplicationContext();
        debug = isDebug;
        clientVersion = PlatformUtils.getMajorVersion(context) * 100 + PlatformUtils.getMinorVersion(context);
    }

    /**
     * Before init (and in other processes) the context installed by BaseContextInstaller.
     */
    public static Context getContext() {
        Context ctx = context;
        return ctx != null ? ctx : BaseContextInstaller.getContext();
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    /**
     * The distribution channel, from the manifest meta-data "CHANNEL"; null when not set.
     */
    public static String getChannel() {
        try {
            ApplicationInfo info = getContext().getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null ? metaData.getString("CHANNEL") : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The global (overseas) edition is built with the channel "global".
     */
    public static boolean isGlobalEdition() {
        return "global".equals(getChannel());
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * The app language of the system locale: "en", "ja", "sc" (simplified Chinese) or "tc"
     * (traditional Chinese); any other language gives "en".
     */
    public static String getLanguage() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            return ("CN".equals(country) || "SG".equals(country) || "Hans".equals(locale.getScript())) ? "sc" : "tc";
        }
        return "ja".equals(language) ? "ja" : "en";
    }

    /**
     * The page the about screen's hidden logo taps open: this app's details page in the system
     * settings (its version, storage and permissions).
     */
    public static Intent getEasterEggPage() {
        return PermissionUtil.buildAppSettingsIntent(false);
    }

    /**
     * The device id, the key material of the stored seeds and PIN.
     */
    public static String getSeed() {
        return PlatformUtils.getDeviceId(getContext());
    }

    /**
     * Now on the server's clock.
     */
    public static long getServerTimeMs() {
        return System.currentTimeMillis() + serverTimeDiff;
    }

    public static void setServerTimeDiff(long diffMs) {
        serverTimeDiff = diffMs;
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        synchronized (AppContextHolder.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
