/*
 * Public entry for cancelling a coroutine context: both methods hand straight over to
 * CancelDispatch, and the $default form passes the mask along so the exception can become null.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;

import java.util.concurrent.CancellationException;

public abstract class CancelHelper {
    public static void cancel$default(CoroutineContext job, CancellationException cancellationException, int i, Object obj) {
        CancelDispatch.cancelWith$default(job, cancellationException, i, obj);
    }

    public static final void cancel(CoroutineContext job, CancellationException cancellationException) {
        CancelDispatch.cancelWith(job, cancellationException);
    }
}
