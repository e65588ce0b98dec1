/*
 * Groups fixed lookup data for a keyboard program into nested static holder classes, plus static
 * helpers that classify and label integer key codes. LocaleNames and PackLookup each fill a
 * HashMap of LocaleEntry objects once, in a static initializer that the JVM runs before first use
 * of that class. Their lookup methods return the stored entry on an exact key match and otherwise
 * a freshly constructed LocaleEntry that is never stored. DownloadUrls holds plain string fields
 * and PunctuationCodes a list of character codes. keyLabel, isNonNegative and isPrintable work on
 * the same int codes, in which negative values stand for special keys and values from 32 up for
 * characters.
 */
package net.selvarel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Top-level holder for a collection of classes defining
 * some useful constants, plus key code helpers.
 */
public final class KeyCodes {


    /**
     * A collection of mappings giving the display name of each locale
     * in a number of display languages.
     */
    public static class LocaleNames {
        /**
         * The locale to use if one is not provided
         */
        public static String defaultLocale = "EN_GB";
        /**
         * The set of locale entries.  Each entry contains key-value pairs
         * that name the given locale in various display languages
         */
        final static Map<String, LocaleEntry> localeNames = new HashMap<>();

        /**
         * Populate #localeNames with the predefined locale entries
         */
        static {
            // Each block builds one LocaleEntry by adding display-language and name pairs, then
            // puts it into the map under an upper-case locale key. The display-language keys mix
            // bare languages and language_region tags in varying case, and the India entry adds
            // both "hi_in" and "hi_IN" as separate pairs, so a tag must be spelled as it is added
            // here to match.
            LocaleEntry localeGBEntry = new LocaleEntry();
            localeGBEntry.add("en", "British English");
            localeGBEntry.add("zz", "British English");
            localeGBEntry.add("zh", "英式英语");
            localeGBEntry.add("es", "Inglés británico");
            localeGBEntry.add("es_419", "Inglés británico");
            localeGBEntry.add("pt_pt", "Inglês Britânico");
            localeGBEntry.add("pt_br", "Inglês Britânico");
            localeGBEntry.add("in", "British English");
            localeGBEntry.add("hi", "ब्रिटिश अंग्रेजी");
            localeGBEntry.add("de", "Britisches Englisch");
            localeGBEntry.add("de_CH", "Britisches Englisch");
            localeGBEntry.add("fr", "Anglais britannique");
            localeGBEntry.add("fr_CA", "Anglais britannique");
            localeGBEntry.add("fr_CH", "Anglais britannique");
            localeGBEntry.add("it", "inglese britannico");
            localeGBEntry.add("it_CH", "inglese britannico");
            // This value and a few others are written as Unicode escapes; the compiler turns them
            // into the same characters that literal text would hold, so they are stored like every
            // other value.
            localeGBEntry.add("bn", "\u09cd\u09b0\u09bf\u099f\u09bf\u09b6 \u0987\u0982\u09b0\u09c7\u099c\u09bf");
            localeGBEntry.add("ru", "Британский английский");
            localeGBEntry.add("cs", "britská angličtina");
            localeGBEntry.add("da", "britisk engelsk ");
            localeGBEntry.add("hr", "britanski engleski");
            localeGBEntry.add("el", "βρετανικά αγγλικά");
            localeGBEntry.add("ar", "الإنجليزية البريطانية");
            // Stored under "EN_GB", the same string defaultLocale starts with, so
            // lookupNames(defaultLocale) finds this entry as long as that public field is not
            // reassigned.
            localeNames.put("EN_GB", localeGBEntry);

            // Unlike EN_GB, this entry only carries pairs for "en", "en_US" and "zz", so it names
            // the locale in far fewer display languages.
            LocaleEntry localeUSEntry = new LocaleEntry();
            localeUSEntry.add("en", "American English");
            localeUSEntry.add("en_US", "American English");
            localeUSEntry.add("zz", "American English");
            localeNames.put("EN_US", localeUSEntry);

            LocaleEntry localeHIEntry = new LocaleEntry();
            localeHIEntry.add("en", "India English");
            localeHIEntry.add("hi_in", "India English");
            localeHIEntry.add("hi_IN", "India English");
            localeHIEntry.add("zz", "India English");
            localeNames.put("HI_IN", localeHIEntry);

            LocaleEntry localeITEntry = new LocaleEntry();
            localeITEntry.add("en", "Italian (Italy)");
            localeITEntry.add("zz", "Italian (Italy)");
            localeITEntry.add("es", "Italiano (Italia)");
            localeITEntry.add("es_419", "Italian (Italy)");
            localeITEntry.add("pt_pt", "Italian (Italy)");
            localeITEntry.add("pt_br", "Italian (Italy)");
            localeITEntry.add("in", "Italia (Italia)");
            localeITEntry.add("hi", "इतालवी (इटली)");
            localeITEntry.add("de", "Italian (Italy)");
            localeITEntry.add("de_CH", "Italian (Italy)");
            localeITEntry.add("fr", "Italien (Italie)");
            localeITEntry.add("fr_CA", "Italien (Italie)");
            localeITEntry.add("fr_CH", "Italien (Italie)");
            localeITEntry.add("it", "Italiano (Italia)");
            localeITEntry.add("it_CH", "Italiano (Italia)");
            localeITEntry.add("bn", "\u0987\u09a4\u09be\u09b2\u09bf\u09af\u09bc\u09be\u09a8 (\u0987\u09a4\u09be\u09b2\u09bf)");
            localeITEntry.add("ru", "Итальянский (Италия)");
            localeITEntry.add("cs", "Italian (Italy)");
            localeITEntry.add("tr", "\u0130talyanca (\u0130talya)");
            localeITEntry.add("da", "Italiensk (Italien) ");
            localeITEntry.add("hr", "Talijanski (Italija) ");
            localeITEntry.add("el", "Ιταλικά (Ιταλία)");
            localeITEntry.add("ar", "الإيطالية (إيطاليا)");
            // The Italian entry is keyed by the bare "IT" with no region part, unlike "EN_GB" or
            // "PT_PT", so lookupNames("IT_IT") misses it and gets a new LocaleEntry.
            localeNames.put("IT", localeITEntry);

            LocaleEntry localeFREntry = new LocaleEntry();
            localeFREntry.add("en", "French (France)");
            localeFREntry.add("zz", "French (France)");
            localeFREntry.add("es", "Francés (Francia)");
            localeFREntry.add("es_419", "French (Gallia)");
            localeFREntry.add("pt_pt", "Francês (França)");
            localeFREntry.add("pt_br", "Francês (França)");
            localeFREntry.add("in", "Perancis (France)");
            localeFREntry.add("hi", "फ्रेंच (फ्रांस)");
            localeFREntry.add("de", "Französisch (Frankreich)");
            localeFREntry.add("de_CH", "Französisch (Frankreich)");
            localeFREntry.add("fr", "Français (France)");
            localeFREntry.add("fr_CA", "Français (France)");
            localeFREntry.add("fr_CH", "Français (France)");
            localeFREntry.add("it", "Francese (Francia)");
            localeFREntry.add("it_CH", "Francese (Francia)");
            localeFREntry.add("bn", "ফরাসি (ফ্রান্স)");
            localeFREntry.add("ru", "Французский (Франция)");
            localeFREntry.add("cs", "Francouzština (Francie)");
            localeFREntry.add("tr", "Fransızca (Fransa)");
            localeFREntry.add("da", "Fransk (Frankrig) ");
            localeFREntry.add("hr", "Francuski (Francuska) ");
            localeFREntry.add("el", "Γαλλικά (Γαλλία)");
            localeFREntry.add("ar", "الفرنسية (فرنسا)");
            localeNames.put("FR", localeFREntry);

            // Built pair by pair with the same values as the FR entry, but it is a separate
            // object, so the "FR" and "FR_CA" keys never share one instance.
            LocaleEntry localeFR_CAEntry = new LocaleEntry();
            localeFR_CAEntry.add("en", "French (France)");
            localeFR_CAEntry.add("zz", "French (France)");
            localeFR_CAEntry.add("es", "Francés (Francia)");
            localeFR_CAEntry.add("es_419", "French (Gallia)");
            localeFR_CAEntry.add("pt_pt", "Francês (França)");
            localeFR_CAEntry.add("pt_br", "Francês (França)");
            localeFR_CAEntry.add("in", "Perancis (France)");
            localeFR_CAEntry.add("hi", "फ्रेंच (फ्रांस)");
            localeFR_CAEntry.add("de", "Französisch (Frankreich)");
            localeFR_CAEntry.add("de_CH", "Französisch (Frankreich)");
            localeFR_CAEntry.add("fr", "Français (France)");
            localeFR_CAEntry.add("fr_CA", "Français (France)");
            localeFR_CAEntry.add("fr_CH", "Français (France)");
            localeFR_CAEntry.add("it", "Francese (Francia)");
            localeFR_CAEntry.add("it_CH", "Francese (Francia)");
            localeFR_CAEntry.add("bn", "ফরাসি (ফ্রান্স)");
            localeFR_CAEntry.add("ru", "Французский (Франция)");
            localeFR_CAEntry.add("cs", "Francouzština (Francie)");
            localeFR_CAEntry.add("tr", "Fransızca (Fransa)");
            localeFR_CAEntry.add("da", "Fransk (Frankrig) ");
            localeFR_CAEntry.add("hr", "Francuski (Francuska) ");
            localeFR_CAEntry.add("el", "Γαλλικά (Γαλλία)");
            localeFR_CAEntry.add("ar", "الفرنسية (فرنسا)");
            localeNames.put("FR_CA", localeFR_CAEntry);

            LocaleEntry localeDEEntry = new LocaleEntry();
            localeDEEntry.add("en", "German (Germany)");
            localeDEEntry.add("zz", "German (Germany)");
            localeDEEntry.add("es", "Alemán (Alemania)");
            localeDEEntry.add("es_419", "Germanorum (Germania)");
            localeDEEntry.add("pt_pt", "Alemão (Alemanha)");
            localeDEEntry.add("pt_br", "Alemão (Alemanha)");
            localeDEEntry.add("in", "Jerman (Jerman)");
            localeDEEntry.add("hi", "जर्मन (जर्मनी)");
            localeDEEntry.add("de", "Deutsch (Deutschland)");
            localeDEEntry.add("de_CH", "Deutsch (Deutschland)");
            localeDEEntry.add("fr", "Allemand (Allemagne)");
            localeDEEntry.add("fr_CA", "Allemand (Allemagne)");
            localeDEEntry.add("fr_CH", "Allemand (Allemagne)");
            localeDEEntry.add("it", "Tedesco (Germania)");
            localeDEEntry.add("it_CH", "Tedesco (Germania)");
            localeDEEntry.add("bn", "জার্মান (জার্মানি)");
            localeDEEntry.add("ru", "Немецкий (Германия)");
            localeDEEntry.add("cs", "Němčina (Německo)");
            localeDEEntry.add("tr", "Almanca (Almanya)");
            localeDEEntry.add("da", "Tysk (Tyskland) ");
            localeDEEntry.add("hr", "Njemački (Njemačka) ");
            localeDEEntry.add("el", "Γερμανικά (Γερμανίας)");
            localeDEEntry.add("ar", "الألمانية (ألمانيا)");
            // The German entry is put only under "DE_CH"; no "DE" key is ever added, so
            // lookupNames("DE") returns a new LocaleEntry.
            localeNames.put("DE_CH", localeDEEntry);

            LocaleEntry localeESEntry = new LocaleEntry();
            localeESEntry.add("en", "Spanish(Spain)");
            localeESEntry.add("zz", "Spanish(Spain)");
            localeESEntry.add("zh", "西班牙语(西班牙)");
            localeESEntry.add("es", "Español(España)");
            localeESEntry.add("es_419", "Español(España)");
            localeESEntry.add("pt_pt", "Espanhol(Espanha)");
            localeESEntry.add("pt_br", "Espanhol(Espanha)");
            localeESEntry.add("in", "Spanyol(Spain)");
            localeESEntry.add("hi", "स्पेनिश (स्पेन)");
            localeESEntry.add("de", "Spanisch (Spanien)");
            localeESEntry.add("de_CH", "Spanisch (Spanien)");
            localeESEntry.add("fr", "Espagnol (Espagne)");
            localeESEntry.add("fr_CA", "Espagnol (Espagne)");
            localeESEntry.add("fr_CH", "Espagnol (Espagne)");
            localeESEntry.add("it", "Spagnolo (Spagna)");
            localeESEntry.add("it_CH", "Spagnolo (Spagna)");
            localeESEntry.add("bn", "স্প্যানিশ (স্পেন)");
            localeESEntry.add("ru", "Испанский (Испания)");
            localeESEntry.add("cs", "Španělština (Španělsko)");
            localeESEntry.add("tr", "\u0130spanyolca (\u0130spanya)");
            localeESEntry.add("da", "Spansk (Spanien) ");
            localeESEntry.add("hr", "\u0160panjolski (\u0160panjolska) ");
            localeESEntry.add("el", "Ισπανικά (Ισπανία)");
            localeESEntry.add("ar", "الإسبانية (إسبانيا)");
            // The Spanish entry is put only under "ES_US"; an "ES" lookup misses.
            localeNames.put("ES_US", localeESEntry);

            LocaleEntry localePTEntry = new LocaleEntry();
            localePTEntry.add("en", "Portuguese(Portugal)");
            localePTEntry.add("zz", "Portuguese(Portugal)");
            localePTEntry.add("zh", "葡萄牙语(葡萄牙)");
            localePTEntry.add("es", "Portugués(Portugal)");
            localePTEntry.add("es_419", "Portugués(Portugal)");
            localePTEntry.add("pt_pt", "Português(Portugal)");
            localePTEntry.add("pt_br", "Português(Portugal)");
            localePTEntry.add("in", "Portugis(Portugal)");
            localePTEntry.add("hi", "पुर्तगाली (पुर्तगाल)");
            localePTEntry.add("de", "Portugiesisch(Portugal)");
            localePTEntry.add("de_CH", "Portugiesisch(Portugal)");
            localePTEntry.add("fr", "Portugais(Portugal)");
            localePTEntry.add("fr_CA", "Portugais(Portugal)");
            localePTEntry.add("fr_CH", "Portugais(Portugal)");
            localePTEntry.add("it", "Portoghese(Portogallo)");
            localePTEntry.add("it_CH", "Portoghese(Portogallo)");
            localePTEntry.add("bn", "পর্তুগীজ (পর্তুগাল)");
            localePTEntry.add("ru", "Португальский (Португалия)");
            localePTEntry.add("cs", "Portugalština (Portugalsko)");
            localePTEntry.add("tr", "Portekizce (Portekiz)");
            localePTEntry.add("da", "Portugisisk (Portugal) ");
            localePTEntry.add("hr", "Portugalski (Portugal) ");
            localePTEntry.add("el", "Πορτογαλικά (Πορτογαλία) ");
            localePTEntry.add("ar", "البرتغالية (البرتغال)");
            // The last put of the initializer; after it the map holds nine keys: EN_GB, EN_US,
            // HI_IN, IT, FR, FR_CA, DE_CH, ES_US and PT_PT.
            localeNames.put("PT_PT", localePTEntry);
        }

