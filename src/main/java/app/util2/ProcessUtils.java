/*
 * Finds the name of the current process and compares it with the application's declared process
 * name to tell whether this is the main process. Both answers are cached in volatile static fields
 * with double-checked locking, each behind its own lock, so once a field is set it is returned
 * without locking. isMainProcess calls getProcessName, so its first call fills both caches.
 */
package app.util2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 用于获取当前进程名、判断是否为主进程
 */
public abstract class ProcessUtils {
    // 通过锁存进程名字串
    private static volatile String cachedProcessName;
    private static final Object processNameLock = new Object();
    private static final Object mainProcessLock = new Object();

    private static volatile Boolean cachedIsMainProcess;

    /**
     * 是否在主进程中运行
     */
    public static boolean isMainProcess(Context context) {
        // Testing for null tells a cached false apart from a result not yet computed.
        if (cachedIsMainProcess != null) {
            return cachedIsMainProcess;
        }

        synchronized (mainProcessLock) {
            if (cachedIsMainProcess == null) {
                String processDesc = getProcessName(context);
                // A null process name does not equal a non-null declared name, so the result is
                // false and stays cached.
                cachedIsMainProcess = TextUtils.equals(processDesc, context.getApplicationInfo().processName);
                return cachedIsMainProcess;
            }
            return cachedIsMainProcess;
        }
    }

    /**
     * 获取当前进程名。
     */
    public static String getProcessName(Context context) {
        // 优化：如果已经获取过进程名，直接返回
        if (ProcessUtils.cachedProcessName != null) {
            return ProcessUtils.cachedProcessName;
        }
        synchronized (processNameLock) {
            // A null name is stored as null, so later calls fetch again rather than keep the
            // failure.
            if (ProcessUtils.cachedProcessName == null) {
                String processName = fetchProcessName(context);
                ProcessUtils.cachedProcessName = processName;
                return processName;
            }
            return ProcessUtils.cachedProcessName;
        }
    }

    private static String fetchProcessName(Context context) {
        final int apiLevel = Build.VERSION.SDK_INT;
        // From API 28 the public Application.getProcessName is used.
        if(apiLevel >= Build.VERSION_CODES.P){
            // SDK 28及以上，使用Application.getProcessName()获取进程名
            String processName = Application.getProcessName();
            Log.i("ProcessUtils", "get process name from Application: " + processName);
            return processName;
        }
        // SDK 28以下，使用反射获取进程名，失败时从正在运行的进程列表中查找。
        try {
            // Below API 28 the hidden ActivityThread.currentProcessName is called by reflection,
            // and invoke(null) works because that method is static.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method declaredMethod = activityThread.getDeclaredMethod("currentProcessName");
            String processName = (String)declaredMethod.invoke(null);
            Log.i("ProcessUtils", "Api " + apiLevel + " device, get process name from ActivityThread: " + processName);
            return processName;
        } catch (Exception e) {
            Log.i("ProcessUtils", "Api " + Build.VERSION.SDK_INT + " device, failed to get process name from reflection: " + e.getMessage());
            // As a fallback, scans the running processes for the entry whose pid matches this
            // process. Returns null if the list is empty or nothing matches.
            int currentPid = Process.myPid();
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            if (runningProcesses != null && runningProcesses.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (null != processInfo) {
                        if (processInfo.pid == currentPid) {
                            return processInfo.processName;
                        }
                    }
                }
            }
            return null;
        }
    }
}
