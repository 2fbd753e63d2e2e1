/*
 * Uploads the locally stored agenda ids to the server's event/sync_my_agenda endpoint in one
 * form-encoded POST. It sends the token saved at login, and it adds the event id and the platform
 * as headers. The reply goes through CommonCode.getResponse and is returned as text. Any
 * IOException becomes an empty string, so a caller cannot tell a network failure from an empty
 * reply.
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
 * Replaces the user's agenda on the server with the locally stored agenda ids.
 */
public class RequestSyncMyAgenda {
    /**
     * The context is kept only to build the preference manager. That manager supplies both the
     * payload and the token.
     */
    Context ctx;
    SharedPreferenceManager spm;

    public RequestSyncMyAgenda(Context context) {
        ctx = context;
        spm = new SharedPreferenceManager(this.ctx);
    }

    /**
     * Posts the fields form-encoded. Returns the raw body, or an empty string on an IOException.
     */
    public String requestInit() {
        String response = "";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL + "event/sync_my_agenda");
            // The whole id list string is encoded as one field value, so its brackets, quotes and
            // commas survive. For example, the JSON array text ["101"] is sent as
            // agenda_ids=%5B%22101%22%5D.
            String body = "agenda_ids=" + URLEncoder.encode(spm.getMyAgendaIDs(), "UTF-8");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 10 s to wait for data once connected, and 15 s to
            // establish the connection.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            // HttpURLConnection only allows getOutputStream when output is enabled, so this must
            // come before the body is written.
            conn.setDoOutput(true);
            conn.setUseCaches (false);
            conn.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty ("os_type", "android");
            conn.setRequestProperty ("event_id", CValues.EVENTID);
            conn.setRequestProperty ("token", spm.getToken());
            conn.setAllowUserInteraction (false);

            // Opening the output stream starts the connection, so every request property must be
            // set above this point.
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();

            // getResponseCode waits for the reply and returns error statuses rather than throwing
            // for them. The status and the open connection go to getResponse with a log prefix.
            int responseCode = conn.getResponseCode();
            response = CommonCode.getResponse(responseCode, conn, "RequestSyncMyAgenda: ");
        } catch (IOException e) {
            // Any partial value is discarded, so a failure always yields exactly "".
            response = "";
            Log.e(CValues.TAG, "Error: RequestSyncMyAgenda: ");
        }
        return response;
    }
}
