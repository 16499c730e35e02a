/*
 * Handed, together with the permission list, to rationale callbacks. The callback answers through
 * grant or cancel.
 */
package permission.request2;

/**
 * PermissionRequest 中会受到的结果
 */
public interface PermissionCallback {
  void grant();
  void cancel();
}