        /**
         * Lookup a locale
         *
         * @param fileName The locale entry key
         * @return The LocaleEntry or a new LocaleEntry if not found
         */
        public static LocaleEntry lookupNames(String fileName) {
            // The key is matched exactly and case-sensitively through HashMap, so "en_gb" misses
            // where "EN_GB" hits, and a null key also misses because none was put. A hit returns
            // the same stored instance on every call. A miss constructs a new LocaleEntry each
            // time and never stores it, so two misses yield two distinct objects and the map is
            // never changed.
            return localeNames.containsKey(fileName) ? localeNames.get(fileName) : new LocaleEntry();
        }
    }

    /**
     * Locations of the downloadable packs and dictionaries.
     */
    public static class DownloadUrls {

        /**
         * Every field here is public, static and not final, so any code can reassign it at run
         * time. Each named pack has a zip field paired with a preview image field.
         */
        public static String techZipUrl =
                "http://203.0.113.10:108/tech.zip";
        public static String techPngUrl =
                "http://203.0.113.10:108/tech.png";

        public static String purgitZipUrl =
                "http://203.0.113.10:108/purgit.zip";
        public static String purgitPngUrl =
                "http://203.0.113.10:108/purgit.png";

        public static String skweedZipUrl =
                "http://203.0.113.10:108/skweed.zip";
        public static String skweedPngUrl =
                "http://203.0.113.10:108/skweed.png";

