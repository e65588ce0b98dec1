/*
 * Builds one InputMethodSubtype through the platform's InputMethodSubtypeBuilder. Every argument
 * goes to its matching setter unchanged, except a null extra value, which becomes an empty string.
 */
package net.selvarel;

import android.view.inputmethod.InputMethodSubtype;

/** Makes the keyboard's language subtypes. */
public final class SubtypeBuilder {
    /**
     * The arguments map one-to-one onto the builder setters in the order given, and id is passed
     * to setSubtypeId.
     */
    public static InputMethodSubtype build(int nameResId, int iconResId, String locale, String mode, String extraValue,
                                           boolean isAuxiliary, boolean overridesImplicitlyEnabled, int id) {
        return new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeNameResId(nameResId)
                .setSubtypeIconResId(iconResId)
                .setSubtypeLocale(locale)
                .setSubtypeMode(mode)
                .setSubtypeExtraValue(extraValue == null ? "" : extraValue)
                .setIsAuxiliary(isAuxiliary)
                .setOverridesImplicitlyEnabledSubtype(overridesImplicitlyEnabled)
                .setSubtypeId(id)
                .build();
    }
}
