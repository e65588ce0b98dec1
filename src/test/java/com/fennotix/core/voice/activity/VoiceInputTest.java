/*
 * Follows voice input from the panel's microphone to the committed text. It runs
 * GetVoiceInfoActivity with the intent the panel started and answers its recognizer request with
 * two results. It checks that only the first reaches the field once the activity is closed. It
 * then reruns the activity with activity resolution checked and expects AlertDialogActivity
 * instead, with the text left as it was.
 */
package com.fennotix.core.voice.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import net.selvarel.PanelSupport;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import emoji.input.freekeyboard.R;

/**
 * The voice panel's microphone starts GetVoiceInfoActivity, which asks the system's recognizer and
 * commits its first result when it closes; without a recognizer it shows an alert instead.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {

    @Test
    public void recognisedTextIsCommitted() throws Exception {
        PanelSupport p = new PanelSupport();
        // Opens the voice panel; its first clickable view is the microphone.
        PanelSupport.click(p.find(R.id.u5));
        PanelSupport.click(PanelSupport.clickables(p.keysPanel()).get(0));
        Intent voice = PanelSupport.started();
        assertEquals(GetVoiceInfoActivity.class.getName(), voice.getComponent().getClassName());

        // setup() runs the activity up to resume, which is where it sends its recognizer request.
        ActivityController<GetVoiceInfoActivity> c = Robolectric.buildActivity(GetVoiceInfoActivity.class, voice).setup();
        Intent ask = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
        // Two candidates are returned so the check can show that only the first one is committed.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("see you soon", "sea you soon")));
        shadowOf(c.get()).receiveResult(ask, Activity.RESULT_OK, heard);
        // The commit happens when the activity closes, so the field is read only after destroy().
        c.pause().stop().destroy();
        assertEquals("see you soon", p.k.text());

        // no recognizer on the device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ActivityController<GetVoiceInfoActivity> none = Robolectric.buildActivity(GetVoiceInfoActivity.class, voice).setup();
        // Without a recognizer the activity starts AlertDialogActivity in place of a recognizer
        // request.
        assertEquals(AlertDialogActivity.class.getName(), shadowOf(none.get()).getNextStartedActivity().getComponent().getClassName());
        none.destroy();
        // No second commit happens: the field keeps the text from the first run.
        assertEquals("see you soon", p.k.text());
    }
}
