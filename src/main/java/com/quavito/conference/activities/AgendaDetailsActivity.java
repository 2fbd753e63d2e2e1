/*
 * Shows one agenda session's details (title, location, description, date and times, status,
 * speakers, moderators and chairpersons) and lets the user rate it from one to five stars. The
 * session JSON comes from the launching intent's "data" extra and is parsed in onCreate. When the
 * screen is opened from a notification, GetAgendaDatailsAsyncTask fetches it instead and parses it
 * with the same steps in its onPostExecute. Either path stores agendaid, agendtitle and
 * ratingFloat, which the two identical rating dialogs and SubmitRatingAsyncTask read later. The
 * dialogs write the chosen stars into the shared field selectedrating, and a successful submit
 * copies it back into ratingFloat and the star row.
 */
package com.quavito.conference.activities;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavito.conference.R;
import com.quavito.conference.adapters.AdapterSessionSpeaker;
import com.quavito.conference.adapters.ListItemSessionSpeaker;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.Logger;
import com.quavito.conference.http.RequestGetAgendaDetails;
import com.quavito.conference.http.RequestSubmitRating;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references are kept in fields so the click listeners and the inner tasks can update them
 * after onCreate has returned.
 */
public class AgendaDetailsActivity extends AppCompatActivity {

    //TextViews
    TextView txt_title, txt_location,
    txt_desc_readmore, txt_desc,
    txt_chairman, txt_moderators,
    txt_date, txt_fromtime,
    txt_fromtime_ampm, txt_totime,
    txt_totime_ampm, txt_session_status,
    txt_rate_popup;

    //RelativeLayout
    RelativeLayout rl_chairman, rl_moderators,
            rl_rating_images;

    //ImageViews
    ImageView img_back;

    // states
    int overview_flag = 0;

    /**
     * Session rating parsed from the "rating" string. Only the exact values 1 to 5 light stars;
     * any other value, such as 0 or 3.5, leaves the star row as the layout draws it.
     */
    float ratingFloat;
    /**
     * Rating chosen in the open dialog. Each dialog first seeds it with (int) ratingFloat, so 3.5
     * becomes 3 and 0 stays 0, and SubmitRatingAsyncTask reads this field again when its response
     * arrives.
     */
    int selectedrating = 0;

    //speaker list
    List<ListItemSessionSpeaker> list_speakers;
    /**
     * Scratch variable for the speaker item being built, reused by both parsing loops.
     */
    ListItemSessionSpeaker item_speaker;

    //recyclerview
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    RecyclerView recyclerview;

