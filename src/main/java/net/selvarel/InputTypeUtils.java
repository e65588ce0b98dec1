/*
 * Classifies Android editor input-type bit fields and IME options. The password checks first keep
 * only the class and variation bits and then compare against fixed values. The email,
 * visible-password and plain-text checks compare the value they are given. getImeAction reads the
 * editor's action from imeOptions. Implementing InputType brings its constants into scope
 * unqualified.
 */
package net.selvarel;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * Various utilities for {@link InputType} to determine certain types of input field.
 */
@SuppressWarnings("deprecation")
public final class InputTypeUtils implements InputType {

    public static boolean isPasswordInputType(int inputType) {
        // Flag bits such as multi-line or auto-correct are dropped here, so they never change the
        // password answer.
        final int variation = inputType & (TYPE_MASK_CLASS | TYPE_MASK_VARIATION);
        return isPasswordVariation(variation)||isWebPasswordVariation(variation)||isNumberPasswordVariation(variation);
    }

    private static final int[] VARIATIONS = { TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            TYPE_TEXT_VARIATION_PASSWORD, TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
            TYPE_TEXT_VARIATION_WEB_PASSWORD };

    private static boolean isWebPasswordVariation(int variation) {
		// The value is compared with a fixed literal and is never masked here, so it must already
		// be reduced to class plus variation bits, as isPasswordInputType does.
		return variation==225;
	}
    
    private static boolean isNumberPasswordVariation(int variation) {
		return variation==18;
	}

	private static boolean isWebVariation(final int variation) {
        return variation == TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
    }

    private static boolean isPasswordVariation(final int variation) {
        return variation == (TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD);
    }

    public static boolean isEmailVariation(final int variation) {
        // Nothing is masked here, so callers must pass only the variation bits; a value that still
        // carries TYPE_CLASS_TEXT will not equal either constant.
        return variation == TYPE_TEXT_VARIATION_EMAIL_ADDRESS || isWebVariation(variation);
    }

    public static boolean isVisiblePassword(final int variation) {
        return (variation & (TYPE_MASK_CLASS | TYPE_MASK_VARIATION))
                == (TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    public static boolean isPlainTextField(final int variation) {
        if (TYPE_CLASS_TEXT == (variation & TYPE_MASK_CLASS)) {
            final int fieldType = variation & TYPE_MASK_VARIATION;
            for (final int type : VARIATIONS) {
                if (fieldType == type) {
                    // A text field whose variation appears in VARIATIONS (email or any password
                    // kind) is not plain; every other text variation, including none, counts as
                    // plain.
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static int getImeAction(final EditorInfo ei) {
        // The no-enter-action flag takes priority over any action stored in the mask bits.
        if ((ei.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        } else {
            return ei.imeOptions & EditorInfo.IME_MASK_ACTION;
        }
    }
}
