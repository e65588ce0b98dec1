package net.selvarel;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.fennotix.MainApp;

import java.util.Locale;

/** Display names of package items, kept as string resources named after the item's key. */
public final class NameLookup {

    private NameLookup() {
    }

    /** The string resource called key in language lang (e.g. "en", "pt_BR"), or defaultName. */
    public static String lookupName(String key, String lang, String defaultName) {
        Context app = MainApp.getInstance();
        int id = StringUtils2.isEmpty(key) ? 0 : app.getResources().getIdentifier(key, "string", app.getPackageName());
        if (id == 0) {
            return defaultName;
        }
        Resources res = app.getResources();
        if (!StringUtils2.isEmpty(lang)) {
            String[] parts = lang.split("_", 2);
            Configuration conf = new Configuration(res.getConfiguration());
            conf.setLocale(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
            res = app.createConfigurationContext(conf).getResources();
        }
        return res.getString(id);
    }
}