        public static String transZipUrl =
                "http://203.0.113.10:108/trans.zip";
        public static String transPngUrl =
                "http://203.0.113.10:108/trans.png";

        public static String gldrZipUrl =
                "http://203.0.113.10:108/gldr.zip";
        public static String gldrPngUrl =
                "http://203.0.113.10:108/gldr.png";

        public static String coolgirlZipUrl =
                "http://203.0.113.10:108/Coolgirl.zip";
        public static String coolgirlPngUrl =
                "http://203.0.113.10:108/Coolgirl.png";

        public static String corgiZipUrl =
                "http://203.0.113.10:108/Corgi.zip";
        public static String corgiPngUrl =
                "http://203.0.113.10:108/Corgi.png";

        public static String starZipUrl =
                "http://203.0.113.10:108/Star.zip";
        /**
         * The only preview stored as a .jpg; every other pack preview in this class ends in .png.
         */
        public static String starJpgUrl =
                "http://203.0.113.10:108/Star.jpg";

        public static String womanZipUrl =
                "http://203.0.113.10:108/Woman.zip";
        public static String womanPngUrl =
                "http://203.0.113.10:108/Woman.png";

        /**
         * Each dictionary path is a leading segment, then "--", then a locale suffix. FR and FR_CA
         * share one leading segment, as do DE and DE_CH and ES and ES_US, and differ only in that
         * suffix.
         */
        public static String ptPtDirUrl =
                "http://203.0.113.10:108/22d96cdfd8fc0896e03e92150547a021--PT_PT.dir";
        public static String hiDirUrl =
                "http://203.0.113.10:108/74edf047d9b3bd9497f400e5f7ac3f62--HI.dir";
        public static String frDirUrl =
                "http://203.0.113.10:108/73228000c943e84d183039af30f6c0cd--FR.dir";
        public static String frCaDirUrl =
                "http://203.0.113.10:108/73228000c943e84d183039af30f6c0cd--FR_CA.dir";
        public static String enGbDirUrl =
                "http://203.0.113.10:108/ae38f72f42f8b960c41e076cc22ebdd2--EN_GB.dir";
        public static String deDirUrl =
                "http://203.0.113.10:108/e64c0be241af0b44962cb42df792fe6d--DE.dir";
        public static String deChDirUrl =
                "http://203.0.113.10:108/e64c0be241af0b44962cb42df792fe6d--DE_CH.dir";
        public static String esDirUrl =
                "http://203.0.113.10:108/f932070b0d5ae5f3c60105159f15d005--ES.dir";
        public static String esUsDirUrl =
                "http://203.0.113.10:108/f932070b0d5ae5f3c60105159f15d005--ES_US.dir";
    }

