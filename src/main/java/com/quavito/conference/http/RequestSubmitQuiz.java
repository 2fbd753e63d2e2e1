/*
 * Sends one blocking HTTP POST to quiz/submit_quiz, so requestInit must run off the main thread.
 * The quiz id and the answers go as form fields, and the platform, event id and stored login token
 * go as headers. The response code and connection are passed to CommonCode.getResponse to produce
 * the returned text.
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
 * Sends the answers of one quiz; answers is a JSON array of {answer, question_id, answer_time}.
 */
public class RequestSubmitQuiz {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestSubmitQuiz(Context context) {
        ctx = context;
        spm = new SharedPreferenceManager(this.ctx);
    }

    /**
     * Posts the fields form-encoded. Returns the raw body, or an empty string on an IOException.
     */
    public String requestInit(String quiz_id, String answers) {
        String response = "";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL + "quiz/submit_quiz");
            // The answers JSON is sent as one encoded field, so brackets, quotes and commas are
            // escaped: "[{" becomes "%5B%7B".
            String body = "quiz_id=" + URLEncoder.encode(quiz_id, "UTF-8") + "&" +
                    "answers=" + URLEncoder.encode(answers, "UTF-8");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The timeouts are in milliseconds: 10 s per read and 15 s to connect.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches (false);
            conn.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty ("os_type", "android");
            conn.setRequestProperty ("event_id", CValues.EVENTID);
            // The stored token is read on each call and sent as a header.
            conn.setRequestProperty ("token", spm.getToken());
            conn.setAllowUserInteraction (false);

            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            // The body is sent in full and the stream closed before the response code is
            // requested.
            os.close();

            int responseCode = conn.getResponseCode();
            response = CommonCode.getResponse(responseCode, conn, "RequestSubmitQuiz: ");
        } catch (IOException e) {
            // Any IOException, including a timeout, leaves the empty string as the result.
            response = "";
            Log.e(CValues.TAG, "Error: RequestSubmitQuiz: ");
        }
        return response;
    }
}
