/*
 * Works in two ways that both fill the params object. An instance is configured with hide and
 * addTopRow, then load fills params with sizes and keys from the layout XML, and build freezes
 * them into a Keyboard. The static modify methods instead start from a copy of an existing
 * keyboard's parameters, re-add each of its keys moved or changed, and carry its row records over.
 * Keys always go through params.addKey, and row records exist only when params is a
 * KeyboardLayoutParams. hide and addTopRow only take effect if called before load.
 */
package net.selvarel;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import net.keyboard.Key;
import net.keyboard.KeyboardLayoutParams;
import net.keyboard.RowParams;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds keyboards: loads a layout (res/xml) into the parameters, or makes a changed copy of a
 * keyboard (scaled, narrowed, centred, with other codes, under another keyboard).
 * <p>
 * Layout format: {@code <keyboard keyWidth="10" rowHeight="52" horizontalGap="4" verticalGap="6"
 * topPadding="4" bottomPadding="4">} holding {@code <row keys="..." separator="true"/>} elements.
 * keys is a space-separated list of keys. A key of one character types that character; a longer
 * key is label|code|width: code is a number, a character or a KeyCodes name ("shift", "delete",
 * "symbol", "alpha", "languageSwitch", "emoji", "space", "enter"), and without a code the label is
 * typed as text; width is in percent of the keyboard width (keyWidth by default). Sizes are in dp.
 */
public class KeyboardModifier<P extends KeyboardModifierArgs> {
    protected final Context context;
    protected final Resources resources;
    protected final P params;
    /**
     * Codes to leave out; a hidden key's width is handed to the space key of its row.
     */
    private final Set<Integer> hidden = new HashSet<Integer>();
    /**
     * Set by addTopRow; it becomes row 0, before the layout's rows, without a separator.
     */
    private String extraRow;

    public KeyboardModifier(Context context, P params) {
        this.context = context;
        this.resources = context.getResources();
        this.params = params;
    }

    /** Leaves the keys with this code out; the space key takes their room. */
    public KeyboardModifier<P> hide(int code) {
        hidden.add(code);
        return this;
    }

    /** Puts this row of keys on top of the layout's rows. */
    public KeyboardModifier<P> addTopRow(String keys) {
        extraRow = keys;
        return this;
    }

