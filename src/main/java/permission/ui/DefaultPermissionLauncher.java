/*
 * Runs a permission request for an activity and turns its outcome into toasts and caller
 * callbacks. launch maps the type to its config. If the activity can't host UI, it reports from
 * the current grant state. Otherwise it raises the shared requesting flag and configures a
 * PermissionRequest with the permission names, the type's name as flag, a time limit, three dialog
 * hooks and grant and deny callbacks. Each dialog hook shows a non-cancelable AlertDialog whose
 * buttons forward to the chain's grant or cancel. Both outcome callbacks clear the flag before
 * calling the caller's callback.
 */
package permission.ui;

import permission.request.PermissionFlag;
import permission.request.PermissionLauncher;
import permission.request.PermissionMappings;
import permission.request.PermissionType;
import permission.request2.PermissionCallback;
import permission.request2.PermissionRequest;
import permission.request2.PermissionResult;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import util.PermissionUtil;
import app.util2.Launcher;
import app.core.AppContextHolder;
import resources.StringRes;
import kotlin.Unit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.velverio.component.log.FtLog;

import java.util.List;

public final class DefaultPermissionLauncher implements PermissionLauncher {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Picks a toast by denial reason. EXPLAIN_CANCEL and PERMISSION_DENY share the deny text,
     * while NEVER_ASK_CANCEL and TIME_LIMITED_CANCEL each call their own method. Any other reason
     * shows nothing, since there is no default branch.
     */
    private final void handleResult(PermissionResult permissionReason) {
        switch (permissionReason) {
            case EXPLAIN_CANCEL:
                showDenyToast();
                return;
            case NEVER_ASK_CANCEL:
                showNeverAskToast();
                return;
            case PERMISSION_DENY:
                showDenyToast();
                return;
            case TIME_LIMITED_CANCEL:
                showTimeLimitToast();
                return;
        }
    }

    private void showDenyToast() {
        Launcher.show(Toast.LENGTH_LONG, AppContextHolder.getContext(), StringRes.permissionDeniedToast);
    }

    private void showNeverAskToast() {
        Launcher.show(Toast.LENGTH_LONG, AppContextHolder.getContext(), StringRes.permissionNeverAskToast);
    }

    /**
     * setCancelable(false) stops back presses and outside taps from closing the dialog. It can end
     * only through a button, so the chain always receives either grant or cancel.
     */
    private void showDialog(Activity activity, PermissionDialogContent data, PermissionCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(data.getTitle())
                .setMessage(data.getMessage())
                .setNegativeButton(data.getNegativeLabel(), (DialogInterface dialog, int which) -> DefaultPermissionLauncher.onDialogCancel(callback, dialog, which))
                .setPositiveButton(data.getPositiveLabel(), (DialogInterface dialog, int which) -> DefaultPermissionLauncher.onDialogConfirm(callback, dialog, which))
                .setCancelable(false)
                .show();
    }

    private void showTimeLimitToast() {
        Launcher.show(Toast.LENGTH_LONG, AppContextHolder.getContext(), StringRes.permissionNeverAskToast);
    }

    //==========================================================================================
    //  PermissionLauncher Implementation
    //==========================================================================================

    @Override
    public void launch(Activity activity, PermissionType permissionType, String message, Function0 onGranted, Function0 onDenied) {
        PermissionConfig config = PermissionMappings.toConfig(permissionType);
        // A missing, finishing or destroyed activity can't host the dialogs, so no request is made
        // and the requesting flag is left untouched. The caller still gets one callback, chosen by
        // whether the permissions are already granted.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            FtLog.i("DefaultPermissionLauncherImpl", "requestPermission -> activity status invalid, activity=" + activity);
            if (PermissionUtil.arePermissionsGranted(config.getPermissions())) {
                if (onGranted != null) {
                    onGranted.invoke();
                }
            } else {
                if (onDenied != null) {
                    onDenied.invoke();
                }
            }
            return;
        }
        // Raised before the request starts and lowered in onGranted and onDenied, so it stays set
        // while any dialog is waiting.
        PermissionFlag.instance.setRequesting(true);
        // Hooks map as follows: rationale shows the explain dialog, setting shows the settings
        // dialog and explain shows the retry dialog. All three share the same config and message.
        PermissionRequest.companion.create(activity)
                .permissions(config.getPermissions())
                .permissionFlag(permissionType.name())
                .timeLimit(172800000L)
                .rationale((permissions, chain) -> requestExplain(activity, config, message, (List) permissions, (PermissionCallback) chain))
                .setting((permissions, chain) -> requestSettings(activity, config, message, (List) permissions, (PermissionCallback) chain))
                .explain((permissions, chain) -> requestRetry(activity, config, message, (List) permissions, (PermissionCallback) chain))
                .grantCallback(() -> onGranted(config, onGranted))
                .denyCallback(denyResult -> onDenied(config, onDenied, (PermissionResult) denyResult))
                .start();
    }

    //==========================================================================================
    //  Lambda
    //==========================================================================================

    private static Unit onGranted(PermissionConfig config, Function0 onGranted) {
        FtLog.i("DefaultPermissionLauncherImpl", "requestPermission -> onGranted: permissions=" + config.getPermissions());
        PermissionFlag.instance.setRequesting(false);
        if (onGranted != null) {
            onGranted.invoke();
        }
        return Unit.INSTANCE;
    }

    /**
     * The toast is shown before the flag is cleared and before the caller's onDenied runs. reason
     * must be non-null, because handleResult switches on it.
     */
    private Unit onDenied(PermissionConfig config, Function0 onDenied, PermissionResult reason) {
        Intrinsics.checkNotNullParameter(reason, "it");
        FtLog.i("DefaultPermissionLauncherImpl", "requestPermission -> onDenied, permissions=" + config.getPermissions() + " reason=" + reason);

        handleResult(reason);
        PermissionFlag.instance.setRequesting(false);
        if (onDenied != null) {
            onDenied.invoke();
        }
        return Unit.INSTANCE;
    }

    /**
     * Dismisses first and then continues the chain; which is ignored because each lambda is bound
     * to one button.
     */
    private static void onDialogConfirm(PermissionCallback callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.grant();
    }

    private static void onDialogCancel(PermissionCallback callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.cancel();
    }

    /**
     * The permission list from the request is ignored; the dialog text comes only from config and
     * message.
     */
    private Unit requestRetry(Activity activity, PermissionConfig config, String message, List permissions, PermissionCallback chain) {
        Intrinsics.checkNotNullParameter(permissions, "<unused var>");
        Intrinsics.checkNotNullParameter(chain, "chain");

        showDialog(activity, new RetryDialogContent(config, message), chain);
        return Unit.INSTANCE;
    }

    private Unit requestSettings(Activity activity, PermissionConfig config, String message, List permissions, PermissionCallback chain) {
        Intrinsics.checkNotNullParameter(permissions, "<unused var>");
        Intrinsics.checkNotNullParameter(chain, "chain");

        showDialog(activity, new SettingsDialogContent(config, message), chain);
        return Unit.INSTANCE;
    }

    private Unit requestExplain(Activity activity, PermissionConfig config, String message, List permissions, PermissionCallback chain) {
        Intrinsics.checkNotNullParameter(permissions, "<unused var>");
        Intrinsics.checkNotNullParameter(chain, "chain");

        showDialog(activity, new ExplainDialogContent(config, message), chain);
        return Unit.INSTANCE;
    }
}
