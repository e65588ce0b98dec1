/*
 * Static helpers for logging. One turns an input-method subtype's locale string into a Locale. The
 * other prints an object's instance fields by reflection. The class keeps no state and cannot be
 * instantiated.
 */
package net.selvarel;

import android.view.inputmethod.InputMethodSubtype;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

public final class DebugUtils {

    private DebugUtils() {
    }

    /** The locale a subtype types in: "en_US" gives en_US, "" the root locale. */
    public static Locale getLocaleOf(InputMethodSubtype subtype) {
        // The split limit of 3 keeps any further underscores inside the variant, so "sr_RS_Latn_x"
        // gives language sr, country RS and variant "Latn_x".
        String[] parts = subtype.getLocale().split("_", 3);
        return parts.length == 1 ? new Locale(parts[0])
                : parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
    }

    /** "Name{field=value, ...}" over the object's own instance fields, for logs. */
    public static String toDebugString(Object o) {
        // A null object prints as the literal text null instead of throwing.
        if (o == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(o.getClass().getSimpleName()).append('{');
        // getDeclaredFields covers only the fields of the runtime class itself, so inherited
        // fields are not printed; static fields are skipped just below.
        for (Field f : o.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                // setAccessible lets private fields be read; if that call or the read throws, the
                // catch below prints "?" for the value.
                f.setAccessible(true);
                // A comma goes before an entry unless the builder still ends with the opening
                // brace, which is true only before the first field is appended.
                sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ", ").append(f.getName()).append('=').append(f.get(o));
            } catch (Exception e) {
                sb.append(f.getName()).append("=?");
            }
        }
        return sb.append('}').toString();
    }
}
