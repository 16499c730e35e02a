/*
 * Stores, for each permission flag, the time the last request was started. The values live in a
 * private SharedPreferences file that is opened lazily from the application context. The request
 * handler reads this time to enforce its time limit.
 */
package permission.impl;

import kotlin.jvm.internal.Intrinsics;

import app.core.AppContextHolder;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * 权限相关缓存存储
 */
public final class PermissionRecordStore {
  public static final PermissionRecordStore instance = new PermissionRecordStore();

  /**
   * Lazy defers opening the preferences file until the first read or write.
   */
  private static final Lazy prefsLazy = LazyKt.lazy(
    () -> PermissionRecordStore.createPrefs()
  );

  private PermissionRecordStore() {}

  private final SharedPreferences getPrefs() {
    return (SharedPreferences) prefsLazy.getValue();
  }

  private static final SharedPreferences createPrefs() {
    return AppContextHolder.getContext().getSharedPreferences(
      "permission_record", Context.MODE_PRIVATE
    );
  }

  public final long getRequestTime(String permissionFlag) {
    Intrinsics.checkNotNullParameter(permissionFlag, "permissionFlag");
    String key = "PERMISSION_REQUEST_TIME_PREFIX_" + permissionFlag;
    // 0 means no request has been recorded for this flag.
    return getPrefs().getLong(key, 0L);
  }

  public final void saveRequestTime(String permissionFlag, long timeInMillis) {
    Intrinsics.checkNotNullParameter(permissionFlag, "permissionFlag");
    String key = "PERMISSION_REQUEST_TIME_PREFIX_" + permissionFlag;
    // apply writes to disk asynchronously, but getRequestTime sees the new value at once.
    getPrefs().edit().putLong(key, timeInMillis).apply();
  }
}
