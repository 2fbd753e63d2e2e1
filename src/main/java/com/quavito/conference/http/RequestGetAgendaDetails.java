/*
 * Fetches the details of one agenda item from the web service with a single blocking GET and
 * returns the response body as a string. The constructor keeps the context and a
 * SharedPreferenceManager, whose token is read each time requestInit sends a request.
 * CommonCode.getResponse reads the body, and any failure ends as an empty string.
 */
package com.quavito.conference.http;

import android.content.Context;
import android.util.Log;

import com.quavito.conference.helperclasses.CValues;
import com.quavito.conference.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestGetAgendaDetails {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetAgendaDetails(Context context) {
        ctx = context;
        spm = new SharedPreferenceManager(this.ctx);
    }

    public String requestInit(String agenda_id) {
        String response = "";
        try {
            // agenda_id goes into the query exactly as given, so "12" yields WEBSERVICE_URL +
            // "event/agenda_detail?agenda_id=12".
            URL url = new URL(CValues.WEBSERVICE_URL + "event/agenda_detail?agenda_id=" + agenda_id);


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
            response = CommonCode.getResponse(responseCode, conn, "RequestGetAgendaDetails: ");
        } catch (IOException e) {
            response = "";
            Log.e(CValues.TAG, "Error: RequestGetAgendaDetails: ");
        }
        return response;
    }
}
