/*
 * Shows one speaker's profile from a JSON string passed in the launching intent, then loads that
 * speaker's sessions in the background and lists them below the profile. onCreate fills the name,
 * profile, photo and bio from the "data" extra. It then wires the back button and a MORE/LESS
 * toggle on the bio, attaches an empty adapter to the RecyclerView, and starts
 * GetSpeakerDetailsAsyncTask, which requests sessions using the "id" extra. The task's
 * onPostExecute parses the server reply on the UI thread and appends each non-break agenda item to
 * list_agendas, a list the adapter shares. It then shows or hides the sessions section depending
 * on whether any rows were added.
 */
package com.quavito.conference.activities;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.quavito.conference.adapters.AdapterSpakerAgendas;
import com.quavito.conference.adapters.ListItemSpeakerAgenda;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.Logger;
import com.quavito.conference.helperclasses.PicassoImageHandler;
import com.quavito.conference.http.RequestGetSpeakerDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakersDetailsActivity extends AppCompatActivity {
    ImageView img_back;
    ImageView img_speaker_pic;
    TextView txt_toolbar_title;
    TextView txt_name, txt_degree;
    TextView txt_desc, txt_desc_readmore;
    RelativeLayout rl_degree,rl_conducting_sessions;

    /**
     * id keys the server request for the speaker's sessions, and data is the speaker JSON shown in
     * the header; both are read from intent extras in onCreate.
     */
    String id, data;

    // RecyclerView
    RecyclerView recyclerview;
    /**
     * Shared by reference with the adapter; the task appends rows here and then calls
     * notifyDataSetChanged instead of giving the adapter a new list.
     */
    List<ListItemSpeakerAgenda> list_agendas;
    /**
     * Only a temporary for the row being built in onPostExecute; it holds the last row added.
     */
    ListItemSpeakerAgenda item_agenda;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;

    /**
     * 0 while the bio is collapsed to two lines and 1 while it is expanded; the read-more click
     * flips it together with the MORE/LESS label.
     */
    int overview_flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_speakers_details);

        txt_toolbar_title = (TextView) findViewById(R.id.txt_toolbar_title);
        txt_toolbar_title.setText("DETAILS");

        img_back = (ImageView) findViewById(R.id.img_back);
        img_speaker_pic = (ImageView) findViewById(R.id.img_speaker_pic);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_degree = (TextView) findViewById(R.id.txt_degree);
        txt_desc = (TextView) findViewById(R.id.txt_desc);
        txt_desc_readmore = (TextView) findViewById(R.id.txt_desc_readmore);
        rl_degree = (RelativeLayout) findViewById(R.id.rl_degree);
        rl_conducting_sessions = (RelativeLayout) findViewById(R.id.rl_conducting_sessions);

        id = getIntent().getStringExtra("id");
        data = getIntent().getStringExtra("data");

        // Every getString runs before any view is set, so a missing key or malformed JSON jumps to
        // the catch and leaves the whole header at its layout defaults; the catch only logs.
        try{
            JSONObject jo_speaker = new JSONObject(data);

            // These keys must be present even though their values are not shown
            jo_speaker.getString("id");
            String name = jo_speaker.getString("name");
            String profile = jo_speaker.getString("profile");
            jo_speaker.getString("mobile_no");
            jo_speaker.getString("email");
            String image = jo_speaker.getString("image");
            String bio = jo_speaker.getString("bio");

            // An empty bio hides both the text and its MORE button, so no empty expandable block
            // is shown.
            if(bio.equals("")){
                txt_desc.setVisibility(View.GONE);
                txt_desc_readmore.setVisibility(View.GONE);
            } else {
                txt_desc.setVisibility(View.VISIBLE);
                txt_desc_readmore.setVisibility(View.VISIBLE);
                txt_desc.setText(bio);
            }

            txt_name.setText(name);
            txt_degree.setText(profile);
            // The placeholder drawable shows until the image at the "image" URL loads.
            PicassoImageHandler.getSharedInstance(this).load(image).placeholder(R.drawable.img_placeholder_small).into(img_speaker_pic);
            // rl_degree is made visible only after the whole speaker object has parsed.
            rl_degree.setVisibility(View.VISIBLE);

        } catch (Exception ex){
            Logger.log(ex.toString());
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Start collapsed at two lines without animation; the toggle below animates between this
        // height and the full text.
        collapseTextView(txt_desc, 2);
        txt_desc_readmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // RecyclerView
        recyclerview = (RecyclerView)findViewById(R.id.recyclerview);
        list_agendas = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(SpeakersDetailsActivity.this);
        recyclerview.setLayoutManager(mLayoutManager);
        mAdapter = new AdapterSpakerAgendas(SpeakersDetailsActivity.this, list_agendas);
        recyclerview.setAdapter(mAdapter);

        // The task runs after the adapter is attached, so onPostExecute can fill list_agendas and
        // notify the adapter in place.
        GetSpeakerDetailsAsyncTask _task = new GetSpeakerDetailsAsyncTask(SpeakersDetailsActivity.this);
        _task.execute();

    }

    private void expandTextView(TextView tv) {
        // Animates maxLines from its current value to tv.getLineCount() over 500 ms, for example
        // from 2 up to 7 for a seven-line bio.
        ObjectAnimator animation = ObjectAnimator.ofInt(tv, "maxLines", tv.getLineCount());
        animation.setDuration(500).start();
    }

    private void collapseTextViewWithAnimation(TextView tv, int numLines) {
        // Animates maxLines back down to numLines in 200 ms, faster than expanding.
        ObjectAnimator animation = ObjectAnimator.ofInt(tv, "maxLines", numLines);
        animation.setDuration(200).start();
    }

    private void collapseTextView(TextView tv, int numLines) {
        tv.setMaxLines(numLines);
    }

    /**
     * Reads and writes the outer activity's fields (id, list_agendas, mAdapter,
     * rl_conducting_sessions), so it must start only after onCreate has set them.
     */
    class GetSpeakerDetailsAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        Context _ctx;
        String response;

        public GetSpeakerDetailsAsyncTask(Context context) {
            this._ctx = context;
        }

        @Override
        protected void onPreExecute() {
            // The non-cancelable loader covers the screen until onPostExecute dismisses it.
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetSpeakerDetails _request = new RequestGetSpeakerDetails(_ctx);
            // The reply is stored in the response field, and null is returned, so onPostExecute
            // ignores its argument and reads response instead.
            response = _request.requestInit(id);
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
            // An empty reply skips all parsing, so the list stays empty and the sessions section
            // keeps its layout visibility.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.getString("status");
                    if (status.equals("1")) {

                        // "data" is an array of groups, and each group has its own "agenda_items"
                        // array; the two loops flatten every group into one list.
                        JSONArray ja_data = new JSONArray(jo.getString("data"));
                        for (int i = 0; i < ja_data.length(); i++) {
                            JSONObject jo_item = new JSONObject(ja_data.get(i).toString());
                            JSONArray ja_items = new JSONArray(jo_item.getString("agenda_items"));
                            for (int j = 0; j < ja_items.length(); j++) {
                                JSONObject jo_agenda = new JSONObject(ja_items.get(j).toString());
                               String title = jo_agenda.getString("title");
                               String location = jo_agenda.getString("location");
                               String time_from = jo_agenda.getString("time_from");
                               String time_to = jo_agenda.getString("time_to");
                               String date = jo_agenda.getString("date");
                               String is_break = jo_agenda.getString("is_break");


                                // Input strings use "dd-MM-yyyy HH:mm:ss" and are read as UTC,
                                // while the output formats use the device's default zone, so the
                                // shown date and times are in local time.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                SimpleDateFormat requiredFormat = new SimpleDateFormat("dd MMM yyyy");
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date myDate = simpleDateFormat.parse(date);
                                String finaldate = requiredFormat.format(myDate);

                                // time_from and time_to must use the same full date-time pattern
                                // as date; only the hh:mm a part is kept, so 14:30 UTC becomes
                                // "02:30 PM" on a device set to UTC.
                                SimpleDateFormat requiredFormatFromToTime = new SimpleDateFormat("hh:mm a");
                                Date myDateFromTime = simpleDateFormat.parse(time_from);
                                Date myDateToTime = simpleDateFormat.parse(time_to);
                                String fromtime = requiredFormatFromToTime.format(myDateFromTime);
                                String totime = requiredFormatFromToTime.format(myDateToTime);

                                // The result is the formatted date, a comma, and then the two
                                // times joined by a dash, such as "…, 09:00 AM-10:30 AM".
                                String finaltime_str = finaldate + ", "+ fromtime + "-" + totime;

                                // Only items with is_break "0" become rows, so breaks and any
                                // other value are left out of the speaker's sessions.
                                if(is_break.equals("0")){
                                    item_agenda = new ListItemSpeakerAgenda(title, location, finaltime_str);
                                    list_agendas.add(item_agenda);
                                }
                            }
                        }
                        // This is reached only if every item parsed; a JSON or date error jumps to
                        // the catch and skips both the notify and the visibility update.
                        mAdapter.notifyDataSetChanged();
                        if(list_agendas.size()>0){
                            rl_conducting_sessions.setVisibility(View.VISIBLE);
                        } else {
                            rl_conducting_sessions.setVisibility(View.GONE);
                        }
                    } else {
                        // Any status other than "1" toasts the server's msg; a missing msg key
                        // throws, and the catch only prints it.
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(SpeakersDetailsActivity.this, msg);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
