package task;

/**
 * A unit of background work run by TaskExecutor.
 */
public final class Task {
    private Task() {
    }

    /**
     * The work itself; runs on a TaskExecutor thread and returns its result, null for none.
     */
    public interface Callback {
        Object execute(Context context);
    }

    /**
     * What the executor hands each running task.
     */
    public interface Context {
    }
}
