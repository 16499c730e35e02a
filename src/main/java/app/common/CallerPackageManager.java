/*
 * Tracks which installed app launched this one for a token bind, and checks whether any other app
 * handles the bind deep link. saveBindCaller reads the caller from the activity and keeps it in a
 * static volatile field, but only if the package manager lists it among the apps that handle that
 * link. consumeBindCaller later hands the caller out once and clears it. The app lookup returns an
 * empty list instead of failing when the context is missing or the query throws.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import cn.velverio.component.log.FtLog;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import app.core.AppContextHolder;

public final class CallerPackageManager {
    /**
     * Shared across threads; null means no caller is pending.
     */
    private static volatile String bindCaller;
    public static final CallerPackageManager instance;

    static {
        instance = new CallerPackageManager();
    }

    private CallerPackageManager() {
        super();
    }

    public static final void clearBindCaller() {
        CallerPackageManager.bindCaller = null;
        FtLog.i("CallerPackageManager", "clearBindCaller");
    }

    /**
     * Returns the pending caller and resets it to null, so a second call without a new save
     * returns null.
     */
    public static final String consumeBindCaller() {
        String caller = CallerPackageManager.bindCaller;
        CallerPackageManager.bindCaller = null;
        FtLog.i("CallerPackageManager", "consumeBindCaller --> " + caller);
        return caller;
    }

    // Packages other than this app that can handle the bind deep link
    private final List detectInstalledTraderApps() {
        List installedTraderApps;
        Context context = AppContextHolder.getContext();
        if(context == null) {
            FtLog.e("CallerPackageManager", "detectInstalledTraderApps --> context is null");
            return CollectionsKt.emptyList();
        }

        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("traderapp://token/bind"));
        try {
            // A package may appear more than once when several of its activities match; the later
            // contains check is unaffected.
            Iterable activities = packageManager.queryIntentActivities(intent, 0);
            Intrinsics.checkNotNullExpressionValue(activities, "queryIntentActivities(...)");
            List packageNames = new ArrayList();
            for(Object element : activities) {
                ActivityInfo activityInfo = ((ResolveInfo)element).activityInfo;
                String packageName = null;
                if(activityInfo != null) {
                    packageName = activityInfo.packageName;
                }

                if(packageName != null) {
                    packageNames.add(packageName);
                }
            }

            installedTraderApps = new ArrayList();
            for(Object packageName : packageNames) {
                // Drops empty names and this app's own package, so only other handlers remain.
                if(((String)packageName).length() > 0 && !Intrinsics.areEqual(((String)packageName), AppContextHolder.getPackageName())) {
                    installedTraderApps.add(packageName);
                }
            }
        }
        catch(Exception e) {
            FtLog.e("CallerPackageManager", "detectInstalledTraderApps --> error: " + e);
            installedTraderApps = CollectionsKt.emptyList();
        }

        return installedTraderApps;
    }

    private final String getCallerPackage(Activity activity) {
        String callerPackage = null;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Uri referrer = activity.getReferrer();
                if(referrer != null) {
                    callerPackage = referrer.getHost();
                }
            }
            else {
                // getCallingPackage is non-null only when the activity was started for a result.
                callerPackage = activity.getCallingPackage();
            }
        }
        catch(Exception e) {
            FtLog.e("CallerPackageManager", "getCallerPackage --> error: " + e);
        }

        return callerPackage;
    }

    public static final boolean isTraderInstalled() {
        boolean installed = !CallerPackageManager.instance.detectInstalledTraderApps().isEmpty();
        FtLog.i("CallerPackageManager", "isTraderInstalled --> " + installed);
        return installed;
    }

    public static final void saveBindCaller(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        String caller = CallerPackageManager.instance.getCallerPackage(activity);
        // A caller that is null, empty or not a current handler of the bind link is rejected, and
        // any caller saved earlier is then kept unchanged.
        if(caller != null && caller.length() != 0 && CallerPackageManager.instance.detectInstalledTraderApps().contains(caller)) {
            CallerPackageManager.bindCaller = caller;
            FtLog.i("CallerPackageManager", "saveBindCaller --> " + caller);
        }
        else {
            FtLog.w("CallerPackageManager", "saveBindCaller --> \u65E0\u6CD5\u83B7\u53D6\u8C03\u7528\u65B9\u5305\u540D");
        }
    }
}
