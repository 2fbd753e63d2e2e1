/*
 * Shows a searchable list of event exhibitors. On creation it fills the list from a JSON array
 * cached in shared preferences, then starts a background request whose successful reply replaces
 * the list and overwrites the cache. Pulling to refresh reruns the same request. The host
 * activity's search box filters what is displayed. The search listener, the offline loader and the
 * request task all share the same two lists and one adapter.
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
import com.quavito.conference.adapters.AdapterExhibitors;
import com.quavito.conference.adapters.ListItemExhibitors;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.SharedPreferenceManager;
import com.quavito.conference.http.RequestGetEventExhibitors;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentExhibitors extends Fragment {
    View rootView;
    RecyclerView recyclerview;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    SwipeRefreshLayout swiperefresh;
    /**
     * list_temp holds every loaded exhibitor and list_exhibitors holds only those shown; searches
     * rebuild list_exhibitors from list_temp.
     */
    List<ListItemExhibitors> list_exhibitors;
    List<ListItemExhibitors> list_temp;
    /**
     * Scratch reference reused by the search loop and both parsing loops, reassigned on each
     * iteration.
     */
    ListItemExhibitors item_exhibitor;
    SharedPreferenceManager spm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exhibitors, container, false);
        // Holds the cached exhibitor JSON string, which loadOffline reads and onPostExecute
        // writes.
        spm = new SharedPreferenceManager(getActivity());
        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        swiperefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(Color.parseColor("#064167"));

        list_exhibitors = new ArrayList<>();
        list_temp = new ArrayList<>();

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(mLayoutManager);
        // The adapter is given list_exhibitors itself. Clearing and refilling that same list and
        // then calling notifyDataSetChanged updates the view. Assigning a new list object to the
        // field would not.
        mAdapter = new AdapterExhibitors(getActivity(), list_exhibitors);
        recyclerview.setAdapter(mAdapter);

        ((MainActivity) getActivity()).setFragmentSearchListener(new MainActivity.FragmentSearchListener() {
            @Override
            public void onSearch(String query) {
                // Matching ignores case and surrounding spaces. For example, "  Acme " becomes
                // "acme" and matches a name of "ACME Labs".
                String _query = query.trim().toLowerCase();
                list_exhibitors.clear();

                // A blank query restores every loaded exhibitor.
                if (_query.length() == 0) {
                    for (int i = 0; i < list_temp.size(); i++) {
                        list_exhibitors.add(list_temp.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < list_temp.size(); i++) {
                        item_exhibitor = list_temp.get(i);
                        String name = item_exhibitor.getName().toLowerCase();
                        String skill = item_exhibitor.getSkill().toLowerCase();

                        // An item is kept if the query is a substring of either field.
                        if (name.contains(_query) || skill.contains(_query)) {
                            list_exhibitors.add(list_temp.get(i));
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSearchOpened() {
                // Pull-to-refresh stays off while search is open, and onSearchClosed turns it back
                // on.
                swiperefresh.setEnabled(false);
            }

            @Override
            public void onSearchClosed() {
                swiperefresh.setEnabled(true);
            }
        });

        // Cached data is shown at once without waiting for the network. On success the task then
        // replaces it.
        loadOffline();
        GetExhibitorsAsyncTask _task = new GetExhibitorsAsyncTask(getActivity());
        _task.execute();

        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                GetExhibitorsAsyncTask _task = new GetExhibitorsAsyncTask(getActivity());
                _task.execute();

                // The swipe spinner is hidden immediately because the task's progress dialog shows
                // the wait.
                swiperefresh.setRefreshing(false);
            }
        });

        return rootView;
    }

    public void loadOffline() {
        try {
            // An empty stored string means nothing has been cached yet, so the lists are left
            // untouched. Any parse error below is shown as a toast. Because both lists are cleared
            // first, an error can leave them partly filled.
            if (!spm.getExhibitors().equals("")) {
                list_exhibitors.clear();
                list_temp.clear();
                String data = spm.getExhibitors();
                JSONArray ja_exhibitors = new JSONArray(data);
                for (int i = 0; i < ja_exhibitors.length(); i++) {
                    final JSONObject jo_exhibitor = new JSONObject(ja_exhibitors.get(i).toString());
                    // Every key must be present. getString throws on a missing key, which ends the
                    // loop and keeps only the items parsed before it.
                    String id = jo_exhibitor.getString("id");
                    String name = jo_exhibitor.getString("name");
                    String profile = jo_exhibitor.getString("profile");
                    String mobileno = jo_exhibitor.getString("mobile_no");
                    String emailid = jo_exhibitor.getString("email");
                    String image = jo_exhibitor.getString("image");
                    String icon = jo_exhibitor.getString("icon");
                    item_exhibitor = new ListItemExhibitors(image, name, profile, emailid, icon);
                    list_exhibitors.add(item_exhibitor);
                    list_temp.add(item_exhibitor);
                }

                mAdapter.notifyDataSetChanged();

            }
        } catch (Exception ex) {
            CMethods.ShowToast(getActivity(), ex.toString());
        }
    }

    /**
     * The request runs off the main thread. Parsing and list updates happen in onPostExecute on
     * the main thread, where touching the adapter is allowed.
     */
    class GetExhibitorsAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        Context _ctx;
        String response;

        public GetExhibitorsAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        protected void onPreExecute() {

            pd = CMethods.ShowAnimatedLoader(getActivity());
            pd.setMessage("Please wait...");
            // A non-cancelable dialog keeps the user from dismissing it while the request is
            // running.
            pd.setCancelable(false);
            pd.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetEventExhibitors _request = new RequestGetEventExhibitors(_ctx);
            // The reply is stored in a field rather than returned. doInBackground returns null, so
            // onPostExecute's parameter is always null and the field is used instead.
            response = _request.requestInit();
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

            // Only a status of "1" replaces the lists and cache. Any other status shows the
            // server's "msg" field.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.getString("status");
                    if (status.equals("1")) {
                        list_exhibitors.clear();
                        list_temp.clear();

                        String data = jo.getString("data");
                        // The raw data array is saved before parsing, so loadOffline later reads
                        // exactly the format parsed here.
                        spm.setExhibitors(data);

                        JSONArray ja_exhibitors = new JSONArray(data);
                        for (int i = 0; i < ja_exhibitors.length(); i++) {
                            final JSONObject jo_exhibitor = new JSONObject(ja_exhibitors.get(i).toString());
                            String id = jo_exhibitor.getString("id");
                            String name = jo_exhibitor.getString("name");
                            String profile = jo_exhibitor.getString("profile");
                            String mobileno = jo_exhibitor.getString("mobile_no");
                            String emailid = jo_exhibitor.getString("email");
                            String image = jo_exhibitor.getString("image");
                            String icon = jo_exhibitor.getString("icon");
                            item_exhibitor = new ListItemExhibitors(image, name, profile, emailid, icon);
                            list_exhibitors.add(item_exhibitor);
                            list_temp.add(item_exhibitor);
                        }

                        mAdapter.notifyDataSetChanged();

                    } else {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(getActivity(), msg);
                    }

                } catch (JSONException e) {
                    // Parse failures are only logged. Since both lists were cleared before
                    // parsing, the list can end up empty or partial.
                    e.printStackTrace();
                }
            }

        }
    }
}
