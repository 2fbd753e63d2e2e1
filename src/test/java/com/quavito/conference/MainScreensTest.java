/*
 * Drives MainActivity under Robolectric against the test server and checks each screen it can
 * show. Every test signs in with loggedIn, opens the activity with openMain, switches screens with
 * openFromDrawer and reads rows from the shown fragment's RecyclerView. Server data comes from
 * seed() and can be changed mid-test with restartServer or cut off with server.stop(), which is
 * how the cache fallbacks are reached. Robolectric only records a started activity, so tests take
 * the next started intent from the shadow and build the target activity themselves.
 */
package com.quavito.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quavito.conference.activities.ExhibitorsDetailsActivity;
import com.quavito.conference.activities.FragmentCommittee;
import com.quavito.conference.activities.FragmentContactUs;
import com.quavito.conference.activities.FragmentExhibitors;
import com.quavito.conference.activities.FragmentHome;
import com.quavito.conference.activities.FragmentMyAgenda;
import com.quavito.conference.activities.FragmentQuiz;
import com.quavito.conference.activities.FragmentSpeakers;
import com.quavito.conference.activities.LoginActivity;
import com.quavito.conference.activities.MainActivity;
import com.quavito.conference.activities.SpeakersDetailsActivity;
import com.quavito.conference.helperclasses.CValues;
import com.quavito.conference.helperclasses.SharedPreferenceManager;
import com.quavito.conference.http.RequestAddMyAgenda;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 5, 7, 13 to 17, 20, 21, 23 and 24: what MainActivity opens besides the program. */
public class MainScreensTest extends AppTest {
    @Test
    public void firstLaunchCachesEverythingAndReconcilesMyAgenda() throws Exception {
        // The returned SharedPreferenceManager is the same store MainActivity writes its caches
        // to, so the counts below read back what the first start saved.
        SharedPreferenceManager spm = loggedIn();
        // The server's my-agenda gets 103 while the local id list is then set to 101, so local and
        // server data disagree when MainActivity starts.
        new RequestAddMyAgenda(RuntimeEnvironment.getApplication()).requestInit("103");
        spm.setMyAgendaIDs("[\"101\"]");
        // The first-time flag is not yet "0" here, so this start fetches every list; the counts
        // below match the seed.
        openMain(null);
        assertEquals(2, new JSONArray(spm.getExhibitors()).length());
        assertEquals(4, new JSONArray(spm.getSpeakers()).length());
        assertEquals(2, new JSONArray(spm.getCommittee()).length());
        assertEquals(2, new JSONArray(spm.getAgenda()).length());
        assertEquals(1, new JSONArray(spm.getMyAgenda()).length());
        // The stale local "101" is replaced by the server's "103", getMyAgenda holds its one
        // session, and the first-time flag is cleared to "0".
        assertEquals("[\"103\"]", spm.getMyAgendaIDs());
        assertEquals("0", spm.getIsFirstTimeLogin());
    }

