package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the push service's registrar (no push service is reachable here). register() hands
 * out a registration id made on this device and delivers it to the app's GCMIntentService as the
 * service would; a run delivers a push by starting GCMIntentService with the message extras.
 */
public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    private static final String PREFS = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    /** The stored registration id, or "" before registration. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(EXTRA_REGISTRATION_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String regId = "standin-" + UUID.randomUUID();
        setRegistrationId(context, regId);
        Intent intent = new Intent(ACTION_REGISTRATION).setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent.putExtra(EXTRA_REGISTRATION_ID, regId));
    }

    static void setRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(EXTRA_REGISTRATION_ID, regId).apply();
    }
}
