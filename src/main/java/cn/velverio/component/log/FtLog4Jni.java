/*
 * Forwards each call straight to the matching two-argument FtLog method, so JNI callers get the
 * same logcat and file output and return value, including -1 for null tag or message.
 */
package cn.velverio.component.log;

/**
 * 供JNI调用的日志接口
 */
public final class FtLog4Jni {

    public static int v(String tag, String msg) {
        return FtLog.v(tag, msg);
    }

    public static int d(String tag, String msg) {
        return FtLog.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return FtLog.i(tag, msg);
    }

    public static int w(String tag, String msg) {
        return FtLog.w(tag, msg);
    }

    public static int e(String tag, String msg) {
        return FtLog.e(tag, msg);
    }

}