    @Test
    public void facultyListOpensSpeakerDetailsWithTheirSessions() throws Exception {
        loggedIn();
        MainActivity main = openMain(null);
        openFromDrawer(main, R.id.rl_speakers);
        RecyclerView list = list(shownFragment(main));
        assertEquals(4, list.getAdapter().getItemCount());

        // The info icon starts a chooser, so the mailto intent sits inside it as EXTRA_INTENT and
        // has to be unwrapped before its data is read.
        row(list, 0).findViewById(R.id.img_info).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto:maya.stone@example.com", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString());

        row(list, 0).findViewById(R.id.rl_main).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The recorded intent carries the chosen speaker, so building the details screen from it
        // shows the same person as row 0.
        SpeakersDetailsActivity details = Robolectric.buildActivity(SpeakersDetailsActivity.class, intent).setup().get();
        settle();
        View root = details.getWindow().getDecorView();
        assertEquals("Dr. Maya Stone", text(root, R.id.txt_name));
        assertTrue(text(root, R.id.txt_desc).startsWith("Maya Stone leads"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_conducting_sessions).getVisibility());
        RecyclerView sessions = (RecyclerView) details.findViewById(R.id.recyclerview);
        assertEquals(3, sessions.getAdapter().getItemCount());
        // A session's date line puts day, short month and year, then the start and end times
        // joined by a dash.
        assertEquals("05 Mar 2027, 09:00 AM-10:00 AM", text(row(sessions, 0), R.id.txt_date));

        // Dropping mobile_no from the second of four speakers makes the next fetch fail at that
        // record. The toast shows the JSONException text, and the list keeps only the one speaker
        // parsed before it (1, not 3), so parsing stops at the bad record instead of skipping it.
        JSONObject seed = seed();
        seed.getJSONArray("speakers").getJSONObject(1).remove("mobile_no");
        restartServer(seed);
        openFromDrawer(main, R.id.rl_speakers);
        assertEquals("org.json.JSONException: No value for mobile_no", ShadowToast.getTextOfLatestToast());
        list = list(shownFragment(main));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Dr. Maya Stone", text(row(list, 0), R.id.txt_name));
    }

