/*
 * Feeds pushes through the app's broadcast receiver and its intent service and checks the
 * notification each one posts and the screen it leads to, then pages through the server's public
 * notification list. push runs one message end to end, waiting for the service to post. It returns
 * the notification's PendingIntent, and target reads from it the intent that would open.
 */
package com.quavito.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quavito.conference.activities.AgendaDetailsActivity;
import com.quavito.conference.activities.MainActivity;
import com.quavito.conference.gcm.GcmIntentService;
import com.quavito.conference.http.RequestGetNotifications;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Jobs 22 and 25: a push becomes a notification; the public notification listing. */
public class PushTest extends AppTest {
    /** Sends a push through the receiver and the service; returns where its notification leads. */
    static PendingIntent push(String type, String message, String data) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The RECEIVE action with the package category is what the receiver accepts; it answers by
        // starting a service, which Robolectric records but does not run.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("type", type).putExtra("message", message).putExtra("data", data));
        settle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // The recorded service intent is run by hand: create, then one start command.
        Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service may post from a worker thread, so this polls up to 500 times 10 ms, about 5
        // s, until a notification shows.
        for (int i = 0; i < 500 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(10);
        }
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Exactly one notification per push; cancelAll clears it so the next call again starts
        // from an empty list.
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(message, shadowOf(n).getContentText());
        nm.cancelAll();
        return n.contentIntent;
    }

    static Intent target(PendingIntent pending) {
        // The destination is the last saved intent; any earlier ones would only form the back
        // stack below it.
        Intent[] targets = shadowOf(pending).getSavedIntents();
        return targets[targets.length - 1];
    }

    @Test
    public void pushesBecomeNotificationsThatOpenTheirScreen() throws Exception {
        // Agenda pushes take agenda_id from the data JSON, so two pushes lead to 101 and 104
        // separately.
        PendingIntent first = push("agenda", "Opening lecture starts", "{\"agenda_id\":\"101\"}");
        PendingIntent second = push("agenda", "Heart failure update starts", "{\"agenda_id\":\"104\"}");
        PendingIntent quiz = push("quiz", "Quiz is open", "");
        PendingIntent general = push("general", "Welcome", "");

        Intent agenda = target(first);
        assertEquals(AgendaDetailsActivity.class.getName(), agenda.getComponent().getClassName());
        assertEquals("101", agenda.getStringExtra("agenda_id"));
        assertTrue(agenda.hasExtra("fromnotification"));
        assertEquals("104", target(second).getStringExtra("agenda_id"));

        // Quiz and general pushes both open MainActivity; only the quiz one carries "isquiz".
        assertEquals(MainActivity.class.getName(), target(quiz).getComponent().getClassName());
        assertTrue(target(quiz).hasExtra("isquiz"));
        assertEquals(MainActivity.class.getName(), target(general).getComponent().getClassName());
        assertFalse(target(general).hasExtra("isquiz"));
    }

    @Test
    public void notificationsArePagedNewestFirst() throws Exception {
        RequestGetNotifications request = new RequestGetNotifications(RuntimeEnvironment.getApplication());
        // Page size "2": page 1 holds the two newest messages, newest first, and page 2 the one
        // left.
        JSONArray first = new JSONObject(request.requestInit("device1", "2", "1", "general")).getJSONArray("data");
        assertEquals(2, first.length());
        assertEquals("Gala dinner at 8 pm", first.getJSONObject(0).getString("message"));
        assertEquals("Badges at the front desk", first.getJSONObject(1).getString("message"));
        JSONArray second = new JSONObject(request.requestInit("device1", "2", "2", "general")).getJSONArray("data");
        assertEquals(1, second.length());
        assertEquals("Welcome to the conference", second.getJSONObject(0).getString("message"));
        // A non-numeric page size gives status "0" instead of data.
        assertEquals("0", new JSONObject(request.requestInit("device1", "x", "1", "general")).getString("status"));
    }
}
