package callback;

import holder.ActivityRequestHolder;

import permission.request2.PermissionResult;

/**
 * Answer to the rationale shown within the time limit: grant requests as after the explain
 * dialog, cancel denies with TIME_LIMITED_CANCEL.
 */
public final class TimeLimitedCallback extends GrantRequestCallback {

    public TimeLimitedCallback(ActivityRequestHolder holder) {
        super(holder);
    }

    @Override
    public void cancel() {
        deny(PermissionResult.TIME_LIMITED_CANCEL);
    }
}
