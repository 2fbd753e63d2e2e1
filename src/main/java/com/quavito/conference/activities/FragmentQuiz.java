/*
 * Shows the event's quizzes as a list of cards fetched from the server, and opens a quiz's
 * instructions screen when its card is tapped. loadData starts a fresh GetQuizAsyncTask on every
 * onResume, on a swipe, on the activity's refresh callback and when a future quiz's start time
 * arrives. The task's onPostExecute rebuilds list_quiz in place and notifies the adapter.
 * AdapterQuiz holds that same list object, so the list is cleared and refilled rather than
 * replaced. Start times are strings in dd-MM-yyyy HH:mm:ss read as UTC, both for scheduling
 * reloads and for the date shown on each card.
 */
package com.quavito.conference.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavito.conference.R;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.Logger;
import com.quavito.conference.http.RequestGetQuizList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentQuiz extends Fragment
{
    View rootView;
    RecyclerView recyclerview;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Shared with AdapterQuiz. Only onCreateView assigns it, together with a new adapter that
     * holds it, and each load clears and refills this same object.
     */
    List<ListItemQuiz> list_quiz;
    /**
     * Scratch reference to the last item built by the parse loop; nothing else reads it.
     */
    ListItemQuiz item_quiz;
    /**
     * Empty-state panel: shown when a successful response carries an empty quiz array and hidden
     * when it has entries. Any other response leaves it as it is.
     */
    RelativeLayout rl_noquiz;
    SwipeRefreshLayout swiperefresh;
    /** Runs the reloads for quizzes not yet started; onDestroyView removes them. */
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is shared with the speakers screen and must contain recyclerview, rl_noquiz
        // and swiperefresh, or the lookups below yield null.
        rootView= inflater.inflate(R.layout.fragment_speakers, container, false);
        recyclerview=(RecyclerView)rootView.findViewById(R.id.recyclerview);
        rl_noquiz=(RelativeLayout)rootView.findViewById(R.id.rl_noquiz);

        swiperefresh=(SwipeRefreshLayout)rootView.findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(Color.parseColor("#064167"));

        list_quiz=new ArrayList<ListItemQuiz>();

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(mLayoutManager);
        mAdapter = new AdapterQuiz(getActivity(), list_quiz);
        recyclerview.setAdapter(mAdapter);


        ((MainActivity) getActivity())
                .setFragmentRefreshListener(new MainActivity.FragmentRefreshListener()
                {
                    // Registered on the host activity, which the cast requires to be MainActivity;
                    // each refresh it fires starts a new load.
                    @Override
                    public void onRefresh()
                    {
                        Logger.log("onRefresh");
                        loadData();
                    }
                });


        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The swipe spinner is stopped at once, because loadData returns before the
                // request ends and the task's progress dialog shows the wait instead.
                loadData();
                swiperefresh.setRefreshing(false);
            }
        });

        return rootView;
    }


    /**
     * Builds a new task on each call, because an AsyncTask instance can execute only once. Calls
     * can overlap, and each result replaces the list when it arrives.
     */
    public void loadData()
    {
        GetQuizAsyncTask _task=new GetQuizAsyncTask(getActivity());
        _task.execute();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        loadData();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Passing null removes every pending reload Runnable on this handler, so none calls
        // loadData once the view is gone.
        handler.removeCallbacksAndMessages(null);
    }



    /**
     * Fetches the quiz list off the UI thread and applies it in onPostExecute. doInBackground
     * returns null, so the raw body is passed through the response field.
     */
    class GetQuizAsyncTask extends AsyncTask<String, String, String>
    {
        ProgressDialog pd;
        /**
         * Context handed to the request; the loader in onPreExecute uses getActivity instead.
         */
        Context _ctx;
        String response;

        public GetQuizAsyncTask(Context _ctx)
        {
            this._ctx=_ctx;
        }

        @Override
        protected void onPreExecute()
        {
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pd= CMethods.ShowAnimatedLoader(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show(); super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            RequestGetQuizList _request=new RequestGetQuizList(_ctx);
            response=_request.requestInit();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {

        }

        @Override
        protected void onPostExecute(String file_url)
        {
            // Dismissed before any parsing, so a JSON or date error still removes the dialog.
            if(pd.isShowing()){pd.dismiss();}

            // An empty response, or one that arrives after this screen has gone, changes nothing,
            // and the list keeps its previous contents.
            if(!response.equals("") && isAdded())
            {
                try
                {
                    JSONObject jo=new JSONObject(response);
                    String status=jo.getString("status");
                    // Only status "1" rebuilds the list. Any other status shows the server's msg
                    // text as a toast and leaves the list unchanged.
                    if(status.equals("1"))
                    {
                        // Cleared before parsing, so an error midway leaves only the quizzes read
                        // so far in the list.
                        list_quiz.clear();

                        // data is fetched as a string and parsed again as an array, and each
                        // element below is turned back into text and parsed the same way.
                        String data=jo.getString("data");
                        JSONArray ja_quizzes=new JSONArray(data);
                        if(ja_quizzes.length()==0)
                        {
                            rl_noquiz.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            rl_noquiz.setVisibility(View.GONE);


                            for(int i=0;i<ja_quizzes.length();i++)
                            {
                                JSONObject jo_quiz=new JSONObject(ja_quizzes.get(i).toString());
                                // getString throws JSONException when a key is missing, and that
                                // ends the whole parse, not just this quiz.
                                String id=jo_quiz.getString("id");
                                String title=jo_quiz.getString("title");
                                String time_per_question=jo_quiz.getString("time_per_question");
                                String image=jo_quiz.getString("image");
                                String start_on=jo_quiz.getString("start_on");
                                String end_on=jo_quiz.getString("end_on");
                                String max_delay_allowed=jo_quiz.getString("max_delay_allowed");
                                String quizstatus=jo_quiz.getString("status");
                                String description=jo_quiz.getString("description");

                                // 1-based position in the response; for example, the third element
                                // gets "3".
                                String quiznumber=(i+1)+"";


                                item_quiz=new ListItemQuiz(id,
                                        title,
                                        time_per_question,
                                        image,
                                        start_on,
                                        end_on,
                                        max_delay_allowed,
                                        quizstatus,
                                        quiznumber,
                                        description);
                                list_quiz.add(item_quiz);

                                // start_on is read as UTC in dd-MM-yyyy HH:mm:ss. A value in any
                                // other form throws ParseException, which is caught below.
                                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                long starttimeinmills=simpleDateFormat.parse(start_on).getTime();
                                long currenttimeinmillis=Calendar.getInstance().getTimeInMillis();
                                // Milliseconds until the quiz starts. For example, a start 90,000
                                // ms ahead gives dif 90000 and diffInSec 90, while a start already
                                // past gives a negative value and schedules no reload.
                                long dif=starttimeinmills-currenttimeinmillis;

                                long diffInSec = TimeUnit.MILLISECONDS.toSeconds(dif);

                                // reload the list once a not yet started quiz begins
                                if(dif>0)
                                {
                                    // onPostExecute runs on the UI thread, so this Handler posts
                                    // to the main looper. loadData runs after dif ms, once for
                                    // each future quiz in this response, while the screen lasts.
                                    handler.postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    loadData();
                                                    Logger.log("reloading");
                                                }
                                            },
                                            dif);
                                }
                                Logger.log("starts in: "+diffInSec+" sec");

                            }
                        }
                        // Reached only on the status "1" path, after the empty-state panel has
                        // been set.
                        mAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        String msg=jo.getString("msg");
                        CMethods.ShowToast(getActivity(),msg);
                    }
                } catch (JSONException e) {
                    // Parse and date errors are only printed to the stack trace; the user sees no
                    // message.
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    // list item area


    public class ListItemQuiz
    {
        /**
         * Each field is a string set once in the constructor. All come as received from the server
         * except quiznumber, which the parse loop makes.
         */
        private String id;
        private String title;
        private String time_per_question;
        private String image;
        private String start_on;
        private String end_on;
        private String max_delay_allowed;
        private String quizstatus;
        private String quiznumber;
        private String description;

        /**
         * All ten arguments are Strings, so their order matters: quiznumber comes ninth, after
         * quizstatus, not last.
         */
        public ListItemQuiz(String id,
                            String title,
                            String time_per_question,
                            String image,
                            String start_on,
                            String end_on,
                            String max_delay_allowed,
                            String quizstatus,
                            String quiznumber,
                            String description)
        {
            this.id = id;
            this.title = title;
            this.time_per_question = time_per_question;
            this.image = image;
            this.start_on = start_on;
            this.end_on = end_on;
            this.max_delay_allowed = max_delay_allowed;
            this.quizstatus = quizstatus;
            this.quiznumber=quiznumber;
            this.description=description;
        }


        public String getId() {
            return this.id;
        }

        public String getTitle() {
            return this.title;
        }

        public String getTime_per_question() {
            return this.time_per_question;
        }

        public String getImage() {
            return this.image;
        }

        public String getStart_on() {
            return this.start_on;
        }

        public String getEnd_on() {
            return this.end_on;
        }

        public String getMax_delay_allowed() {
            return this.max_delay_allowed;
        }

        public String getQuizstatus() {
            return this.quizstatus;
        }

        public String getQuiznumber() {
            return this.quiznumber;
        }

        public String getDescription() {
            return this.description;
        }



    }



    // Recycler Adapter Area
    class AdapterQuiz extends RecyclerView.Adapter<AdapterQuiz.ViewHolder>
    {
        /**
         * mContext is used for error toasts. mItems is the fragment's list_quiz itself, so
         * getItemCount follows its changes once notifyDataSetChanged is called.
         */
        Context mContext;
        List<ListItemQuiz> mItems;

        public AdapterQuiz(Context ctx, List<ListItemQuiz> items)
        {
            this.mContext=ctx;
            this.mItems=items;
        }

        @Override
        public AdapterQuiz.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            // Inflated with attachToRoot false, because RecyclerView adds the card itself.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.itemcard_quiz, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }



        @Override
        public void onBindViewHolder(AdapterQuiz.ViewHolder viewHolder, int i)
        {
            ListItemQuiz item = mItems.get(i);


            // Row backgrounds alternate between two colours by position, with even rows taking the
            // first.
            if(i%2==0)
            {
               viewHolder. rl_main.setBackgroundColor(Color.parseColor("#084973"));
            }
            else
            {
                viewHolder. rl_main.setBackgroundColor(Color.parseColor("#064167"));
            }


            try
            {
                // The click tags come first, so they match this row even if the bind below fails.
                viewHolder.rl_main.setTag(R.id.id1,item.getId());
                viewHolder.rl_main.setTag(R.id.id2,item.getDescription());
                viewHolder.rl_main.setTag(R.id.id3,item.getTime_per_question());
                viewHolder.rl_main.setTag(R.id.id4,item.getTitle());
                viewHolder.rl_main.setTag(R.id.id5,item.getQuizstatus());

                viewHolder.txt_title.setText(item.getTitle());

                // set status
                String upperString = item.getQuizstatus().substring(0, 1).toUpperCase()+ item.getQuizstatus().substring(1);
                // The line above capitalises only the first letter, so "active" becomes "Active".
                // An empty status throws there, which ends the bind in the catch below with a
                // toast.
                viewHolder.txt_status.setText(upperString);

                // Compared in lower case, so "Active" and "ACTIVE" both get the first colour;
                // every other status gets the second.
                if(item.getQuizstatus().toLowerCase().equals("active"))
                {
                   viewHolder.txt_status.setTextColor(Color.parseColor("#44ffda"));
                }
                else
                {
                    viewHolder.txt_status.setTextColor(Color.parseColor("#f0e719"));
                }


                String startsOn=item.getStart_on();

                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Parsed as UTC, but the four formats below use the device's default time zone, so
                // the card shows the local date and time.
                Date myDate=simpleDateFormat.parse(startsOn);

                SimpleDateFormat finaldate=new SimpleDateFormat("dd");
                SimpleDateFormat finalmonth=new SimpleDateFormat("MMM");
                SimpleDateFormat finalyear=new SimpleDateFormat("yyyy");
                // hh:mm a is a 12-hour clock with a marker; for example, 14:30 shows as 02:30 PM
                // in English locales.
                SimpleDateFormat finaltime=new SimpleDateFormat("hh:mm a");

                String strdate=finaldate.format(myDate);
                String strmonth=finalmonth.format(myDate);
                String stryear=finalyear.format(myDate);
                String strtime=finaltime.format(myDate);
                viewHolder.txt_date.setText(strdate);
                viewHolder.txt_month.setText(strmonth);
                viewHolder.txt_year.setText(stryear);
                viewHolder.txt_time.setText(strtime);


                // adding listener
                // Values are read back from tags that each bind overwrites, so a recycled row
                // opens the quiz it currently shows.
                viewHolder.rl_main.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        String id=view.getTag(R.id.id1).toString();
                        String description=view.getTag(R.id.id2).toString();
                        String timeavailable=view.getTag(R.id.id3).toString();
                        String title=view.getTag(R.id.id4).toString();
                        String status=view.getTag(R.id.id5).toString();

                        // The instructions screen receives five extras keyed id, description,
                        // timeavailable, title and status; the time per question travels as
                        // timeavailable.
                        Intent intent=new Intent(getActivity(),QuizInstructionsActivity.class);
                        intent.putExtra("id",id);
                        intent.putExtra("description",description);
                        intent.putExtra("timeavailable",timeavailable);
                        intent.putExtra("title",title);
                        intent.putExtra("status",status);
                        getActivity().startActivity(intent);
                    }
                });





            }
            catch (Exception ex)
            {
                // Any bind failure, such as a badly formed start_on or an empty status, shows the
                // exception text as a toast. Views set before the failure keep their new values,
                // and the rest keep what the recycled row showed.
                CMethods.ShowToast(mContext,ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Looks up the card's views once for each inflated card, so each bind skips findViewById.
         */
        class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView txt_date,txt_month,txt_year,txt_title,txt_status,txt_time;
            public RelativeLayout rl_main,rl_2;

            public ViewHolder(View itemView)
            {
                super(itemView);

                txt_date=(TextView)itemView.findViewById(R.id.txt_date);
                txt_month=(TextView)itemView.findViewById(R.id.txt_month);
                txt_year=(TextView)itemView.findViewById(R.id.txt_year);
                txt_title=(TextView)itemView.findViewById(R.id.txt_title);
                txt_status=(TextView)itemView.findViewById(R.id.txt_status);
                txt_time=(TextView)itemView.findViewById(R.id.txt_time);
                rl_main=(RelativeLayout)itemView.findViewById(R.id.rl_main);
                rl_2=(RelativeLayout)itemView.findViewById(R.id.rl_2);

            }
        }

    }
}
