package app.coroutine;

import kotlin.coroutines.CoroutineContext;

public interface CancelOperations extends CoroutineContext.Element {
    /**
     * Every caller shares the one CancelListener; its private constructor allows no other
     * instance.
     */
    public static final CancelListener instance = CancelListener.INSTANCE;

    public static final class CancelListener implements CoroutineContext.Key {
        static final CancelListener INSTANCE = new CancelListener();

        private CancelListener() {
        }
    }
}
