/*
 * STAND-IN for the push service's client receiver (Google Cloud Messaging), which no package
 * registry serves. It only does what this app needs: a received push or registration intent is
 * handed on to the intent service that getGCMIntentServiceClassName names.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The library's receiver takes a wake lock before starting the service; this one does not.
        Intent service = new Intent(intent);
        service.setClassName(context, getGCMIntentServiceClassName(context));
        context.startService(service);
    }

    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