    @Test
    public void exhibitorOpensItsDetails() throws Exception {
        loggedIn();
        MainActivity main = openMain(null);
        openFromDrawer(main, R.id.rl_exhibitors);
        RecyclerView list = list(shownFragment(main));
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExhibitorsDetailsActivity.class.getName(), intent.getComponent().getClassName());
        ExhibitorsDetailsActivity details = Robolectric.buildActivity(ExhibitorsDetailsActivity.class, intent).setup().get();
        View root = details.getWindow().getDecorView();
        assertEquals("Sample Pharma", text(root, R.id.txt_name));
        assertEquals("Anticoagulants, stall 9", text(root, R.id.txt_desc));
        assertEquals("stall9@example.com", text(root, R.id.txt_email));
        // The back icon finishes the details activity instead of starting another screen.
        click(root, R.id.img_back);
        assertTrue(details.isFinishing());
    }

    @Test
    public void committeeComesFromTheServerThenFromTheCache() throws Exception {
        SharedPreferenceManager spm = loggedIn();
        // With the flag already "0", the first-launch caching is skipped and the committee cache
        // holds only the one member set next.
        spm.setIsFirstTimeLogin("0");
        spm.setCommittee("[{\"id\":\"9\",\"name\":\"Cached Member\",\"profile\":\"x\",\"mobile_no\":\"\",\"email\":\"c@example.com\",\"image\":\"images/c.png\",\"bio\":\"\"}]");
        MainActivity main = openMain(null);
        openFromDrawer(main, R.id.rl_committee);
        RecyclerView list = list(shownFragment(main));
        // Two rows, not the one cached member, so opening the screen still fetches from the
        // server, and the fetch overwrites the cache, as the check for Dr. Sam Reed shows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Prof. Nina Vale", text(row(list, 0), R.id.txt_name));
        assertTrue(spm.getCommittee().contains("Dr. Sam Reed"));

        row(list, 1).findViewById(R.id.img_info).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto:sam.reed@example.com", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString());

        // With the server gone, the screen has to fall back to the cache written by the earlier
        // fetch, so both server members still show.
        server.stop();
        openFromDrawer(main, R.id.rl_committee);
        list = list(shownFragment(main));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Dr. Sam Reed", text(row(list, 1), R.id.txt_name));
    }

    @Test
    public void searchFiltersMyAgendaFacultyExhibitorsAndCommittee() throws Exception {
        loggedIn();
        // Two my-agenda entries, so the search for "lecture" on that screen narrows 2 rows to 1.
        new RequestAddMyAgenda(RuntimeEnvironment.getApplication()).requestInit("101");
        new RequestAddMyAgenda(RuntimeEnvironment.getApplication()).requestInit("104");
        MainActivity main = openMain(null);
        // Each entry holds the drawer row, the query, the row count while searching and the count
        // after cancelling. "PHARMA" and " secretary " with its spaces still find one row, so
        // matching ignores case and surrounding spaces.
        Object[][] screens = {{R.id.rl_myagenda, "lecture", 1, 2}, {R.id.rl_speakers, "electro", 1, 4}, {R.id.rl_exhibitors, "PHARMA", 1, 2}, {R.id.rl_committee, " secretary ", 1, 2}};
        for (Object[] screen : screens) {
            openFromDrawer(main, (Integer) screen[0]);
            RecyclerView list = list(shownFragment(main));
            click(main.getWindow().getDecorView(), R.id.img_search);
            ((EditText) main.findViewById(R.id.et_search)).setText((String) screen[1]);
            settle();
            assertEquals(screen[2], list.getAdapter().getItemCount());
            // Swipe-refresh is off while a search is shown and back on after cancel.
            assertFalse(shownFragment(main).getView().findViewById(R.id.swiperefresh).isEnabled());
            click(main.getWindow().getDecorView(), R.id.txt_cancel_search);
            assertEquals(screen[3], list.getAdapter().getItemCount());
            assertTrue(shownFragment(main).getView().findViewById(R.id.swiperefresh).isEnabled());
        }
    }

    @Test
    public void contactUsShowsTheContactText() throws Exception {
        loggedIn();
        MainActivity main = openMain(null);
        openFromDrawer(main, R.id.rl_contactus);
        Fragment contact = shownFragment(main);
        assertTrue(contact instanceof FragmentContactUs);
        // The contact fragment's root view is itself the TextView that holds the contact text.
        assertTrue(((TextView) contact.getView()).getText().toString().contains("info@example.com"));
    }

    @Test
    public void quizListShowsEachQuizOrNoQuiz() throws Exception {
        loggedIn();
        // The "isquiz" extra set to "1" makes MainActivity open straight on the quiz list, with
        // the floating my-agenda button hidden.
        MainActivity main = openMain(new Intent().putExtra("isquiz", "1"));
        assertEquals("QUIZ", text(main.getWindow().getDecorView(), R.id.txt_toolbar_title));
        assertEquals(View.GONE, main.findViewById(R.id.rl_floating_myagenda).getVisibility());
        RecyclerView list = list(shownFragment(main));
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        // A quiz row splits its start into separate day, month, year and time fields, here 01,
        // Jan, 2020 and 12:00 AM.
        assertEquals("Cardiology Basics|Active|01|Jan|2020|12:00 AM", text(first, R.id.txt_title) + "|" + text(first, R.id.txt_status) + "|"
                + text(first, R.id.txt_date) + "|" + text(first, R.id.txt_month) + "|" + text(first, R.id.txt_year) + "|" + text(first, R.id.txt_time));
        assertEquals("Upcoming", text(row(list, 1), R.id.txt_status));
        assertEquals("Closed", text(row(list, 2), R.id.txt_status));
        assertEquals(View.GONE, shownFragment(main).getView().findViewById(R.id.rl_noquiz).getVisibility());
        openFromDrawer(main, R.id.rl_home);
        // Advances the main looper by 366 * 80 = 29,280 days so every delayed task posted so far
        // runs before the server is restarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(366 * 80));
        settle();

        // An empty quizzes array gives an empty list and shows the no-quiz view instead.
        restartServer(seed().put("quizzes", new JSONArray()));
        main = openMain(new Intent().putExtra("isquiz", "1"));
        assertEquals(0, list(shownFragment(main)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, shownFragment(main).getView().findViewById(R.id.rl_noquiz).getVisibility());
    }

    @Test
    public void versionCheckOffersTheUpdateOnlyWhenVersionsDiffer() throws Exception {
        loggedIn();
        openMain(null);
        // With matching versions no shown dialog has a yes button, so no update is offered.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertEquals(null, dialog.findViewById(R.id.txt_yes));
        }
        // APP_VERSION is a mutable static, so it is restored in finally or every later test in the
        // same run would see "0.9".
        String version = CValues.APP_VERSION;
        try {
            // "0.9" differs from the server's version, so the Info dialog appears with SKIP, and
            // yes opens the store listing for this package.
            CValues.APP_VERSION = "0.9";
            MainActivity main = openMain(null);
            assertEquals("Info", text(latestDialog().getWindow().getDecorView(), R.id.txt_title));
            assertEquals("SKIP", text(latestDialog().getWindow().getDecorView(), R.id.txt_no));
            click(latestDialog().getWindow().getDecorView(), R.id.txt_yes);
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.quavito.conference", store.getDataString());
        } finally {
            CValues.APP_VERSION = version;
        }
    }

    @Test
    public void startSendsThePushRegistrationIdToTheServer() throws Exception {
        loggedIn();
        openMain(null);
        // register gives the same id for the same package, device and sender ids, so calling it
        // again rebuilds the id MainActivity sent at start.
        String id = GoogleCloudMessaging.getInstance(RuntimeEnvironment.getApplication()).register(CValues.GCM_SENDER_ID);
        assertEquals(id, server.pushIdOf(EMAIL));
    }

    @Test
    public void drawerRowsSwapTheFragment() throws Exception {
        loggedIn();
        MainActivity main = openMain(null);
        // Columns are drawer row, fragment class, toolbar title, search icon visibility and
        // floating my-agenda visibility. Only the program shows the floating button, and contact
        // us and quiz hide search as INVISIBLE, not GONE. Home is last so the loop ends back on
        // the program.
        Object[][] rows = {
                {R.id.rl_myagenda, FragmentMyAgenda.class, "MY AGENDA", View.VISIBLE, View.GONE},
                {R.id.rl_speakers, FragmentSpeakers.class, "FACULTY", View.VISIBLE, View.GONE},
                {R.id.rl_exhibitors, FragmentExhibitors.class, "EXHIBITORS", View.VISIBLE, View.GONE},
                {R.id.rl_contactus, FragmentContactUs.class, "CONTACT US", View.INVISIBLE, View.GONE},
                {R.id.rl_committee, FragmentCommittee.class, "COMMITTEE", View.VISIBLE, View.GONE},
                {R.id.rl_quiz, FragmentQuiz.class, "QUIZ", View.INVISIBLE, View.GONE},
                {R.id.rl_home, FragmentHome.class, "PROGRAM DAY 1", View.VISIBLE, View.VISIBLE},
        };
        for (Object[] row : rows) {
            openFromDrawer(main, (Integer) row[0]);
            assertEquals(row[1], shownFragment(main).getClass());
            assertEquals(row[2], text(main.getWindow().getDecorView(), R.id.txt_toolbar_title));
            assertEquals(row[3], main.findViewById(R.id.img_search).getVisibility());
            assertEquals(row[4], main.findViewById(R.id.rl_floating_myagenda).getVisibility());
        }
    }

    @Test
    public void logoutClearsTheLoginAfterConfirming() throws Exception {
        SharedPreferenceManager spm = loggedIn();
        MainActivity main = openMain(null);
        click(main.getWindow().getDecorView(), R.id.rl_logout);
        assertEquals("Logout: Do you want to logout?", dialogText());
        // Declining keeps the token, so only the yes path below clears the login.
        click(latestDialog().getWindow().getDecorView(), R.id.txt_no);
        assertNotEquals("", spm.getToken());
        click(main.getWindow().getDecorView(), R.id.rl_logout);
        click(latestDialog().getWindow().getDecorView(), R.id.txt_yes);
        assertEquals("", spm.getToken());
        assertEquals("", spm.getLoginData());
        // Confirming clears token and login data, starts LoginActivity and finishes MainActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
