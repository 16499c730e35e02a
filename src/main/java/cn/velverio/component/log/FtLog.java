package cn.velverio.component.log;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import util.DirUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * 日志输出
 */
public final class FtLog {

    private static final String TAG = "FtLog";

    private static final Logger rootLogger = Logger.getRootLogger();

    /**
     * Created by init on the first file write and null until then, so the file path is built from
     * sContext at that moment.
     */
    private static Logger FtLogger;
    private static RollingFileAppender rollingFileAppender;
    /**
     * This threshold uses android.util.Log constants and only DEBUG and VERBOSE calls check it.
     * With the default INFO (4), DEBUG (3) and VERBOSE (2) lines go to logcat only.
     */
    private static int mWriteFileLogLevel = Log.INFO;
    private static boolean sWriteFileExeceptionReported = false;

    private static Context sContext;

    public static void initLog(Context context) {
        // This must run before the first file write, because init builds the log path from
        // sContext. The application context is kept so a passed Activity is not retained.
        sContext = context.getApplicationContext();
    }

    /**
     * 设置写入file日志级别
     */
    public static void initWriteFileLogLevel(int logLevel) {
        // Takes effect on the next DEBUG or VERBOSE call; INFO and above are always written to the
        // file.
        mWriteFileLogLevel = logLevel;
        // This line itself goes to the file, so it triggers init and needs initLog to have run.
        i(TAG, "initWriteFileLogLevel: " + mWriteFileLogLevel);
    }

    /**
     * 打印Verbose日志
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志信息
     */
    public static int v(String tag, String msg) {
        return log(Log.VERBOSE, tag, msg, null);
    }

    /**
     * 打印Debug日志
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志信息
     */
    public static int d(String tag, String msg) {
        return log(Log.DEBUG, tag, msg, null);
    }

    /**
     * 打印Info日志
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志信息
     */
    public static int i(String tag, String msg) {
        return log(Log.INFO, tag, msg, null);
    }

    /**
     * 打印Warn日志
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志信息
     */
    public static int w(String tag, String msg) {
        return log(Log.WARN, tag, msg, null);
    }

    /**
     * 打印Error日志
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志信息
     */
    public static int e(String tag, String msg) {
        return log(Log.ERROR, tag, msg, null);
    }

    /**
     * 打印Verbose日志
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志信息
     * @param tr
     *            异常信息
     */
    public static int v(String tag, String msg, Throwable tr) {
        return log(Log.VERBOSE, tag, msg, tr);
    }

    /**
     * 打印Debug日志
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志信息
     * @param tr
     *            异常信息
     */
    public static int d(String tag, String msg, Throwable tr) {
        return log(Log.DEBUG, tag, msg, tr);
    }

    /**
     * 打印Info日志
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志信息
     * @param tr
     *            异常信息
     */
    public static int i(String tag, String msg, Throwable tr) {
        return log(Log.INFO, tag, msg, tr);
    }

    /**
     * 打印Warn日志
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志信息
     * @param tr
     *            异常信息
     */
    public static int w(String tag, String msg, Throwable tr) {
        return log(Log.WARN, tag, msg, tr);
    }

    /**
     * 打印Error日志
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志信息
     * @param tr
     *            异常信息
     */
    public static int e(String tag, String msg, Throwable tr) {
        return log(Log.ERROR, tag, msg, tr);
    }

