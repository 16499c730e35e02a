package scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Runs repeating jobs on the main thread, each under a tag, until the tag is cancelled.
 */
public final class TaskScheduler {
    private static final TaskScheduler instance = new TaskScheduler();

    private final HashMap<String, Job> jobs = new HashMap<>();
    private Handler handler;

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        return instance;
    }

    /**
     * Runs job after delayMs, then every periodMs. A job already scheduled under the tag is
     * cancelled first.
     */
    public synchronized void schedule(String tag, long delayMs, long periodMs, Job job) {
        cancel(tag);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        jobs.put(tag, job);
        final Handler h = handler;
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (job.isCancelled()) {
                    return;
                }
                job.run();
                h.postDelayed(this, periodMs);
            }
        }, delayMs);
    }

    public synchronized void cancel(String tag) {
        Job job = jobs.remove(tag);
        if (job != null) {
            job.cancelled = true;
        }
    }

    /**
     * A repeating job; isCancelled turns true once its tag is cancelled.
     */
    public abstract static class Job implements Runnable {
        private volatile boolean cancelled;

        public boolean isCancelled() {
            return cancelled;
        }
    }
}
