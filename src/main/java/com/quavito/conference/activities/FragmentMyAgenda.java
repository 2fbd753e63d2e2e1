/*
 * Shows the user's own agenda sessions in a list with sticky headers and lets a search box filter
 * them. loadOffline builds the list from two stored values: the cached agenda JSON, grouped by
 * day, and a JSON array of chosen session ids; it keeps only sessions whose id is in that array.
 * loadData starts GetMyAgendaAsyncTask, which fetches the agenda behind a blocking loader, stores
 * it, brings the stored id array in line with the ids the server returned, and calls loadOffline
 * again. onCreateView shows the stored list first and then starts a refresh, and each swipe starts
 * another. The search listener filters the full list into the adapter without touching storage.
 */
package com.quavito.conference.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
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
import com.quavito.conference.adapters.AdapterMyAgenda;
import com.quavito.conference.adapters.DividerDecoration;
import com.quavito.conference.adapters.ListItemMyAgenda;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.SharedPreferenceManager;
import com.quavito.conference.http.RequestGetMyAgenda;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyAgenda extends Fragment {

    View rootView;
    RecyclerView.LayoutManager mLayoutManager;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerview;
    AdapterMyAgenda mAdapter;
    SwipeRefreshLayout swiperefresh;
    /**
     * list_agenda holds every loaded session and is what the search filters, while the adapter
     * holds only the visible subset, so clearing the adapter never loses data.
     */
    List<ListItemMyAgenda> list_agenda, list_agenda_tmp;
    /**
     * Scratch holder reused by loadOffline and the search loop; its value has no meaning between
     * calls.
     */
    ListItemMyAgenda item_agenda;
    SharedPreferenceManager spm;
    /**
     * Scratch lists for a refresh: the ids saved before it and the ids the server sent, compared
     * afterwards to drop stale ids.
     */
    List<String> myagendaids = new ArrayList<String>();
    List<String> myagendanewids = new ArrayList<String>();
    /** The latest my agenda request, whose loader onDestroyView closes. */
    GetMyAgendaAsyncTask _task;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public FragmentMyAgenda() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_myagenda, container, false);
        spm = new SharedPreferenceManager(getActivity());

        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        swiperefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(Color.parseColor("#064167"));

        ((MainActivity) getActivity()).setFragmentSearchListener(new MainActivity.FragmentSearchListener() {
            // Matching is case-insensitive and by substring on title, location, moderators, chair
            // persons and speakers. For example, the query " Room " becomes "room" and keeps a
            // session at location "Room B". A blank query restores the full list.
            public void onSearch(String q) {
                String query = q.trim().toLowerCase();
                // The adapter is emptied first, so each search starts from nothing and matches
                // never pile up across searches.
                mAdapter.clear();
                if (query.length() == 0) {
                    for (int m = 0; m < list_agenda.size(); m++) {
                        mAdapter.add(list_agenda.get(m));
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < list_agenda.size(); i++) {
                        item_agenda = list_agenda.get(i);
                        String title = item_agenda.getTitle().toLowerCase();
                        String location = item_agenda.getLocation().toLowerCase();
                        String moderators = item_agenda.getModerators().toLowerCase();
                        String chairpersons = item_agenda.getChair_persons().toLowerCase();
                        String speakers = item_agenda.getSpeakers().toLowerCase();
                        if (title.contains(query) ||
                                location.contains(query) ||
                                moderators.contains(query) ||
                                chairpersons.contains(query) ||
                                speakers.contains(query)) {

                            mAdapter.add(list_agenda.get(i));
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSearchOpened() {
                // Pull-to-refresh is off while searching, so a refresh cannot refill the adapter
                // with the unfiltered list mid-search.
                swiperefresh.setEnabled(false);
            }

            @Override
            public void onSearchClosed() {
                swiperefresh.setEnabled(true);
            }
        });

        list_agenda = new ArrayList<>();
        list_agenda_tmp = new ArrayList<>();

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(mLayoutManager);
        mAdapter = new AdapterMyAgenda(getActivity(), FragmentMyAgenda.this);
        recyclerview.setAdapter(mAdapter);

        // The manager built here replaces the one set above, so orientation decides the scroll
        // direction: vertical in portrait and horizontal otherwise.
        int orientation = getLayoutManagerOrientation(getResources().getConfiguration().orientation);
        layoutManager = new LinearLayoutManager(getActivity(), orientation, false);
        recyclerview.setLayoutManager(layoutManager);

        // The sticky headers are drawn from the adapter's data, so the decoration wraps mAdapter.
        // It is added before the divider decoration.
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        recyclerview.addItemDecoration(headersDecor);
        recyclerview.addItemDecoration(new DividerDecoration(getActivity()));

        // Stored data is shown at once. The network refresh runs next and, on success, rebuilds
        // the list.
        loadOffline();
        loadData();

        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                // The swipe spinner stops right away because the task shows its own progress
                // dialog.
                swiperefresh.setRefreshing(false);
            }
        });

        return rootView;
    }

    /**
     * Rebuilds the list from storage: the saved id array decides which sessions are kept, and the
     * cached agenda decides their order and day. Any parse error or missing field lands in the
     * catch, which shows the exception text as a toast; items added before the error stay in the
     * lists.
     */
    public void loadOffline() {
        try {
            List<String> myagendalist = new ArrayList<String>();
            String myagendaids = spm.getMyAgendaIDs();
            JSONArray ja_myagendaids = new JSONArray(myagendaids);
            for (int i = 0; i < ja_myagendaids.length(); i++) {
                myagendalist.add(ja_myagendaids.get(i).toString());
            }

            // With no cached agenda, the current list is left as it is.
            if (!spm.getAgenda().equals("")) {
                mAdapter.clear();
                list_agenda.clear();
                list_agenda_tmp.clear();

                String data = spm.getAgenda();
                JSONArray ja_data = new JSONArray(data);

                for (int i = 0; i < ja_data.length(); i++) {
                    JSONObject jo_data = new JSONObject(ja_data.get(i).toString());
                    String agenda_date = jo_data.getString("agenda_date");
                    // Group dates arrive as day-month-year with a time and are read as UTC. They
                    // are shown as day, short month name and year, and every session in a group
                    // gets its group's date.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    SimpleDateFormat requiredFormat = new SimpleDateFormat("dd MMM yyyy");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date myDate = simpleDateFormat.parse(agenda_date);
                    String finaldate = requiredFormat.format(myDate);

                    String agenda_items = jo_data.getString("agenda_items");
                    JSONArray ja_agenda_items = new JSONArray(agenda_items);
                    for (int j = 0; j < ja_agenda_items.length(); j++) {
                        String data_agenda = ja_agenda_items.get(j).toString();
                        JSONObject jo_agenda = new JSONObject(ja_agenda_items.get(j).toString());
                        String id = jo_agenda.getString("id");
                        String event_id = jo_agenda.getString("event_id");
                        String title = jo_agenda.getString("title");
                        String location = jo_agenda.getString("location");
                        String time_from = jo_agenda.getString("time_from");
                        String time_to = jo_agenda.getString("time_to");
                        // The item's own date is read but not used: an entry without it still
                        // throws, and the group date is shown instead.
                        jo_agenda.getString("date");
                        String status = jo_agenda.getString("status");
                        String description = jo_agenda.getString("description");
                        String is_break = jo_agenda.getString("is_break");
                        String added_on = jo_agenda.getString("added_on");
                        String updated_on = jo_agenda.getString("updated_on");
                        String is_added = jo_agenda.getString("is_added");
                        String speakers = jo_agenda.getString("speakers");
                        String moderators = jo_agenda.getString("moderators");
                        String chair_persons = jo_agenda.getString("chair_persons");

                        // Sessions not in the saved id array are skipped. The day group's index i
                        // is passed as a string, so every item of one day carries the same value,
                        // along with the item's raw JSON.
                        if (myagendalist.contains(id)) {
                            item_agenda = new ListItemMyAgenda(id, event_id, title, location, time_from, time_to, finaldate, status, description, is_break, added_on, updated_on, is_added, speakers, data_agenda, i + "", moderators, chair_persons);
                            list_agenda.add(item_agenda);
                            list_agenda_tmp.add(item_agenda);
                            mAdapter.add(item_agenda);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            CMethods.ShowToast(getActivity(), ex.toString());
        }
    }

    /**
     * Each call starts a new task and keeps only the latest one in _task.
     */
    public void loadData() {
        _task = new GetMyAgendaAsyncTask(getActivity());
        _task.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader belongs to this screen's window, so it closes with it.
        if (_task != null && _task.pd.isShowing()) {
            // pd is already set here once loadData has returned, because execute runs onPreExecute
            // on the calling thread before it returns.
            _task.pd.dismiss();
        }
    }

    /**
     * Runs the request off the main thread and applies the answer on it. The response is kept in a
     * field because doInBackground returns null.
     */
    class GetMyAgendaAsyncTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String response;
        Context _ctx;

        public GetMyAgendaAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        @Override
        protected void onPreExecute() {
            // The loader cannot be cancelled by the user, so the screen stays blocked until
            // onPostExecute or onDestroyView dismisses it.
            pd = CMethods.ShowAnimatedLoader(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetMyAgenda _request = new RequestGetMyAgenda(_ctx);
            response = _request.requestInit();

            return null;
        }

        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The dialog is closed before any check, so it never stays up after an empty or late
            // response.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // An empty response, or one that arrives after this screen has gone, changes nothing.
            // A status other than "1" only shows the server's msg.
            if (!response.equals("") && isAdded()) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String status = jo.getString("status");
                    if (status.equals("1")) {
                        // The saved ids are copied before the server's ids are added, so the
                        // comparison further down sees the state from before this refresh.
                        myagendaids.clear();
                        myagendanewids.clear();

                        JSONArray ja_myagendaids = new JSONArray(spm.getMyAgendaIDs());
                        for (int i = 0; i < ja_myagendaids.length(); i++) {
                            myagendaids.add(ja_myagendaids.get(i).toString());
                        }

                        // The lists and adapter are cleared before parsing. If a JSON or date
                        // error stops the loop, the error is only printed: stale ids are not
                        // removed and loadOffline is not called, so the list stays empty until the
                        // next load.
                        list_agenda.clear();
                        list_agenda_tmp.clear();
                        mAdapter.clear();

                        String data = jo.getString("data");
                        // The whole data array is stored before any of it is parsed.
                        spm.setMyAgenda(data);
                        JSONArray ja_data = new JSONArray(data);
                        for (int i = 0; i < ja_data.length(); i++) {
                            JSONObject jo_data = new JSONObject(ja_data.get(i).toString());
                            String agenda_date = jo_data.getString("agenda_date");
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            // The date is only checked: one that does not parse ends the refresh.
                            simpleDateFormat.parse(agenda_date);

                            String agenda_items = jo_data.getString("agenda_items");
                            JSONArray ja_agenda_items = new JSONArray(agenda_items);
                            for (int j = 0; j < ja_agenda_items.length(); j++) {
                                JSONObject jo_agenda = new JSONObject(ja_agenda_items.get(j).toString());
                                String id = jo_agenda.getString("id");
                                // The other fields are only read, so that an entry missing one of them fails
                                jo_agenda.getString("event_id");
                                jo_agenda.getString("title");
                                jo_agenda.getString("location");
                                jo_agenda.getString("time_from");
                                jo_agenda.getString("time_to");
                                jo_agenda.getString("date");
                                jo_agenda.getString("status");
                                jo_agenda.getString("description");
                                jo_agenda.getString("is_break");
                                jo_agenda.getString("added_on");
                                jo_agenda.getString("updated_on");
                                jo_agenda.getString("is_added");
                                jo_agenda.getString("speakers");
                                jo_agenda.getString("moderators");
                                jo_agenda.getString("speakers");

                                spm.addToMyAgenda(id);
                                myagendanewids.add(id);
                            }
                        }

                        // Example: with old ids 3 and 5 and server ids 5 and 7, ids 5 and 7 were
                        // passed to addToMyAgenda above, and 3 is removed here because the server
                        // no longer lists it.
                        for (int a = 0; a < myagendaids.size(); a++) {
                            if (!myagendanewids.contains(myagendaids.get(a))) {
                                spm.removeFromMyAgenda(myagendaids.get(a));
                            }
                        }
                        // loadOffline then builds the visible list from storage and the updated id
                        // array.
                        loadOffline();
                    } else {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Maps the configuration orientation to a scroll direction. Only portrait gives vertical;
     * landscape and undefined give horizontal.
     */
    private int getLayoutManagerOrientation(int activityOrientation) {

        if (activityOrientation == Configuration.ORIENTATION_PORTRAIT) {
            return LinearLayoutManager.VERTICAL;
        } else {
            return LinearLayoutManager.HORIZONTAL;
        }
    }

}
