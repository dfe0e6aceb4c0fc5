/*
 * Static helpers that read and write string, int, long and boolean values in one private
 * SharedPreferences file named prefs_elc. Each call fetches the file again from the given context.
 * Each write uses commit, so it blocks the calling thread until the value is written.
 */
package com.lordetor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences (account, session, config), kept apart from the app's.
 */
public class PreferenceElc {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("prefs_elc", Context.MODE_PRIVATE);
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException.
     */
    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * Only setString reports whether commit succeeded; the other setters drop the result.
     */
    public static boolean setString(Context context, String key, String value) {
        return prefs(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    /**
     * Returns 0 when the key is absent; there is no caller-chosen default.
     */
    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }
}
