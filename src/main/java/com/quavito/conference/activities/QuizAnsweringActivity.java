/*
 * Runs a timed multiple-choice quiz: the question list arrives as a JSON string in the launching
 * intent, is parsed into ListItemQuiz items, and each question is shown with up to six option
 * rows. A Runnable reposted on a Handler every second counts down the time for each question. When
 * the time reaches zero, or when the submit button is tapped, the selected option number and the
 * seconds spent are appended to two parallel lists and the next question is shown. After the last
 * question those lists are joined with the question ids into a JSON array and sent through
 * SubmitQuizAsyncTask, whose result dialog closes the activity. onPause stops the countdown, and
 * onResume deducts the wall-clock time spent away before restarting it.
 */
package com.quavito.conference.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavito.conference.R;
import com.quavito.conference.adapters.ListItemQuiz;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.Logger;
import com.quavito.conference.helperclasses.PicassoImageHandler;
import com.quavito.conference.helperclasses.SharedPreferenceManager;
import com.quavito.conference.http.RequestSubmitQuiz;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All quiz progress lives in fields of this activity and is touched only from main-thread
 * callbacks: the Handler tick, click listeners, lifecycle methods and the task's onPostExecute.
 */
public class QuizAnsweringActivity extends AppCompatActivity {



    public ImageView img_banner;
    public TextView txt_toolbar_title,txt_counter, txt_question,txt_opt1,txt_opt2,txt_opt3,txt_opt4,txt_opt5,txt_opt6,txt_submit;
    /**
     * Each rl row is the tappable area for one option; tapping it stores that option's number in
     * answer and switches the matching img_opt icon to the selected tick.
     */
    public RelativeLayout rl1,rl2,rl3,rl4,rl5,rl6;
    public ImageView img_opt1,img_opt2,img_opt3,img_opt4,img_opt5,img_opt6;
    /**
     * Each divider is hidden or shown together with its option row, so a missing option leaves no
     * stray separator.
     */
    TextView divider1,divider2,divider3,divider4,divider5,divider6;
    SharedPreferenceManager spm;
    List<ListItemQuiz> list_quiz;
    ListItemQuiz item_quiz;
    String data;
    String quizid;
    /**
     * Seconds allowed per question; onCreate replaces this default with the intent's timeavailable
     * extra.
     */
    long timeavailable = 10;
    /**
     * Zero-based index of the question on screen. It also equals the number of answers recorded so
     * far, because every advance appends one entry to each answer list before incrementing it.
     */
    int questionCounter=0;
    /**
     * Milliseconds left for the current question, reset to timeavailable * countDownInterval on
     * each advance. It can go below zero after a long pause, and the next tick treats that as a
     * time-out.
     */
    long millisInFuture;
    /**
     * Serves both as the tick delay and as the seconds-to-milliseconds factor, so changing it
     * changes both the tick rate and the total time per question.
     */
    long countDownInterval=1000;
    Runnable counterRunnable;
    /**
     * These are parallel lists indexed by question position: entry i holds the option number
     * chosen for question i, or an empty string if none was chosen, and the seconds counted for
     * it, as a string.
     */
    List<String> list_selectedopt;
    List<String> list_timetaken;
    /**
     * Counts ticks, so it only grows while the countdown runs; onResume takes time spent paused
     * off millisInFuture but does not add it here.
     */
    long timetaken=0;
    /**
     * Empty until an option row is tapped; after that it holds that row's option number from tag
     * id2, "1" to "6", and every advance clears it.
     */
    String answer="";
    /**
     * Created with no Looper argument, so its posts run on the thread that builds the activity,
     * which is the same thread that touches the views.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_answering);
        spm=new SharedPreferenceManager(QuizAnsweringActivity.this);
        img_banner=(ImageView)findViewById(R.id.img_banner);
        txt_question=(TextView) findViewById(R.id.txt_question);
        txt_toolbar_title=(TextView) findViewById(R.id.txt_toolbar_title);
        txt_opt1=(TextView) findViewById(R.id.txt_opt1);
        txt_opt2=(TextView) findViewById(R.id.txt_opt2);
        txt_opt3=(TextView) findViewById(R.id.txt_opt3);
        txt_opt4=(TextView) findViewById(R.id.txt_opt4);
        txt_opt5=(TextView) findViewById(R.id.txt_opt5);
        txt_opt6=(TextView) findViewById(R.id.txt_opt6);
        txt_submit=(TextView) findViewById(R.id.txt_submit);
        txt_counter=(TextView) findViewById(R.id.txt_counter);
        rl1=(RelativeLayout)findViewById(R.id.rl1);
        rl2=(RelativeLayout)findViewById(R.id.rl2);
        rl3=(RelativeLayout)findViewById(R.id.rl3);
        rl4=(RelativeLayout)findViewById(R.id.rl4);
        rl5=(RelativeLayout)findViewById(R.id.rl5);
        rl6=(RelativeLayout)findViewById(R.id.rl6);
        img_opt1=(ImageView) findViewById(R.id.img_opt1);
        img_opt2=(ImageView) findViewById(R.id.img_opt2);
        img_opt3=(ImageView) findViewById(R.id.img_opt3);
        img_opt4=(ImageView) findViewById(R.id.img_opt4);
        img_opt5=(ImageView) findViewById(R.id.img_opt5);
        img_opt6=(ImageView) findViewById(R.id.img_opt6);
        divider1=(TextView)findViewById(R.id.divider1);
        divider2=(TextView)findViewById(R.id.divider2);
        divider3=(TextView)findViewById(R.id.divider3);
        divider4=(TextView)findViewById(R.id.divider4);
        divider5=(TextView)findViewById(R.id.divider5);
        divider6=(TextView)findViewById(R.id.divider6);
        list_quiz= new ArrayList<>();
        list_selectedopt= new ArrayList<>();
        list_timetaken= new ArrayList<>();

        // The intent must carry data as a JSON array string, id as the quiz id and timeavailable
        // as a decimal string. A missing or non-numeric timeavailable makes Long.parseLong throw,
        // and onCreate fails.
        data=getIntent().getStringExtra("data");
        quizid=getIntent().getStringExtra("id");
        timeavailable = Long.parseLong(getIntent().getStringExtra("timeavailable"));
        // With timeavailable 10 this gives 10 * 1000 = 10000 ms for the first question.
        millisInFuture=timeavailable*countDownInterval;
        // Runs before the Runnable exists, so showing the first question does not depend on the
        // timer. If parsing fails, list_quiz may be empty or partial and no question is shown.
        loadData();
        counterRunnable=new Runnable() {
            @Override
            public void run() {
                // On time-out, the current answer, possibly empty, is recorded exactly as the
                // submit button would record it.
                if(millisInFuture<=0){
                    //timed out
                    Logger.log("done");
                    list_selectedopt.add(answer);
                    list_timetaken.add(""+timetaken);
                    //after answer added
                    answer="";
                    timetaken=0;
                    txt_counter.setText("0 sec");
                    questionCounter++;
                    millisInFuture=timeavailable*countDownInterval;
                    // When the advance moves past the last question the tick is not reposted,
                    // which stops the countdown for good.
                    if(questionCounter >= list_quiz.size()){
                        //quiz end
                        handler.removeCallbacks(this);
                        //submit answers to server
                        try{
                            JSONArray ja= new JSONArray();

                            // Relies on list_selectedopt and list_timetaken holding one entry per
                            // question in order, so index i of all three lists refers to the same
                            // question.
                            for (int i=0;i< list_quiz.size();i++){
                                JSONObject jo= new JSONObject();
                                jo.put("answer", list_selectedopt.get(i));
                                jo.put("question_id", list_quiz.get(i).getId());
                                jo.put("answer_time", list_timetaken.get(i));
                                ja.put(jo);
                            }

                            // The array is sent as a string together with quizid, and the task
                            // passes both to RequestSubmitQuiz as its two arguments.
                            SubmitQuizAsyncTask _task = new SubmitQuizAsyncTask(QuizAnsweringActivity.this);
                            _task.execute(quizid,ja.toString());
                        }catch (Exception ex){
                            CMethods.ShowToast(QuizAnsweringActivity.this,ex.toString());
                        }
                        // This toast appears whenever the time-out path ends the quiz, even if
                        // building the payload threw.
                        CMethods.ShowToast(QuizAnsweringActivity.this,"Quiz ended");
                    }else{
                        // Showing the next question resets the option ticks and the counter label
                        // before the next tick fires a second later.
                        showQuestion(questionCounter);
                        handler.postDelayed(this,countDownInterval);
                    }
                }else {
                    // Integer division floors the remaining time. With 10000 ms the ticks show 10,
                    // 9 … 1 sec, and the tick that then finds 0 records the answer. Counting the
                    // first delayed post, a question left alone lasts about eleven seconds and
                    // ends with timetaken 10.
                    long sec = millisInFuture / 1000;
                    Logger.log(Long.toString(sec)+" seconds remain");
                    txt_counter.setText(Long.toString(sec)+" sec");
                    millisInFuture -= countDownInterval;
                    timetaken+=1;
                    handler.postDelayed(this, countDownInterval);
                }
            }
        };
        // The first tick fires one second after creation, and it also shows the full time. The
        // label set by showQuestion therefore reads "10 sec" for two seconds when timeavailable is
        // 10.
        handler.postDelayed(counterRunnable,countDownInterval);

        //submit answer call
        txt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping submit records the current answer even when no option was chosen, so an
                // unanswered question is sent as an empty string with the seconds counted so far.
                list_selectedopt.add(answer);
                list_timetaken.add(""+timetaken);
                //after answer added
                handler.removeCallbacks(counterRunnable);
                // The pending tick was removed just above, so it cannot fire against the reset
                // values. The counter advances before the end-of-quiz check.
                questionCounter++;
                millisInFuture=timeavailable*countDownInterval;
                answer="";
                timetaken=0;
                // After the last question no tick is reposted, so the countdown stays stopped
                // while the submission runs.
                if(questionCounter >= list_quiz.size()){
                    //quiz end
                    handler.removeCallbacks(counterRunnable);
                    //submit answers to server
                    try{
                        JSONArray ja= new JSONArray();

                        for (int i=0;i< list_quiz.size();i++){
                            JSONObject jo= new JSONObject();
                            jo.put("answer", list_selectedopt.get(i));
                            jo.put("question_id", list_quiz.get(i).getId());
                            jo.put("answer_time", list_timetaken.get(i));
                            ja.put(jo);
                        }

                        SubmitQuizAsyncTask _task = new SubmitQuizAsyncTask(QuizAnsweringActivity.this);
                        _task.execute(quizid,ja.toString());
                    }catch (Exception ex){
                        CMethods.ShowToast(QuizAnsweringActivity.this,ex.toString());
                    }
                }else{
                    // Reposting the tick here starts the next question's countdown one second from
                    // now, matching the time-out path.
                    showQuestion(questionCounter);
                    handler.postDelayed(counterRunnable,countDownInterval);
                }
            }
        });
    }
    public void loadData(){
        // Clearing first lets loadData be called again to rebuild the list from data without
        // duplicates.
        list_quiz.clear();

        try{
            // A JSON parse error or any missing key throws into the catch below, which shows the
            // exception text as a toast. Questions parsed before the failure stay in list_quiz,
            // but none is displayed.
            JSONArray ja_questions=new JSONArray(data);
            if(ja_questions.length()!=0){
                for (int i=0;i<ja_questions.length();i++){
                    // Each element is turned back into text and parsed again as an object. Every
                    // question must carry id, question, option_1 to option_6 and image, because
                    // getString throws when a key is absent.
                    JSONObject jo_question=new JSONObject(ja_questions.get(i).toString());
                    String  id=jo_question.getString("id");
                    String question=jo_question.getString("question");
                    String opt1=jo_question.getString("option_1");
                    String opt2=jo_question.getString("option_2");
                    String opt3=jo_question.getString("option_3");
                    String opt4=jo_question.getString("option_4");
                    String opt5=jo_question.getString("option_5");
                    String opt6=jo_question.getString("option_6");
                    String pic=jo_question.getString("image");
                    item_quiz=new ListItemQuiz(id,pic,question,opt1,opt2,opt3,opt4,opt5,opt6);
                    list_quiz.add(item_quiz);
                }

                //first question
                showQuestion(0);
            }

        }catch (Exception ex){
            CMethods.ShowToast(QuizAnsweringActivity.this,ex.toString());
        }
    }

    public void showQuestion(int index){
        // Throws IndexOutOfBoundsException when index is not below list_quiz.size(), so every
        // caller checks the size or questionCounter first.
        ListItemQuiz item = list_quiz.get(index);
        txt_question.setText(item.getQuestion());
        txt_opt1.setText("A: "+item.getOpt1());
        txt_opt2.setText("B: "+item.getOpt2());
        txt_opt3.setText("C: "+item.getOpt3());
        txt_opt4.setText("D: "+item.getOpt4());
        txt_opt5.setText("E: "+item.getOpt5());
        txt_opt6.setText("F: "+item.getOpt6());

        // Each view gets its own freshly loaded instance of the platform slide_out_right
        // animation.
        txt_question.startAnimation(AnimationUtils.loadAnimation(QuizAnsweringActivity.this,android.R.anim.slide_out_right));
        txt_opt1.startAnimation(AnimationUtils.loadAnimation(QuizAnsweringActivity.this,android.R.anim.slide_out_right));
        txt_opt2.startAnimation(AnimationUtils.loadAnimation(QuizAnsweringActivity.this,android.R.anim.slide_out_right));
        txt_opt3.startAnimation(AnimationUtils.loadAnimation(QuizAnsweringActivity.this,android.R.anim.slide_out_right));
        txt_opt4.startAnimation(AnimationUtils.loadAnimation(QuizAnsweringActivity.this,android.R.anim.slide_out_right));
        txt_opt5.startAnimation(AnimationUtils.loadAnimation(QuizAnsweringActivity.this,android.R.anim.slide_out_right));
        txt_opt6.startAnimation(AnimationUtils.loadAnimation(QuizAnsweringActivity.this,android.R.anim.slide_out_right));


        //image
        if(item.getPic().equals("")){
            // An empty image string hides the banner; otherwise the shared image loader fetches
            // the picture into it, showing the small placeholder until it arrives.
            img_banner.setVisibility(View.GONE);
        }else{
            img_banner.setVisibility(View.VISIBLE);
            PicassoImageHandler.getSharedInstance(QuizAnsweringActivity.this)
                    .load(item.getPic())
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(img_banner);
        }

        //option visibility
        if(item.getOpt1().equals("")){
            // An option with empty text has its row and divider hidden, so a question may offer
            // fewer than six choices. Each row is set both ways because the same views are reused
            // across questions.
            rl1.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        }else{
            rl1.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
        }
        if(item.getOpt2().equals("")){
            rl2.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        }else{
            rl2.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
        }
        if(item.getOpt3().equals("")){
            rl3.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
        }else{
            rl3.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
        }
        if(item.getOpt4().equals("")){
            rl4.setVisibility(View.GONE);
            divider4.setVisibility(View.GONE);
        }else{
            rl4.setVisibility(View.VISIBLE);
            divider4.setVisibility(View.VISIBLE);
        }
        if(item.getOpt5().equals("")){
            rl5.setVisibility(View.GONE);
            divider5.setVisibility(View.GONE);
        }else{
            rl5.setVisibility(View.VISIBLE);
            divider5.setVisibility(View.VISIBLE);
        }
        if(item.getOpt6().equals("")){
            rl6.setVisibility(View.GONE);
            divider6.setVisibility(View.GONE);
        }else{
            rl6.setVisibility(View.VISIBLE);
            divider6.setVisibility(View.VISIBLE);
        }


        //for option tick

        rl1.setTag(R.id.id1, item.getId());
        // Tag id2 carries the option number that a tap copies into answer. Listeners are replaced
        // for each question, so only the most recently registered one fires.
        rl1.setTag(R.id.id2, "1");
        rl1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selecting a row sets only its own icon to the selected tick and every other icon
                // to unselected, so at most one option looks chosen; tapping another row
                // overwrites answer.
                answer=v.getTag(R.id.id2).toString();
                img_opt1.setImageResource(R.drawable.icon_add_tick_selected);
                img_opt2.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt3.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt4.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt5.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt6.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
            }
        });

        rl2.setTag(R.id.id1, item.getId());
        rl2.setTag(R.id.id2, "2");
        rl2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                answer=v.getTag(R.id.id2).toString();
                img_opt1.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt2.setImageResource(R.drawable.icon_add_tick_selected);
                img_opt3.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt4.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt5.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt6.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
            }
        });

        rl3.setTag(R.id.id1, item.getId());
        rl3.setTag(R.id.id2, "3");
        rl3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                answer=v.getTag(R.id.id2).toString();
                img_opt1.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt2.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt3.setImageResource(R.drawable.icon_add_tick_selected);
                img_opt4.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt5.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt6.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
            }
        });

        rl4.setTag(R.id.id1, item.getId());
        rl4.setTag(R.id.id2, "4");
        rl4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                answer=v.getTag(R.id.id2).toString();
                img_opt1.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt2.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt3.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt4.setImageResource(R.drawable.icon_add_tick_selected);
                img_opt5.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt6.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
            }
        });

        rl5.setTag(R.id.id1, item.getId());
        rl5.setTag(R.id.id2, "5");
        rl5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                answer=v.getTag(R.id.id2).toString();
                img_opt1.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt2.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt3.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt4.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt5.setImageResource(R.drawable.icon_add_tick_selected);
                img_opt6.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
            }
        });

        rl6.setTag(R.id.id1, item.getId());
        rl6.setTag(R.id.id2, "6");
        rl6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                answer=v.getTag(R.id.id2).toString();
                img_opt1.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt2.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt3.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt4.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt5.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
                img_opt6.setImageResource(R.drawable.icon_add_tick_selected);
            }
        });
        //for actual counter
        txt_counter.setText(timeavailable+" sec");
        //common
        txt_toolbar_title.setText("Question " + (index+1));
        // Every icon starts unselected for the new question, matching answer being empty at that
        // point. The counter label above is reset to the full time before any tick for this
        // question.
        img_opt1.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
        img_opt2.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
        img_opt3.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
        img_opt4.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
        img_opt5.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
        img_opt6.setImageResource(R.drawable.icon_agenda_add_tick_unselected);
    }

    /**
     * Shows a confirmation dialog. Yes starts SubmitQuizAsyncTask with questionid and answer as
     * its two parameters, and no leaves everything unchanged. ctx only hosts the dialog, while the
     * task always uses this activity as its context.
     */
    public void alertDialogueYesNo(Context ctx,final String questionid, final String answer) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.alert_dialogue_yesno);
        dialog.setTitle(null);
        TextView txt_title = (TextView)dialog.findViewById(R.id.txt_title);
        TextView txt_subtitle = (TextView)dialog.findViewById(R.id.txt_subtitle);
        TextView txt_yes= (TextView)dialog.findViewById(R.id.txt_yes);
        TextView txt_no= (TextView)dialog.findViewById(R.id.txt_no);
        txt_title.setText("Confirmation");
        txt_subtitle.setText("Are you sure you want to sumbit this answer?");
        txt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SubmitQuizAsyncTask _task = new SubmitQuizAsyncTask(QuizAnsweringActivity.this);
                _task.execute(questionid,answer);
            }
        });
        txt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame. The window animation style is set before show so it applies when the
        // dialog opens.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
        dialog.show();

    }
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity closes only when yes is tapped, while
        // no just dismisses the dialog and the countdown keeps running behind it.
        final Dialog dialog = new Dialog(QuizAnsweringActivity.this);
        dialog.setContentView(R.layout.alert_dialogue_yesno);
        dialog.setTitle(null);
        TextView txt_title = (TextView)dialog.findViewById(R.id.txt_title);
        TextView txt_subtitle = (TextView)dialog.findViewById(R.id.txt_subtitle);
        TextView txt_yes= (TextView)dialog.findViewById(R.id.txt_yes);
        TextView txt_no= (TextView)dialog.findViewById(R.id.txt_no);
        txt_title.setText("Message");
        txt_subtitle.setText("Exiting this page will end Quiz, are you sure you want to exit ?");
        txt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // finish goes through the normal lifecycle, so onPause removes the pending tick.
                // No answers are submitted on this path.
                finish();
            }
        });
        txt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
        dialog.show();
    }
    /**
     * Wall-clock time in milliseconds recorded in onPause and read back in onResume to measure the
     * time away.
     */
    long timeinmillis;
    /**
     * Distinguishes a resume after a pause from the first onResume after onCreate, which must not
     * post a second tick because onCreate already posted one.
     */
    boolean onpausecalled=false;
    @Override
    protected void onPause() {
        super.onPause();
        onpausecalled=true;
        // Removing the tick stops the countdown while the activity is not in the foreground;
        // otherwise the pending post would keep updating the screen and advancing questions.
        handler.removeCallbacks(counterRunnable);
        Calendar c = Calendar.getInstance();
        timeinmillis = c.getTimeInMillis();
        Logger.log("pause at: "+timeinmillis);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(onpausecalled){
            onpausecalled=false;
            Calendar c = Calendar.getInstance();
            long resumedmillis = c.getTimeInMillis();
            Logger.log("resumed at: "+resumedmillis);
            // Only whole seconds are deducted: a 3700 ms absence gives 3 s, so 3000 ms comes off
            // millisInFuture and the extra 700 ms are not counted.
            long diff = resumedmillis-timeinmillis;

            long elapsedtimeinsec=diff/1000;
            Logger.log(elapsedtimeinsec+" elapsed");
            // The result may go negative. For example, 2000 ms left and a 5 s absence gives -3000,
            // so the next tick treats the question as timed out and records it.
            millisInFuture -= elapsedtimeinsec*1000;
            // Once the last answer is recorded the quiz has ended and its timer stays stopped.
            if(questionCounter < list_quiz.size() || questionCounter == 0){
                // The questionCounter == 0 test matters only when list_quiz is empty. The tick
                // then still counts down and, on time-out, submits an empty answer array.
                handler.postDelayed(counterRunnable,countDownInterval);
            }
        }
    }

    /**
     * Sends the request in the background while a non-cancelable loader covers the screen, then
     * shows a success or failure dialog whose OK button closes the activity.
     */
    class SubmitQuizAsyncTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String response;
        Context _ctx;
        public SubmitQuizAsyncTask(Context _ctx){
            this._ctx=_ctx;
        }
        @Override
        protected void onPreExecute() {

            // The loader comes from CMethods.ShowAnimatedLoader and is made non-cancelable so the
            // user cannot dismiss it while the request runs.
            pd= CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. params[0] and params[1] are passed through unchanged, and
            // the reply is kept in the response field for onPostExecute instead of being returned.
            RequestSubmitQuiz _request= new RequestSubmitQuiz(_ctx);
            response=_request.requestInit(params[0],params[1]);
            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
        }
        @Override
        protected void onPostExecute(String file_url) {
            // The loader is dismissed first so it never stays over the result dialog.
            if(pd.isShowing()){
                pd.dismiss();
            }

            // An empty reply shows nothing further and leaves the activity open with the loader
            // gone.
            if(!response.equals("")){
                try{
                    JSONObject jo=new JSONObject(response);
                    // A status of "1" counts as success. Any other status shows the reply's msg
                    // text, and both dialogs finish the activity when OK is tapped.
                    if(jo.getString("status").equals("1")){
                        final Dialog dialog=new Dialog(_ctx);
                        dialog.setContentView(R.layout.alert_dialogue_ok);
                        dialog.setTitle(null);
                        TextView txt_title = (TextView)dialog.findViewById(R.id.txt_title);
                        TextView txt_subtitle = (TextView)dialog.findViewById(R.id.txt_subtitle);
                        TextView txt_ok= (TextView)dialog.findViewById(R.id.txt_ok);
                        txt_title.setText("Success");
                        txt_subtitle.setText("Your answer submitted successfully");
                        txt_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
                        dialog.show();
                    }else{
                        String msg=jo.getString("msg");
                        final Dialog dialog=new Dialog(_ctx);
                        dialog.setContentView(R.layout.alert_dialogue_ok);
                        dialog.setTitle(null);
                        TextView txt_title = (TextView)dialog.findViewById(R.id.txt_title);
                        TextView txt_subtitle = (TextView)dialog.findViewById(R.id.txt_subtitle);
                        TextView txt_ok= (TextView)dialog.findViewById(R.id.txt_ok);
                        txt_title.setText("Failed");
                        txt_subtitle.setText(msg);
                        txt_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
                        dialog.show();
                    }
                }catch (JSONException e) {
                    // A reply that is not JSON, or that lacks status or msg, ends here with a
                    // toast and no dialog, leaving the activity open.
                    e.printStackTrace();
                    CMethods.ShowToast(_ctx, e.toString());
                }

            }
        }
    }


}
