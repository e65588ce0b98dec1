/*
 * Runs a subclass's load against Resources whose configuration locale is swapped to the requested
 * one, then restores the original locale in a finally block even if load throws.
 */
package net.selvarel;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public abstract class LocalizedResourceLoader<T> {

    /**
     * The lock is static, so one lock serializes the locale swap across every loader instance and
     * subclass.
     */
    private static final Object LOCK = new Object();

    public T getForLocale(final Resources res, final Locale locale) {

        synchronized (LOCK) {
            final Configuration configuration = res.getConfiguration();

            T result;

            // A null locale, or one already current, skips the swap and loads directly.
            if (locale != null && !locale.equals(configuration.locale)) {
                final Locale originalLocale = configuration.locale;

                try {
                    configuration.locale = locale;
                    res.updateConfiguration(configuration, null);

                    result = load(res);
                } finally {
                    configuration.locale = originalLocale;
                    res.updateConfiguration(configuration, null);
                }
            } else {
                result = load(res);
            }
            return result;
        }
    }

    protected abstract T load(Resources res);

}
