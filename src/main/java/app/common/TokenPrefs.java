/*
 * Thin static wrappers over SharedPreferences that read and write flags, numbers and strings,
 * including a dedicated active-reported flag. Every write uses commit, so the value is on disk
 * before the method returns.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppContextHolder;

/**
 * Every accessor uses the private "android_token" file. Reading a key stored
 * under a different type throws ClassCastException.
 */
public abstract class TokenPrefs {
    public static boolean isActiveReported() {
        SharedPreferences sharedPreferences = AppContextHolder.getContext().getSharedPreferences("android_token", Context.MODE_PRIVATE);
        // Reads the same key that setActiveReported writes, and gives false if that key was never
        // set.
        return sharedPreferences.getBoolean("key_active_reported", false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sharedPreferences = AppContextHolder.getContext().getSharedPreferences("android_token", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static Long getLong(String key) {
        SharedPreferences sharedPreferences = AppContextHolder.getContext().getSharedPreferences("android_token", Context.MODE_PRIVATE);
        // A missing key yields -1, so a stored -1 cannot be told apart from an absent key; the
        // primitive result is boxed into a Long.
        return sharedPreferences.getLong(key, -1L);
    }

    public static String getString(String key) {
        SharedPreferences sharedPreferences = AppContextHolder.getContext().getSharedPreferences("android_token", Context.MODE_PRIVATE);
        // A missing key yields the empty string, the same result as a stored empty value.
        return sharedPreferences.getString(key, "");
    }

    public final static void setActiveReported(boolean value) {
        SharedPreferences.Editor editor = AppContextHolder.getContext().getSharedPreferences("android_token", Context.MODE_PRIVATE).edit();
        editor.putBoolean("key_active_reported", value);
        // commit blocks the calling thread until the write finishes and returns whether it
        // succeeded; that result is dropped here.
        editor.commit();
    }

    public final static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = AppContextHolder.getContext().getSharedPreferences("android_token", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public final static void putLong(String key, long value) {
        SharedPreferences.Editor editor = AppContextHolder.getContext().getSharedPreferences("android_token", Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public final static void putString(String key, String value) {
        SharedPreferences.Editor editor = AppContextHolder.getContext().getSharedPreferences("android_token", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
}
