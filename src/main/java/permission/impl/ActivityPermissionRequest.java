/*
 * Collects a permission request for a live Activity into one ActivityRequestHolder through chained
 * setters that each return this, then hands that holder to the shared PermissionRequestHandler
 * when start is called. The holder is the only state. It is created in the constructor and passed
 * to the handler as is. The setters may be called in any order before start.
 */
package permission.impl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;

import permission.request2.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

import holder.ActivityRequestHolder;

public final class ActivityPermissionRequest implements PermissionRequest {
  public static final Companion Companion = new Companion(null);

  private final ActivityRequestHolder requestHolder;

  private final void dispatchHandle() {
    PermissionRequestHandler.instance.handleRequest(this.requestHolder);
  }

  public ActivityPermissionRequest(Activity activity) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    this.requestHolder = new ActivityRequestHolder(activity);
  }

  @Override
  public ActivityPermissionRequest denyCallback(Function1 denyCallback) {
    this.requestHolder.setDenyCallback(denyCallback);
    return this;
  }

  @Override
  public ActivityPermissionRequest rationale(Function2 callback) {
    // rationale fills the time-limit rationale slot. The handler shows it when a repeat request
    // for the same flag falls inside the time limit.
    this.requestHolder.setTimeLimitRationale(callback);
    return this;
  }

  @Override
  public ActivityPermissionRequest grantCallback(Function0 callback) {
    this.requestHolder.setGrantCallback(callback);
    return this;
  }

  @Override
  public ActivityPermissionRequest setting(Function2 callback) {
    // setting fills the never-ask rationale slot. It is used after a denial in which some
    // permission is reported as never-ask.
    this.requestHolder.setNeverAskRationale(callback);
    return this;
  }

  @Override
  public ActivityPermissionRequest explain(Function2 callback) {
    this.requestHolder.setExplain(callback);
    return this;
  }

  @Override
  public ActivityPermissionRequest permissions(List permission) {
    Intrinsics.checkNotNullParameter(permission, "permissions");
    ArrayList permissions = this.requestHolder.getPermissions();
    // Appends instead of replacing, so repeated calls add up, and duplicates are kept.
    permissions.addAll(permission);
    return this;
  }

  @Override
  public ActivityPermissionRequest permissionFlag(String permissionFlag) {
    Intrinsics.checkNotNullParameter(permissionFlag, "permissionFlag");
    this.requestHolder.setPermissionFlag(permissionFlag);
    return this;
  }

  @Override
  public ActivityPermissionRequest timeLimit(long timeLimitInMillis) {
    this.requestHolder.setTimeLimit(timeLimitInMillis);
    return this;
  }

  @Override
  public void start() {
    // runOnUiThread runs the action at once on the UI thread and posts it from any other thread.
    // handleRequest and the callbacks it invokes directly therefore run on the UI thread.
    this.requestHolder.getActivity().runOnUiThread(() -> {
      this.dispatchHandle();
    });
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker constructorMarker) {
      this();
    }
  }
}
