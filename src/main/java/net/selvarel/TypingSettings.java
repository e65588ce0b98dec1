/*
 * A process-wide singleton created at class load. Its answer is read from LanguageManager on every
 * call, so it follows changes to the subtype list.
 */
package net.selvarel;

/** Settings of the languages the user types in. */
public final class TypingSettings {
    private static final TypingSettings instance = new TypingSettings();

    public static TypingSettings getInstance() {
        return instance;
    }

    /** More than one language is enabled, so switching languages makes sense. */
    public boolean hasMultipleLanguages(boolean includeAll) {
        return LanguageManager.getInstance().getSubtypesList().size() > 1;
    }
}
