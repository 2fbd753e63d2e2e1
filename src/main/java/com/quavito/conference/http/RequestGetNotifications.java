/*
 * Fetches a page of push notifications for a device by putting the device, page size, page number
 * and type into URL path segments, then returns the body text. Unlike the other requests in this
 * package, it sets no os_type, event_id or token headers, so the stored token is never sent.
 */
package com.quavito.conference.http;

import android.content.Context;
import android.util.Log;

import com.quavito.conference.helperclasses.CValues;
import com.quavito.conference.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestGetNotifications {

    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetNotifications(Context context) {
        ctx = context;
        spm = new SharedPreferenceManager(this.ctx);
    }

    public String requestInit(String device_no, String limit, String page, String type) {
        String response = "";
        try {
            // With device_no "d1", limit "20", page "2" and type "t", the path ends in
            // "users/push_notification/d1/20/2/t".
            URL url = new URL(CValues.WEBSERVICE_URL + "users/push_notification/" + device_no + "/" + limit + "/" + page + "/" + type);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches (false);
            conn.setAllowUserInteraction (false);

            int responseCode = conn.getResponseCode();
            response = CommonCode.getResponse(responseCode, conn, "RequestGetNotifications: " + type);
        } catch (IOException e) {
            response = "";
            // The type and the exception text are logged directly after the label, with no
            // separator between them.
            Log.e(CValues.TAG, "Error: RequestGetNotifications: " + type + e.toString());
        }
        return response;
    }
}
