/*
 * Fills FeedbackActivity's form and checks what reaches ImeBackend's feedback list. A valid form
 * must add one entry holding the chosen reason, the text and the contact, and then show the
 * thank-you view. A form with no real reason or an invalid contact must show its error views and
 * send nothing. Counts are taken before each test because the server and its list are shared by
 * the whole class.
 */
package com.fennotix.ui.activity;

import static com.fennotix.ui.activity.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import emoji.input.freekeyboard.R;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ImeBackend;

/** J18: feedback picked and written on the form reaches the backend (the server stand-in), then the thank-you view shows. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Shared by both tests; its feedback list keeps growing across them.
     */
    static ImeBackend backend;

    @BeforeClass
    public static void startServer() throws IOException {
        backend = ImeBackend.startOnFreePort();
    }

    @Test
    public void feedbackIsReceivedByTheServer() throws Exception {
        // The count before is kept because entries from the other test may already be present.
        int before = backend.feedback.size();
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        form.findViewById(R.id.ip).performClick();
        form.findViewById(R.id.j6).performClick();
        form.findViewById(R.id.je).performClick();
        ((EditText) form.findViewById(R.id.id)).setText("Swedish please");
        form.findViewById(R.id.ie).performClick();
        ((EditText) form.findViewById(R.id.ji)).setText("me@example.com");
        // Sending happens in the background, so the result is awaited through the view that
        // appears when it is done.
        form.findViewById(R.id.jk).performClick();

        waitFor(() -> form.findViewById(R.id.jm).getVisibility() == View.VISIBLE);
        assertEquals(before + 1, backend.feedback.size());
        // The new entry is the one at the old size's index; it must carry the reason's text, the
        // message and the contact.
        String sent = backend.feedback.get(before);
        assertTrue(sent, sent.contains("Auto-correction or auto-prediction fail") && sent.contains("Swedish please")
                && sent.contains("me@example.com"));
    }

    @Test
    public void nothingChosenOrABadContactIsNotSent() {
        int before = backend.feedback.size();
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        form.findViewById(R.id.it).performClick();
        form.findViewById(R.id.j8).performClick();  // "Other" alone counts as nothing chosen
        form.findViewById(R.id.jk).performClick();
        // Submitting with no real reason shows this error view and sends nothing.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ib).getVisibility());

        ((EditText) form.findViewById(R.id.id)).setText("voice typing stops");
        form.findViewById(R.id.ie).performClick();
        ((EditText) form.findViewById(R.id.ji)).setText("not a contact");
        form.findViewById(R.id.jk).performClick();
        // An invalid contact shows one view and keeps the other hidden; the feedback count is
        // unchanged.
        assertEquals(View.VISIBLE, form.findViewById(R.id.j1).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.jl).getVisibility());
        assertEquals(before, backend.feedback.size());
    }
}
