/*
 * Handles GCM callbacks. onMessage reads the "message" and "type" extras and hands them to
 * CMethods.generateNotification; for "agenda" it first pulls agenda_id out of the JSON "data"
 * extra. Registration only logs the ID, and errors and unregistration are ignored.
 */
package com.quavito.conference.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.CValues;
import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONObject;

public class GcmIntentService extends GCMBaseIntentService {

	public GcmIntentService() {
		// The sender ID comes from CValues.GCM_SENDER_ID.
		super(CValues.GCM_SENDER_ID);
	}

	@Override
	protected void onError(Context context, String s) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getExtras().getString("message");
		String type=intent.getExtras().getString("type");
		Log.e("GCM","Message Received: "+message);
		// A type other than agenda, general or quiz produces no notification.
		if(type.equals("agenda"))
		{
			try
			{
				String data=intent.getExtras().getString("data");
				JSONObject jo=new JSONObject(data);
				String agenda_id=jo.getString("agenda_id");
				CMethods.generateNotification(context, message,type,agenda_id);
			}
			catch(Exception ex)
			{
				// If the data extra is missing or is not JSON with agenda_id, the exception text
				// is shown as a toast and no notification is posted.
				CMethods.ShowToast(this,ex.toString());
			}
		}
		else if(type.equals("general"))
		{
			CMethods.generateNotification(context, message,type,"");
		}
        else if(type.equals("quiz"))
        {
            CMethods.generateNotification(context, message,type,"");
        }

	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.e(CValues.TAG,"GCM ID: "+registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
}
