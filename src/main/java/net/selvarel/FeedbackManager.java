/*
 * Gives key-press feedback through one eagerly created singleton. init fetches the audio and
 * vibrator system services, and playFeedback then vibrates and plays a sound chosen by saved
 * preferences. Until init runs, audioManager is null, so playFeedback returns without any effect.
 */
package net.selvarel;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;

import com.fennotix.MainApp;

public final class FeedbackManager {

    private static final FeedbackManager INSTANCE = new FeedbackManager();

    private AudioManager audioManager;
    private Vibrator vibrator;

    private FeedbackManager() {
    }

    public static FeedbackManager getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        INSTANCE.initServices(context);
    }

    private void initServices(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void release() {
    }

    public void setListener(DictionaryConfig listener) {

    }

    public void playFeedback(int pressCode, int x, int y) {
        // All feedback, vibration included, is skipped while music is playing.
        if (audioManager == null || audioManager.isMusicActive()) {
            return;
        }
        // vibrateProgress is passed to Vibrator.vibrate as a duration in milliseconds. A value of
        // 0, or effects disabled in DeviceProfile, cancels any vibration instead.
        int vibrate = SharedPrefs.getIntOr("vibrateProgress", 0);
        if(vibrator != null) {
        if(vibrate == 0 || !DeviceProfile.getInstance().isEffectEnabled(
                MainApp.getInstance().getResources())) {
          vibrator.cancel();
        }else{
            vibrator.vibrate(vibrate);
        }
    }

        String voiceType = SharedPrefs.getStringOr("voices", "default");
        playSound(pressCode, x, y, voiceType);
    }

    public void onViewTouch(View view) {
    }

    public void playFeedbackWithView(int pressCode, int x, int y, View view) {
        onViewTouch(view);
        playFeedback(pressCode, x, y);
    }

    /**
     * Dispatches on voiceType. default plays the flash sound with a null second argument, piano
     * passes the key code and touch coordinates to playKeySound, and any other type plays a key
     * click for the code.
     */
    public void playSound(int pressCode, int x, int y, String voiceType) {
        if (voiceType.equals("default")) {
            VoiceManager.getInstance().playFlashSound(voiceType, null);
        } else if (voiceType.equals("piano")) {
            VoiceManager.getInstance().playKeySound(pressCode, x, y, voiceType);
        } else {
            VoiceManager.getInstance().playKeyClick(pressCode, voiceType);
        }
    }

}
