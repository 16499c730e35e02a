/*
 * Sets up the application process: once the base context is attached it runs an extra context
 * installer, and on creation it stores a static instance. Only in the main process does it go on
 * to initialize the shared context holder and lifecycle tracking, register itself for foreground
 * and background callbacks, check a protected text resource, and supply the privacy agreement
 * check. It calls the app starter only when agreement already exists. Foreground and background
 * changes drive the event reporter's automatic reporting.
 */
package cn.velverio;

import app.core.AppContextHolder;
import core.PrivacyPolicy;

import app.privacy.PrivacyPopHelper;

import android.app.Application;
import android.content.Context;
import android.os.Process;

import boot.BaseContextInstaller;

import cn.velverio.component.log.FtLog;
import cn.velverio.component.reporter.EventReporter;
import cn.velverio.component.security.TextViewEx;

import app.activity.BaseApplication;

import lifecycle.AppLifecycleManager;

import app.util2.ProcessUtils;

import app.common.AppStarter;

public class GlobalApplication extends BaseApplication implements BaseApplication.AppStateListener {
    private static final String TAG = "GlobalApplication";

    /**
     * Holds null until onCreate runs, and it is set in every process, not just the main one.
     */
    private static GlobalApplication instance = null;

    public static GlobalApplication getInstance() {
        return instance;
    }

    // Exits the process when the protected text resource cannot be resolved
    private void checkFakeContentRes() {
        try {
            // A lookup result of 0 kills the current process. Any Throwable from the lookup is
            // only printed, so startup carries on.
            if (TextViewEx.getTextViewExRes(getApplicationContext(), 1703713603L) == 0) {
                FtLog.e(TAG, "get fake content resid error!exit");
                Process.killProcess(Process.myPid());
            }
        } catch (Throwable excep) {
            excep.printStackTrace();
        }
    }

    @Override
    public void onBackground(Application app) {
        FtLog.i(TAG, "onApplicationEnterBackground");
        // The lifecycle manager is told about the background state before the reporter's
        // auto-report run is triggered.
        AppLifecycleManager.getInstance().onAppBackground();
        EventReporter.getInstance().runAutoReport();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so that this application already has a base context when the installer
        // receives it.
        BaseContextInstaller.install(this);
    }

    @Override
    public void onForeground(Application app) {
        FtLog.i(TAG, "onApplicationEnterForeground");
        EventReporter.getInstance().startAutoReport();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Processes other than the main one stop here, so none of the setup below, including the
        // state listener, exists there.
        if (ProcessUtils.isMainProcess(this)) {

            AppContextHolder.init(this,false);
            AppLifecycleManager.getInstance().onAppCreate();

            addAppStateListener(this);

            checkFakeContentRes();
            // The provider reads the agreement flag on every query, so an agreement given after
            // startup is seen by later checks.
            PrivacyPolicy.INSTANCE.setAgreementProvider(new PrivacyPolicy.AgreementProvider() {
                @Override
                public boolean isAgreed() {
                    return PrivacyPopHelper.INSTANCE.getHasAgree();
                }
            });
           // AppStarter is initialized here only if agreement was already given at creation time;
           // in other cases this method never calls it.
           if (PrivacyPopHelper.INSTANCE.getHasAgree()) {
               AppStarter.init(this);
           }
        }
    }



}
