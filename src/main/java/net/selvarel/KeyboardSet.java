/*
 * Builds and caches the keyboards for one editor field. KeyboardSetBuilder gathers the context,
 * the field's EditorInfo, size, settings, flags, locale and letters layout. Its build method fills
 * in a missing locale and layout, then hands the builder to KeyboardSet, which reads the builder's
 * fields directly. getKeyboardById turns an id into a layout name and a mode and forms a cache key
 * from everything that changes the result. It builds through KeyboardModifier only on a cache
 * miss. The cache is static, so all KeyboardSets share it until reset clears it.
 */
package net.selvarel;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import net.keyboard.KeyboardLayoutParams;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import emoji.input.freekeyboard.R;

/**
 * The keyboards for one text field: letters in the language's layout (res/xml/kbd_LAYOUT), shifted
 * letters, symbols, more symbols, phone and number pads and emoji. A phone or number field gets
 * its pad in place of the letters.
 */
public final class KeyboardSet {
    /** Flag of setKeyboardFlags: show the language switch key. */
    public static final int FLAG_LANGUAGE_KEY = 1;
    /**
     * Keyed by the string formed in getKeyboardById; a hit returns the same Keyboard object to
     * every set whose parameters are equal.
     */
    private static final Map<String, Keyboard> cache = new HashMap<String, Keyboard>();

    private final KeyboardSetBuilder b;
    /**
     * Updated by every getKeyboardById call that returns a keyboard, cached or new; an unknown id
     * leaves it unchanged.
     */
    private int currentId = -1;
    /**
     * Kept between calls: a plain getKeyboard(1) reuses the mode from the last getShiftedKeyboard,
     * starting at 1.
     */
    private int shiftMode = 1;

    private KeyboardSet(KeyboardSetBuilder builder) {
        b = builder;
    }

    /** Drops the keyboards built so far, as after a theme change. */
    public static void reset() {
        cache.clear();
    }

    /** The id of the keyboard given out last, -1 before any. */
    public int getKeyboardId() {
        return currentId;
    }

    /** The shifted letters built for a shift mode (1 manual, 2 automatic, 3 locked). */
    public Keyboard getShiftedKeyboard(int shiftMode) {
        this.shiftMode = shiftMode;
        return getKeyboardById(1);
    }

    public Keyboard getKeyboard(int id) {
        return getKeyboardById(id);
    }

    /**
     * 0 letters, 1 shifted letters, 2 symbols, 3 more symbols, 4 phone, 5 numbers, 6 emoji; null
     * for any other id.
     */
    public Keyboard getKeyboardById(int id) {
        // A null EditorInfo counts as a text field. Only the class bits of inputType are compared,
        // so variation and flag bits never change the choice, and date or time fields get the
        // number pad.
        int cls = b.editorInfo == null ? InputType.TYPE_CLASS_TEXT : b.editorInfo.inputType & InputType.TYPE_MASK_CLASS;
        boolean phone = cls == InputType.TYPE_CLASS_PHONE;
        boolean number = cls == InputType.TYPE_CLASS_NUMBER || cls == InputType.TYPE_CLASS_DATETIME;
        String layout;
        int mode;
        switch (id) {
            case 0:
            case 1:
                // In a phone or number field, ids 0 and 1 both give that pad, so shift has no
                // effect there. They still cache under separate keys because the id is part of the
                // key.
                layout = phone ? "phone" : number ? "number" : b.layout;
                mode = phone ? 7 : number ? 9 : id == 1 ? shiftMode : 0;
                break;
            case 2:
                layout = "symbols";
                mode = 5;
                break;
            case 3:
                layout = "symbols_shift";
                mode = 6;
                break;
            case 4:
                layout = "phone";
                mode = 7;
                break;
            case 5:
                layout = "number";
                mode = 9;
                break;
            case 6:
                layout = "emoji";
                mode = 10;
                break;
            default:
                return null;
        }
        // Only modes 0 to 3 get the number row; symbols, pads and emoji never do, and neither do
        // plain sets or sets without settings.
        boolean numberRow = !b.plain && mode <= 4 && b.settings != null && b.settings.isNumberRow();
        // For example, French letters at 1080x700 with flags 1, no number row, not plain, give
        // "azerty/0/0/1080x700/1/false/false/fr_FR".
        String key = layout + "/" + id + "/" + mode + "/" + b.width + "x" + b.height + "/" + b.flags
                + "/" + numberRow + "/" + b.plain + "/" + b.locale;
        Keyboard keyboard = cache.get(key);
        if (keyboard == null) {
            KeyboardLayoutParams p = new KeyboardLayoutParams();
            p.mode = mode;
            p.layoutName = layout;
            p.locale = b.locale;
            p.baseWidth = b.width;
            p.baseHeight = b.height;
            KeyboardModifier<KeyboardLayoutParams> m = new KeyboardModifier<KeyboardLayoutParams>(b.context, p);
            // m.hide(-10) applies to plain sets and whenever FLAG_LANGUAGE_KEY is missing from the
            // flags.
            if (b.plain || (b.flags & FLAG_LANGUAGE_KEY) == 0) {
                m.hide(-10);
            }
            if (numberRow) {
                m.addTopRow("1 2 3 4 5 6 7 8 9 0");
            }
            // If load or build throws, nothing is cached and currentId keeps its old value.
            keyboard = m.load(xmlOf(layout), id).build();
            cache.put(key, keyboard);
        }
        currentId = id;
        return keyboard;
    }

