/*
 * Decides the outcome of a request held in an ActivityRequestHolder. handleRequest grants at once
 * if every permission is already held. Otherwise, if the last recorded request for the flag falls
 * inside the time limit, it shows the time-limit rationale. Failing both, it records the time and
 * shows the explain callback. handleDenyResult and handlePermissionGrant handle the later result.
 * Every rationale goes through dispatchRationale, which falls back to the deny callback with
 * PERMISSION_DENY when no rationale is set.
 */
package permission.impl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;

import cn.velverio.component.log.FtLog;

import callback.GrantRequestCallback;
import callback.NeverAskCallback;
import callback.TimeLimitedCallback;

import holder.ActivityRequestHolder;

import util.PermissionUtil;

import permission.request2.PermissionCallback;
import permission.request2.PermissionResult;

import java.util.ArrayList;
import java.util.Collection;

public final class PermissionRequestHandler {
  public static final PermissionRequestHandler instance = new PermissionRequestHandler();

  private PermissionRequestHandler() {}

  private final void recordRequestTime(ActivityRequestHolder dataHolder) {
    String permissionFlag = dataHolder.getPermissionFlag();
    // A null or empty flag skips recording, so requests without a flag are never throttled.
    if (permissionFlag != null && permissionFlag.length() != 0) {
      PermissionRecordStore.instance.saveRequestTime(
        permissionFlag, System.currentTimeMillis()
      );
    }
  }

  /**
   * 有解释回调则展示, 否则直接回调拒绝
   */
  private final void dispatchRationale(Function2 rationale, ActivityRequestHolder dataHolder, Function0 callbackProvider) {
    if (rationale != null) {
      // The provider is invoked only when a rationale exists. Each path thus gets its own
      // PermissionCallback type (grant, never-ask or time-limited), all bound to the same holder.
      PermissionCallback callback = (PermissionCallback) callbackProvider.invoke();
      rationale.invoke(dataHolder.getPermissions(), callback);
      return;
    }
    // With no rationale the request ends here as a denial, and this method makes no system
    // request.
    Function1 denyCallback = dataHolder.getDenyCallback();
    if (denyCallback != null) {
      denyCallback.invoke(PermissionResult.PERMISSION_DENY);
    }
  }

  private final boolean handleTimeLimited(ActivityRequestHolder dataHolder) {
    String permissionFlag = dataHolder.getPermissionFlag();
    long timeLimit = dataHolder.getTimeLimit();
    // Throttling needs both a non-empty flag and a positive limit. A limit of 0 or below turns it
    // off.
    if (!(permissionFlag == null || permissionFlag.length() == 0)) {
      if (timeLimit > 0) {
        long nowTime = System.currentTimeMillis();
        if (!this.isWithinTimeLimit(permissionFlag, nowTime, timeLimit)) {
          return false;
        } else {
          this.dispatchRationale(
            dataHolder.getTimeLimitRationale(), dataHolder, () -> createTimeLimitedCallback(dataHolder)
          );
          return true;
        }
      }
    }
    return false;
  }

  /**
   * ==================上下文无关逻辑(始终与实例生命周期无关)==================
   */
  private final boolean isWithinTimeLimit(String permissionFlag, long nowTime, long timeLimit) {
    long prev = PermissionRecordStore.instance.getRequestTime(permissionFlag);
    // A stored time of 0 means nothing was recorded, so it never throttles. Example: limit 60000,
    // previous request 1000000, now 1030000. The gap of 30000 is below 60000, so the request is
    // limited. At now 1070000 the gap is 70000, and the request proceeds.
    return 0L < prev && nowTime - prev < timeLimit;
  }

  public final void handleRequest(ActivityRequestHolder dataHolder) {
    Intrinsics.checkNotNullParameter(dataHolder, "dataHolder");
    ArrayList permissions = dataHolder.getPermissions();

    // 已授权
    if (PermissionUtil.areAllGranted(permissions)) {
      // An already granted request returns before any time is recorded, so it does not start or
      // reset the time limit.
      FtLog.i(
        "PermissionRequestHandler",
        "handle -> has grant permissions, permission=" + permissions
      );
      Function0 grantCallback = dataHolder.getGrantCallback();
      if (grantCallback != null) {
        grantCallback.invoke();
      }
      return;
    } else if (this.handleTimeLimited(dataHolder)) {
      FtLog.i("PermissionRequestHandler", "handle -> permission request limited");
      return;
    }

    FtLog.i("PermissionRequestHandler", "handle -> permission request begin");
    // The time is recorded before the explain step. A request cancelled at the explanation still
    // throttles the next one within the limit.
    this.recordRequestTime(dataHolder);
    this.dispatchRationale(
      dataHolder.getExplain(), dataHolder, () -> createGrantCallback(dataHolder)
    );
  }

  public final void handleDenyResult(ActivityRequestHolder dataHolder) {
    Intrinsics.checkNotNullParameter(dataHolder, "dataHolder");
    Activity activity = dataHolder.getActivity();

    // If even one permission is reported as never-ask, the whole request takes the setting path.
    Collection neverAskPs = PermissionUtil.findNeverAskPermissions(
      activity, dataHolder.getPermissions()
    );

    if (!neverAskPs.isEmpty()) {
      FtLog.i(
        "PermissionRequestHandler",
        "handleDenyResult -> user may be choose never ask, permission=" + neverAskPs
      );

      this.dispatchRationale(
        dataHolder.getNeverAskRationale(), dataHolder,
        () -> createNeverAskCallback(dataHolder)
      );
      return;
    }

    FtLog.i(
      "PermissionRequestHandler",
      "handleDenyResult -> user have not choose never ask, permission=" + dataHolder.getPermissions()
    );

    // This is reached only when no permission is reported as never-ask.
    Function1 denyCallback = dataHolder.getDenyCallback();
    if (denyCallback != null) {
      denyCallback.invoke(PermissionResult.PERMISSION_DENY);
    }
  }

  public final void handlePermissionGrant(ActivityRequestHolder dataHolder) {
    Intrinsics.checkNotNullParameter(dataHolder, "dataHolder");
    ArrayList permissions = dataHolder.getPermissions();
    FtLog.i(
      "PermissionRequestHandler", "handlePermissionGrant -> user grant permission, permissions=" + permissions
    );
    Function0 grantCallback = dataHolder.getGrantCallback();
    if (grantCallback != null) {
      grantCallback.invoke();
    }
  }

  private static final PermissionCallback createGrantCallback(ActivityRequestHolder dataHolder) {
    return new GrantRequestCallback(dataHolder);
  }

  private static final PermissionCallback createNeverAskCallback(ActivityRequestHolder dataHolder) {
    return new NeverAskCallback(dataHolder);
  }

  private static final PermissionCallback createTimeLimitedCallback(ActivityRequestHolder dataHolder) {
    return new TimeLimitedCallback(dataHolder);
  }
}
