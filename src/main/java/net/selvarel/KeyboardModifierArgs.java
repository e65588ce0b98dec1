/*
 * Holds the settings of one keyboard plus its list of keys, filled field by field by whoever
 * builds it. The key list is final and changes only in place, through clear and addKey, while
 * copyFrom moves every other field over from another instance.
 */
package net.selvarel;

import java.util.ArrayList;
import java.util.Locale;

/** What a keyboard is built from: its kind, its geometry and its keys. */
public class KeyboardModifierArgs {
    /** The keyboard's id in its KeyboardSet, -1 if it has none. */
    public int id = -1;
    /** 0 letters, 1 and 3 shifted letters (3 locked), 5 symbols, 6 more symbols, 7 phone, 9 numbers, 10 emoji. */
    public int mode;
    public String layoutName = "";
    /**
     * Set from the default locale when the object is constructed, not each time it is read.
     */
    public Locale locale = Locale.getDefault();
    /** Keyboard width and height, and the room they take with the paddings. */
    public int baseWidth, baseHeight, occupiedWidth, occupiedHeight;
    public int rowHeight, dividerHeight, topPadding, bottomPadding, horizontalGap, verticalGap;
    public KeyVisualAttributes keyVisualAttributes;
    /**
     * Keeps keys in the order addKey received them, and duplicates are not checked.
     */
    public final ArrayList<KeyItem> keys = new ArrayList<KeyItem>();

    /**
     * Empties only the keys; the geometry, mode and locale fields keep their values.
     */
    public void clear() {
        keys.clear();
    }

    public void addKey(KeyItem key) {
        keys.add(key);
    }

    /** Takes over everything but the keys. */
    void copyFrom(KeyboardModifierArgs p) {
        // Leaves this object's own key list as it was, so call clear first if old keys must go.
        id = p.id;
        mode = p.mode;
        layoutName = p.layoutName;
        locale = p.locale;
        baseWidth = p.baseWidth;
        baseHeight = p.baseHeight;
        occupiedWidth = p.occupiedWidth;
        occupiedHeight = p.occupiedHeight;
        rowHeight = p.rowHeight;
        dividerHeight = p.dividerHeight;
        topPadding = p.topPadding;
        bottomPadding = p.bottomPadding;
        horizontalGap = p.horizontalGap;
        verticalGap = p.verticalGap;
        // Assignment shares the attributes object, so both instances then refer to the same
        // KeyVisualAttributes.
        keyVisualAttributes = p.keyVisualAttributes;
    }
}