    private int xmlOf(String layout) {
        int id = b.context.getResources().getIdentifier("kbd_" + layout, "xml", b.context.getPackageName());
        // getIdentifier returns 0 for a missing resource, so a layout such as "emoji" without its
        // kbd_ file loads kbd_qwerty instead.
        return id != 0 ? id : R.xml.kbd_qwerty;
    }

    public static final class KeyboardLoadException extends RuntimeException {
        public final int mKeyboardId;

        public KeyboardLoadException(int keyboardId, Throwable cause) {
            super("keyboard " + keyboardId, cause);
            mKeyboardId = keyboardId;
        }
    }

    public static final class KeyboardSetBuilder {
        private final Context context;
        private final EditorInfo editorInfo;
        private int width, height, flags;
        private DeviceProfile settings;
        private String layout;
        private Locale locale;
        private boolean plain;

        public KeyboardSetBuilder(Context context, EditorInfo editorInfo) {
            this.context = context;
            this.editorInfo = editorInfo;
        }

        /** The screen size; the keyboard takes the screen width and the keyboard height for it. */
        public KeyboardSetBuilder setDisplaySize(int width, int height) {
            // The height is whatever getKeyboardHeight gives, capped at half the screen height; a
            // 2340-pixel-tall screen caps it at 1170.
            return setDimensions(width, Math.min(DisplayUtils.getKeyboardHeight(context.getResources()), height / 2));
        }

        public KeyboardSetBuilder setDimensions(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public KeyboardSetBuilder setSettings(DeviceProfile settings) {
            this.settings = settings;
            return this;
        }

        /** The letters layout; null for the one of the language. */
        public KeyboardSetBuilder setLayoutId(String layout) {
            this.layout = layout;
            return this;
        }

        public KeyboardSetBuilder setKeyboardFlags(int flags) {
            this.flags = flags;
            return this;
        }

        /** The language, and its layout unless one was set. */
        public KeyboardSetBuilder setSubtype(InputMethodSubtype subtype) {
            String loc = subtype.getLocale();
            String[] parts = loc.split("_");
            // "en_US" gives Locale("en", "US") and "fr" gives Locale("fr"); any parts after the
            // second are dropped.
            locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(loc);
            String extra = subtype.getExtraValue();
            int i = extra == null ? -1 : extra.indexOf("KeyboardLayoutSet=");
            if (layout == null && i >= 0) {
                // 18 is the length of "KeyboardLayoutSet=", so an extra value of
                // "KeyboardLayoutSet=dvorak,AsciiCapable" yields "dvorak". A layout set earlier by
                // setLayoutId wins.
                layout = extra.substring(i + 18).split(",")[0];
            }
            return this;
        }

        /** False builds the plain keyboards of a checker: no language key or number row. */
        public KeyboardSetBuilder setHasAutoSpace(boolean hasAutoSpace) {
            // Stored inverted, so calling this with true clears plain again.
            plain = !hasAutoSpace;
            return this;
        }

        public KeyboardSet build() {
            // Without setSubtype, the current subtype supplies locale and layout, and the default
            // locale is used when there is none.
            if (locale == null) {
                InputMethodSubtype subtype = LanguageManager.getInstance().getCurrentSubtype();
                if (subtype != null) {
                    setSubtype(subtype);
                } else {
                    locale = Locale.getDefault();
                }
            }
            String lang = locale.getLanguage();
            // A missing or unknown layout falls back by language, so French with layout "foo" gets
            // "azerty" and Italian gets "qwerty". Letters therefore always name an existing
            // resource.
            if (layout == null || context.getResources().getIdentifier("kbd_" + layout, "xml", context.getPackageName()) == 0) {
                layout = "fr".equals(lang) ? "azerty" : "de".equals(lang) ? "qwertz" : "es".equals(lang) ? "spanish" : "qwerty";
            }
            return new KeyboardSet(this);
        }
    }
}
