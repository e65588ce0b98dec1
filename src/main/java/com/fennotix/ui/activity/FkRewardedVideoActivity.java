/*
 * Shows a title and a background image taken from intent extras and runs a countdown whose
 * progress is kept in fields. onCreate binds views, loads the content, then starts a two-second
 * timer through resetState. onTick stores the whole seconds left, rounded up, and onFinish sets
 * rewardFinished. onResume restarts the timer from remainingSeconds only while rewardFinished is
 * false and countdownRunning is true.
 */
package com.fennotix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import emoji.input.freekeyboard.R;

import net.selvarel.GlideManager;
import net.selvarel.BaseAppCompatActivity;
import net.selvarel.StringUtils2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FkRewardedVideoActivity extends BaseAppCompatActivity {

    private static final Logger LOG = LoggerFactory.getLogger("FkRewardedVideoActivity");

    private RelativeLayout loadingLayout;
    private TextView titleText;
    private TextView rewardText;
    private ImageView backgroundImage;
    private ImageView thumbnailImage;
    private ImageView loadingImage;

    private CountDownTimer countDownTimer;

    private long remainingSeconds;

    private boolean countdownRunning;
    private boolean rewardFinished;

    private void initViews() {
        loadingLayout = findViewById(R.id.hl);
        titleText = findViewById(R.id.hn);
        backgroundImage = findViewById(R.id.l0);
        thumbnailImage = findViewById(R.id.l8);
        rewardText = findViewById(R.id.l7);
        loadingImage = findViewById(R.id.l1);
    }

    /**
     * The flags are cleared after the timer starts; the timer's callbacks run on later ticks, so
     * onFinish cannot set rewardFinished before this line.
     */
    private void resetState() {
        startTimer(2);
        countdownRunning = false;
        rewardFinished = false;
    }

    /**
     * Cancels any previous timer so that only one runs at a time. It then counts down seconds *
     * 1000 ms, ticking every 50 ms.
     */
    private void startTimer(long seconds) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(1000 * seconds, 50) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 1950 ms left gives 1950 / 1000 + 1 = 2, and 50 ms left gives 0 + 1 =
                // 1.
                FkRewardedVideoActivity.this.remainingSeconds = (millisUntilFinished / 1000) + 1;
            }

            @Override
            public void onFinish() {
                rewardFinished = true;
            }
        };
        countDownTimer.start();
    }

    /**
     * Shows the default title, replaced by the "rewarded_video_title" extra when present. The
     * image is requested only for a non-empty "rewarded_video_url", with a placeholder drawable;
     * once it loads, the loading image is hidden and the drawable becomes the background.
     */
    private void loadContent() {
        loadingLayout.setVisibility(View.GONE);
        titleText.setText(getResources().getString(R.string.r_));
        Intent intent = getIntent();
        String url = intent.getStringExtra("rewarded_video_url");
        String title = intent.getStringExtra("rewarded_video_title");
        if (title != null) {
            titleText.setText(title);
        }
        if (!StringUtils2.isEmpty(url)) {
            GlideManager.getInstance().loadImageTarget(this, url, R.drawable.ao5, new SimpleTarget() {

                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    showDrawable((GlideDrawable) resource, (GlideAnimation<? super GlideDrawable>) glideAnimation);
                }

                public void showDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    loadingImage.setVisibility(View.GONE);
                    backgroundImage.setBackgroundDrawable(resource);
                }
            });
        }
    }

    /**
     * Restarts the countdown from the last recorded whole seconds, so up to nearly a second can be
     * added back.
     */
    private void resumeTimer() {
        startTimer(remainingSeconds);
        countdownRunning = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aj);
        initViews();
        loadContent();
        resetState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!rewardFinished && countdownRunning) {
            resumeTimer();
        }
    }
}
