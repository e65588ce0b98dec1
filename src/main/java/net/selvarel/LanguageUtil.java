/*
 * Holds static tables keyed by language code, filled once when the class loads, and answers
 * questions against them: flag drawables, English display names, complex-script and unsupported
 * languages, a fixed display priority, and overrides that map package ids to locale strings.
 * Localized names come from a LocaleEntry table through a fallback chain that ends at the "zz"
 * entry, then "en", then a caller default. sortLanguages orders language package records by
 * langPriority and then moves the record matching the device locale to the front. That locale
 * comes from the MainApp instance's resources through getCurrentLocale.
 */
package net.selvarel;

import android.content.Context;
import android.text.TextUtils;

import com.fennotix.MainApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import emoji.input.freekeyboard.R;

public class LanguageUtil {
	/**
	 * Keys are lowercase codes and some include a region; several codes share one drawable id.
	 */
	static final HashMap<String, Integer> languageFlagIds;
	/**
	 * Entries are matched case-insensitively by isNotComplexScript, so the mixed-case "te_IN"
	 * style entries still match "te_in".
	 */
	static final List<String> complexScriptLangs;
	/**
	 * Checked case-insensitively by isSupportedLang; a code can be listed here and still have a
	 * flag or a priority slot.
	 */
	static final List<String> unsupportedLangs;
	/**
	 * Every key must be lowercase, because getDisplayName lowercases its argument before the
	 * lookup; a key with capitals could never be found.
	 */
	static final HashMap<String, String> displayNames;
	/**
	 * The list order is the order sortLanguages gives to records; codes are compared
	 * case-insensitively with each record's getLang().
	 */
	static ArrayList<String> langPriority;
    final static Logger logger = LoggerFactory.getLogger("LanguageUtil");

