/*
 * Process-wide singleton holding one DictionaryConfig. getConfig lazily builds a default with a
 * null second argument, and setConfig replaces it.
 */
package net.selvarel;

import com.fennotix.MainApp;

/** Holds the typing settings of the text field being typed in. */
public final class SettingsManager {
    private static final SettingsManager instance = new SettingsManager();
    private DictionaryConfig config;

    public static SettingsManager getInstance() {
        return instance;
    }

    /** The settings of the current field, or, before any field, those without one. */
    public synchronized DictionaryConfig getConfig() {
        if (config == null) {
            config = new DictionaryConfig(MainApp.getInstance(), null);
        }
        return config;
    }

    public synchronized void setConfig(DictionaryConfig config) {
        this.config = config;
    }
}
