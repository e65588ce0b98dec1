/*
 * Shows one dialog saying no speech recognizer is available, on top of an otherwise empty activity
 * that lives only as long as the dialog. start launches it from any context. The install button
 * sends the user to the store page of VOICE_PACKAGE, and every way the dialog closes, by a button
 * or by back, runs the dismiss listener, which finishes the activity.
 */
package com.fennotix.core.voice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import emoji.input.freekeyboard.R;

import net.selvarel.AndroidUtils;

/**
 * Shown when no speech recognizer is installed: offers the Google app from the Play Store and
 * closes with the dialog.
 */
public class AlertDialogActivity extends Activity {

    static final String VOICE_PACKAGE = "com.google.android.googlequicksearchbox";

    public static void start(Context context) {
        final Intent intent = new Intent(context, AlertDialogActivity.class);
        // NEW_TASK is needed because the context may be a service or the application rather than
        // an activity, and starting an activity from a non-activity context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setMessage(R.string.voice_recognizer_missing)
                .setPositiveButton(R.string.voice_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Buttons dismiss the dialog after their listener runs, so opening the
                        // store still ends with the dismiss listener finishing this activity.
                        AndroidUtils.openPlayStoreForPackage(AlertDialogActivity.this, VOICE_PACKAGE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Finishing on dismiss keeps the blank activity from staying on screen
                        // once the dialog is gone.
                        finish();
                    }
                })
                .show();
    }

}
