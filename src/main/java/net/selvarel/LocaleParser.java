/*
 * Turns strings like "en", "en_US" or "sr_RS_Latn" into Locale objects and caches each result by
 * the exact input string, so repeated parses return the same instance. The cache is shared by all
 * threads and every read and write happens while holding its lock.
 */
package net.selvarel;

import java.util.HashMap;
import java.util.Locale;

public final class LocaleParser {

    /**
     * Entries are never evicted, so the map grows by one entry for each distinct input string.
     */
    private static final HashMap<String,Locale> localeCache = new HashMap<String, Locale>();

    /**
     * parse the locale
     *
     * @param ls
     * @return the locale of the param! if the param is null ,then return null
     */
    public static Locale parseLocale(String ls)
    {
        Locale ret;
        if (ls==null) {
            ret = null;
        }
        else {
            synchronized (localeCache) {
                Locale locale = localeCache.get(ls);
                if (locale==null) {
                    // The limit of 3 keeps everything after the second underscore together, e.g.
                    // "a_b_c_d" gives the variant "c_d".
                    String parts[] = ls.split( "_", 3 );
                    if ( parts.length == 1 ) {
                        locale = new Locale( parts[0] );
                    }
                    else if ( parts.length == 2 ) {
                        locale = new Locale( parts[0], parts[1] );
                    } else if ( parts.length == 3 ) {
                        locale = new Locale( parts[0], parts[1], parts[2] );
                    }
                    if (locale!=null) {
                        localeCache.put(ls, locale);
                    }
                }
                ret = locale;
            }
        }
        return ret;
    }
}
