/*
 * Shows quiz questions in a RecyclerView, each with up to six answer rows, and submits a chosen
 * answer after a yes/no confirmation. onBindViewHolder fills a row and tags every option image
 * with the question id and its option number. A tap reads those tags and opens the confirmation
 * dialog. Confirming starts a SubmitQuizAsyncTask, which shows a non-cancelable loader and sends
 * the request in the background. On a status of "1" it shows a success alert and asks the hosting
 * MainActivity to reload the quiz.
 */
package com.quavito.conference.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavito.conference.R;
import com.quavito.conference.activities.MainActivity;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.PicassoImageHandler;
import com.quavito.conference.http.RequestSubmitQuiz;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterQuiz extends RecyclerView.Adapter<AdapterQuiz.ViewHolder>
{
    /**
     * Used for image loading, the dialogs and the submit task. After a successful submit it is
     * cast to MainActivity, so the adapter must be built with that activity as its context.
     */
    Context mContext;
    /**
     * Kept by reference, not copied: getItemCount and onBindViewHolder read this same list, so
     * changes made by its owner appear once the adapter is notified.
     */
    List<ListItemQuiz> mItems;
    public AdapterQuiz(Context ctx,List<ListItemQuiz> itList){
        mContext = ctx;
        mItems = itList;
    }
    @Override
    public AdapterQuiz.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params are resolved.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemcard_quiz, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AdapterQuiz.ViewHolder viewHolder, final int position) {
        final ListItemQuiz item = mItems.get(position);

        // Options are labelled A to F for display, but the number submitted is the digit 1 to 6: a
        // tap on the row labelled "C: " sends "3".
        viewHolder.txt_question.setText(item.getQuestion());
        viewHolder.txt_opt1.setText("A: "+item.getOpt1());
        viewHolder.txt_opt2.setText("B: "+item.getOpt2());
        viewHolder.txt_opt3.setText("C: "+item.getOpt3());
        viewHolder.txt_opt4.setText("D: "+item.getOpt4());
        viewHolder.txt_opt5.setText("E: "+item.getOpt5());
        viewHolder.txt_opt6.setText("F: "+item.getOpt6());
        // An empty picture string hides the banner. Otherwise the banner is made visible and
        // loaded with the small placeholder shown until the image arrives. Both branches set
        // visibility because a recycled holder keeps whatever the previous row left.
        if(item.getPic().equals("")){
            viewHolder.img_banner.setVisibility(View.GONE);
        }else{
            viewHolder.img_banner.setVisibility(View.VISIBLE);
            PicassoImageHandler.getSharedInstance(mContext).load(item.getPic())
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(viewHolder.img_banner);
        }

        // Each option row and its divider are hidden together when that option's raw text is
        // empty, not its prefixed label. For example, a question whose fifth and sixth options are
        // "" shows four rows and four dividers. The visible branch is needed to undo hiding left
        // on a recycled holder.
        if(item.getOpt1().equals("")){
            viewHolder.rl1.setVisibility(View.GONE);
            viewHolder.divider1.setVisibility(View.GONE);
        }else{
            viewHolder.rl1.setVisibility(View.VISIBLE);
            viewHolder.divider1.setVisibility(View.VISIBLE);
        }
        if(item.getOpt2().equals("")){
            viewHolder.rl2.setVisibility(View.GONE);
            viewHolder.divider2.setVisibility(View.GONE);
        }else{
            viewHolder.rl2.setVisibility(View.VISIBLE);
            viewHolder.divider2.setVisibility(View.VISIBLE);
        }
        if(item.getOpt3().equals("")){
            viewHolder.rl3.setVisibility(View.GONE);
            viewHolder.divider3.setVisibility(View.GONE);
        }else{
            viewHolder.rl3.setVisibility(View.VISIBLE);
            viewHolder.divider3.setVisibility(View.VISIBLE);
        }
        if(item.getOpt4().equals("")){
            viewHolder.rl4.setVisibility(View.GONE);
            viewHolder.divider4.setVisibility(View.GONE);
        }else{
            viewHolder.rl4.setVisibility(View.VISIBLE);
            viewHolder.divider4.setVisibility(View.VISIBLE);
        }
        if(item.getOpt5().equals("")){
            viewHolder.rl5.setVisibility(View.GONE);
            viewHolder.divider5.setVisibility(View.GONE);
        }else{
            viewHolder.rl5.setVisibility(View.VISIBLE);
            viewHolder.divider5.setVisibility(View.VISIBLE);
        }
        if(item.getOpt6().equals("")){
            viewHolder.rl6.setVisibility(View.GONE);
            viewHolder.divider6.setVisibility(View.GONE);
        }else{
            viewHolder.rl6.setVisibility(View.VISIBLE);
            viewHolder.divider6.setVisibility(View.VISIBLE);
        }

        // id1 holds the question id, id2 the chosen option number
        viewHolder.img_opt1.setTag(R.id.id1, item.getId());
        // The tags are rewritten on every bind, and the listener reads them from the clicked view
        // rather than from item, so a recycled view always reports the row it now shows. For
        // example, tapping img_opt3 on a question with id 42 calls alertDialogueYesNo(mContext,
        // "42", "3").
        viewHolder.img_opt1.setTag(R.id.id2, "1");
        viewHolder.img_opt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String questionid = v.getTag(R.id.id1).toString();
                String answer = v.getTag(R.id.id2).toString();
                alertDialogueYesNo(mContext,questionid,answer);
            }
        });
        viewHolder.img_opt2.setTag(R.id.id1, item.getId());
        viewHolder.img_opt2.setTag(R.id.id2, "2");
        viewHolder.img_opt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String questionid = v.getTag(R.id.id1).toString();
                String answer = v.getTag(R.id.id2).toString();
                alertDialogueYesNo(mContext,questionid,answer);
            }
        });
        viewHolder.img_opt3.setTag(R.id.id1, item.getId());
        viewHolder.img_opt3.setTag(R.id.id2, "3");
        viewHolder.img_opt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String questionid = v.getTag(R.id.id1).toString();
                String answer = v.getTag(R.id.id2).toString();
                alertDialogueYesNo(mContext,questionid,answer);
            }
        });
        viewHolder.img_opt4.setTag(R.id.id1, item.getId());
        viewHolder.img_opt4.setTag(R.id.id2, "4");
        viewHolder.img_opt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String questionid = v.getTag(R.id.id1).toString();
                String answer = v.getTag(R.id.id2).toString();
                alertDialogueYesNo(mContext,questionid,answer);
            }
        });
        viewHolder.img_opt5.setTag(R.id.id1, item.getId());
        viewHolder.img_opt5.setTag(R.id.id2, "5");
        viewHolder.img_opt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String questionid = v.getTag(R.id.id1).toString();
                String answer = v.getTag(R.id.id2).toString();
                alertDialogueYesNo(mContext,questionid,answer);
            }
        });
        viewHolder.img_opt6.setTag(R.id.id1, item.getId());
        viewHolder.img_opt6.setTag(R.id.id2, "6");
        viewHolder.img_opt6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String questionid = v.getTag(R.id.id1).toString();
                String answer = v.getTag(R.id.id2).toString();
                alertDialogueYesNo(mContext,questionid,answer);
            }
        });
    }
    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it always matches what
        // onBindViewHolder can index.
        return mItems.size();
    }
    /**
     * Looks up every child view once, when the row is inflated, so binding only sets values and
     * never searches the view tree.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView img_banner;
        public TextView txt_question;
        public TextView txt_opt1;
        public TextView txt_opt2;
        public TextView txt_opt3;
        public TextView txt_opt4;
        public TextView txt_opt5;
        public TextView txt_opt6;
        /**
         * The six option images are the tap targets; each carries its question id and option
         * number as tags set during binding.
         */
        ImageView img_opt1;
        ImageView img_opt2;
        ImageView img_opt3;
        ImageView img_opt4;
        ImageView img_opt5;
        ImageView img_opt6;
        /**
         * Each rl row is hidden or shown together with the divider of the same number, depending
         * on whether that option's text is empty.
         */
        public RelativeLayout rl1;
        public RelativeLayout rl2;
        public RelativeLayout rl3;
        public RelativeLayout rl4;
        public RelativeLayout rl5;
        public RelativeLayout rl6;
        TextView divider1;
        TextView divider2;
        TextView divider3;
        TextView divider4;
        TextView divider5;
        TextView divider6;

        public ViewHolder(View itemView) {
            super(itemView);
            img_banner = (ImageView)itemView.findViewById(R.id.img_banner);
            txt_question = (TextView)itemView.findViewById(R.id.txt_question);
            txt_opt1 = (TextView)itemView.findViewById(R.id.txt_opt1);
            txt_opt2 = (TextView)itemView.findViewById(R.id.txt_opt2);
            txt_opt3 = (TextView)itemView.findViewById(R.id.txt_opt3);
            txt_opt4 = (TextView)itemView.findViewById(R.id.txt_opt4);
            txt_opt5 = (TextView)itemView.findViewById(R.id.txt_opt5);
            txt_opt6 = (TextView)itemView.findViewById(R.id.txt_opt6);
            rl1 = (RelativeLayout)itemView.findViewById(R.id.rl1);
            rl2 = (RelativeLayout)itemView.findViewById(R.id.rl2);
            rl3 = (RelativeLayout)itemView.findViewById(R.id.rl3);
            rl4 = (RelativeLayout)itemView.findViewById(R.id.rl4);
            rl5 = (RelativeLayout)itemView.findViewById(R.id.rl5);
            rl6 = (RelativeLayout)itemView.findViewById(R.id.rl6);
            img_opt1 = (ImageView)itemView.findViewById(R.id.img_opt1);
            img_opt2 = (ImageView)itemView.findViewById(R.id.img_opt2);
            img_opt3 = (ImageView)itemView.findViewById(R.id.img_opt3);
            img_opt4 = (ImageView)itemView.findViewById(R.id.img_opt4);
            img_opt5 = (ImageView)itemView.findViewById(R.id.img_opt5);
            img_opt6 = (ImageView)itemView.findViewById(R.id.img_opt6);
            divider1 = (TextView)itemView.findViewById(R.id.divider1);
            divider2 = (TextView)itemView.findViewById(R.id.divider2);
            divider3 = (TextView)itemView.findViewById(R.id.divider3);
            divider4 = (TextView)itemView.findViewById(R.id.divider4);
            divider5 = (TextView)itemView.findViewById(R.id.divider5);
            divider6 = (TextView)itemView.findViewById(R.id.divider6);
        }
    }
    /**
     * Builds a custom confirmation dialog from its own layout. Yes closes it and starts a new
     * SubmitQuizAsyncTask; an AsyncTask instance can run only once, so each confirmation needs a
     * fresh one. No only closes it, and nothing is sent.
     */
    public void alertDialogueYesNo(Context ctx,final String questionid,final String answer){
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.alert_dialogue_yesno);
        dialog.setTitle(null);
        TextView txt_title = (TextView)dialog.findViewById(R.id.txt_title);
        TextView txt_subtitle = (TextView)dialog.findViewById(R.id.txt_subtitle);
        TextView txt_yes = (TextView)dialog.findViewById(R.id.txt_yes);
        TextView txt_no = (TextView)dialog.findViewById(R.id.txt_no);

        txt_title.setText("Confirmation");
        txt_subtitle.setText("Are you sure you want to sumbit this answer?");

        txt_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SubmitQuizAsyncTask _task = new SubmitQuizAsyncTask(mContext);
                // The order matters: the question id becomes params[0] and the answer becomes
                // params[1] in doInBackground.
                _task.execute(questionid,answer);
            }

        });
        txt_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }

        });
        // A fully transparent window, so only the layout's own background shows around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The animation style is set through the window attributes before show(), so it applies
        // when the dialog first appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
        dialog.show();
    }
    /**
     * The two String parameters are the question id and the chosen option number. The server reply
     * is passed to onPostExecute through the response field, not through the return value.
     */
    class SubmitQuizAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        Context _ctx;
        String response;
        ImageView img_add;

        public SubmitQuizAsyncTask(Context _context){
            _ctx = _context;
        }
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. setCancelable(false) keeps the back
            // button from closing the loader, so it stays until onPostExecute dismisses it.
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread. The request's reply is stored in response, and null is
            // returned, so the file_url argument of onPostExecute is always null.
            RequestSubmitQuiz _request = new RequestSubmitQuiz(_ctx);
            response = _request.requestInit(params[0],params[1]);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * After the answer is submitted, reports the result
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // The check avoids dismissing a loader that is no longer showing.
            if(pd.isShowing()){
                pd.dismiss();
            }
            // With an empty reply, the loader closes and nothing else is shown. Otherwise the
            // reply is parsed as a JSON object. A status of "1" shows the success alert and
            // reloads the quiz. Any other status shows the msg text as a toast. A missing key or
            // unparsable reply raises JSONException, which is only printed, so the user sees
            // nothing.
            if(!response.equals("")){
                try {
                    JSONObject jo = new JSONObject(response);
                    if(jo.getString("status").equals("1")){
                        CMethods.showAlertDialogueOK(mContext,"Success","Your answer submitted successfully");

                        ((MainActivity)mContext).reloadQuiz();
                    }else{
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(mContext,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
