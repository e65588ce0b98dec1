/*
 * Holds the guide switch, the title and an Entry with locale text; parse fills them from JSON
 * through fromJson.
 */
package net.selvarel;

import org.json.JSONObject;

/** The setup guide's config (asset cfg/setup_config.json, or the remote config). */
public class SetupConfig extends StructBase {
    boolean guideEnabled;
    String guideTitle;
    Entry entry;

    public boolean isGuideEnabled() {
        return guideEnabled;
    }

    public String getGuideTitle() {
        return guideTitle;
    }

    public Entry getEntry() {
        return entry;
    }

    public void parse(JSONObject json) throws BaseException {
        fromJson(json);
    }

    /** The guide's text, by locale. */
    public static class Entry extends StructBase {
        /**
         * Entry is itself a StructBase that carries only the locale text.
         */
        LocaleEntry locale;

        public LocaleEntry getLocale() {
            return locale;
        }
    }
}
