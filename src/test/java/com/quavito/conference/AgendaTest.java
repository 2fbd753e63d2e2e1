/*
 * Drives the program, search, My Agenda, offline sync, session detail and rating screens against
 * the ConferenceServer that AppTest starts. Each test logs in over HTTP, opens MainActivity, and
 * acts on views directly. It then checks what the screen shows, what the server recorded and what
 * SharedPreferenceManager holds. Helpers pick a day page, fire a pull-to-refresh without a
 * gesture, and switch Robolectric's active network on or off. Titles, dates and counts come from
 * the seed data the server loads.
 */
package com.quavito.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.quavito.conference.activities.AgendaDetailsActivity;
import com.quavito.conference.activities.FragmentHome;
import com.quavito.conference.activities.FragmentMyAgenda;
import com.quavito.conference.activities.MainActivity;
import com.quavito.conference.helperclasses.SharedPreferenceManager;
import com.quavito.conference.http.RequestAddMyAgenda;
import com.quavito.conference.http.RequestGetEventAgenda;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/** Jobs 6 to 12: the program, its search, My Agenda, offline sync, session details and ratings. */
public class AgendaTest extends AppTest {
    /**
     * Changing the page does not by itself hand back the page fragment. instantiateItem is
     * bracketed by startUpdate and finishUpdate, as PagerAdapter requires, so any fragment work it
     * opens is completed. It returns the fragment for that position, whose list is then returned.
     */
    static RecyclerView dayList(MainActivity main, int day) {
        ViewPager pager = (ViewPager) shownFragment(main).getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(day);
        settle();
        // Advancing the main looper 50 ms of virtual time lets delayed page-change work run before
        // the page is fetched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        pager.getAdapter().startUpdate(pager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, day);
        pager.getAdapter().finishUpdate(pager);
        return list(page);
    }

