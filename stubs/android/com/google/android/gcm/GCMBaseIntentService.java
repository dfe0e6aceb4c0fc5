/*
 * Registration results are stored through GCMRegistrar before the subclass callback runs.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push service's base IntentService: a registration intent goes to onRegistered
 * (or onError / onUnregistered), any other intent is a received message and goes to onMessage.
 */
public abstract class GCMBaseIntentService extends IntentService {

    /**
     * The sender ids are ignored here, unlike the library, which keeps them.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (!GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (intent.getStringExtra("error") != null) {
            onError(context, intent.getStringExtra("error"));
        } else if (intent.getStringExtra("unregistered") != null) {
            GCMRegistrar.setRegistrationId(context, "");
            onUnregistered(context, intent.getStringExtra("unregistered"));
        } else {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            GCMRegistrar.setRegistrationId(context, regId);
            onRegistered(context, regId);
        }
    }
}
