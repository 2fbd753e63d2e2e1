/*
 * Shows a quiz's instructions and lets the user start it. The quiz's id, title, description, time
 * limit and status arrive as Intent extras. On creation GetQuizAsyncTask asks the server whether
 * the quiz can be fetched, and makes the start button visible on status 1. Tapping start runs
 * StartQuizAsyncTask, which repeats the same request and hands the returned data, the id and the
 * time limit to QuizAnsweringActivity, then closes this screen. A reply with any other status
 * shows the server's message in a modal dialog whose OK button also closes this screen.
 */
package com.quavito.conference.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavito.conference.R;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.http.RequestGetQuiz;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizInstructionsActivity extends AppCompatActivity {
    TextView txt_start,txt_desc;
    /**
     * Set once from the launching Intent in onCreate. Both tasks read id for the request, and
     * StartQuizAsyncTask forwards id and timeavailable.
     */
    String id,description,timeavailable,title,status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_instructions);

        TextView txt_toolbar_title = (TextView)findViewById(R.id.txt_toolbar_title);
        ImageView img_back = (ImageView)findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // These extras are read as strings, so the caller must put them as String values. status
        // must not be null, because it is lower-cased without a check.
        id = getIntent().getStringExtra("id");
        description = getIntent().getStringExtra("description");
        timeavailable = getIntent().getStringExtra("timeavailable");

        title = getIntent().getStringExtra("title");
        status = getIntent().getStringExtra("status");

        txt_toolbar_title.setText(title);
        txt_start = (TextView)findViewById(R.id.txt_start);
        txt_desc = (TextView)findViewById(R.id.txt_desc);

        // The comparison ignores case, so "Active" or "ACTIVE" shows the description. For example,
        // status "closed" shows "Closed" in place of the description.
        if(status.toLowerCase().equals("active"))
        {
            txt_desc.setText(description);
        }
        else
        {
            // Capitalises only the first character and leaves the rest as received, so "expired
            // soon" becomes "Expired soon". status must be non-empty here, because substring(0, 1)
            // throws on an empty string.
            String upperString = status.substring(0, 1).toUpperCase() + status.substring(1);
            txt_desc.setText(upperString);
        }
        // Each tap starts a new task. The non-cancelable loader it shows covers the screen until
        // the reply arrives.
        txt_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartQuizAsyncTask _task = new StartQuizAsyncTask(QuizInstructionsActivity.this);
                _task.execute();
            }
        });

        // Runs once per onCreate, right after the views and extras are set up, because the task
        // reads id and txt_start from this activity.
        GetQuizAsyncTask _task = new GetQuizAsyncTask(QuizInstructionsActivity.this);
        _task.execute();
    }
    /**
     * Fetches the quiz again at start time, and hands the server's data string on unparsed to
     * QuizAnsweringActivity.
     */
    class StartQuizAsyncTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String response;
        Context _ctx;

        public StartQuizAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetQuiz _request = new RequestGetQuiz(_ctx);
            // Uses the activity's id field, not params, so execute() is called with no arguments.
            response = _request.requestInit(id);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if(!response.equals(""))
            {
                try
                {
                    JSONObject jo = new JSONObject(response);

                    if(jo.getString("status").equals("1"))
                    {
                        // data is read with getString, so a JSON object or array here is passed on
                        // as its text.
                        String data = jo.getString("data");
                        Intent intent=new Intent(QuizInstructionsActivity.this, QuizAnsweringActivity.class);
                        intent.putExtra("data", data);
                        intent.putExtra("id", id);
                        intent.putExtra("timeavailable", timeavailable);
                        startActivity(intent);
                        // finish drops the instructions screen, so Back from the quiz does not
                        // return to it.
                        finish();
                    }
                    else
                    {
                        String msg = jo.getString("msg");
                        // A custom non-cancelable dialog, so the user must press OK. The title is
                        // fixed as "Message" and the body is the server's msg.
                        final Dialog dialog = new Dialog(_ctx);
                        dialog.setContentView(R.layout.alert_dialogue_ok);
                        dialog.setTitle(null);
                        dialog.setCancelable(false);
                        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
                        TextView txt_subtitle = (TextView) dialog.findViewById(R.id.txt_subtitle);
                        TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
                        txt_title.setText("Message");
                        txt_subtitle.setText(msg);
                        txt_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // OK closes both the dialog and the activity, so a quiz that
                                // cannot start leaves this screen.
                                finish();
                            }
                        });
                        // A transparent window background lets the rounded shape of the
                        // alert_dialogue_ok layout show, and the style sets the open and close
                        // animation.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
                        dialog.show();
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or lacks status or msg, ends here and leaves
                    // the screen as it is.
                    CMethods.ShowToast(_ctx, e.toString());
                }
            }
        }
    }

    /**
     * Startup availability check. It uses the same request as StartQuizAsyncTask but only reads
     * status.
     */
    class GetQuizAsyncTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String response;
        Context _ctx;

        public GetQuizAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetQuiz _request = new RequestGetQuiz(_ctx);
            // Same request and same id as StartQuizAsyncTask; only status and msg of the reply are
            // used.
            response = _request.requestInit(id);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if(!response.equals(""))
            {
                try
                {
                    JSONObject jo = new JSONObject(response);

                    // Same coercion as below: status 1 as a number or as "1" matches. Missing keys
                    // throw and are shown as a toast, leaving txt_start unchanged.
                    if(jo.getString("status").equals("1"))
                    {
                        // Only this branch shows the start button, so the user can start the quiz
                        // only after the server reports status 1.
                        txt_start.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // The non-1 path is the same closing dialog as in StartQuizAsyncTask, so
                        // an unavailable quiz shuts this screen once OK is pressed.
                        String msg = jo.getString("msg");
                        final Dialog dialog = new Dialog(_ctx);
                        dialog.setContentView(R.layout.alert_dialogue_ok);
                        dialog.setTitle(null);
                        dialog.setCancelable(false);
                        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
                        TextView txt_subtitle = (TextView) dialog.findViewById(R.id.txt_subtitle);
                        TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
                        txt_title.setText("Message");
                        txt_subtitle.setText(msg);
                        txt_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
                        dialog.show();
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                    CMethods.ShowToast(_ctx, e.toString());
                }
            }
        }
    }
}