    //agenda details
    String data, agendaid, agendtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_details);

        txt_title  = (TextView)findViewById(R.id.txt_title);
        txt_location  = (TextView)findViewById(R.id.txt_location);
        txt_desc  = (TextView)findViewById(R.id.txt_desc);
        txt_desc_readmore  = (TextView)findViewById(R.id.txt_desc_readmore);
        txt_chairman  = (TextView)findViewById(R.id.txt_chairman);
        txt_moderators  = (TextView)findViewById(R.id.txt_moderators);

        rl_chairman  = (RelativeLayout)findViewById(R.id.rl_chairman);
        rl_moderators  = (RelativeLayout)findViewById(R.id.rl_moderators);
        rl_rating_images = (RelativeLayout)findViewById(R.id.rl_rating_images);

        img_back = (ImageView)findViewById(R.id.img_back);

        txt_date = (TextView)findViewById(R.id.txt_date);
        txt_fromtime = (TextView)findViewById(R.id.txt_fromtime);
        txt_fromtime_ampm = (TextView)findViewById(R.id.txt_fromtime_ampm);
        txt_totime = (TextView)findViewById(R.id.txt_totime);
        txt_totime_ampm = (TextView)findViewById(R.id.txt_totime_ampm);
        txt_session_status = (TextView)findViewById(R.id.txt_session_status);
        txt_rate_popup = (TextView)findViewById(R.id.txt_rate_popup);

        recyclerview = (RecyclerView)findViewById(R.id.recyclerview);

        list_speakers = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(mLayoutManager);
        // The adapter is given list_speakers itself, so speakers are shown by adding to that list
        // and then calling notifyDataSetChanged.
        mAdapter = new AdapterSessionSpeaker(AgendaDetailsActivity.this, list_speakers);
        recyclerview.setAdapter(mAdapter);
        recyclerview.setFocusable(false);

        // A notification launch carries only an "agenda_id", so the details come from the server;
        // any other launch must carry the full session JSON in "data".
        if(getIntent().hasExtra("fromnotification")){
            String notify_agenda_id = getIntent().getStringExtra("agenda_id");

            // Views stay at their layout defaults until the task's onPostExecute fills them.
            GetAgendaDatailsAsyncTask _task = new GetAgendaDatailsAsyncTask(AgendaDetailsActivity.this);
            _task.execute(notify_agenda_id);
        }else{

            data = getIntent().getStringExtra("data");

            // Each getString below throws JSONException when its key is missing, including the
            // reads whose values are discarded, so one missing key stops parsing there. The catch
            // then shows the exception text as a toast, and views set before that point keep their
            // values.
            try {
                JSONObject jo = new JSONObject(data);
                agendaid = jo.getString("id");
                jo.getString("event_id");
                String title = jo.getString("title");
                agendtitle = title;
                String location = jo.getString("location");
                String time_from = jo.getString("time_from");
                String time_to = jo.getString("time_to");
                String date = jo.getString("date");
                String status = jo.getString("status");
                String description = jo.getString("description");
                jo.getString("is_break");
                jo.getString("added_on");
                jo.getString("updated_on");
                jo.getString("is_added");
                String rating = jo.getString("rating");
                String speakers = jo.getString("speakers");
                String moderators = jo.getString("moderators");
                String chair_persons = jo.getString("chair_persons");

                // A non-numeric rating throws NumberFormatException, which the catch-all below
                // also turns into a toast.
                ratingFloat = Float.parseFloat(rating);

                // Maps the whole rating to a zero-based star index, so 1.0 fills only the first
                // star and 5.0 fills all five.
                if(ratingFloat==1.0f){
                    setSelectedRating(rl_rating_images, 0);
                    }else if(ratingFloat==2.0f){
                    setSelectedRating(rl_rating_images, 1);
                    }else if(ratingFloat==3.0f){
                    setSelectedRating(rl_rating_images, 2);
                    }else if(ratingFloat==4.0f){
                    setSelectedRating(rl_rating_images, 3);
                    }else if(ratingFloat==5.0f){
                    setSelectedRating(rl_rating_images, 4);
                }

                txt_title.setText(title);
                txt_location.setText(location);
                txt_desc.setText(description);

                // Dates and times arrive as "dd-MM-yyyy HH:mm:ss" in UTC. The output formats keep
                // the device's default zone, so the day and times shown are local to the device.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                SimpleDateFormat requiredFormat = new SimpleDateFormat("dd MMM yyyy");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date myDate = simpleDateFormat.parse(date);

                String finaldate = requiredFormat.format(myDate);

                //date
                txt_date.setText(finaldate);

                //start and end time
                SimpleDateFormat requiredFormatFromTime = new SimpleDateFormat("hh:mm");
                SimpleDateFormat requiredFormatAMPM = new SimpleDateFormat("a");
                SimpleDateFormat requiredFormatToTime = new SimpleDateFormat("hh:mm");

                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // time_from and time_to must carry the full date-and-time pattern, not just a
                // time, or parse throws ParseException.
                Date myDateFromTime = simpleDateFormat.parse(time_from);
                Date myDateToTime = simpleDateFormat.parse(time_to);

                // "hh" gives a 12-hour clock and "a" the AM/PM marker, which go into separate
                // views; a time part of 14:05:00 on a UTC device shows "02:05" and "PM".
                String fromtime = requiredFormatFromTime.format(myDateFromTime);
                String fromtimeampm = requiredFormatAMPM.format(myDateFromTime);

                String totime = requiredFormatToTime.format(myDateToTime);
                String totimeampm = requiredFormatAMPM.format(myDateToTime);

                txt_fromtime.setText(fromtime);
                txt_fromtime_ampm.setText(fromtimeampm);
                txt_totime.setText(totime);
                txt_totime_ampm.setText(totimeampm);

                txt_session_status.setText(status);

                // The speakers value is a JSON array held as a string. Each element is turned back
                // into text and parsed as its own object, which needs name, profile, image and
                // email.
                JSONArray ja_speakers = new JSONArray(speakers);

                for (int i = 0; i < ja_speakers.length(); i++) {
                    JSONObject jo_speaker = new JSONObject(ja_speakers.get(i).toString());
                    String name = jo_speaker.getString("name");
                    String profile = jo_speaker.getString("profile");
                    String image = jo_speaker.getString("image");
                    String email = jo_speaker.getString("email");

                    item_speaker = new ListItemSessionSpeaker(image, name, profile, email);
                    list_speakers.add(item_speaker);
                }

                // Runs once, after the whole list is filled, so the list redraws a single time.
                mAdapter.notifyDataSetChanged();

                JSONArray ja_moderators = new JSONArray(moderators);
                for (int i = 0; i < ja_moderators.length(); i++) {
                    JSONObject jo_moderator = new JSONObject(ja_moderators.get(i).toString());
                    jo_moderator.getString("id");
                    String name = jo_moderator.getString("name");
                    jo_moderator.getString("profile");
                    jo_moderator.getString("mobile_no");
                    jo_moderator.getString("email");
                    jo_moderator.getString("bio");
                    jo_moderator.getString("image");

                    // Names are appended to whatever text the view already holds, with ", "
                    // between them and none after the last; ["A","B","C"] adds "A, B, C".
                    if(i==ja_moderators.length()-1){
                        txt_moderators.setText(txt_moderators.getText() + name);
                    }else{
                        txt_moderators.setText(txt_moderators.getText() + name + ", ");
                    }
                }

                // With no moderators the whole row is hidden, not left blank.
                if(ja_moderators.length()==0){
                    rl_moderators.setVisibility(View.GONE);
                }

                JSONArray ja_chairmans = new JSONArray(chair_persons);
                for (int i = 0; i < ja_chairmans.length(); i++) {
                    JSONObject jo_chairmans = new JSONObject(ja_chairmans.get(i).toString());
                    jo_chairmans.getString("id");
                    String name = jo_chairmans.getString("name");
                    jo_chairmans.getString("profile");
                    jo_chairmans.getString("mobile_no");
                    jo_chairmans.getString("email");
                    jo_chairmans.getString("bio");
                    jo_chairmans.getString("image");

                    if(i==ja_chairmans.length()-1){
                        txt_chairman.setText(txt_chairman.getText() + name);
                    }else{
                        // Chairperson names are joined with a comma and no space, so ["A","B"]
                        // adds "A,B".
                        txt_chairman.setText(txt_chairman.getText() + name + ",");
                    }
                }
                if(ja_chairmans.length()==0){
                    rl_chairman.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                CMethods.ShowToast(AgendaDetailsActivity.this, ex.toString());
                Logger.log(ex.toString());
            }
        }

        // Runs for both launch paths. In the notification path the description arrives later, but
        // the two-line limit set here already applies to it.
        collapseTextView(txt_desc, 2);

        txt_desc_readmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overview_flag 0 means collapsed and 1 means expanded; the label shows the action
                // the next tap will take.
                if (overview_flag == 0) {
                    overview_flag = 1;
                    expandTextView(txt_desc);
                    txt_desc_readmore.setText("LESS");
                } else {
                    overview_flag = 0;
                    collapseTextViewWithAnimation(txt_desc, 2);
                    txt_desc_readmore.setText("MORE");
                }
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each tap builds a fresh Dialog with fresh listeners, so no state survives between
        // dialogs except ratingFloat and selectedrating.
        rl_rating_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(AgendaDetailsActivity.this);
                dialog.setContentView(R.layout.dialogue_rating);

                dialog.setTitle(null);

                TextView txt_submit = (TextView) dialog.findViewById(R.id.txt_submit);
                TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
                final TextView txt_rating_label = (TextView) dialog.findViewById(R.id.txt_rating_label);

                final RelativeLayout rl_rating = (RelativeLayout) dialog.findViewById(R.id.rl_rating);

                //rating stars
                final ImageView img_rating1 = (ImageView)dialog.findViewById(R.id.img_rating1);
                final ImageView img_rating2 = (ImageView)dialog.findViewById(R.id.img_rating2);
                final ImageView img_rating3 = (ImageView)dialog.findViewById(R.id.img_rating3);
                final ImageView img_rating4 = (ImageView)dialog.findViewById(R.id.img_rating4);
                final ImageView img_rating5 = (ImageView)dialog.findViewById(R.id.img_rating5);

                // Pre-fills the dialog stars and label from the current rating. Without a whole
                // rating from 1 to 5, the stars and label keep the dialog layout's defaults.
                if (ratingFloat == 1.0f) {
                    setSelectedRating(rl_rating, 0);
                     txt_rating_label.setText("1/5");
                } else if (ratingFloat == 2.0f) {
                    setSelectedRating(rl_rating, 1);
                     txt_rating_label.setText("2/5");
                } else if (ratingFloat == 3.0f) {
                    setSelectedRating(rl_rating, 2);
                     txt_rating_label.setText("3/5");
                } else if (ratingFloat == 4.0f) {
                    setSelectedRating(rl_rating, 3);
                     txt_rating_label.setText("4/5");
                } else if (ratingFloat == 5.0f) {
                    setSelectedRating(rl_rating, 4);
                     txt_rating_label.setText("5/5");
                }
                // Submit sends the rating shown, until a star is tapped.
                selectedrating = (int) ratingFloat;

                txt_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        //call api- http request
                        SubmitRatingAsyncTask _task = new SubmitRatingAsyncTask(AgendaDetailsActivity.this);
                        // Sends selectedrating: the star tapped in this dialog, else the current
                        // rating, or 0 if there is none.
                        _task.execute(agendaid, selectedrating+"");
                    }
                });

                txt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Each star sets the filled stars by zero-based index and selectedrating as
                // one-based; the third star fills indices 0 to 2 and stores 3.
                img_rating1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 0);
                        selectedrating = 1;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });
                img_rating2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 1);
                        selectedrating = 2;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });
                img_rating3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 2);
                        selectedrating = 3;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });
                img_rating4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 3);
                        selectedrating =4;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });
                img_rating5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 4);
                        selectedrating =5;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });

                //for transparent background
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Window settings are applied before show so the dialog opens on a transparent
                // background with the given animation style.
                dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
                dialog.show();
            }
        });

        // Opens the same rating dialog as rl_rating_images from a separate copy of the code, so a
        // change to one copy has to be made in the other as well.
        txt_rate_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(AgendaDetailsActivity.this);
                dialog.setContentView(R.layout.dialogue_rating);

                dialog.setTitle(null);

                TextView txt_submit = (TextView) dialog.findViewById(R.id.txt_submit);
                TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
                final TextView txt_rating_label = (TextView) dialog.findViewById(R.id.txt_rating_label);

                final RelativeLayout rl_rating = (RelativeLayout) dialog.findViewById(R.id.rl_rating);

                //rating stars
                final ImageView img_rating1 = (ImageView)dialog.findViewById(R.id.img_rating1);
                final ImageView img_rating2 = (ImageView)dialog.findViewById(R.id.img_rating2);
                final ImageView img_rating3 = (ImageView)dialog.findViewById(R.id.img_rating3);
                final ImageView img_rating4 = (ImageView)dialog.findViewById(R.id.img_rating4);
                final ImageView img_rating5 = (ImageView)dialog.findViewById(R.id.img_rating5);

                if (ratingFloat == 1.0f) {
                    setSelectedRating(rl_rating, 0);
                    txt_rating_label.setText("1/5");
                } else if (ratingFloat == 2.0f) {
                    setSelectedRating(rl_rating, 1);
                    txt_rating_label.setText("2/5");
                } else if (ratingFloat == 3.0f) {
                    setSelectedRating(rl_rating, 2);
                    txt_rating_label.setText("3/5");
                } else if (ratingFloat == 4.0f) {
                    setSelectedRating(rl_rating, 3);
                    txt_rating_label.setText("4/5");
                } else if (ratingFloat == 5.0f) {
                    setSelectedRating(rl_rating, 4);
                    txt_rating_label.setText("5/5");
                }
                // Seeds the value that Submit sends with the current rating, as the star-row
                // dialog does.
                selectedrating = (int) ratingFloat;

                txt_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        //call api- http request
                        SubmitRatingAsyncTask _task = new SubmitRatingAsyncTask(AgendaDetailsActivity.this);
                        // Arguments are passed in the order SubmitRatingAsyncTask reads them:
                        // agenda id first, then the rating as a string.
                        _task.execute(agendaid, selectedrating+"");
                    }
                });

                txt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                img_rating1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 0);
                        selectedrating = 1;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });
                img_rating2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 1);
                        selectedrating = 2;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });
                img_rating3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 2);
                        selectedrating = 3;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });
                img_rating4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 3);
                        selectedrating = 4;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });
                img_rating5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedRating(rl_rating, 4);
                        selectedrating = 5;
                        txt_rating_label.setText(selectedrating+"/5");
                    }
                });

                //for transparent background
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
                dialog.show();
            }
        });
    }

    /**
     * Fills stars 0 through pos and empties the rest, across every child of rl_rating; with five
     * children, pos 2 fills three. Every child must be an ImageView or the cast throws.
     */
    public void setSelectedRating(RelativeLayout rl_rating, int pos){
        int childcount = rl_rating.getChildCount();
        for(int i=0; i<childcount;i++){
            ImageView v = (ImageView) rl_rating.getChildAt(i);
            if(i<=pos){
                v.setImageResource(R.drawable.icon_star_selected);
            }else{
                v.setImageResource(R.drawable.icon_star_unselected);
            }
        }
    }

    /**
     * Expands the textview to show all of its lines, animated over 500 milliseconds.
     */
    private void expandTextView(TextView tv) {
        // Animates maxLines from its current value up to getLineCount(), the number of lines the
        // text needs at its current width.
        ObjectAnimator animation = ObjectAnimator.ofInt(tv, "maxLines", tv.getLineCount());
        animation.setDuration(500).start();
    }

    /**
     * Collapses the textview to the given number of lines, animated over 200 milliseconds.
     */
    private void collapseTextViewWithAnimation(TextView tv, int numLines) {
        // ObjectAnimator drives setMaxLines through the "maxLines" property name, stepping down
        // from the current count to numLines.
        ObjectAnimator animation = ObjectAnimator.ofInt(tv, "maxLines", numLines);
        animation.setDuration(200).start();
    }

    /**
     * Collapses the textview to the given number of lines without animation.
     */
    private void collapseTextView(TextView tv, int numLines) {
        tv.setMaxLines(numLines);
    }

    /**
     * Fetches one session by id in the background, then fills the same views that onCreate fills
     * from the intent. The Context is used for the loader, the request and the toasts.
     */
    class GetAgendaDatailsAsyncTask extends AsyncTask<String, String, String> {
        Context _ctx;
        ProgressDialog pd;
        String response;

        public GetAgendaDatailsAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        @Override
        protected void onPreExecute() {
            // The loader cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetAgendaDetails _request = new RequestGetAgendaDetails(_ctx);
            // The response is stored in a field rather than returned, so onPostExecute reads
            // response and ignores its own parameter.
            response = _request.requestInit(params[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            if(pd.isShowing())
                pd.dismiss();
            // An empty response skips all parsing and shows no message.
            if (!response.equals("")) {
                try {// jo status msg data
                    //for the data jo
                    JSONObject jo_main = new JSONObject(response);

                    String apistatus =  jo_main.getString("status");
                    // Status "1" means success, and "data" holds the session JSON as a string; any
                    // other status shows the server's "msg" as a toast.
                    if(apistatus.equals("1")){
                        JSONObject jo = new JSONObject(jo_main.getString("data"));
                        // This path reads only the keys it uses, so is_break, added_on, updated_on
                        // and is_added may be absent here although onCreate requires them.
                        agendaid = jo.getString("id");
                        jo.getString("event_id");
                        String title = jo.getString("title");
                        agendtitle = title;
                        String location = jo.getString("location");
                        String time_from = jo.getString("time_from");
                        String time_to = jo.getString("time_to");
                        String date = jo.getString("date");
                        String status = jo.getString("status");
                        String description = jo.getString("description");
                        String rating = jo.getString("rating");
                        String speakers = jo.getString("speakers");
                        String moderators = jo.getString("moderators");
                        String chair_persons =jo.getString("chair_persons");

                        ratingFloat = Float.parseFloat(rating);

                        // Same rating-to-star mapping as in onCreate.
                        if(ratingFloat==1.0f){
                            setSelectedRating(rl_rating_images, 0);
                        }else if(ratingFloat==2.0f){
                            setSelectedRating(rl_rating_images, 1);
                        }else if(ratingFloat==3.0f){
                            setSelectedRating(rl_rating_images, 2);
                        }else if(ratingFloat==4.0f){
                            setSelectedRating(rl_rating_images, 3);
                        }else if(ratingFloat==5.0f){
                            setSelectedRating(rl_rating_images, 4);
                        }

                        txt_title.setText(title);
                        txt_location.setText(location);
                        txt_desc.setText(description);

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        SimpleDateFormat requiredFormat = new SimpleDateFormat("dd MMM yyyy");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date myDate = simpleDateFormat.parse(date);

                        String finaldate = requiredFormat.format(myDate);

                        //date
                        txt_date.setText(finaldate);

                        //start and end time
                        SimpleDateFormat requiredFormatFromTime = new SimpleDateFormat("hh:mm");
                        SimpleDateFormat requiredFormatAMPM = new SimpleDateFormat("a");
                        SimpleDateFormat requiredFormatToTime = new SimpleDateFormat("hh:mm");

                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date myDateFromTime = simpleDateFormat.parse(time_from);
                        Date myDateToTime = simpleDateFormat.parse(time_to);

                        String fromtime = requiredFormatFromTime.format(myDateFromTime);
                        String fromtimeampm = requiredFormatAMPM.format(myDateFromTime);

                        String totime = requiredFormatToTime.format(myDateToTime);
                        String totimeampm = requiredFormatAMPM.format(myDateToTime);

                        txt_fromtime.setText(fromtime);
                        txt_fromtime_ampm.setText(fromtimeampm);
                        txt_totime.setText(totime);
                        txt_totime_ampm.setText(totimeampm);

                        txt_session_status.setText(status);

                        JSONArray ja_speakers = new JSONArray(speakers);

                        // Speakers are appended to list_speakers as they are in onCreate.
                        for (int i = 0; i < ja_speakers.length(); i++) {
                            JSONObject jo_speaker = new JSONObject(ja_speakers.get(i).toString());
                            String name = jo_speaker.getString("name");
                            String profile = jo_speaker.getString("profile");
                            String image = jo_speaker.getString("image");
                            String email = jo_speaker.getString("email");

                            item_speaker = new ListItemSessionSpeaker(image, name, profile, email);
                            list_speakers.add(item_speaker);
                        }

                        mAdapter.notifyDataSetChanged();

                        JSONArray ja_moderators = new JSONArray(moderators);
                        for (int i = 0; i < ja_moderators.length(); i++) {
                            JSONObject jo_moderator = new JSONObject(ja_moderators.get(i).toString());
                            jo_moderator.getString("id");
                            String name = jo_moderator.getString("name");
                            jo_moderator.getString("profile");
                            jo_moderator.getString("mobile_no");
                            jo_moderator.getString("email");
                            jo_moderator.getString("bio");
                            jo_moderator.getString("image");

                            // Same joining rules as in onCreate: ", " between moderators, and ","
                            // between chairpersons below.
                            if(i==ja_moderators.length()-1){
                                txt_moderators.setText(txt_moderators.getText() + name);
                            }else{
                                txt_moderators.setText(txt_moderators.getText() + name + ", ");
                            }
                        }
                        if(ja_moderators.length()==0){
                            rl_moderators.setVisibility(View.GONE);
                        }

                        JSONArray ja_chairmans = new JSONArray(chair_persons);
                        for (int i = 0; i < ja_chairmans.length(); i++) {
                            JSONObject jo_chairmans = new JSONObject(ja_chairmans.get(i).toString());
                            jo_chairmans.getString("id");
                            String name = jo_chairmans.getString("name");
                            jo_chairmans.getString("profile");
                            jo_chairmans.getString("mobile_no");
                            jo_chairmans.getString("email");
                            jo_chairmans.getString("bio");
                            jo_chairmans.getString("image");

                            if(i==ja_chairmans.length()-1){
                                txt_chairman.setText(txt_chairman.getText() + name);
                            }else{
                                txt_chairman.setText(txt_chairman.getText() + name + ",");
                            }
                        }
                        if(ja_chairmans.length()==0){
                            rl_chairman.setVisibility(View.GONE);
                        }
                    }else{
                        //apistatus is not "1"
                        String msg = jo_main.getString("msg");
                        CMethods.ShowToast(_ctx, msg);
                    }

                } catch (JSONException e) {
                    // A JSON or date-pattern failure leaves the views filled so far and shows the
                    // exception text as a toast.
                    e.printStackTrace();               // Json Parsing Error
                    CMethods.ShowToast(_ctx, e.toString());
                }catch (ParseException e) {
                    e.printStackTrace();
                    CMethods.ShowToast(_ctx, e.toString());
                }
            }
        }
    }

    /**
     * Posts one rating. execute takes the agenda id and then the rating as a string, and on
     * success updates the star row and ratingFloat.
     */
    class SubmitRatingAsyncTask extends AsyncTask<String, String, String> {
        Context _ctx;
        ProgressDialog pd;
        String response;

        public SubmitRatingAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        @Override
        protected void onPreExecute() {
            // Same non-cancelable loader as the details task, blocking further taps until the
            // response returns.
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestSubmitRating _request = new RequestSubmitRating(_ctx);
            // params[0] is the agenda id and params[1] the rating, in the order the dialogs pass
            // them.
            response = _request.requestInit(params[0], params[1]);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            if(pd.isShowing())
                pd.dismiss();
            // An empty response leaves the stars and ratingFloat unchanged and shows nothing.
            if (!response.equals("")) {
                try {// jo status msg
                    JSONObject jo = new JSONObject(response);

                    String apistatus =  jo.getString("status");
                    // On success, the star row and ratingFloat follow selectedrating as it is when
                    // the response arrives. A value outside 1 to 5, such as 0, changes neither,
                    // but the confirmation below still appears.
                    if(apistatus.equals("1")){
                        if(selectedrating==1){
                            setSelectedRating(rl_rating_images, 0);
                            ratingFloat = selectedrating;
                        }else if(selectedrating==2){
                            setSelectedRating(rl_rating_images, 1);
                            ratingFloat = selectedrating;
                        }else if(selectedrating==3){
                            setSelectedRating(rl_rating_images, 2);
                            ratingFloat = selectedrating;
                        }else if(selectedrating==4){
                            setSelectedRating(rl_rating_images, 3);
                            ratingFloat = selectedrating;
                        }else if(selectedrating==5){
                            setSelectedRating(rl_rating_images, 4);
                            ratingFloat = selectedrating;
                        }

                        // Names the session by agendtitle, producing a message such as "Rated
                        // Keynote with 4/5 rating!".
                        CMethods.showAlertDialogueOK(AgendaDetailsActivity.this, "Rated", "Rated "+agendtitle+" with "+selectedrating+"/5 rating!");
                    }else{
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(_ctx, msg);
                    }

                } catch (JSONException e) {
                    // A malformed response is only printed to the log, with no toast shown.
                    e.printStackTrace();               // Json Parsing Error
                }
            }
        }
    }
}
