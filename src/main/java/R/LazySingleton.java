package R;

/**
 * A thread-safe, lazily initialized instance holder using the Double-Checked Locking (DCL) pattern.
 * <p>
 * The instance is created on the first call to {@link #get(Object)} and reused afterwards.
 */
public abstract class LazySingleton<T, A> {

    private volatile T mInstance;    // Thread-safe instance holder

    /**
     * Returns the singleton instance.
     * Initializes it if it has not been created yet.
     */
    public final T get(A arg) {
        // This is a lock-free fast path once the instance exists. The second check under the lock
        // stops two threads from both calling create. arg is used only by the call that creates
        // the instance.
        if (mInstance == null) {
            synchronized (this) {
                if (mInstance == null) {
                    mInstance = create(arg);
                }
            }
        }
        return mInstance;
    }

    /**
     * Subclasses must implement this to return a new instance.
     */
    protected abstract T create(A param);
}
