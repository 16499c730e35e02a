package app.io;

import kotlin.ExceptionsKt;

import java.io.Closeable;

public abstract class CloseUtils {
    /**
     * Closes a {@link Closeable}. If a primary exception is given, an exception thrown while closing
     * is added to it as a suppressed exception instead of being thrown.
     */
    public static final void closeWithSuppressed(Closeable closeable, Throwable primaryException) {
        // With no primary exception, a failure from close() lands here and is thrown unchanged,
        // not wrapped, even when it is a checked exception.
        try {
            if (closeable != null) {
                if (primaryException == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable throwable) {
                        ExceptionsKt.addSuppressed(primaryException, throwable);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generics are erased at runtime, so the original throwable is thrown as is, without a
        // throws clause for checked types.
        throw (T) thrown;
    }
}
