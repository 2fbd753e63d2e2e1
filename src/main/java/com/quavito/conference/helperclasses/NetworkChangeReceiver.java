/*
 * On each network change broadcast, checks for an active network and the NeedToSync flag. If the
 * flag is "1", runs SyncMyAgendaAsyncTask, which calls RequestSyncMyAgenda.requestInit off the
 * main thread. A JSON reply with status "1" sets the flag to "0". Any other outcome leaves it at
 * "1", so the next network change tries again.
 */
package com.quavito.conference.helperclasses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.quavito.conference.http.RequestSyncMyAgenda;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        Logger.log("network changed");
        if(CMethods.isNetworkAvailable(context))
        {
            SharedPreferenceManager spm=new SharedPreferenceManager(context);
            // getNeedToSync defaults to "0", so nothing is sent until other code stores "1".
            if(spm.getNeedToSync().equals("1"))
            {
                SyncMyAgendaAsyncTask _task = new SyncMyAgendaAsyncTask(context);
                _task.execute();
            }
        }
    }


    class SyncMyAgendaAsyncTask extends AsyncTask<String, String, String>
    {
        Context _ctx;
        String response;
        SharedPreferenceManager spm;
        public SyncMyAgendaAsyncTask(Context _ctx)
        {
            this._ctx=_ctx;
            spm=new SharedPreferenceManager(_ctx);
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            Logger.log("sync started");
        }


        @Override
        protected String doInBackground(String... params)
        {
            RequestSyncMyAgenda _request=new RequestSyncMyAgenda(_ctx);
            // The reply goes into a field that onPostExecute reads on the main thread; the value
            // returned here is not used.
            response=_request.requestInit();
            return null;
        }

        protected void onProgressUpdate(String... progress)
        {

        }

        /**
         * After completing background task * **
         */
        @Override
        protected void onPostExecute(String file_url)
        {
           // An empty reply leaves NeedToSync unchanged, so the sync is retried on a later network
           // change.
           if(!response.equals(""))
           {
               try
               {
                   JSONObject jo=new JSONObject(response);
                   if(jo.getString("status").equals("1"))
                   {
                       Logger.log("sync completed");
                       spm.setNeedToSync("0");
                   }
                   else
                   {
                       // A status other than "1" only logs msg and keeps the flag set. Unparsable
                       // JSON is printed by the catch below and also keeps the flag set.
                       String msg=jo.getString("msg");
                       Logger.log("Sync Failed: "+msg);
                   }
               }
               catch(JSONException e)
               {
                   e.printStackTrace();
               }
           }
        }

    }
}
