/*
 * STAND-IN for the push service's client intent service (Google Cloud Messaging), which no
 * package registry serves. It sorts the intents GCMBroadcastReceiver hands on: a message goes to
 * onMessage, a registration result to onRegistered, onUnregistered or onError.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    /**
     * Unlike the library's service, this one holds and releases no wake lock and has no
     * deleted-message or retry branch.
     */
    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.hasExtra("registration_id")) {
                onRegistered(context, intent.getStringExtra("registration_id"));
            } else if (intent.hasExtra("unregistered")) {
                onUnregistered(context, intent.getStringExtra("unregistered"));
            } else {
                onError(context, intent.getStringExtra("error"));
            }
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