    /**
     * 打印日志
     *
     * @param level
     *            日志级别
     * @param tag
     *            日志标签
     * @param msg
     *            日志信息
     * @param tr
     *            异常信息
     */
    private static int log(int level, String tag, String msg, Throwable tr) {
        // A null tag or message writes nothing anywhere and returns -1.
        if (tag == null || msg == null) {
            return -1;
        }

        int logRet;

        switch (level) {
            case Log.ERROR:
                logRet = Log.e(tag, msg, tr);
                // From INFO up, the file always gets the message with the throwable's stack trace
                // appended; for a null throwable that string is empty.
                writeFile(Level.ERROR, tag, msg + Log.getStackTraceString(tr));
                break;

            case Log.WARN:
                logRet = Log.w(tag, msg, tr);
                writeFile(Level.WARN, tag, msg + Log.getStackTraceString(tr));
                break;

            case Log.INFO:
                logRet = Log.i(tag, msg, tr);
                writeFile(Level.INFO, tag, msg + Log.getStackTraceString(tr));
                break;

            case Log.DEBUG:
                logRet = Log.d(tag, msg, tr);
                // The file copy of DEBUG and VERBOSE lines is gated by the threshold and never
                // carries the stack trace.
                if (mWriteFileLogLevel <= level) {
                    writeFile(Level.DEBUG, tag, msg);
                }
                break;

            case Log.VERBOSE:
                logRet = Log.v(tag, msg, tr);
                if (mWriteFileLogLevel <= level) {
                    writeFile(Level.TRACE, tag, msg);
                }
                break;

            // Only the five Log levels are accepted; anything else, such as ASSERT, throws.
            default:
                throw new IllegalArgumentException("level is " + level);
        }

        return logRet;
    }

    /**
     * 初始化
     */
    private static void init() {
        PatternLayout layout = new PatternLayout("%d{yyyy-MM-dd HH:mm:ss,SSS} [%p] - %t - %m%n");
        try {
            // The file is nnlog.log in the same log directory that WorkLogHandler lists.
            rollingFileAppender = new RollingFileAppender(layout, DirUtils.getDir(sContext, "log", true) + "/" + "nnlog.log");
            // Rolls at 1536 * 1024 = 1,572,864 bytes (1.5 MB) and keeps two backups, so nnlog.log,
            // .1 and .2 hold about 4.5 MB at most.
            rollingFileAppender.setMaxBackupIndex(2);
            rollingFileAppender.setMaximumFileSize(1536 * 1024);
            // Writes go through an 8192-byte buffer without a flush per event.
            rollingFileAppender.setImmediateFlush(false);
            rollingFileAppender.setBufferedIO(true);
            rollingFileAppender.setBufferSize(8192);
            rollingFileAppender.setAppend(true);
            rootLogger.addAppender(rollingFileAppender);
            rootLogger.setLevel(Level.DEBUG);
            FtLogger = Logger.getLogger("FtLog");
        } catch (IOException | RuntimeException e) {
            // Logcat only, and once: FtLog.e would come back here through writeFile.
            if (!sWriteFileExeceptionReported) {
                sWriteFileExeceptionReported = true;
                Log.e(TAG, "rollingFileAppender", e);
            }
        }
    }

    /**
     * Does nothing until a file write has created the appender. flushMsg is written as the tag of
     * a marker line.
     */
    public static synchronized void flushLog(String flushMsg) {
        if (null != rootLogger && null != rollingFileAppender) {
            rootLogger.setLevel(Level.INFO);
            d(TAG, "flushLog");
            rollingFileAppender.setImmediateFlush(true);
            writeFile(Level.INFO, flushMsg, " - ####flush log####");
        }
    }

    /**
     * 写入日志文件
     *
     * @param level
     *            日志级别
     * @param tag
     *            日志标签
     * @param msg
     *            日志信息
     */
    private static synchronized void writeFile(Level level, String tag, String msg) {
        if (null == rootLogger || null == rollingFileAppender) {
            init();
            // No file yet (e.g. no context): this line goes to logcat only; the next write tries
            // again.
            if (null == rollingFileAppender) {
                return;
            }
        }

        // The root level is set to this message's level before every write, so the message always
        // passes whatever level the previous write left.
        rootLogger.setLevel(level);

        try {
            if (Level.DEBUG == level) {
                FtLogger.debug(tag + " - " + msg);
            } else if (Level.INFO == level) {
                FtLogger.info(tag + " - " + msg);
            } else if (Level.WARN == level) {
                FtLogger.warn(tag + " - " + msg);
            } else if (Level.ERROR == level) {
                FtLogger.error(tag + " - " + msg);
            } else if (Level.TRACE == level) {
                FtLogger.trace(tag + " - " + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A flushLog marker is flushed by this write; every later write is buffered again.
            rollingFileAppender.setImmediateFlush(false);
        }
    }
}
