/*
 * Typed getters and setters over one private preferences file, plus a cached DictionaryConfig
 * built from these values. Boolean writes drop that cache, so the next getDictionaryConfig
 * rebuilds it. Float writes leave it alone, since DictionaryConfig reads only boolean settings.
 * Ratios are clamped and rounded by the static normalizers before they are stored, and defaults
 * come from literals or from resource booleans while a key has never been written.
 */
package net.selvarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.inputmethod.EditorInfo;

import com.fennotix.MainApp;
import com.fennotix.core.dict.LatinIME;

import emoji.input.freekeyboard.R;

/**
 * The keyboard settings the user changes in the settings screen, the key-effect screen, the
 * keyboard menu and the size panel, kept in the "keyboard_settings" preferences. Where two screens
 * name one setting differently, the second name is a one-line alias.
 */
public class DeviceProfile {

    private static DeviceProfile instance;

    private final Context context;
    private final SharedPreferences prefs;
    /** Typing settings for the editor and language they were made for; dropped when a setting changes. */
    private DictionaryConfig dictionaryConfig;
    /**
     * The editor is compared by identity, so a new EditorInfo object for the same field still
     * counts as a change.
     */
    private EditorInfo configEditor;
    private String configLocale;

    DeviceProfile(Context context) {
        // Only the application context is kept, so the singleton holds no reference to an
        // activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("keyboard_settings", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads cannot create two instances, each with its own cached
     * config.
     */
    public static synchronized DeviceProfile getInstance() {
        if (instance == null) {
            instance = new DeviceProfile(MainApp.getInstance());
        }
        return instance;
    }

    private boolean get(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    private void put(String key, boolean value) {
        // apply() writes to disk in the background, but the new value is visible to the next get
        // at once.
        prefs.edit().putBoolean(key, value).apply();
        // Any boolean setting may feed DictionaryConfig, so the cached config is dropped on every
        // boolean write.
        dictionaryConfig = null;
    }

    private float get(String key, float def) {
        return prefs.getFloat(key, def);
    }

    private void put(String key, float value) {
        // There is no cache reset here, because size and padding ratios are not read by
        // DictionaryConfig.
        prefs.edit().putFloat(key, value).apply();
    }

    /** The typing settings for the field being edited (or for no field when the keyboard is idle). */
    public synchronized DictionaryConfig getDictionaryConfig() {
        LatinIME ime = LatinIME.getInstance();
        // When LatinIME is not running, the editor is null and the config describes no field.
        EditorInfo editor = ime != null ? ime.getCurrentInputEditorInfo() : null;
        String locale = LanguageManager.getCurrentLocale();
        // The config is rebuilt when a boolean write has cleared it, when the current editor is a
        // different object, or when the locale string has changed; otherwise the same object is
        // returned.
        if (dictionaryConfig == null || editor != configEditor || !StringUtils2.isEqual(locale, configLocale)) {
            dictionaryConfig = new DictionaryConfig(context, editor);
            configEditor = editor;
            configLocale = locale;
        }
        return dictionaryConfig;
    }

    // ---- size and position (size panel, width adjust view)

    /**
     * Keeps a width ratio in 0.5..1 by size, rounded to hundredths. The sign is the side the
     * narrowed keyboard keeps to (positive: right, negative: left); 0 means full width.
     */
    public static float normalizeWidthScale(float scale) {
        // Zero and NaN both fall back to full width.
        if (scale == 0 || Float.isNaN(scale)) {
            return 1f;
        }
        // For example, -0.3 is clamped to size 0.5 and returned as -0.5; 0.876 becomes 87.6,
        // rounds to 88 and gives 0.88; an infinity clamps to 1.
        float size = Math.round(Math.min(1f, Math.max(0.5f, Math.abs(scale))) * 100) / 100f;
        return scale < 0 ? -size : size;
    }

    /** Keeps a height ratio in 0.5..1.5, rounded to hundredths. */
    public static float normalizeHeightRatio(float ratio) {
        if (Float.isNaN(ratio)) {
            return 1f;
        }
        // For example, 2 gives 1.5, 0.2 gives 0.5 and 1.234 gives 1.23.
        return Math.round(Math.min(1.5f, Math.max(0.5f, ratio)) * 100) / 100f;
    }

    /** Signed width ratio; a size of 1 means the keyboard uses the whole width. */
    public float getKeyboardWidthScale() {
        // The ratio defaults to 1 until a width is stored; values written through the setter have
        // passed normalizeWidthScale.
        return get("width_ratio", 1f);
    }

    public void setKeyboardWidthScale(float scale) {
        put("width_ratio", normalizeWidthScale(scale));
    }

    public float getKeyboardOffset() { return getKeyboardWidthScale(); }

    public float getOffsetRatio() { return getKeyboardWidthScale(); }

    public void setWidthRatio(float ratio) { setKeyboardWidthScale(ratio); }

    public float getHeightRatio() {
        return get("height_ratio", 1f);
    }

    public void setHeightRatio(float ratio) {
        put("height_ratio", normalizeHeightRatio(ratio));
    }

    /** The keyboard is rebuilt at this height scale (1: as designed). */
    public float getKeyboardScale() { return getHeightRatio(); }

    /** Key padding scale of text keyboards in landscape (1: as designed). */
    public float getLandscapeScale() {
        return get("landscape_padding_scale", 1f);
    }

    public float getPortraitScale() {
        return get("portrait_padding_scale", 1f);
    }

    /** Height in pixels of the keyboard at its current height ratio; custom backgrounds are cut to it. */
    public float getCropHeight() {
        // For example, a keyboard height of 600 px at ratio 0.8 gives 480.
        return DisplayUtils.getKeyboardHeight(context.getResources()) * getHeightRatio();
    }

    // ---- keyboard menu

    public boolean isSplitOn() {
        return get("split", false);
    }

    public void setSplitOn(boolean on) {
        put("split", on);
    }

    public boolean isSplitLayout() { return isSplitOn(); }

    public boolean isDualRow() {
        return get("dual_row", false);
    }

    public void setDualRow(boolean on) {
        put("dual_row", on);
    }

    public boolean isNumberRow() {
        return get("number_row", false);
    }

    public void setNumberRow(boolean on) {
        put("number_row", on);
    }

    public boolean isSeparateOn() {
        return get("separate", false);
    }

    public void setSeparateOn(boolean on) {
        put("separate", on);
    }

    public boolean isEmojiMergeEnabled() {
        return get("emoji_merge", false);
    }

    // ---- settings screen

    /** Word association (next-word suggestions). */
    public boolean isAssociateEnabled() {
        // Association is on by default until the user stores a choice.
        return get("associate", true);
    }

    public void setAssociateEnabled(boolean on) {
        put("associate", on);
    }

    public boolean isAssociationOn() { return isAssociateEnabled(); }

    public void setAssociationOn(boolean on) { setAssociateEnabled(on); }

    public boolean isErrorCorrectionEnabled(Resources res) {
        // The resource boolean is only the default used until the user stores a choice; key sound
        // and vibration below work the same way.
        return get("error_correction", res.getBoolean(R.bool.kb_default_error_correction));
    }

    public void setErrorCorrectionEnabled(boolean on, Resources res) {
        put("error_correction", on);
    }

    public boolean isSpellCheckEnabled() {
        return get("spell_check", true);
    }

    public void setSpellCheckEnabled(boolean on) {
        put("spell_check", on);
    }

    public boolean isAddSpaceEnabled() {
        return get("add_space", true);
    }

    public void setAddSpaceEnabled(boolean on) {
        put("add_space", on);
    }

    public boolean isCapitalizeEnabled() {
        return get("capitalize", true);
    }

    public void setCapitalizeEnabled(boolean on) {
        put("capitalize", on);
    }

    public boolean isAdditionalRowEnabled() { return isNumberRow(); }

    public void setAdditionalRowEnabled(boolean on) { setNumberRow(on); }

    public boolean isGestureInputEnabled() {
        return get("gesture_input", true);
    }

    public void setGestureInputEnabled(boolean on) {
        put("gesture_input", on);
    }

    public boolean isVerticalGapEnabled() {
        return get("vertical_gap", false);
    }

    public void setVerticalGapEnabled(boolean on) {
        put("vertical_gap", on);
    }

    // ---- key effects

    /** Key sounds. */
    public boolean isVoiceEnabled(Resources res) {
        return get("voice", res.getBoolean(R.bool.kb_default_key_sound));
    }

    public void setVoiceEnabled(boolean on) {
        put("voice", on);
    }

    /** Key vibration. */
    public boolean isEffectEnabled(Resources res) {
        return get("effect", res.getBoolean(R.bool.kb_default_key_vibration));
    }

    public void setEffectEnabled(boolean on) {
        put("effect", on);
    }
}
