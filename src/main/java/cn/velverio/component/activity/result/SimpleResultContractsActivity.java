/*
 * Acts as an invisible trampoline that performs one runtime permission request or one
 * startActivityForResult on behalf of a caller and then finishes. The caller's intent carries an
 * action type, a nonzero token and either a permission array or a target Intent. The token is used
 * as the request code, so the system returns it as requestCode, and finishWithResult passes it to
 * ActivityResultDispatcher, which routes the outcome back by token. onDestroy sends a cancel for
 * the token if no result was dispatched first.
 */
package cn.velverio.component.activity.result;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.activityresult.ActivityResultDispatcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import cn.velverio.component.log.FtLog;

import java.util.Arrays;

public final class SimpleResultContractsActivity extends FragmentActivity {
    public static final Companion Companion = new Companion(null);

    private static final String TAG = "SimpleResultContractActivity";

    // 转发类型
    static final String KEY_ACTION_TYPE = "activity_result_contract_action_type";
    static final String ACTION_TYPE_REQUEST_PERMISSION = "activity_contracts_action_REQUEST_PERMISSIONS";
    static final String ACTION_TYPE_START_ACTIVITY_FOR_RESULT = "activity_contracts_action_START_ACTIVITY_FOR_RESULT";

    // request permissions传递的Bundle参数
    static final String EXTRA_PERMISSIONS = "activity_contracts_extra_PERMISSIONS";

    // request permissions返回时的Intent参数
    static final String EXTRA_PERMISSION_RESULTS = "activity_contracts_extra_PERMISSION_RESULTS";
    static final String EXTRA_PERMISSION_GRANT_RESULTS = "activity_contracts_extra_PERMISSION_GRANT_RESULTS";

    // startActivityForResult传递的Bundle参数
    static final String EXTRA_START_ACTIVITY_INTENT = "activity_contracts_extra_START_ACTIVITY_INTENT";

    static final String KEY_REQUEST_TOKEN = "activity_result_contracts_token";

    /**
     * Read from the launch extras, where 0 means the caller supplied no token. Every dispatch is
     * keyed by this value.
     */
    private int token;

    /**
     * Set by finishWithResult so that onDestroy does not send a second, cancelling result for the
     * same token.
     */
    private boolean dispatched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            FtLog.e(TAG, "onCreate -> intent extras is null, may be has some wrong");
            // Passing request code 0 means nothing is dispatched, since there is no token to route
            // to.
            finishWithResult(0, Activity.RESULT_CANCELED, null);
            return;
        }

        token = extras.getInt(KEY_REQUEST_TOKEN, 0);
        if (token == 0) {
            FtLog.e(TAG, "onCreate -> token is not exist");
            finishWithResult(0, Activity.RESULT_CANCELED, null);
            return;
        }

        String type = extras.getString(KEY_ACTION_TYPE);
        if (Intrinsics.areEqual(type, ACTION_TYPE_REQUEST_PERMISSION)) {
            handleRuntimePermission(extras);
            return;
        }

        if (Intrinsics.areEqual(type, ACTION_TYPE_START_ACTIVITY_FOR_RESULT)) {
            handleStartActivityForResult(extras);
            return;
        }

        FtLog.e(TAG, "onCreate -> can not recognize type=" + type);
        finishWithResult(0, Activity.RESULT_CANCELED, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This covers the activity being destroyed before any result callback arrived, for example
        // when the system recreates or kills it. The caller then receives RESULT_CANCELED with
        // null data.
        if (!dispatched) {
            FtLog.e(TAG, "token=" + token + " have not dispatched, try dispatch result");
            if (token != 0) {
                ActivityResultDispatcher.instance.onActivityResult(token, Activity.RESULT_CANCELED, null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        String permissionsString = Arrays.toString(permissions);
        Intrinsics.checkNotNullExpressionValue(permissionsString, "toString(...)");
        String grantResultsString = Arrays.toString(grantResults);
        Intrinsics.checkNotNullExpressionValue(grantResultsString, "toString(...)");
        FtLog.i(TAG, "requestCode is " + requestCode
                + ", permissions=" + permissionsString
                + ", grantResults=" + grantResultsString);

        // RESULT_OK is reported whether or not anything was granted. The caller must read the
        // per-permission outcome from the grant-results extra, where each entry is a
        // PackageManager grant constant.
        int resultCode = Activity.RESULT_OK;

        Intent intent = new Intent();
        intent.putExtra(EXTRA_PERMISSION_RESULTS, permissions);
        intent.putExtra(EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
        finishWithResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode here is the token passed to startActivityForResult, so the child's result
        // and data are forwarded unchanged to the matching dispatcher entry.
        finishWithResult(requestCode, resultCode, data);
    }

    /**
     * A requestCode of 0 skips dispatch but still marks the request as dispatched and finishes.
     */
    private void finishWithResult(int requestCode, int resultCode, Intent data) {
        dispatched = true;
        if (requestCode != 0) {
            ActivityResultDispatcher.instance.onActivityResult(requestCode, resultCode, data);
        }
        finish();
    }

    private void handleRuntimePermission(Bundle extras) {
        String[] permissions = extras.getStringArray(EXTRA_PERMISSIONS);
        // Both a missing array and an empty array cancel at once, with the token, so the caller is
        // told the request failed.
        if ((permissions == null || permissions.length == 0)) {
            FtLog.e(TAG, "handleRuntimePermission -> permissions is Null Or Empty, may be has some wrong");
            finishWithResult(token, Activity.RESULT_CANCELED, null);
            return;
        }

        ActivityCompat.requestPermissions(this, permissions, token);
    }

    private void handleStartActivityForResult(Bundle extras) {
        Parcelable parcelable = extras.getParcelable(EXTRA_START_ACTIVITY_INTENT);
        Intent intent = null;
        // A missing extra or a Parcelable of another type both leave the intent null and lead to
        // the cancel path below.
        if (parcelable instanceof Intent) {
            intent = (Intent) parcelable;
        }

        if (intent == null) {
            FtLog.e(TAG, "realStartIntent is empty, may be input wrong data, data=" + extras);
            finishWithResult(token, Activity.RESULT_CANCELED, null);
            return;
        }

        startActivityForResult(intent, token);
    }

    public static final class Companion {
        /**
         * The marker-taking constructor only delegates to the private one, so the single instance
         * is created through the static field above.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
