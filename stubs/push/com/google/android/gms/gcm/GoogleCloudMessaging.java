/*
 * STAND-IN for the push service's registration client (Google Play services), which no package
 * registry serves and which needs Google's servers. register gives a registration id made on the
 * device from the package name, the device id and the sender ids, the same for the same inputs.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {
    Context context;

    GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * The library's register throws IOException when called on the main thread; this stub runs
     * there without complaint.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = context.getPackageName() + "|" + device + "|" + Arrays.toString(senderIds);
        return "stub-" + UUID.nameUUIDFromBytes(seed.getBytes("UTF-8"));
    }
}
