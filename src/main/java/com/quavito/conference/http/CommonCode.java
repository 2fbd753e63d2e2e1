package com.quavito.conference.http;

import android.util.Log;

import com.quavito.conference.helperclasses.CValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * Shared reader for the Request* classes. It turns an already-issued connection's reply into one
 * string.
 */
public class CommonCode {

    /**
     * Codes 200–399 read the normal stream and all others read the error stream; an error with no
     * body gives an empty string. Lines are joined with their line breaks dropped, so "a\nb"
     * becomes "ab".
     */
    public static String getResponse(int responseCode, HttpURLConnection conn, String log) {
        String output;
        String response = "";
        BufferedReader br = null;

        try {
            if (responseCode >= 200 && responseCode < 400) {
                br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
                while ((output = br.readLine()) != null) {
                    response += output;
                }
                Log.e(CValues.TAG, "response: " + log +  ": " + response);
            } else if (conn.getErrorStream() != null) {
                br = new BufferedReader(new InputStreamReader((conn.getErrorStream())));
                while ((output = br.readLine()) != null) {
                    response += output;
                }
                Log.e(CValues.TAG, "Error: " + log + ": " + response);
            }

        } catch (IOException e) {
            // A failed read gives an empty string, which callers cannot tell apart from an empty
            // body.
            response = "";
            Log.e(CValues.TAG, "Error: " + log + ": " + e.toString());
        } finally {
            // The reader is closed on every path, a failed read included.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                Log.e(CValues.TAG, "Error: " + log + ": " + e.toString());
            }
        }
        return response;
    }
}