    /**
     * SwipeRefreshLayout has no public way to fire its listener. The private mListener field is
     * read by reflection and onRefresh is called directly, which runs the fragment's reload
     * without the gesture or spinner. settle then waits for the reload's task. This throws
     * NoSuchFieldException if the support library renames the field.
     */
    static void pullToRefresh(View fragmentView) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragmentView.findViewById(R.id.swiperefresh))).onRefresh();
        settle();
    }

    /**
     * Sets the shadowed ConnectivityManager's active network to a connected Wi-Fi NetworkInfo, or
     * to null for offline. No broadcast is sent, so receivers only hear of the change when a test
     * sends CONNECTIVITY_ACTION itself.
     */
    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void programShowsOneTabPerDayAndReloadsOnPull() throws Exception {
        SharedPreferenceManager spm = loggedIn();
        MainActivity main = openMain(null);
        View home = shownFragment(main).getView();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        // Two tabs means one per day in the seed program. The date labels rely on the UTC default
        // time zone set in AppTest.
        assertEquals(2, tabs.getTabCount());
        assertEquals("05 Mar 2027", text(tabs.getTabAt(0).getCustomView(), R.id.txt_date));
        assertEquals("06 Mar 2027", text(tabs.getTabAt(1).getCustomView(), R.id.txt_date));
        assertEquals("PROGRAM DAY 1", text(main.getWindow().getDecorView(), R.id.txt_toolbar_title));

        RecyclerView day1 = dayList(main, 0);
        assertEquals(3, day1.getAdapter().getItemCount());
        assertEquals("Opening Lecture: Coronary Imaging", text(row(day1, 0), R.id.txt_title));
        assertEquals("09:00 AM 10:00 AM", text(row(day1, 0), R.id.txt_fromtime) + " " + text(row(day1, 0), R.id.txt_fromtime_ampm)
                + " " + text(row(day1, 0), R.id.txt_totime) + " " + text(row(day1, 0), R.id.txt_totime_ampm));
        assertEquals("Confirmed", text(row(day1, 0), R.id.txt_status));
        // Row 1 is a break. Its break layout is shown and its session layout is hidden, so one
        // adapter serves both kinds of row.
        assertEquals(View.VISIBLE, row(day1, 1).findViewById(R.id.layout_lunchbreak).getVisibility());
        assertEquals("Coffee Break", text(row(day1, 1), R.id.txt_breaktitle));
        assertEquals(View.GONE, row(day1, 1).findViewById(R.id.rl_main).getVisibility());

        assertEquals(1, dayList(main, 1).getAdapter().getItemCount());
        // Choosing the second page also changes the toolbar title, so the title follows the
        // selected day.
        assertEquals("PROGRAM DAY 2", text(main.getWindow().getDecorView(), R.id.txt_toolbar_title));

        // The session is added on the server directly, behind the app's back. After the pull, the
        // cached agenda must mark that day 2 item with is_added "1". This proves the refresh
        // rewrites the stored program rather than only redrawing it.
        new RequestAddMyAgenda(RuntimeEnvironment.getApplication()).requestInit("104");
        pullToRefresh(home);
        JSONObject day2item = new JSONArray(spm.getAgenda()).getJSONObject(1).getJSONArray("agenda_items").getJSONObject(0);
        assertEquals("1", day2item.getString("is_added"));
    }

    @Test
    public void serverProgramReplacesAStaleOrBrokenCache() throws Exception {
        SharedPreferenceManager spm = loggedIn();
        // With the first-login flag cleared, the cached agenda written below is in play. The
        // screen must still end up with the server's data.
        spm.setIsFirstTimeLogin("0");
        JSONArray agenda = new JSONArray(new JSONObject(new RequestGetEventAgenda(RuntimeEnvironment.getApplication()).requestInit()).getString("data"));
        // Stale case: the cache differs from the server only in one session title, and the screen
        // must still show the server's title.
        agenda.getJSONObject(0).getJSONArray("agenda_items").getJSONObject(0).put("title", "Old title");
        spm.setAgenda(agenda.toString());
        MainActivity main = openMain(null);
        assertEquals("Opening Lecture: Coronary Imaging", text(row(dayList(main, 0), 0), R.id.txt_title));

        // Broken case: a day date is stored in a different form. Two tabs and the server title
        // must still appear, so the cache cannot break the screen.
        agenda.getJSONObject(1).put("agenda_date", "6 March");
        spm.setAgenda(agenda.toString());
        main = openMain(null);
        assertEquals(2, ((TabLayout) shownFragment(main).getView().findViewById(R.id.tabs)).getTabCount());
        assertEquals("Opening Lecture: Coronary Imaging", text(row(dayList(main, 0), 0), R.id.txt_title));
    }

    /** The stand-in answers under its own lock: holding it keeps the replies back until the screen goes. */
    @Test
    public void leavingWhileLoadingClosesTheLoaderAndDropsTheReply() throws Exception {
        loggedIn().setIsFirstTimeLogin("0");
        // While the test holds the server's monitor, the load started by setup stays in flight.
        // The activity is destroyed under it, and the progress dialog must close with it.
        synchronized (server) {
            ActivityController<MainActivity> program = Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(latestDialog().isShowing());
            program.pause().stop().destroy();
            assertFalse(latestDialog().isShowing());
        }
        // Releasing the lock lets the held reply arrive after the activity is gone. The test
        // passes only if handling it does not throw.
        settle();

        ActivityController<MainActivity> myAgenda = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // Same check for the My Agenda load, which the floating button starts while the server is
        // held back.
        synchronized (server) {
            myAgenda.get().findViewById(R.id.rl_floating_myagenda).performClick();
            // Running the pending transaction now creates the My Agenda fragment, so its load and
            // dialog start before the assertion.
            myAgenda.get().getSupportFragmentManager().executePendingTransactions();
            assertTrue(latestDialog().isShowing());
            myAgenda.pause().stop().destroy();
            assertFalse(latestDialog().isShowing());
        }
        settle();
    }

    @Test
    public void programSearchMatchesChairPersonsAndCancelRestoresTheTabs() throws Exception {
        loggedIn();
        MainActivity main = openMain(null);
        View home = shownFragment(main).getView();
        // The result list is taken once from the home view, and the same object is checked after
        // cancel. Opening search alone lists all three sessions.
        RecyclerView results = (RecyclerView) home.findViewById(R.id.recyclerview);
        click(main.getWindow().getDecorView(), R.id.img_search);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(3, results.getAdapter().getItemCount());

        ((EditText) main.findViewById(R.id.et_search)).setText("  BROOK ");
        settle();
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("Opening Lecture: Coronary Imaging", text(row(results, 0), R.id.txt_title));
        assertEquals("Heart Failure Update", text(row(results, 1), R.id.txt_title));

        click(main.getWindow().getDecorView(), R.id.txt_cancel_search);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_main).getVisibility());
        // After cancel the hidden list holds all three items again, so cancelling resets the
        // filter instead of only hiding it.
        assertEquals(3, results.getAdapter().getItemCount());
    }

    @Test
    public void addAndRemoveGoToTheServerOnlineAndAreKeptLocallyOffline() throws Exception {
        SharedPreferenceManager spm = loggedIn();
        MainActivity main = openMain(null);
        RecyclerView day1 = dayList(main, 0);
        row(day1, 0).findViewById(R.id.img_add).performClick();
        settle();
        // Online, one tap posts at once: the server set is exactly the tapped session.
        assertEquals(new HashSet<>(Arrays.asList("101")), server.agendaOf(EMAIL));
        assertEquals("Added", text(row(day1, 0), R.id.txt_add));
        // Rebinding every row still shows "Added", so the state lives in the row data and not only
        // in the view.
        day1.getAdapter().notifyDataSetChanged();
        assertEquals("Added", text(row(day1, 0), R.id.txt_add));
        // Locally the ids are kept as JSON array text, here the single id 101.
        assertEquals("[\"101\"]", spm.getMyAgendaIDs());
        // A second tap on the same row removes it from the server again.
        row(day1, 0).findViewById(R.id.img_add).performClick();
        settle();
        assertTrue(server.agendaOf(EMAIL).isEmpty());
        assertEquals("Add", text(row(day1, 0), R.id.txt_add));

        click(main.getWindow().getDecorView(), R.id.img_search);
        RecyclerView results = (RecyclerView) shownFragment(main).getView().findViewById(R.id.recyclerview);
        // Result row 1 here is session 103, as the server set afterwards shows. Adding from search
        // also raises a toast.
        row(results, 1).findViewById(R.id.img_add).performClick();
        settle();
        assertEquals("Added to Myagenda", ShadowToast.getTextOfLatestToast());
        assertEquals(new HashSet<>(Arrays.asList("103")), server.agendaOf(EMAIL));
        click(main.getWindow().getDecorView(), R.id.txt_cancel_search);

        // Offline, the tap only changes local state: the row shows "Added", the id list gains 101,
        // and the sync flag becomes "1". The server still holds only 103.
        setOnline(false);
        day1 = dayList(main, 0);
        row(day1, 0).findViewById(R.id.img_add).performClick();
        day1.getAdapter().notifyDataSetChanged();
        assertEquals("Added", text(row(day1, 0), R.id.txt_add));
        // Order is ignored: for example ["101","103"] loses its brackets and quotes, becomes
        // 101,103, and is split into a set.
        assertEquals(new HashSet<>(Arrays.asList("101", "103")), new HashSet<>(Arrays.asList(spm.getMyAgendaIDs().replaceAll("[\\[\\]\"]", "").split(","))));
        assertEquals("1", spm.getNeedToSync());
        assertEquals(new HashSet<>(Arrays.asList("103")), server.agendaOf(EMAIL));
    }

    @Test
    public void offlineChangesReachTheServerWhenTheNetworkReturns() throws Exception {
        SharedPreferenceManager spm = loggedIn();
        // Session 104 is on the server before the app opens, so the loaded program already marks
        // it added.
        new RequestAddMyAgenda(RuntimeEnvironment.getApplication()).requestInit("104");
        MainActivity main = openMain(null);
        setOnline(false);
        RecyclerView day1 = dayList(main, 0);
        // Row 2 of day 1 is session 103; adding it offline must raise the sync flag.
        row(day1, 2).findViewById(R.id.img_add).performClick();
        assertEquals("1", spm.getNeedToSync());

        // A connectivity broadcast while still offline must leave the flag at "1", so the receiver
        // checks the network rather than acting on any broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals("1", spm.getNeedToSync());
        setOnline(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        // Once online, the broadcast pushes the whole local list. The server then holds exactly
        // 104 and 103 and the flag returns to "0".
        assertEquals(new HashSet<>(Arrays.asList("104", "103")), server.agendaOf(EMAIL));
        assertEquals("0", spm.getNeedToSync());
    }

    @Test
    public void myAgendaGroupsByDayRemovesAndReconcilesOnRefresh() throws Exception {
        loggedIn();
        // Two sessions on different days are added on the server, so My Agenda should show two
        // rows under two day headers.
        new RequestAddMyAgenda(RuntimeEnvironment.getApplication()).requestInit("104");
        new RequestAddMyAgenda(RuntimeEnvironment.getApplication()).requestInit("101");
        MainActivity main = openMain(null);
        click(main.getWindow().getDecorView(), R.id.rl_floating_myagenda);
        settle();
        assertTrue(shownFragment(main) instanceof FragmentMyAgenda);
        assertEquals("MY AGENDA", text(main.getWindow().getDecorView(), R.id.txt_toolbar_title));
        RecyclerView list = list(shownFragment(main));
        StickyRecyclerHeadersAdapter<?> headers = (StickyRecyclerHeadersAdapter<?>) list.getAdapter();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Opening Lecture: Coronary Imaging", text(row(list, 0), R.id.txt_title));
        // Different header ids put the two rows under separate sticky day headers.
        assertTrue(headers.getHeaderId(0) != headers.getHeaderId(1));

        // In My Agenda the add icon removes: the session leaves both the server and the list.
        row(list, 0).findViewById(R.id.img_add).performClick();
        settle();
        assertEquals(new HashSet<>(Arrays.asList("104")), server.agendaOf(EMAIL));
        assertEquals(1, list.getAdapter().getItemCount());

        // After a server-side add and a pull, the list matches the server again. The day 1 session
        // 103 sorts ahead of the day 2 session.
        new RequestAddMyAgenda(RuntimeEnvironment.getApplication()).requestInit("103");
        pullToRefresh(shownFragment(main).getView());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Atrial Fibrillation Workshop", text(row(list, 0), R.id.txt_title));
    }

    @Test
    public void sessionDetailsShowEveryPart() throws Exception {
        loggedIn();
        MainActivity main = openMain(null);
        row(dayList(main, 0), 0).findViewById(R.id.rl_main).performClick();
        // Robolectric records the started activity instead of launching it, so the details screen
        // is built from the captured intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        AgendaDetailsActivity details = Robolectric.buildActivity(AgendaDetailsActivity.class, intent).setup().get();
        View root = details.getWindow().getDecorView();
        // The fields are joined with "|" so one assertion covers all of them. The status is lower
        // case here, while the list row shows "Confirmed".
        assertEquals("Opening Lecture: Coronary Imaging|Hall A|05 Mar 2027|09:00|AM|10:00|AM|confirmed",
                String.join("|", text(root, R.id.txt_title), text(root, R.id.txt_location), text(root, R.id.txt_date),
                        text(root, R.id.txt_fromtime), text(root, R.id.txt_fromtime_ampm), text(root, R.id.txt_totime),
                        text(root, R.id.txt_totime_ampm), text(root, R.id.txt_session_status)));
        // Moderators are joined with a comma and a space, while chair persons keep the server's
        // comma without one. Both forms are checked exactly.
        assertEquals("Dr. Omar Field, Dr. Ravi Hill", text(root, R.id.txt_moderators));
        assertEquals("Dr. Lena Brook,Dr. Ravi Hill", text(root, R.id.txt_chairman));
        RecyclerView speakers = (RecyclerView) details.findViewById(R.id.recyclerview);
        assertEquals(1, speakers.getAdapter().getItemCount());
        assertEquals("Dr. Maya Stone", text(row(speakers, 0), R.id.txt_name));
        // The read-more label toggles between LESS and MORE on each tap.
        click(root, R.id.txt_desc_readmore);
        assertEquals("LESS", text(root, R.id.txt_desc_readmore));
        click(root, R.id.txt_desc_readmore);
        assertEquals("MORE", text(root, R.id.txt_desc_readmore));

        // A notification intent carries only the agenda id, so the screen must fetch session 104
        // itself; settle waits for that. A session without moderators hides their block.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), AgendaDetailsActivity.class)
                .putExtra("fromnotification", "1").putExtra("agenda_id", "104");
        AgendaDetailsActivity fromPush = Robolectric.buildActivity(AgendaDetailsActivity.class, push).setup().get();
        settle();
        root = fromPush.getWindow().getDecorView();
        assertEquals("Heart Failure Update", text(root, R.id.txt_title));
        assertEquals(View.GONE, fromPush.findViewById(R.id.rl_moderators).getVisibility());
        assertEquals("Dr. Maya Stone", text(root, R.id.txt_chairman));
    }

    @Test
    public void ratingIsStoredAndShown() throws Exception {
        loggedIn();
        MainActivity main = openMain(null);
        row(dayList(main, 0), 2).findViewById(R.id.rl_main).performClick();
        AgendaDetailsActivity details = Robolectric.buildActivity(AgendaDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View root = details.getWindow().getDecorView();

        // Submitting without picking a star shows a toast and sends no rating, so the server holds
        // none for 103.
        click(root, R.id.txt_rate_popup);
        click(latestDialog().getWindow().getDecorView(), R.id.txt_submit);
        assertEquals("Please select a rating from 1 to 5", ShadowToast.getTextOfLatestToast());
        assertNull(server.ratingOf(EMAIL, "103"));

        click(root, R.id.rl_rating_images);
        View dialog = latestDialog().getWindow().getDecorView();
        // The fourth star sets the label to 4/5 before anything is sent.
        click(dialog, R.id.img_rating4);
        assertEquals("4/5", text(dialog, R.id.txt_rating_label));
        click(dialog, R.id.txt_submit);
        assertEquals("Rated: Rated Atrial Fibrillation Workshop with 4/5 rating!", dialogText());
        assertEquals("4", server.ratingOf(EMAIL, "103"));
        android.widget.RelativeLayout stars = (android.widget.RelativeLayout) details.findViewById(R.id.rl_rating_images);
        // Child 3 is the fourth star and child 4 the fifth. Their drawable resource ids show four
        // filled stars and one empty after rating 4.
        assertEquals(R.drawable.icon_star_selected, shadowOf(((android.widget.ImageView) stars.getChildAt(3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_star_unselected, shadowOf(((android.widget.ImageView) stars.getChildAt(4)).getDrawable()).getCreatedFromResId());

        // Reopening 103 from a notification must load the saved rating. The popup opens at 4/5,
        // and resubmitting leaves it at 4.
        AgendaDetailsActivity again = Robolectric.buildActivity(AgendaDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AgendaDetailsActivity.class).putExtra("fromnotification", "1").putExtra("agenda_id", "103")).setup().get();
        settle();
        click(again.getWindow().getDecorView(), R.id.txt_rate_popup);
        assertEquals("4/5", text(latestDialog().getWindow().getDecorView(), R.id.txt_rating_label));
        click(latestDialog().getWindow().getDecorView(), R.id.txt_submit);
        assertEquals("Rated: Rated Atrial Fibrillation Workshop with 4/5 rating!", dialogText());
        assertEquals("4", server.ratingOf(EMAIL, "103"));
    }
}
