/*
 * A snapshot built by DeviceProfile.getDictionaryConfig from stored preferences, the current
 * language and the field's EditorInfo. Every value is fixed at construction, so a changed setting
 * needs a new object. FieldSettings reduces the input type to what the field permits. The query
 * methods combine that with the user's choices, so a setting turned on still yields false in a
 * field that forbids it. Character questions are passed on to CharFilter.
 */
package net.selvarel;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import java.util.Locale;

/**
 * The settings that typing runs on for one text field: the user's choices for suggestions,
 * auto-correction, spacing and capitals, what the field allows, the language's punctuation
 * rules and the key preview.
 */
public final class DictionaryConfig {
    public final Locale locale;
    public final CharFilter charFilter;
    public final FieldSettings settings;
    /** A separator replaces the typed word by the auto-correction. */
    public final boolean autoCorrectOnSeparator;
    /** Suggestions may carry an auto-correction. */
    public final boolean autoCorrectEnabled;
    /** Suggestions and next-word predictions are shown. */
    public final boolean suggestEnabled;
    public final boolean nextWordEnabled;
    /** Gestures may give phrases whose first words are committed while gesturing. */
    public final boolean phraseGesturesEnabled;
    /** Suggestions may hold emoji. */
    public final boolean emojiEnabled = true;
    /** Potentially offensive words are kept out of suggestions and learning. */
    public final boolean blockOffensive = true;
    /** Sentences and fields start with a capital. */
    public final boolean autoCapitalize;
    /** A space is inserted after a picked word. */
    public final boolean needsSpace;
    public final boolean autoSpace;
    private final boolean showSuggestions;
    /** A quick double space after a word turns into a period and a space. */
    public final boolean doubleSpacePeriod = true;
    public final int doubleSpaceTimeout = 1100;
    /** Background colour of a word that was kept as typed after undoing its correction. */
    public final int highlightColor = 0x4D33B5E5;
    public final boolean keyPreviewEnabled = true;
    public final boolean keyPreviewFollowTouch = false;
    public final int previewShowDuration = 53;
    public final int previewHideDuration = 53;
    public final float previewStartScale = 0.98f;
    public final float previewEndScale = 0.7f;
    public final float previewAlpha = 1f;
    public final int previewOffsetX = 0;
    public final int previewOffsetY = 0;
    /** Keyboard layout of the current language ("qwerty", "azerty", ...), or null for its default. */
    public final String layoutId;

    /** The editor may be null when no field is being typed in. */
    public DictionaryConfig(Context context, EditorInfo editorInfo) {
        DeviceProfile profile = DeviceProfile.getInstance();
        // The locale comes from LanguageManager's current string, and falls back to the default
        // locale when that string is null or has no characters.
        locale = parseLocale(LanguageManager.getCurrentLocale());
        charFilter = new CharFilter(context.getResources());
        settings = new FieldSettings(editorInfo);
        autoCorrectEnabled = profile.isErrorCorrectionEnabled(context.getResources());
        // The field can veto auto-correction. An email field sets noAutoCorrect, so a separator
        // keeps the typed word even with error correction on.
        autoCorrectOnSeparator = autoCorrectEnabled && !settings.noAutoCorrect;
        suggestEnabled = profile.isAssociateEnabled();
        // Next-word predictions follow the same association setting as suggestions.
        nextWordEnabled = suggestEnabled;
        phraseGesturesEnabled = profile.isGestureInputEnabled();
        // The spell-check setting decides, through areSuggestionsShown, whether suggestions are
        // displayed.
        showSuggestions = profile.isSpellCheckEnabled();
        autoCapitalize = profile.isCapitalizeEnabled();
        needsSpace = profile.isAddSpaceEnabled();
        // autoSpace mirrors needsSpace; both come from the add-space setting.
        autoSpace = needsSpace;
        String layout = null;
        try {
            layout = LanguageManager.getInstance().getCurrentLayout();
        } catch (RuntimeException e) {
            // no language subtype yet
        }
        layoutId = layout;
    }