	/**
	 * Keys are package record ids, values are the uppercase locale strings they should be compared
	 * as against the device locale.
	 */
	private final static HashMap<String,String> regionOverrides;
	static {
		// All tables below are filled here once, before any static method can read them.
		languageFlagIds = new HashMap<String, Integer>();
		languageFlagIds.put("en_gb", R.drawable.ain);
		languageFlagIds.put("in", R.drawable.ais);
		languageFlagIds.put("en_in", R.drawable.ain);
		languageFlagIds.put("en_us", R.drawable.aik);
		languageFlagIds.put("es", R.drawable.aj8);
		languageFlagIds.put("es_419", R.drawable.aj8);
		languageFlagIds.put("es_us", R.drawable.aj8);
		languageFlagIds.put("hi", R.drawable.air);
		languageFlagIds.put("pt_br", R.drawable.aj1);
		languageFlagIds.put("pt_pt", R.drawable.aj1);
		languageFlagIds.put("de", R.drawable.aim);
		languageFlagIds.put("de_ch", R.drawable.aim);
		languageFlagIds.put("fr", R.drawable.ail);
		languageFlagIds.put("fr_ca", R.drawable.ail);
		languageFlagIds.put("fr_ch", R.drawable.ail);
		languageFlagIds.put("it", R.drawable.ait);
		languageFlagIds.put("it_ch", R.drawable.ait);
		languageFlagIds.put("ru", R.drawable.aj3);
		languageFlagIds.put("cs", R.drawable.aie);
		languageFlagIds.put("bn", R.drawable.aia);
		languageFlagIds.put("tr", R.drawable.aja);
		languageFlagIds.put("da", R.drawable.aig);
		languageFlagIds.put("hr", R.drawable.aid);
		languageFlagIds.put("el", R.drawable.aio);
		languageFlagIds.put("ar", R.drawable.ai9);
		languageFlagIds.put("ur", R.drawable.ajd);
		languageFlagIds.put("nl", R.drawable.aiw);
		languageFlagIds.put("vi", R.drawable.aje);
		languageFlagIds.put("fa", R.drawable.aix);
		languageFlagIds.put("ro", R.drawable.aj2);
		languageFlagIds.put("sr", R.drawable.aj4);
		languageFlagIds.put("sr_419", R.drawable.aj5);
		languageFlagIds.put("pl", R.drawable.aj0);
		languageFlagIds.put("az", R.drawable.ai_);
		languageFlagIds.put("bg", R.drawable.aiz);
		languageFlagIds.put("fil", R.drawable.aiy);
		languageFlagIds.put("iw", R.drawable.aip);
		languageFlagIds.put("lv", R.drawable.aiu);
		languageFlagIds.put("th", R.drawable.aj_);
		languageFlagIds.put("sk", R.drawable.aj6);
		languageFlagIds.put("sv", R.drawable.aj9);
        languageFlagIds.put("hu", R.drawable.aiq);
        languageFlagIds.put("uk", R.drawable.ajb);
        languageFlagIds.put("lt", R.drawable.aiv);
        languageFlagIds.put("sl", R.drawable.aj7);
        languageFlagIds.put("te", R.drawable.air);
        languageFlagIds.put("mr", R.drawable.air);
        languageFlagIds.put("ta", R.drawable.air);
		displayNames = new HashMap<String,String>();
		displayNames.put("en", "American English");
		displayNames.put("pt_pt", "Portuguese"); // Used for Portugal
		displayNames.put("hi", "Hindi");
		displayNames.put("en_us", "American English");
		displayNames.put("fr", "French");
		displayNames.put("fr_ca", "French(Canada)");
		displayNames.put("en_gb", "British English");
		displayNames.put("de", "German");
		displayNames.put("de_ch", "German(Switzerland)");
		displayNames.put("es", "Spanish");
		displayNames.put("es_us", "Spanish(America)");
		complexScriptLangs = new ArrayList<String>();
		complexScriptLangs.add("fa"); //persian
		complexScriptLangs.add("ur"); // urdu
		complexScriptLangs.add("th"); // thai
		complexScriptLangs.add("hi"); // hindi
		complexScriptLangs.add("te_IN"); //telugu
		complexScriptLangs.add("ta_IN"); //tamil
		complexScriptLangs.add("mr_IN"); //marathi
		complexScriptLangs.add("ko"); //korean
		complexScriptLangs.add("pa");
		complexScriptLangs.add("ml"); //malayalam
		complexScriptLangs.add("gu"); //gujarati
		complexScriptLangs.add("kn_in"); //kannada
		complexScriptLangs.add("si"); //sinhala
		unsupportedLangs = new ArrayList<String>();
		unsupportedLangs.add("nb"); //Norwegian
        unsupportedLangs.add("lt"); //lithuania
		unsupportedLangs.add("iw"); //Hebrew
		unsupportedLangs.add("el"); //Greek
        unsupportedLangs.add("cs"); //Czech
		unsupportedLangs.add("hi");
		unsupportedLangs.add("ar");
		unsupportedLangs.add("ur");
		unsupportedLangs.add("fa");
		unsupportedLangs.add("bn");
		unsupportedLangs.add("vi");
        unsupportedLangs.add("az"); //Azeri language
        unsupportedLangs.add("bg"); //Bulgarian
        unsupportedLangs.add("tl"); //Tagalog
		langPriority = new ArrayList<String>();
		langPriority.add("en");
		langPriority.add("en_gb");
        langPriority.add("az");
		langPriority.add("in");
		langPriority.add("cs");
		langPriority.add("da");
		langPriority.add("de");
		langPriority.add("de_ch");
		langPriority.add("en_in");
		langPriority.add("en_us");
		langPriority.add("es_419");
		langPriority.add("es");
		langPriority.add("es_us");
		langPriority.add("fil");
		langPriority.add("fr_ca");
		langPriority.add("fr");
		langPriority.add("fr_ch");
		langPriority.add("hr");
		langPriority.add("it");
		langPriority.add("it_ch");
        langPriority.add("lv");
        langPriority.add("lt");
        langPriority.add("hu");
		langPriority.add("nl");
		langPriority.add("nb");
		langPriority.add("pl");
		langPriority.add("pt_br");
		langPriority.add("pt_pt");
		langPriority.add("ro");
		langPriority.add("sk");
		langPriority.add("sl");
		langPriority.add("sr_419");
		langPriority.add("fi");
		langPriority.add("sv");
		langPriority.add("vi");
		langPriority.add("tr");
		langPriority.add("el");
        langPriority.add("bg");
        langPriority.add("kk");
		langPriority.add("ru");
		langPriority.add("sr");
		langPriority.add("uk");
		langPriority.add("iw");
		langPriority.add("ur");
		langPriority.add("ar");
		langPriority.add("fa");
		langPriority.add("mr_in");
		langPriority.add("hi");
		langPriority.add("bn");
		langPriority.add("pa");
		langPriority.add("gu");
		langPriority.add("ta_in");
		langPriority.add("te_in");
		langPriority.add("kn_in");
		langPriority.add("ml");
		langPriority.add("si");
		langPriority.add("th");
		langPriority.add("am");
		langPriority.add("ko");
		langPriority.add("my");

        // Example: a record with id "FR" gets key "FR_FR" in findDefaultLanguage, so it matches a
        // device locale of fr_FR; ids without an entry are compared as they are.
        regionOverrides = new HashMap<String,String>();
        regionOverrides.put("FR","FR_FR");
        regionOverrides.put("IT","IT_IT");
        regionOverrides.put("DE","DE_DE");
        regionOverrides.put("ES","ES_ES");
        regionOverrides.put("HI","HI_IN");
        regionOverrides.put("IN","IN_ID");
        regionOverrides.put("SR_419","SR_RS");
	}

