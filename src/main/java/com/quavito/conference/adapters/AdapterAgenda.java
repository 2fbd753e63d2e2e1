/*
 * Binds agenda rows for a RecyclerView; each row is either a break row or a session row showing
 * its times, location, status and an Add/Added toggle. Binding picks between the two layouts by
 * is_break and reformats the UTC time strings into local 12-hour hour and AM/PM parts. Tapping a
 * session opens AgendaDetailsActivity with the item's raw data. Tapping the toggle sends the
 * change to the server through an AsyncTask when the network is up; offline, it records the change
 * in SharedPreferenceManager and flags that a sync is needed. Both paths update the row views, the
 * img_add tag and the item's is_added together, so later clicks and rebinds show the same state.
 */
package com.quavito.conference.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavito.conference.R;
import com.quavito.conference.activities.AgendaDetailsActivity;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.Logger;
import com.quavito.conference.helperclasses.SharedPreferenceManager;
import com.quavito.conference.http.RequestAddMyAgenda;
import com.quavito.conference.http.RequestRemoveMyAgenda;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterAgenda extends RecyclerView.Adapter<AdapterAgenda.ViewHolder> {

    /**
     * This is the caller's own list instance; rows are read from it, and setIs_added changes its
     * items in place.
     */
    List<ListItemAgenda> mItems;
    Context mContext;
    /**
     * Local store of My Agenda ids; it is written after a confirmed online change and immediately
     * on an offline toggle.
     */
    SharedPreferenceManager spm;

    public AdapterAgenda(Context ctx, List<ListItemAgenda> list) {
        mContext = ctx;
        mItems = list;
        spm = new SharedPreferenceManager(ctx);
    }

    @Override
    public AdapterAgenda.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemcard_agenda, viewGroup, false);
        AdapterAgenda.ViewHolder viewHolder = new AdapterAgenda.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AdapterAgenda.ViewHolder viewHolder, final int i) {
        final ListItemAgenda item = mItems.get(i);

        viewHolder.txt_title.setText(item.getTitle());

        // The raw data string is stored in a tag so the row click listener can read it from the
        // clicked view.
        viewHolder.rl_main.setTag(R.id.id1,item.getData());

        // Row views are recycled, so each branch sets the visibility of the break layout, rl_main
        // and the divider; skipping one would leave a reused row showing the previous item's
        // layout.
        if(item.getIs_break().equals("1")){
            viewHolder.layout_lunchbreak.setVisibility(View.VISIBLE);
            viewHolder.rl_main.setVisibility(View.GONE);
            viewHolder.txt_divider.setVisibility(View.GONE);
            viewHolder.txt_breaktitle.setText(item.getTitle());
            try {
                // Time strings are full "dd-MM-yyyy HH:mm:ss" values parsed as UTC and formatted
                // in the default zone. The hour and AM/PM go into separate views, so 13:05 UTC
                // shows as "01:05" and "PM" on a device set to UTC.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                SimpleDateFormat requiredFormatFromTime = new SimpleDateFormat("hh:mm");
                SimpleDateFormat requiredFormatAMPM = new SimpleDateFormat("a");
                SimpleDateFormat requiredFormatToTime = new SimpleDateFormat("hh:mm");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date myDateFromTime = simpleDateFormat.parse(item.getTime_from());
                Date myDateToTime = simpleDateFormat.parse(item.getTime_to());

                String fromtime = requiredFormatFromTime.format(myDateFromTime);
                String fromtimeampm = requiredFormatAMPM.format(myDateFromTime);
                String totime = requiredFormatToTime.format(myDateToTime);
                String totimeampm = requiredFormatAMPM.format(myDateToTime);

                viewHolder.txt_fromtime_lunch.setText(fromtime);
                viewHolder.txt_fromtime_ampm_lunch.setText(fromtimeampm);
                viewHolder.txt_totime_lunch.setText(totime);
                viewHolder.txt_totime_ampm_lunch.setText(totimeampm);

            } catch (ParseException e) {
                Logger.log(e.toString());
            }
        } else {

            viewHolder.layout_lunchbreak.setVisibility(View.GONE);
            viewHolder.rl_main.setVisibility(View.VISIBLE);
            viewHolder.txt_divider.setVisibility(View.VISIBLE);

            viewHolder.txt_location.setText(item.getLocation());
            // Capitalizes only the first character, turning "upcoming" into "Upcoming"; status
            // needs at least one character for substring(0,1).
            String upperString = item.getStatus().substring(0,1).toUpperCase() + item.getStatus().substring(1);
            viewHolder.txt_status.setText(upperString);

            // "0" shows the unselected Add look; every other value shows the Added look.
            if(item.getIs_added().equals("0")){
                viewHolder.img_add.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                viewHolder.txt_add.setText("Add");
                viewHolder.txt_add.setTextColor(Color.parseColor("#6185c9"));
            } else {
                viewHolder.img_add.setImageResource(R.drawable.icon_add_tick_selected);
                viewHolder.txt_add.setText("Added");
                viewHolder.txt_add.setTextColor(Color.parseColor("#6cdef7"));
            }

            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                SimpleDateFormat requiredFormatFromTime = new SimpleDateFormat("hh:mm");
                SimpleDateFormat requiredFormatAMPM = new SimpleDateFormat("a");
                SimpleDateFormat requiredFormatToTime = new SimpleDateFormat("hh:mm");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date myDateFromTime = simpleDateFormat.parse(item.getTime_from());
                Date myDateToTime = simpleDateFormat.parse(item.getTime_to());

                String fromtime = requiredFormatFromTime.format(myDateFromTime);
                String fromtimeampm = requiredFormatAMPM.format(myDateFromTime);
                String totime = requiredFormatToTime.format(myDateToTime);
                String totimeampm = requiredFormatAMPM.format(myDateToTime);

                viewHolder.txt_fromtime.setText(fromtime);
                viewHolder.txt_fromtime_ampm.setText(fromtimeampm);
                viewHolder.txt_totime.setText(totime);
                viewHolder.txt_totime_ampm.setText(totimeampm);

            } catch (ParseException e) {
                Logger.log(e.toString());
            }
        }

        // The listener is set again on each bind and reads the tag at click time, so it always
        // opens the item currently bound to this row.
        viewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String data = view.getTag(R.id.id1).toString();

                Intent i = new Intent(mContext, AgendaDetailsActivity.class);
                i.putExtra("data", data);
                mContext.startActivity(i);
                // Go to Agenda Details
            }
        });

        // The add state lives on img_add's tags and is read at click time. The handlers below
        // change these tags and views and the item's is_added, so a later rebind shows the new
        // state.
        viewHolder.img_add.setTag(R.id.id1,item.getIs_added());
        viewHolder.img_add.setTag(R.id.id2,item.getId());
        viewHolder.img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values other than "0" or "1" match neither branch below, so the click does
                // nothing.
                String is_added = view.getTag(R.id.id1).toString();
                String id = view.getTag(R.id.id2).toString();

                if(is_added.equals("0")){ // Add to My Agenda

                    // Online, the views change only after the server confirms. Offline, the state
                    // flips at once, is stored locally and marked for sync.
                    if(CMethods.isNetworkAvailable(mContext)) {
                        AddToMyAgendaAsyncTask _task = new AddToMyAgendaAsyncTask(mContext, viewHolder.img_add, viewHolder.txt_add);
                        _task.execute(id);
                    } else {
                        // Setting need-to-sync to "1" marks that local My Agenda changes have not
                        // yet reached the server.
                        spm.addToMyAgenda(id);
                        spm.setNeedToSync("1");

                        viewHolder.img_add.setImageResource(R.drawable.icon_add_tick_selected);
                        viewHolder.txt_add.setText("Added");
                        viewHolder.txt_add.setTextColor(Color.parseColor("#6cdef7"));
                        viewHolder.img_add.setTag(R.id.id1, "1");
                        // Updating the item as well as the tag keeps a later rebind from showing
                        // the old Add state.
                        item.setIs_added("1");
                    }

                } else if(is_added.equals("1")){ // Remove from My Agenda
                    if(CMethods.isNetworkAvailable(mContext)) {
                        RemoveFromMyAgendaAsyncTask _task = new RemoveFromMyAgendaAsyncTask(mContext, viewHolder.img_add, viewHolder.txt_add);
                        _task.execute(id);
                    } else {
                        spm.removeFromMyAgenda(id);
                        spm.setNeedToSync("1");

                        viewHolder.img_add.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                        viewHolder.txt_add.setText("Add");
                        viewHolder.txt_add.setTextColor(Color.parseColor("#6185c9"));
                        viewHolder.img_add.setTag(R.id.id1, "0");
                        item.setIs_added("0");
                    }
                }

            }
        });


    }

    @Override
    public int getItemCount() {
        // The count follows the shared list directly, so callers must notify the adapter after
        // changing it.
        return mItems.size();
    }

    /** Marks the item with that agenda id, so that rebinding its row keeps the new state. */
    void setIs_added(String id, String is_added) {
        for (ListItemAgenda item : mItems) {
            if (item.getId().equals(id)) {
                item.setIs_added(is_added);
            }
        }
    }

    /**
     * Holds both the session views and the break views of itemcard_agenda; onBindViewHolder
     * decides which group is visible.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_title, txt_location, txt_status, txt_add, txt_fromtime, txt_fromtime_ampm, txt_totime, txt_totime_ampm;
        // For Break
        public TextView txt_triangle, txt_breaktitle, txt_fromtime_lunch, txt_fromtime_ampm_lunch, txt_totime_lunch,txt_totime_ampm_lunch;
        public ImageView img_add;
        public RelativeLayout rl_main;
        public View layout_breakfast, layout_lunchbreak;
        public TextView txt_divider;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_location = (TextView)itemView.findViewById(R.id.txt_location);
            txt_status = (TextView)itemView.findViewById(R.id.txt_status);

            txt_fromtime = (TextView)itemView.findViewById(R.id.txt_fromtime);
            txt_fromtime_ampm = (TextView)itemView.findViewById(R.id.txt_fromtime_ampm);
            txt_totime = (TextView)itemView.findViewById(R.id.txt_totime);
            txt_totime_ampm = (TextView)itemView.findViewById(R.id.txt_totime_ampm);

            txt_add = (TextView)itemView.findViewById(R.id.txt_add);
            img_add = (ImageView)itemView.findViewById(R.id.img_add);
            // For Break
            layout_breakfast = itemView.findViewById(R.id.layout_breakfast);
            layout_lunchbreak = itemView.findViewById(R.id.layout_lunchbreak);

            rl_main = (RelativeLayout)itemView.findViewById(R.id.rl_main);
            txt_divider = (TextView)itemView.findViewById(R.id.txt_divider);

            txt_breaktitle = (TextView)itemView.findViewById(R.id.txt_breaktitle);
            txt_fromtime_lunch = (TextView)itemView.findViewById(R.id.txt_fromtime_lunch);
            txt_fromtime_ampm_lunch = (TextView)itemView.findViewById(R.id.txt_fromtime_ampm_lunch);
            txt_totime_lunch = (TextView)itemView.findViewById(R.id.txt_totime_lunch);
            txt_totime_ampm_lunch = (TextView)itemView.findViewById(R.id.txt_totime_ampm_lunch);
            txt_triangle = (TextView)itemView.findViewById(R.id.txt_triangle);

        }
    }

    /**
     * Sends a remove request for the agenda id passed as params[0]. On status "1" it switches the
     * given row views to Add, clears is_added in mItems and removes the id from the local store.
     */
    class RemoveFromMyAgendaAsyncTask extends AsyncTask<String, String, String> {
        Context _ctx;
        ProgressDialog pd;
        String response,id;
        ImageView img_add;
        TextView txt_add;

        public RemoveFromMyAgendaAsyncTask(Context context, ImageView img_add, TextView txt_add) {
            this._ctx = context;
            this.img_add = img_add;
            this.txt_add = txt_add;
        }

        @Override
        protected void onPreExecute() {
            // The non-cancelable loader covers the screen while the request runs, so the toggle
            // cannot be tapped again until onPostExecute dismisses it.
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The id is kept in a field so onPostExecute, which runs on the UI thread after this
            // returns, can update mItems and the store.
            this.id = params[0];
            RequestRemoveMyAgenda _request = new RequestRemoveMyAgenda(_ctx);
            response = _request.requestInit(params[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // An empty reply leaves the row unchanged and still showing Added, with no message.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.getString("status");
                    if (status.equals("1")) {

                        img_add.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                        txt_add.setText("Add");
                        txt_add.setTextColor(Color.parseColor("#6185c9"));
                        img_add.setTag(R.id.id1, "0");
                        // Keeps the list item matched to the views, so a rebind does not switch
                        // back to Added.
                        setIs_added(id, "0");

                        // The local store changes only after the server accepts the removal, while
                        // the offline path writes first and marks a sync.
                        spm.removeFromMyAgenda(id);


                    } else {
                        // When the server refuses, the views, the item and the store stay as they
                        // were, and msg is shown as a toast.
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(mContext, msg);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
    }

    /**
     * Works the same way as the remove task, in the other direction: it adds the id on the server
     * and, on status "1", switches the row to Added, sets is_added to "1" and adds the id to the
     * local store.
     */
    class AddToMyAgendaAsyncTask extends AsyncTask<String, String, String> {
        Context _ctx;
        ProgressDialog pd;
        String response, id;
        ImageView img_add;
        TextView txt_add;

        public AddToMyAgendaAsyncTask(Context context, ImageView img_add, TextView txt_add) {
            this._ctx = context;
            this.img_add = img_add;
            this.txt_add = txt_add;
        }

        @Override
        protected void onPreExecute() {
            // The non-cancelable loader covers the screen while the request runs, so the toggle
            // cannot be tapped again until onPostExecute dismisses it.
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The id is kept in a field so the UI-thread update in onPostExecute knows which item
            // and store entry to change.
            this.id = params[0];
            RequestAddMyAgenda _request = new RequestAddMyAgenda(_ctx);
            response = _request.requestInit(params[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // An empty reply changes nothing and shows no message, so the row still reads Add.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.getString("status");
                    if (status.equals("1")) {

                        img_add.setImageResource(R.drawable.icon_add_tick_selected);
                        txt_add.setText("Added");
                        txt_add.setTextColor(Color.parseColor("#6cdef7"));
                        img_add.setTag(R.id.id1, "1");
                        // Sets is_added to "1" on every item with this id, so a rebind keeps the
                        // Added look.
                        setIs_added(id, "1");

                        // The id is added to the local store only after the server confirmed the
                        // change.
                        spm.addToMyAgenda(id);

                    } else {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(mContext, msg);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
    }

}
