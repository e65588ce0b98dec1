/*
 * Robolectric tests that a chosen sound pack gets unpacked, previewed and then played on key
 * presses, and that the volume slider keeps its stored level. The first test clicks a pack control
 * and waits until the "voices" preference reads "mario". It then advances the main looper and
 * checks the pack's SoundPool shadow for the preview file. After that it serves a remote config
 * and taps space. The second test drives the slider's listener through one touch. ConfigServer is
 * started once for the class, and each test starts from AppTests.freshApp().
 */
package com.fennotix.ui.activity;

import static com.fennotix.ui.activity.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;

import com.fennotix.core.dict.ImeTestSupport;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import emoji.input.freekeyboard.R;

import net.selvarel.ConfigServer;
import net.selvarel.SharedPrefs;
import net.selvarel.SoundPack;
import net.selvarel.VoiceManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** J17: a sound pack picked on the key-effect screen is unpacked and previewed, and then sounds on key presses of the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class KeyEffectTest {

    /**
     * Reads VoiceManager's private "soundPacks" map by reflection, so the pack must already be
     * loaded or get(pack) yields null and this throws.
     */
    static ShadowSoundPool pool(String pack) {
        Map<String, SoundPack> packs = ReflectionHelpers.getField(VoiceManager.getInstance(), "soundPacks");
        return shadowOf(packs.get(pack).soundPool);
    }

    @BeforeClass
    public static void server() throws Exception {
        ConfigServer.start();
    }

    @Before
    public void setUp() {
        AppTests.freshApp();
    }

    @Test
    public void pickedPackPlaysOnKeys() throws Exception {
        KeyEffectActivity screen = Robolectric.buildActivity(KeyEffectActivity.class).setup().get();
        screen.findViewById(R.id.a5x).performClick();
        // the pack is stored as the voice once the unpacking task has posted its result
        waitFor(() -> "mario".equals(SharedPrefs.getString2("voices")));
        // Moves the paused main looper's clock on 100 ms so work posted with a short delay after
        // unpacking runs before the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // wasPathPlayed compares whole path strings, so this must match the pack's file paths
        // exactly.
        String dir = Environment.getExternalStorageDirectory() + "/Voice/mario/";
        assertTrue(pool("mario").wasPathPlayed(dir + "pianoKey.wav"));

        // key sounds are heard once the remote config enables key effects (else played at volume 0)
        ConfigServer.serve(2, "'themeConfig':{'enabled':true}");
        new ImeTestSupport(false).tap(' ');
        // get(0) throws if the tap played no spaceKey.wav at all, so that case fails instead of
        // passing silently.
        assertTrue(pool("mario").getPathPlaybacks(dir + "spaceKey.wav").get(0).leftVolume > 0);
    }

    @Test
    public void touchingTheVolumeSliderKeepsItsLevel() {
        KeyEffectActivity screen = Robolectric.buildActivity(KeyEffectActivity.class).setup().get();
        SeekBar volume = screen.findViewById(R.id.a2e);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(volume).getOnSeekBarChangeListener();
        // Start and stop with no progress change in between.
        listener.onStartTrackingTouch(volume);
        listener.onStopTrackingTouch(volume);
        assertTrue(volume.getProgress() > 0);
        // A default of -1 makes a missing "voiceProgress" key fail the check.
        assertEquals(volume.getProgress(), SharedPrefs.getIntOr("voiceProgress", -1));
    }
}