    /**
     * Linear case-insensitive scan, so "CS" and "cs" both return false; a null lang equals nothing
     * and is reported as supported.
     */
    public static boolean isSupportedLang(String lang) {
        boolean valid = true;
        for(String unsupportedLang : unsupportedLangs) {
            if(unsupportedLang.equalsIgnoreCase(lang)) {
                valid = false;
                break;
            }
        }
        return valid;
    }

    /**
     * Lowercases with Locale.US so "EN_GB" finds "en_gb"; a code with no entry returns null, and a
     * null lang throws NullPointerException.
     */
    public static String getDisplayName(String lang) {
        return displayNames.get(lang.toLowerCase(Locale.US));
    }

    /**
     * Resolves against the current device locale, with an empty string when nothing matches.
     */
    public static String getLocalizedName(LocaleEntry item) {
        return lookupNameForLocale(item, getCurrentLocale(), "");
    }

    /**
     * Tries the exact locale key first, then special cases for four composite codes, then "zz",
     * then "en", then defaultString; a null item or name table gives defaultString.
     */
    public static String lookupName(LocaleEntry item, String locale, String defaultString) {
        String name = null;
        if(item == null || item.getNames() == null) {
            name = defaultString; //avoid null pointer exception, also to unify exception in test cases
        } else {
            Hashtable<String,String> nameTable = item.getNames();
            if (nameTable.containsKey(locale))
                name = nameTable.get(locale);
            else if("ta_in".equalsIgnoreCase(locale)) {
                name = nameTable.get("ta");
            } else if("te_in".equalsIgnoreCase(locale)) {
                name = (String) nameTable.get("te");
            } else if("es_us".equalsIgnoreCase(locale)) {
                name = (String) nameTable.get("es");
            } else if("mr_in".equalsIgnoreCase(locale)) {
                name = (String) nameTable.get("mr");
            } else if (nameTable.containsKey("zz"))
                name = nameTable.get("zz");
            else if(nameTable.containsKey("en"))
                name = nameTable.get("en");
            else
                name = defaultString;
        }
        return name;
    }

    /**
     * Same fallback chain as lookupName but starts from a Locale object: the full locale string,
     * then its language alone, then "zz", "en" and defaultLocale; a null entry, table or locale
     * gives defaultLocale.
     */
    public static String lookupNameForLocale(LocaleEntry localeNames, Locale locale, String defaultLocale) {
        String ret=null;
        if(localeNames==null || localeNames.getNames() == null || locale == null) {
            ret = defaultLocale; //avoid null pointer exception, also to unify exception in test cases
        } else {
            Hashtable<String,String> nameTable = localeNames.getNames();

            // Example: Locale("pt","BR") gives "pt_BR", which StringUtils2 normalizes before the
            // lookup; a null result skips this step.
            String lang = locale.toString();
            lang = StringUtils2.normalizeLocale(lang);
            if(lang!=null && nameTable.containsKey(lang)) {
                ret = nameTable.get(lang);
            } else {
                // Second try with only the language part, e.g. "pt", for tables that hold no
                // regional key.
                lang = locale.getLanguage();
                lang = StringUtils2.normalizeLocale(lang);
                if(lang!=null && nameTable.containsKey(lang))
                    ret = nameTable.get(lang);
                else if (nameTable.containsKey("zz"))
                    ret = nameTable.get("zz");
                else if(nameTable.containsKey("en"))
                    ret = nameTable.get("en");
                else
                    ret = defaultLocale;
            }
        }
        return ret;
    }

    /**
     * Returns the static map itself, so changes made by a caller alter how findDefaultLanguage
     * matches records.
     */
    public static HashMap<String,String> getRegionOverrides() {
        return regionOverrides;
    }

	/**
	 * Example: input [xx, fr, en] on an fr_FR device with a record id "FR" gives [fr, en, xx],
	 * because the priority pass yields [en, fr, xx] and the device-locale match is moved to the
	 * front. The result is a new list and the argument is not modified.
	 */
	public static List<LanguagePackageRecord> sortLanguages(List<LanguagePackageRecord> languagePackages) {
		List<LanguagePackageRecord> languagePackageRecords = new ArrayList<LanguagePackageRecord>();
		List<LanguagePackageRecord> defaultLanguagePackageRecords = null;
		// Working copy so the removals below leave the caller's list untouched.
		List<LanguagePackageRecord> otherLanguagePackageRecords = new ArrayList<LanguagePackageRecord>();
		for (LanguagePackageRecord languagePackage : languagePackages) {
			otherLanguagePackageRecords.add(languagePackage);
		}

		defaultLanguagePackageRecords = new ArrayList<LanguagePackageRecord>();

		try {
			for(String lang : langPriority){
				// Only the first record with each priority code moves; a second record with the
				// same code stays behind and ends up among the leftovers.
				for(LanguagePackageRecord languagePackage : otherLanguagePackageRecords){
					if(lang.equalsIgnoreCase(languagePackage.getLang())){
						defaultLanguagePackageRecords.add(languagePackage);
						// Removing inside the for-each is followed at once by break, so the
						// iterator is never advanced after the list changes and no
						// ConcurrentModificationException occurs.
						otherLanguagePackageRecords.remove(languagePackage);
						break;
					}
				}
			}
			// Records whose codes are not in langPriority keep their input order and follow the
			// prioritized ones.
			if (otherLanguagePackageRecords.size() > 0) {
				defaultLanguagePackageRecords.addAll(otherLanguagePackageRecords);
			}

			// The record for the device locale, if any, goes first and is removed so it is not
			// listed twice.
			LanguagePackageRecord l = findDefaultLanguage(defaultLanguagePackageRecords);
			if(l != null) {
				languagePackageRecords.add(l);
				defaultLanguagePackageRecords.remove(l);
			}
			languagePackageRecords.addAll(defaultLanguagePackageRecords);
		} catch (Exception e) {
			// After a failure the method returns whatever was already added, which may be an empty
			// list.
			ErrorReporter.report(e);
		}

		return languagePackageRecords;
	}

