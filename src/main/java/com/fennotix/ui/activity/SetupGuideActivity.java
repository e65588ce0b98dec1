/*
 * Walks the user through enabling this keyboard and then making it the default input method, and
 * moves on to the splash screen once both are true. onCreate counts visits, sets up the privacy
 * link, the config receiver, the cached input method state and four Lottie views, then runs
 * updateStatus and starts the animations. Two shared step counters, enterAnimStep and btnAnimStep,
 * let each view's animator listener hand off to its partner view in a fixed order. The static
 * FeatureFlags debug, enabled and monitor survive the trip to system settings and decide which
 * status events onResume and updateStatus report on return.
 */
package com.fennotix.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.fennotix.MainApp;
import com.fennotix.ui.widget.NoLineURLSpan;

import emoji.input.freekeyboard.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.selvarel.BaseActivity;
import net.selvarel.ConfigUtil;
import net.selvarel.ErrorReporter;
import net.selvarel.FileHelper;
import net.selvarel.InputMethodUtil;
import net.selvarel.LanguageUtil;
import net.selvarel.SearchManager;
import net.selvarel.SharedPrefs;
import net.selvarel.StatUtil;
import net.selvarel.StatUtil.FeatureFlags;
import net.selvarel.StatUtil.FeatureStats;
import net.selvarel.StringUtils2;
import net.selvarel.TipDialog;
import net.selvarel.UpdateMgr;
import net.selvarel.AndroidUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SetupGuideActivity extends BaseActivity{
    /**
     * Tag for the android.util.Log timing lines in onCreate and onResume; the slf4j logger below
     * carries the debug traces.
     */
    private static final String logTag = SetupGuideActivity.class.getSimpleName();
    private static final Logger logger = LoggerFactory.getLogger("SetupGuideActivity");

    private InputMethodManager inputMethodManager;
    private LottieAnimationView enableEnterView;
    private LottieAnimationView enableCircleView;
    private LottieAnimationView enableBtnEnterView;
    private LottieAnimationView enableBtnCircleView;

    private TextView privacyLinkView;

    /**
     * Cached results of the input method checks, refreshed by initInputMethod, updateStatus and
     * onResume; onClickButton and the animation setup read these cached values instead of querying
     * again.
     */
    private boolean keyboardEnabled = false;
    private boolean defaultKeyboard = false;
    private int stepCounter = 0;
    /**
     * Records how the user reached configuration: 0 set in onCreate, 1 after onFirstInstall, 2
     * after pickInputMethod; sent with reportImeConfigWork.
     */
    private int entryType = 0;
    /**
     * Persisted visit count, incremented once per onCreate, so the first visit reports 1.
     */
    private int useInTimes = 0;
    /**
     * Shared state of the enter/circle animation hand-off, read and advanced by both views'
     * listeners; 0 is the intro, 4 is the final looping state that matches no case.
     */
    private int enterAnimStep = 0;
    /**
     * Same role as enterAnimStep for the button pair, enableBtnEnterView and enableBtnCircleView.
     */
    private int btnAnimStep = 0;
    /**
     * Static, so it is shared by every instance; set in onCreate and read in onResume to log the
     * time since creation.
     */
    private static long startTime;
    /**
     * Created with the activity, so it is bound to the main looper and every runnable posted here
     * runs on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Polls every 200 ms while the user is in system settings. Once the keyboard shows as enabled
     * it calls restartSelf and does not repost, which ends the loop; otherwise it reschedules
     * itself until stopEnableCheck removes it in onResume or onDestroy.
     */
    final Runnable enableCheckTask = new Runnable() {
        @Override
        public void run() {
            boolean enabled = InputMethodUtil.isInputMethodEnabled(SetupGuideActivity.this, inputMethodManager);
            if(enabled) {
                restartSelf();
            } else {
                logger.debug("EnableCheckTask posted");
                handler.postDelayed(enableCheckTask, 200);
            }
        }
    };

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses an existing instance of this activity instead of
     * creating a new one, so returning to it goes through onResume, where the poll is stopped and
     * the keyboard state is read again.
     */
    private void restartSelf() {
        logger.info("restartSelf");
        Intent intent = new Intent(this, SetupGuideActivity.class);
        int flags = 0;
        flags |= Intent.FLAG_ACTIVITY_CLEAR_TOP;
        flags |= Intent.FLAG_ACTIVITY_SINGLE_TOP;
        flags |= Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
        intent.setFlags(flags);
        startActivity(intent);
    }

    private void stopEnableCheck() {
        handler.removeCallbacks(enableCheckTask);
    }

    private void startEnableCheck() {
        // Removing any pending run first means repeated calls never leave two polling chains
        // running.
        handler.removeCallbacks(enableCheckTask);
        handler.postDelayed(enableCheckTask, 0);
    }

    /**
     * If UpdateMgr already reports an update, the setup config is reported now; otherwise
     * configReceiver does it when the config update broadcast arrives.
     */
    private void initConfig() {
        StatUtil.reportImeGuideView(UpdateMgr.getInstance().getUpdatedFlagValue(), useInTimes, UpdateMgr.getInstance().getEid());
        if (UpdateMgr.getInstance().hasUpdated()) {
            reportSetupConfig();
        }
    }

    /**
     * When the keyboard is not enabled, loads the intro clip to play once; its end event drives
     * step 0. When enabled, it only loads the looping active clip, which restoreFinishedState then
     * starts.
     */
    private void playEnableEnterAnim() {
        if(!this.keyboardEnabled) {
            enableEnterView.setAnimation("enable_enter.json");
            enableEnterView.setRepeatCount(0);
            enableEnterView.addAnimatorListener(new AnimatorListenerAdapter() {

                private void advanceEnterAnim() {
                    switch(enterAnimStep) {
                        // Intro finished: starts the looping circle, then preloads the next enter
                        // clip hidden, with the same tilt and squash (rotationX 20, scaleY 0.8)
                        // that playActiveAnim animates toward, so the later swap does not jump.
                        case 0: {
                            enableCircleView.setVisibility(View.VISIBLE);
                            enableCircleView.playAnimation();
                            enterAnimStep = 1;
                            enableEnterView.setAnimation("active_enter_first.json");
                            enableEnterView.setRepeatCount(0);
                            enableEnterView.setRotationX(20);
                            enableEnterView.setScaleY(0.8f);
                            enableEnterView.setVisibility(View.GONE);
                            break;
                        }
                    }
                }

                // Both end overloads are overridden so the step advances whichever one the
                // animator calls; a second delivery would find enterAnimStep already at 1 and do
                // nothing.
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    advanceEnterAnim();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    advanceEnterAnim();
                }
            });
        } else {
            enableEnterView.setAnimation("active_circle.json");
            enableEnterView.setRepeatCount(-1);
        }
    }

    /**
     * Opens the privacy policy; launch errors, for example when no browser can handle the URI, are
     * printed and swallowed, and the click is still reported afterwards.
     */
    private void openPrivacyPolicy() {
        try {
            if("https://docs.example/privacy-policy".startsWith("file")) {
                Intent intent = new Intent(this, PrivacyActivity.class);
                intent.putExtra("url", "https://docs.example/privacy-policy");
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/privacy-policy"));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FeatureStats.reportClickUserAgreement(UpdateMgr.getInstance().getEid());
    }

    /**
     * Registered in onCreate and unregistered in onDestroy through the same helper.
     */
    private void registerConfigReceiver() {
        IntentFilter filter = new IntentFilter("emoji.input.freekeyboard.CONFIG_UPDATE");
        AndroidUtils.registerLocalReceiverSafely(this, configReceiver, filter);
    }

    /**
     * Any delivery runs reportSetupConfig, whatever its action; a null intent is tolerated and
     * only changes the log text. Repeat deliveries add no reports because of the pref flag in
     * reportSetupConfig.
     */
    final BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : "";
            logger.debug("ConfigBroadcastReceiver:" + action);
            reportSetupConfig();
        }
    };

    /**
     * The circle loops without end (repeat count -1), so its end event does not arrive on its own;
     * step 1 moves on when resetCircleAnims cancels it, which happens once the keyboard is enabled
     * but not yet the default.
     */
    private void playEnableCircleAnim() {
        if(!this.keyboardEnabled) {
            enableCircleView.setAnimation("enable_circle.json");
            enableCircleView.setRepeatCount(-1);
            enableCircleView.setRotationX(20);
            enableCircleView.setScaleY(0.8f);
            enableCircleView.addAnimatorListener(new AnimatorListenerAdapter() {

                private void advanceCircleAnim() {
                    switch(enterAnimStep) {
                        // Step 1 to 2: plays the preloaded enter clip, preloads the circle with
                        // the second clip at normal tilt and scale, then chains two 500 ms
                        // transform sets. The first starts after 1346 ms; the second starts after
                        // 1846 ms, which is 1346 + 500, so it begins just as the first ends and
                        // finishes 2346 ms after this step.
                        case 1: {
                            enterAnimStep = 2;
                            enableEnterView.playAnimation();
                            enableEnterView.setVisibility(View.VISIBLE);
                            enableCircleView.setAnimation("active_enter_second.json");
                            enableCircleView.setRotationX(0f);
                            enableCircleView.setScaleY(1f);
                            enableCircleView.setRepeatCount(0);
                            enableCircleView.setVisibility(View.GONE);
                            // The single-value translationY animator moves from wherever the view
                            // is now to 80 px.
                            ObjectAnimator enterTranRotX = ObjectAnimator.ofFloat(enableEnterView, "rotationX", 20, 0);
                            ObjectAnimator enterTranScaleX = ObjectAnimator.ofFloat(enableEnterView, "scaleX", 1f, 0.8f);
                            ObjectAnimator enterTranTranY = ObjectAnimator.ofFloat(enableEnterView, "translationY", 80f);
                            AnimatorSet enterAnim = new AnimatorSet();
                            enterAnim.setStartDelay(1346);
                            enterAnim.setDuration(500);
                            enterAnim.playTogether(enterTranRotX, enterTranScaleX, enterTranTranY);
                            enterAnim.start();

                            // rotationY from 360 to 0 is one full spin, while both scales shrink
                            // from 0.8 to 0.4 with deceleration.
                            ObjectAnimator enterRotY = ObjectAnimator.ofFloat(enableEnterView, "rotationY", 360, 0);
                            ObjectAnimator enterScaleX = ObjectAnimator.ofFloat(enableEnterView, "translationY", 80f);
                            ObjectAnimator enterScaleY = ObjectAnimator.ofFloat(enableEnterView, "scaleY", 0.8f, 0.4f);
                            ObjectAnimator enterScaleX2 = ObjectAnimator.ofFloat(enableEnterView, "scaleX", 0.8f, 0.4f);
                            enterScaleY.setInterpolator(new DecelerateInterpolator());
                            enterScaleX2.setInterpolator(new DecelerateInterpolator());
                            AnimatorSet enterAnim2 = new AnimatorSet();
                            enterAnim2.setStartDelay(1846);
                            enterAnim2.setDuration(500);
                            enterAnim2.playTogether(enterRotY, enterScaleX2, enterScaleY, enterScaleX);
                            enterAnim2.start();
                            // The listener is added after start(), but the set is still in its
                            // 1846 ms start delay, so its end is still caught.
                            enterAnim2.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // Step 3: shows the circle playing the second clip once, and
                                    // loads the looping active clip into the hidden enter view.
                                    // Within 100 ms the view's scale returns from 0.4 to 1 and its
                                    // translationY to 0, so step 4 shows it at full size.
                                    enableCircleView.setVisibility(View.VISIBLE);
                                    enableCircleView.playAnimation();
                                    enterAnimStep = 3;
                                    enableEnterView.setVisibility(View.GONE);
                                    enableEnterView.setAnimation("active_circle.json");
                                    enableEnterView.setRepeatCount(-1);
                                    ObjectAnimator enablePloopScaleY = ObjectAnimator.ofFloat(enableEnterView, "translationY", 0f);
                                    ObjectAnimator enablePloopScaleXZ = ObjectAnimator.ofFloat(enableEnterView, "scaleY", 0.4f, 1f);
                                    ObjectAnimator enablePloopTranslate = ObjectAnimator.ofFloat(enableEnterView, "scaleX", 0.4f, 1f);
                                    AnimatorSet enablePloopSet = new AnimatorSet();
                                    enablePloopSet.setDuration(100);
                                    enablePloopSet.playTogether(enablePloopScaleXZ, enablePloopTranslate, enablePloopScaleY);
                                    enablePloopSet.start();
                                }
                            });
                            break;
                        }
                        // The one-shot second clip has ended, so the enter view takes over with
                        // its looping clip and the hand-off stops at step 4.
                        case 3: {
                            enableCircleView.setVisibility(View.GONE);
                            enableEnterView.setVisibility(View.VISIBLE);
                            enableEnterView.playAnimation();
                            enterAnimStep = 4;
                            break;
                        }
                    }
                }

                // Cancel is the path that reaches step 1 in practice. If an end event follows the
                // cancel, it sees step 2 and matches no case.
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    advanceCircleAnim();
                }

                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    advanceCircleAnim();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    advanceCircleAnim();
                }
            });
        }
    }

    /**
     * Only loads clips and attaches listeners; playback starts later from playActiveAnim or
     * restoreFinishedState in onCreate. Called once, because each call adds another listener.
     */
    private void playAnimations() {
        playEnableEnterAnim();
        playEnableCircleAnim();
        playEnableBtnEnterAnim();
        playEnableBtnCircleAnim();
    }

    private void pickInputMethod() {
        // entryType is set before the early return, so it records the attempt even when the picker
        // is not shown.
        entryType = 2;
        boolean enabled = InputMethodUtil.isInputMethodEnabled(this, inputMethodManager);
        // The picker only makes sense once the keyboard is enabled and is not already the default.
        if(!enabled||InputMethodUtil.isDefaultInputMethod(this, inputMethodManager)) {
            return;
        }

        inputMethodManager.showInputMethodPicker();
        FeatureStats.reportClickImeActivate(UpdateMgr.getInstance().getUpdatedFlagValue(), useInTimes, UpdateMgr.getInstance().getEid());
        // If the setup config enables the guide, shows its localized text when non-blank,
        // otherwise a bundled string, under the config's title.
        if(UpdateMgr.getInstance().getSetupConfig().isGuideEnabled()) {
            String gtxt = LanguageUtil.getLocalizedName(UpdateMgr.getInstance().getFacebookInfo());
            if(!StringUtils2.isBlank(gtxt)) {
                ErrorReporter.showMessage(this, gtxt, UpdateMgr.getInstance().getSetupConfig().getGuideTitle());
            } else {
                ErrorReporter.showMessage(this, R.string.m_, UpdateMgr.getInstance().getSetupConfig().getGuideTitle());
            }
        }
    }

    /**
     * Mirrors the enter chain for the button views: after the intro the button's circle loops, and
     * resetCircleAnims later lets that loop finish and continue the chain.
     */
    private void playEnableBtnEnterAnim() {
        if(!this.keyboardEnabled) {
            enableBtnEnterView.setAnimation("enable_btn_enter.json");
            enableBtnEnterView.setRepeatCount(0);
            enableBtnEnterView.addAnimatorListener(new AnimatorListenerAdapter() {
                private void advanceBtnEnterAnim() {
                    switch(btnAnimStep) {
                        // Step 0 to 1: intro finished, the button circle starts looping and the
                        // hidden enter view preloads the first active clip.
                        case 0: {
                            enableBtnCircleView.setVisibility(View.VISIBLE);
                            enableBtnCircleView.playAnimation();
                            btnAnimStep = 1;
                            enableBtnEnterView.setVisibility(View.GONE);
                            enableBtnEnterView.setAnimation("active_btn_enter_first.json");
                            enableBtnEnterView.setRepeatCount(0);
                            break;
                        }
                        // Step 2 to 3: the first active clip has ended, so the circle, which holds
                        // the second clip from step 1, plays it, and the enter view loads the
                        // looping final clip.
                        case 2: {
                            enableBtnCircleView.setVisibility(View.VISIBLE);
                            enableBtnCircleView.playAnimation();
                            btnAnimStep = 3;
                            enableBtnEnterView.setVisibility(View.GONE);
                            enableBtnEnterView.setAnimation("active_btn_circle.json");
                            enableBtnEnterView.setRepeatCount(-1);
                        }
                    }
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    advanceBtnEnterAnim();
                }

                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    super.onAnimationEnd(animation, isReverse);
                    advanceBtnEnterAnim();
                }
            });
        } else {
            enableBtnEnterView.setAnimation("active_btn_circle.json");
            enableBtnEnterView.setRepeatCount(-1);
        }
    }

    /**
     * finish() removes this screen so Back does not return to the guide.
     */
    private void gotoSplash() {
        startActivity(new Intent(this, SplashScreenActivity.class));
        finish();
    }

    /**
     * Builds the link text from a string resource: the span starts at the end of the prefix and
     * covers exactly the appended link text. For example, a 9-character prefix and a 14-character
     * link give a span of [9, 23).
     */
    private void setupPrivacyLink() {
        privacyLinkView = (TextView) findViewById(R.id.li);
        String htmlStr = getString(R.string.qt);
        String preStr = StringUtils2.valueOf(StringUtils2.substringBefore(htmlStr, "<a"));
        String linkStr = StringUtils2.valueOf(StringUtils2.substringBetween(htmlStr, ">", "</"));
        SpannableStringBuilder finalStr = new SpannableStringBuilder(preStr+linkStr);
        int start = preStr.length();
        int end = start+linkStr.length();
        finalStr.setSpan(new NoLineURLSpan("https://docs.example/privacy-policy"), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalStr.setSpan(new ForegroundColorSpan(MainApp.getInstance().getResources().getColor(R.color.k0)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyLinkView.setText(finalStr);
        privacyLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });
        // LinkMovementMethod makes the span clickable; the transparent highlight hides the
        // selection colour it would otherwise paint on press.
        privacyLinkView.setHighlightColor(Color.TRANSPARENT);
        privacyLinkView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Must run before updateStatus and playAnimations, which depend on the manager and the cached
     * flags.
     */
    private void initInputMethod() {
        this.inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        this.keyboardEnabled = InputMethodUtil.isInputMethodEnabled(this, inputMethodManager);
        this.defaultKeyboard = InputMethodUtil.isDefaultInputMethod(this, inputMethodManager);
    }

    /**
     * Starts both hand-offs: cancelling the looping circle fires its onAnimationCancel, moving
     * enterAnimStep from 1 to 2, and a repeat count of 0 makes the button circle's current loop
     * its last, so its end moves btnAnimStep from 1 to 2.
     */
    private void resetCircleAnims() {
        enableCircleView.cancelAnimation();
        enableBtnCircleView.setRepeatCount(0);
    }

    /**
     * Runs from onCreate and on every window focus gain. It re-reads both checks, reports them,
     * attributes a recent notification action, reports status according to the flags, and leaves
     * for the splash screen once the keyboard is both enabled and the default.
     */
    private void updateStatus() {
        logger.debug("updateStatus : " + FeatureFlags.debug + ", " + FeatureFlags.monitor);
        keyboardEnabled = InputMethodUtil.isInputMethodEnabled(this, inputMethodManager);
        defaultKeyboard = InputMethodUtil.isDefaultInputMethod(this, inputMethodManager);
        StatUtil.reportUpdateStatus(FeatureFlags.debug, FeatureFlags.enabled, FeatureFlags.monitor,
                keyboardEnabled, defaultKeyboard);
        long saveTime = SharedPrefs.getLong2("note_time");
        long current = System.currentTimeMillis();
        long duration = current - saveTime;
        String fromAct = SharedPrefs.getString2("action");
        // A notification action only counts if it was saved within 120000 ms, which is two
        // minutes: saved 90 s ago gives 90000 and is reported; saved 3 min ago gives 180000 and is
        // not.
        if(defaultKeyboard&&duration<=120000) {
            switch(fromAct) {
                case "emoji.input.freekeyboard.SETTING_FLASH_KEYBOARD": {
                    FeatureStats.reportMessageNotActivatedSuccess(UpdateMgr.getInstance().getEid());
                    break;
                }
                case "emoji.input.freekeyboard.FLASH_KEYBOARD_START_FAILED": {
                    FeatureStats.reportFlashKeyboardStartFailed(UpdateMgr.getInstance().getEid());
                    break;
                }
            }
        }
        // Neither flag is set, so the user did not come back through the settings path; a set
        // monitor flag gives a one-time default-keyboard report and is then cleared.
        if(!FeatureFlags.debug&&!FeatureFlags.enabled) {
            if (FeatureFlags.monitor) {
                logger.debug("report : SetDefaultKeyboardStatus : " + this.defaultKeyboard);
                FeatureFlags.monitor = false;
                if (!this.defaultKeyboard) {
                    StatUtil.reportSetDefaultKeyboardStatus("0");
                } else {
                    StatUtil.reportSetDefaultKeyboardStatus("1");
                }
                if (!keyboardEnabled) {
                    StatUtil.reportGuideEnableKeyboardShow();
                } else if (!defaultKeyboard) {
                    StatUtil.reportGuideSetDefaultKeyboardShow();
                }
            }
        } else {
            logger.debug("report : GuideEnableKeyboardStatus : " + this.keyboardEnabled);
            FeatureFlags.debug = false;
            FeatureFlags.enabled = false;
            if(!this.keyboardEnabled) {
                StatUtil.reportGuideEnableKeyboardStatus("0");
            } else {
                StatUtil.reportGuideEnableKeyboardStatus("1");
            }
            if(!keyboardEnabled) {
                StatUtil.reportGuideEnableKeyboardShow();
            } else if(!defaultKeyboard) {
                resetCircleAnims();
                StatUtil.reportGuideSetDefaultKeyboardShow();
            }
        }
        // Both conditions hold, so the guide is finished.
        if(keyboardEnabled&&defaultKeyboard) {
            gotoSplash();
        }
    }

    /**
     * Does nothing if the keyboard is already enabled. Otherwise it opens the system input method
     * settings, sets debug one second later, and starts polling; if no settings activity exists,
     * the exception is printed and polling still starts.
     */
    private void openInputSettings() {
        boolean enabled = InputMethodUtil.isInputMethodEnabled(this, inputMethodManager);
        if(!enabled) {
            try {
                Intent intentSettingForResult = new Intent();
                intentSettingForResult.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
                intentSettingForResult.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intentSettingForResult);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Because of the 1000 ms delay, a resume within the first second after
                        // launch does not yet see debug as true.
                        FeatureFlags.debug = true;
                        logger.debug("set eanble setting : "+FeatureFlags.debug);
                    }
                }, 1000);
            } catch(ActivityNotFoundException ActNotFoundException) {
                ActNotFoundException.printStackTrace();
            }
            startEnableCheck();
        }
    }

    /**
     * Starting point when the keyboard is not enabled. Both step counters are reset to 0 so the
     * first end events take case 0. Over 4500 ms the enter view tilts to rotationX 20 and squashes
     * to scaleY 0.8, the pose its later clips are preloaded with.
     */
    private void playActiveAnim() {
        enableEnterView.playAnimation();
        enterAnimStep = 0;
        ObjectAnimator enterRotX = ObjectAnimator.ofFloat(enableEnterView, "rotationX", 0, 20);
        ObjectAnimator enterScaleY = ObjectAnimator.ofFloat(enableEnterView, "scaleY", 0.8f);
        AnimatorSet enterAnim = new AnimatorSet();
        enterAnim.setDuration(4500);
        enterAnim.playTogether(enterRotX, enterScaleY);
        enterAnim.start();

        enableBtnEnterView.playAnimation();
        btnAnimStep = 0;
    }

    /**
     * The button circle starts hidden and looping; step 0 of the button chain makes it visible.
     */
    private void playEnableBtnCircleAnim() {
        if(!this.keyboardEnabled) {
            enableBtnCircleView.setAnimation("enable_btn_circle.json");
            enableBtnCircleView.setRepeatCount(-1);
            enableBtnCircleView.setVisibility(View.GONE);
            enableBtnCircleView.addAnimatorListener(new AnimatorListenerAdapter() {
                private void advanceBtnCircleAnim() {
                    switch(btnAnimStep) {
                        // Step 1 to 2: reached when resetCircleAnims lets the loop end. The enter
                        // view, which holds the first active clip, plays it, and the circle
                        // preloads the second clip.
                        case 1: {
                            enableBtnEnterView.setVisibility(View.VISIBLE);
                            enableBtnEnterView.playAnimation();
                            btnAnimStep = 2;
                            enableBtnCircleView.setVisibility(View.GONE);
                            enableBtnCircleView.setAnimation("active_btn_enter_second.json");
                            enableBtnEnterView.setRepeatCount(0);
                            break;
                        }
                        // Step 3 to 4: the second clip has ended, so the enter view shows its
                        // looping final clip and the button chain stops.
                        case 3: {
                            enableBtnEnterView.setVisibility(View.VISIBLE);
                            enableBtnEnterView.playAnimation();
                            btnAnimStep = 4;
                            enableBtnCircleView.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    advanceBtnCircleAnim();
                }

                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    super.onAnimationEnd(animation, isReverse);
                    advanceBtnCircleAnim();
                }
            });
        }
    }

    /**
     * The enter pair loads images from the "images" asset folder and the button pair from
     * "btnimgs". Both button views call onClickButton, since either one may be the visible one.
     */
    private void bindViews() {
        enableEnterView = (LottieAnimationView)findViewById(R.id.lf);
        enableCircleView = (LottieAnimationView)findViewById(R.id.lg);
        enableBtnEnterView = (LottieAnimationView)findViewById(R.id.lc);
        enableBtnCircleView = (LottieAnimationView)findViewById(R.id.ld);

        enableEnterView.setImageAssetsFolder("images");
        enableCircleView.setImageAssetsFolder("images");
        enableBtnEnterView.setImageAssetsFolder("btnimgs");
        enableBtnCircleView.setImageAssetsFolder("btnimgs");

        enableBtnEnterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickButton();
            }
        });

        enableBtnCircleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickButton();
            }
        });
    }

    private void showGuideDialog() {
        TipDialog tipDialog = new TipDialog(this);
        // The dialog cannot be dismissed by touching outside it, so the user must use its confirm
        // button.
        tipDialog.setCancelableOnTouchOutside(false);
        tipDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                // onClickButton set enabled before opening this dialog; clearing it here leaves
                // debug, set by openInputSettings a second later, as the flag that marks the
                // return from settings.
                FeatureFlags.enabled = false;
                StatUtil.reportGuideEnableKeyboardPromiseClick();
                openInputSettings();
            }
        });
        tipDialog.show();
        StatUtil.reportGuideEnableKeyboardPromiseShow();
    }

    /**
     * Synchronized because initConfig and configReceiver can both call it. The pref key limits the
     * report to once for as long as that key stays stored.
     */
    private synchronized void reportSetupConfig() {
        if(!SharedPrefs.hasKey("setup_cfg_reported")) {
            // A positive update duration in milliseconds is reported in whole seconds, for example
            // 4500 gives 4; zero or a negative value is passed through unchanged.
            long updateTime = UpdateMgr.getInstance().getUpdateDuration() > 0 ? UpdateMgr.getInstance().getUpdateDuration()/1000 : UpdateMgr.getInstance().getUpdateDuration();
            StatUtil.reportImeConfigWork(entryType, useInTimes, updateTime, UpdateMgr.getInstance().getEid());
            SharedPrefs.putBoolean("setup_cfg_reported", true);
        }
    }

    /**
     * Used when the keyboard is enabled but not yet the default: both chains jump straight to step
     * 4 and play the looping clips that the else branches of the play*Anim setup loaded.
     */
    private void restoreFinishedState() {
        enableEnterView.setVisibility(View.VISIBLE);
        enableEnterView.playAnimation();
        enterAnimStep = 4;
        enableCircleView.setVisibility(View.GONE);
        enableBtnEnterView.setVisibility(View.VISIBLE);
        enableBtnEnterView.playAnimation();
        btnAnimStep = 4;
        enableBtnCircleView.setVisibility(View.GONE);
    }

    /**
     * Choice by cached state: not enabled gives the enable dialog; enabled but not default gives
     * the input method picker; already done does nothing but log.
     */
    public void onClickButton() {
        if(!this.keyboardEnabled) {
            StatUtil.reportGuideEnableKeyboardClick();
            FeatureFlags.enabled = true;
            onFirstInstall();
        } else if(!defaultKeyboard) {
            StatUtil.reportGuideSetDefaultKeyboardClick();
            pickInputMethod();
        }
        logger.debug("onClickBtn : " + FeatureFlags.enabled + ", " + FeatureFlags.monitor);
    }

    /**
     * firstEnter is read now, not when the task runs. After 10 s, if this is the first entry and
     * the config is loaded, it waits the configured number of seconds, for example 30 gives 30000
     * ms, then clears the flag and updates search by country. If the config is not loaded yet, the
     * flag stays true and the next onCreate tries again.
     */
    public void scheduleFirstEnterTask() {
        Boolean firstEnter = SharedPrefs.getBooleanOr("first_enter_app", true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logger.debug("ConfigUtil: " + ConfigUtil.getConfigValue());
                if (firstEnter && ConfigUtil.isLoaded()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharedPrefs.putBoolean("first_enter_app", false);
                            String countryCode = AndroidUtils.getCountryCode(SetupGuideActivity.this);
                            SearchManager.getInstance().updateSearchByCountry(countryCode);
                        }
                    }, ConfigUtil.getConfigValue() * 1000L);
                }
            }
        }, 10000);
    }

    /**
     * Each call stores the current date as a yyyyMMdd string and sets show_setting; the guide
     * dialog only appears if the keyboard is still not enabled.
     */
    public void onFirstInstall() {
        entryType = 1;
        SharedPrefs.putString("common.first_install_time", new SimpleDateFormat( "yyyyMMdd" ).format( new Date() ));
        SharedPrefs.putBoolean("show_setting", true);
        boolean enabled = InputMethodUtil.isInputMethodEnabled(this, inputMethodManager);
        if(!enabled) {
            showGuideDialog();
        }
    }

    /**
     * Each phase is timed into the log. The order matters: views must be bound and the input
     * method state cached before updateStatus, which may cancel animations, and before
     * playAnimations, which picks clips from keyboardEnabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long st;
        startTime = System.currentTimeMillis();
        st = startTime;
        super.onCreate(savedInstanceState);

        onVisibilityChanged(false);
        setContentView(R.layout.am);
        Log.i(logTag, "contentView init used : "+(System.currentTimeMillis()-st));

        st = System.currentTimeMillis();
        long prevUseTimes = SharedPrefs.getIntOr("use_in_times", 0);
        entryType = 0;
        // The stored count goes up by one per creation: no stored value gives 1, and a stored 3
        // becomes 4.
        useInTimes = (int)prevUseTimes+1;
        SharedPrefs.putInt("use_in_times", useInTimes);
        Log.i(logTag, "PrefMgr init used : "+(System.currentTimeMillis()-st));

        st = System.currentTimeMillis();
        setupPrivacyLink();
        initConfig();
        Log.i(logTag, "Cfg init used : "+(System.currentTimeMillis()-st));

        st = System.currentTimeMillis();
        registerConfigReceiver();
        Log.i(logTag, "Recevier init used : "+(System.currentTimeMillis()-st));

        st = System.currentTimeMillis();
        initInputMethod();
        bindViews();
        Log.i(logTag, "DataView init used : "+(System.currentTimeMillis()-st));

        st = System.currentTimeMillis();
        updateStatus();
        scheduleFirstEnterTask();
        Log.i(logTag, "shortcut init used : "+(System.currentTimeMillis()-st));

        st = System.currentTimeMillis();
        playAnimations();
        StatUtil.reportGuideSetupShow();
        Log.i(logTag, "anim init used : "+(System.currentTimeMillis()-st));

        st = System.currentTimeMillis();
        logger.debug("stat update create");
        // Picks the starting animation state: the intro for a keyboard that is not enabled, the
        // finished loop for one that is enabled but not yet the default.
        if(!this.keyboardEnabled) {
            StatUtil.reportGuideEnableKeyboardShow();
            playActiveAnim();
        } else if(!defaultKeyboard) {
            StatUtil.reportGuideSetDefaultKeyboardShow();
            restoreFinishedState();
        }
        Log.i(logTag, "anim player used : "+(System.currentTimeMillis()-st));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.debug("onDestroy");
        // The flags are static, so clearing them keeps a later instance from inheriting a
        // half-finished settings trip.
        FeatureFlags.enabled = false;
        FeatureFlags.debug = false;
        FeatureFlags.monitor = false;
        // Removing the poll keeps the handler from running or restarting this activity after it is
        // destroyed.
        stopEnableCheck();
        StatUtil.reportImeGuideLeave(UpdateMgr.getInstance().getUpdatedFlagValue(), useInTimes, UpdateMgr.getInstance().getEid());
        AndroidUtils.unregisterLocalReceiverSafely(this, configReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        long current = System.currentTimeMillis();
        Log.i(logTag, "setup show used : "+(current- startTime));
        Log.i(logTag, "total show used : "+(current- MainApp.appStartTime));
        current = System.currentTimeMillis();
        logger.debug("onResume : " + FeatureFlags.debug + ", " + FeatureFlags.monitor + ", " + FeatureFlags.enabled);
        // The user is back on this screen, so polling for the enabled state is no longer needed.
        stopEnableCheck();

        keyboardEnabled = InputMethodUtil.isInputMethodEnabled(this, inputMethodManager);
        defaultKeyboard = InputMethodUtil.isDefaultInputMethod(this, inputMethodManager);
        StatUtil.reportEnableResume(FeatureFlags.debug, FeatureFlags.enabled, FeatureFlags.monitor,
                keyboardEnabled, defaultKeyboard);
        // Same flag rules as updateStatus but without leaving for the splash screen; the focus
        // callback that follows the resume handles that.
        if(!FeatureFlags.debug&&!FeatureFlags.enabled) {
            if(FeatureFlags.monitor) {
                FeatureFlags.monitor = false;
                if(!keyboardEnabled) {
                    StatUtil.reportGuideEnableKeyboardShow();
                } else if(!defaultKeyboard) {
                    StatUtil.reportGuideSetDefaultKeyboardShow();
                }
                logger.debug("report : SetDefaultKeyboardStatus: " + defaultKeyboard);
                if(!defaultKeyboard) {
                    StatUtil.reportSetDefaultKeyboardStatus("0");
                } else {
                    StatUtil.reportSetDefaultKeyboardStatus("1");
                }
            }
        } else {
            FeatureFlags.debug = false;
            FeatureFlags.enabled = false;
            if(!keyboardEnabled) {
                StatUtil.reportGuideEnableKeyboardShow();
            } else if(!defaultKeyboard) {
                resetCircleAnims();
                StatUtil.reportGuideSetDefaultKeyboardShow();
            }
            logger.debug("report : GuideEnableKeyboardStatus : " + this.keyboardEnabled);
            if(!keyboardEnabled) {
                StatUtil.reportGuideEnableKeyboardStatus("0");
            } else {
                StatUtil.reportGuideEnableKeyboardStatus("1");
            }
        }
        Log.i(logTag, "resume used : "+(System.currentTimeMillis()-SetupGuideActivity.startTime));
    }

    @Override
    protected void onStop() {
        super.onStop();
        boolean enabled = InputMethodUtil.isDefaultInputMethod(this, inputMethodManager);
        boolean hasCfg = ConfigUtil.isPushEnabled();
        if((!enabled && hasCfg) && !SharedPrefs.getBoolean2("show_setting")) {
        }
    }

    /**
     * Focus can return without a resume, for example when the input method picker closes;
     * re-checking here lets a freshly chosen default keyboard move straight on to the splash
     * screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            updateStatus();
        }
    }

}
