/*
 * Sends a GET to event/my_agendas with os_type, the event id and the stored token as headers, and
 * returns the body text. requestInit takes no arguments, so the token is the only value that
 * differs from one user to another.
 */
package com.quavito.conference.http;

import android.content.Context;
import android.util.Log;

import com.quavito.conference.helperclasses.CValues;
import com.quavito.conference.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestGetMyAgenda {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetMyAgenda(Context context) {
        ctx = context;
        spm = new SharedPreferenceManager(this.ctx);
    }

    public String requestInit() {
        String response = "";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL + "event/my_agendas");


            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches (false);
            conn.setRequestProperty ("os_type", "android");
            conn.setRequestProperty ("event_id", CValues.EVENTID);
            conn.setRequestProperty ("token", spm.getToken());
            conn.setAllowUserInteraction (false);

            int responseCode = conn.getResponseCode();
            response = CommonCode.getResponse(responseCode, conn, "RequestGetMyAgenda: ");
        } catch (IOException e) {
            response = "";
            Log.e(CValues.TAG, "Error: RequestGetMyAgenda: ");
        }
        // "" means the URL could not be built, the connection failed, no status arrived, or an
        // error status came with no body.
        return response;
    }
}
