/*
 * Starts Bugly crash reporting with a user strategy that carries the app channel, version name,
 * device id and device model, read from the app context and device helpers.
 */
package app.common;

import app.device.DeviceProvider;

import com.tencent.bugly.crashreport.CrashReport;

import app.core.AppContextHolder;

import app.util2.PlatformUtils;

public abstract class CrashReportInit {
    public static void initCrashReport() {
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(AppContextHolder.getContext());
        userStrategy.setAppChannel(AppContextHolder.getChannel());
        userStrategy.setAppVersion(PlatformUtils.getVersionName(AppContextHolder.getContext()));
        userStrategy.setDeviceID(PlatformUtils.getDeviceId(AppContextHolder.getContext()));
        userStrategy.setDeviceModel(DeviceProvider.getModel());
        // The false argument turns Bugly debug mode off.
        CrashReport.initCrashReport(AppContextHolder.getContext(), "YOUR_BUGLY_APP_ID", false, userStrategy);
    }
}
