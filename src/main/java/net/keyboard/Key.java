/*
 * Holds one keyboard key's fixed layout, label and output data, and answers drawing questions from
 * its label flags and the given draw parameters. Touch state lives in two mutable fields: pressed,
 * set by onPressed and onReleased, picks the background state in resolveDrawable; edges, set by
 * the markAs…Edge calls, widens hit-testing in squaredDistanceTo beyond the keyboard's outer
 * sides.
 */
package net.keyboard;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.fennotix.MainApp;

import net.selvarel.KeyDrawParams;
import net.selvarel.KeyVisualAttributes;
import net.selvarel.Keyboard;
import net.selvarel.KeyboardModifierArgs;

/**
 * A key of a keyboard: what it types and how it is drawn. Keys that draw only the background
 * (spacers) are ActionKeys.
 */
public class Key {
    /** Label flags. */
    public static final int LABEL_LEFT = 0x1, LABEL_CENTER = 0x2, ICON_BOTTOM = 0x4, HINT_BOTTOM = 0x8,
            HINT_LEFT = 0x10, HINT_RIGHT = 0x20, AUTO_SCALE = 0x40, SIZE_SCALE = 0x80, BOLD = 0x100;
    /** Background types. */
    public static final int BACKGROUND_NORMAL = 1, BACKGROUND_FUNCTIONAL = 2;
    /**
     * Shared state arrays passed to Drawable.setState; RELEASED is empty, which clears any pressed
     * state.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed}, RELEASED = {};

    /** Marks keys that only take up room. */
    public interface ActionKey {
    }

    /**
     * label is null for icon keys, and getDrawable looks up an icon only in that case.
     */
    protected final String label, outputText, hintLabel;
    protected final int iconId, code, labelFlags, backgroundType, rowId, column, horizontalGap;
    protected final int x, y, width, height;
    protected final KeyVisualAttributes visualAttributes;
    protected final String[] moreKeys;
    protected final boolean repeatable;
    /** Shrinks the label to fit the key. */
    public boolean autoSize;
    /**
     * Only onPressed and onReleased change this.
     */
    private boolean pressed;
    /**
     * Bit mask: 1 top, 2 bottom, 4 left, 8 right. Bits are only ever added.
     */
    private int edges;

