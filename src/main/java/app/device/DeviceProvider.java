/*
 * Serves device and build details (model, manufacturer, release, Android ID and others) through
 * static getters. Each value is stored in a ConditionalLazy that gets its reader function, the
 * shared privacyCheck predicate and a default (an empty string, or 0L for the build time). The
 * readers turn null platform values into empty strings. The privacy predicate logs the caller's
 * stack whenever the policy has not been accepted.
 */
package app.device;

import kotlin.jvm.functions.Function0;

import app.core.AppContextHolder;
import core.PrivacyPolicy;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import app.util2.ConditionalLazy;

import cn.velverio.component.log.FtLog;

public final class DeviceProvider {

    /**
     * This has to be declared first. The static fields below call INSTANCE.lazyString during class
     * initialization, and a null INSTANCE at that point would throw a NullPointerException.
     */
    public static final DeviceProvider INSTANCE = new DeviceProvider();
    /**
     * Static fields are set up in the order they are written, so this predicate must come before
     * the lazy fields that pass it in. If it came after them, they would receive null.
     */
    private static final Function0 privacyCheck = () -> isPrivacyAgreed();

    /**
     * Each field is built when the class loads, but only the reader function is passed in; it is
     * handed to ConditionalLazy along with the privacy predicate.
     */
    private static final ConditionalLazy model = INSTANCE.lazyString(DeviceProvider::readModel);

    private static final ConditionalLazy product = INSTANCE.lazyString(DeviceProvider::readProduct);

    private static final ConditionalLazy manufacturer = INSTANCE.lazyString(DeviceProvider::readManufacturer);

    private static final ConditionalLazy brand = INSTANCE.lazyString(DeviceProvider::readBrand);

    private static final ConditionalLazy device = INSTANCE.lazyString(DeviceProvider::readDevice);

    private static final ConditionalLazy hardware = INSTANCE.lazyString(DeviceProvider::readHardware);

    private static final ConditionalLazy bootloader = INSTANCE.lazyString(DeviceProvider::readBootloader);

    private static final ConditionalLazy serial = INSTANCE.lazyString(DeviceProvider::readSerial);

    private static final ConditionalLazy host = INSTANCE.lazyString(DeviceProvider::readHost);

    private static final ConditionalLazy display = INSTANCE.lazyString(DeviceProvider::readDisplay);

    private static final ConditionalLazy board = INSTANCE.lazyString(DeviceProvider::readBoard);

    private static final ConditionalLazy fingerprint = INSTANCE.lazyString(DeviceProvider::readFingerprint);

    private static final ConditionalLazy user = INSTANCE.lazyString(DeviceProvider::readUser);

    /**
     * This is the only numeric value, so it uses lazyLong with a default of 0L instead of an empty
     * string.
     */
    private static final ConditionalLazy time = INSTANCE.lazyLong(DeviceProvider::readBuildTime);

    private static final ConditionalLazy release = INSTANCE.lazyString(DeviceProvider::readRelease);

    private static final ConditionalLazy androidId = INSTANCE.lazyString(DeviceProvider::readAndroidId);

    private DeviceProvider() {
    }

    /**
     * Every string reader follows this pattern and maps a null Build field to "". This means the
     * value held by the lazy is never null.
     */
    private static final String readManufacturer() {
        String s = Build.MANUFACTURER;
        return s == null ? "" : s;
    }

    private static final String readModel() {
        String s = Build.MODEL;
        return s == null ? "" : s;
    }

    private static final String readProduct() {
        String s = Build.PRODUCT;
        return s == null ? "" : s;
    }

    private static final String readRelease() {
        String s = Build.VERSION.RELEASE;
        return s == null ? "" : s;
    }

    private static final String readSerial() {
        String s = Build.SERIAL;
        return s == null ? "" : s;
    }

    /**
     * Build.TIME is a primitive long, so no null check is needed.
     */
    private static final long readBuildTime() {
        return Build.TIME;
    }

    private static final String readUser() {
        String s = Build.USER;
        return s == null ? "" : s;
    }

    /**
     * The cast relies on lazyString having stored a String default and a String-returning reader
     * for this field.
     */
    public static final String getAndroidId() {
        return (String) androidId.getValue();
    }

    public static final String getDevice() {
        return (String) device.getValue();
    }

    public static final String getManufacturer() {
        return (String) manufacturer.getValue();
    }

    public static final String getModel() {
        return (String) model.getValue();
    }

    public static final String getRelease() {
        return (String) release.getValue();
    }

    /**
     * This is the long counterpart of lazyString. The default is boxed to Long because
     * ConditionalLazy takes objects.
     */
    private final ConditionalLazy lazyLong(Function0 initializer) {
        return new ConditionalLazy(initializer, privacyCheck, Long.valueOf(0L), null);
    }

    // Values are only read once the user has agreed to the privacy policy; otherwise the call site is logged.
    private static final boolean isPrivacyAgreed() {
        boolean agreed = PrivacyPolicy.INSTANCE.isAgreed();
        if (!agreed) {
            // A new Throwable is used only to capture the current call stack for the log, and
            // nothing is thrown. The method still returns false, so callers carry on.
            FtLog.e("test",
                    "privacyPredicate -> User have not agreed the privacy policy, pls call after agreed, stack="
                    + Log.getStackTraceString(new Throwable()));
        }
        return agreed;
    }

    private final ConditionalLazy lazyString(Function0 initializer) {
        return new ConditionalLazy(initializer, privacyCheck, "", null);
    }

    /**
     * This needs the app context from AppContextHolder. Any exception, including one from a
     * missing context or resolver, is caught and logged, and "" is returned; a null setting also
     * becomes "".
     */
    private static final String readAndroidId() {
        try {
            String string = Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            return string != null ? string : "";
        } catch (Exception e) {
            FtLog.e("DeviceProvider", "getAndroidId -> exception: " + e.getMessage());
            return "";
        }
    }

    private static final String readBoard() {
        String s = Build.BOARD;
        return s == null ? "" : s;
    }

    private static final String readBootloader() {
        String s = Build.BOOTLOADER;
        return s == null ? "" : s;
    }

    private static final String readBrand() {
        String s = Build.BRAND;
        return s == null ? "" : s;
    }

    private static final String readDevice() {
        String s = Build.DEVICE;
        return s == null ? "" : s;
    }

    private static final String readDisplay() {
        String s = Build.DISPLAY;
        return s == null ? "" : s;
    }

    private static final String readFingerprint() {
        String s = Build.FINGERPRINT;
        return s == null ? "" : s;
    }

    private static final String readHardware() {
        String s = Build.HARDWARE;
        return s == null ? "" : s;
    }

    private static final String readHost() {
        String s = Build.HOST;
        return s == null ? "" : s;
    }
}
