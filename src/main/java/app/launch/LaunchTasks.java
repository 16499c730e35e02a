package app.launch;

import android.content.Context;

import app.core.AppContextHolder;
import cn.velverio.component.log.FtLog;
import cn.velverio.component.media.image.ImageLoader;
import http.HttpHelper;
import stats.StatsReporter;

/**
 * Start-up work that runs once the privacy policy is agreed.
 */
public abstract class LaunchTasks {
    /**
     * Gives the log file, the http layer and the image loader the application context.
     */
    public static void runDefault() {
        Context context = AppContextHolder.getContext();
        FtLog.initLog(context);
        HttpHelper.getInstance().init(context);
        ImageLoader.get().init(context);
    }

    /**
     * Reports the launch event of the id (e.g. 10242).
     */
    public static void run(int id) {
        StatsReporter.report(id);
    }
}
