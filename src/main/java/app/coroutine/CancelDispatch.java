package app.coroutine;

import C1.a_2;

import java.util.concurrent.CancellationException;

abstract class CancelDispatch {
    /**
     * Clears the exception when bit 0 is set, then goes through CancelHelper.cancel, which ends in
     * cancelWith.
     */
    public static void cancelWith$default(a_2 job, CancellationException cancellationException, int i, Object obj) {
        // Bit 0 of the mask means the exception argument was left out
        boolean useDefault = (i & 1) != 0;
        CancelHelper.cancel(job, useDefault ? null : cancellationException);
    }

    public static final void cancelWith(a_2 job, CancellationException cancellationException) {
        job.a(CancelOperations.instance);
    }
}
