/*
 * Reasons a request can end without a grant, passed to deny callbacks. The handlers in this
 * package pass only PERMISSION_DENY.
 */
package permission.request2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PermissionResult {
  ACTIVITY_INVALID, // 界面失效
  EXPLAIN_CANCEL, // 解释申请时拒绝
  NEVER_ASK_CANCEL, // 权限被永久拒绝
  TIME_LIMITED_CANCEL, // 在申请间隔内被拒绝
  SETTING_CONTINUE, // 从设置继续
  PERMISSION_DENY; // 权限申请被拒绝

  private static final EnumEntries<PermissionResult> entries = EnumEntriesKt.enumEntries(values());

}
