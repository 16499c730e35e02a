package dispatch;

/**
 * Runs an entry registered for a database event.
 */
public abstract class Dispatcher {
    /**
     * A Runnable entry is run on the calling thread; null or any other entry is ignored.
     */
    public static void dispatch(Object entry) {
        if (entry instanceof Runnable) {
            ((Runnable) entry).run();
        }
    }
}
