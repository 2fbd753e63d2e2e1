package com.quavito.conference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quavito.conference.activities.LoginActivity;
import com.quavito.conference.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    @Test
    public void logsInWithTheSeededAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        click(login.getWindow().getDecorView(), R.id.txt_login);
        assertEquals("Invalid email id or password", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        click(login.getWindow().getDecorView(), R.id.txt_login);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        assertEquals("Alex Example", text(main.getWindow().getDecorView(), R.id.txt_username));
    }
}
