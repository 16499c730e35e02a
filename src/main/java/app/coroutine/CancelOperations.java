package app.coroutine;

import C1.a_2;

public interface CancelOperations extends a_2.a_3 {
    /**
     * Every caller shares the one CancelListener; its private constructor allows no other
     * instance.
     */
    public static final CancelListener instance = CancelListener.INSTANCE;

    public static final class CancelListener implements a_2.b_2 {
        static final CancelListener INSTANCE = new CancelListener();

        private CancelListener() {
        }
    }
}
