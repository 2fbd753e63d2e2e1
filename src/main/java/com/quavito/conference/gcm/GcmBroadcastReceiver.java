/*
 * Overrides the GCM library receiver's service lookup, so incoming GCM intents go to
 * GcmIntentService in this package.
 */
package com.quavito.conference.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GcmBroadcastReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        Log.e("Receiver", "renaming GCM service");
        // This must be the fully qualified name of the service class, so it has to change if that
        // class moves.
        return "com.quavito.conference.gcm.GcmIntentService";
    }

   
}
