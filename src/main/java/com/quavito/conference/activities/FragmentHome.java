/*
 * Shows a conference agenda as one swipeable page per day under date tabs, plus a flat searchable
 * list of every non-break session, and fills both from an agenda JSON array cached in shared
 * preferences and refreshed from the network. On resume, loadOffline rebuilds the pages and the
 * list from the cache, then loadData starts GetAgendaDataAsyncTask, whose onPostExecute saves a
 * successful reply to the cache and rebuilds the same way. Three parallel lists hold one entry per
 * day at the same index: the page fragment, the tab date and the activity title. Search callbacks
 * from MainActivity show the RecyclerView, hide rl_main and filter list_agenda into AdapterHome by
 * a shared query string.
 */
package com.quavito.conference.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavito.conference.R;
import com.quavito.conference.adapters.AdapterHome;
import com.quavito.conference.adapters.DividerDecoration;
import com.quavito.conference.adapters.ListItemMyAgenda;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.Logger;
import com.quavito.conference.helperclasses.MyScrollListener;
import com.quavito.conference.helperclasses.SharedPreferenceManager;
import com.quavito.conference.http.RequestGetEventAgenda;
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

public class FragmentHome extends Fragment {

    /**
     * Pager adapter created in setupViewPager; it reads mFragmentList and mFragmentTitleList by
     * reference, so every change to those lists must be followed by notifyDataSetChanged on it.
     */
    ViewPagerAdapter adapter;
    /**
     * Per-day page fragments, one FragmentAgendaList per day; index i here matches index i in
     * mFragmentTitleList and mMainTitle.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Tab labels, each a day's date in dd MMM yyyy form.
     */
    private final List<String> mFragmentTitleList = new ArrayList<>();
    /**
     * Activity titles PROGRAM DAY 1, PROGRAM DAY 2 and so on, shown when the page at the same
     * index is selected.
     */
    private final List<String> mMainTitle = new ArrayList<>();

    RecyclerView recyclerview;
    View rootView;
    AdapterHome mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    LinearLayoutManager layoutManager;
    /**
     * Every non-break session of all days, rebuilt by preparelistForSearch; searches filter from
     * this list into mAdapter without changing it.
     */
    List<ListItemMyAgenda> list_agenda;
    /**
     * Filled alongside list_agenda with the same items.
     */
    List<ListItemMyAgenda> list_agenda_tmp;
    /**
     * Scratch reference reused by the search loops and preparelistForSearch; it holds the last
     * item touched.
     */
    ListItemMyAgenda item_agenda;
    SharedPreferenceManager spm;
    SwipeRefreshLayout swiperefresh;

    RelativeLayout rl_main;
    /**
     * Current trimmed, lower-cased query; preparelistForSearch reapplies it after a reload, and
     * opening or closing search resets it to empty.
     */
    String searchedtext = "";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /** The latest agenda request, whose loader onDestroyView closes. */
    GetAgendaDataAsyncTask _task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        spm = new SharedPreferenceManager(getActivity());
        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        rl_main = (RelativeLayout) rootView.findViewById(R.id.rl_main);
        swiperefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(Color.parseColor("#064167"));

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(0);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // The tabs take their count and text from the adapter's page titles; loadOffline and
        // onPostExecute later give each tab a custom view.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabTextColors(Color.parseColor("#0ea2c4"), Color.parseColor("#0ea2c4"));

        // The superclass calls keep the pager in step with the tabs, while the overrides recolour
        // the date text of custom tab views; a tab without a custom view is left as it is.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                View v = tab.getCustomView();
                if (v != null) {
                    TextView tv = (TextView) v.findViewById(R.id.txt_date);
                    tv.setTextColor(Color.parseColor("#0ea2c4"));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                View v = tab.getCustomView();
                if (v != null) {
                    TextView tv = (TextView) v.findViewById(R.id.txt_date);
                    tv.setTextColor(Color.parseColor("#829fd5"));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });

