/*
 * Holds one permission request's activity, permission list, flag, time limit and callbacks in
 * plain fields with getters and setters. Nothing here is synchronized or validated. The list
 * starts empty and is handed out by getPermissions for callers to fill, while every other field
 * stays null or zero until its setter runs.
 */
package holder;

import android.app.Activity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;

/**
 * Everything one ActivityPermissionRequest was given, read by PermissionRequestHandler and the
 * callbacks.
 */
public final class ActivityRequestHolder {
    private final Activity activity;
    /**
     * Final and returned as is, so permissions are added through the getter's list; there is no
     * setter to replace it.
     */
    private final ArrayList permissions = new ArrayList();
    private String permissionFlag;
    private long timeLimit;
    /**
     * The Kotlin function types fix the arity: the grant callback takes no arguments, the deny
     * callback one, and the three dialog hooks two each.
     */
    private Function0 grantCallback;
    private Function1 denyCallback;
    /**
     * Shown before the system request.
     */
    private Function2 explain;
    /**
     * Shown instead of explain while the time limit since the last request has not passed.
     */
    private Function2 timeLimitRationale;
    /**
     * Shown after a deny that includes never-ask permissions.
     */
    private Function2 neverAskRationale;

    /**
     * Only the activity is needed up front; the remaining fields are filled in afterwards through
     * the setters.
     */
    public ActivityRequestHolder(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public ArrayList getPermissions() {
        return permissions;
    }

    public String getPermissionFlag() {
        return permissionFlag;
    }

    public void setPermissionFlag(String permissionFlag) {
        this.permissionFlag = permissionFlag;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public Function0 getGrantCallback() {
        return grantCallback;
    }

    public void setGrantCallback(Function0 grantCallback) {
        this.grantCallback = grantCallback;
    }

    public Function1 getDenyCallback() {
        return denyCallback;
    }

    public void setDenyCallback(Function1 denyCallback) {
        this.denyCallback = denyCallback;
    }

    public Function2 getExplain() {
        return explain;
    }

    public void setExplain(Function2 explain) {
        this.explain = explain;
    }

    public Function2 getTimeLimitRationale() {
        return timeLimitRationale;
    }

    public void setTimeLimitRationale(Function2 rationale) {
        this.timeLimitRationale = rationale;
    }

    public Function2 getNeverAskRationale() {
        return neverAskRationale;
    }

    public void setNeverAskRationale(Function2 neverAskRationale) {
        this.neverAskRationale = neverAskRationale;
    }
}
