/*
 * Shows short and long toasts through the application context, keeping the last toast of each
 * length in a static field so a new one cancels the previous one of the same length instead of
 * queueing behind it; null or empty text shows nothing.
 */
package com.ralrerio.mca.util;

import android.widget.Toast;

import com.ralrerio.mca.SSSApplication;

public class ToastUtil {
	private static Toast toastShort;
	private static Toast toastLong;

	public static void makeToast(String content) {
		if (content == null || content.length() == 0) {
			return;
		}
		if (toastShort != null) {
			toastShort.cancel();
		}
		toastShort = Toast.makeText(SSSApplication.getContext(), content,
				Toast.LENGTH_SHORT);
		toastShort.show();
	}
	
	public static void makeLongToast(String content)
	{
		if (content == null || content.length() == 0)
			return;
		if (toastLong != null)
			toastLong.cancel();
		toastLong = Toast.makeText(SSSApplication.getContext(), content, Toast.LENGTH_LONG);
		toastLong.show();
	}
}
