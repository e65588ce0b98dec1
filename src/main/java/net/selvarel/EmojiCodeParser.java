/*
 * Parses strings of fields split by a vertical bar, whose code fields hold hexadecimal code points
 * joined by commas. parseCode and decodeSequence read the second field unless it is empty,
 * decodeCodePoints reads only the first, and parseCount reads a decimal third field.
 */
package net.selvarel;

import android.text.TextUtils;

public final class EmojiCodeParser {
    private static final String SEPARATOR = CodePointStringUtils.codePointToString((int) ',');
    private static final String FIELD_DELIMITER = new String(new char[]{'\\', '|'});

    public static int parseCode(String encoded) {
        String code = preferredField(encoded);
        // A single code such as "1F600" parses to 0x1F600; any comma returns -4 and leaves the
        // text to decodeSequence.
        return (code.indexOf(',') < 0) ? Integer.parseInt(code, 16) :
                -4;
    }

    public static String decodeSequence(String encoded) {
        String code = preferredField(encoded);
        // Null here means a single code, which parseCode handles.
        if (code.indexOf(',') < 0) {
            return null;
        }
        final StringBuilder out = new StringBuilder();
        for (String s : code.split(SEPARATOR)) {
            out.appendCodePoint(Integer.parseInt(s, 16));
        }
        return out.toString();
    }

    public static int parseCount(String encoded) {
        // Limit -1 keeps trailing empty fields, so "1F600||" still has three fields; its empty
        // third field fails to parse and gives 0.
        String[] fields = encoded.split(FIELD_DELIMITER, -1);
        if (fields.length > 2) {
            try {
                return Integer.parseInt(fields[2]);
            } catch (NumberFormatException e) {
                // ignored
            }
        }
        return 0;
    }

    public static String decodeCodePoints(String encoded) {
        String code = firstField(encoded);

        final StringBuilder out = new StringBuilder();
        for (String s : code.split(SEPARATOR)) {
            out.appendCodePoint(Integer.parseInt(s, 16));
        }
        return out.toString();
    }

    private static String firstField(String encoded) {
        String[] fields = encoded.split(FIELD_DELIMITER, -1);
        // With no bar the whole string is the code, so a plain "1F600" still decodes.
        return fields.length > 1 ? fields[0] : encoded;
    }

    // Uses the second field unless it is empty
    private static String preferredField(String encoded) {
        String[] fields = encoded.split(FIELD_DELIMITER, -1);
        return fields.length > 1 ?
                (TextUtils.isEmpty(fields[1]) ? fields[0] : fields[1]) : encoded;
    }
}
