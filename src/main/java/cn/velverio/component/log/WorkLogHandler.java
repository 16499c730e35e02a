/*
 * Finds and gathers the app's work log files: the instance comes from a LazySingleton whose create
 * builds it from a Context, and it keeps the log directory path. Both collectors first flush
 * FtLog's buffered file output, then scan that directory with a filename filter that records each
 * matching name as a side effect. getAllWorkLog zips the matches into a timestamped archive in the
 * same directory, while getWorkLog returns their absolute paths.
 */
package cn.velverio.component.log;

import R.LazySingleton;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import util.DirUtils;
import util.ZipUtils;

/**
 * @ClassName: WorkLogHandler
 * @Description: 处理工作日志相关的操作
 */
public final class WorkLogHandler {

    private static final String TAG = "WorkLogHandler";

    private static final String WORKLOG_FILE_EXTENSTION = ".log";

    private String mLogDir;

    private final static LazySingleton<WorkLogHandler, Context> sSingleton = new LazySingleton<WorkLogHandler, Context>() {
        @Override
        protected WorkLogHandler create(Context context) {
            return new WorkLogHandler(context);
        }
    };

    private WorkLogHandler(Context context) {
        // This is the same directory FtLog's RollingFileAppender writes nnlog.log into, so the
        // collectors see its output.
        mLogDir = DirUtils.getDir(context.getApplicationContext(), "log", true);
    }

    public static WorkLogHandler get(Context context) {
        return sSingleton.get(context);
    }

    public String getLogDirPath() {
        return mLogDir;
    }

    private File getWorkLogDir() {
        File dir = new File(mLogDir);
        // The mkdirs result is not checked; if the directory still does not exist, listFiles finds
        // nothing and the result list stays empty.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private boolean isWorkLog(String filename) {
        // Uses contains rather than endsWith, so log4j's rolled backups such as nnlog.log.1 also
        // match, while earlier .zip archives do not.
        return filename.contains(WORKLOG_FILE_EXTENSTION);
    }

    /**
     * 获取所有工作日志(即zip文件)的路径
     *
     * @return 将所有工作日志进行zip后，zip文件的文件路径
     */
    public String getAllWorkLog() {
        // Flushes first so entries still held in the appender's 8192-byte buffer are written to
        // disk before the files are zipped.
        FtLog.flushLog(TAG);
        final File dir = getWorkLogDir();
        final List<File> result = new ArrayList<File>();
        // The array listFiles returns is ignored; matches are collected only through the filter's
        // side effects on result.
        dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                final File f = new File(dir.getAbsolutePath() + File.separatorChar + filename);

                if (isWorkLog(filename)) {
                    result.add(new File(f.getAbsolutePath()));
                    FtLog.i(TAG, "getWorkLog(), path: " + f.getAbsolutePath());
                    return true;
                }

                return false;
            }
        });

        String zipFilePath = dir.getAbsolutePath() + File.separatorChar + System.currentTimeMillis() + ".zip";
        // Returns null whenever zipFiles reports false, for example when no log files were found
        // or writing the archive fails.
        if (ZipUtils.zipFiles(result, new File(zipFilePath))) {
            return zipFilePath;
        }

        return null;
    }

    /**
     * 获取所有工作日志的路径
     */
    public List<String> getWorkLog() {
        FtLog.flushLog(TAG);
        final File dir = getWorkLogDir();
        final List<String> result = new ArrayList<String>();
        dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                final File f = new File(dir.getAbsolutePath() + File.separatorChar + filename);

                if (isWorkLog(filename)) {
                    result.add(f.getAbsolutePath());
                    FtLog.i(TAG, "getWorkLog(), path: " + f.getAbsolutePath());
                    return true;
                }

                return false;
            }
        });

        return result;
    }
}
