/*
 * App-wide settings: the web service base URL, log tag, GCM sender ID, event id and app version,
 * all public static and reassignable.
 */
package com.quavito.conference.helperclasses;

public class CValues {

                public static String WEBSERVICE_URL = "http://203.0.113.1/conference_php/api/";

				 static public String TAG = "Conference";
				 public static String GCM_SENDER_ID="YOUR_GCM_SENDER_ID";
                public static String EVENTID="1";
                public static String APP_VERSION="1.0";
}
