package app.coroutine;

import C1.a_2;

import java.util.concurrent.CancellationException;

public abstract class CancelHelper {
    /**
     * Forwards the default mask unchanged; CancelDispatch decides whether the exception was left
     * out.
     */
    public static void cancel$default(a_2 job, CancellationException cancellationException, int i, Object obj) {
        CancelDispatch.cancelWith$default(job, cancellationException, i, obj);
    }

    public static final void cancel(a_2 job, CancellationException cancellationException) {
        CancelDispatch.cancelWith(job, cancellationException);
    }
}
