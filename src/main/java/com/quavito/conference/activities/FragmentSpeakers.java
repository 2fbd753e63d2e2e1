/*
 * Shows the event's speakers, first from a cached copy and then from the server, and filters them
 * by the activity's search box. list_temp holds every speaker from the last load, while
 * list_speakers, the list the adapter holds, holds the rows shown. Both loaders fill both lists,
 * and a search rebuilds list_speakers from list_temp. A successful fetch stores its raw data array
 * through SharedPreferenceManager, and loadOffline reads that on the next onCreateView.
 */
package com.quavito.conference.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavito.conference.R;
import com.quavito.conference.adapters.AdapterEventSpeaker;
import com.quavito.conference.adapters.ListItemEventSpeaker;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.SharedPreferenceManager;
import com.quavito.conference.http.RequestGetEventSpeakers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSpeakers extends Fragment
{
    View rootView;
    RecyclerView recyclerview;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    /**
     * After a load both lists hold the same items. A search changes only list_speakers, so
     * list_temp must stay the full set for later searches.
     */
    List<ListItemEventSpeaker> list_speakers,list_temp;
    ListItemEventSpeaker item_speaker;
    SwipeRefreshLayout swiperefresh;
    /**
     * Holds the cached speakers text that loadOffline reads and the network task writes.
     */
    SharedPreferenceManager spm;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView= inflater.inflate(R.layout.fragment_speakers, container, false);

        spm=new SharedPreferenceManager(getActivity());

        recyclerview=(RecyclerView)rootView.findViewById(R.id.recyclerview);
        swiperefresh=(SwipeRefreshLayout)rootView.findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(Color.parseColor("#064167"));

        list_speakers=new ArrayList<ListItemEventSpeaker>();
        list_temp=new ArrayList<ListItemEventSpeaker>();

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(mLayoutManager);
        mAdapter = new AdapterEventSpeaker(getActivity(), list_speakers);
        recyclerview.setAdapter(mAdapter);


        ((MainActivity) getActivity())
                .setFragmentSearchListener(new MainActivity.FragmentSearchListener()
                {
                    @Override
                    public void onSearch(String str)
                    {
                        // The query is trimmed and lower-cased, and the fields below are
                        // lower-cased too, so matching ignores case and outer spaces. For example,
                        // " dev " matches a name or skill containing "Dev" anywhere.
                        String s=str.trim().toLowerCase();
                        list_speakers.clear();

                        // A blank query puts back every speaker, in list_temp's order.
                        if(s.length()==0)
                        {
                            for(int i=0;i<list_temp.size();i++)
                            {
                                list_speakers.add(list_temp.get(i));
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            for(int i=0;i<list_temp.size();i++)
                            {
                                item_speaker=list_temp.get(i);
                                String name=item_speaker.getName().toLowerCase();
                                String skill=item_speaker.getSkill().toLowerCase();

                                // A speaker is kept if either field contains the query, and each
                                // speaker is added at most once.
                                if(name.contains(s) || skill.contains(s))
                                {
                                    list_speakers.add(list_temp.get(i));
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onSearchOpened() {
                        // Swipe refresh is off while the search box is open, because a reload
                        // would refill list_speakers with every speaker and ignore the query.
                        swiperefresh.setEnabled(false);
                    }

                    @Override
                    public void onSearchClosed() {
                        swiperefresh.setEnabled(true);
                    }
                });


        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The task shows its own progress dialog, so the swipe spinner is stopped at once.
                GetSpeakersAsyncTask _task=new GetSpeakersAsyncTask(getActivity());
                _task.execute();
                swiperefresh.setRefreshing(false);
            }
        });



        // The cached list is shown first so the screen has content during the request, and the
        // request's result then replaces it.
        loadOffline();

        GetSpeakersAsyncTask _task=new GetSpeakersAsyncTask(getActivity());
        _task.execute();

        return rootView;
    }


    /**
     * Does nothing when the cache is empty. On any parse error it shows the exception text as a
     * toast, and the lists may hold only the speakers read before the error.
     */
    public void loadOffline()
    {
        try
        {
            if(!spm.getSpeakers().equals(""))
            {
                list_speakers.clear();
                list_temp.clear();

                String data=spm.getSpeakers();
                JSONArray ja_speakers=new JSONArray(data);
                for(int i=0;i<ja_speakers.length();i++)
                {
                    JSONObject jo_speaker=new JSONObject(ja_speakers.get(i).toString());
                    String id=jo_speaker.getString("id");
                    String name=jo_speaker.getString("name");
                    String profile=jo_speaker.getString("profile");
                    String mobile_no=jo_speaker.getString("mobile_no");
                    String email=jo_speaker.getString("email");
                    String image=jo_speaker.getString("image");
                    // The element's whole JSON text is kept with the item, alongside the fields
                    // picked out above.
                    String speaker_data=ja_speakers.get(i).toString();

                    // The argument order is id, image, name, profile, mobile_no, email, then the
                    // raw JSON.
                    item_speaker=new ListItemEventSpeaker(id,
                            image,
                            name,
                            profile,
                            mobile_no,
                            email,
                            speaker_data
                    );

                    list_speakers.add(item_speaker);
                    list_temp.add(item_speaker);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception ex)
        {
            CMethods.ShowToast(getActivity(),ex.toString());
        }
    }



    /**
     * The body is fetched into the response field in the background and applied on the UI thread
     * in onPostExecute.
     */
    class GetSpeakersAsyncTask extends AsyncTask<String, String, String>
    {
        ProgressDialog pd;
        Context _ctx;
        String response;

        public GetSpeakersAsyncTask(Context _ctx)
        {
            this._ctx=_ctx;
        }

        @Override
        protected void onPreExecute()
        {
            pd= CMethods.ShowAnimatedLoader(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show(); super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            RequestGetEventSpeakers _request=new RequestGetEventSpeakers(_ctx);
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
            if(pd.isShowing()){pd.dismiss();}

            // An empty body leaves both lists and the cache unchanged.
            if(!response.equals(""))
            {
                try
                {
                    JSONObject jo=new JSONObject(response);
                    String status=jo.getString("status");
                    if(status.equals("1"))
                    {
                        list_speakers.clear();
                        list_temp.clear();

                        String data=jo.getString("data");
                        // The raw array text is saved so that loadOffline can rebuild this list
                        // the next time the view is created.
                        spm.setSpeakers(data);
                        JSONArray ja_speakers=new JSONArray(data);
                        for(int i=0;i<ja_speakers.length();i++)
                        {
                            JSONObject jo_speaker=new JSONObject(ja_speakers.get(i).toString());
                            String id=jo_speaker.getString("id");
                            String name=jo_speaker.getString("name");
                            String profile=jo_speaker.getString("profile");
                            String mobile_no=jo_speaker.getString("mobile_no");
                            String email=jo_speaker.getString("email");
                            String image=jo_speaker.getString("image");
                            String speaker_data=ja_speakers.get(i).toString();

                            item_speaker=new ListItemEventSpeaker(id,
                                    image,
                                    name,
                                    profile,
                                    mobile_no,
                                    email,
                                    speaker_data
                            );

                            list_speakers.add(item_speaker);
                            list_temp.add(item_speaker);
                        }
                        // Any active search filter is dropped here, because list_speakers now
                        // holds every speaker.
                        mAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // Any status other than "1" shows the server's msg as a toast and keeps
                        // the current lists and cache.
                        String msg=jo.getString("msg");
                        CMethods.ShowToast(getActivity(),msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The lists may be cleared and partly refilled, so the list is redrawn and
                    // the error shown.
                    mAdapter.notifyDataSetChanged();
                    CMethods.ShowToast(getActivity(),e.toString());
                }
            }
        }
    }
}
