/*
 * Drives the settings screen into the tutorial and checks which video and text each step shows.
 * The settings click only records the next started intent in its shadow, so the test builds
 * UserTutorialActivity itself from that intent. It keeps the ActivityController so the same
 * activity can be recreated at the end and checked for its step.
 */
package com.fennotix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import emoji.input.freekeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J22: the tutorial opens from the settings on its first step's video; next moves to the last step and hides itself; a turn keeps the step. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void nextStepsThroughTheVideos() throws Exception {
        // Runs before any activity is built, so the settings screen created next starts with that
        // keyboard state.
        AppTests.setKeyboard(true, true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.a2z).performClick();
        ActivityController<UserTutorialActivity> controller = Robolectric.buildActivity(
                UserTutorialActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        UserTutorialActivity tutorial = controller.get();
        VideoView video = tutorial.findViewById(R.id.m0);
        TextView description = tutorial.findViewById(R.id.ly);
        String videos = "android.resource://" + tutorial.getPackageName() + "/";
        assertEquals(videos + R.raw.d, shadowOf(video).getVideoURIString());
        assertEquals(tutorial.getString(R.string.kc), description.getText().toString());

        View next = tutorial.findViewById(R.id.lz);
        next.performClick();
        assertEquals(videos + R.raw.e, shadowOf(video).getVideoURIString());
        assertEquals(tutorial.getString(R.string.kd), description.getText().toString());
        // One click reaches R.raw.e and hides next, so the step after the first is also the last.
        assertEquals(View.GONE, next.getVisibility());

        // turned (recreated), it stays on the step it was on
        UserTutorialActivity turned = controller.recreate().get();
        // recreate() makes a new activity instance; finding R.raw.e again rather than R.raw.d
        // shows the step survives it.
        assertEquals(videos + R.raw.e, shadowOf((VideoView) turned.findViewById(R.id.m0)).getVideoURIString());
    }
}
