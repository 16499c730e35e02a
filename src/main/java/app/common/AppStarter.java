/*
 * Runs one-time app start-up: it registers the event reporter and its config, starts crash
 * reporting, then hands time sync, TextCodec.init and the launch tasks to TaskExecutor. init is
 * synchronized and guarded by a flag that is set only after every step has run. Later calls
 * therefore do nothing, while a call that throws midway leaves the flag false so the next call
 * retries.
 */
package app.common;

import android.content.Context;

import cn.velverio.component.log.FtLog;
import cn.velverio.component.reporter.EventReporter;

import task.TaskExecutor;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicBoolean;

import app.utils.SyncTimeHelper;

import app.codec.TextCodec;

import app.launch.LaunchTasks;

import app.report.ReporterConfig;

public final class AppStarter {
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static final AppStarter instance = new AppStarter();

    private AppStarter() {
        super();
    }

    private void scheduleTasks() {
        TaskExecutor.getInstance().execute(task -> {
            SyncTimeHelper.getInstance().syncTime();
            TextCodec.init();
            LaunchTasks.runDefault();
            LaunchTasks.run(10242);
            return null;
        });
    }

    public synchronized static void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if(!initialized.get()) {
            FtLog.i("AppStarter", "init start ");
            EventReporter.getInstance().init(context);
            EventReporter.getInstance().setConfig(new ReporterConfig());
            CrashReportInit.initCrashReport();
            instance.scheduleTasks();
            initialized.set(true);
            FtLog.i("AppStarter", "init end ");
        }
    }
}
