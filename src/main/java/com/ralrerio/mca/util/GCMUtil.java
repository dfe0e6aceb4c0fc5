package com.ralrerio.mca.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.ralrerio.mca.common.Constants;

public class GCMUtil {

    public static final int KEY_DO_NOTHING = -1;
    private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    private static String TAG = GCMUtil.class.getSimpleName();
    static String regId;

    private static final String GET_GCM_KEY_SUCCESS = "GET_GCM_KEY_SUCCESS";

    public static void getRegId(Context context, final int methodType) {
        Log.d(TAG, "Starting get regId");
        //check to make sure the device and app are suitable
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);

        //get stored regId, register with GCM if there is none
        regId = GCMRegistrar.getRegistrationId(context);
        Log.d("REG_ID", regId);
        // An empty id means none is stored; registration runs asynchronously and this call does
        // not wait for its result.
        if (regId.equals(""))
            GCMRegistrar.register(context, Constants.PROJECT_NUMBER);
    }
}
