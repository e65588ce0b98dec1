/*
 * Builds an ad config as JSON, hands it to AdManager and asks AdManager3 for the top keyboard ad,
 * recording every callback that fires. The config's property names are not written out but
 * computed by key, so the JSON carries whatever names the app itself reads. The slot lists two
 * banner units, and after the main looper drains the test expects exactly one failed callback and
 * no loaded one.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J63-J66: the keyboard's top ad runs its slot's units (AdMob, then Facebook) and ends in the no-fill path. */
@RunWith(RobolectricTestRunner.class)
public class AdNoFillTest {

    /** A config key as the code resolves it from its own constants (AdConfigMap, AdSlotConfig, AdUnitConfig). */
    static String key(String constant, String pass) {
        // A fresh AdPlacement is made per call, so nothing is kept between keys.
        return new AdPlacement(constant, pass).resolve(RuntimeEnvironment.getApplication());
    }

    /**
     * One unit of the slot's list: its name, its network number (0 and 1 here), the value 1 and
     * the size 320x50; only name and network differ between the two units.
     */
    static JsonObject banner(String name, int network) {
        JsonObject unit = new JsonObject();
        unit.addProperty(key("PCMNyHJhAHc=", "soxpsoew"), name);
        unit.addProperty(key("/pPLi2RI2Bg=", "xasoiewq"), network);
        unit.addProperty(key("InMzFKQNt8/X6PKgXMxYNQ==", "gdisowws"), 1);
        unit.addProperty(key("WotbzttiQrk=", "csoisiwx"), "320x50");
        return unit;
    }

    @Test
    public void topKeyAdFallsThroughEveryUnitToNoFill() {
        Context ctx = RuntimeEnvironment.getApplication();
        JsonArray units = new JsonArray();
        units.add(banner("admob_top", 0));
        units.add(banner("fb_top", 1));
        JsonObject slot = new JsonObject();
        slot.addProperty(key("juC9SijFQjJbXT6JxjCHmA==", "sdfiifwc"), true);
        // JsonArray keeps insertion order, so admob_top is first and fb_top second in the list.
        slot.add(key("JTOo1Zbzum8=", "ppoisaww"), units);
        JsonObject slots = new JsonObject();
        // key_top is written literally, unlike the resolved names, and is the slot name under
        // which the test expects showTopKeyAd to find its units.
        slots.add("key_top", slot);
        JsonObject config = new JsonObject();
        config.add(key("2py5VCiQSw/dnR2Rc8Vvuw==", "pcosdmos"), slots);
        // setConfig takes the serialized string, so the whole tree is built before this single
        // call.
        AdManager.getInstance(ctx).setConfig(config.toString());

        final List<String> events = new ArrayList<String>();
        AdManager3.getInstance().showTopKeyAd(new FrameLayout(ctx), new AdManager3.AdCallback() {
            @Override
            public void onLoaded(String tag) {
                events.add("loaded " + tag);
            }

            @Override
            public void onFailed() {
                events.add("failed");
            }
        });
        // Idling runs every posted step, so both units have finished before events is read.
        shadowOf(Looper.getMainLooper()).idle();
        // nothing loaded, so the app hears no "loaded"; only the last unit's no-fill reaches it
        assertEquals(Arrays.asList("failed"), events);
    }
}
