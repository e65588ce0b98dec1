/*
 * Static helpers that accept a null EditorInfo: getActionId then returns IME_ACTION_UNSPECIFIED,
 * and describe returns the text null.
 */
package net.selvarel;

import android.view.inputmethod.EditorInfo;

/** Reading EditorInfo. */
public final class EditorInfoUtils {
    /** The action the enter key performs in the field (EditorInfo.IME_ACTION_*). */
    public static int getActionId(EditorInfo info) {
        return info == null ? EditorInfo.IME_ACTION_UNSPECIFIED : InputTypeUtils.getImeAction(info);
    }

    public static String describe(EditorInfo info) {
        // Flags print as unpadded lower-case hex, e.g. inputType 33 as 0x21.
        return info == null ? "null" : info.packageName + " inputType=0x" + Integer.toHexString(info.inputType)
                + " imeOptions=0x" + Integer.toHexString(info.imeOptions) + " action=" + getActionId(info);
    }
}