    static Locale parseLocale(String value) {
        if (value == null || value.length() == 0) {
            return Locale.getDefault();
        }
        // The split limit of 3 keeps further underscores in the variant. "pt_BR" gives language pt
        // and country BR; "de" gives only language de.
        String[] parts = value.split("_", 3);
        return parts.length == 1 ? new Locale(parts[0])
                : parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
    }

    /** No field to work on: input has finished. */
    public boolean isFinished() {
        return settings.editorInfo == null;
    }

    /** Suggestions are looked up while typing in this field. */
    public boolean isComposingAllowed() {
        // With spell check off but error correction on, a plain text field still composes, because
        // auto-correction needs the typed word. A password field never composes, since
        // showsSuggestions is false there.
        return settings.showsSuggestions && (autoCorrectOnSeparator || areSuggestionsShown());
    }

    /** Suggestions are shown in this field, so a word the cursor goes back to is offered again. */
    public boolean areSuggestionsShown() {
        return settings.showsSuggestions && showSuggestions;
    }

    /** Spaces may be inserted for the user in this field. */
    public boolean needsAutoSpace() {
        // A URL field gets no automatic spaces even with the add-space setting on.
        return needsSpace && settings.insertsSpaces;
    }

    /** Old platforms take the enter key as a key event rather than as text. */
    public boolean sendsKeyEvents() {
        // The answer depends only on the platform level, not on the field: it is true only below
        // SDK 16.
        return Build.VERSION.SDK_INT < 16;
    }

    public boolean isWordSeparator(int codePoint) {
        return charFilter.isSeparator(codePoint);
    }

    /** Usually has a space before it and none after: an opening bracket. */
    public boolean isUsuallyPrecededBySpace(int codePoint) {
        return charFilter.isPrecededBySpace(codePoint);
    }

    /** Usually has a space after it and none before: a comma or a period. */
    public boolean isUsuallyFollowedBySpace(int codePoint) {
        return charFilter.isFollowedBySpace(codePoint);
    }

    /** Joins the parts of a word (apostrophe, hyphen). */
    public boolean isWordConnector(int codePoint, Locale locale) {
        return charFilter.isWordConnector(codePoint);
    }

    public boolean isWordChar(int codePoint, Locale locale) {
        // Letters, connectors such as an apostrophe, and spacing combining marks all count, so a
        // word is not split at such a mark.
        return Character.isLetter(codePoint) || charFilter.isWordConnector(codePoint)
                || Character.getType(codePoint) == Character.COMBINING_SPACING_MARK;
    }

    /** What the text field allows, read from its editor info. */
    public static final class FieldSettings {
        public final EditorInfo editorInfo;
        final boolean showsSuggestions;
        final boolean insertsSpaces;
        final boolean noAutoCorrect;
        private final boolean typeNull;

        FieldSettings(EditorInfo editorInfo) {
            this.editorInfo = editorInfo;
            // A null editor is treated as TYPE_NULL, which is not the text class. Every field
            // permission below then comes out false, except noAutoCorrect.
            int type = editorInfo == null ? InputType.TYPE_NULL : editorInfo.inputType;
            // Class and variation are separate bit ranges of inputType. The variation matters only
            // together with the text class, which is checked through text.
            int variation = type & InputType.TYPE_MASK_VARIATION;
            boolean text = (type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT;
            boolean password = variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
            boolean address = variation == InputType.TYPE_TEXT_VARIATION_URI
                    || variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
            typeNull = type == InputType.TYPE_NULL;
            // Password fields and fields with the no-suggestions flag get no suggestions.
            showsSuggestions = text && !password && (type & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0;
            // Address fields (URL, email) may show suggestions but never get automatic spaces.
            insertsSpaces = text && !password && !address;
            // Fields without suggestions, address fields and filter fields all turn off
            // auto-correction on separators.
            noAutoCorrect = !showsSuggestions || address || variation == InputType.TYPE_TEXT_VARIATION_FILTER;
        }

        /** A field of type null takes key events only. */
        public boolean isKeyEventMode() {
            return typeNull;
        }
    }
}
