/*
 * Defines how a permission request is run for an activity, with the granted and denied outcomes
 * reported through callbacks.
 */
package permission.request;

import kotlin.jvm.functions.Function0;

import android.app.Activity;

public interface PermissionLauncher {
    void launch(
        Activity activity,
        PermissionType permissionType,
        String message,
        Function0 onGranted,
        Function0 onDenied
    );
}
