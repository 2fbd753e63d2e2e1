/*
 * Renders agenda entries in a RecyclerView under sticky day headers, and lets the user add an
 * entry to or remove it from a personal agenda. Each row shows either a break layout or a session
 * layout, with start and end times parsed as UTC and printed as 12-hour times in the device's
 * default zone. Tapping a session row opens a details screen with the entry's raw data. Tapping
 * the add icon either runs an async request when the network is up, or writes the change straight
 * to shared preferences and sets a sync flag. Either way the owning fragment is then told to
 * reload.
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
import com.quavito.conference.activities.FragmentHome;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.Logger;
import com.quavito.conference.helperclasses.SharedPreferenceManager;
import com.quavito.conference.http.RequestAddMyAgenda;
import com.quavito.conference.http.RequestRemoveMyAgenda;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterHome extends MyAgendaStickyHeaderAdapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Context used for inflating dialogs, the network check, toasts and starting the details
     * activity.
     */
    Context ctx;
    /**
     * Shared preference store that holds the user's agenda ids and the need-to-sync flag; both the
     * click handlers and the async tasks write to it.
     */
    SharedPreferenceManager spm;
    /**
     * Fragment that owns the list; it is asked to reload after every successful add or remove so
     * rows rebind with fresh is_added values.
     */
    FragmentHome fragement;

    public AdapterHome(Context ctx, FragmentHome fragment) {
        this.ctx = ctx;
        fragement = fragment;
        spm = new SharedPreferenceManager(ctx);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; attaching here would
        // add it twice.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemcard_agenda, parent, false);
        ViewHolderItem viewHolder = new ViewHolderItem(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // getItem comes from the sticky-header base class and returns the entry backing this
        // adapter position.
        final ListItemMyAgenda item = getItem(position);
        final ViewHolderItem viewHolder = (ViewHolderItem) holder;
        viewHolder.txt_title.setText(item.getTitle());
        // The item's data string rides on the row as a tag, so the click listener below reads it
        // at click time rather than from a captured variable.
        viewHolder.rl_main.setTag(R.id.id1, item.getData());

        // Both branches set the visibility of both layouts, because a recycled holder would
        // otherwise keep the previous row's layout. A null is_break would throw here, since equals
        // is called on it.
        if (item.getIs_break().equals("1")) {
            viewHolder.layout_lunchbreak.setVisibility(View.VISIBLE);
            viewHolder.rl_main.setVisibility(View.GONE);
            viewHolder.txt_breaktitle.setText(item.getTitle());

            try {
                // Input times are parsed as UTC. The output formats carry no zone, so they use the
                // device default. For example, "05-03-2018 13:30:00" on a UTC+5:30 device gives
                // "07:00" and "PM".
                SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                SimpleDateFormat requiredFormatFromTime = new SimpleDateFormat("hh:mm");
                // Pattern "a" yields only the AM/PM marker, in the default locale's wording, so it
                // can sit in its own TextView.
                SimpleDateFormat requiredFormatAMPM = new SimpleDateFormat("a");
                SimpleDateFormat requiredFormatToTime = new SimpleDateFormat("hh:mm");
                myFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date myDateFromTime = myFormat.parse(item.getTime_from());
                Date myDateToTime = myFormat.parse(item.getTime_to());

                String fromtime = requiredFormatFromTime.format(myDateFromTime);
                String fromtimeampm = requiredFormatAMPM.format(myDateFromTime);
                String totime = requiredFormatToTime.format(myDateToTime);
                String totimeampm = requiredFormatAMPM.format(myDateToTime);

                viewHolder.txt_fromtime_lunch.setText(fromtime);
                viewHolder.txt_fromtime_ampm_lunch.setText(fromtimeampm);
                viewHolder.txt_totime_lunch.setText(totime);
                viewHolder.txt_totime_ampm_lunch.setText(totimeampm);
            } catch (ParseException e1) {
                // On a parse failure the time views keep whatever text they already had, which may
                // be from a recycled row.
                Logger.log(e1.toString());
            }

        } else {
            viewHolder.layout_lunchbreak.setVisibility(View.GONE);
            viewHolder.rl_main.setVisibility(View.VISIBLE);

            viewHolder.txt_location.setText(item.getLocation());
            viewHolder.txt_status.setText(item.getStatus());

            // Only "0" shows the unselected Add state; any other value, not just "1", shows Added.
            if (item.getIs_added().equals("0")) {
                viewHolder.img_add.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                viewHolder.txt_add.setText("Add");
                viewHolder.txt_add.setTextColor(Color.parseColor("#6185c9"));
            } else {
                viewHolder.img_add.setImageResource(R.drawable.icon_add_tick_selected);
                viewHolder.txt_add.setText("Added");
                viewHolder.txt_add.setTextColor(Color.parseColor("#6cdef7"));
            }

            try {
                SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                SimpleDateFormat requiredFormatFromTime = new SimpleDateFormat("hh:mm");
                SimpleDateFormat requiredFormatAMPM = new SimpleDateFormat("a");
                SimpleDateFormat requiredFormatToTime = new SimpleDateFormat("hh:mm");
                // Same conversion as the break branch, but it writes to the session layout's time
                // views instead of the lunch ones.
                myFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date myDateFromTime = myFormat.parse(item.getTime_from());
                Date myDateToTime = myFormat.parse(item.getTime_to());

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

        // The listener ignores the captured item and reads the tag on the clicked view, so it
        // always sends the data of the latest bind.
        viewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = v.getTag(R.id.id1).toString();
                Intent intent = new Intent(ctx, AgendaDetailsActivity.class);
                intent.putExtra("data", data);
                ctx.startActivity(intent);
            }
        });

        // The current add state and id are stored on the icon at bind time. A rebind after the
        // fragment reloads refreshes them, so the next tap toggles the right way.
        viewHolder.img_add.setTag(R.id.id1, item.getIs_added());
        viewHolder.img_add.setTag(R.id.id2, item.getId());

        viewHolder.img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String isAdded = v.getTag(R.id.id1).toString();
                String id = v.getTag(R.id.id2).toString();

                // "0" leads to an add and "1" to a remove. Any other value does nothing, and the
                // two checks can never both match.
                if (isAdded.equals("0")) {
                    if (CMethods.isNetworkAvailable(ctx)) {
                        // The holder's icon is handed to the task. Completion reloads the fragment
                        // rather than changing the icon directly.
                        AddToMyAgendaAsyncTask _task = new AddToMyAgendaAsyncTask(ctx, viewHolder.img_add);
                        _task.execute(id);
                    } else {
                        // Offline path: the id is written locally and the sync flag is set to "1",
                        // presumably so pending changes can be pushed later. The rows are then
                        // rebuilt from local data via loadOffline.
                        spm.addToMyAgenda(id);
                        spm.setNeedToSync("1");
                        fragement.loadOffline();


                    }

                }

                if (isAdded.equals("1")) {
                    if (CMethods.isNetworkAvailable(ctx)) {
                        RemoveFromMyAgendaAsyncTask _task = new RemoveFromMyAgendaAsyncTask(ctx, viewHolder.img_add);
                        _task.execute(id);
                    } else {
                        spm.removeFromMyAgenda(id);
                        spm.setNeedToSync("1");
                        fragement.loadOffline();

                    }

                }

            }
        });

    }

    @Override
    public long getHeaderId(int position) {
        // Rows that share the same number share one sticky header. The number string must parse as
        // an int, or NumberFormatException is thrown.
        return Integer.valueOf(getItem(position).getNumber());
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemcard_myagenda_sticky, parent, false);
        ViewHolderHeader viewHolder = new ViewHolderHeader(v);
        return viewHolder;

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderHeader viewHolder = (ViewHolderHeader) holder;
        // The header label is the date of the item at the header's position, so all items under
        // one header id are expected to share that date.
        viewHolder.txt_day.setText(getItem(position).getDate());
    }

    /**
     * Holder for the sticky day header; it caches the single label view.
     */
    class ViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView txt_day;

        public ViewHolderHeader(View itemView) {
            super(itemView);
            txt_day = (TextView) itemView.findViewById(R.id.txt_day);
        }
    }

    /**
     * Caches every lookup in the agenda card once per holder, so binding does not repeat
     * findViewById on each scroll.
     */
    class ViewHolderItem extends RecyclerView.ViewHolder {
        public TextView txt_title, txt_location, txt_status, txt_fromtime, txt_fromtime_ampm, txt_totime, txt_totime_ampm, txt_add, txt_divider, txt_breaktitle, txt_fromtime_lunch, txt_fromtime_ampm_lunch, txt_totime_lunch, txt_totime_ampm_lunch, txt_triangle;
        public ImageView img_add;
        public View layout_breakfast, layout_lunchbreak;
        public RelativeLayout rl_main;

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
            txt_fromtime_ampm_lunch = (TextView) itemView.findViewById(R.id.txt_fromtime_ampm_lunch);
            txt_totime_lunch = (TextView) itemView.findViewById(R.id.txt_totime_lunch);
            txt_totime_ampm_lunch = (TextView) itemView.findViewById(R.id.txt_totime_ampm_lunch);
            txt_triangle = (TextView) itemView.findViewById(R.id.txt_triangle);
        }
    }

    /**
     * Sends an add request off the UI thread behind a blocking loader. On success it records the
     * id locally and reloads the fragment; otherwise it shows the server's message.
     */
    class AddToMyAgendaAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        Context _ctx;
        String response;
        ImageView img_add;
        String id;

        public AddToMyAgendaAsyncTask(Context _ctx, ImageView img_add) {

            this._ctx = _ctx;
            this.img_add = img_add;
        }

        @Override
        protected void onPreExecute() {
            // The loader is made non-cancelable, so the user cannot dismiss it or tap again while
            // the request is in flight.
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The id is kept in a field because onPostExecute only receives the null return value,
            // not the params.
            id = params[0];
            RequestAddMyAgenda _request = new RequestAddMyAgenda(_ctx);
            // The raw server reply is stored in a field and read back in onPostExecute, which runs
            // on the UI thread after this method returns.
            response = _request.requestInit(params[0]);
            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String file_url) {
            // The dialog is dismissed first, so it closes even when the reply is empty or cannot
            // be parsed.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // An empty reply skips both the state update and any toast, so the row stays as it
            // was.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Only status "1" updates local state and triggers loadData. A reply missing
                    // "status" or "msg" throws JSONException, whose text is shown in a toast.
                    if (jo.getString("status").equals("1")) {
                        spm.addToMyAgenda(id);
                        fragement.loadData();
                        CMethods.ShowToast(_ctx, "Added to Myagenda");
                    } else {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(_ctx, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CMethods.ShowToast(_ctx, e.toString());
                }
            }
        }

    }

    /**
     * Mirror of the add task: it sends a remove request, and on status "1" it drops the id from
     * local storage and reloads the fragment.
     */
    class RemoveFromMyAgendaAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        Context _ctx;
        String response;
        ImageView img_add;
        String id;

        public RemoveFromMyAgendaAsyncTask(Context _ctx, ImageView img_add) {

            this._ctx = _ctx;
            this.img_add = img_add;
        }

        @Override
        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The id is kept for the local removal in onPostExecute, as in the add task.
            id = params[0];
            RequestRemoveMyAgenda _request = new RequestRemoveMyAgenda(_ctx);
            response = _request.requestInit(params[0]);
            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // As with adding, an empty reply only closes the loader and leaves the agenda
            // unchanged.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getString("status").equals("1")) {
                        // The local removal happens only after the server confirms, so a failed
                        // request leaves the stored agenda and the row's Added state intact.
                        spm.removeFromMyAgenda(id);
                        fragement.loadData();
                        CMethods.ShowToast(_ctx, "Removed from Myagenda");
                    } else {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(ctx, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CMethods.ShowToast(_ctx, e.toString());
                }
            }
        }

    }


}
