/*
 * Shows a star-rating prompt as a full-screen system overlay window, records the chosen rating in
 * preferences and analytics, and then sends the user either to a feedback screen or to the store.
 * maybeShow is the entry point: it checks overlay permission, and show inflates the layout, adds
 * it through WindowManager and builds the drop-in, star and fly-out animations. The static
 * currentView marks the one attached dialog, so a second dialog is not stacked while it is set.
 * The static rateStars is shared between the star taps, the positive button and the negative
 * button. removeFromWindow detaches the view and unregisters the home-key receiver that show
 * registered.
 */
package net.selvarel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotix.ui.activity.FeedbackActivity;

import emoji.input.freekeyboard.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RatingDialog {
    static final Logger log = LoggerFactory.getLogger("RatingMgr");
    /*
     * 输入法内启动评星窗口
     */

    private static View currentView = null;

    /**
     * Index of the last tapped star, from 0 to 4. The positive button increments it before
     * reporting, so a single confirm after tapping the third star reports 3. show resets it to 0.
     */
    private static int rateStars = 0;

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and dismisses the overlay when the reason extra is
     * the home key or recent apps. Without it, the overlay window would stay on top of the
     * launcher. It is registered in show only after addView succeeds.
     */
    private static BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String reasonKey = "reason";
        String homeKey = "homekey";
        String recentAppsKey = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);

                // TextUtils.equals tolerates a missing reason extra, which is null, and simply
                // does not match.
                if (TextUtils.equals(reason, homeKey) || TextUtils.equals(reason, recentAppsKey)) {
                    RatingDialog.dismiss(context);
                }
            }
        }
    };

    /**
     * Detaches whatever view is currently recorded. removeFromWindow already ignores null and
     * catches its own failures, so calling this when nothing is showing is harmless.
     */
    public static void dismiss(Context context) {
        try {
            removeFromWindow(context, currentView);
            currentView = null;
        } catch (Exception e) {
            log.warn("close", e);
        }
    }

    /**
     * Builds and attaches the overlay, then wires its animations and buttons. It returns silently
     * if inflation fails, including on OutOfMemoryError, or if the window cannot be added; in
     * those cases currentView stays unset.
     */
    @SuppressLint("InflateParams")
    static void show(final Context context, final String source) {

        StatUtil.reportAppRateStart(source);
        // Clears any rating left over from a previous dialog, because the field is static.
        rateStars = 0;
        // getString2 returns an empty string for a missing key, so this equals call cannot hit
        // null.
        if (SharedPrefs.getString2("source_note").equals("push")) {
            StatUtil.Session.setSourceNote("push");
        } else {
            StatUtil.Session.setSourceNote("");
        }

        final View dialogView;
        try {
            dialogView = LayoutInflater.from(context).inflate(R.layout.fz, null);
        } catch (Exception | OutOfMemoryError ignored) {
            return;
        }

        // set up layout params.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // FLAG_NOT_FOCUSABLE keeps the overlay from taking key input focus. The flags for
        // layout-in-screen and no-limits let the window cover the whole display, including the
        // system bar areas.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // TYPE_SYSTEM_ALERT lets the window be added from a non-Activity context. It needs the
        // overlay permission that maybeShow checks first.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.x = 0;
        layoutParams.y = 0;

        try {
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            wm.addView(dialogView, layoutParams);

            // currentView is set only after addView succeeds, so isShowing and maybeShow's guard
            // never see a view that is not attached.
            currentView = dialogView;

            AndroidUtils.registerReceiverSafely(context, homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        } catch (Exception e) {
            return;
        }

        // All motion is applied to this inner content view, not to the full-screen root.
        final View contentView = dialogView.findViewById(R.id.xp);

        int dismissTime = 1500;
        final int shakeTime = 1500;

        final int dis = ViewUtil.getScreenHeight(context);
        // Fly-out animation: it moves the content from 0 to minus the screen height over 1500 ms.
        // When it ends, the listener removes the window and clears currentView, but only if
        // currentView still refers to this dialog.
        ValueAnimator finalDismissAnim = AnimationUtils.animateTranslationYRange(dismissTime, 0, -dis, contentView);
        finalDismissAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeFromWindow(context, dialogView);
                if (currentView == dialogView) {
                    currentView = null;
                }
            }
        });

        final Button positiveButton = (Button) dialogView.findViewById(R.id.q6);
        // createShakeValues(5) gives 21 rotation keyframes that swing between 3 and -3, so the
        // content wobbles as it leaves.
        ValueAnimator finalDismissAnim2 = AnimationUtils.animateRotation(shakeTime, createShakeValues(5), contentView);

        final AnimatorSet dismissAnimAfterRating = AnimationUtils.playTogether(finalDismissAnim, finalDismissAnim2);
        // DecelerateInterpolator(2) makes the fly-out start fast and slow down toward its end.
        dismissAnimAfterRating.setInterpolator(new DecelerateInterpolator(2));

        final View negativeButton = dialogView.findViewById(R.id.q5);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two known source values get a handler. Any other source makes the
                // negative button do nothing.
                if (source.equals("keyboard_rate_us"))
                {
                    StatUtil.reportKeyboardRateLater();
                    try {
                        if (!AnimationUtils.isAnimatorRunning(dismissAnimAfterRating)) {
                            dismissAnimAfterRating.start();
                        }
                    } catch (Exception e) {
                        log.warn("negativeButton", e);
                    }
                }
                else if(source.equals("app_rate_us"))
                {
                    // rateStars here is still the 0-based tap index, or 0 if no star was tapped,
                    // because only the positive button increments it.
                    StatUtil.reportAppRateLater(rateStars +"星" );
                    try {
                        if (!AnimationUtils.isAnimatorRunning(dismissAnimAfterRating)) {
                            // A second listener is added on top of the removal listener. When the
                            // fly-out ends, it opens the feedback screen as well. The
                            // isAnimatorRunning check stops a double tap from restarting the set
                            // mid-flight.
                            dismissAnimAfterRating.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The first listener may already have cleared currentView, in
                                    // which case this dismiss does nothing.
                                    dismiss(context);
                                    Intent intent = new Intent();
                                    intent.setClass(context, FeedbackActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                            dismissAnimAfterRating.start();
                        }
                    } catch (Exception e) {
                        log.warn("negativeButton", e);
                    }
                }
            }
        });

        // The button stays disabled until a star is tapped; each star's click listener enables it.
        positiveButton.setEnabled(false);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPrefs.putBoolean("common.keyboard_has_rating", true);
                // Converts the 0-based star index into a 1-to-5 count. Example: tapping the fourth
                // star stores 3, and this makes it 4.
                rateStars++;

                if (source.equals("keyboard_rate_us")) {
                    // 1 and 2 stars, 3 and 4 stars, and 5 stars each go to a different analytics
                    // event. A value outside 1 to 5 reports nothing.
                    switch (rateStars)
                    {
                        case 1:
                        case 2:
                        {
                            StatUtil.reportKeyboardRateComment(rateStars + "星");
                            break;
                        }
                        case 3:
                        case 4:
                        {
                            StatUtil.reportKeyboardRateAdvise(rateStars + "星");
                            break;
                        }
                        case 5:
                        {
                            StatUtil.reportKeyboardConfirmCount(rateStars + "星");
                            break;
                        }
                    }
                }
                else if(source.equals("app_rate_us"))
                {
                    switch (rateStars)
                    {
                        case 1:
                        case 2:
                        {
                            StatUtil.reportAppRateComment(rateStars + "星");
                            break;
                        }
                        case 3:
                        case 4:
                        {
                            StatUtil.reportAppRateAdvise(rateStars + "星");
                            break;
                        }
                        case 5:
                        {
                            StatUtil.reportAppRateGpStore(rateStars + "星");
                            break;
                        }
                    }
                }

                // For 4 or fewer stars, the overlay is dismissed and FeedbackActivity is started.
                // NEW_TASK is required to start an Activity from a non-Activity context.
                if (rateStars <= 4) {
                    // open the feedback screen.
                    dismiss(context);
                    Intent intent = new Intent();
                    intent.setClass(context, FeedbackActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else {
                    // open the store page
                    try {
                        // Sets the flag that showOnCount checks, so a 5-star rating stops later
                        // prompts.
                        SharedPrefs.putBoolean("common._has_rating", true);
                        removeFromWindow(context, dialogView);
                        // Same guard as in the fly-out listener, so a newer dialog's currentView
                        // is not cleared.
                        if (currentView == dialogView) {
                            currentView = null;
                        }

                        AndroidUtils.openPlayStoreForThisApp(context);
                    } catch (Exception e) {
                        log.warn("positiveButton", e);
                    }
                }
            }
        });

        // Places the content one screen height above its resting spot, so the drop-in animation
        // starts off-screen and ends at 0.
        AnimationUtils.setTranslationY(contentView, -dis);
        ValueAnimator trans2 = AnimationUtils.animateTranslationYRange(shakeTime, AnimationUtils.getTranslationY(contentView), 0, contentView);
        ValueAnimator rotate = AnimationUtils.animateRotation(shakeTime, createShakeValues(5), contentView);
        final AnimatorSet finalShowAnim = AnimationUtils.playTogether(trans2, rotate);
        finalShowAnim.setInterpolator(new DecelerateInterpolator(2));

        // The five star images, in order. Index i is star i+1.
        final ImageView[] score4html = new ImageView[]{
                (ImageView) contentView.findViewById(R.id.a4t), (ImageView) contentView.findViewById(R.id.a4v),
                (ImageView) contentView.findViewById(R.id.a4x), (ImageView) contentView.findViewById(R.id.a4z),
                (ImageView) contentView.findViewById(R.id.a51),};

        // Tap targets that wrap each star. They are parallel to score4html, so the same index
        // refers to the same star.
        final View[] htmlViews4Onclick = new View[]{
                contentView.findViewById(R.id.a4s), contentView.findViewById(R.id.a4u),
                contentView.findViewById(R.id.a4w), contentView.findViewById(R.id.a4y),
                contentView.findViewById(R.id.a50),};

        // Drawables shown as each star finishes its delay. All five entries hold arh, the same
        // image used for unselected stars.
        final int[] score4JavaRes = new int[]{
                R.drawable.arh,
                R.drawable.arh,
                R.drawable.arh,
                R.drawable.arh,
                R.drawable.arh,
        };

        final TextView hintText = (TextView) contentView.findViewById(R.id.a52);
        final AnimatorSet[] animatorSets = new AnimatorSet[score4html.length];

        for (int i = 0; i < score4html.length; i++) {
            final ImageView score = score4html[i];
            final int res = score4JavaRes[i];

            // The stars start staggered by 200 ms. Example: star 4 (i=3) waits 600 ms, then scales
            // 1 to 1.5 to 1 over 400 ms, so it finishes 1000 ms after the star sequence begins.
            ValueAnimator delay = AnimationUtils.createUnitAnimator(i * 200);
            ValueAnimator scale = AnimationUtils.animateScale(400, new float[]{1, 1.5f, 1}, new View[]{score});

            delay.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ((ImageView) score).setImageResource(res);
                }
            });

            final AnimatorSet set = AnimationUtils.playSequentially(delay, scale);
            animatorSets[i] = set;
        }

        final AnimatorSet playShiningStars = AnimationUtils.playTogether(animatorSets);
        // Plays the 1500 ms drop-in with its wobble first, then the star pulses. The whole
        // sequence ends about 1200 ms later, when the fifth star finishes.
        AnimatorSet whole = AnimationUtils.playSequentially(finalShowAnim, playShiningStars);
        whole.start();

        for (int i = 0; i < score4html.length; i++) {
            final ImageView[] starImageView = score4html;
            final View[] htmlClickViews = htmlViews4Onclick;
            final AnimatorSet finalWhole = whole;
            final Button finalPositiveButton = positiveButton;
            final int currentScoreIndex = i;

            htmlViews4Onclick[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // end() jumps every child animator to its final state. This settles the
                    // content at translation 0 and runs the delay listeners, so the star images
                    // are stable before they are overwritten below.
                    finalWhole.end();
                    finalPositiveButton.setEnabled(true);

                    // Fills stars 0 through the tapped index with arg and resets the rest to arh.
                    // start_count is rewritten on each pass, so it ends as index+1, for example 3
                    // for the third star.
                    for (int j = 0; j <= currentScoreIndex; j++) {
                        starImageView[j].setImageResource(R.drawable.arg);
                        SharedPrefs.putInt("start_count",j+1);
                    }
                    for (int j = currentScoreIndex + 1; j < starImageView.length; j++) {
                        starImageView[j].setImageResource(R.drawable.arh);
                    }
                    // The hint and button texts come in three groups: stars 1 to 2, stars 3 to 4,
                    // and star 5.
                    if(currentScoreIndex == 0|| currentScoreIndex == 1)
                    {
                        hintText.setText(R.string.ob);
                        finalPositiveButton.setText(R.string.oc);
                    }
                    else if(currentScoreIndex == 2|| currentScoreIndex == 3)
                    {
                        hintText.setText(R.string.o8);
                        finalPositiveButton.setText(R.string.o6);
                    }
                    else
                    {
                        hintText.setText(R.string.oa);
                        finalPositiveButton.setText(R.string.o7);
                    }

                    // Stores the 0-based index. The positive button adds 1 before it reports or
                    // branches.
                    rateStars = currentScoreIndex;
                    finalPositiveButton.setTextColor(context.getResources().getColor(R.color.ab));
                }
            });

        }
    }

    /**
     * Called by maybeShow when overlay permission is missing. It picks a RomUtil permission-page
     * call by comparing RomUtil.getVersionName() with "V5" and "V6". V5 and any unmatched value
     * use the package-name variant.
     */
    public static void openStore(Context context) {
        String channel = RomUtil.getVersionName();
        String pkg = context.getPackageName();

        if ("V5".equals(channel)) {
            RomUtil.openPermissionPage(context, pkg);
        } else if ("V6".equals(channel)) {
            RomUtil.openPermissionPageV6(context);
        } else {
            RomUtil.openPermissionPage(context, pkg);
        }
    }

    // removes the view from the window manager if it is attached
    static void removeFromWindow(Context context, View dialogView) {
        // A null view is ignored. clearAnimation stops any view animation before the view is
        // detached.
        if (dialogView != null) {
            try {
                dialogView.clearAnimation();
                // A view without a parent was never added or has already been removed. Skipping it
                // avoids a second removeView and a second unregister.
                if (dialogView.getParent() != null) {
                    WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    wm.removeView(dialogView);
                    // The receiver is shared and static, so each detach unregisters it and the
                    // next show registers it again.
                    AndroidUtils.unregisterReceiverSafely(context, homeKeyReceiver);
                }
            } catch (Exception e) {
                log.warn("removeFromWM:", e);
            }
        }
    }

    /**
     * Does nothing while a dialog is attached. Without overlay permission, it routes to openStore
     * instead of showing, so show is only reached when addView can succeed. Any exception is
     * logged and swallowed.
     */
    public static void maybeShow(Context context, final String source) {
        try {
            // forbid showing when rating dialog is already showing.
            if (currentView == null) {
                if (!RomUtil.hasWindowPermission(context.getApplicationContext())) {
                    openStore(context);
                } else {
                    show(context, source);
                }
            }
        } catch (Exception e) {
            log.warn("checkShowRating", e);
        }
    }

    public static boolean isShowing() {
        return currentView != null;
    }

    /**
     * Prompts only when the count is exactly 3 or 8 and no 5-star rating has been recorded. The
     * return value is true whenever that condition holds, even if maybeShow then declines because
     * a dialog is already up. It clears source_note, so show tags the session with an empty note.
     */
    public static boolean showOnCount(Context context, int countInGrid) {
        if(!SharedPrefs.getBooleanOr("common._has_rating", false) && (countInGrid == 3 || countInGrid == 8))
        {
            SharedPrefs.putString("source_note", "");
            maybeShow(context, "app_rate_us");
            return true;
        }
        return false;
    }

    /**
     * Builds rotation keyframes of 4 steps per swing, plus a closing 0. Example: times=2 gives 9
     * values, 0,3,0,-3,0,3,0,-3,0.
     */
    static float[] createShakeValues(int times) {
        int units = 4;
        float[] points = new float[times * units + 1];
        for (int i = 0; i < times; i++) {
            points[i * units + 0] = 0;
            points[i * units + 1] = 3;
            points[i * units + 2] = 0;
            points[i * units + 3] = -3;
        }

        // Makes the last keyframe 0, so the rotation ends level. The loop fills only the first
        // times*4 slots.
        points[points.length - 1] = 0;
        return points;
    }
}
