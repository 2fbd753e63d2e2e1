/*
 * Asks the web service for the latest app version and returns the body text, or "" on failure. It
 * sends os_type and the event id but no token, so the request does not depend on anything stored
 * in SharedPreferenceManager.
 */
package com.quavito.conference.http;

import android.content.Context;
import android.util.Log;

import com.quavito.conference.helperclasses.CValues;
import com.quavito.conference.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestGetVersionNumber {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetVersionNumber(Context context) {
        ctx = context;
        spm = new SharedPreferenceManager(this.ctx);
    }

    public String requestInit() {
        String response = "";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL + "user/get_latest_app_version");


            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches (false);
            conn.setRequestProperty ("os_type", "android");
            conn.setRequestProperty ("event_id", CValues.EVENTID);
            conn.setAllowUserInteraction (false);

            // Any status, including 404 or 500, is passed on, so the caller gets the error body
            // rather than an exception.
            int responseCode = conn.getResponseCode();
            response = CommonCode.getResponse(responseCode, conn, "RequestGetQuiz: ");
        } catch (IOException e) {
            response = "";
            Log.e(CValues.TAG, "Error: RequestGetQuiz: ");
        }
        return response;
    }
}
