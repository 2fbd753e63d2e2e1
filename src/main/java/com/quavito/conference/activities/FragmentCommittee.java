/*
 * Shows the event committee first from a cached copy and then from the network, with a local text
 * filter. onCreateView draws any cached JSON through showCommittee and then starts
 * GetCommitteeAsyncTask, which stores the server's list back into SharedPreferenceManager and
 * redraws it through the same method. showCommittee fills two lists together: list_temp keeps
 * every member, and list_committee is the adapter's filtered view. The search listener registered
 * on MainActivity rebuilds list_committee from list_temp on each query. Pull-to-refresh reruns the
 * same task and is switched off while search is open.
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
import com.quavito.conference.adapters.AdapterCommittee;
import com.quavito.conference.adapters.ListItemCommittee;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.SharedPreferenceManager;
import com.quavito.conference.http.RequestGetEventCommittee;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the committee members: the cached copy first, then the server's list, which also
 * replaces the cache. Search from MainActivity filters by name or skill.
 */
public class FragmentCommittee extends Fragment {
    View rootView;
    RecyclerView recyclerview;
    RecyclerView.Adapter mAdapter;
    SwipeRefreshLayout swiperefresh;
    /**
     * list_committee is what the adapter shows; list_temp holds every loaded member.
     */
    List<ListItemCommittee> list_committee, list_temp;
    SharedPreferenceManager spm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_committee, container, false);
        spm = new SharedPreferenceManager(getActivity());
        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        swiperefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(Color.parseColor("#064167"));

        list_committee = new ArrayList<>();
        list_temp = new ArrayList<>();
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new AdapterCommittee(getActivity(), list_committee);
        recyclerview.setAdapter(mAdapter);

        ((MainActivity) getActivity()).setFragmentSearchListener(new MainActivity.FragmentSearchListener() {
            @Override
            public void onSearch(String str) {
                // The query is trimmed and lower-cased for a case-insensitive substring match, so
                // "  ANA " becomes "ana" and keeps "Joana". An empty query matches every member.
                String s = str.trim().toLowerCase();
                list_committee.clear();
                for (int i = 0; i < list_temp.size(); i++) {
                    ListItemCommittee item = list_temp.get(i);
                    if (item.getName().toLowerCase().contains(s) || item.getSkill().toLowerCase().contains(s)) {
                        list_committee.add(item);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSearchOpened() {
                // With refresh off, a reload cannot run showCommittee in the middle of a search
                // and swap the filtered rows for the full list.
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
                GetCommitteeAsyncTask _task = new GetCommitteeAsyncTask(getActivity());
                _task.execute();
                // The swipe spinner stops at once, and the task's own progress dialog shows the
                // wait instead.
                swiperefresh.setRefreshing(false);
            }
        });

        // An empty stored string means no cached copy yet, so nothing is drawn before the request
        // returns.
        if (!spm.getCommittee().equals("")) {
            showCommittee(spm.getCommittee());
        }
        // The request runs on every creation, even after the cache was shown, so the cached list
        // is always followed by the server's list.
        GetCommitteeAsyncTask _task = new GetCommitteeAsyncTask(getActivity());
        _task.execute();
        return rootView;
    }

    /**
     * Replaces both lists with the members in data, a JSON array. A malformed entry shows a toast.
     */
    public void showCommittee(String data) {
        // Both lists are cleared first so a reload never duplicates members; if a later entry
        // fails to parse, the members read before it remain.
        try {
            list_committee.clear();
            list_temp.clear();
            JSONArray ja_committee = new JSONArray(data);
            for (int i = 0; i < ja_committee.length(); i++) {
                // Each member needs "image", "name", "profile" and "email" keys; getString throws
                // on any missing one, which sends control to the catch.
                JSONObject jo_member = new JSONObject(ja_committee.get(i).toString());
                ListItemCommittee item = new ListItemCommittee(jo_member.getString("image"),
                        jo_member.getString("name"),
                        jo_member.getString("profile"),
                        jo_member.getString("email"));
                list_committee.add(item);
                list_temp.add(item);
            }
            mAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            // Notifying here as well keeps the adapter in step with lists that were already
            // cleared and perhaps partly refilled.
            mAdapter.notifyDataSetChanged();
            CMethods.ShowToast(getActivity(), ex.toString());
        }
    }

    /**
     * Fetches the committee off the main thread. The task's return value is unused: the body
     * travels through the response field, written in doInBackground and read in onPostExecute.
     */
    class GetCommitteeAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        Context _ctx;
        String response;

        public GetCommitteeAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            pd = CMethods.ShowAnimatedLoader(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetEventCommittee _request = new RequestGetEventCommittee(_ctx);
            response = _request.requestInit();
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // An empty response leaves the list and the cache unchanged, and no message is shown.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Only status "1" counts as success, and its "data" value is taken as text
                    // holding the member array. Any other status shows the server's "msg" in a
                    // toast.
                    if (jo.getString("status").equals("1")) {
                        String data = jo.getString("data");
                        // The cache is written before drawing, so the next onCreateView shows this
                        // list straight away.
                        spm.setCommittee(data);
                        showCommittee(data);
                    } else {
                        CMethods.ShowToast(getActivity(), jo.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged: the dialog is already gone and the current
                    // rows stay.
                    e.printStackTrace();
                }
            }
        }
    }
}
