/*
 * Requests the event's agenda list with a GET that carries the event id and the stored token as
 * headers, and returns the raw body text. A failure to build the URL, connect or get a status code
 * is caught here and gives "". Read failures give "" inside CommonCode.getResponse, so callers see
 * the same empty string for either.
 */
package com.quavito.conference.http;

import android.content.Context;
import android.util.Log;

import com.quavito.conference.helperclasses.CValues;
import com.quavito.conference.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestGetEventAgenda {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetEventAgenda(Context context) {
        ctx = context;
        spm = new SharedPreferenceManager(this.ctx);
    }

    public String requestInit() {
        String response = "";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL + "event/event_agenda");


            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches (false);
            conn.setRequestProperty ("os_type", "android");
            conn.setRequestProperty ("event_id", CValues.EVENTID);
            conn.setRequestProperty ("token", spm.getToken());
            conn.setAllowUserInteraction (false);

            // This call sends the request and blocks the thread for up to 15 s to connect and 10 s
            // per read.
            int responseCode = conn.getResponseCode();
            response = CommonCode.getResponse(responseCode, conn, "RequestGetEventAgenda: ");
        } catch (IOException e) {
            response = "";
            Log.e(CValues.TAG, "Error: RequestGetEventAgenda: ");
        }
        return response;
    }
}
