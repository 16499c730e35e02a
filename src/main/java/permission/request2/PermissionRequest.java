/*
 * Declares the chained request builder shared by both implementations, plus a Factory that picks
 * one of them. Callers set the permissions and callbacks, then call start. Factory.create returns
 * an ActivityPermissionRequest for a live Activity and a disabled SimplePermissionRequest
 * otherwise. A request against a null, finishing or destroyed Activity thus ends in
 * PERMISSION_DENY without prompting, unless every permission is already held.
 */
package permission.request2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;

import cn.velverio.component.log.FtLog;

import permission.impl.ActivityPermissionRequest;
import permission.impl.SimplePermissionRequest;

import java.util.List;

public interface PermissionRequest {
  PermissionRequest permissions(List permission);

  /**
   * 申请前解释
   */
  PermissionRequest explain(Function2 callback);

  /**
   * 时间间隔未到时展示
   */
  PermissionRequest rationale(Function2 callback);

  /**
   * 用户可能选择了不再询问时展示
   */
  PermissionRequest setting(Function2 callback);


  PermissionRequest permissionFlag(String permissionFlag);

  PermissionRequest timeLimit(long timeLimitInMillis);

  PermissionRequest denyCallback(Function1 denyCallback);

  PermissionRequest grantCallback(Function0 callback);

  void start();


  final class Factory {
    static final Factory instance = new Factory();

    private Factory() {}

    public final PermissionRequest create(Activity act) {
      PermissionRequest permissionRequest;
      // Null is checked first, so isFinishing and isDestroyed are never called on null.
      if (act == null || act.isFinishing() || act.isDestroyed()) {
        FtLog.i("PermissionRequest", "activity status is invalid, use simple request impl, quick return, " + act);
        permissionRequest = new SimplePermissionRequest(false);
      } else {
        permissionRequest = new ActivityPermissionRequest(act);
      }
      return permissionRequest;
    }
  }

  /**
   * Static access point to the single Factory instance.
   */
  static Factory companion = Factory.instance;

  abstract class Defaults {
    /**
     * Each helper ignores its setting and returns the request itself. withPermissionFlag still
     * throws on a null flag.
     */
    public static PermissionRequest withRationale(PermissionRequest request, Function2 rationale) {
      return request;
    }

    public static PermissionRequest withPermissionFlag(PermissionRequest request, String permissionFlag) {
      Intrinsics.checkNotNullParameter(permissionFlag, "permissionFlag");
      return request;
    }

    public static PermissionRequest withTimeLimit(PermissionRequest request, long timeLimitInMillis) {
      return request;
    }
  }
}
