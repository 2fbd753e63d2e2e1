/*
 * Base for every Robolectric test. Before each test it fixes the default time zone, starts a
 * ConferenceServer on a free port from the seed file, and points CValues.WEBSERVICE_URL at it;
 * afterwards it stops the server. Subclasses get helpers that log in over real HTTP, build
 * activities, find rows and text, and click. settle blocks until the app's AsyncTasks and the main
 * looper are quiet, so assertions see finished network work; the click helper calls it itself.
 */
package com.quavito.conference;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.quavito.conference.activities.MainActivity;
import com.quavito.conference.helperclasses.CValues;
import com.quavito.conference.helperclasses.SharedPreferenceManager;
import com.quavito.conference.http.RequestLogin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.TimeZone;

import stubserver.ConferenceServer;

/** Runs each test against a fresh stand-in server that CValues.WEBSERVICE_URL points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String EMAIL = "delegate@example.com";
    protected static final String PASSWORD = "delegate123";
    protected ConferenceServer server;

    @Before
    public void startServer() throws Exception {
        // UTC keeps dates the app formats, such as tab labels, the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Port 0 lets the server choose a free port. start returns the base URL, to which every
        // request class appends its path.
        server = new ConferenceServer(0, "stubs/seed.json");
        CValues.WEBSERVICE_URL = server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in over HTTP and stores token and user detail as LoginActivity does. */
    protected SharedPreferenceManager loggedIn() throws Exception {
        SharedPreferenceManager spm = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        // The login reply must contain token and user_detail; getString throws JSONException
        // otherwise, which fails the test.
        JSONObject jo = new JSONObject(new RequestLogin(RuntimeEnvironment.getApplication()).requestInit(EMAIL, PASSWORD));
        spm.setToken(jo.getString("token"));
        spm.setLoginData(jo.getString("user_detail"));
        return spm;
    }

    /** The seed file, to edit and hand to restartServer. */
    protected static JSONObject seed() throws Exception {
        // The path is relative, so tests must run with the project directory as the working
        // directory.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), "UTF-8"));
    }

    /** Restarts the stand-in server on that seed and logs in to it. */
    protected SharedPreferenceManager restartServer(JSONObject seed) throws Exception {
        server.stop();
        // The edited seed is written to a temporary file because ConferenceServer takes a file
        // path. The new server gets a new port, so the URL is replaced as well.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes("UTF-8"));
        server = new ConferenceServer(0, file.toString());
        CValues.WEBSERVICE_URL = server.start();
        return loggedIn();
    }

    protected MainActivity openMain(Intent intent) {
        // A null intent is accepted. setup runs the activity through create, start, resume and
        // visible before settle waits for its loads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return main;
    }

    /**
     * Opens the drawer with the menu icon, taps a row and lets the drawer slide shut, which is when
     * MainActivity swaps the fragment. The slide moves only in computeScroll, so it is driven here.
     */
    protected static void openFromDrawer(MainActivity main, int row) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.img_menu).performClick();
        slide(drawer);
        main.findViewById(row).performClick();
        slide(drawer);
        settle();
    }

    static void slide(DrawerLayout drawer) {
        // 100 steps of 16 ms, about 1.6 s of virtual time. Each step is followed by computeScroll
        // so the drawer's scroller advances to the end of the slide.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    protected static Fragment shownFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_contents);
    }

    protected static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
    }

    /** The row view at that adapter position, laid out first so that it exists. */
    protected static View row(RecyclerView list, int position) {
        // Laying out at 1080 by 20000 pixels creates view holders for every row that fits in that
        // height. A position beyond it has no holder, and the call below would throw
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Idles the main looper until no AsyncTask is queued or running and the looper stays idle. */
    protected static void settle() {
        // A 20-second wall-clock cap ends the loop if work never stops. settle then returns
        // without failing, leaving the assertions to catch it.
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        // Three quiet checks in a row are required because a finishing task can post more work or
        // start another task. For example, quiet, quiet, busy resets the count to 0.
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = asyncTaskBusy() ? 0 : quiet + 1;
            try {
                // AsyncTask work runs on real background threads, so real time must pass between
                // checks for it to progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static boolean asyncTaskBusy() {
        try {
            // Reads SerialExecutor's private mActive and mTasks by reflection: busy means a task
            // is running or queued. Only tasks on the serial executor are seen.
            Object executor = AsyncTask.SERIAL_EXECUTOR;
            Field active = executor.getClass().getDeclaredField("mActive");
            Field tasks = executor.getClass().getDeclaredField("mTasks");
            active.setAccessible(true);
            tasks.setAccessible(true);
            // The executor's own synchronized methods change these fields, so reading under its
            // lock avoids seeing them mid-update.
            synchronized (executor) {
                return active.get(executor) != null || !((java.util.Collection<?>) tasks.get(executor)).isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        // The error names the missing view's resource entry, so a failed lookup is readable.
        if (v == null) throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
        v.performClick();
        settle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static Dialog latestDialog() {
        // Returns null if no dialog has been shown, so callers assume one exists.
        return ShadowDialog.getLatestDialog();
    }

    /** Title and subtitle of the latest alert_dialogue_ok / alert_dialogue_yesno dialog. */
    protected static String dialogText() {
        View root = latestDialog().getWindow().getDecorView();
        return text(root, R.id.txt_title) + ": " + text(root, R.id.txt_subtitle);
    }
}
