package thread;

/**
 * The job shape that a ThreadPool runs.
 */
public final class JobPool {
    private JobPool() {
    }

    public interface Job {
        Object run(JobContext jobContext);
    }

    /**
     * What a job is run in: the ThreadPool itself.
     */
    public interface JobContext {
    }
}
