/*
 * Static helpers for text that accept null: emptiness and blank tests, equality, null-to-empty
 * conversion, case and locale-name normalising, extension and emotion-file-name tests, substring
 * extraction, reading a stream into a string, and a percent label. No state is kept. The private
 * constructor prevents instances. Each alias forwards to one base method, so a change to that base
 * method reaches every alias of it.
 */
package net.selvarel;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Null-safe string helpers. Several call forms name the same operation; they are kept as one-line
 * aliases of one method each.
 */
public final class StringUtils2 {

    private StringUtils2() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isNullOrEmpty(CharSequence s) { return isEmpty(s); }

    public static boolean isEmptyString(CharSequence s) { return isEmpty(s); }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence s) {
        // trim() strips only characters up to U+0020, so text made of other spaces, such as a
        // no-break space, is not blank.
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isEqual(CharSequence a, CharSequence b) {
        // TextUtils.equals treats two nulls as equal and otherwise compares the characters, so a
        // String and a StringBuilder with the same text are equal.
        return TextUtils.equals(a, b);
    }

    public static boolean equalsText(CharSequence a, CharSequence b) { return isEqual(a, b); }

    public static boolean equalsSafe(CharSequence a, CharSequence b) { return isEqual(a, b); }

    public static boolean textEquals(CharSequence a, CharSequence b) { return isEqual(a, b); }

    public static boolean equalsString(CharSequence a, CharSequence b) { return isEqual(a, b); }

    /** Case-insensitive equality; two nulls are equal. */
    public static boolean isSameString(String a, String b) {
        // equalsIgnoreCase(null) is false, so exactly one null gives false.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isSameLocale(String a, String b) { return isSameString(a, b); }

    /** "" for null, otherwise toString(). */
    public static String toSafeString(Object o) {
        return o == null ? "" : o.toString();
    }

    public static String toStringSafe(Object o) { return toSafeString(o); }

    public static String toText(Object o) { return toSafeString(o); }

    public static String valueOf(Object o) { return toSafeString(o); }

    public static String nullToEmpty(String s) { return toSafeString(s); }

    public static String idToString(long id) { return String.valueOf(id); }

    /** Lower case in the root locale; null stays null. */
    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase(Locale.ENGLISH);
    }

    /** Lower-cased for matching; null becomes "". */
    public static String normalize(String s) {
        // Unlike toLowerCase, null becomes "" here, so callers can match the result without a null
        // check.
        return s == null ? "" : s.toLowerCase(Locale.ENGLISH);
    }

    /** "en-us" or "EN_US" becomes "en_US", the form Locale.toString() gives; null stays null. */
    public static String normalizeLocale(String s) {
        if (s == null) {
            return null;
        }
        // The split limit of 2 keeps everything after the first separator as one part. For
        // example, "EN-us" becomes "EN_us", then ["EN", "us"], giving "en_US". "zh_hant_tw" gives
        // "zh_HANT_TW".
        String[] parts = s.replace('-', '_').split("_", 2);
        String lang = parts[0].toLowerCase(Locale.ENGLISH);
        // Text without a separator, including "", is returned as the lower-cased language only.
        return parts.length < 2 ? lang : lang + "_" + parts[1].toUpperCase(Locale.ENGLISH);
    }

    /** Language package ids are upper-case locale names, e.g. "en_US" gives "EN_US". */
    public static String toPackageId(String locale) {
        // Null gives "" here, while normalizeLocale keeps null.
        return locale == null ? "" : locale.toUpperCase(Locale.US);
    }

    public static String getLanguageCode(String locale) { return toPackageId(locale); }

    public static boolean isDigits(CharSequence s) {
        // TextUtils.isDigitsOnly is true for empty text, so the isEmpty guard is what makes ""
        // false.
        return !isEmpty(s) && TextUtils.isDigitsOnly(s);
    }

    public static String readStream(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IoUtils.copy(in, out);
        // The whole stream is held in memory first. An unknown charset name fails with
        // UnsupportedEncodingException, which is an IOException.
        return out.toString(charset);
    }

    public static String readString(InputStream in, String charset) throws IOException { return readStream(in, charset); }

    public static void warn(String locale) {
        Log.w("StringUtils", "unexpected locale: " + locale);
    }

    public static String getClassName(Class<?> cls) {
        return cls.getName();
    }

    public static String getClassTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    /** An empty contact is allowed; otherwise it must look like an e-mail address or a phone number. */
    public static boolean isValidContact(String s) {
        // Both patterns are tried on the trimmed text, and matches() requires the whole text to
        // fit one of them, not just a part of it.
        return isBlank(s) || Patterns.EMAIL_ADDRESS.matcher(s.trim()).matches()
                || Patterns.PHONE.matcher(s.trim()).matches();
    }

    /** True when the text holds a symbol or a character outside the basic plane, such as an emoji. */
    public static boolean isSpecialText(String s) {
        if (s == null) {
            return false;
        }
        // The loop steps by code point so that a surrogate pair is tested as one character instead
        // of two halves. Such a pair advances i by 2.
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (Character.isSupplementaryCodePoint(cp) || Character.getType(cp) == Character.OTHER_SYMBOL) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     * Composed emotion files are plain named files; hidden files and the ".gif"/".mp4" exports that
     * are written next to them do not count.
     */
    public static boolean isEmotionFileName(String name) {
        if (isEmpty(name) || name.startsWith(".")) {
            return false;
        }
        String ext = getExtension(name);
        // ".tmp" files are excluded as well. A name with no extension has ext "", so it counts.
        return !"gif".equals(ext) && !"mp4".equals(ext) && !"tmp".equals(ext);
    }

    /** Lower-case extension after the last '.', "" when there is none. */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last '/' belongs to a directory name. For example, "a.b/c" has dot 1
        // and slash 3, so it gives "". "x." gives "" because nothing follows the dot.
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    public static String substringBefore(String s, String sep) {
        if (s == null || sep == null) {
            return s;
        }
        int i = s.indexOf(sep);
        // An empty sep is found at index 0 and gives "". For example, "a.b.c" with "." gives "a".
        return i < 0 ? s : s.substring(0, i);
    }

    /** Text between the first open and the next close after it, or null. */
    public static String substringBetween(String s, String open, String close) {
        if (s == null || open == null || close == null) {
            return null;
        }
        int start = s.indexOf(open);
        if (start < 0) {
            return null;
        }
        // The close is searched only after the open marker. So "x|y|z" with "|" as both open and
        // close gives "y", not "".
        int end = s.indexOf(close, start + open.length());
        return end < 0 ? null : s.substring(start + open.length(), end);
    }

    /** Percent done, e.g. 30 of 120 gives "25%"; an unknown length gives "0%". */
    public static String formatProgress(long position, long length) {
        // Integer division truncates: 1 of 3 gives "33%". A zero or negative length gives "0%"
        // instead of dividing by zero.
        return (length > 0 ? 100 * position / length : 0) + "%";
    }
}
