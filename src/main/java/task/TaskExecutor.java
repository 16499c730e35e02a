/*
 * Runs callbacks on one shared pool of four daemon threads, named with a rising counter. Each
 * callback is wrapped so that any Throwable is logged and turned into a null result, so a failing
 * task never surfaces through its future. execute simply drops the future that submit returns.
 */
package task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import cn.velverio.component.log.FtLog;

/**
 * The app's background pool. A task that throws is logged; the pool keeps running.
 */
public final class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();

    /**
     * Every task receives this same empty context object.
     */
    private static final Task.Context CONTEXT = new Task.Context() {
    };

    private final AtomicInteger threadCount = new AtomicInteger();
    /**
     * Daemon threads do not keep the JVM alive once other threads end.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "TaskExecutor-" + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Task.Callback callback) {
        submit(callback);
    }

    /**
     * The future gives the task's result, or null when it threw.
     */
    public Future<Object> submit(Task.Callback callback) {
        return pool.submit(() -> {
            try {
                return callback.execute(CONTEXT);
            } catch (Throwable t) {
                FtLog.e("TaskExecutor", "task failed", t);
                return null;
            }
        });
    }
}
