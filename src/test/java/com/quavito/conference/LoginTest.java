/*
 * Covers launch, login, forgot password and registration against the test server. Tests type into
 * EditTexts and click, then read the results from Robolectric's toast and started-activity
 * records. Validation errors are checked in the order the forms test them. Successful paths check
 * the next activity, the stored token or user data, and what the server recorded.
 */
package com.quavito.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.quavito.conference.activities.LoginActivity;
import com.quavito.conference.activities.MainActivity;
import com.quavito.conference.activities.RegisterActivity;
import com.quavito.conference.helperclasses.CValues;
import com.quavito.conference.helperclasses.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

/** Jobs 1 to 4: launch, log in, forgot password, register. */
public class LoginTest extends AppTest {
    /**
     * Set by openLogin, which each test using these fields must call first.
     */
    LoginActivity login;
    View root;

    void openLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        root = login.getWindow().getDecorView();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher activity is found from the manifest rather than named, so the test fails if
        // the launcher entry moves.
        String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        Activity first = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        assertTrue(first instanceof LoginActivity);
        assertTrue(first.findViewById(R.id.et_email).isShown());
        assertTrue(first.findViewById(R.id.et_password).isShown());
    }

    @Test
    public void logsInWithTheSeededAccount() {
        openLogin();
        click(root, R.id.txt_login);
        // The form checks email first, then password, then asks the server. A wrong password gives
        // a toast and starts nothing.
        assertEquals("Please enter your registered email address", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_email, EMAIL);
        click(root, R.id.txt_login);
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_password, "wrong");
        click(root, R.id.txt_login);
        assertEquals("Invalid email id or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(root, R.id.et_password, PASSWORD);
        // Pressing Enter in the password field must submit like the button; settle waits for the
        // login task.
        root.findViewById(R.id.et_password).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Login finishes itself once MainActivity is started, so Back does not return to it.
        assertTrue(login.isFinishing());
        assertTrue(new SharedPreferenceManager(login).getToken().length() > 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        // The drawer header shows the name and skill from the stored login data.
        assertEquals("Alex Example", text(main.getWindow().getDecorView(), R.id.txt_username));
        assertEquals("Cardiologist", text(main.getWindow().getDecorView(), R.id.txt_user_skill));
    }

    @Test
    public void unreachableServerLeavesTheLoginScreenAsItWas() throws Exception {
        // With the server stopped the connection fails and the request returns "". The screen must
        // show no toast, start nothing and store no token.
        server.stop();
        openLogin();
        type(root, R.id.et_email, EMAIL);
        type(root, R.id.et_password, PASSWORD);
        click(root, R.id.txt_login);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("", new SharedPreferenceManager(login).getToken());

        // Second phase: a server that answers 503 with no body (length -1). The loader dialog must
        // close and nothing must start.
        HttpServer unavailable = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        unavailable.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        unavailable.start();
        // The base URL must end with "/" because request classes append their paths directly.
        CValues.WEBSERVICE_URL = "http://127.0.0.1:" + unavailable.getAddress().getPort() + "/";
        click(root, R.id.txt_login);
        unavailable.stop(0);
        assertFalse(latestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordAsksTheServer() {
        openLogin();
        click(root, R.id.txt_forgotpassword);
        assertEquals("Please enter email id", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_email, "nobody@example.com");
        click(root, R.id.txt_forgotpassword);
        assertEquals("Email id is not registered", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_email, EMAIL);
        click(root, R.id.txt_forgotpassword);
        assertEquals("Success: Password sent to your email id.", dialogText());
        // The server records which email addresses asked for a password, so the reminder is
        // checked on the server side too.
        assertEquals(EMAIL, server.passwordRequests().get(0));
    }

    @Test
    public void registersANewAccount() {
        openLogin();
        click(root, R.id.rl_register);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        View form = register.getWindow().getDecorView();

        // Each row holds name, email, password, confirm password, phone and the expected toast.
        // Fields are filled step by step so each row passes the earlier checks. "12345" fails the
        // ten-digit check while an empty phone passes, letting the last row reach the server with
        // a taken email.
        String[][] steps = {
                {"", "", "", "", "", "Please enter full name"},
                {"Jo Doe Smith", "", "", "", "", "Please enter email id"},
                {"Jo Doe Smith", "jo@", "", "", "", "Please enter valid email id"},
                {"Jo Doe Smith", "jo@example.com", "", "", "", "Please enter password"},
                {"Jo Doe Smith", "jo@example.com", "pw", "", "", "Please enter confirm password"},
                {"Jo Doe Smith", "jo@example.com", "pw", "px", "", "Password and confirm password do not match"},
                {"Jo Doe Smith", "jo@example.com", "pw", "pw", "12345", "Please enter 10 digit phone number"},
                {"Jo Doe Smith", EMAIL, "pw", "pw", "", "Email id is already registered"},
        };
        int[] fields = {R.id.et_name, R.id.et_email, R.id.et_password, R.id.et_cpassword, R.id.et_phonenumber};
        for (String[] step : steps) {
            for (int i = 0; i < fields.length; i++) type(form, fields[i], step[i]);
            click(form, R.id.txt_login);
            assertEquals(step[5], ShadowToast.getTextOfLatestToast());
        }

        // Only email and phone change; name, password and confirmation carry over from the last
        // row.
        type(form, R.id.et_email, "jo@example.com");
        type(form, R.id.et_phonenumber, "5550100199");
        form.findViewById(R.id.et_phonenumber).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // The three-word full name is split after its first word, so last_name holds the other
        // two.
        assertTrue(new SharedPreferenceManager(register).getLoginData().contains("\"last_name\":\"Doe Smith\""));

        // On a fresh register screen, rl_register finishes the activity instead of opening another
        // one.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(again.getWindow().getDecorView(), R.id.rl_register);
        assertTrue(again.isFinishing());
    }
}
