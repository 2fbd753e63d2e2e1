/*
 * Fetches the list of quizzes for the configured event with one blocking GET and returns the body
 * text as is. The constructor only stores the context and a SharedPreferenceManager. All network
 * work happens in requestInit, which blocks until the server answers or a timeout passes.
 */
package com.quavito.conference.http;

import android.content.Context;
import android.util.Log;

import com.quavito.conference.helperclasses.CValues;
import com.quavito.conference.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestGetQuizList {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetQuizList(Context context) {
        ctx = context;
        spm = new SharedPreferenceManager(this.ctx);
    }

    public String requestInit() {
        String response = "";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL + "quiz/quiz_listing");


            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 15 s to connect, then 10 s for each wait on incoming
            // data.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches (false);
            conn.setRequestProperty ("os_type", "android");
            conn.setRequestProperty ("event_id", CValues.EVENTID);
            conn.setRequestProperty ("token", spm.getToken());
            conn.setAllowUserInteraction (false);

            int responseCode = conn.getResponseCode();
            response = CommonCode.getResponse(responseCode, conn, "RequestGetQuizList: ");
        } catch (IOException e) {
            response = "";
            Log.e(CValues.TAG, "Error: RequestGetQuizList: ");
        }
        return response;
    }
}
