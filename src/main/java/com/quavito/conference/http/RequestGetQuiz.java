/*
 * Fetches the questions of one quiz, chosen by id, with a GET that carries the event id and the
 * stored token as headers, and returns the body text. Connection and status failures are caught
 * here and give "", just as body read failures do in CommonCode.getResponse.
 */
package com.quavito.conference.http;

import android.content.Context;
import android.util.Log;

import com.quavito.conference.helperclasses.CValues;
import com.quavito.conference.helperclasses.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestGetQuiz {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestGetQuiz(Context context) {
        ctx = context;
        spm = new SharedPreferenceManager(this.ctx);
    }

    public String requestInit(String id) {
        String response = "";
        try {
            // The id "5" yields WEBSERVICE_URL + "quiz/quiz_questions?quiz_id=5", with the id
            // inserted exactly as given.
            URL url = new URL(CValues.WEBSERVICE_URL + "quiz/quiz_questions?quiz_id=" + id);


            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches (false);
            conn.setRequestProperty ("os_type", "android");
            conn.setRequestProperty ("event_id", CValues.EVENTID);
            conn.setRequestProperty ("token", spm.getToken());
            conn.setAllowUserInteraction (false);

            // Reading the status first lets CommonCode.getResponse choose between the normal
            // stream and the error stream.
            int responseCode = conn.getResponseCode();
            response = CommonCode.getResponse(responseCode, conn, "RequestGetQuiz: ");
        } catch (IOException e) {
            response = "";
            Log.e(CValues.TAG, "Error: RequestGetQuiz: ");
        }
        return response;
    }
}
