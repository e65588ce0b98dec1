/*
 * Does its work in the constructor, only while the first_enter_app preference is true or absent.
 */
package net.selvarel;

import com.fennotix.MainApp;

/**
 * Sets search up when no dialog config was loaded: the first time, the search shortcut for the
 * device's country is added (the setup screen does the same once the config is loaded).
 */
public class SearchInitializer {
    public SearchInitializer() {
        if (SharedPrefs.getBooleanOr("first_enter_app", true)) {
            // The flag is cleared before the update, so the update runs at most once.
            SharedPrefs.putBoolean("first_enter_app", false);
            SearchManager.getInstance().updateSearchByCountry(AndroidUtils.getCountryCode(MainApp.getInstance()));
        }
    }
}
