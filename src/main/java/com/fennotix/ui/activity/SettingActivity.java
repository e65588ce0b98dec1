/*
 * Settings screen for the keyboard. Each checkbox writes one option through the shared
 * DeviceProfile, SharedPrefs or the default SharedPreferences, and most also send an on/off event
 * to StatUtil. onCreate may close the screen first. It then inflates the layout, wires every click
 * and check listener in initViews, and only afterwards fetches the DeviceProfile in initSettings;
 * the listeners read that profile only when they fire, so registering them earlier works. onResume
 * calls refreshChecks to copy stored values back into the boxes. Other rows open the key effect,
 * tutorial, help page, privacy page, and rating or sharing flows.
 */
package com.fennotix.ui.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import java.util.List;

import net.selvarel.ConfigUtil;
import net.selvarel.DeviceProfile;
import net.selvarel.RatingDialog;
import net.selvarel.SharedPrefs;
import net.selvarel.StatUtil;
import net.selvarel.BaseActivity;
import net.selvarel.InputMethodUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingActivity extends BaseActivity {
    final static Logger logger = LoggerFactory.getLogger("SettingActivity");

    private InputMethodManager inputMethodManager;
    /**
     * Shared profile that stores most options. It is null until initSettings runs at the end of
     * onCreate, so nothing may read it before then.
     */
    private DeviceProfile settings;

    /**
     * Default SharedPreferences, used here only for the contacts-dictionary flag; the other
     * options go through DeviceProfile or SharedPrefs.
     */
    SharedPreferences prefs;

    private View backView;

    private TextView joinText;
    private RelativeLayout rateLayout;
    private RelativeLayout privacyLayout;
    private RelativeLayout keyEffectLayout;
    private RelativeLayout tutorialLayout;
    private CheckBox soundCheck;
    private CheckBox vibrateCheck;
    private CheckBox emojiCheck;
    private CheckBox popupCheck;
    private CheckBox swipeCheck;
    private CheckBox nightCheck;
    private CheckBox numberRowCheck;
    private CheckBox useContactsCheck;
    private CheckBox participateCheck;
    private CheckBox spellCheck;

    public SettingActivity(){
        // The activity has no attached context while it is being constructed, so the application
        // instance supplies the preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(MainApp.getInstance());
    }

    /**
     * Looks up each row by id and attaches its listener. It must run after setContentView: before
     * the layout is inflated, findViewById returns null and the listener calls would throw.
     */
    private void initViews(){
        backView = findViewById(R.id.hl);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        keyEffectLayout = (RelativeLayout) findViewById(R.id.a2g);
        keyEffectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtil.FeatureStats.reportClickKeyEffect("1");
                startActivity(new Intent(SettingActivity.this,KeyEffectActivity.class));
            }
        });

        // The box held in soundCheck toggles error correction. Both this setter and the matching
        // getter in refreshChecks also take Resources.
        soundCheck = (CheckBox) findViewById(R.id.a1i);
        soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                StatUtil.reportSettingErrorCorrection(isChecked ? "on" : "off");
                settings.setErrorCorrectionEnabled(isChecked, getResources());
            }
        });

        // vibrateCheck drives the associate option, both here and in refreshChecks.
        vibrateCheck = (CheckBox) findViewById(R.id.a1l);
        vibrateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StatUtil.reportSettingAssociate(isChecked ? "on" : "off");
                settings.setAssociateEnabled(isChecked);
            }
        });

        // Unlike the neighbouring boxes, spell check sends no statistics event when toggled.
        spellCheck = (CheckBox) findViewById(R.id.a1o);
        spellCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                settings.setSpellCheckEnabled(isChecked);
            }
        });

        emojiCheck = (CheckBox) findViewById(R.id.a1r);
        emojiCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                StatUtil.reportSettingAddSpace(isChecked ? "on" : "off");
                settings.setAddSpaceEnabled(isChecked);
            }
        });

        popupCheck = (CheckBox) findViewById(R.id.a1u);
        popupCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                StatUtil.reportSettingBegCapitalize(isChecked ? "on" : "off");
                settings.setCapitalizeEnabled(isChecked);
            }
        });

        swipeCheck = (CheckBox) findViewById(R.id.a1x);
        swipeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                StatUtil.reportSettingAdditionalKeyboardRow(isChecked ? "on" : "off");
                settings.setAdditionalRowEnabled(isChecked);
            }
        });

        // This row is shown only when the keyboard gesture config is enabled; GONE also removes
        // its space from the layout.
        View swipeview = (View) findViewById(R.id.a1y);
        swipeview.setVisibility(ConfigUtil.KeyboardGestureConfig.isEnabled()
                ? View.VISIBLE : View.GONE);

        nightCheck = (CheckBox) findViewById(R.id.a20);
        nightCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                StatUtil.reportSettingGestureInput(isChecked ? "on" : "off");
                settings.setGestureInputEnabled(isChecked);
            }
        });

        numberRowCheck = (CheckBox) findViewById(R.id.a23);
        numberRowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                StatUtil.reportSettingVerticalGap(isChecked ? "on" : "off");
                settings.setVerticalGapEnabled(isChecked);
            }
        });

        // Stored in SharedPrefs under its own key. refreshChecks reads it with a default of true,
        // so the box starts checked until the user turns it off.
        participateCheck = (CheckBox) findViewById(R.id.y_);
        participateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                StatUtil.reportSettingUserExp(isChecked ? "on" : "off");
                SharedPrefs.putBoolean("settings.participate", isChecked);
            }
        });

        useContactsCheck = (CheckBox) findViewById(R.id.tb);
        // The stored value is applied before the listener is attached, so this first setChecked
        // writes nothing back; the default is false. Unlike the other boxes, refreshChecks does
        // not reload this one on resume.
        useContactsCheck.setChecked(prefs.getBoolean("pref_key_use_contacts_dict", false));
        // apply() writes asynchronously. Any exception is printed, and the toggle is otherwise
        // ignored.
        useContactsCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("pref_key_use_contacts_dict", isChecked);
                editor.apply();
            }catch (Exception e){e.printStackTrace();}
        });

        joinText = (TextView) findViewById(R.id.y9);
        final String titleText = getString(R.string.iz);
        // Html.fromHtml renders the title as link-styled text. Navigation comes from the listener
        // below, which passes the same title and a relative page path to CommonProblemActivity.
        joinText.setText(Html.fromHtml("<a href=\"#\">" + titleText
                + "</a>"));
        joinText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SettingActivity.this, CommonProblemActivity.class);
                intent.putExtra("title", titleText);
                intent.putExtra("url", "/join.html");
                startActivity(intent);
            }
        });

        tutorialLayout = (RelativeLayout) findViewById(R.id.a2z);
        tutorialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this,UserTutorialActivity.class));
            }
        });

        rateLayout = (RelativeLayout) findViewById(R.id.a32);
        rateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtil.reportSettingRanking();
                // Once the rated flag is set, this row becomes a share action: a plain-text
                // chooser carrying the share string. Otherwise the source note is cleared and
                // RatingDialog decides whether to show.
                boolean rated = SharedPrefs.getBooleanOr("common._has_rating", false);
                if (rated) {
                    String share = getString(R.string.ii) + "\n";
                    Intent shareint = new Intent(Intent.ACTION_SEND);
                    shareint.setType("text/plain");
                    shareint.putExtra(Intent.EXTRA_SUBJECT, "subject");
                    shareint.putExtra(Intent.EXTRA_TEXT, share);
                    shareint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(shareint,
                            getString(R.string.ih)));
                } else {
                    SharedPrefs.putString("source_note", "");
                    RatingDialog.maybeShow(SettingActivity.this, "app_rate_us");
                }
            }
        });

        privacyLayout = (RelativeLayout) findViewById(R.id.a35);
        privacyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtil.reportSettingPrivacy();
                Intent intent = new Intent(SettingActivity.this, CommonProblemActivity.class);
                intent.putExtra("title", getString(R.string.hz));
                intent.putExtra("url", "https://policy.example/privacy");
                startActivity(intent);
            }
        });
    }

    /**
     * Copies stored values into the boxes. setChecked fires a box's listener only when its state
     * actually changes, so a changed value here is saved again through the profile and also
     * reports a statistics event.
     */
    private void refreshChecks() {
        soundCheck.setChecked(settings.isErrorCorrectionEnabled(getResources()));
        vibrateCheck.setChecked(settings.isAssociateEnabled());
        spellCheck.setChecked(settings.isSpellCheckEnabled());
        emojiCheck.setChecked(settings.isAddSpaceEnabled());
        popupCheck.setChecked(settings.isCapitalizeEnabled());
        swipeCheck.setChecked(settings.isAdditionalRowEnabled());
        nightCheck.setChecked(settings.isGestureInputEnabled());
        numberRowCheck.setChecked(settings.isVerticalGapEnabled());

        boolean participate = SharedPrefs.getBooleanOr("settings.participate", true);
        participateCheck.setChecked(participate);
    }

    /**
     * NEW_TASK lets a non-activity context start this screen. CLEAR_TOP removes any activities
     * above an existing instance in the task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void initSettings() {
       settings = DeviceProfile.getInstance();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is examined; its base activity shows whether this app opened the task
        // itself.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(2);
        int size = tasks == null ? 0 : tasks.size();
        if (size >= 1) {
            ComponentName componentName = tasks.get(0).baseActivity;
            if (componentName != null) {
                // Close when this app started the task but the keyboard is not yet enabled and selected
                boolean isEnable = InputMethodUtil.isInputMethodEnabled(this,inputMethodManager);
                // Because of the short-circuit, isDefault is false whenever the keyboard is
                // disabled, so the test below reduces to "not the default keyboard". Example:
                // enabled but not default gives isEnable true and isDefault false, and the screen
                // closes if this package owns the task.
                boolean isDefault = isEnable && InputMethodUtil.isDefaultInputMethod(this,inputMethodManager);
                if (!(isEnable && isDefault)) {
                    String packageName = getPackageName();
                    if (TextUtils.equals(packageName, componentName.getPackageName())) {
                        // finish() only schedules the close. onCreate still continues below, so
                        // the views and the profile are set up either way.
                        finish();
                    }
                }

            }
        }
        setContentView(R.layout.al);
        initViews();
        initSettings();
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        boolean notDoDefaultBackFinish = false;
        // While the rating dialog is up, back only dismisses it. super.onKeyDown is skipped and
        // false is returned for this press.
        if (keyCode == KeyEvent.KEYCODE_BACK && RatingDialog.isShowing()) {
            RatingDialog.dismiss(this);
        } else {
            notDoDefaultBackFinish = super.onKeyDown(keyCode, event);
        }

        return notDoDefaultBackFinish;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after initSettings in onCreate, so the profile is available here.
        refreshChecks();
    }
}