    public Key(String label, int iconId, int code, String outputText, String hintLabel, int labelFlags,
               int backgroundType, int rowId, int column, int x, int y, int width, int height,
               int horizontalGap, KeyVisualAttributes visualAttributes, String[] moreKeys, boolean repeatable) {
        this.label = label;
        this.iconId = iconId;
        this.code = code;
        this.outputText = outputText;
        this.hintLabel = hintLabel;
        this.labelFlags = labelFlags;
        this.backgroundType = backgroundType;
        this.rowId = rowId;
        this.column = column;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.horizontalGap = horizontalGap;
        this.visualAttributes = visualAttributes;
        this.moreKeys = moreKeys;
        this.repeatable = repeatable;
        // Counts code points, so a one-letter label written as a surrogate pair is not auto-sized,
        // while "Shift" is.
        autoSize = label != null && label.codePointCount(0, label.length()) > 1;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /** The text the key types instead of its code, or null. */
    public String getOutputText() {
        return outputText;
    }

    public String getHintLabel() {
        return hintLabel;
    }

    /** The first of the more keys, shown in the top corner. */
    public String getSecondaryLabel() {
        // The first more key is shown only when no hint label takes the place.
        return moreKeys != null && moreKeys.length > 0 && hintLabel == null ? moreKeys[0] : null;
    }

    public boolean hasCorner() {
        // True only with at least two more keys; a single more key shows as the secondary label
        // instead.
        return moreKeys != null && moreKeys.length > 1;
    }

    public String getCornerLabel() {
        return hasCorner() ? "\u2026" : null;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public int getRowId() {
        return rowId;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getDrawX() {
        return x;
    }

    public int getDrawWidth() {
        return width;
    }

    public int getKeyWidth() {
        return width;
    }

    public int getKeyHeight() {
        return height;
    }

    public int getCenterX() {
        return x + width / 2;
    }

    public int getCenterY() {
        return y + height / 2;
    }

    /** Squared distance from the point to the key, 0 inside it. */
    public int squaredDistanceTo(int px, int py) {
        // Along one axis, a point beyond a marked edge counts as distance 0. Example: x=10,
        // width=20, px=5 gives dx=5, or 0 when the left edge is marked. A point exactly on x+width
        // counts as inside.
        int dx = px < x ? ((edges & 4) != 0 ? 0 : x - px) : px > x + width ? ((edges & 8) != 0 ? 0 : px - x - width) : 0;
        int dy = py < y ? ((edges & 1) != 0 ? 0 : y - py) : py > y + height ? ((edges & 2) != 0 ? 0 : py - y - height) : 0;
        return dx * dx + dy * dy;
    }

    public KeyVisualAttributes getVisualAttributes() {
        return visualAttributes;
    }

    public void onPressed() {
        pressed = true;
    }

    public void onReleased() {
        pressed = false;
    }

    public boolean isPressed() {
        return pressed;
    }

    /** The background in the pressed or released state of this key. */
    public Drawable resolveDrawable(Drawable background) {
        // Changes and returns the same Drawable passed in, so its state follows whichever key
        // resolved it last.
        background.setState(pressed ? PRESSED : RELEASED);
        return background;
    }

    public boolean hasSpaceBackground() {
        return code == ' ';
    }

    public boolean isModifierKey() {
        // Only the codes -1 and -2 count.
        return code == -1 || code == -2;
    }

    /** The key takes the functional background. */
    public boolean hasFunctionalBackground() {
        return backgroundType == BACKGROUND_FUNCTIONAL;
    }

    public Typeface getTypeface(KeyDrawParams params) {
        // With BOLD set, a new bold Typeface is derived from the params' typeface on every call.
        return (labelFlags & BOLD) != 0 ? Typeface.create(params.typeface, Typeface.BOLD) : params.typeface;
    }

    public int getTextSize(KeyDrawParams params) {
        // A label of exactly one code point uses textSize; longer labels and null use labelSize.
        return label != null && label.codePointCount(0, label.length()) == 1 ? params.textSize : params.labelSize;
    }

    public int getHintTextSize(KeyDrawParams params) {
        return params.hintSize;
    }

    public int getSecondaryTextSize(KeyDrawParams params) {
        return params.hintSize;
    }

    public int getTextColor(KeyDrawParams params) {
        return params.defaultColor;
    }

    public int getHintTextColor(KeyDrawParams params) {
        return params.hintColor;
    }

    public boolean shouldScaleText() {
        return (labelFlags & (AUTO_SCALE | SIZE_SCALE)) != 0;
    }

    public boolean useSizeScaling() {
        return (labelFlags & SIZE_SCALE) != 0;
    }

    /** The label is drawn (spacers draw none). */
    public boolean hasVisibleLabel() {
        // False for any subclass that implements ActionKey.
        return !(this instanceof ActionKey);
    }

    public boolean isLeftAligned() {
        return (labelFlags & LABEL_LEFT) != 0;
    }

    /** The label's baseline, not its middle, sits at mid-height; an icon is centred. */
    public boolean isCentered() {
        return (labelFlags & LABEL_CENTER) != 0;
    }

    public boolean isBottomAligned() {
        return (labelFlags & ICON_BOTTOM) != 0;
    }

    public boolean isHintAtBottom() {
        return (labelFlags & HINT_BOTTOM) != 0;
    }

    public boolean isLabelAlignLeft() {
        return (labelFlags & HINT_LEFT) != 0;
    }

    public boolean isLabelAlignRight() {
        return (labelFlags & HINT_RIGHT) != 0;
    }

    public boolean isFlagSet(int flags) {
        return (labelFlags & flags) != 0;
    }

    /** The icon of a key without label: the skin's, else the key's own resource. */
    public Drawable getDrawable(Keyboard.IconSet icons, int alpha) {
        if (label != null) {
            return null;
        }
        // The icon set, looked up by key code, wins over iconId; iconId is used only when the set
        // has nothing for the code.
        Drawable d = icons == null ? null : icons.get(code);
        if (d == null && iconId != 0) {
            d = MainApp.getInstance().getResources().getDrawable(iconId);
        }
        if (d != null) {
            // The alpha is set on the Drawable that is returned, including one that comes from the
            // icon set.
            d.setAlpha(alpha);
        }
        return d;
    }

    public int getIconRes(Keyboard.IconSet icons, int alpha) {
        return iconId;
    }

    /** An edge key also takes the touches beyond its side of the keyboard. */
    public void markAsTopEdge(KeyboardModifierArgs params) {
        edges |= 1;
    }

    public void markAsBottomEdge(KeyboardModifierArgs params) {
        edges |= 2;
    }

    public void markAsLeftEdge(KeyboardModifierArgs params) {
        edges |= 4;
    }

    public void markAsRightEdge(KeyboardModifierArgs params) {
        edges |= 8;
    }
}
