/*
 * Opens screens for a fragment or activity: in-app fragments through startFragment, app-store
 * pages, the trader app's token deep links and the phone dialer. External launches catch failures
 * and log them; for the store and token links they also show a toast, and the token links then
 * fall back to a store search. Web-page bundles carry the address and title under the keys
 * extra_url and extra_title.
 */
package app.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.velverio.component.log.FtLog;

import app.util2.Launcher;

import app.core.AppContextHolder;

import resources.StringRes;

import app.activity.BaseActivity;
import app.activity.BaseFragment;

import app.setting.BrowserFragment;

import config.Statistics;

public abstract class NavigationUtils {
    public static Bundle buildWebBundle(String url, int titleId) {
        // The page code goes through Statistics.getUrl first. The title is resolved from the string
        // resource id.
        return NavigationUtils.buildBundle(Statistics.getUrl(url), AppContextHolder.getString(titleId));
    }

    public static Bundle buildBundle(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_url", url);
        bundle.putString("extra_title", title);
        return bundle;
    }

    /**
     * A null activity is skipped without error; navigateToPage and navigateForResult skip a null
     * fragment the same way.
     */
    public static void navigateToFragment(Class cls, BaseActivity activity, Bundle bundle) {
        if(activity != null) {
            activity.startFragment(cls, bundle);
        }
    }

    public static void navigateTo(Class fragment, BaseFragment baseFragment) {
        NavigationUtils.navigateToPage(fragment, baseFragment, null);

    }

    public static void navigateToPage(Class cls, BaseFragment baseFragment, Bundle bundle) {
        if(baseFragment != null) {
            baseFragment.startFragment(cls, bundle);
        }
    }

    public static void navigateToAndroidMarket(BaseFragment baseFragment) {
        Uri appUri = null;
        // The global edition searches the store with one query, and other editions with a second
        // query.
        if(AppContextHolder.isGlobalEdition()) {
            appUri = Uri.parse("market://search?q=sampletrader");
        }
        else {
            appUri = Uri.parse("market://search?q=\u793A\u4F8B\u4EA4\u6613");
        }
        FtLog.d("NavigationUtils", "uri = " + appUri.toString());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, appUri);
        try {
            // Any exception, not only a missing store app, leads to the log and the marketNotFound
            // toast.
            baseFragment.startActivity(marketIntent);
        }
        catch(Exception e) {
            FtLog.e("NavigationUtils", "navigateToAndroidMarket --> " + e);
            Launcher.showToast(AppContextHolder.getContext(), StringRes.marketNotFound);
        }
    }

    public static void navigateToMarketDetails(BaseFragment baseFragment, String packageName) {
        Uri appUri = Uri.parse("market://details?id=" + packageName);
        FtLog.d("NavigationUtils", "uri = " + appUri.toString());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, appUri);
        try {
            baseFragment.startActivity(marketIntent);
        }
        catch(Exception e) {
            FtLog.e("NavigationUtils", "navigateToAndroidMarket --> " + e);
            Launcher.showToast(AppContextHolder.getContext(), StringRes.marketNotFound);
        }
    }

    public static boolean navigateToBindToken(BaseFragment baseFragment) {
        try {
            // Only ActivityNotFoundException is caught here; other exceptions from startActivity
            // reach the caller.
            baseFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("traderapp://token/bind")));
            return true;
        }
        catch(ActivityNotFoundException e) {
            FtLog.e("NavigationUtils", "navigateToBindToken --> " + e);
            // On failure the user sees the traderAppNotFound toast and then the store search, and
            // false tells the caller that the bind link did not open.
            Launcher.showToast(AppContextHolder.getContext(), StringRes.traderAppNotFound);
            NavigationUtils.navigateToAndroidMarket(baseFragment);
            return false;
        }
    }

    public static void navigateToCall(BaseFragment baseFragment, String phoneNumber) {
        Uri uri = Uri.parse("tel:" + phoneNumber);
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        Intent it = new Intent(Intent.ACTION_DIAL, uri);
        try {
            baseFragment.startActivity(it);
        }
        catch(Exception e) {
            FtLog.e("NavigationUtils", "navigateToCall --> " + e);
        }
    }

    public static boolean navigateToEnableToken(BaseFragment baseFragment) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("traderapp://token/enable"));
            // The saved caller is consumed before the launch, so it is cleared even when the
            // launch fails.
            String caller = CallerPackageManager.consumeBindCaller();
            if(!TextUtils.isEmpty(caller)) {
                // Limiting the intent to that package sends the user back to the app that started
                // the bind; with no saved caller, the system picks any handler. If the saved
                // package no longer handles the link, ActivityNotFoundException leads to the
                // fallback below.
                intent.setPackage(caller);
                FtLog.i("NavigationUtils", "navigateToEnableToken --> \u7ED1\u5B9A\u8DF3\u56DE\uFF0C\u7CBE\u786E\u8DF3\u8F6C: " + caller);
            }
            baseFragment.startActivity(intent);
            return true;
        }
        catch(ActivityNotFoundException e) {
            FtLog.e("NavigationUtils", "navigateToEnableToken --> " + e);
            Launcher.showToast(AppContextHolder.getContext(), StringRes.traderAppNotFound);
            NavigationUtils.navigateToAndroidMarket(baseFragment);
            return false;
        }
    }

    public static void navigateForResult(Class fragment, BaseFragment baseFragment, Bundle bundle, int requestCode) {
        if(baseFragment != null) {
            baseFragment.startFragmentForResult(fragment, bundle, requestCode);
        }
    }

    public static void navigateToBrowser(BaseFragment baseFragment, Bundle bundle) {
        NavigationUtils.navigateToPage(BrowserFragment.class, baseFragment, bundle);
    }
}
