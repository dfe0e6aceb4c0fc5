/*
 * Typed wrappers over the default shared preferences: each getter reads one key with a default,
 * each setter edits one key and applies it. All keys share one file, so a key stored as one type
 * and read as another throws ClassCastException.
 */
package com.ralrerio.mca.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's own settings (registration flag, MCA config, profile, tabs) in the default shared
 * preferences. Unset booleans read false and unset longs 0.
 */
public class PreferenceUtil {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		// apply updates memory at once and writes to disk in the background, so a get right after
		// sees the new value without blocking.
		prefs(context).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void setInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static long getLong(Context context, String key) {
		return prefs(context).getLong(key, 0);
	}

	public static void setLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	public static void deletePref(Context context, String key) {
		// After removal the getters return their defaults again: false, 0, or the given defValue.
		prefs(context).edit().remove(key).apply();
	}
}
