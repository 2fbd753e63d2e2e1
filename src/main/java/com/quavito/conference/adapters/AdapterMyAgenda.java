/*
 * Shows the user's saved agenda entries in a RecyclerView, grouped under sticky day headers, and
 * lets the user open or remove an entry. Items come from getItem in the parent sticky-header
 * adapter; each bind fills either a break layout or a session card from the item's fields, with
 * its times parsed from strings. Tapping the card opens AgendaDetailsActivity with the item's data
 * string. Tapping the add icon removes the entry: online through RemoveFromMyAgendaAsyncTask,
 * offline through spm with a sync flag. Both paths end in fragement.loadOffline() so the list is
 * rebuilt from local storage.
 */
package com.quavito.conference.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.quavito.conference.activities.FragmentMyAgenda;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.Logger;
import com.quavito.conference.helperclasses.SharedPreferenceManager;
import com.quavito.conference.http.RequestRemoveMyAgenda;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header methods below are called by the sticky-headers library through
 * StickyRecyclerHeadersAdapter, while getItem comes from the MyAgendaStickyHeaderAdapter base.
 */
public class AdapterMyAgenda extends MyAgendaStickyHeaderAdapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Used to start the details activity, to build the removal task and to show its toast.
     */
    Context ctx;
    /**
     * Asked to reload the list after every removal, whether online or offline.
     */
    FragmentMyAgenda fragement;

    /**
     * One instance is built in the constructor and is also used by the inner task when the server
     * confirms a removal.
     */
    SharedPreferenceManager spm;

    public AdapterMyAgenda(Context ctx, FragmentMyAgenda fragement) {
        this.ctx = ctx;
        this.fragement = fragement;
        spm = new SharedPreferenceManager(ctx);
    }

    /**
     * viewType is ignored and every row is a ViewHolderItem. onBindViewHolder casts to that type,
     * so adding another row type means changing both methods.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.itemcard_myagenda, parent, false);
        ViewHolderItem viewHolder = new ViewHolderItem(v);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ListItemMyAgenda item = getItem(position);
        final ViewHolderItem viewHolder = (ViewHolderItem) holder;

        viewHolder.txt_title.setText(item.getTitle());
        // The card carries its item's data string as a tag, so the click listener reads it from
        // the clicked view instead of capturing the item.
        viewHolder.rl_main.setTag(R.id.id1, item.getData());

        // Only the exact string "1" marks a break. A null value would throw NullPointerException
        // here.
        if (item.getIs_break().equals("1")) {
            viewHolder.layout_lunchbreak.setVisibility(View.VISIBLE);
            // Both branches set both visibilities because holders are recycled, and a view last
            // used for the other kind of item would otherwise keep its old layout.
            viewHolder.rl_main.setVisibility(View.GONE);

            viewHolder.txt_breaktitle.setText(item.getTitle());

            try {
                // Input is day-month-year with a 24-hour time. It is parsed as UTC but formatted
                // in the device's default zone, so a time part of 14:30:00 on a device set to UTC
                // shows as 02:30 plus the locale's PM marker.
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

            } catch (ParseException e1) {
                // A bad time string is only logged. The title and visibility set above stay in
                // place.
                Logger.log(e1.toString());
            }
        } else {
            viewHolder.layout_lunchbreak.setVisibility(View.GONE);
            viewHolder.rl_main.setVisibility(View.VISIBLE);

            viewHolder.txt_location.setText(item.getLocation());

            // Capitalises only the first character, so "confirmed" becomes "Confirmed". An empty
            // status throws StringIndexOutOfBoundsException from substring(0, 1).
            String upperString = item.getStatus().substring(0, 1).toUpperCase() + item.getStatus().substring(1);
            viewHolder.txt_status.setText(upperString);

            // Every entry in this list is already in the user's agenda, so the icon and label
            // always show the added state.
            viewHolder.img_add.setImageResource(R.drawable.icon_add_tick_selected);
            viewHolder.txt_add.setText("Added");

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

            } catch (ParseException e1) {
                Logger.log(e1.toString());
            }
        }

        viewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the tag set during binding. Calling toString means a null data value would
                // throw here.
                String data= v.getTag(R.id.id1).toString();

                Intent i=new Intent(ctx, AgendaDetailsActivity.class);
                i.putExtra("data",data);
                ctx.startActivity(i);
            }
        });

        viewHolder.img_add.setTag(R.id.id1, item.getIs_added());
        // The handler reads the id back from this tag at click time, so the current bind's id is
        // used even after the holder is recycled.
        viewHolder.img_add.setTag(R.id.id2, item.getId());
        viewHolder.img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String id = v.getTag(R.id.id2).toString();

                // With a connection the server is asked to remove the entry first. Local storage
                // changes only after the task sees a success status.
                if (CMethods.isNetworkAvailable(ctx)) {
                    // The task gets this holder's icon, but its results go through the adapter's
                    // spm, fragement and ctx.
                    RemoveFromMyAgendaAsyncTask _task = new RemoveFromMyAgendaAsyncTask(ctx,viewHolder.img_add);
                    _task.execute(id);
                } else {
                    // Remove locally and flag for a later sync with the server
                    spm.removeFromMyAgenda(id);
                    // Flags that local storage now differs from the server, so a later sync can
                    // push the removal.
                    spm.setNeedToSync("1");
                    fragement.loadOffline();
                }
            }
        });
    }

    /**
     * Items with the same number share a header id. For example, number "2" gives id 2, and
     * consecutive items with that id sit under one header. A non-numeric number throws
     * NumberFormatException.
     */
    @Override
    public long getHeaderId(int position) {

        return Integer.valueOf(getItem(position).getNumber());
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.itemcard_myagenda_sticky, parent, false);
        ViewHolderHeader viewHolder = new ViewHolderHeader(v);
        return viewHolder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderHeader viewHolder = (ViewHolderHeader) holder;
        // The header text is the date of the item the library asks about, so all items sharing a
        // header id should carry the same date.
        viewHolder.txt_day.setText(getItem(position).getDate());
    }

    class ViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView txt_day;

        public ViewHolderHeader(View itemView) {
            super(itemView);
            // Looks the view up once per holder, so binding only sets text.
            txt_day = (TextView) itemView.findViewById(R.id.txt_day);

        }
    }

    class ViewHolderItem extends RecyclerView.ViewHolder {
        public TextView txt_title, txt_status, txt_location, txt_fromtime, txt_totime, txt_add,txt_fromtime_ampm,txt_totime_ampm;
        public ImageView img_add;
        public View layout_breakfast, layout_lunchbreak;
        public RelativeLayout rl_main;
        public TextView txt_divider, txt_breaktitle,
                txt_fromtime_lunch, txt_totime_lunch, txt_fromtime_ampm_lunch,txt_totime_ampm_lunch, txt_triangle;

        /**
         * Resolves every view once so later binds avoid repeated findViewById calls. A missing id
         * leaves its field null.
         */
        public ViewHolderItem(View itemView) {
            super(itemView);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_location = (TextView) itemView.findViewById(R.id.txt_location);
            txt_status = (TextView) itemView.findViewById(R.id.txt_status);
            txt_fromtime = (TextView) itemView.findViewById(R.id.txt_fromtime);
            txt_fromtime_ampm = (TextView) itemView.findViewById(R.id.txt_fromtime_ampm);
            txt_totime = (TextView) itemView.findViewById(R.id.txt_totime);
            txt_totime_ampm = (TextView) itemView.findViewById(R.id.txt_totime_ampm);
            txt_add = (TextView) itemView.findViewById(R.id.txt_add);

            img_add = (ImageView) itemView.findViewById(R.id.img_add);

            layout_breakfast = itemView.findViewById(R.id.layout_breakfast);
            layout_lunchbreak = itemView.findViewById(R.id.layout_lunchbreak);
            rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);

            txt_divider = (TextView) itemView.findViewById(R.id.txt_divider);
            txt_breaktitle = (TextView) itemView.findViewById(R.id.txt_breaktitle);
            txt_fromtime_lunch = (TextView) itemView.findViewById(R.id.txt_fromtime_lunch);
            txt_fromtime_ampm_lunch = (TextView)itemView.findViewById(R.id.txt_fromtime_ampm_lunch);
            txt_totime_lunch = (TextView) itemView.findViewById(R.id.txt_totime_lunch);
            txt_totime_ampm_lunch = (TextView)itemView.findViewById(R.id.txt_totime_ampm_lunch);
            txt_triangle = (TextView) itemView.findViewById(R.id.txt_triangle);
        }
    }

    /**
     * Shows a blocking loader, sends the removal on a background thread, then handles the JSON
     * reply on the UI thread. The reply is passed through the response and id fields rather than
     * the result value.
     */
    class RemoveFromMyAgendaAsyncTask extends AsyncTask<String, String, String> {

        Context _ctx;
        ProgressDialog pd;
        String response, id;
        ImageView img_add;

        public RemoveFromMyAgendaAsyncTask(Context _ctx, ImageView img_add) {
            this._ctx = _ctx;
            this.img_add=img_add;
        }

        @Override
        protected void onPreExecute() {
            // Marked not cancelable so the user cannot act on the list while the request is in
            // flight.
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Only the first parameter is used. It is stored so onPostExecute can remove the same
            // id locally.
            id = params[0];
            RequestRemoveMyAgenda _request = new RequestRemoveMyAgenda(_ctx);
            response = _request.requestInit(params[0]);
            // Always returns null, so onPostExecute's file_url argument is always null.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String file_url) {
            // The loader is dismissed before any parsing, so it closes on every outcome, including
            // a JSON error.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // An empty reply skips all handling, so the entry stays listed and no message is
            // shown. A null reply would throw here.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Status "1" means success: the entry is then removed locally and the list
                    // reloaded. Any other status shows the server's msg. A missing key throws
                    // JSONException, which is only printed.
                    if (jo.getString("status").equals("1")) {
                        spm.removeFromMyAgenda(id);
                        fragement.loadOffline();
                    } else {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(ctx, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
