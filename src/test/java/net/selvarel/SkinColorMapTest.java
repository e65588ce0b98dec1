/*
 * For each of the four skin families, maps four colour ids through mapColorRes and expects that
 * family's entry for c7 every time.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import emoji.input.freekeyboard.R;

/**
 * The panels colour themselves through SkinManager.mapColorRes: a colour named by its base id or
 * by any skin family's variant resolves to the variant of the skin family in use.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinColorMapTest {

    @Test
    public void anyVariantResolvesToTheFamilysOwn() {
        List<Map<Integer, Integer>> families = Arrays.asList(SkinManager.normalColorMap, SkinManager.altColorMap,
                SkinManager.darkColorMap, SkinManager.lightColorMap);
        // The expected value is always family.get(c7), so c7, c9, c8 and c_ must all resolve to
        // one colour within a family. A family without a c7 entry would fail when the null is
        // unboxed to int.
        int[] named = {R.color.c7, R.color.c9, R.color.c8, R.color.c_};
        for (Map<Integer, Integer> family : families) {
            for (int color : named) {
                assertEquals((int) family.get(R.color.c7), SkinManager.mapColorRes(family, color));
            }
        }
    }
}
