/*
 * Reports whether any running task has the given class as its base activity, comparing class names
 * without regard to case. Only the root activity of each task is compared, so an activity opened
 * on top of another is not matched.
 */
package com.lordetor.sdk.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Utils {
	/**
	 * Kiem tra xem Activity co dang chay khong
	 */
	public static boolean isActivityRunning(Context context, Class<?> cls) {
	    ActivityManager activityManager = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);

	    List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

	    for (ActivityManager.RunningTaskInfo task : tasks) {
	        if (cls.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
	            return true;        
	    }

	    return false;
	}
}
