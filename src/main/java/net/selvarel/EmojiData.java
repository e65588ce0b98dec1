/*
 * Filled once by the static block on first use. Each range code gets its category number in
 * categoryMap and the cell drawable in codeFlags, then the codes in the resource list get the
 * drawable too. The public tables can be changed by any caller.
 */
package net.selvarel;

import android.util.SparseIntArray;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

/**
 * The emoji palette's code points in five categories. categoryMap gives a code's category (1 to
 * 5, 0 if unknown) and codeFlags the drawable shown for it (0 if the code is not offered). No
 * per-emoji images are bundled, so every offered code shows the same cell drawable.
 */
public final class EmojiData {
    /**
     * Both bounds are inclusive: range(0x1F600, 0x1F64F) gives 80 codes.
     */
    public static final Integer[] primaryCodes = range(0x1F600, 0x1F64F);   // faces and people
    public static final Integer[] secondaryCodes = range(0x1F400, 0x1F43E); // animals
    public static final Integer[] tertiaryCodes = range(0x1F345, 0x1F37B);  // food and drink
    public static final Integer[] quaternaryCodes = range(0x1F680, 0x1F6C5); // transport and places
    public static final Integer[] quinaryCodes = range(0x1F493, 0x1F4AF);   // hearts and symbols

    public static final SparseIntArray categoryMap = new SparseIntArray();
    public static final SparseIntArray codeFlags = new SparseIntArray();

    static {
        Integer[][] all = {primaryCodes, secondaryCodes, tertiaryCodes, quaternaryCodes, quinaryCodes};
        for (int i = 0; i < all.length; i++) {
            for (int code : all[i]) {
                // The number is the array's position in all plus one, so secondaryCodes gets 2.
                categoryMap.put(code, i + 1);
                codeFlags.put(code, R.drawable.emoji_cell);
            }
        }
        // the recent row's first codes (R.array.i) are offered too, whatever their category
        for (String code : MainApp.getInstance().getResources().getStringArray(R.array.i)) {
            // Entries are parsed as hex, and a non-hex entry makes class initialization fail; a
            // code outside the ranges gets a drawable, but categoryMap.get gives 0 for it.
            codeFlags.put(Integer.parseInt(code, 16), R.drawable.emoji_cell);
        }
    }

    private EmojiData() {
    }

    private static Integer[] range(int first, int last) {
        Integer[] codes = new Integer[last - first + 1];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = first + i;
        }
        return codes;
    }
}