        ((MainActivity)getActivity()).setFragmentSearchListener(new MainActivity.FragmentSearchListener() {
            @Override
            public void onSearch(String str) {
                // Lower-casing both the query and each field below makes the match
                // case-insensitive; a session matches when any of title, location, moderators,
                // chair persons or speakers contains the query, e.g. " Keynote " becomes "keynote"
                // and matches the title "Opening Keynote".
                String s = str.trim().toLowerCase();
                searchedtext = s;

                mAdapter.clear();
                // An empty query restores every item of list_agenda in its original order.
                if (s.length() == 0) {
                    for(int i=0;i<list_agenda.size();i++){
                        mAdapter.add(list_agenda.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    for(int i=0;i<list_agenda.size();i++){
                        item_agenda = list_agenda.get(i);
                        String title = item_agenda.getTitle().toLowerCase();
                        String location = item_agenda.getLocation().toLowerCase();
                        String moderators = item_agenda.getModerators().toLowerCase();
                        String chairpersons = item_agenda.getChair_persons().toLowerCase();
                        String speakers = item_agenda.getSpeakers().toLowerCase();

                        if(title.contains(s) || location.contains(s) || moderators.contains(s) || chairpersons.contains(s) || speakers.contains(s)){
                            mAdapter.add(list_agenda.get(i));
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSearchOpened() {
                // Results live in the RecyclerView, so it is shown and rl_main hidden; swipe
                // refresh is turned off for the length of the search.
                if(recyclerview.getVisibility() == View.GONE) {
                    recyclerview.setVisibility(View.VISIBLE);
                    rl_main.setVisibility(View.GONE);
                }

                swiperefresh.setEnabled(false);
                // Clearing the query means a reload that lands before the first keystroke shows
                // the full list.
                searchedtext = "";
            }

            @Override
            public void onSearchClosed() {
                recyclerview.setVisibility(View.GONE);
                rl_main.setVisibility(View.VISIBLE);
                swiperefresh.setEnabled(true);
                searchedtext = "";

                // Rebuilding from the cache restores the pages and an unfiltered list, since the
                // query was just cleared.
                loadOffline();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the activity title in step with the visible day; position indexes mMainTitle,
            // which has one entry per page.
            @Override
            public void onPageSelected(int position) {
                ((MainActivity)getActivity()).changeTitle(mMainTitle.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Created empty here; loadOffline in onResume fills them.
        list_agenda = new ArrayList<>();
        list_agenda_tmp = new ArrayList<>();

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new AdapterHome(getActivity(), FragmentHome.this);
        recyclerview.setAdapter(mAdapter);

        // In landscape the list is laid out horizontally; this manager replaces the one set on the
        // RecyclerView above.
        final int orientation = getLayoutManagerOrientation(getResources().getConfiguration().orientation);
        layoutManager = new LinearLayoutManager(getActivity(), orientation, false);
        recyclerview.setLayoutManager(layoutManager);

        // Add the sticky headers decoration
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        recyclerview.addItemDecoration(headersDecor);

        // Add decoration for dividers between list items
        recyclerview.addItemDecoration(new DividerDecoration(getActivity()));

        MyScrollListener _scolllisten = new MyScrollListener(getActivity(), mLayoutManager) {
            @Override
            public void onVisibleItem(int currentVisibleItem) {

            }

            @Override
            public void onFirstVisibleItem(int currentVisibleItem) {

            }

            @Override
            public void onMoved(int distance) {
                ((MainActivity)getActivity()).hideHeader(-distance);
            }

            @Override
            public void onLoadMore(int current_page) {

            }
        };

        recyclerview.addOnScrollListener(_scolllisten);

        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadData();

                // The spinner stops at once because GetAgendaDataAsyncTask shows its own progress
                // dialog until the reply arrives.
                swiperefresh.setRefreshing(false);
            }
        });

        return rootView;
    }

    /**
     * Rebuilds the day tabs and the search list from the agenda JSON cached in preferences. The
     * cache is expected to be an array of objects, each with "agenda_date" ("dd-MM-yyyy HH:mm:ss",
     * UTC) and "agenda_items", which is handed to the day's page as a string. If the cache is
     * empty, nothing is cleared and the current tabs stay. Any parse error is shown as a toast, and
     * the tabs keep the days parsed before it.
     */
    public void loadOffline() {

        try {
            if(!spm.getAgenda().equals("")) {
                list_agenda.clear();
                list_agenda_tmp.clear();
                mFragmentList.clear();
                mFragmentTitleList.clear();
                mMainTitle.clear();

                String data = spm.getAgenda();
                JSONArray ja_agendas = new JSONArray(data);

                for(int i=0;i<ja_agendas.length();i++) {
                    // Each element is re-parsed from its string form into a JSONObject.
                    JSONObject jo_agenda = new JSONObject(ja_agendas.get(i).toString());

                    String agenda_date = jo_agenda.getString("agenda_date");
                    String agenda_items = jo_agenda.getString("agenda_items");

                    // The stamp is read as UTC and printed in the device's default zone and locale
                    // as a two-digit day, a short month name and a four-digit year.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    SimpleDateFormat requiredFormat = new SimpleDateFormat("dd MMM yyyy");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date myDate = simpleDateFormat.parse(agenda_date);
                    String finaldate = requiredFormat.format(myDate);

                    // The day's items reach FragmentAgendaList as a raw JSON string under the key
                    // agenda_items.
                    Bundle bundle = new Bundle();
                    bundle.putString("agenda_items", agenda_items);

                    Fragment fragment = new FragmentAgendaList();
                    fragment.setArguments(bundle);

                    mFragmentList.add(fragment);
                    mFragmentTitleList.add(finaldate);
                    // Titles count from 1, so the first day (i = 0) is titled PROGRAM DAY 1.
                    mMainTitle.add("PROGRAM DAY " + (i+1));
                }

                // Notify before the tab loop: the adapter change makes TabLayout rebuild its tabs
                // from the page titles, which would drop custom views set earlier.
                adapter.notifyDataSetChanged();

                if(mFragmentList.size() > 0){
                    ((MainActivity)getActivity()).changeTitle(mMainTitle.get(0));
                }

                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    // Position 0 is passed as the selected one, so with three days tab 0 gets the
                    // selected colour and tabs 1 and 2 the other colour.
                    tab.setCustomView(adapter.getTabView(i, 0));
                }

                // The search list is built from the same cached string, so the pages and the list
                // show the same data.
                preparelistForSearch(data);

            }
        } catch (Exception ex) {
            // The lists may be cleared and partly refilled, so the pager must hear of it.
            adapter.notifyDataSetChanged();
            CMethods.ShowToast(getActivity(), ex.toString());
        }

    }

    /**
     * Maps the Activity's orientation to a LinearLayoutManager orientation.
     *
     * @param activityOrientation the current orientation of the container Activity
     * @return {@link LinearLayoutManager#VERTICAL} in portrait, otherwise {@link LinearLayoutManager#HORIZONTAL}
     */
    private int getLayoutManagerOrientation(int activityOrientation) {
        int return_orientation = LinearLayoutManager.VERTICAL;

        switch (activityOrientation) { // Switch on the current orientation of the container Activity
            case Configuration.ORIENTATION_PORTRAIT:
                return_orientation = LinearLayoutManager.VERTICAL;
                break;
            case Configuration.ORIENTATION_LANDSCAPE: // Fall through to default as this is the default case
            default:
                return_orientation = LinearLayoutManager.HORIZONTAL;
                break;
        }
        return return_orientation;
    }

    /**
     * Must run before tabLayout.setupWithViewPager in onCreateView, since the tabs are taken from
     * the adapter set here.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager(), mFragmentList, mFragmentTitleList);
        viewPager.setAdapter(adapter);
    }

    public void loadData(){

        // A new task is made on each call because an AsyncTask can run only once; _task then
        // points at the newest one.
        _task = new GetAgendaDataAsyncTask(getActivity());
        _task.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader belongs to this screen's window, so it closes with it.
        if (_task != null && _task.pd.isShowing()) {
            _task.pd.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cached data shows first, then the network request refreshes it.
        loadOffline();
        loadData();
    }

    /**
     * Pager over this fragment's own day lists, held by reference rather than copied, so it sees
     * each clear and refill.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        final List<Fragment> mFragmentList_tmp;
        final List<String> mFragmentTitleList_tmp;

        public ViewPagerAdapter(FragmentManager manager, List<Fragment> mFragmentList, List<String> mFragmentTitleList){
            super(manager);
            mFragmentList_tmp = mFragmentList;
            mFragmentTitleList_tmp = mFragmentTitleList;
        }

        /**
         * Builds a tab view from custom_tab holding the day's date; the selected argument picks
         * which position gets the selected colour.
         */
        public View getTabView(int position, int selected) {

            // Custom tab layout showing the date text
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
            TextView tv = (TextView) v.findViewById(R.id.txt_date);
            tv.setText(mFragmentTitleList_tmp.get(position));

            if(position == selected){
                tv.setTextColor(Color.parseColor("#0ea2c4"));
            } else {
                tv.setTextColor(Color.parseColor("#829fd5"));
            }

            return v;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList_tmp.get(position);
        }

        /**
         * POSITION_NONE makes the pager drop and recreate every page on each notifyDataSetChanged,
         * so rebuilt day fragments replace the old ones instead of stale pages being kept.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mFragmentList_tmp.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList_tmp.add(fragment);
            mFragmentTitleList_tmp.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList_tmp.get(position);
        }
    }

    /**
     * Fetches the agenda through RequestGetEventAgenda off the main thread, with a progress dialog
     * shown from start until the reply.
     */
    class GetAgendaDataAsyncTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        /**
         * Written on the worker thread by doInBackground and read in onPostExecute; AsyncTask
         * makes that write visible on the main thread.
         */
        String response;
        Context _ctx;

        public GetAgendaDataAsyncTask(Context context) {
            this._ctx = context;
        }

        @Override
        protected void onPreExecute() {

            // execute runs this on the calling thread before returning, so pd is set before
            // onDestroyView can look at it.
            pd = CMethods.ShowAnimatedLoader(getActivity());
            pd.setMessage("Please wait...");
            // Not cancelable, so the user cannot dismiss it before the reply arrives.
            pd.setCancelable(false);
            pd.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetEventAgenda _request = new RequestGetEventAgenda(_ctx);
            // The reply travels in response; the null returned here is what onPostExecute receives
            // as its parameter.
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

            // An empty response leaves the tabs, cache and list unchanged, as does a reply that
            // arrives after this screen has gone.
            if (!response.equals("") && isAdded()) {

                try {
                    // The reply is expected to be a JSON object with status; "1" means success
                    // with the day array as a string in data, any other value carries a message in
                    // msg.
                    JSONObject jo = new JSONObject(response);
                    String status = jo.getString("status");

                    if (status.equals("1")) {

                        // The tabs are emptied before the new data is parsed. A JSON or date error
                        // later in this block leaves only the days parsed before it until the next
                        // load.
                        mFragmentList.clear();
                        mFragmentTitleList.clear();
                        mMainTitle.clear();
                        adapter.notifyDataSetChanged();

                        String data = jo.getString("data");
                        // The raw day array is cached before parsing, so the next loadOffline uses
                        // it even if parsing below fails.
                        spm.setAgenda(data);

                        // From here the steps match loadOffline.
                        JSONArray ja_agendas = new JSONArray(data);

                        for(int i=0;i<ja_agendas.length();i++){
                            JSONObject jo_agenda = new JSONObject(ja_agendas.get(i).toString());

                            String agenda_date = jo_agenda.getString("agenda_date");
                            String agenda_items = jo_agenda.getString("agenda_items");

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                            SimpleDateFormat requiredFormat = new SimpleDateFormat("dd MMM yyyy");
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date myDate = simpleDateFormat.parse(agenda_date);
                            String finaldate = requiredFormat.format(myDate);

                            Bundle bundle = new Bundle();
                            bundle.putString("agenda_items", agenda_items);

                            Fragment fragment = new FragmentAgendaList();
                            fragment.setArguments(bundle);

                            mFragmentList.add(fragment);
                            mFragmentTitleList.add(finaldate);
                            mMainTitle.add("PROGRAM DAY " + (i+1));
                        }

                        adapter.notifyDataSetChanged();

                        if(mFragmentList.size() > 0){
                            ((MainActivity)getActivity()).changeTitle(mMainTitle.get(0));
                        }

                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            tab.setCustomView(adapter.getTabView(i, 0));
                        }

                        preparelistForSearch(data);

                    } else {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    // Either failure keeps the pages parsed so far, and notifying lets the pager
                    // show exactly those.
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                } catch (ParseException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Refills list_agenda, list_agenda_tmp and mAdapter from a day array string, giving each item
     * its day's formatted date and index. Items saved in the user's own agenda are flagged, and
     * the current query, if any, is reapplied at the end.
     */
    public void preparelistForSearch(String data) {

        mAdapter.clear();

        list_agenda_tmp.clear();
        list_agenda.clear();

        List<String> listMyAgendaIds = new ArrayList<>();

        // My Agenda Check
        String myagendaids = spm.getMyAgendaIDs();

        // Saved IDs are expected as a JSON array and compared by string form, so a numeric 12 and
        // a string "12" both become "12".
        try {
            JSONArray ja = new JSONArray(myagendaids);
            for (int i = 0; i < ja.length(); i++) {
                listMyAgendaIds.add(ja.get(i).toString());
            }

        } catch (Exception ex) {
            // A bad or missing ID list is reported and the method carries on with no item flagged.
            CMethods.ShowToast(getActivity(), ex.toString());
        }

        try {
            JSONArray ja_data = new JSONArray(data);
            for(int i=0;i<ja_data.length();i++){
                JSONObject jo_data = new JSONObject(ja_data.get(i).toString());

                String agenda_date = jo_data.getString("agenda_date");

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                SimpleDateFormat requiredFormat = new SimpleDateFormat("dd MMM yyyy");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date myDate = simpleDateFormat.parse(agenda_date);
                String finaldate = requiredFormat.format(myDate);

                String agenda_items = jo_data.getString("agenda_items");

                JSONArray ja_agenda_items = new JSONArray(agenda_items);
                for(int j=0;j<ja_agenda_items.length();j++) {

                    String data_agenda = ja_agenda_items.get(j).toString();
                    JSONObject jo_agenda = new JSONObject(ja_agenda_items.get(j).toString());

                    String id = jo_agenda.getString("id");
                    String event_id = jo_agenda.getString("event_id");
                    String title = jo_agenda.getString("title");
                    String location = jo_agenda.getString("location");
                    String time_from = jo_agenda.getString("time_from");
                    String time_to = jo_agenda.getString("time_to");
                    // The value is not kept, but a missing date key still throws and ends the
                    // parse.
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

                    // Group is the day's index as a string, e.g. "1" for every item of the second
                    // day.
                    String group = i + "";

                    // Mark items already in the user's own agenda
                    is_added = "0";
                    // The server's is_added value is overwritten; an item is flagged "1" only when
                    // its id is among the saved IDs.
                    if(listMyAgendaIds.contains(id)){
                        is_added = "1";
                    }

                    // Only items whose is_break is exactly "0" are listed, so breaks stay out of
                    // the search list.
                    if (is_break.equals("0")) {

                        // data_agenda keeps the item's raw JSON alongside the parsed fields.
                        item_agenda = new ListItemMyAgenda(id, event_id, title, location, time_from, time_to, finaldate, status, description, is_break, added_on, updated_on, is_added, speakers, data_agenda, group, moderators, chair_persons);

                        list_agenda.add(item_agenda);
                        list_agenda_tmp.add(item_agenda);

                        mAdapter.add(item_agenda);
                    }

                }
            }

            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            // A parse error is only logged; items added before it remain in the lists and the
            // adapter.
            Logger.log(e.toString());
        }

        // Reapplies the active query with the same match as onSearch, so a reload during a search
        // keeps showing only matching items.
        if(searchedtext.length() != 0){

            mAdapter.clear();
            for(int i=0;i<list_agenda.size();i++){
                item_agenda = list_agenda.get(i);
                String title = item_agenda.getTitle().toLowerCase();
                String location = item_agenda.getLocation().toLowerCase();
                String moderators = item_agenda.getModerators().toLowerCase();
                String chairpersons = item_agenda.getChair_persons().toLowerCase();
                String speakers = item_agenda.getSpeakers().toLowerCase();

                if(title.contains(searchedtext) || location.contains(searchedtext) || moderators.contains(searchedtext) || chairpersons.contains(searchedtext) || speakers.contains(searchedtext)){
                    mAdapter.add(list_agenda.get(i));
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