    /**
     * The display names of the theme packs.
     */
    public static class PackLookup {
        /**
         * A set of mappings from pack id to the pack's display names
         */
        final static Map<String, LocaleEntry> packs = new HashMap<>();

        static {
            // Fills the pack map once at class initialization. Each pack gets its own LocaleEntry
            // holding only an "en" display name, stored under a lower-case id.
            LocaleEntry coolgirlPackEntry = new LocaleEntry();
            coolgirlPackEntry.add("en", "CoolGirl");
            packs.put("coolgirl", coolgirlPackEntry);

            LocaleEntry corgiPackEntry = new LocaleEntry();
            corgiPackEntry.add("en", "Corgi");
            packs.put("corgi", corgiPackEntry);

            LocaleEntry starPackEntry = new LocaleEntry();
            starPackEntry.add("en", "Star");
            packs.put("star", starPackEntry);

            LocaleEntry womanPackEntry = new LocaleEntry();
            womanPackEntry.add("en", "Woman");
            packs.put("woman", womanPackEntry);
        }

        /**
         * findPack never reads this field, so assigning it has no effect on pack lookups.
         */
        public static String defaultLocaleTag = "EN_GB";

        /**
         * Look up a pack
         *
         * @param languageTag The pack id
         * @return The pack or a new entry if not found
         */
        public static LocaleEntry findPack(String languageTag) {
            // Matching is exact and case-sensitive, so "corgi" hits while "Corgi" misses. Ids with
            // no entry, such as "tech", get a freshly constructed LocaleEntry that is not stored.
            // A hit returns the same shared instance on every call.
            return packs.containsKey(languageTag) ? packs.get(languageTag) : new LocaleEntry();
        }
    }

