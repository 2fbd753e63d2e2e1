/*
 * Retrieves the details of one speaker by id through a GET to event/speaker_detail and returns the
 * response text. The request carries os_type, the configured event id and the token from
 * SharedPreferenceManager as headers, and CommonCode.getResponse turns the stream into one string.
 * Any IOException along the way yields "", with the failure logged under CValues.TAG.
 */
package com.quavito.conference.http;

import android.content.Context;
import android.util.Log;

import com.quavito.conference.helperclasses.CValues;
import com.quavito.conference.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestGetSpeakerDetails {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetSpeakerDetails(Context context) {
        ctx = context;
        spm = new SharedPreferenceManager(this.ctx);
    }

    public String requestInit(String speaker_id) {
        String response = "";
        try {
            // A speaker_id of "7" gives the query "?speaker_id=7"; the value is not changed before
            // use.
            URL url = new URL(CValues.WEBSERVICE_URL + "event/speaker_detail?speaker_id=" + speaker_id);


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
            response = CommonCode.getResponse(responseCode, conn, "RequestGetSpeakerDetails: ");
        } catch (IOException e) {
            response = "";
            Log.e(CValues.TAG, "Error: RequestGetSpeakerDetails: ");
        }
        return response;
    }
}
