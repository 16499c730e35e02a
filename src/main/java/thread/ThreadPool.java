/*
 * Wraps a fixed-size executor whose daemon threads are named from the given prefix and a counter,
 * e.g. "io-1", "io-2", and runs each job with the pool itself as its context.
 */
package thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed number of named threads running submitted jobs in order of submission.
 */
public final class ThreadPool implements JobPool.JobContext {
    private final ExecutorService executor;

    public ThreadPool(final String name, int threads) {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(threads, runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    public void submit(final JobPool.Job job) {
        // The job's return value is dropped.
        executor.execute(() -> job.run(this));
    }
}
