/*
 * Static helpers shared by the app. generateNotification is called from GcmIntentService and turns
 * a pushed message into a tapped-through notification whose target activity depends on the type.
 * Other helpers format relative times, check the network (showing showAlertDialogueOK when
 * offline), convert units and screen sizes, load images with Picasso, show a loading dialog, and
 * handle the clipboard, a text file and the device ID. LogOut works through
 * SharedPreferenceManager.
 */
package com.quavito.conference.helperclasses;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavito.conference.R;
import com.quavito.conference.activities.AgendaDetailsActivity;
import com.quavito.conference.activities.MainActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileWriter;
import java.util.Random;

public class CMethods {
	/**
	 * These millisecond constants set the bucket boundaries used by getTimeAgo.
	 */
	private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
	public static void ShowToast(Context ctx,String msg)
	{
		Toast.makeText(ctx,msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * type picks the target screen: "agenda" opens AgendaDetailsActivity, while "quiz" and
	 * "general" open MainActivity. data is used only for agenda, and any other type posts nothing.
	 */
	public static void generateNotification(Context context, String _msg,String type,String data)
	{
		if(type.equals("agenda"))
		{
			// getActivities starts backIntent and then notifyIntent, so Back from the details
			// screen lands on MainActivity. FLAG_ACTIVITY_NEW_TASK goes on the first intent
			// because the stack starts outside any existing task.
			Intent backIntent = new Intent(context, MainActivity.class);
			backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Intent notifyIntent = new Intent(context,AgendaDetailsActivity.class);
			// The details screen receives a "1" marker and the agenda id. FLAG_ONE_SHOT below lets
			// each PendingIntent fire only once.
			notifyIntent.putExtra("fromnotification","1");
			notifyIntent.putExtra("agenda_id",data);
			// The agenda id as request code keeps each session's PendingIntent, and its agenda_id,
			// apart from those of the other sessions' notifications.
			PendingIntent notifyPendingIntent =
			        PendingIntent.getActivities(context, data.hashCode(),
			           new Intent[]{backIntent,notifyIntent}, PendingIntent.FLAG_ONE_SHOT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	        builder.setSmallIcon(R.drawable.notification_appicon)
	                .setWhen(System.currentTimeMillis())
	                .setContentTitle(context.getResources().getString(R.string.app_name))
	                .setTicker(_msg)
	                .setContentText(_msg)
	                .setContentIntent(notifyPendingIntent);
	        // The BigTextStyle set here is replaced two lines down; the last setStyle call is the
	        // one used.
	        builder.setStyle(new NotificationCompat.BigTextStyle(builder)).setSmallIcon(R.drawable.notification_appicon);
	        // Auto-cancel removes the notification when the user taps it.
	        builder.setAutoCancel(true);
	        // This style carries the full message, so long text is visible when the notification
	        // is expanded.
	        builder.setStyle(new  NotificationCompat.BigTextStyle().bigText(_msg));
	        builder.setContentIntent(notifyPendingIntent);

	        NotificationManager nm=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        // A fresh random id in 1000..9998 usually gives each notification its own slot rather
	        // than replacing the previous one. Two notifications that draw the same id do replace
	        // each other.
	        nm.notify(generateRandom(), builder.build());
		}
        else if(type.equals("quiz"))
        {
            // CLEAR_TASK with NEW_TASK drops whatever stack the app had and starts MainActivity
            // fresh.
            Intent notifyIntent = new Intent(context,MainActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // MainActivity receives isquiz="1". Because of FLAG_UPDATE_CURRENT, a newer quiz
            // notification rewrites the extras of the older one's PendingIntent, since both use
            // request code 1.
            notifyIntent.putExtra("isquiz","1");
            // Its own request code, so that a general notification does not take over its extras.
            PendingIntent notifyPendingIntent =
                    PendingIntent.getActivity(context, 1,
                            notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.notification_appicon)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setTicker(_msg)
                    .setContentText(_msg)
                    .setContentIntent(notifyPendingIntent);
            builder.setStyle(new NotificationCompat.BigTextStyle(builder)).setSmallIcon(R.drawable.notification_appicon);
            builder.setAutoCancel(true);
            builder.setStyle(new  NotificationCompat.BigTextStyle().bigText(_msg));
            builder.setContentIntent(notifyPendingIntent);

            NotificationManager nm=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(generateRandom(), builder.build());
        }
		else if(type.equals("general"))
		{
			// General notifications open MainActivity in a fresh task with no extras, using
			// request code 0.
			Intent notifyIntent = new Intent(context,MainActivity.class);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent notifyPendingIntent =
			        PendingIntent.getActivity(context, 0,
			        		notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			        builder.setSmallIcon(R.drawable.notification_appicon)
			                .setWhen(System.currentTimeMillis())
			                .setContentTitle(context.getResources().getString(R.string.app_name))
			                .setTicker(_msg)
			                .setContentText(_msg)
			                .setContentIntent(notifyPendingIntent);
			        builder.setStyle(new NotificationCompat.BigTextStyle(builder)).setSmallIcon(R.drawable.notification_appicon);
			        builder.setAutoCancel(true);
			        builder.setStyle(new  NotificationCompat.BigTextStyle().bigText(_msg));
			        builder.setContentIntent(notifyPendingIntent);

			        NotificationManager nm=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			        nm.notify(generateRandom(), builder.build());
		}
	}

	/**
	 * nextInt(8999) yields 0..8998, so the result lies in 1000..9998; for example, a draw of 0
	 * gives 1000. A new Random is created on every call.
	 */
	static public int generateRandom() {
        Random random = new Random();
        return random.nextInt(8999) + 1000;
    }

	/**
	 * Turns an epoch timestamp string into relative text. An empty string is returned as is, and a
	 * non-numeric string throws NumberFormatException. Timestamps in the future or not positive
	 * give null. For example, a 3-minute gap gives "3 minutes ago", 75 minutes gives "an hour
	 * ago", 150 minutes gives "2 hours ago", 30 hours gives "yesterday" and 72 hours gives "3 days
	 * ago".
	 */
	public static String getTimeAgo(String strtime) {
        if (strtime.equals("")) {
            ;
        } else {
            long time = Long.parseLong(strtime);
            // Values below 10^12 are read as seconds, so "1700000000" is scaled by 1000 before it
            // is compared with now.
            if (time < 1000000000000L) {
                // if timestamp given in seconds, convert to millis
                time *= SECOND_MILLIS;
            }

            long now = System.currentTimeMillis();
            if (time > now || time <= 0) {
                return null;
            }

            final long diff = now - time;
            if (diff < MINUTE_MILLIS) {
                return "just now";
            } else if (diff < 2 * MINUTE_MILLIS) {
                return "a minute ago";
            } else if (diff < 50 * MINUTE_MILLIS) {
                return (diff / MINUTE_MILLIS) + " minutes ago";
            } else if (diff < 90 * MINUTE_MILLIS) {
                return "an hour ago";
            } else if (diff < 24 * HOUR_MILLIS) {
                return (diff / HOUR_MILLIS) + " hours ago";
            } else if (diff < 48 * HOUR_MILLIS) {
                return "yesterday";
            } else {
                return (diff / DAY_MILLIS) + " days ago";
            }
        }

        // Only an empty input gets this far.
        return strtime;
    }
	/**
	 * logOut clears every stored preference, not only the login data, so cached lists, MyAgendaIDs
	 * and NeedToSync go back to their defaults.
	 */
	public static void LogOut(Context ctx)
	{
		SharedPreferenceManager spm=new SharedPreferenceManager(ctx);
		spm.logOut();
	}
	/**
	 * Returns true whenever the system reports an active network; it does not call isConnected or
	 * contact any server.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
	/**
	 * When offline it shows the "No Internet!" dialog as a side effect, so ctx must be able to
	 * host a Dialog, such as an Activity.
	 */
	public static boolean isConnectedToInternet(Context ctx) {
        boolean check = false;
        if (isNetworkAvailable(ctx)) {
            check = true;
        } else {
            Log.d(CValues.TAG, "No network available!");
            showAlertDialogueOK(ctx,"No Internet!","Please check your internet connection.");
        }
        return check;
    }

    /**
     * This is a non-static inner class, so creating one needs an enclosing CMethods instance.
     */
    class CheckInternetAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        Context _ctx;
         String response;
        public CheckInternetAsyncTask(Context _ctx)
        {
            this._ctx=_ctx;
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params)
        {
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

        }

    }
	/**
	 * Reads the theme's actionBarSize in pixels (0 if unresolved), adds 10 and doubles the sum.
	 * For example, 168 px becomes (168+10)*2 = 356, and an unresolved size gives 20.
	 */
	public static int calculateToolbarHeight(Context ctx)
	{
		int[] textSizeAttr = new int[] { android.R.attr.actionBarSize };
		int indexOfAttrTextSize = 0;
		TypedArray a = ctx.obtainStyledAttributes(textSizeAttr);
		int actionBarHeight = (int) a.getDimension(indexOfAttrTextSize, 0);
		a.recycle();
		actionBarHeight=actionBarHeight+10;
		actionBarHeight=actionBarHeight*2;
		return actionBarHeight;
	}
	/**
	 * Uses the system display density rather than a context's. At density 2.0, 16 dp becomes 32
	 * px; pxToDp reverses this.
	 */
	public static float dpToPx(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}
	public static float pxToDp(float px) {
		return px / Resources.getSystem().getDisplayMetrics().density;
	}
	/**
	 * Divides the pixel height by density, so 1920 px at density 3.0 gives 640 dp; the width
	 * helper below does the same.
	 */
	public static float getScreenHeightInDp(Context ctx)
	{
		DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
		return dpHeight;
	}
	public static float getScreenWidthInDp(Context ctx)
	{
		DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
		return dpWidth;
	}

    public static void loadImage(Context ctx, ImageView v, String url, int placeholder)
    {
       // The placeholder is shown both while the image loads and if loading fails.
       Picasso.with(ctx).load(url).placeholder(placeholder).error(placeholder).into(v);
    }
	/**
	 * The layout alert_dialogue_ok must contain txt_title, txt_subtitle and txt_ok, and tapping OK
	 * only dismisses the dialog. The transparent window background lets the layout's own shape
	 * show.
	 */
	public static void showAlertDialogueOK(Context ctx, String str_title, String str_subtitle) {
		final Dialog dialog = new Dialog(ctx);
		dialog.setContentView(R.layout.alert_dialogue_ok);
		dialog.setTitle(null);
		TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
		TextView txt_subtitle = (TextView) dialog.findViewById(R.id.txt_subtitle);
		TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
		txt_title.setText(str_title);
		txt_subtitle.setText(str_subtitle);
		txt_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
		dialog.show();
	}

    public final static boolean isValidEmail(CharSequence target) {
        // A null or empty value returns false before the email pattern is tried.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    public static void saveTextToClipboard(Context ctx,String text)
    {
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // "teeevo" is the clip's label only; the copied content is text.
        ClipData clip = ClipData.newPlainText("teeevo", text);
        clipboard.setPrimaryClip(clip);



    }
    public static String capitaliseWord(String str)
    {
        // str must be non-null and at least one character long, or substring throws. Only the
        // first character is upper-cased and the rest is left as is.
        String cstr = str.substring(0, 1).toUpperCase() + str.substring(1);
        return cstr;
    }
    public static void writeToTextFile(String str)
    {
        try
        {

            // FileWriter without the append flag truncates, so each call replaces the file's
            // contents. The Teeevo folder must already exist.
            File filepath = new File(Environment.getExternalStorageDirectory() + "/Teeevo/notes.txt");
            FileWriter writer = new FileWriter(filepath);
            try
            {
                writer.append(str);
                writer.flush();
            }
            finally
            {
                // Closing in finally releases the file even if the write throws. Any error is
                // logged rather than passed to the caller.
                writer.close();
            }
        }
        catch(Exception ex)
        {
            Logger.log("writeToTextFile: "+ex.toString());
        }
    }
    public static String getDeviceUniqueID(Context ctx)
    {
        // Returns the system ANDROID_ID setting for this device.
        String android_id = Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return android_id;
    }

    public static ProgressDialog ShowAnimatedLoader(Context _ctx)
    {

        ProgressDialog pd=new ProgressDialog(_ctx);
        pd.setCancelable(false);
        // The dialog is shown before its content is replaced because ProgressDialog builds its own
        // layout the first time it shows. It cannot be cancelled, so the caller must dismiss the
        // returned dialog.
        pd.show();
        View d1 = LayoutInflater.from(_ctx).inflate(R.layout.view_custom_progress_dialog, null);
        ImageView la = (ImageView) d1.findViewById(R.id.animation);
        la.setBackgroundResource(R.drawable.custom_progress_dialog_animation);
        AnimationDrawable animation = (AnimationDrawable) la.getBackground();
        pd.setContentView(d1);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pd.setProgressStyle(R.style.CustomAlertDialogStyle);
        // The frame animation is started only after its view is in the dialog.
        animation.start();
        return pd;
    }





}
