/*
 * A request that keeps only a permission list and grant and deny callbacks; it has no Activity,
 * rationale, flag or time limit. start grants at once when all permissions are held. Otherwise an
 * enabled request asks PermissionUtil to request them from the application context. A disabled one
 * reports PERMISSION_DENY straight away.
 */
package permission.impl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import app.core.AppContextHolder;

import cn.velverio.component.log.FtLog;

import permission.request2.PermissionRequest;
import permission.request2.PermissionResult;

import util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * 无参数化Permission实现, 等同于只干实事的申请实现
 */
public final class SimplePermissionRequest implements PermissionRequest {
  public static final Companion Companion = new Companion(null);
  /**
   * Fixed at construction. When false, start never requests anything and ends in a denial unless
   * every permission is already held.
   */
  private final boolean requestEnabled;

  // ---------- source ----------

  private final ArrayList permissionList;

  // ---------- callback ----------

  private Function0 grantCallback;

  /**
   * start passes grantCallback by value, but notifyDenied reads this field only when it runs. A
   * deny callback set after start therefore still takes effect.
   */
  private Function1 denyCallback;

  /**
   * Deny hook passed to PermissionUtil.requestPermissions; it returns Unit to match a Kotlin function
   * type.
   */
  private final Unit notifyDenied() {
    Function1 denyCallback = this.denyCallback;
    if (denyCallback != null) {
      denyCallback.invoke(PermissionResult.PERMISSION_DENY);
    }
    return Unit.INSTANCE;
  }

  public SimplePermissionRequest(boolean requestEnabled) {
    this.requestEnabled = requestEnabled;
    this.permissionList = new ArrayList();
  }

  @Override
  public PermissionRequest rationale(Function2 callback) {
    // The Defaults helpers return this unchanged, so rationale, flag and time limit have no effect
    // on this class.
    return PermissionRequest.Defaults.withRationale(this, callback);
  }

  @Override
  public PermissionRequest permissionFlag(String permissionFlag) {
    return PermissionRequest.Defaults.withPermissionFlag(this, permissionFlag);
  }

  @Override
  public PermissionRequest timeLimit(long timeLimitInMillis) {
    return PermissionRequest.Defaults.withTimeLimit(this, timeLimitInMillis);
  }

  @Override
  public SimplePermissionRequest permissions(List permission) {
    Intrinsics.checkNotNullParameter(permission, "permissions");
    // An empty list throws IllegalStateException here, whereas ActivityPermissionRequest accepts
    // one.
    if (permission.isEmpty()) {
      throw new IllegalStateException("No input permission");
    }
    this.permissionList.addAll(permission);
    return this;
  }

  @Override
  public SimplePermissionRequest explain(Function2 callback) {
    // The callback is not stored, since this class has no explanation step.
    return this;
  }

  @Override
  public SimplePermissionRequest denyCallback(Function1 denyCallback) {
    this.denyCallback = denyCallback;
    return this;
  }

  @Override
  public SimplePermissionRequest grantCallback(Function0 callback) {
    this.grantCallback = callback;
    return this;
  }

  @Override
  public SimplePermissionRequest setting(Function2 callback) {
    // The callback is not stored, since this class has no never-ask step.
    return this;
  }

  @Override
  public void start() {
    if (PermissionUtil.areAllGranted(this.permissionList)) {
      Function0 grantCallback = this.grantCallback;
      if (grantCallback != null) {
        grantCallback.invoke();
      }
      return;
    }

    if (this.requestEnabled) {
      Context applicationContext = AppContextHolder.getContext();
      // If the context holder returned null, this throws NullPointerException before any request
      // is made.
      Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
      // grantCallback goes in as its current value. The deny side goes through notifyDenied, so it
      // reads the latest callback.
      PermissionUtil.requestPermissions(
        applicationContext, this.permissionList, this.grantCallback, () -> this.notifyDenied()
      );
      return;
    }

    FtLog.i("FTSimplePermissionRequestImpl", "no need request permission, deny");

    Function1 denyCallback = this.denyCallback;
    if (denyCallback != null) {
      denyCallback.invoke(PermissionResult.PERMISSION_DENY);
    }
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker constructorMarker) {
      this();
    }
  }
}
