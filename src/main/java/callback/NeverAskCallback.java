package callback;

import android.content.Intent;

import app.ixlatix.IxlaTix;

import holder.ActivityRequestHolder;

import permission.impl.PermissionRequestHandler;
import permission.request2.PermissionResult;

import util.PermissionUtil;

/**
 * Answer to the settings dialog: grant opens the app's system settings page and, back from it,
 * grants or denies with SETTING_CONTINUE by the permissions' state; cancel denies with
 * NEVER_ASK_CANCEL.
 */
public final class NeverAskCallback extends GrantRequestCallback {

    public NeverAskCallback(ActivityRequestHolder holder) {
        super(holder);
    }

    @Override
    public void grant() {
        IxlaTix.Companion.startActivityForResult(holder.getActivity(), PermissionUtil.buildAppSettingsIntent(false), new IxlaTix.ResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (PermissionUtil.areAllGranted(holder.getPermissions())) {
                    PermissionRequestHandler.instance.handlePermissionGrant(holder);
                } else {
                    deny(PermissionResult.SETTING_CONTINUE);
                }
            }
        });
    }

    @Override
    public void cancel() {
        deny(PermissionResult.NEVER_ASK_CANCEL);
    }
}