	/**
	 * The locale always comes from the application instance, not from the calling context.
	 */
	public static Locale getCurrentLocale() {
		return getLocaleFromContext(MainApp.getInstance());
	}

    /**
     * A null context also ends in the catch, because the NullPointerException is caught, so the
     * result falls back to Locale.getDefault().
     */
    public static Locale getLocaleFromContext(Context context){
        Locale current = null;
        try{
            current = context.getResources().getConfiguration().locale;
        }catch(Exception e)//if can't get the locale, fall back to the default locale
        {
            e.printStackTrace();
            current = Locale.getDefault();
        }
        return current;
    }

	/**
	 * Two passes: first the full uppercase locale string, e.g. "FR_FR", against record ids mapped
	 * through regionOverrides; if nothing matches, the bare uppercase language, e.g. "FR", against
	 * getLang(). Returns null when neither pass matches.
	 */
	private static LanguagePackageRecord findDefaultLanguage(List<LanguagePackageRecord> languagePackageRecords) {
		Locale current = getCurrentLocale();
		// An empty locale string is replaced by KeyCodes.LocaleNames.defaultLocale, which is also
		// what triggers the log line below.
		String defaultName = TextUtils.isEmpty(current.toString()) ? KeyCodes.LocaleNames.defaultLocale
				: current.toString().toUpperCase(Locale.US);
		if (TextUtils.equals(defaultName, KeyCodes.LocaleNames.defaultLocale)) {
			logger.info("onConfigOrNetChange: Lang is default:" + current);
		}

		LanguagePackageRecord defaultLang = CollectionUtils.findByKey(languagePackageRecords, defaultName,
				new CollectionUtils.KeyExtractor<LanguagePackageRecord, String>() {
					@Override
					public String getKey(LanguagePackageRecord record) {
						// A null record yields a null key; otherwise the override value is used
						// when present, else the raw id.
						return record != null ? regionOverrides.get(record.getId()) == null ? record.getId() : regionOverrides.get(record.getId())
								: null;
					}
				});

		if(defaultLang == null ){
			defaultName = TextUtils.isEmpty(current.getLanguage()) ? KeyCodes.LocaleNames.defaultLocale
					: current.getLanguage().toUpperCase(Locale.US);
			defaultLang = CollectionUtils.findByKey(languagePackageRecords, defaultName,
					new CollectionUtils.KeyExtractor<LanguagePackageRecord, String>() {
						@Override
						public String getKey(LanguagePackageRecord record) {
							return record.getLang();
						}
					});
		}

		return defaultLang;
	}

	/**
	 * Builds a LocaleEntry from a JSON object of locale to name; a null object gives an empty
	 * entry. Example: {"en":"English","fr":null} stores only "en".
	 */
	public static LocaleEntry parseNameMap(JSONObject obj){
		LocaleEntry localeEntry = new LocaleEntry();
		if(obj!=null) {
			Iterator<String> keys = obj.keys();
			while(keys!=null && keys.hasNext()) {
				String key = keys.next();
				// Keys whose value is JSON null are skipped; non-string values are stored as their
				// string form through optString.
				String val = obj.isNull(key) ? null : obj.optString(key,null);
				if(val!=null) {
					localeEntry.put(key,val);
				}
			}
		}
		return localeEntry;
	}

	/**
	 * Returns false if the language is in the complex script list.
	 */
	public static boolean isNotComplexScript(String lang) {
        // A null lang equals no entry, so it is reported as not complex.
        boolean valid = true;
        for(String complexLang : complexScriptLangs) {
			if(complexLang.equalsIgnoreCase(lang)) {
                valid = false;
                break;
            }
		}
		return valid;
	}
}