    public KeyboardModifier<P> load(int xmlId, int id) {
        params.id = id;
        // These defaults (keys of 10 percent, rows of 52 dp) hold when the keyboard element leaves
        // the attributes out.
        float keyWidth = 10;
        int rowDp = 52;
        List<String> rows = new ArrayList<String>();
        List<Boolean> separators = new ArrayList<Boolean>();
        if (extraRow != null) {
            rows.add(extraRow);
            separators.add(false);
        }
        XmlResourceParser p = resources.getXml(xmlId);
        // Any parse failure, including a malformed number, is wrapped in a KeyboardLoadException
        // carrying the layout id; the parser is closed either way.
        try {
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("keyboard".equals(p.getName())) {
                    // keyWidth stays in percent, while gaps and paddings are converted from dp to
                    // pixels here.
                    keyWidth = number(p, "keyWidth", keyWidth);
                    rowDp = (int) number(p, "rowHeight", rowDp);
                    params.horizontalGap = dp(number(p, "horizontalGap", 0));
                    params.verticalGap = dp(number(p, "verticalGap", 0));
                    params.topPadding = dp(number(p, "topPadding", 0));
                    params.bottomPadding = dp(number(p, "bottomPadding", 0));
                } else if ("row".equals(p.getName())) {
                    rows.add(p.getAttributeValue(null, "keys"));
                    separators.add("true".equals(p.getAttributeValue(null, "separator")));
                }
            }
        } catch (Exception e) {
            throw new KeyboardSet.KeyboardLoadException(id, e);
        } finally {
            p.close();
        }
        // Without a width from the caller, the full screen width is used.
        if (params.baseWidth <= 0) {
            params.baseWidth = resources.getDisplayMetrics().widthPixels;
        }
        int n = rows.size();
        // A preset baseHeight is shared equally by the rows after padding: 900 px with 10 px
        // padding at top and bottom and 4 rows gives 220 px each; otherwise rows are rowHeight dp
        // high.
        params.rowHeight = params.baseHeight > 0 && n > 0
                ? (params.baseHeight - params.topPadding - params.bottomPadding) / n : dp(rowDp);
        params.occupiedWidth = params.baseWidth;
        // Integer division can leave a few pixels unused, so the occupied height is rebuilt from
        // the rows: a base of 901 in the example above still gives 900.
        params.occupiedHeight = params.topPadding + n * params.rowHeight + params.bottomPadding;
        // baseHeight is overwritten with the result, so loading again with the same params divides
        // this height.
        params.baseHeight = params.occupiedHeight;
        for (int r = 0; r < n; r++) {
            layoutRow(r, n, rows.get(r).trim().split("\\s+"), keyWidth, separators.get(r));
        }
        return this;
    }

    private void layoutRow(int r, int rowCount, String[] tokens, float defaultWidth, boolean separator) {
        List<String[]> keys = new ArrayList<String[]>();
        List<Float> widths = new ArrayList<Float>();
        float total = 0, spare = 0;
        int spaceIndex = -1;
        for (String token : tokens) {
            // A one-char token is never split, so "|" alone can be a key; longer tokens split on
            // every bar and keep empty parts, so "a||15" has an empty code part.
            String[] parts = token.length() > 1 ? token.split("\\|", -1) : new String[]{token};
            float w = parts.length > 2 ? Float.parseFloat(parts[2]) : defaultWidth;
            // The code comes from the second part if there is one; otherwise a label of one code
            // point types itself, and a longer label gets -4, which later makes its text the key's
            // output.
            int code = parts.length > 1 && parts[1].length() > 0 ? parseCode(parts[1])
                    : parts[0].codePointCount(0, parts[0].length()) == 1 ? parts[0].codePointAt(0) : -4;
            // A hidden key adds its width to spare and is not laid out.
            if (hidden.contains(code)) {
                spare += w;
                continue;
            }
            if (code == ' ') {
                spaceIndex = keys.size();
            }
            keys.add(new String[]{parts[0], String.valueOf(code)});
            widths.add(w);
            total += w;
        }
        // The spare width goes to the space key; with no space key in the row it is dropped, and
        // the row just gets narrower and is centred.
        if (spaceIndex >= 0) {
            widths.set(spaceIndex, widths.get(spaceIndex) + spare);
            total += spare;
        }
        int y = params.topPadding + r * params.rowHeight;
        // Keys are centred: widths totalling 90 percent on a 1080 px base start at 1080 × 10 / 200
        // = 54.
        float x = params.baseWidth * (100 - total) / 200;
        int gap = params.horizontalGap;
        for (int i = 0; i < keys.size(); i++) {
            String label = keys.get(i)[0];
            int code = Integer.parseInt(keys.get(i)[1]);
            String output = code == -4 ? label : null;
            // Modes 1 to 4 upper-case letter keys in the keyboard's locale; when the upper case is
            // more than one code point (ß becomes SS), only the label changes and the code stays.
            boolean shifted = params.mode >= 1 && params.mode <= 4;
            if (shifted && code > 0 && Character.isLetter(code)) {
                label = label.toUpperCase(params.locale);
                code = label.codePointCount(0, label.length()) == 1 ? label.codePointAt(0) : code;
            }
            // Width in pixels from percent, truncated: 10 percent of 1080 is 108; the key is drawn
            // gap/2 in from its slot and gap narrower, and x advances by the full slot.
            int w = (int) (params.baseWidth * widths.get(i) / 100);
            // Codes at or below 0 and the newline are functional; such keys with labels longer
            // than one char scale their label to fit.
            boolean functional = code <= 0 || code == '\n';
            int flags = functional && label.length() > 1 ? Key.AUTO_SCALE : 0;
            // Only code -5, which IconSet draws with the delete icon, repeats while held.
            KeyItem key = new KeyItem(label.length() == 0 ? null : label, 0, code, output, null, flags,
                    functional ? Key.BACKGROUND_FUNCTIONAL : Key.BACKGROUND_NORMAL, r, i,
                    (int) x + gap / 2, y, w - gap, params.rowHeight - params.verticalGap, gap, null, null, code == -5);
            // Edge marks go to keys on the first and last rows and to the first and last key of
            // each row, so the only key of a row is both its left and its right edge.
            if (r == 0) {
                key.markAsTopEdge(params);
            }
            if (r == rowCount - 1) {
                key.markAsBottomEdge(params);
            }
            if (i == 0) {
                key.markAsLeftEdge(params);
            }
            if (i == keys.size() - 1) {
                key.markAsRightEdge(params);
            }
            params.addKey(key);
            x += w;
        }
        // Row records are kept only when params can hold them.
        if (params instanceof KeyboardLayoutParams) {
            ((KeyboardLayoutParams) params).rows.add(new RowParams(r, params.rowHeight, separator));
        }
    }

    /** A number, a single character or the name KeyCodes.keyLabel gives the code. */
    static int parseCode(String s) {
        // Numbers are tried first, so a single digit such as "5" gives code 5, not the character
        // '5'.
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            if (s.codePointCount(0, s.length()) == 1) {
                return s.codePointAt(0);
            }
            // Names are found by scanning codes -40 to 32 against KeyCodes.keyLabel; an unknown
            // name throws, and because layoutRow runs after load's try block, this exception is
            // not wrapped in a KeyboardLoadException.
            for (int code = -40; code <= 32; code++) {
                if (KeyCodes.keyLabel(code).equals(s)) {
                    return code;
                }
            }
            throw new IllegalArgumentException("unknown key code " + s);
        }
    }

    private static float number(XmlResourceParser p, String name, float def) {
        String v = p.getAttributeValue(null, name);
        // A value that is not a number throws NumberFormatException, which load wraps.
        return v == null ? def : Float.parseFloat(v);
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, which becomes 8.
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    public Keyboard build() {
        // Keyboard copies the key list, so later changes to this modifier's params leave the built
        // keyboard as it is.
        return new Keyboard(params);
    }

    // ---- changed copies of a keyboard; args receives the copy unless the keyboard has rows

    private static KeyboardModifier<KeyboardModifierArgs> copy(Context context, KeyboardModifierArgs args, Keyboard keyboard) {
        // A keyboard with rows gets fresh KeyboardLayoutParams so its row records can be carried
        // over; otherwise the caller's args are filled and reused. copyFrom brings over the sizes,
        // then clear runs before each caller re-adds every key itself.
        KeyboardModifierArgs out = keyboard.modifierArgs != null ? new KeyboardLayoutParams() : args;
        out.copyFrom(keyboard.params);
        out.clear();
        return new KeyboardModifier<KeyboardModifierArgs>(context, out);
    }

    private void copyRows(Keyboard keyboard, float scaleY, int rowOffset) {
        // Nothing is copied unless the source keyboard has rows and the target can hold them;
        // heights are scaled by scaleY and ids shifted by rowOffset.
        if (keyboard.modifierArgs != null && params instanceof KeyboardLayoutParams) {
            for (RowParams row : keyboard.modifierArgs.rows) {
                ((KeyboardLayoutParams) params).rows.add(new RowParams(row.getRowId() + rowOffset,
                        (int) (row.getHeight() * scaleY), row.hasSeparator()));
            }
        }
    }

    /** The keyboard with each row centred. */
    public static KeyboardModifier<KeyboardModifierArgs> modify(Context context, KeyboardModifierArgs args, Keyboard keyboard) {
        KeyboardModifier<KeyboardModifierArgs> m = copy(context, args, keyboard);
        for (KeyItem key : keyboard.getKeys()) {
            // The extent of the key's row is worked out again over all keys for every key.
            int left = Integer.MAX_VALUE, right = 0;
            for (KeyItem k : keyboard.getKeys()) {
                if (k.getRowId() == key.getRowId()) {
                    left = Math.min(left, k.getX());
                    right = Math.max(right, k.getX() + k.getKeyWidth());
                }
            }
            // The shift centres the row: width 1000 and a row from 50 to 850 give (1000 − 850 −
            // 50) / 2 = 50, leaving 100 px on each side.
            int shift = (keyboard.occupiedWidth - right - left) / 2;
            m.params.addKey(key.moved(key.getX() + shift, key.getY(), key.getKeyWidth(), key.getKeyHeight()));
        }
        m.copyRows(keyboard, 1, 0);
        return m;
    }

    /** The keyboard with its character keys typing the given code points in turn. */
    public static KeyboardModifier<KeyboardModifierArgs> modify(Context context, KeyboardModifierArgs args, Keyboard keyboard, int[] codes) {
        KeyboardModifier<KeyboardModifierArgs> m = copy(context, args, keyboard);
        int next = 0;
        for (KeyItem key : keyboard.getKeys()) {
            // Character keys (positive code) take the codes in list order: with codes 'a' and 'b'
            // and keys q, w, e, q types a, w types b and e keeps its code. Extra codes are
            // ignored.
            m.params.addKey(key.getCode() > 0 && codes != null && next < codes.length ? key.withCode(codes[next++]) : key);
        }
        m.copyRows(keyboard, 1, 0);
        return m;
    }

    /** The keyboard with another keyboard (an emoji row) put on top of it. */
    public static KeyboardModifier<KeyboardModifierArgs> modify(Context context, KeyboardModifierArgs args, Keyboard keyboard, Keyboard top) {
        KeyboardModifier<KeyboardModifierArgs> m = copy(context, args, keyboard);
        // The lower keyboard's rows are numbered after top's rows so that their ids do not clash.
        int rows = top.modifierArgs != null ? top.modifierArgs.rows.size() : 0;
        for (KeyItem key : top.getKeys()) {
            m.params.addKey(key);
        }
        for (KeyItem key : keyboard.getKeys()) {
            // Top's keys keep their places and the lower keyboard's keys move down by top's
            // height; width and the other sizes stay those of the lower keyboard.
            m.params.addKey(key.moved(key.getX(), key.getY() + top.height, key.getKeyWidth(), key.getKeyHeight()));
        }
        m.copyRows(top, 1, 0);
        m.copyRows(keyboard, 1, rows);
        m.params.occupiedHeight += top.height;
        m.params.baseHeight = m.params.occupiedHeight;
        return m;
    }

    /** The keyboard at scale times its height. */
    public static KeyboardModifier<KeyboardModifierArgs> modifyScale(Context context, KeyboardModifierArgs args, Keyboard keyboard, float scale) {
        KeyboardModifier<KeyboardModifierArgs> m = copy(context, args, keyboard);
        for (KeyItem key : keyboard.getKeys()) {
            // y and height are scaled and truncated: scale 0.8 turns a key at 200 with height 150
            // into one at 160 with height 120; x and width stay.
            m.params.addKey(key.moved(key.getX(), (int) (key.getY() * scale), key.getKeyWidth(), (int) (key.getKeyHeight() * scale)));
        }
        KeyboardModifierArgs p = m.params;
        p.rowHeight = (int) (p.rowHeight * scale);
        p.topPadding = (int) (p.topPadding * scale);
        p.bottomPadding = (int) (p.bottomPadding * scale);
        p.verticalGap = (int) (p.verticalGap * scale);
        p.occupiedHeight = (int) (p.occupiedHeight * scale);
        p.baseHeight = p.occupiedHeight;
        m.copyRows(keyboard, scale, 0);
        return m;
    }

    /** The keyboard at ratio times its width. */
    public static KeyboardModifier<KeyboardModifierArgs> modifyWidth(Context context, KeyboardModifierArgs args, Keyboard keyboard, float ratio) {
        KeyboardModifier<KeyboardModifierArgs> m = copy(context, args, keyboard);
        for (KeyItem key : keyboard.getKeys()) {
            // x and width are scaled and truncated, while y and height stay.
            m.params.addKey(key.moved((int) (key.getX() * ratio), key.getY(), (int) (key.getKeyWidth() * ratio), key.getKeyHeight()));
        }
        m.params.occupiedWidth = (int) (m.params.occupiedWidth * ratio);
        m.params.baseWidth = m.params.occupiedWidth;
        m.copyRows(keyboard, 1, 0);
        return m;
    }

    /** The keyboard with the gaps between its keys at scale times their size. */
    public static KeyboardModifier<KeyboardModifierArgs> modifyPadding(Context context, KeyboardModifierArgs args, Keyboard keyboard, float scale) {
        KeyboardModifier<KeyboardModifierArgs> m = copy(context, args, keyboard);
        KeyboardModifierArgs p = m.params;
        // The change in gap size; keys shrink by it and move by half of it, so each stays centred
        // in its slot: gap 10 at scale 1.5 gives dx 5, so a key at x 100 with width 200 becomes x
        // 102 with width 195.
        int dx = (int) (p.horizontalGap * scale) - p.horizontalGap;
        int dy = (int) (p.verticalGap * scale) - p.verticalGap;
        for (KeyItem key : keyboard.getKeys()) {
            m.params.addKey(key.moved(key.getX() + dx / 2, key.getY() + dy / 2, key.getKeyWidth() - dx, key.getKeyHeight() - dy));
        }
        p.horizontalGap += dx;
        p.verticalGap += dy;
        m.copyRows(keyboard, 1, 0);
        return m;
    }
}
