package net.selvarel;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.PatternSyntaxException;

import emoji.input.freekeyboard.R;

public final class DisplayUtils {

    private static final String TAG = DisplayUtils.class.getSimpleName();

    /**
     * The message always ends with the full condition string, for example "Unknown key: BRAND=x".
     */
    static class ConditionException extends Exception {
        public ConditionException(final String message, final String partCondition) {
            this(message, partCondition, null);
        }

        public ConditionException(final String message, final String partCondition, final Throwable cause) {
            super(message + ": " + partCondition, cause);
        }

    }

    private DisplayUtils() {
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth(final Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(final Resources res) {
        return res.getDisplayMetrics().heightPixels;
    }

    public static boolean isDimension(final TypedValue typedValue) {
        return typedValue.type == TypedValue.TYPE_DIMENSION;
    }

    public static float getFraction(final Resources res, final int id) {
        // Base and parent base are both 1, so "50%" and "50%p" both give 0.5.
        return res.getFraction(id, 1, 1);
    }

    public static float getFractionOrDefault(final TypedArray a, final int index) {
        return getFractionWithDefault(a, index, -1f);
    }

    public static float getFractionWithDefault(final TypedArray a, final int index, final float defValue) {
        final TypedValue value = a.peekValue(index);
        if (value != null && isFraction(value)) {
            // Only fraction-typed values are read. Any other type returns defValue, even if it
            // could be converted.
            return a.getFraction(index, 1, 1, defValue);
        }
        return defValue;
    }

    /**
     * A fraction is scaled by base, so "25%" with base 400 gives 100. A dimension is returned in
     * pixels and ignores base.
     */
    public static float getFractionWithBase(final TypedArray a, final int index, final int base, final float defValue) {
        float def = defValue;

        final TypedValue value = a.peekValue(index);

        if (value != null) {
            if (isFraction(value)) {
                def = a.getFraction(index, base, base, defValue);
            } else if (isDimension(value)) {
                def = a.getDimension(index, defValue);
            }
        }
        return def;
    }

    public static int getScreenWidthPixels(final Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getDimensionPixelSize(final TypedArray a, final int index) {
        // default value not possible
        final TypedValue value = a.peekValue(index);
        int def = -1;
        if (value != null && isDimension(value)) {
            // Returns -1 when the attribute is absent or is not a dimension.
            def = a.getDimensionPixelSize(index, def);
        }
        return def;
    }

    public static int getIntOrDefault(final TypedArray a, final int index, final int defValue) {
        final TypedValue value = a.peekValue(index);
        // Accepts any integer type, booleans included, not only colours.
        if (value != null && isColorType(value)) {
            return a.getInt(index, defValue);
        }
        return defValue;
    }

    /**
     * Keyed by resource id and orientation. Whatever was resolved first, including a caller's
     * default, is reused by every later call.
     */
    private static final HashMap<String, String> overrideCache =
            new HashMap<String, String>();

    /**
     * High-level method to get an override string (if any) for a given value
     * resource. This parses the unusual array structure to filter on device type.
     *
     * @param res        The Resources instance to query
     * @param res_id     The given array resource ID
     * @param defaultValue Value returned if no override is found
     * @return The actual override (or the given default if there is none).
     */
    public static String getOverrideString(final Resources res, final int res_id,
                                           final String defaultValue) {
        final StringBuilder sb = new StringBuilder();
        final int orientation = res.getConfiguration().orientation;
        sb.append(res_id);
        sb.append('-');
        sb.append(orientation);
        // Example: res_id 42 in orientation 1 gives the key "42-1".
        final String cache_key = sb.toString();
        String result;
        if (overrideCache.containsKey(cache_key)) {
            result = overrideCache.get(cache_key);
        } else {
            final String[] override_strings = res.getStringArray(res_id);
            result = findOverride(deviceValues, override_strings);

            if (result != null) {
                Log.i(TAG, "Find override value: resource=" + res.getResourceEntryName(res_id)
                        + " build=" + deviceSummary + " override=" + result);
                overrideCache.put(cache_key, result);
            } else {
                // The caller's default is cached as well, so a later call with a different default
                // still gets this one.
                overrideCache.put(cache_key, defaultValue);
                result = defaultValue;
            }
        }
        return result;
    }

    // These represent some of the properties we can match in patterns for overrides.
    private static final String[] deviceKeyValues = new String[]{
            "HARDWARE", Build.HARDWARE,
            "MODEL", Build.MODEL,
            "BRAND", Build.BRAND,
            "MANUFACTURER", Build.MANUFACTURER
    };

    /**
     * A map representing the attributes of the current device.
     * Populated in the static initializer.
     */
    private static final HashMap<String, String> deviceValues =
            new HashMap<String, String>();

    // For use only in log messages
    private static final String deviceSummary;

    /**
     * Each element has the form "KEY=regex:KEY=regex,value". Only the first comma splits, so the
     * value may contain commas. Elements after the first match are still checked so syntax errors
     * get logged.
     */
    static String findOverride(final HashMap<String, String> deviceValues, final String[] overrideStrings) {
        String result = null;

        if (overrideStrings == null || deviceValues == null) {
            return result;
        }

        for (final String str : overrideStrings) {
            final int offset = str.indexOf(',');

            if (offset < 0) {
                Log.w(TAG, "Array element has no comma: " + str);
                continue;
            }

            // the condition only contains the keys/entries for matching
            final String condition = str.substring(0, offset);

            if (condition.isEmpty()) {
                Log.w(TAG, "Array element has no condition: " + str);
                continue;
            }

            try {
                final boolean conditionIsMatch = matchesCondition(deviceValues, condition);

                // the first matching element wins
                if (conditionIsMatch && result == null) {
                    // The value is everything after the first comma, and may be empty.
                    result = str.substring(offset + 1);
                }
            } catch (final ConditionException ex) {
                Log.w(TAG, "Syntax error, ignored", ex);
            }

        }
        return result;
    }

    static {
        // This block must stay below the deviceKeyValues and deviceValues declarations. Static
        // initialisers run in text order, and those fields must exist before this block fills
        // them.
        final String[] instance = deviceKeyValues;
        int index = 0;

        final ArrayList<String> value_list = new ArrayList<String>();

        // The array holds name/value pairs, so each step reads two entries.
        final int total = instance.length / 2;
        for (; index < total; index++) {

            final int index2 = 2 * index;
            final String property_name = instance[index2];
            final String property_value = instance[index2 + 1];

            final String property_key = property_name;
            deviceValues.put(property_name, property_value);

            final StringBuilder value_builder = new StringBuilder();

            value_builder.append(property_key);
            value_builder.append('=');
            value_builder.append(property_value);

            final String string_value = value_builder.toString();

            value_list.add(string_value);
        }

        // join values
        final String string_vars = TextUtils.join(" ", value_list);

        final StringBuilder var_builder = new StringBuilder();
        var_builder.append('[');
        var_builder.append(string_vars);
        var_builder.append(']');

        // Example: "[HARDWARE=h MODEL=m BRAND=b MANUFACTURER=f]".
        deviceSummary = var_builder.toString();
    }

    public static boolean isNonNegative(final float obj) {
        return obj >= 0;
    }

    public static boolean isPositive(final int obj) {
        return obj > 0;
    }

    public static boolean isFraction(final TypedValue typedValue) {
        return typedValue.type == TypedValue.TYPE_FRACTION;
    }

    /**
     * Matches the given condition against the set of device values.
     * Each condition is a colon separated list of key=value pairs which all
     * must match the device values in order for the method to return true.
     *
     * @param deviceValues The set of current device values
     * @param condition    The method will return true only if every part
     *                     matches the deviceValues.
     * @return True if all parts match (i.e. all key=value values match),
     * false if any do not.
     */
    private static boolean matchesCondition(final HashMap<String, String> deviceValues,
                                            final String condition)
            throws ConditionException {

        // Device values are compared using a regular expression.
        final String[] parts = condition.split(":");

        // A key missing from deviceValues throws rather than counting as a mismatch. Example:
        // "BRAND=foo.*:MODEL=bar" needs both parts to match.
        boolean result = true;

        // every part is checked, so a later malformed part still raises an error
        for (final String partCondition : parts) {

            final int separator = partCondition.indexOf('=');

            if (separator < 0) {
                throw new ConditionException("Pattern has no '='", condition);
            }


            final String deviceKey = partCondition.substring(0, separator);
            final String deviceValue = deviceValues.get(deviceKey);
            if (deviceValue == null) {
                throw new ConditionException("Unknown key", condition);
            }

            final String pattern;
            final int separatorEnd = separator + 1;
            pattern = partCondition.substring(separatorEnd);

            try {
                // String.matches must match the whole value, so a pattern without wildcards needs
                // an exact match.
                if (!deviceValue.matches(pattern)) {
                    result = false;
                }

            } catch (final PatternSyntaxException ex) {
                throw new ConditionException("Syntax error", condition, ex);
            }
        }

        return result;
    }

    // keyboard

    public static int getKeyboardHeight(final Resources res) {
        final DisplayMetrics display = res.getDisplayMetrics();

        final String overriddenKeyboardHeight = DisplayUtils.getOverrideString(res, R.array.b, null);
        float absolutePixels;
        if (overriddenKeyboardHeight == null || TextUtils.isEmpty(overriddenKeyboardHeight)) {
            absolutePixels = res.getDimension(R.dimen.g);
        } else {
            // Value is always in DIP, we need pixels
            absolutePixels = Float.parseFloat(overriddenKeyboardHeight) * display.density;
        }
        final float maxKeyboardHeight = res.getFraction(R.fraction.x, display.heightPixels, display.heightPixels);

        // a negative minimum height is taken relative to the screen width
        final float bounded;

        float minKeyboardHeight = res.getFraction(R.fraction.v, display.heightPixels, display.heightPixels);
        if (minKeyboardHeight < 0) {
            // The sign is flipped so the minimum ends up positive. Example: -20% of a 1080 px
            // width gives 216.
            minKeyboardHeight = -res.getFraction(R.fraction.v, display.widthPixels, display.widthPixels);
        }
        // The minimum is applied last, so it wins when it exceeds the maximum. Example: 1000 px,
        // max 960, min 200 gives 960.
        bounded = Math.max(Math.min(absolutePixels, maxKeyboardHeight), minKeyboardHeight);

        // The cast truncates toward zero.
        return (int) bounded;
    }

    // covers every integer type, colours included
    public static boolean isColorType(final TypedValue typedValue) {
        return typedValue.type >= TypedValue.TYPE_FIRST_INT && typedValue.type <= TypedValue.TYPE_LAST_INT;
    }

    public static boolean isStringType(final TypedValue typedValue) {
        return typedValue.type == TypedValue.TYPE_STRING;
    }
}
