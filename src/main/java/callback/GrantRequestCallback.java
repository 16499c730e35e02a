/*
 * Handles the user's answer to the explain dialog for one held permission request. grant asks the
 * system for the holder's permissions and passes the outcome to PermissionRequestHandler; cancel
 * sends EXPLAIN_CANCEL to the holder's deny callback. Subclasses keep the holder and deny and
 * change the cancel reason or the grant path.
 */
package callback;

import holder.ActivityRequestHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import permission.impl.PermissionRequestHandler;
import permission.request2.PermissionCallback;
import permission.request2.PermissionResult;

import util.PermissionUtil;

/**
 * Answer to the explain dialog: grant shows the system permission dialog, cancel denies with
 * EXPLAIN_CANCEL.
 */
public class GrantRequestCallback implements PermissionCallback {
    protected final ActivityRequestHolder holder;

    public GrantRequestCallback(ActivityRequestHolder holder) {
        this.holder = holder;
    }

    /**
     * Passes the reason to the holder's deny callback; when no callback is set, the denial is
     * dropped.
     */
    protected final void deny(PermissionResult reason) {
        Function1 denyCallback = holder.getDenyCallback();
        if (denyCallback != null) {
            denyCallback.invoke(reason);
        }
    }

    @Override
    public void grant() {
        // Both lambdas return Unit.INSTANCE because they implement Kotlin function types; the
        // first passes a grant to the handler, the second a denial.
        PermissionUtil.requestPermissions(holder.getActivity(), holder.getPermissions(), () -> {
            PermissionRequestHandler.instance.handlePermissionGrant(holder);
            return Unit.INSTANCE;
        }, () -> {
            PermissionRequestHandler.instance.handleDenyResult(holder);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void cancel() {
        deny(PermissionResult.EXPLAIN_CANCEL);
    }
}
