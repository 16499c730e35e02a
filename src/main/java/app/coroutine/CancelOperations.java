package app.coroutine;

import kotlin.coroutines.CoroutineContext;

public interface CancelOperations extends CoroutineContext.Element {
    /**
     * Every caller shares the one Key; its private constructor allows no other
     * instance.
     */
    public static final Key instance = Key.INSTANCE;

    public static final class Key implements CoroutineContext.Key {
        static final Key INSTANCE = new Key();

        private Key() {
        }
    }
}