    /**
     * The punctuation character codes: '.', ',', '?' and '!'
     */
    public static class PunctuationCodes {
        /**
         * final fixes only the reference; the ArrayList itself stays mutable, so any caller can
         * add or remove codes. Membership checks such as contains(46) autobox the int and compare
         * with equals, and the list keeps insertion order, so 46 sits at index 0 and 33 at index
         * 3.
         */
        public static final List<Integer> punctuationCodes = new ArrayList<>();

        static {
            // The list was just created empty, and this block runs once when the class
            // initializes, so after it the list holds exactly these four codes in this order.
            punctuationCodes.clear();
            punctuationCodes.add(46);
            punctuationCodes.add(44);
            punctuationCodes.add(63);
            punctuationCodes.add(33);
        }
    }

    /**
     * @param code A code
     * @return A user-friendly label
     */
    public static String keyLabel(int code) {
        // Named labels come first: most are negative codes, while 32, 9 and 10 are the ASCII
        // space, tab and line feed. A switch jumps straight to the matching case, so the order of
        // these cases does not change any result. Every other code falls to default, which picks
        // an escape form or the character itself by numeric range.
        switch (code) {
            case -4:
                return "text";
            case -6:
                return "settings";
            case -3:
                return "symbol";
            case -11:
                return "emoji";
            case -10:
                return "languageSwitch";
            case -15:
                return "unspec";
            case -31:
                return "notes";
            case -8:
                return "actionNext";
            case -9:
                return "actionPrevious";
            case -1:
                return "shift";
            case -2:
                return "capslock";
            case -7:
                return "shortcut";
            case 32:
                return "space";
            case -14:
                return "alpha";
            case -5:
                return "delete";
            case 9:
                return "tab";
            case 10:
                return "enter";
            case -12:
                return "shiftEnter";
            default:
                // Negative and control codes fall into the first branch
                if (code < 0x20) {
                    return String.format("\\u%02X", code);
                } else if (code < 0x100) {
                    // Codes 32 to 255 come back as the character itself; for example, 65 gives "A"
                    // and 0xE9 gives "é".
                    return String.format("%c", code);
                } else if (code < 0x10000) {
                    return String.format("\\u%04X", code);
                }
                // Reached for codes of 0x10000 and above, with a capital U. The width of five is a
                // minimum, so 0x1F600 gives "\U1F600" and 0x10FFFF gives the six-digit "\U10FFFF".
                return String.format("\\U%05X", code);
        }
    }

    public static boolean isNonNegative(int code) {
        // Zero counts as non-negative. Every named special key in keyLabel except space, tab and
        // enter has a negative code and returns false here, while 32, 9 and 10 return true.
        return code >= 0;
    }

    /**
     * @param code A code
     * @return Whether the code is the space character or above
     */
    public static boolean isPrintable(int code) {
        // The boundary matches keyLabel's first range test at 0x20: tab 9 and enter 10 return
        // false, space 32 returns true, and every negative code returns false.
        return code >= 32;
    }

}
