/*
 * Sends a push registration id to user/update_gcm_id as the form field gcm_id. It uses the same
 * timeouts, headers and stored token as the agenda sync request. It returns the reply read by
 * CommonCode.getResponse, or an empty string when any IOException occurs.
 */
package com.quavito.conference.http;

import android.content.Context;
import android.util.Log;

import com.quavito.conference.helperclasses.CValues;
import com.quavito.conference.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the device's push registration id for the logged in user.
 */
public class UpdateGCMID {
    Context ctx;
    SharedPreferenceManager spm;

    public UpdateGCMID(Context context) {
        ctx = context;
        // The preference manager is created once per instance, and the token is read from it on
        // each call.
        spm = new SharedPreferenceManager(this.ctx);
    }

    /**
     * Posts the fields form-encoded. Returns the raw body, or an empty string on an IOException.
     */
    public String requestInit(String gcm_id) {
        String response = "";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL + "user/update_gcm_id");
            // gcm_id must not be null. URLEncoder.encode would throw a NullPointerException, which
            // leaves this method because only IOException is caught.
            String body = "gcm_id=" + URLEncoder.encode(gcm_id, "UTF-8");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches (false);
            conn.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty ("os_type", "android");
            conn.setRequestProperty ("event_id", CValues.EVENTID);
            // The token is read at call time, so this request must run after login has stored one.
            conn.setRequestProperty ("token", spm.getToken());
            conn.setAllowUserInteraction (false);

            // Writing the body opens the connection, so the headers above must all be set first.
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();

            int responseCode = conn.getResponseCode();
            // getResponseCode blocks until the server answers or a timeout throws an IOException.
            // The prefix labels this request in any log output from getResponse.
            response = CommonCode.getResponse(responseCode, conn, "UpdateGCMID: ");
        } catch (IOException e) {
            response = "";
            Log.e(CValues.TAG, "Error: UpdateGCMID: ");
        }
        return response;
    }
}
