/*
 * Inflates the input view layout under the current keyboard theme, then walks a table of parent
 * and child id pairs. For each pair it checks that the looked-up view exists and has the class the
 * code keeps it as. A second test resolves numeric resource ids back to their type and entry
 * names, so any renumbering of resources is caught.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennotix.core.dict.InputView;
import com.fennotix.core.dict.suggestions.SuggestionStripView;
import com.fennotix.core.keyboard.MainKeyboardView;
import com.fennotix.core.keyboard.emoji.EmojiPalettesView;
import com.fennotix.ui.widget.AdCloseView;
import com.fennotix.ui.widget.ClipboardToolbarView;
import com.fennotix.ui.widget.EditTextToolBarView;
import com.fennotix.ui.widget.KeyboardAdjustView;
import com.fennotix.ui.widget.MenuToolBarView;
import com.fennotix.ui.widget.TopToolBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import emoji.input.freekeyboard.R;

/** The keyboard's input view (R.layout.db) holds what KeyboardSwitcher.onCreateInputView looks up. */
@RunWith(RobolectricTestRunner.class)
public class InputViewLayoutTest {

    @Test
    public void inputViewHasEveryLookedUpViewWithItsClass() {
        // Inflating through the theme's style resource gives the layout's theme attributes their
        // values.
        View root = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                KeyboardTheme.fromPrefs(null).styleResId)).inflate(R.layout.db, null);
        assertTrue(root instanceof InputView);
        // {parent the code searches from (0: the root), id}, and the class the code keeps it as.
        int[][] ids = {{0, R.id.uy}, {0, R.id.va}, {0, R.id.uz}, {R.id.uz, R.id.v5}, {R.id.v5, R.id.a78},
                {R.id.uz, R.id.v1}, {R.id.uz, R.id.v8}, {R.id.uz, R.id.v_}, {R.id.uz, R.id.v9},
                {R.id.a78, R.id.a79}, {R.id.v5, R.id.a73}, {R.id.a73, R.id.a74}, {R.id.a73, R.id.a75},
                {R.id.v5, R.id.a76}, {R.id.a73, R.id.tu}, {R.id.v5, R.id.a77}, {R.id.uz, R.id.v6},
                {R.id.uz, R.id.v7}};
        // types[i] is the expected class for ids[i], so the two arrays must stay the same length
        // and in the same order.
        Class<?>[] types = {ViewGroup.class, KeyboardAdjustView.class, RelativeLayout.class, ViewGroup.class,
                LinearLayout.class, ViewGroup.class, ViewGroup.class, AdCloseView.class, AdCloseView.class,
                MainKeyboardView.class, TopToolBarView.class, MenuToolBarView.class, SuggestionStripView.class,
                ClipboardToolbarView.class, EditTextToolBarView.class, LinearLayout.class, EmojiPalettesView.class,
                LinearLayout.class};
        for (int i = 0; i < ids.length; i++) {
            // Searching from the recorded parent rather than the root checks that the view really
            // sits inside that parent.
            View parent = ids[i][0] == 0 ? root : root.findViewById(ids[i][0]);
            View v = parent.findViewById(ids[i][1]);
            // The entry name of the id is the failure message. isInstance is false for null, so an
            // absent view fails here too.
            assertTrue(root.getResources().getResourceEntryName(ids[i][1]), types[i].isInstance(v));
        }
    }

    /** The code reads three resources by number; each must be the one it means. */
    @Test
    public void numericIdsResolveToTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // ShimmerView[0] is the first attribute of that styleable array.
        assertEquals("attr/reflectionColor", name(res, ShimmerResources.Styleable.ShimmerView[0]));
        assertEquals("string/note_set_default", name(res, 2131296610)); // PushManager2's "set now" button
        assertEquals("color/dm_light", name(res, 2131755170)); // dm's light variant (code name "do")
    }

    /**
     * Builds a "type/entry" string such as "color/dm_light" from an id.
     */
    private static String name(Resources res, int id) {
        return res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
    }
}
