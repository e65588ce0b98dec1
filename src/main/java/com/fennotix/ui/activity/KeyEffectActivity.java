/*
 * Settings screen for key-press feedback. A radio group picks one of five sound packs, and two
 * check boxes switch sound and the effect (reported as vibration) on or off, each also enabling
 * its own seek bar. initViews binds both seek bars through VoiceManager, checks the starting pack
 * and only then attaches the listeners, so restoring state fires no handler. onCheckedChanged
 * stores the chosen name under the "voices" preference at once when the pack is "default" or
 * already flagged as downloaded. Otherwise it hands the name to VoiceDownloadTask, which stores it
 * only after extraction succeeds. onResume checks the stored pack's button again.
 */
package com.fennotix.ui.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import emoji.input.freekeyboard.R;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.selvarel.BaseActivity;
import net.selvarel.DeviceProfile;
import net.selvarel.SharedPrefs;
import net.selvarel.StatUtil;
import net.selvarel.VoiceManager;
import net.selvarel.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyEffectActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    static final Logger LOG = LoggerFactory.getLogger("KeyEffectActivity");

    private RadioGroup voiceGroup;
    private RadioButton defaultButton;
    private RadioButton waterButton;
    private RadioButton marioButton;
    private RadioButton pianoButton;
    private RadioButton pikachuButton;
    private CheckBox voiceSwitch;
    private CheckBox effectSwitch;
    private Dialog waitDialog;
    private SeekBar voiceSeekBar;
    private SeekBar effectSeekBar;
    private DeviceProfile config;
    /**
     * A single worker thread, so pack extractions run one after another in tap order; tapping a
     * second missing pack queues it behind the first rather than extracting both at once.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Extracts one pack off the main thread while a wait dialog covers the screen, then records
     * that pack as the current voice; the pack name comes from the constructor.
     */
    class VoiceDownloadTask extends AsyncTask<String, Integer, Boolean> {

        private String voiceName;

        public VoiceDownloadTask(String voice) {
            this.voiceName = voice;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown only when VoiceManager reports the pack missing, so a pack whose
            // preference flag is unset but which hasSoundPack accepts is extracted without a
            // visible wait.
            if (!VoiceManager.getInstance().hasSoundPack(voiceName)) {
                waitDialog.show();
            } else {
                waitDialog.dismiss();
            }
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // A task cancelled before it runs returns null, which onVoiceDownloaded treats like
            // false, so nothing is stored.
            return isCancelled() ? null : Boolean.valueOf(VoiceManager.getInstance().extractSoundPack(voiceName));
        }

        /**
         * Always closes the wait dialog. Only when the extraction succeeded does it mark the pack
         * as downloaded under its own name, store it as the current voice, and play a preview.
         */
        protected void onVoiceDownloaded(Boolean result) {
            waitDialog.dismiss();
            if (!Boolean.TRUE.equals(result)) {
                return;
            }
            // The per-pack flag is what onCheckedChanged reads through getBoolean2 to skip
            // extraction next time, and "voices" is the key restoreVoiceSelection reads back.
            SharedPrefs.putBoolean(voiceName, true);
            SharedPrefs.putString("voices", voiceName);
            VoiceManager.getInstance().playFlashSound(voiceName, null);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onVoiceDownloaded(result);
        }
    }

    /**
     * Builds a vertical band for each seek bar, from the bar's top on screen to its bottom plus 60
     * dp. Only an ACTION_UP whose y lies strictly inside one of the bands passes true to
     * dispatchTouch; every other event passes false. Example: a bar at top 500 px, 40 px high,
     * with 60 dp being 180 px at 3x density, gives the band 500..720, so an up at y 600 passes
     * true.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int[] location = new int[2];
        this.voiceSeekBar.getLocationOnScreen(location);
        int top = location[1];
        int bottom = this.voiceSeekBar.getHeight() + top + ViewUtil.dpToPx(60.0F);

        int[] effectLocation = new int[2];
        this.effectSeekBar.getLocationOnScreen(effectLocation);
        int effectTop = effectLocation[1];
        int effectBottom = this.effectSeekBar.getHeight() + effectTop + ViewUtil.dpToPx(60.0F);

        int action = event.getAction();
        // Masking drops the pointer-index bits before the action is compared with ACTION_UP.
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && event.getY() > top && event.getY() < bottom) {
            return super.dispatchTouch(event, true);
        } else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && event.getY() > effectTop && event.getY() < effectBottom) {
            return super.dispatchTouch(event, true);
        } else {
            return super.dispatchTouch(event, false);
        }
    }

    /**
     * Handles a new pack choice. "default" needs no extraction, so it is stored and previewed at
     * once. For the other four packs, a set flag means the pack is ready, so it is stored and
     * previewed. An unset flag starts VoiceDownloadTask instead, and "voices" keeps its old value
     * until that task succeeds. If extraction fails, the new button stays checked while the stored
     * voice is unchanged, and the next onResume checks the stored one again. Each of the five
     * choices is reported with the tag "1".
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.a5v:
                defaultButton.setChecked(true);
                SharedPrefs.putString("voices", "default");
                VoiceManager.getInstance().playFlashSound("default", null);
                StatUtil.FeatureStats.reportKeyEffectSoundClick("1", "default");
                break;
            case R.id.a5w:
                waterButton.setChecked(true);
                if (!SharedPrefs.getBoolean2("water")) {
                    new VoiceDownloadTask("water").executeOnExecutor(executor, "water");
                } else {
                    SharedPrefs.putString("voices", "water");
                    VoiceManager.getInstance().playFlashSound("water", null);
                }
                StatUtil.FeatureStats.reportKeyEffectSoundClick("1", "water");
                break;
            case R.id.a5x:
                marioButton.setChecked(true);
                if (!SharedPrefs.getBoolean2("mario")) {
                    new VoiceDownloadTask("mario").executeOnExecutor(executor, "mario");
                } else {
                    SharedPrefs.putString("voices", "mario");
                    VoiceManager.getInstance().playFlashSound("mario", null);
                }
                StatUtil.FeatureStats.reportKeyEffectSoundClick("1", "mario");
                break;
            case R.id.a5y:
                pianoButton.setChecked(true);
                if (!SharedPrefs.getBoolean2("piano")) {
                    new VoiceDownloadTask("piano").executeOnExecutor(executor, "piano");
                } else {
                    SharedPrefs.putString("voices", "piano");
                    VoiceManager.getInstance().playFlashSound("piano", null);
                }
                StatUtil.FeatureStats.reportKeyEffectSoundClick("1", "piano");
                break;
            case R.id.a5z:
                pikachuButton.setChecked(true);
                if (!SharedPrefs.getBoolean2("pikachu")) {
                    new VoiceDownloadTask("pikachu").executeOnExecutor(executor, "pikachu");
                } else {
                    SharedPrefs.putString("voices", "pikachu");
                    VoiceManager.getInstance().playFlashSound("pikachu", null);
                }
                StatUtil.FeatureStats.reportKeyEffectSoundClick("1", "pikachu");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onVisibilityChanged(false);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a wait dialog that is still showing during an extraction from
        // outliving the activity's window.
        this.waitDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the button of the stored voice again each time the screen resumes, and "default"
        // when none is stored. The listener is detached meanwhile, so no preview plays.
        restoreVoiceSelection();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void restoreVoiceSelection() {
        voiceGroup.setOnCheckedChangeListener(null);
        selectVoice(SharedPrefs.getStringOr("voices", "default"));
        voiceGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Maps a stored voice name to its button; a string matching none of the five cases leaves the
     * group's current check as it is.
     */
    private void selectVoice(String value) {
        switch (value) {
            case "default":
                defaultButton.setChecked(true);
                break;
            case "water":
                waterButton.setChecked(true);
                break;
            case "mario":
                marioButton.setChecked(true);
                break;
            case "piano":
                pianoButton.setChecked(true);
                break;
            case "pikachu":
                pikachuButton.setChecked(true);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        this.config = DeviceProfile.getInstance();
        setContentView(R.layout.f9);
        TextView title = (TextView) findViewById(R.id.hn);
        title.setText(getString(R.string.g0));
        title.setText(getString(R.string.h0));
        findViewById(R.id.hl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        voiceGroup = (RadioGroup) findViewById(R.id.a5u);
        defaultButton = (RadioButton) findViewById(R.id.a5v);
        waterButton = (RadioButton) findViewById(R.id.a5w);
        marioButton = (RadioButton) findViewById(R.id.a5x);
        pianoButton = (RadioButton) findViewById(R.id.a5y);
        pikachuButton = (RadioButton) findViewById(R.id.a5z);
        this.voiceSwitch = (CheckBox) findViewById(R.id.a28);
        this.effectSwitch = (CheckBox) findViewById(R.id.a2a);
        // The wait dialog ignores the back key and touches outside it, so it closes only through
        // VoiceDownloadTask or onDestroy; the transparent window background leaves just the
        // layout's own content visible.
        this.waitDialog = new Dialog(this);
        this.waitDialog.setContentView(R.layout.gf);
        this.waitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.waitDialog.setCanceledOnTouchOutside(false);
        this.waitDialog.setCancelable(false);
        this.voiceSeekBar = (SeekBar) findViewById(R.id.a2e);
        this.effectSeekBar = (SeekBar) findViewById(R.id.a2c);

        // init voice pack selection
        // bindVolumeSeekBar returns a voice name, and selectVoice checks the matching button. The
        // listener is attached only afterwards, so selecting here does not trigger
        // onCheckedChanged.
        selectVoice(VoiceManager.getInstance().bindVolumeSeekBar(this.voiceSeekBar, "1"));
        voiceGroup.setOnCheckedChangeListener(this);

        // The effect seek bar is bound the same way with the tag "1"; unlike the voice call, no
        // return value is used here.
        VoiceManager.getInstance().bindVibrateSeekBar(this.effectSeekBar, "1");

        // init voice switch
        this.voiceSwitch.setChecked(this.config.isVoiceEnabled(getResources()));
        // Each switch takes its state from DeviceProfile before its listener is attached, so these
        // setChecked calls neither write the config back nor send a report. Each seek bar starts
        // enabled exactly when its switch is on, and the listeners keep the two in step from then
        // on.
        this.voiceSeekBar.setEnabled(this.config.isVoiceEnabled(getResources()));
        this.voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Writes the new state to DeviceProfile, enables or disables the seek bar to
                // match, and reports which way the switch moved.
                config.setVoiceEnabled(isChecked);
                voiceSeekBar.setEnabled(isChecked);
                if (isChecked) {
                    StatUtil.FeatureStats.reportSoundOn("1");
                } else {
                    StatUtil.FeatureStats.reportSoundOff("1");
                }
            }
        });

        // init effect switch
        this.effectSwitch.setChecked(this.config.isEffectEnabled(getResources()));
        this.effectSeekBar.setEnabled(this.config.isEffectEnabled(getResources()));
        this.effectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                config.setEffectEnabled(isChecked);
                effectSeekBar.setEnabled(isChecked);
                if (isChecked) {
                    StatUtil.FeatureStats.reportVibrationOn("1");
                } else {
                    StatUtil.FeatureStats.reportVibrationOff("1");
                }
            }
        });
    }
}
