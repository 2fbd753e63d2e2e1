/*
 * Sends one blocking HTTP POST to user/forgot_password, so requestInit must run off the main
 * thread. The email goes as a form field, and the platform and event id go as headers. The
 * response code and connection are passed to CommonCode.getResponse to produce the returned text.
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
 * Asks the server to send the password of a registered email.
 */
public class RequestForgotPassword {
    Context ctx;
    SharedPreferenceManager spm;

    public RequestForgotPassword(Context context) {
        ctx = context;
        spm = new SharedPreferenceManager(this.ctx);
    }

    /**
     * Posts the fields form-encoded. Returns the raw body, or an empty string on an IOException.
     */
    public String requestInit(String email) {
        String response = "";
        try {
            URL url = new URL(CValues.WEBSERVICE_URL + "user/forgot_password");
            String body = "email=" + URLEncoder.encode(email, "UTF-8");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The read timeout is 10 s and the connect timeout 15 s; passing either ends in the
            // catch below.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches (false);
            conn.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty ("os_type", "android");
            conn.setRequestProperty ("event_id", CValues.EVENTID);
            // Unlike the agenda calls, no token header is set here.
            conn.setAllowUserInteraction (false);

            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            // Closing the stream before reading the code matters, because getResponseCode sends
            // the request and blocks until a reply arrives.
            os.close();

            int responseCode = conn.getResponseCode();
            response = CommonCode.getResponse(responseCode, conn, "RequestForgotPassword: ");
        } catch (IOException e) {
            // Every IOException, including a timeout, returns the empty string.
            response = "";
            Log.e(CValues.TAG, "Error: RequestForgotPassword: ");
        }
        return response;
    }
}
