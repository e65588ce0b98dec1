/*
 * Plays keyboard sounds from sound packs and ties the volume and vibration sliders to shared
 * preferences. Each play method posts a runnable to handler 80 ms later; it looks the pack up in
 * soundPacks and, if it is absent or has no SoundPool, calls extractSoundPack, which copies
 * voices/<name>.zip from the assets to the Voice folder on external storage, loads it through
 * SoundPack.load and caches it. The sound is then picked from the pack's soundIds by name and
 * played at getVolume on both channels. init must set context before any play reaches extraction,
 * and unloadOtherPacks releases every cached pack except the named one.
 */
package net.selvarel;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.SeekBar;

import com.fennotix.MainApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceManager implements ComponentModule {
    static final Logger log = LoggerFactory.getLogger("VoiceMgr");
    /** Shared-prefs key for the voice/key-tone volume slider. */
    private final String progressKey = "voiceProgress";

    /** The backing map for soundPacks. Keyed by sound pack name.  */
    private ConcurrentHashMap<String, SoundPack> soundPacks;

    private Context context;

    /**
     * Compared with the kind argument of playFlashSound; the sound itself is found under the
     * pack's own flashKeyName.
     */
    private final String flashKeyName = "flashKey";

    private final String deleteKeyName = "deleteKey";
    private final String enterKeyName = "enterKey";
    private final String spaceKeyName = "spaceKey";
    private final String functionKeyName = "functionKey";
    /**
     * Also the fallback for the vibrateProgress pref, so the first bind with nothing stored shows
     * 0; updated on every slider move.
     */
    private int vibrateProgress = 0;
    /**
     * Last volume slider position; it is saved under progressKey only when the user lets go of the
     * slider.
     */
    private int voiceProgress = 0;
    private Handler handler;

    public VoiceManager() {
        this.soundPacks = new ConcurrentHashMap<>();
        // new Handler() binds to the Looper of the constructing thread, so the delayed play
        // runnables run there; constructing on a thread without a Looper throws.
        handler = new Handler();
    }

    /**
     * The empty map returned for a null field is not stored, so nothing put into it is kept.
     */
    private Map<String, SoundPack> getSoundPacks() {
        if (soundPacks == null) {
            return new ConcurrentHashMap<>();
        }
        return soundPacks;
    }

    public static VoiceManager getInstance() {
        return MainApp.getInstance().getComponent(VoiceManager.class);
    }
    private String defaultPackPath = Environment.getExternalStorageDirectory() + "/Voice/default.zip";
    private String voiceDir = Environment.getExternalStorageDirectory().getPath() + "/Voice";

    /**
     * Copies the stream to soundPackPath, then loads the pack from that file with
     * voiceDir/packName as its second path; e.g. pack water gives .../Voice/water.zip and
     * .../Voice/water. An IOException from either step is printed and yields null, which callers
     * treat as no pack.
     */
    private SoundPack loadSoundPack(InputStream inputStream, String soundPackPath, String packName) {
        SoundPack soundPack = null;
        try {
            FileUtils.writeStream(soundPackPath, inputStream);
            soundPack = SoundPack.load(new File(soundPackPath), voiceDir + "/" + packName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return soundPack;
    }

    private SoundPack getSoundPack(String packName) {
        return getSoundPacks().get(packName);
    }

    /**
     * Reads soundPacks directly, so it is true only for packs already cached and never starts an
     * extraction.
     */
    public boolean hasSoundPack(String packName) {
        return soundPacks.containsKey(packName);
    }

    /**
     * Recomputed on every call, and each play call asks for it twice, once per channel, so a
     * slider change applies from the next sound.
     */
    public float getVolume() {
        MainApp keyboardApp = MainApp.getInstance();
        AudioManager audioManager = (AudioManager) keyboardApp.getSystemService(Context.AUDIO_SERVICE);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        float progress = 0;
        if (ConfigUtil.isKeySoundEnabled()) {
            // With nothing stored the default is half the ring maximum by integer division, e.g.
            // 15 / 2 = 7.
            progress = SharedPrefs.getIntOr(progressKey, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) / 2);
        }
        if (DeviceProfile.getInstance().isVoiceEnabled(MainApp.getInstance().getResources())) {
        } else {
            progress = 0;
        }
        // Returns the stored slider step over the ring stream's maximum, a ratio from 0 to 1, e.g.
        // 7 of 15 gives about 0.47. The stored value is read only when the config allows key sounds, and the
        // result is forced to 0 while key sounds are switched off.
        return progress / maxVolume;
    }

    @Override
    public String getName() {
        return "VoiceMgr";
    }

    /**
     * Sets the slider range to the ring stream maximum and its position from the stored value,
     * then returns the selected voices pref, default when unset, read before any slider move.
     * Moving the slider only updates voiceProgress; on release the value is saved, reported with
     * packName, and previewed with the currently selected voice rather than packName.
     */
    public String bindVolumeSeekBar(final SeekBar seekBar, final String packName) {
        MainApp keyboardApp = MainApp.getInstance();
        AudioManager audioManager = (AudioManager) keyboardApp.getSystemService(Context.AUDIO_SERVICE);
        int maxProgress = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        seekBar.setMax(maxProgress);
        int progress = SharedPrefs.getIntOr(progressKey, maxProgress / 2);
        log.debug("voiceProgress:" + progress);
        String voices = SharedPrefs.getStringOr("voices", "default");
        // Set before the listener is attached, so the initial position is neither stored in
        // voiceProgress nor saved.
        seekBar.setProgress(progress);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                voiceProgress = progress;
                log.debug("progress:" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                voiceProgress = seekBar.getProgress();
                StatUtil.FeatureStats.reportKeyEffectVolumeAdjust(packName, String.valueOf(voiceProgress));
                String voice = SharedPrefs.getStringOr("voices", "default");
                SharedPrefs.putInt(progressKey, voiceProgress);
                // A null kind falls to the else branch of playFlashSound, so the preview is the
                // pack's piano-key sound.
                VoiceManager.getInstance().playFlashSound(voice, null);
            }
        });
        return voices;
    }

    /**
     * Looks up a sound in order: the combined key keyAction_keyEvent, e.g. action 1 with event 3
     * gives 1_3; then, for the piano pack only, its pianoKeyName sound; then delete, enter, space
     * or function sounds for the listed key codes. Any other key code with no combined entry plays
     * nothing, and a missing sound id is skipped.
     */
    public void playKeySound(final int keyCode, final int keyAction, final int keyEvent, final String packName) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoundPack soundPack = getSoundPack(packName);
                // A pack that is missing or has no SoundPool is extracted again from assets; the
                // map is read again afterwards because extraction puts a new SoundPack object
                // under that name.
                if (soundPack == null || soundPack.soundPool == null) {
                    extractSoundPack(packName);
                }
                soundPack = getSoundPack(packName);
                if (soundPack == null) {
                    return;
                }
                SoundPool soundPool = soundPack.soundPool;
                if (soundPool == null) {
                    return;
                }
                Integer flashKey = soundPack.soundIds.get(keyAction + "_" + keyEvent);
                Integer pianoKey = soundPack.soundIds.get(soundPack.pianoKeyName);
                Integer deleteKey = soundPack.soundIds.get(deleteKeyName);
                Integer enterKey = soundPack.soundIds.get(enterKeyName);
                Integer spaceKey = soundPack.soundIds.get(spaceKeyName);
                Integer functionKey = soundPack.soundIds.get(functionKeyName);
                if (flashKey != null) {
                    soundPool.play(flashKey, getVolume(), getVolume(), 0, 0, 1.0f);
                } else if (packName.equals("piano") && pianoKey != null) {
                    soundPool.play(pianoKey, getVolume(), getVolume(), 0, 0, 1.0f);
                } else if (keyCode == -5 || keyCode == 10 || keyCode == 32 || keyCode == -1 || keyCode == -3 || keyCode == -10 || keyCode == -2) {
                    // -5 delete, 10 enter, 32 space; the other codes are function keys
                    switch (keyCode) {
                        case -5:
                            if (deleteKey != null) {
                                soundPool.play(deleteKey, getVolume(), getVolume(), 0, 0, 1.0f);
                            }
                            break;
                        case 10:
                            if (enterKey != null) {
                                soundPool.play(enterKey, getVolume(), getVolume(), 0, 0, 1.0f);
                            }
                            break;
                        case 32:
                            if (spaceKey != null) {
                                soundPool.play(spaceKey, getVolume(), getVolume(), 0, 0, 1.0f);
                            }
                            break;
                        default:
                            if (functionKey != null) {
                                soundPool.play(functionKey, getVolume(), getVolume(), 0, 0, 1.0f);
                            }
                            break;
                    }
                }
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

                    }
                });
            }
        }, 80);

    }

    /**
     * Chooses the sound by pack: default plays its pianoKeyName sound for every key; water plays
     * the function sound for the listed key codes and the progressKeyName sound for the rest;
     * every other pack maps the listed codes to delete, enter, space or function and plays
     * progressKeyName otherwise. E.g. water with key 97 plays the progressKeyName sound.
     */
    public void playKeyClick(final int keyCode, final String packName) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoundPack soundPack = getSoundPack(packName);
                if (soundPack == null || soundPack.soundPool == null) {
                    extractSoundPack(packName);
                }
                soundPack = getSoundPack(packName);
                if (soundPack == null) {
                    return;
                }
                SoundPool soundPool = soundPack.soundPool;
                if (soundPool == null) {
                    return;
                }
                Integer pianoKey = soundPack.soundIds.get(soundPack.pianoKeyName);
                Integer deleteKey = soundPack.soundIds.get(deleteKeyName);
                Integer enterKey = soundPack.soundIds.get(enterKeyName);
                Integer spaceKey = soundPack.soundIds.get(spaceKeyName);
                Integer functionKey = soundPack.soundIds.get(functionKeyName);
                // This local shadows the progressKey field, so inside the runnable it is the
                // pack's sound id, not the voiceProgress pref key.
                Integer progressKey = soundPack.soundIds.get(soundPack.progressKeyName);
                if (packName.equals("default")) {
                    if (pianoKey != null) {
                        soundPool.play(pianoKey, getVolume(), getVolume(), 0, 0, 1.0f);
                    }
                }
                if (packName.equals("water")) {
                    if (keyCode == -5 || keyCode == 10 || keyCode == 32 || keyCode == -1 || keyCode == -3 || keyCode == -10 || keyCode == -2) {
                        if (functionKey != null) {
                            soundPool.play(functionKey, getVolume(), getVolume(), 0, 0, 1.0f);
                        }
                    } else {
                        if (progressKey != null) {
                            soundPool.play(progressKey, getVolume(), getVolume(), 0, 0, 1.0f);
                        }
                    }
                }
                if (!packName.equals("water") && !packName.equals("default")) {
                    if (keyCode == -5 || keyCode == 10 || keyCode == 32 || keyCode == -1 || keyCode == -3 || keyCode == -10 || keyCode == -2) {
                        switch (keyCode) {
                            case -5:
                                if (deleteKey != null) {
                                    soundPool.play(deleteKey, getVolume(), getVolume(), 0, 0, 1.0f);
                                }
                                break;
                            case 10:
                                if (enterKey != null) {
                                    soundPool.play(enterKey, getVolume(), getVolume(), 0, 0, 1.0f);
                                }
                                break;
                            case 32:
                                if (spaceKey != null) {
                                    soundPool.play(spaceKey, getVolume(), getVolume(), 0, 0, 1.0f);
                                }
                                break;
                            default:
                                if (functionKey != null) {
                                    soundPool.play(functionKey, getVolume(), getVolume(), 0, 0, 1.0f);
                                }
                                break;
                        }
                    } else {
                        if (progressKey != null) {
                            soundPool.play(progressKey, getVolume(), getVolume(), 0, 0, 1.0f);
                        }
                    }
                }

                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

                    }
                });
            }
        }, 80);

    }

    @Override
    public void init(Context context) {
        // Only stores the context; extractSoundPack reads its assets, so init must run before any
        // play call needs to extract a pack.
        this.context = context;
    }

    /**
     * Unlike the volume slider, every move writes the vibrateProgress pref at once; on release the
     * value is reported and the device vibrates for that many milliseconds, e.g. position 40 gives
     * a 40 ms buzz. The slider's maximum is not set here.
     */
    public void bindVibrateSeekBar(final SeekBar seekBar, final String packName) {
        MainApp keyboardApp = MainApp.getInstance();
        Vibrator vibrator = (Vibrator) keyboardApp.getSystemService(Context.VIBRATOR_SERVICE);
        int progress = SharedPrefs.getIntOr("vibrateProgress", vibrateProgress);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                vibrateProgress = progress;
                SharedPrefs.putInt("vibrateProgress", progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                StatUtil.FeatureStats.reportKeyEffectVibrationAdjust(packName, String.valueOf(vibrateProgress));
                vibrator.vibrate(vibrateProgress);
            }
        });
    }

    /**
     * Releases and removes every cached pack whose name differs from name; removing while
     * iterating is allowed because ConcurrentHashMap iterators do not throw
     * ConcurrentModificationException. If name is not cached, the cache ends empty.
     */
    public void unloadOtherPacks(String name) {
        if (soundPacks != null) {
            for (Map.Entry<String, SoundPack> entry : soundPacks.entrySet()) {
                if (!entry.getKey().equals(name)) {
                    SoundPack removeEntry = entry.getValue();
                    removeEntry.release();
                    soundPacks.remove(entry.getKey());
                }
            }
        }
    }

    /**
     * A kind equal to flashKey plays the pack's flashKeyName sound; any other kind, null included,
     * plays its pianoKeyName sound, and a missing id plays nothing.
     */
    public void playFlashSound(final String packName, final String kind) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoundPack soundPack = getSoundPack(packName);
                if (soundPack == null || soundPack.soundPool == null) {
                    extractSoundPack(packName);
                }
                soundPack = getSoundPack(packName);
                if (soundPack == null) {
                    return;
                }
                SoundPool soundPool = soundPack.soundPool;
                if (soundPool == null) {
                    return;
                }
                Integer flashKey = soundPack.soundIds.get(soundPack.flashKeyName);
                Integer pianoKey = soundPack.soundIds.get(soundPack.pianoKeyName);
                if (kind != null && kind.equals(flashKeyName)) {
                    if (flashKey != null) {
                        soundPool.play(flashKey, getVolume(), getVolume(), 0, 0, 1.0f);
                    }
                } else {
                    if (pianoKey != null) {
                        soundPool.play(pianoKey, getVolume(), getVolume(), 0, 0, 1.0f);
                    }
                }
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

                    }
                });
            }
        }, 80);
    }

    /**
     * Opens voices/<packName>.zip from the assets, copies it into the Voice folder on external
     * storage, loads it and caches it; e.g. piano is copied to <external>/Voice/piano.zip. It
     * returns true on every normal return, even when the asset is missing or loading fails, so
     * callers check the cache instead.
     */
    public boolean extractSoundPack(String packName) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream target = assetManager.open("voices/" + packName + ".zip");
            File file = new File(Environment.getExternalStorageDirectory() + "/Voice");
            if (!file.exists()) {
                file.mkdirs();
            }
            SoundPack soundPack = loadSoundPack(target, Environment.getExternalStorageDirectory() + "/Voice/" + packName + ".zip", packName);
            // A successful load replaces any entry already under that name, such as one left
            // without a SoundPool.
            if (soundPacks != null && soundPack != null) {
                soundPacks.put(packName, soundPack);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }
}
