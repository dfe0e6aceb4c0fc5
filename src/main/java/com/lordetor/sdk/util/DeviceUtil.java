/*
 * Collects telephony, build and screen details into a DeviceInfo and caches it in a static field.
 * The first call builds the object, and every later call returns that same object whatever context
 * it is given. Values that change afterwards, such as screen size or network operator, are
 * therefore not refreshed. getDeviceId returns the Android ID from secure settings.
 */
package com.lordetor.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lordetor.sdk.model.DeviceInfo;

public class DeviceUtil {

	/**
	 * Null until the first getInformationOfPhone call fills it.
	 */
	private static DeviceInfo info = null;

	public static String VINAPHONE_NETWORK = "Vinaphone";
	public static String VIETTEL_NETWORK = "VIETTEL";
	public static String RALRERIO_NETWORK = "";
	public static String GMOBILE_NETWORK = "";
	public static String VIETNAMMOBILE_NETWORK = "";


	public static String getDeviceId(Context context){
		return Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
	}

	public static DeviceInfo getInformationOfPhone(Context context){
		if(info != null)
			return info;
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEINumber = tm.getDeviceId();
		String phoneNumber = tm.getLine1Number();
		String operationName = tm.getNetworkOperatorName();
		// Null telephony values become empty strings, so these three DeviceInfo fields are never
		// null.
		if(IMEINumber == null)
			IMEINumber = "";
		if(phoneNumber == null)
			phoneNumber = "";
		if(operationName == null)
			operationName = "";
		int osVersion = android.os.Build.VERSION.SDK_INT;
		String deviceName = android.os.Build.DEVICE;
		// Model and product are joined with a bar, e.g. MODEL "X1" and PRODUCT "x1prod" give
		// "X1|x1prod".
		String deviceModel = android.os.Build.MODEL + "|" + android.os.Build.PRODUCT;
		// Kernel version followed by the build incremental in parentheses, e.g. "4.14.1" and
		// "1234" give "4.14.1(1234)".
		String other = System.getProperty("os.version") + "("+android.os.Build.VERSION.INCREMENTAL+")";
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Pixel sizes reflect the orientation at the time of the first call, since the result is
		// cached.
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		int screenDensity = displayMetrics.densityDpi;

		info = new DeviceInfo();
		info.setIMEINumber(IMEINumber);
		info.setOperationName(operationName);
		info.setPhoneNumber(phoneNumber);
		info.setOsName("android");
		info.setOsVersion(osVersion);
		info.setDeviceName(deviceName);
		info.setOther(other);
		info.setDeviceModel(deviceModel);
		info.setScreenWidth(width);
		info.setScreenHeight(height);
		info.setScreenDensity(screenDensity);

		return info;
	}



}
