/*
 * A title-less activity that reads a start time from its intent, inflates its layout and widens
 * its window to the full display width. It then sets fixed colours for divider, background, title,
 * accent and subtitle, and calls loadAd last so that the container and colours are already in
 * place.
 */
package com.fennotix.core.real;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import emoji.input.freekeyboard.R;

public class SuggestionAdDialogActivity extends Activity {

	/**
	 * Intent extra key read in onCreate.
	 */
	public static String EXTRA_START_TIME = "starttime";
	private final String logTag = "AdDiaologActivity";

	private int dividerColor;
	private int backgroundColor;
	private int titleColor;
	private int accentColor;
	private int subtitleColor;

	private LinearLayout container;
	private long startTime;

	public void loadAd() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, otherwise Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		if (intent != null) {
			// If the extra is missing, startTime is 0.
			startTime = intent.getLongExtra(EXTRA_START_TIME, 0);
		}

		setContentView(R.layout.bw);
		container = (LinearLayout) findViewById(R.id.py);

		Display d = getWindowManager().getDefaultDisplay();
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The factor of 1.0 makes the window exactly as wide as the default display.
		params.width = (int) (d.getWidth() * 1.0);
		getWindow().setAttributes(params);

		dividerColor = Color.LTGRAY;
		backgroundColor = Color.WHITE;
		titleColor = Color.argb(0xff, 0x4e, 0x56, 0x65);
		accentColor = Color.argb(0xff, 0x3b, 0x59, 0x98);
		subtitleColor = Color.argb(0xff, 0x4e, 0x56, 0x65);

		loadAd();
	}

	/**
	 * These lifecycle overrides only call through to Activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
