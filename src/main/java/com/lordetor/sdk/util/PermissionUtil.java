/*
 * Checks a runtime permission. Below Android M, where permissions are granted at install, it
 * always returns true.
 */
package com.lordetor.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil {
    public static boolean checkSelfPermission(final Context context, final String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
