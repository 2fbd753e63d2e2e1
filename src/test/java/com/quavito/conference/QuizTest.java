/*
 * Opens quizzes from the quiz list and answers one under the clock. openQuiz clicks a row of
 * MainActivity's list and builds QuizInstructionsActivity from the intent it starts. The start
 * button in turn leads to QuizAnsweringActivity, whose timer is driven by idling the main looper.
 * A second attempt is refused by the server, and leaving mid-quiz asks for confirmation.
 */
package com.quavito.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavito.conference.activities.MainActivity;
import com.quavito.conference.activities.QuizAnsweringActivity;
import com.quavito.conference.activities.QuizInstructionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 18 and 19: quiz instructions and answering a timed quiz. */
public class QuizTest extends AppTest {
    /**
     * Set by each test through openMain before openQuiz reads its list.
     */
    MainActivity main;

    QuizInstructionsActivity openQuiz(int position) {
        RecyclerView list = list(shownFragment(main));
        // Clicking a row only records the started intent; the instructions screen is built from it
        // and settled so the server's quiz details are in before the views are read.
        row(list, position).performClick();
        QuizInstructionsActivity instructions = Robolectric.buildActivity(QuizInstructionsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        return instructions;
    }

    @Test
    public void instructionsOfferStartOnlyWhenTheServerGivesTheQuestions() throws Exception {
        loggedIn();
        main = openMain(new Intent().putExtra("isquiz", "1"));
        QuizInstructionsActivity active = openQuiz(0);
        assertEquals("Cardiology Basics", text(active.getWindow().getDecorView(), R.id.txt_toolbar_title));
        assertEquals("Two questions, ten seconds each.", text(active.getWindow().getDecorView(), R.id.txt_desc));
        // Start shows only for the active quiz at row 0; the closed quiz at row 2 hides it and
        // shows an ended message whose OK finishes the screen.
        assertEquals(View.VISIBLE, active.findViewById(R.id.txt_start).getVisibility());

        QuizInstructionsActivity closed = openQuiz(2);
        assertEquals("Closed", text(closed.getWindow().getDecorView(), R.id.txt_desc));
        assertEquals(View.GONE, closed.findViewById(R.id.txt_start).getVisibility());
        assertEquals("Message: This quiz has ended", dialogText());
        click(latestDialog().getWindow().getDecorView(), R.id.txt_ok);
        assertTrue(closed.isFinishing());
    }

    @Test
    public void answersAreTimedScoredAndTakenOnce() throws Exception {
        loggedIn();
        main = openMain(new Intent().putExtra("isquiz", "1"));
        QuizInstructionsActivity instructions = openQuiz(0);
        // Start finishes the instructions screen and starts the answering screen with the
        // questions it got from the server.
        click(instructions.getWindow().getDecorView(), R.id.txt_start);
        assertTrue(instructions.isFinishing());
        ActivityController<QuizAnsweringActivity> answering = Robolectric.buildActivity(QuizAnsweringActivity.class,
                shadowOf(instructions).getNextStartedActivity()).setup();
        QuizAnsweringActivity quiz = answering.get();
        View root = quiz.getWindow().getDecorView();
        assertEquals("Question 1", text(root, R.id.txt_toolbar_title));
        assertEquals("C: Circumflex", text(root, R.id.txt_opt3));
        // The fourth option is hidden for a three-option question and shown again for question 2,
        // which has four.
        assertEquals(View.GONE, quiz.findViewById(R.id.rl4).getVisibility());

        // Two seconds into a ten-second question the counter reads 9 sec.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("9 sec", text(root, R.id.txt_counter));
        // Choosing option 1 and submitting moves straight on to question 2 without waiting for the
        // timer.
        click(root, R.id.rl1);
        click(root, R.id.txt_submit);
        assertEquals("Question 2", text(root, R.id.txt_toolbar_title));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.rl4).getVisibility());

        click(root, R.id.rl3);
        // Eleven seconds pass the ten-second limit, so the quiz ends by itself, submits the
        // answers and the server scores quiz "1" at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        settle();
        assertEquals("Quiz ended", ShadowToast.getTextOfLatestToast());
        assertEquals("Success: Your answer submitted successfully", dialogText());
        assertEquals(Integer.valueOf(1), server.quizScoreOf(EMAIL, "1"));
        // Pausing, resuming and idling again after the end still leaves the same success message
        // as the latest dialog.
        answering.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        settle();
        assertEquals("Success: Your answer submitted successfully", dialogText());
        click(latestDialog().getWindow().getDecorView(), R.id.txt_ok);
        assertTrue(quiz.isFinishing());

        // The server now reports the quiz as attempted, so the start button stays hidden.
        QuizInstructionsActivity again = openQuiz(0);
        assertEquals(View.GONE, again.findViewById(R.id.txt_start).getVisibility());
        assertEquals("Message: You have already attempted this quiz", dialogText());

        QuizAnsweringActivity leaving = Robolectric.buildActivity(QuizAnsweringActivity.class,
                new Intent().putExtra("data", "[]").putExtra("id", "1").putExtra("timeavailable", "10")).setup().get();
        // Back asks to confirm leaving, since leaving ends the quiz; yes finishes the screen.
        leaving.onBackPressed();
        assertEquals("Message: Exiting this page will end Quiz, are you sure you want to exit ?", dialogText());
        click(latestDialog().getWindow().getDecorView(), R.id.txt_yes);
        assertTrue(leaving.isFinishing());
    }
}
