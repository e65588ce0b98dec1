/*
 * Launches the system speech recognizer and passes the first recognized phrase to the keyboard.
 * onCreate hides the soft input and starts recognition. onActivityResult keeps the top result and
 * finishes the activity, and onDestroy commits that text through LatinIME. If no recognizer
 * activity exists, an alert screen is opened instead.
 */
package com.fennotix.core.voice.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.fennotix.core.dict.LatinIME;

import emoji.input.freekeyboard.R;

import java.util.ArrayList;
import java.util.Locale;

import net.selvarel.BaseActivity;
import net.selvarel.SoftInputUtil;
import net.selvarel.StringUtils2;

public class GetVoiceInfoActivity extends BaseActivity {

    private String recognizedText;

    /**
     * The flag is static, so it is shared by every instance; onDestroy resets it so the next
     * launch starts clear.
     */
    protected static boolean activityNotFound = false;

    private void showAlertAndFinish() {
        AlertDialogActivity.start(this);
        finish();
    }

    /**
     * Function to display the speech recognition dialogue
     */
    private void startVoiceRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        try {
            // Request code 1 is not checked in onActivityResult; any result returned to this
            // activity is handled.
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException ex) {
            activityNotFound = true;

        } finally {
            // The finally block runs on both paths but acts only when the lookup failed. It
            // finishes this activity and opens the alert screen.
            if (activityNotFound) {
                finish();
                showAlertAndFinish();
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first entry of the result list is kept; the other hypotheses are ignored.
            recognizedText = result.get(0);
        }
        // The activity finishes on every result, including a cancel. The commit therefore happens
        // in onDestroy, with or without text.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a9);
        SoftInputUtil.hideSoftInput();
        startVoiceRecognition();
    }

    @Override
    protected void onDestroy() {
        activityNotFound = false;
        super.onDestroy();
        // A cancelled or failed recognition leaves the text null, so nothing is committed to the
        // input method.
        if (!StringUtils2.isEmpty(recognizedText)) {
            LatinIME.getInstance().commitVoiceText(recognizedText);
        }
    }
}
