/*
 * Freezes the parameters it is built from: sizes are copied into final fields, the key list into
 * an unmodifiable list, and the icon set's shift state is derived from the parameters' mode.
 * Lookups by code or by point scan the keys and skip action keys such as spacers; ProximityInfo is
 * built lazily from the character keys the first time it is needed and reused afterwards.
 */
package net.selvarel;

import android.graphics.drawable.Drawable;

import com.fennotix.core.keyboard.ProximityInfo;

import net.keyboard.Key;
import net.keyboard.KeyboardLayoutParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A keyboard built from its parameters: its keys and geometry. */
public class Keyboard {
    /** The parameters it was built from (also named args). */
    public final KeyboardModifierArgs params, args;
    /** The parameters with the rows, for a keyboard loaded from a layout; null otherwise. */
    public final KeyboardLayoutParams modifierArgs;
    public final int id;
    /** The skin icons of the keys (also named keyboardId). */
    public final IconSet keyboardStyle = new IconSet(), keyboardId = keyboardStyle;
    /** How the keys draw (also named attributes); null for the view's defaults. */
    public final KeyVisualAttributes keyVisualAttributes, attributes;
    public final int occupiedWidth, height, topPadding, verticalGap;
    /** The height most keys have: the base of the label sizes. */
    public final int mostCommonKeyHeight;
    private final List<KeyItem> keys;
    private ProximityInfo proximityInfo;

    public Keyboard(KeyboardModifierArgs params) {
        this.params = params;
        this.args = params;
        this.modifierArgs = params instanceof KeyboardLayoutParams ? (KeyboardLayoutParams) params : null;
        this.id = params.id;
        this.keyVisualAttributes = params.keyVisualAttributes;
        this.attributes = params.keyVisualAttributes;
        this.occupiedWidth = params.occupiedWidth;
        this.height = params.occupiedHeight;
        this.topPadding = params.topPadding;
        this.verticalGap = params.verticalGap;
        this.mostCommonKeyHeight = params.rowHeight;
        // The list is copied, so keys added to params later do not appear in this keyboard.
        this.keys = Collections.unmodifiableList(new ArrayList<KeyItem>(params.keys));
        // Modes 3 and 4 give locked shift (3), modes 1 and 2 give shifted (1), and any other mode
        // gives 0.
        keyboardStyle.shiftMode = params.mode == 3 || params.mode == 4 ? 3 : params.mode == 1 || params.mode == 2 ? 1 : 0;
    }

    public List<KeyItem> getKeys() {
        return keys;
    }

    public boolean isKeyVisible(Key key) {
        // A key with zero draw width counts as hidden even if it belongs to this keyboard.
        return key.getDrawWidth() > 0 && keys.contains(key);
    }

    public KeyItem getKey(int code) {
        for (KeyItem key : keys) {
            // The first matching key in list order wins; spacers carry code 0 and are never
            // returned.
            if (key.getCode() == code && !(key instanceof Key.ActionKey)) {
                return key;
            }
        }
        return null;
    }

    /** The key nearest to the point. */
    public KeyItem getKeyAt(int x, int y) {
        KeyItem best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (KeyItem key : keys) {
            // Squared distance avoids a square root; on a tie the earlier key stays, and an empty
            // keyboard gives null.
            int d = key.squaredDistanceTo(x, y);
            if (d < bestDistance && !(key instanceof Key.ActionKey)) {
                best = key;
                bestDistance = d;
            }
        }
        return best;
    }

    /** The centres of the keys typing the code points, as x, y pairs (-1 where none does). */
    public int[] getKeyCoordinates(int[] codePoints) {
        return getProximityInfo().getKeyCoordinates(codePoints);
    }

    public ProximityInfo getProximityInfo() {
        // Built only once; the key list cannot change, so the cached value stays valid for this
        // keyboard.
        if (proximityInfo == null) {
            ArrayList<KeyItem> typing = new ArrayList<KeyItem>();
            for (KeyItem key : keys) {
                // Only keys with a positive code, the character keys, take part, so functional
                // keys with negative codes and spacers are left out.
                if (key.getCode() > 0) {
                    typing.add(key);
                }
            }
            int n = typing.size();
            int[] codes = new int[n], x = new int[n], y = new int[n], w = new int[n], h = new int[n];
            for (int i = 0; i < n; i++) {
                KeyItem key = typing.get(i);
                codes[i] = key.getCode();
                x[i] = key.getX();
                y[i] = key.getY();
                w[i] = key.getKeyWidth();
                h[i] = key.getKeyHeight();
            }
            // The five arrays are parallel: index i describes the same key in each of them.
            proximityInfo = new ProximityInfo(codes, x, y, w, h);
        }
        return proximityInfo;
    }

    /** The skin's icons for the shift, delete and enter keys. */
    public static final class IconSet {
        private SkinPackage skin;
        /** The keyboard's shift state: 0 off, 1 shifted, 3 locked. */
        private int shiftMode;

        public void applyStyle(SkinPackage skin) {
            this.skin = skin;
        }

        public Drawable get(int code) {
            // Until applyStyle supplies a skin, no icon is returned.
            if (skin == null) {
                return null;
            }
            switch (code) {
                // -1 is shift, shown as the locked, shifted or plain icon by shiftMode; -5 is
                // delete; 10 and -12 are enter.
                case -1:
                    return shiftMode == 3 ? skin.keyboardShiftedLocked : shiftMode != 0 ? skin.keyboardShifted : skin.keyboardShift;
                case -5:
                    return skin.keyboardDeleteIconNormal;
                case 10:
                case -12:
                    return skin.keyboardReturnIcon;
                default:
                    return null;
            }
        }
    }
}
