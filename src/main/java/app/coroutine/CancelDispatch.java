/*
 * Forwards cancellation of a coroutine context. The $default entry uses the mask bit to pick
 * either null or the given exception, then passes it through CancelHelper.cancel back into
 * cancelWith, which looks up the element stored under the shared CancelOperations key.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;

import java.util.concurrent.CancellationException;

abstract class CancelDispatch {
    public static void cancelWith$default(CoroutineContext job, CancellationException cancellationException, int i, Object obj) {
        // Bit 0 of the mask means the exception argument was left out
        boolean useDefault = (i & 1) != 0;
        CancelHelper.cancel(job, useDefault ? null : cancellationException);
    }

    public static final void cancelWith(CoroutineContext job, CancellationException cancellationException) {
        job.get(CancelOperations.instance);
    }
}
