/*
 * Gathers device and app facts: dp/sp to pixel sizes, a stable 16-character device id, the app's
 * version name, code and numeric parts, the device model and the SDK level. The device id is held
 * in a static field and also persisted in SharedPreferences. It comes from the saved value first,
 * then from the first 16 characters of the Android ID, then from a random UUID, and whichever is
 * chosen is saved for later runs. Version parts are parsed from the version name and kept in a
 * static array.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;

import app.device.DeviceProvider;

import cn.velverio.component.log.FtLog;

import java.util.UUID;

public abstract class PlatformUtils {
    /**
     * Empty until getDeviceId first fills it. Once it is set, later calls skip the lock.
     */
    private static String deviceId;
    /**
     * All zeros means not yet parsed, so a version of 0.0.0 is parsed again on every call.
     */
    private static int[] cachedVersionParts = new int[3];

    public static final int dpToPx(Context context, float dpSize) {
        Resources resources = context.getApplicationContext().getResources();
        // The result is truncated, e.g. 10 dp at density 2.75 gives
        // 27.5 and returns 27.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, resources.getDisplayMetrics());
    }

    private static String getAndroidId(Context context) {
        return DeviceProvider.getAndroidId();
    }

    public static final String getDeviceId(Context context) {
        // The unlocked check is the fast path. The locked check stops two threads from both
        // generating and saving an id.
        if (TextUtils.isEmpty(deviceId)) {
            synchronized(PlatformUtils.class) {
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = loadOrCreateDeviceId(context);
                }
            }

            // Logged only on calls that found the field empty, not on cached reads.
            FtLog.i("PlatformUtils", "getDeviceId -> mDeviceIDString=" + deviceId);
        }

        return deviceId;
    }

    private static String loadOrCreateDeviceId(Context context) {
        String savedDeviceId = readSavedDeviceId(context);
        // Only a saved id of exactly 16 characters is accepted. Any other value falls through, and
        // the new id overwrites it.
        if (isValidDeviceId(savedDeviceId)) {
            return savedDeviceId;
        } else {
            FtLog.i("PlatformUtils", "SharedPreference deviceId is null");
            String deviceId = getAndroidId(context);
            // Android IDs shorter than 16 characters are not padded. A 15-character ID, for
            // example, leads to a random id instead.
            if (!TextUtils.isEmpty(deviceId) && deviceId.length() >= 16) {
                deviceId = deviceId.substring(0, 16);
                saveDeviceId(context, deviceId);
                return deviceId;
            } else {
                FtLog.i("PlatformUtils", "Can not generate deviceId from android Id");
                savedDeviceId = randomDeviceId();
                saveDeviceId(context, savedDeviceId);
                return savedDeviceId;
            }
        }
    }
    private static String randomDeviceId() {
        // A UUID without dashes has 32 hex digits, and the first 16 are kept to match the saved id
        // length.
        return UUID.randomUUID().toString().replaceAll("-", "").substring(0, 16);
    }

    public static final int getMajorVersion(Context context) {
        int[] versionParts = getVersionParts(context);
        // Returns 0 when parsing failed, since getVersionParts then returns null.
        return versionParts != null && versionParts.length == 3 ? versionParts[0] : 0;
    }

    public static final int getMinorVersion(Context context) {
        int[] versionParts = getVersionParts(context);
        return versionParts != null && versionParts.length == 3 ? versionParts[1] : 0;
    }

    public static final String getVersionName(Context context) {
        Context appContext = context.getApplicationContext();
        String versionName;
        try {
            versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FtLog.e("PlatformUtils", "getVersion(), " + e.getMessage());
            // A missing package gives an empty name, which getVersionParts then reports as
            // unparsable.
            versionName = "";
        }

        return versionName;
    }

    public static final int[] getVersionParts(Context context) {
        int[] result;
        if (cachedVersionParts[0] == 0 && cachedVersionParts[1] == 0 && cachedVersionParts[2] == 0) {
            String versionName = getVersionName(context);
            if (!TextUtils.isEmpty(versionName)) {
                String[] parts = versionName.split("\\.");
                if (parts != null && parts.length == 3) {
                    try {
                        for(int index = 0; index < 3; ++index) {
                            String part = parts[index];
                            cachedVersionParts[index] = Integer.parseInt(part);
                        }

                        // Callers get the shared cached array, not a copy, so writing into it
                        // changes what later calls return.
                        result = cachedVersionParts;
                    } catch (NumberFormatException e) {
                        // A part that is not a number, e.g. "1.0.0-beta", fails like a wrong
                        // count, and leaves no partly filled cache behind.
                        cachedVersionParts = new int[3];
                        FtLog.w("PlatformUtils", "getVer(), " + versionName);
                        result = null;
                    }
                } else {
                    FtLog.w("PlatformUtils", "getVer(), " + versionName);
                    result = null;
                }
            } else {
                FtLog.w("PlatformUtils", "getVer(), ver is empty, " + versionName);
                result = null;
            }
        } else {
            result = cachedVersionParts;
        }

        return result;
    }

    public static final int getVersionCode(Context context) {
        int versionCode;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Uses the passed context directly and returns the int versionCode, or 0 if the
            // package is not found.
            versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            FtLog.e("PlatformUtils", "getVersionCode(), " + e.getMessage());
            versionCode = 0;
        }

        return versionCode;
    }

    private static boolean isValidDeviceId(String deviceId) {
        return !TextUtils.isEmpty(deviceId) && deviceId.length() == 16;
    }

    public static final String getPlatformName() {
        return DeviceProvider.getModel();
    }

    public static final int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    private static String readSavedDeviceId(Context context) {
        // The file and key match saveDeviceId.
        return context.getSharedPreferences("futu-token", Context.MODE_PRIVATE).getString("device_id", null);
    }

    private static void saveDeviceId(Context context, String deviceId) {
        // Empty ids are not stored, so a blank value never overwrites a saved one.
        if (TextUtils.isEmpty(deviceId)) {
        } else {
            SharedPreferences sp = context.getSharedPreferences("futu-token", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("device_id", deviceId);
            // apply writes asynchronously, so the id is in memory at once but may reach disk
            // later.
            editor.apply();
        }
    }

    public static final int spToPx(Context context, float spSize) {
        Resources resources = context.getApplicationContext().getResources();
        // Uses the sp unit, which also scales with the user's font size, and truncates the result
        // like dpToPx.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spSize, resources.getDisplayMetrics());
    }

}
