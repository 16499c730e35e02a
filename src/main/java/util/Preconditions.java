package util;

/**
 * Argument and state checks that fail fast with IllegalStateException.
 */
public abstract class Preconditions {
    public static void check(boolean condition) {
        check(condition, null);
    }

    public static void check(boolean condition, String msg) {
        if (!condition) {
            throw new IllegalStateException(msg);
        }
    }
}
