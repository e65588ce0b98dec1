/*
 * Keeps the keyboard's language packages, selected input language and per-language layouts in
 * step. Package records come from bundled assets, a built-in list of downloadable packages and a
 * server response; they are merged into the database and held in memory, sorted to favour the
 * device locale. Records that are checked and have a local file form the available languages, and
 * `currentIndex` into that list picks the active `InputMethodSubtype` from a map keyed by
 * upper-case locale. The chosen locale is saved to shared preferences. `init` must run first: it
 * stores the context, fills the subtype map, starts a daily refresh and registers download
 * callbacks that write results back into the records. Dictionaries are loaded per locale under a
 * lock, and the most recent one is cached until another locale is asked for.
 */
package net.selvarel;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.inputmethod.InputMethodSubtype;

import com.google.gson.Gson;
import com.fennotix.MainApp;
import com.fennotix.core.dict.LatinIME;
import net.selvarel.DownloadManager.DownloadItem;
import net.selvarel.DownloadManager.DownloadListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as an app component: `getInstance` fetches it by class from the application object,
 * and `getName` supplies its module name.
 */
public class LanguageManager implements ComponentModule {
	static final Logger LOG = LoggerFactory.getLogger("LanguageMgr");

	/**
	 * Used only by `asyncLoadDictionary`, so dictionary loads run off the caller's thread.
	 */
	final TaskExecutor executor = new TaskExecutor("LanguageMgr", 0, 1);
	/**
	 * Passed to every broadcast helper call, and used to deliver subtype changes to the input
	 * method on the main thread.
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	Context context;
	/**
	 * Keys are bare upper-case language codes and values add a region, for example `"FR"` maps to
	 * `"FR_FR"`.
	 */
	private static final HashMap<String, String> localeAliases = new HashMap<String, String>();

	static {
		localeAliases.put("FR", "FR_FR");
		localeAliases.put("IT", "IT_IT");
		localeAliases.put("DE", "DE_DE");
		localeAliases.put("ES", "ES_ES");
		localeAliases.put("HI", "HI_IN");
		localeAliases.put("IN", "IN_ID");
	}

	/**
	 * Replaced as a whole by `updateLanguageRecords` with a list sorted by `sortByLocaleMatch`.
	 * Readers that need a stable view take a copy through `getLanguageRecords`.
	 */
	List<LanguagePackageRecord> languageRecords = new ArrayList<LanguagePackageRecord>();// 所有带配置信息的语言
	/**
	 * Stays null until `selectLanguageIndex` first runs. While it is null, `getCurrentSubtype`
	 * uses the saved locale string directly as the map key.
	 */
	private List<LanguagePackageRecord> availableLanguages;// 可供输入的语言，已checked并且有本地文件
	/**
	 * Index into `availableLanguages`. An out-of-range value makes `getCurrentSubtype` fall back
	 * to `getDefaultSubtype`.
	 */
	private int currentIndex = 0;
	/**
	 * Keyed by upper-case locale such as `"EN_US"`. Filled by `SubtypeStore.populateSubtypes` in
	 * `init`; `setSubtypeLayout` swaps entries for rebuilt subtypes.
	 */
	private Map<String, InputMethodSubtype> subtypesByLocale = new HashMap<String, InputMethodSubtype>();
	/**
	 * Upper-case locale to the layout labels offered for it. The first label is the fallback used
	 * by `getLayoutName`.
	 */
	private final Map<String, List<String>> layoutsByLanguage = new HashMap<String, List<String>>();
	/**
	 * Layout label to internal layout name, for example `"azerty accentué"` to `"azerty_fr"`.
	 */
	private final Map<String, String> layoutNames = new HashMap<String, String>();
	/**
	 * Matches records by id. For bundled packages the id is the upper-cased language part of the
	 * asset name.
	 */
	final CollectionUtils.KeyExtractor<LanguagePackageRecord, String> idKeyExtractor = new CollectionUtils.KeyExtractor<LanguagePackageRecord, String>() {
		@Override
		public String getKey(LanguagePackageRecord languagePackageRecord) {
			return languagePackageRecord != null ? languagePackageRecord.getId() : null;
		}
	};
	/**
	 * Serialises the check-and-swap of `currentDictionary` and `lastLocale` in `loadDictionary`.
	 */
	private Object lock = new Object();
	private Dictionary currentDictionary = null;
	/**
	 * Holds `toString()` of the locale that produced `currentDictionary`; it is compared ignoring
	 * case.
	 */
	private String lastLocale = null;
	/**
	 * Both values are only written by `setRefreshState` and read back through their getters.
	 */
	private boolean forceRefresh = false;
	private String requestTag = "";
	boolean languageInitialized = false;

	/**
	 * The three fields below are set by `loadDictionaryByLang` whenever it finds a matching
	 * record. `currentDictVersion` becomes -1 when that load returns null.
	 */
	String currentLanguage;
	String currentMd5;
	int currentDictVersion = 0;
	/**
	 * Lower-case language to the path of its unpacked swype directory. `initLocalLanguages`
	 * replaces the whole map; `loadDictionaryFile` reads it.
	 */
	static Map<String, String> swypeDictPaths = new HashMap<String, String>();

	/**
	 * The no-argument `Handler` constructor binds to the looper of the thread that builds the
	 * manager. Each message it handles starts the daily refresh schedule.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 通过msg传递过来的参数获取任务ID
			Bundle b = msg.getData();
			int taskId = b.getInt("req_times");
			scheduleNormalRequest();
		}
	};

	/**
	 * Any exception, including a null subtype when no map entry matches, yields an empty string.
	 */
	public static String getCurrentLocale() {
		String value = "";

		try {
			InputMethodSubtype subtype = getInstance().getCurrentSubtype();
			value = subtype.getLocale();
		} catch (Exception e) {
		}

		return value;
	}

	public boolean hasAvailableLanguages() {
		return CollectionUtils.size(availableLanguages) >= 1;
	}

	public static boolean isSwypeAvailable(String ime) {
		return swypeDictPaths.containsKey(ime);
	}

	/**
	 * The directory name is the asset name itself, so its existence tells `initLocalLanguages`
	 * that this exact asset was already unpacked.
	 */
	public static String getSwypeFilePath(Context context, String assetName) {
		return context.getDir("languages_swype", Context.MODE_PRIVATE).getAbsolutePath() + "/" + assetName;
	}

	/**
	 * On a cache hit the callback runs on the caller's thread. Otherwise `loadDictionary` runs on
	 * `executor` and calls the callback there.
	 */
	private void asyncLoadDictionary(final Locale locale, final AppLog.LoadCallback callback) {
		final String localeString = locale.toString();
		if (currentDictionary != null && localeString.equalsIgnoreCase(lastLocale)) {
			if (callback != null) {
				callback.onLoaded(currentDictionary.isInitialized());
			}
			return;
		}

		executor.execute2(new Runnable() {
			@Override
			public void run() {
				loadDictionary(locale, callback);
			}
		});
	}

	/**
	 * Copies the bundled language packages and swype files from the assets into private storage.
	 */
	private void initLocalLanguages(Database database) throws IOException {
		AssetManager assetManager = context.getResources().getAssets();
		final Locale locale = Locale.getDefault();
		final String lcLocale = StringUtils2.toLowerCase(locale.toString());
		final String lcLanguage = StringUtils2.toLowerCase(locale.getLanguage());


		// Existing database rows, used to match each bundled package to its record by id.
		List<LanguagePackageRecord> languageRecords_01 = SkinPackageRecordBase.loadAll(database, LanguagePackageRecord.class);

		if (languageRecords_01 != null) {
			for (int i = 0; i < languageRecords_01.size(); i++) {
				LanguagePackageRecord record_01 = languageRecords_01.get(i);
			}
		}
		final String langsDirPath = "langs";
		int index = 0;
		// Asset names are read as `<md5>--<lang>`. For example, `"abc--en_us"` gives md5 `"abc"`
		// and id `"EN_US"`; names without `--` are skipped.
		for (String langAssetName : assetManager.list(langsDirPath)) {
			index++;
			if (StringUtils2.isEmpty(langAssetName)) {
				continue;
			}
			String[] sp = langAssetName.split("--");
			if (sp == null || sp.length < 2) {
				continue;
			}
			String md5 = sp[0].toLowerCase(Locale.US);
			String lang = sp[1].toUpperCase(Locale.US);
			String assetPath = langsDirPath + "/" + langAssetName;
			LanguagePackageRecord find = CollectionUtils.find(languageRecords_01, lang, idKeyExtractor);
			if (find != null) {
				languageRecords_01.add(find);
			}
			InputStream is = null;
			FileOutputStream fos = null;
			// The local file is named by the package md5. A bundled package with new content
			// therefore gets a new file, while an unchanged one is reused without copying.
			String path = getLanguageFilePath(md5);
			File localFile = new File(path);
			// The copy goes to a `.tmp` file that is renamed afterwards, so an interrupted copy
			// never sits under the final name.
			File tmpfile = new File(localFile.getPath() + ".tmp");
			// Remains 0 when the file already existed, because nothing was copied this time.
			long totalLength = 0;
			if (!localFile.exists()) {
				try {
					is = assetManager.open(assetPath);
					fos = new FileOutputStream(tmpfile);
					final int bufferSize = 32 * 1024;
					long length = IoUtils.copy(is, fos, bufferSize);
					totalLength = length;
					tmpfile.renameTo(localFile);
					LOG.info("initLocalLanguagePackages copy file:" + assetPath);
				} finally {
					IoUtils.closeQuietly((Closeable) is);
					IoUtils.closeQuietly(fos);
				}
			}
			String sourceUrl = "assets://" + assetPath;
			DownloadInfo downloadInfo = new DownloadInfo("0", sourceUrl, md5, totalLength, System.currentTimeMillis(), 0);
			LanguageSpec spec = new LanguageSpec(0,lang, KeyCodes.LocaleNames.lookupNames(lang), BundledPackageVersion.INSTANCE.getId(), 0, downloadInfo);
			Vector<LanguageSpec> specs = new Vector<LanguageSpec>(1);
			specs.add(spec);
			// Merges this one spec into the database. The records are then reloaded so the next
			// lookup sees the row just written.
			SkinPackageRecordBase.syncRecordsChecked(database, specs, languageRecords_01, LanguageSpec.class, LanguagePackageRecord.class, true);
			LOG.info("initLocalLanguagePackages updateRecordList:" + toJsonString(spec));
			languageRecords_01 = SkinPackageRecordBase.loadAll(database, LanguagePackageRecord.class);
			LanguagePackageRecord packageRecord = CollectionUtils.find(languageRecords_01, lang, idKeyExtractor);
			if ( packageRecord!= null) {
				// Marking it checked and storing its local path is what lets
				// `filterCheckedWithLocalPath` count it as an available language.
				packageRecord.setChecked(true);
				packageRecord.saveLocalPath(database, getLanguageFilePath(packageRecord.getMd5()));
				LOG.info("initLocalLanguagePackages onPackageDownloadSuccess:" + toJsonString(packageRecord));
			}
		}

		// Unpack the bundled swype files
		final String swypeDir = langsDirPath + "/swype";
		Map<String, String> swypePaths = new HashMap<String, String>();
		for (String swypeAssetName : assetManager.list(swypeDir)) {
			if (StringUtils2.isEmpty(swypeAssetName)) {
				continue;
			}
			String[] sp = swypeAssetName.split("--");
			if (sp == null || sp.length < 2) {
				continue;
			}
			// The language keeps its case in the asset name, but the map key is lower-cased to
			// match the lookup in `loadDictionaryFile`.
			String lang = sp[1];
			final String lcLang = StringUtils2.toLowerCase(lang);
			final String md5 = StringUtils2.normalize(sp[0]);
			String assetPath = swypeDir + "/" + swypeAssetName;
			String path = getSwypeFilePath(context, swypeAssetName);
			File localFile = new File(path);
			// An already unpacked directory is registered without unzipping again.
			if (localFile.exists()) {
				swypePaths.put(lcLang, path);
				continue;
			}
			InputStream is = null;
			String tmpPath = path + ".tmp";
			File tmpFile = new File(tmpPath);
			try {
				// A `.tmp` left by an interrupted unzip is removed first, so stale entries don't
				// mix into the new directory.
				if (tmpFile.exists()) {
					// delete recursive
					FileHelper.deleteRecursive(tmpFile);
				}
				is = assetManager.open(assetPath);
				ZipUtils.unzip(is, tmpFile);
				tmpFile.renameTo(localFile);
				swypePaths.put(lcLang, path);
			} catch (Exception e) {
				LOG.warn("unzip swype: ", e);
			} finally {
				IoUtils.closeQuietly((Closeable) is);
			}
		}

		// Assigning the finished map in one step means readers see either the old map or the
		// complete new one.
		swypeDictPaths = swypePaths;
	}

	/**
	 * Null prints as `"null"`. If Gson throws, the object's own `toString` is used instead; `obj`
	 * is non-null on that path.
	 */
	static String toJsonString(Object obj) {
		String value;
		try {
			value = obj == null ? "null" : new Gson().toJson(obj);
		} catch (Throwable e) {
			value = obj.toString();
		}
		return value;
	}

	/**
	 * Path of a language package file inside the private languages directory.
	 */
	public String getLanguageFilePath(String lang) {
		return context.getDir("languages", Context.MODE_PRIVATE).getAbsolutePath() + "/" + lang;
	}

	/**
	 * Returns a new sorted list and leaves the argument unchanged. Ranking uses the device default
	 * locale; with no default locale the copy keeps the input order.
	 */
	public static List<LanguagePackageRecord> sortByLocaleMatch(List<LanguagePackageRecord> languageRecords_01) {
		if (languageRecords_01 == null) {
			return null;
		}
		ArrayList<LanguagePackageRecord> newLanguageRecords = new ArrayList<LanguagePackageRecord>();
		newLanguageRecords.addAll(languageRecords_01);

		Locale locale = Locale.getDefault();
		if (locale != null) {
			final String fullLang = StringUtils2.normalize(locale.toString());
			final String locLang = StringUtils2.normalize(locale.getLanguage());
			final String locCountry = StringUtils2.normalize(locale.getCountry());
			Map<String, Long> myLoc = new HashMap<String, Long>();
			Map<LanguagePackageRecord, Long> loc = new HashMap<LanguagePackageRecord, Long>();
			for (LanguagePackageRecord record : languageRecords_01) {
				if (record != null) {
					// Reverse position, so earlier records rank higher. With 3 records the first
					// gets 2 and the last gets 0; `indexOf` uses the first equal occurrence.
					long position = languageRecords_01.size() - languageRecords_01.indexOf(record) - 1;
					loc.put(record, position);
					if (record.getLang() != null) {
						String lang = StringUtils2.normalize(record.getLang());
						String[] sp = lang.split("_");
						if (sp != null && sp.length > 0) {
							String loc_lang = sp[0];
							// Keeps the position of the first record seen for each language
							// prefix. Since positions fall as the loop advances, that is the
							// highest one for the prefix.
							if (!myLoc.containsKey(loc_lang)) {
								myLoc.put(loc_lang, position);
							}
						}
					}
				}
			}
			// Score: full locale match, then language, then country, then original position
			Map<LanguagePackageRecord, Long> _loc = new HashMap<LanguagePackageRecord, Long>();
			for (LanguagePackageRecord record : languageRecords_01) {
				if (record != null) {
					if (record.getLang() == null) {
						_loc.put(record, 0L);
						continue;
					}
					String lang = StringUtils2.normalize(record.getLang());
					String[] sp = lang.split("_");
					if (sp != null && sp.length > 0) {
						String loc_lang = sp[0];
						String loc_country = "";
						if (sp.length >= 2)
							loc_country = sp[1];
						Long mLong = myLoc.get(loc_lang);
						Long lLong = loc.get(loc_lang);
						// Worked example with device locale `fr_CA`: record `"fr_CA"` scores 10^12
						// + 10^9 + 10^6 plus its prefix position × 1000. Record `"fr"` has country
						// `""`, so it scores only 10^9 plus the same prefix term. With a
						// country-less device locale, `"fr"` would get the full-match weight
						// instead.
						long score = 1000L * 1000L * 1000L * 1000L * (loc_lang.equalsIgnoreCase(locLang) && loc_country.equalsIgnoreCase(locCountry) ? 1 : 0) + 1000L * 1000L * 1000L
								* (loc_lang.equalsIgnoreCase(locLang) ? 1 : 0) + 1000L * 1000L * (loc_country.equalsIgnoreCase(locCountry) ? 1 : 0) + (mLong != null ? mLong : 0) * 1000
								+ (lLong != null ? lLong : 0);
						_loc.put(record, score);
					} else {
						_loc.put(record, 0L);
					}
				}
			}
			// A final reference is needed for the anonymous comparator to capture.
			final Map<LanguagePackageRecord, Long> scoreByRecord = _loc;
			Collections.sort(newLanguageRecords, new Comparator<LanguagePackageRecord>() {
				@Override
				public int compare(LanguagePackageRecord o1, LanguagePackageRecord o2) {
					return compareRecords(o1, o2);
				}

				public int compareRecords(LanguagePackageRecord lhs, LanguagePackageRecord rhs) {
					long lhsScore = scoreByRecord.get(lhs);
					long rhsScore = scoreByRecord.get(rhs);
					// Higher scores sort first. Equal scores return 0, and `Collections.sort` is
					// stable, so tied records keep their input order.
					return lhsScore == rhsScore ? 0 : lhsScore > rhsScore ? -1 : 1;
				}
			});
		}

		return newLanguageRecords;
	}

	/**
	 * Drops server specs whose upper-cased language has no subtype. For example `"pt_pt"` is
	 * looked up as `"PT_PT"` among the keys filled in `init`.
	 */
	private Vector<LanguageSpec> filterSupportedLanguages(Vector<LanguageSpec> specs) {
		Vector<LanguageSpec> results = new Vector<LanguageSpec>(CollectionUtils.size((Collection<?>) specs));
		Set<String> locales = subtypesByLocale.keySet();
		for (LanguageSpec spec : specs) {
			String lang = toUpperLocale(spec.getLang());
			if (!locales.contains(lang)) {
				LOG.info("filterLocalLanguage not supported:" + lang);
				continue;
			}
			results.add(spec);
		}
		return results;
	}

	/**
	 * Loads the dictionary for the locale, reusing the current one when the locale matches.
	 *
	 * @param mLocale 语言 类似zh_CN
	 */
	public Dictionary loadDictionary(Locale mLocale, AppLog.LoadCallback callback) {
		Dictionary dict = null;
		if (mLocale == null || mLocale.toString() == null) {
			return null;
		}

		final String localeString = mLocale.toString();
		// A fast unlocked check avoids taking the lock on the common hit. It is repeated inside
		// the lock because another thread may have loaded this locale in between.
		if (currentDictionary != null && localeString.equalsIgnoreCase(lastLocale)) {
			return currentDictionary;
		}

		try {
			synchronized (lock) {
				if (currentDictionary != null && localeString.equalsIgnoreCase(lastLocale)) {
					return currentDictionary;
				}
				dict = loadDictionaryForLocale(mLocale);
				if (dict == null) {
					return null;
				}
				// The old dictionary is closed only after the new one is published, so
				// `currentDictionary` is never left pointing at a closed object.
				Dictionary oldDict = currentDictionary;
				currentDictionary = dict;
				lastLocale = mLocale.toString();

				IoUtils.closeQuietly(oldDict);
			}

			// The callback runs outside the lock, so a slow callback does not block other loads.
			// Any exception in loading or the callback makes the result null.
			if (callback != null) {
				callback.onLoaded(currentDictionary.isInitialized());
			}
			dict = currentDictionary;
		} catch (Exception e) {
			dict = null;
			e.printStackTrace();
		}
		return dict;
	}

	/**
	 * Returns the current dictionary if it matches the locale, otherwise starts loading it in the background and returns null.
	 */
	public Dictionary getOrLoadDictionary(Locale locale, AppLog.LoadCallback callback) {
		Dictionary dict = null;
		if (locale != null && locale.toString() != null) {
			String localeString = locale.toString();
			if (currentDictionary != null && localeString.equalsIgnoreCase(lastLocale)) {
				dict = currentDictionary;
			} else {
				// Returns null right away; the callback fires later on the executor thread once
				// loading finishes.
				asyncLoadDictionary(locale, callback);
			}
		}
		return dict;
	}

	/**
	 * Tries the full locale first, then the bare language, for example `"de_CH"` and then `"de"`.
	 */
	private Dictionary loadDictionaryForLocale(Locale locale) {
		Dictionary dict = loadDictionaryByLang(locale.toString());
		if (dict == null) {
			dict = loadDictionaryByLang(locale.getLanguage());
		}
		return dict;
	}

	/**
	 * @param languageCode 语言 比如:zh_CN
	 */
	Dictionary loadDictionaryByLang(String languageCode) {

		if (languageCode == null) {
			return null;
		}

		final int count = CollectionUtils.size(languageRecords);
		if (count <= 0) {
			return null;
		}

		// The first record with a local path and a matching language wins. The order set by
		// `sortByLocaleMatch` therefore decides between duplicates.
		for (LanguagePackageRecord record : languageRecords) {
			if (record == null) {
				continue;
			}

			if (!record.hasLocalPath()) {
				continue;
			}

			if (!languageCode.equalsIgnoreCase(record.getLang())) {
				continue;
			}

			InputStatHelper.recordMainDictionaryLoadStart(languageCode, record.getMd5());
			BinaryDictionary dict = loadDictionaryFile(record.getLocalPath(), languageCode);
			// These fields are updated even when the file fails to load, and the version then
			// becomes -1.
			currentLanguage = languageCode;
			currentMd5 = record.getMd5();
			currentDictVersion = (dict != null) ? dict.getVersion() : -1;
			InputStatHelper.mainDictionaryLoadEnd(languageCode, record.getMd5());

			return dict;
		}
		return null;
	}

	/**
	 * Opens a dictionary file; a zipped package is read from its unpacked ".dir" folder.
	 */
	public static BinaryDictionary loadDictionaryFile(String localPath, String lang) {
		long startTime = System.currentTimeMillis();
		try {
			File file = new File(localPath);
			BinaryDictionary dict;
			// A plain file is used directly. If swype is enabled in the keyboard config and the
			// unpacked swype directory for this language exists, the file is opened together with
			// that directory.
			if (!FileHelper.isZipFile(file)) {
				KeyboardConfig config = KeyboardSettings.getInstance().getConfig();
				File swypeFile;
				if (config != null && config.swypeEnabled && swypeDictPaths.containsKey(StringUtils2.toLowerCase(lang))
						&& (swypeFile = new File(swypeDictPaths.get(StringUtils2.toLowerCase(lang)))).exists()) {
					dict = new AssetDictionary(file.getAbsolutePath(), 0L, file.length(), false, Locale.getDefault(), "main",
							swypeFile.getAbsolutePath());
				} else {
					dict = new BinaryDictionary(file.getAbsolutePath(), 0L, file.length(), false, Locale.getDefault(), "main");
				}
			} else {
				// Zipped packages were unpacked beside the file into `.dir` by `onPostProcess`. If
				// that directory has a header file it is opened as the dictionary; otherwise the
				// first `<lang>.dict` found inside is used.
				File dir = new File(localPath + ".dir");
				if (DictionaryManager.hasHeaderFile(dir)) {
					dict = new BinaryDictionary(dir.getAbsolutePath(), 0L, dir.length(), false, Locale.getDefault(), "main");
				} else {
					File[] files = FileHelper.findFiles(dir, lang.toString() + ".dict");
					if (files != null && files.length > 0) {
						dict = new BinaryDictionary(files[0].getAbsolutePath(), 0L, files[0].length(), false, Locale.getDefault(),
								"main");
					} else {
						dict = null;
					}
				}
			}
			// A dictionary that fails `isValid` is closed and null is returned. The `finally`
			// block logs the elapsed time on every path.
			if (dict == null || dict.isValid()) {
				return dict;
			}
			LOG.error("loadDictionary:error: localPath:" + localPath + " locale:" + lang);
			IoUtils.closeQuietly(dict);
		} finally {
			LOG.info("loadDictionary used:" + (System.currentTimeMillis() - startTime) + "ms localPath:" + localPath
					+ " lc:" + lang);
		}
		return null;
	}

	public String getCurrentMd5() {
		return currentMd5;
	}

	@Override
	public String getName() {
		return "LanguageMgr";
	}

	@Override
	public void init(Context context) {
		this.context = context;
		SubtypeStore.populateSubtypes(subtypesByLocale);
		startDataRequest(0);
		// Registered under 1, the same value `startDownload` passes to `DownloadManager.download`
		// for language packages.
		DownloadManager.getInstance().addListener(1, new DownloadListener() {
			@Override
			public void onStart(DownloadItem item) {
				Intent dit = SkinPackageRecordBase.putProgressAndLength(null, item.extra, 0, item.length);
				ErrorReporter.sendBroadcast(context, mainHandler, dit, "emoji.input.freekeyboard.ACTION_LANGUAGE_DOWNLOAD_PROGRESS");
				StatUtil.FeatureStats.reportLangDownloadStart(item.extra instanceof LanguagePackageRecord ? ((LanguagePackageRecord) item.extra).getId() : "");
			}

			@Override
			public void onProgress(DownloadItem item, long progress) {
				Intent dit = SkinPackageRecordBase.putProgressAndLength(null, item.extra, progress, item.length);
				ErrorReporter.sendBroadcast(context, mainHandler, dit, "emoji.input.freekeyboard.ACTION_LANGUAGE_DOWNLOAD_PROGRESS");
			}

			@Override
			public void onFailed(DownloadItem item, boolean cancelled, String errorMessage) {
				Intent dit = SkinPackageRecordBase.putCancelledAndMsg(null, item.extra, cancelled, errorMessage);
				ErrorReporter.sendBroadcast(context, mainHandler, dit, "emoji.input.freekeyboard.ACTION_LANGUAGE_DOWNLOAD_FAILED");
				StatUtil.FeatureStats.reportLangDownloadFail(item.extra instanceof LanguagePackageRecord ? ((LanguagePackageRecord) item.extra).getId() : "", cancelled);
			}

			@Override
			public boolean onPostProcess(DownloadItem item) {
				StatUtil.FeatureStats.reportLangDownloadOk(item.extra instanceof LanguagePackageRecord ? ((LanguagePackageRecord) item.extra).getId() : "");
				File localPath = new File(item.localPath);
				boolean ok;
				if (FileHelper.isZipFile(localPath)) {
					// unzip
					File dst = new File(item.localPath + ".dir");
					ok = FileHelper.unzip(localPath, dst);
				} else {
					ok = true;
				}
				if (ok) {
					LOG.debug("onPostProcess:updateDbOnSuccess");
					updateDbOnSuccess(item);
				}
				return ok;
			}

			@Override
			public void onSuccess(DownloadItem item) {
				try {
					if (item.extra instanceof LanguagePackageRecord) {
						final LanguagePackageRecord rcd = ((LanguagePackageRecord) item.extra);
						// Synchronises on the manager, the same monitor `getLanguageRecords` and
						// `updateLanguageRecords` hold, so the in-memory records are not swapped
						// while being updated.
						synchronized (LanguageManager.this) {
							rcd.syncLocalDownloads(languageRecords);
						}
						ImeServiceApi.getInstance().reportEvent(EventKeys.LANGUAGE_DOWNLOAD_SUCCESS, rcd.getId());

						Intent dit = SkinPackageRecordBase.putIdExtra(null, item.extra);
						ErrorReporter.sendBroadcast(context, mainHandler, dit, "emoji.input.freekeyboard.ACTION_LANGUAGE_DOWNLOAD_SUCCESS");

						// The selection is rebuilt on the common executor, so a newly downloaded
						// and checked package can join `availableLanguages`.
						reloadSelectedLanguage(rcd.getId());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			void updateDbOnSuccess(final DownloadItem item) {
				try {
					if (item.extra instanceof LanguagePackageRecord) {
						final LanguagePackageRecord rcd = ((LanguagePackageRecord) item.extra);
						rcd.saveLocalPath(DbManager.getInstance().getMainDb(), item.localPath);
						LOG.info("updateDbOnSuccess: id:" + rcd.getId() + " localPath:" + item.localPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Registers the built-in downloadable packages. Each spec pairs a numeric id with the same id
	 * string in its `DownloadInfo`, a target language and an expected md5 and length. These specs
	 * are merged into the database with `syncRecordsChecked`, like the bundled ones.
	 */
	private void initNetLanguages(Database database) {
		LOG.debug("initNetLanguagePackages");
		List<LanguagePackageRecord> oldPackageRecords = SkinPackageRecordBase.loadAll(database, LanguagePackageRecord.class);
		LOG.debug("oldPackageRecords size : " + oldPackageRecords.size());

		Vector<LanguageSpec> specs = new Vector<LanguageSpec>();

		String infoFileMd5 = "22d96cdfd8fc0896e03e92150547a021";
		long infoFileLength = 1092060L;
		DownloadInfo downloadInfo = new DownloadInfo("2", KeyCodes.DownloadUrls.ptPtDirUrl, infoFileMd5, infoFileLength, System.currentTimeMillis(), 0);
		LanguageSpec lanSpec = new LanguageSpec(2,"pt_pt", KeyCodes.LocaleNames.lookupNames("PT_PT"), BundledPackageVersion.INSTANCE.getId(), 0, downloadInfo);
		specs.add(lanSpec);

		String infoFileMd52 = "74edf047d9b3bd9497f400e5f7ac3f62";
		long infoFileLength2 = 492296L;
		DownloadInfo downloadInfo2 = new DownloadInfo("3", KeyCodes.DownloadUrls.hiDirUrl, infoFileMd52, infoFileLength2, System.currentTimeMillis(), 0);
		LanguageSpec lanSpec2 = new LanguageSpec(3,"hi", KeyCodes.LocaleNames.lookupNames("HI_IN"), BundledPackageVersion.INSTANCE.getId(), 0, downloadInfo2);
		specs.add(lanSpec2);

		String infoFileMd53 = "73228000c943e84d183039af30f6c0cd";
		long infoFileLength3 = 1328943L;
		DownloadInfo downloadInfo3 = new DownloadInfo("5", KeyCodes.DownloadUrls.frDirUrl, infoFileMd53, infoFileLength3, System.currentTimeMillis(), 0);
		LanguageSpec lanSpec3 = new LanguageSpec(5,"fr", KeyCodes.LocaleNames.lookupNames("FR"), BundledPackageVersion.INSTANCE.getId(), 0, downloadInfo3);
		specs.add(lanSpec3);

		String infoFileMd54 = "73228000c943e84d183039af30f6c0cd";
		long infoFileLength4 = 1328943L;
		DownloadInfo downloadInfo4 = new DownloadInfo("6", KeyCodes.DownloadUrls.frCaDirUrl, infoFileMd54, infoFileLength4, System.currentTimeMillis(), 0);
		LanguageSpec lanSpec4 = new LanguageSpec(6,"fr_CA", KeyCodes.LocaleNames.lookupNames("FR_CA"), BundledPackageVersion.INSTANCE.getId(), 0, downloadInfo4);
		specs.add(lanSpec4);

		String infoFileMd55 = "ae38f72f42f8b960c41e076cc22ebdd2";
		long infoFileLength5 = 1070470L;
		DownloadInfo downloadInfo5 = new DownloadInfo("7", KeyCodes.DownloadUrls.enGbDirUrl, infoFileMd55, infoFileLength5, System.currentTimeMillis(), 0);
		LanguageSpec lanSpec5 = new LanguageSpec(7,"en_GB", KeyCodes.LocaleNames.lookupNames("EN_GB"), BundledPackageVersion.INSTANCE.getId(), 0, downloadInfo5);
		specs.add(lanSpec5);

		String infoFileMd56 = "e64c0be241af0b44962cb42df792fe6d";
		long infoFileLength6 = 1605766L;
		DownloadInfo downloadInfo6 = new DownloadInfo("8", KeyCodes.DownloadUrls.deDirUrl, infoFileMd56, infoFileLength6, System.currentTimeMillis(), 0);
		LanguageSpec lanSpec6 = new LanguageSpec(8,"de", KeyCodes.LocaleNames.lookupNames("DE"), BundledPackageVersion.INSTANCE.getId(), 0, downloadInfo6);
		specs.add(lanSpec6);

		String infoFileMd57 = "e64c0be241af0b44962cb42df792fe6d";
		long infoFileLength7 = 1605766L;
		DownloadInfo downloadInfo7 = new DownloadInfo("9", KeyCodes.DownloadUrls.deChDirUrl, infoFileMd57, infoFileLength7, System.currentTimeMillis(), 0);
		LanguageSpec lanSpec7 = new LanguageSpec(9,"de_CH", KeyCodes.LocaleNames.lookupNames("DE_CH"), BundledPackageVersion.INSTANCE.getId(), 0, downloadInfo7);
		specs.add(lanSpec7);

		String infoFileMd58 = "f932070b0d5ae5f3c60105159f15d005";
		long infoFileLength8 = 1377046L;
		DownloadInfo downloadInfo8 = new DownloadInfo("10", KeyCodes.DownloadUrls.esDirUrl, infoFileMd58, infoFileLength8, System.currentTimeMillis(), 0);
		LanguageSpec lanSpec8 = new LanguageSpec(10,"es", KeyCodes.LocaleNames.lookupNames("ES"), BundledPackageVersion.INSTANCE.getId(), 0, downloadInfo8);
		specs.add(lanSpec8);

		String infoFileMd59 = "f932070b0d5ae5f3c60105159f15d005";
		long infoFileLength9 = 1377046L;
		DownloadInfo downloadInfo9 = new DownloadInfo("11", KeyCodes.DownloadUrls.esUsDirUrl, infoFileMd59, infoFileLength9, System.currentTimeMillis(), 0);
		LanguageSpec lanSpec9 = new LanguageSpec(11,"es_US", KeyCodes.LocaleNames.lookupNames("ES_US"), BundledPackageVersion.INSTANCE.getId(), 0, downloadInfo9);
		specs.add(lanSpec9);

		SkinPackageRecordBase.syncRecordsChecked(database, specs, oldPackageRecords, LanguageSpec.class, LanguagePackageRecord.class, true);
		LOG.info("initNetLanguagePackages updateRecordList:" + toJsonString(lanSpec9));
		oldPackageRecords = SkinPackageRecordBase.loadAll(database, LanguagePackageRecord.class);

		LOG.debug("oldPackageRecords after size : " + oldPackageRecords.size());
		for (LanguagePackageRecord rcd : oldPackageRecords) {
			rcd.setChecked(true);
		}
	}

	/**
	 * Compares ignoring case, and counts a language only if a matching record has a local path.
	 */
	private boolean isLanguageDownloaded(String language) {
		for (LanguagePackageRecord record : languageRecords) {
			if (record != null && record.getLang().equalsIgnoreCase(language)) {
				if (record.hasLocalPath()) {
					return true;
				}
			}
		}
		return false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	/**
	 * Wraps to the opposite end rather than taking a modulo. With 3 languages, index 2 + 1 gives 0
	 * and 0 − 1 gives 2, but 0 + 5 also gives 0. Saving, notifying the input method and
	 * broadcasting happen only when the subtype actually changes.
	 */
	public void switchLanguageByOffset(LatinIME ime, int offset) {
		if (availableLanguages != null) {
			int i = currentIndex + offset;
			if (i >= availableLanguages.size()) {
				i = 0;
			} else if (i < 0) {
				i = availableLanguages.size() - 1;
			}
			InputMethodSubtype oldSubtype = getCurrentSubtype();
			currentIndex = i;
			InputMethodSubtype newSubtype = getCurrentSubtype();
			if (!oldSubtype.equals(newSubtype)) {
				StatUtil.reportKbChangeLang(newSubtype.getLocale());
				StatUtil.FeatureStats.reportSwitchLanguage(newSubtype.getLocale());
				saveCurrentLanguage(newSubtype.getLocale());
				ime.onCurrentInputMethodSubtypeChanged(newSubtype);
				Intent dit = new Intent();
				ErrorReporter.sendBroadcast(context, mainHandler, dit, "emoji.input.freekeyboard.LANGUAGE_CHANGED");
			}
		}
	}

	public void switchLanguage(LatinIME ime, LanguagePackageRecord language) {
		if (availableLanguages != null && language != null) {
			InputMethodSubtype oldSubtype = getCurrentSubtype();
			// A record not in the list gives -1, so `getCurrentSubtype` falls back to the default
			// subtype.
			currentIndex = availableLanguages.indexOf(language);
			InputMethodSubtype newSubtype = getCurrentSubtype();
			if (!oldSubtype.equals(newSubtype)) {
				StatUtil.reportKbChangeLang(newSubtype.getLocale());
				StatUtil.FeatureStats.reportSwitchLanguage(newSubtype.getLocale());
				saveCurrentLanguage(newSubtype.getLocale());
				if (ime != null) {
					ime.onCurrentInputMethodSubtypeChanged(newSubtype);
				}
				Intent dit = new Intent();
				ErrorReporter.sendBroadcast(context, mainHandler, dit, "emoji.input.freekeyboard.LANGUAGE_CHANGED");
			}
		}

	}

	/**
	 * Shortens the display name. `"Français (Canada)"` becomes `"Canada"`, `"English US"` becomes
	 * `"English"`, and a missing name gives `""`.
	 */
	public String getCurrentLanguageName() {
		String locale = getCurrentSubtype().getLocale();
		String name = getLanguageName(locale);
		if (name == null)
			name = "";
		else if (name.contains("(")) {
			name = name.split("\\(")[1].split("\\)")[0];
		} else if (name.contains(" ")) {
			name = name.split(" ")[0];
		}
		return name;
	}

	/**
	 * Reads the `KeyboardLayoutSet` entry from the subtype's comma-separated extra value. For
	 * example `"KeyboardLayoutSet=qwerty,AsciiCapable"` gives `"qwerty"`; null is returned when
	 * there is no such entry.
	 */
	public String getCurrentLayout() {
		String layouts = getCurrentSubtype().getExtraValue();
		if (layouts == null || layouts.equals("")) {
			return null;
		}
		String[] sparl = layouts.split(",");
		String layout = "";
		for (String s : sparl) {
			if (s.contains("KeyboardLayoutSet")) {
				layout = s;
				break;
			}
		}
		String[] layoutParts = layout.split("=");

		if (layoutParts.length > 1) {
			layout = layoutParts[1];
		} else {
			return null;
		}
		return layout;
	}

	/**
	 * Returns the localized name only when the locale equals the device language (bare code) or
	 * the full device locale. Any other match uses the English name, and no match returns `""`.
	 */
	public String getLanguageName(String locale) {
		if (locale != null) {
			for (LanguagePackageRecord record : getLanguageRecords()) {
				if (locale.equalsIgnoreCase(record.getLang())) {
					if (!locale.contains("_") && locale.equalsIgnoreCase(Locale.getDefault().getLanguage())) {
						return record.getNameWithDefault(locale);
					} else if (locale.contains("_") && locale.equalsIgnoreCase(Locale.getDefault().toString())) {
						return record.getNameWithDefault(locale);
					} else {
						return record.getNameWithDefault("en");
					}
				}
			}
		}
		return "";
	}

	/**
	 * Tries the device configuration locale, then `"EN_US"`, then the default from
	 * `InputSettings`.
	 */
	public InputMethodSubtype getDefaultSubtype() {
		Locale locale = context.getResources().getConfiguration().locale;
		InputMethodSubtype defaultSubtype = subtypesByLocale.get(toUpperLocale(locale.toString()));
		if (defaultSubtype == null) {
			defaultSubtype = subtypesByLocale.get(toUpperLocale("en_US"));
		}
		if (defaultSubtype == null) {
			defaultSubtype = InputSettings.getInstance().getDefaultSubtype();
		}
		return defaultSubtype;
	}

	/**
	 * 获取当前语言的输入法子类型，如果当前语言不可用的时候，则选取默认语言或英语的输入法子类型
	 *
	 * @return 输入法子类型
	 */
	public InputMethodSubtype getCurrentSubtype() {
		LOG.debug("getCurrentLanguage : " + loadCurrentLanguage() + ", " + currentIndex);
		InputMethodSubtype subType;
		// Before any selection exists, the saved value is used directly as the key. This works
		// because `saveCurrentLanguage` stores it upper-cased.
		if (availableLanguages == null && subtypesByLocale != null && loadCurrentLanguage() != null) {
			LOG.debug("getCurrentLanguage available is null");
			subType = subtypesByLocale.get(loadCurrentLanguage());
		} else {
			int idx = currentIndex;
			// Works on a copy, so a concurrent replacement of `availableLanguages` cannot shift
			// the list between the bounds check and `get`.
			List<LanguagePackageRecord> available = CollectionUtils.copyOf(availableLanguages);
			if (idx < 0 || available == null || available.size() == 0 || idx >= available.size()) {
				LOG.debug("getCurrentLanguage def lang index");
				subType = getDefaultSubtype();
			} else if (available.get(idx).getLang() == null) {
				LOG.debug("getCurrentLanguage def lang is null");
				subType = getDefaultSubtype();
			} else {
				LOG.debug("cur lang : " + toUpperLocale(available.get(idx).getLang()) + ", subType : " + subtypesByLocale.size());
				subType = subtypesByLocale.get(toUpperLocale(available.get(idx).getLang()));
			}
		}

		return subType;
	}

	public static LanguageManager getInstance() {
		return MainApp.getInstance().getComponent(LanguageManager.class);
	}

	/**
	 * Rebuilds the available list from checked records that have a file. If no language matches,
	 * `currentIndex` keeps its value, and `refreshSelectedSubtype` resets it to 0 beforehand.
	 */
	private synchronized void selectLanguageIndex(String language) {
		availableLanguages = SkinPackageRecordBase.filterCheckedWithLocalPath(getLanguageRecords());
		if (availableLanguages != null && language != null) {
			for (int i = 0; i < availableLanguages.size(); i++) {
				String lang = availableLanguages.get(i).getLang();
				if (lang != null && lang.equalsIgnoreCase(language)) {
					currentIndex = i;
					break;
				}
			}
		}

		if (currentIndex < 0) {
			currentIndex = 0;
		}

		// When a language is available, the chosen one is written back, so the saved value follows
		// the actual selection.
		if (currentIndex < CollectionUtils.size(availableLanguages)) {
			saveCurrentLanguage(availableLanguages.get(currentIndex).getLang());
		}
	}

	private synchronized void refreshSelectedSubtype() {
		LOG.debug("refreshSelectedSubtype size : " + languageRecords.size());
		for (LanguagePackageRecord rcd : languageRecords) {
			LOG.debug("lang : " + rcd.getLang() + ", isDownload : " + rcd.hasLocalPath() + ", isChecked : " + rcd.isChecked());
		}
		// Resetting first means a saved language that is no longer available selects the first
		// entry instead of a stale index.
		currentIndex = 0;
		selectLanguageIndex(loadCurrentLanguage());
		LOG.debug("mAvailable size : " + availableLanguages.size());
	}

	public synchronized List<LanguagePackageRecord> getLanguageRecords() {
		return CollectionUtils.copyOf(languageRecords);
	}

	/**
	 * For example `"FR"` gives `"language_FR"`, which `startDownload` uses as the download key.
	 */
	public static String getLanguagePrefKey(String lang) {
		final String prefix = "language_";
		return prefix + lang;
	}

	public synchronized boolean downloadLanguage(final String lang) {
		return startDownload(lang, null);
	}

	/**
	 * Looks the record up by id. The file is saved under the package md5 in the same directory as
	 * bundled packages. Returns false when there is no record, no deserialized spec or no
	 * `DownloadInfo`.
	 */
	public synchronized boolean startDownload(String lang, DownloadListener downloadListener) {
		LOG.debug("download : " + lang);
		LanguagePackageRecord find = CollectionUtils.find(languageRecords, lang, new CollectionUtils.KeyExtractor<LanguagePackageRecord, String>() {
			@Override
			public String getKey(LanguagePackageRecord record) {
				return record != null ? record.getId() : null;
			}
		});
		if (find != null && find.getDeserialized() != null) {
			LOG.debug("download : finded not null");
			DownloadInfo pi = find.getDeserialized().getDownloadInfo();
			if (pi == null) {
				return false;
			}
			LOG.debug("download : pi : " + pi.getUrl());
			DownloadManager.getInstance().download(getLanguagePrefKey(lang), 1, getLanguageFilePath(pi.getMd5()), pi, find, downloadListener);
			return true;
		}
		return false;
	}

	/**
	 * Returns true once the record is found, even if saving it threw. The broadcast and a refresh
	 * of the selection still happen.
	 */
	public synchronized boolean setLanguageChecked(String lang, boolean isChecked) {
		LanguagePackageRecord find = CollectionUtils.find(languageRecords, lang, new CollectionUtils.KeyExtractor<LanguagePackageRecord, String>() {
			@Override
			public String getKey(LanguagePackageRecord record) {
				return record != null ? record.getId() : null;
			}
		});
		if (find != null) {
			try {
				find.setChecked(isChecked);
				find.saveChecked(DbManager.getInstance().getMainDb());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent dit = SkinPackageRecordBase.putIdExtra(null, find);
			ErrorReporter.sendBroadcast(context, mainHandler, dit, "emoji.input.freekeyboard.LANGUAGE_STATE_CHANGED");
			scheduleRefresh();
			return true;
		}
		return false;
	}

	public synchronized boolean removeLanguage(String lang) {
		LanguagePackageRecord find = CollectionUtils.find(languageRecords, lang, new CollectionUtils.KeyExtractor<LanguagePackageRecord, String>() {
			@Override
			public String getKey(LanguagePackageRecord record) {
				return record != null ? record.getId() : null;
			}
		});
		// Only a record with a stored local path is removed. Clearing its file takes it out of
		// `filterCheckedWithLocalPath`, so it drops from the available languages on the scheduled
		// refresh.
		if (find != null && !StringUtils2.isEmpty(find.getLocalPath())) {
			try {
				find.hasLocalFile();
				find.setChecked(true);
				find.clearLocalFile(DbManager.getInstance().getMainDb());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent dit = SkinPackageRecordBase.putIdExtra(null, find);
			ErrorReporter.sendBroadcast(context, mainHandler, dit, "emoji.input.freekeyboard.LANGUAGE_REMOVED");
			scheduleRefresh();
			return true;
		}
		return false;
	}

	/**
	 * Runs on the common executor, so a caller inside a download callback does not take this
	 * manager's monitor.
	 */
	public synchronized void reloadSelectedLanguage(final String language) {
		MainApp.getInstance().getCommonExecutor().schedule(new Runnable() {
			@Override
			public void run() {
				selectLanguageIndex(language);
			}
		}, 0);
	}

	/**
	 * Rebuilds both maps from scratch. The resolved layout name for each mapped locale is then
	 * written to shared preferences.
	 */
	public void initLayoutMappings() {
		layoutsByLanguage.clear();
		layoutNames.clear();

		// This list object is shared by several locales and copied into others through `addAll`.
		// Changing it in place would affect every locale that holds it.
		List<String> qwertzAzerty = new ArrayList<String>();
		qwertzAzerty.add("qwerty");
		qwertzAzerty.add("qwertz");
		qwertzAzerty.add("azerty");
		layoutNames.put("qwerty", "qwerty");
		layoutNames.put("qwertz", "qwertz");
		layoutNames.put("azerty", "azerty");

		layoutsByLanguage.put(toUpperLocale("en_US"), qwertzAzerty);
		layoutsByLanguage.put(toUpperLocale("en_GB"), qwertzAzerty);
		layoutsByLanguage.put(toUpperLocale("en_IN"), qwertzAzerty);
		layoutsByLanguage.put(toUpperLocale("pt_PT"), qwertzAzerty);
		layoutsByLanguage.put(toUpperLocale("pt_BR"), qwertzAzerty);

		List<String> spanish = new ArrayList<String>();
		spanish.add("spanish");
		layoutNames.put("spanish", "spanish");
		// The language-specific label goes first, so it becomes the default that `getLayoutName`
		// falls back to.
		spanish.addAll(qwertzAzerty);
		layoutsByLanguage.put(toUpperLocale("es_US"), spanish);
		layoutsByLanguage.put(toUpperLocale("es_419"), spanish);
		layoutsByLanguage.put(toUpperLocale("es"), spanish);

		// German
		List<String> german = new ArrayList<String>();
		german.add("qwertz+\u00fc\u00df\u00f6\u00e4");
		layoutNames.put("qwertz+\u00fc\u00df\u00f6\u00e4", "swiss");
		german.addAll(qwertzAzerty);

		layoutsByLanguage.put(toUpperLocale("de"), german);
		layoutsByLanguage.put(toUpperLocale("de_CH"), german);

		// French
		List<String> french = new ArrayList<String>();
		french.add("azerty accentué");
		layoutNames.put("azerty accentué", "azerty_fr");
		french.addAll(qwertzAzerty);

		layoutsByLanguage.put(toUpperLocale("fr"), french);

		List<String> french_ca = new ArrayList<String>();
		french_ca.add("qwerty accentué");
		layoutNames.put("qwerty accentué", "qwerty_fr");
		french_ca.addAll(qwertzAzerty);

		layoutsByLanguage.put(toUpperLocale("fr_CA"), french_ca);

		List<String> french_ch = new ArrayList<String>();
		french_ch.add("qwertz accentué");
		layoutNames.put("qwertz accentué", "qwertz_fr");
		french_ch.addAll(qwertzAzerty);

		layoutsByLanguage.put(toUpperLocale("fr_CH"), french_ch);

		layoutsByLanguage.put(toUpperLocale("it"), qwertzAzerty);
		layoutsByLanguage.put(toUpperLocale("it_CH"), qwertzAzerty);

		List<String> qwertyAndQwertz = new ArrayList<String>();
		qwertyAndQwertz.add("qwerty");
		qwertyAndQwertz.add("qwertz");

		List<String> czech = new ArrayList<String>();
		czech.addAll(qwertyAndQwertz);
		// Here the specific label is appended last, so the fallback for `"cs"` is `"qwerty"`.
		czech.add("czech");
		layoutNames.put("czech", "czech");

		layoutsByLanguage.put(toUpperLocale("cs"), czech);

		List<String> croatian = new ArrayList<String>();
		croatian.add("croatian");
		layoutNames.put("croatian", "croatian");
		croatian.addAll(qwertyAndQwertz);

		layoutsByLanguage.put(toUpperLocale("hr"), croatian);

		List<String> turkish = new ArrayList<String>();
		turkish.add("qwerty");
		turkish.add("turk");
		layoutNames.put("turk", "turk");
		layoutsByLanguage.put(toUpperLocale("tr"), turkish);

		List<String> arabic = new ArrayList<String>();
		arabic.add("arabic");
		arabic.add("arabic_pc");
		layoutNames.put("arabic", "arabic");
		layoutNames.put("arabic_pc", "arabic_pc");
		layoutsByLanguage.put(toUpperLocale("ar"), arabic);

		List<String> dutch = new ArrayList<String>();
		dutch.add("dutch");
		dutch.add("qwertz");
		dutch.add("azerty");
		layoutNames.put("dutch", "dutch");
		layoutsByLanguage.put(toUpperLocale("nl"), dutch);

		List<String> lithuanian = new ArrayList<String>();
		lithuanian.add("qwerty");
		lithuanian.add("qwertz");
		layoutsByLanguage.put(toUpperLocale("lt"), lithuanian);

		List<String> bulgarian = new ArrayList<String>();
		bulgarian.add("bulgarian");
		bulgarian.add("bulgarian_bds");
		layoutNames.put("bulgarian", "bulgarian");
		layoutNames.put("bulgarian_bds", "bulgarian_bds");
		layoutsByLanguage.put(toUpperLocale("bg"), bulgarian);

		List<String> filipino = new ArrayList<String>();
		filipino.add("spanish");
		filipino.add("qwerty");
		filipino.add("qwertz");
		filipino.add("azerty");
		layoutsByLanguage.put(toUpperLocale("fil"), filipino);

		List<String> hebrew = new ArrayList<String>();
		hebrew.add("hebrew");
		hebrew.add("hebrew_iw");
		layoutNames.put("hebrew", "hebrew");
		layoutNames.put("hebrew_iw", "hebrew_iw");
		layoutsByLanguage.put(toUpperLocale("iw"), hebrew);

		List<String> latvian = new ArrayList<String>();
		latvian.add("qwerty");
		latvian.add("qwertz");
		layoutsByLanguage.put(toUpperLocale("lv"), latvian);

		List<String> slovak = new ArrayList<String>();
		slovak.add("qwerty");
		slovak.add("qwertz");
		layoutsByLanguage.put(toUpperLocale("sk"), slovak);

		List<String> slovenian = new ArrayList<String>();
		slovenian.add("qwertz");
		slovenian.add("qwerty");
		layoutsByLanguage.put(toUpperLocale("sl"), slovenian);

		List<String> hungarian = new ArrayList<String>();
		hungarian.add("qwertz");
		hungarian.add("qwerty");
		hungarian.add("azerty");
		layoutsByLanguage.put(toUpperLocale("hu"), hungarian);

		List<String> serbian = new ArrayList<String>();
		serbian.add("qwertz");
		serbian.add("qwertz+ šđčćž");
		layoutNames.put("qwertz+ šđčćž", "serbian");
		layoutsByLanguage.put(toUpperLocale("sr_419"), serbian);

		List<String> finnish = new ArrayList<String>();
		finnish.add("QWERTY");
		finnish.add("QWERTY Suomi");
		layoutNames.put("QWERTY Suomi", "nordic");

		layoutsByLanguage.put(toUpperLocale("fi"), finnish);

		List<String> nb = new ArrayList<String>();
		nb.add("QWERTY");
		nb.add("QWERTY Norsk");
		layoutNames.put("QWERTY Norsk", "nordic");
		layoutsByLanguage.put(toUpperLocale("nb"), nb);

		// Each key matches the one `getLayoutName` reads. A stored choice for a downloaded
		// language is therefore written back unchanged, and other locales get their computed
		// default.
		SharedPrefs.putAll(new Pair<String, String>(toUpperLocale("en_US"),
						getLayoutName("en_US")),
				new Pair<String, String>(toUpperLocale("en_GB"),
						getLayoutName("en_GB")),
				new Pair<String, String>(toUpperLocale("en_IN"),
						getLayoutName("en_IN")),
				new Pair<String, String>(toUpperLocale("pt_PT"),
						getLayoutName("pt_PT")),
				new Pair<String, String>(toUpperLocale("pt_BR"),
						getLayoutName("pt_BR")),
				new Pair<String, String>(toUpperLocale("es_US"),
						getLayoutName("es_US")),
				new Pair<String, String>(toUpperLocale("es_419"),
						getLayoutName("es_419")),
				new Pair<String, String>(toUpperLocale("es"), getLayoutName("es")),
				new Pair<String, String>(toUpperLocale("de"), getLayoutName("de")),
				new Pair<String, String>(toUpperLocale("de_CH"), getLayoutName("de_CH")),
				new Pair<String, String>(toUpperLocale("fr"), getLayoutName("fr")),
				new Pair<String, String>(toUpperLocale("fr_CA"), getLayoutName("fr_CA")),
				new Pair<String, String>(toUpperLocale("fr_CH"), getLayoutName("fr_CH")),
				new Pair<String, String>(toUpperLocale("it"), getLayoutName("it")),
				new Pair<String, String>(toUpperLocale("it_CH"), getLayoutName("it_CH")),
				new Pair<String, String>(toUpperLocale("hr"), getLayoutName("hr")),
				new Pair<String, String>(toUpperLocale("cs"), getLayoutName("cs")),
				new Pair<String, String>(toUpperLocale("tr"), getLayoutName("tr")),
				new Pair<String, String>(toUpperLocale("ar"), getLayoutName("ar")),
				new Pair<String, String>(toUpperLocale("nl"), getLayoutName("nl")),
				new Pair<String, String>(toUpperLocale("lt"), getLayoutName("lt")),
				new Pair<String, String>(toUpperLocale("bg"), getLayoutName("bg")),
				new Pair<String, String>(toUpperLocale("fil"), getLayoutName("fil")),
				new Pair<String, String>(toUpperLocale("iw"), getLayoutName("iw")),
				new Pair<String, String>(toUpperLocale("lv"), getLayoutName("lv")),
				new Pair<String, String>(toUpperLocale("sk"), getLayoutName("sk")),
				new Pair<String, String>(toUpperLocale("sl"), getLayoutName("sl")),
				new Pair<String, String>(toUpperLocale("hu"), getLayoutName("hu")),
				new Pair<String, String>(toUpperLocale("sr_419"), getLayoutName("sr_419"))
				,
				new Pair<String, String>(toUpperLocale("fi"), getLayoutName("fi")),
				new Pair<String, String>(toUpperLocale("nb"), getLayoutName("nb")));
	}

	/**
	 * Resolves in this order: the stored name, if it is non-empty and the language is downloaded;
	 * then the subtype's `KeyboardLayoutSet` value; then the name of the first label. It returns
	 * `""` when there is no subtype or no layout list. For example, `"fr"` not downloaded, with no
	 * layout entry in its subtype, gives `"azerty_fr"`.
	 */
	private String getLayoutName(String lang) {
		String ret = SharedPrefs.getString2(toUpperLocale(lang));

		// Fall back to the subtype's layout, then to the name of the language's first layout
		if (StringUtils2.isEmpty(ret) || !isLanguageDownloaded(lang)) {
			InputMethodSubtype subtype = subtypesByLocale.get(toUpperLocale(lang));
			List<String> layouts = getLayoutsForLanguage(lang);
			if (subtype == null || layouts == null || layouts.size() <= 0) {
				return "";
			}
			String extraValue = subtype.getExtraValue();
			if (extraValue != null && !extraValue.equals("")) {
				String[] sparl = extraValue.split(",");
				String layout = "";
				for (String s : sparl) {
					if (s.contains("KeyboardLayoutSet")) {
						layout = s;
						break;
					}
				}
				String[] layoutname = layout.split("=");
				if (layoutname.length > 1) {
					return layoutname[1];
				}
			}
			ret = layoutNames.get(layouts.get(0));
		}
		return ret;
	}

	public List<String> getLayoutsForLanguage(String language) {
		return layoutsByLanguage.get(toUpperLocale(language));
	}

	/**
	 * Puts the layout entry first. If an entry already exists, the first comma-separated item is
	 * dropped, on the assumption that it holds that entry.
	 * `"KeyboardLayoutSet=qwerty,AsciiCapable"` with layout `"azerty"` becomes
	 * `"KeyboardLayoutSet=azerty,AsciiCapable"`, and `"AsciiCapable"` becomes the same result.
	 */
	public void setSubtypeLayout(String locale, String layout) {
		InputMethodSubtype subtype = subtypesByLocale.get(toUpperLocale(locale));
		String extraValue = subtype.getExtraValue();
		StringBuilder newExtraValue = new StringBuilder();
		newExtraValue.append("KeyboardLayoutSet" + "=" + layout + ",");
		if (extraValue.contains("KeyboardLayoutSet=")) {
			String[] split = extraValue.split(",", 2);
			if (split.length > 1) {
				newExtraValue.append(split[1]);
			} else {
				newExtraValue.append(extraValue);
			}
		} else {
			newExtraValue.append(extraValue);
		}
		saveLanguageLayout(subtype.getLocale(), newExtraValue.toString());
		InputMethodSubtype newSubType = SubtypeBuilder.build(subtype.getNameResId(), subtype.getIconResId(), subtype.getLocale(), subtype.getMode(), newExtraValue.toString(), subtype.isAuxiliary(), subtype.overridesImplicitlyEnabledSubtype(), 0);
		subtypesByLocale.put(toUpperLocale(locale), newSubType);
	}

	/**
	 * Bundled and built-in packages are merged on every call, and a failure in either is logged.
	 * The in-memory list is loaded from the database only while empty. The server is asked only on
	 * the first call or when `ApiController` reports the records expired. Its specs are filtered
	 * to supported locales, merged, committed and reloaded, and then the update is broadcast.
	 */
	public void syncLanguageRecords(boolean first) {
		LOG.debug("syncLanguagePackageRecord");

		Database database = DbManager.getInstance().getMainDb();
		try {
			initLocalLanguages(database);
			initNetLanguages(database);
		} catch (Exception e) {
			LOG.warn("initLocalLanguagePackages: ", e);
		}

		if (CollectionUtils.size(languageRecords) <= 0) {
			updateLanguageRecords(SkinPackageRecordBase.loadAll(database, LanguagePackageRecord.class));
		}
		try {
			if (!ApiController.getInstance().isLanguageRecordExpired() && !first) {
				return;
			}
			LanguageRequest request = new LanguageRequest(ConfigFactory.buildClientInfo(), null);
			LanguageResponse resp = ImeServiceApi.getInstance().fetchLanguages(request);
			if (ConfigFactory.getDefaultType(resp) != ResultCode.SUCCESS.getCode() || resp.getLanguages() == null) {
				return;
			}
			StatUtil.SyncMarks.markLangSynced();
			Vector<LanguageSpec> specs = resp.getLanguages();
			List<LanguagePackageRecord> oldPackageRecords = SkinPackageRecordBase.loadAll(database, LanguagePackageRecord.class);
			SkinPackageRecordBase.syncRecords(database, filterSupportedLanguages(specs), oldPackageRecords, LanguageSpec.class, LanguagePackageRecord.class);
			ApiController.getInstance().commitLanguageRecord();
			updateLanguageRecords(SkinPackageRecordBase.loadAll(database, LanguagePackageRecord.class));
			ErrorReporter.sendBroadcast(context, mainHandler, null, "emoji.input.freekeyboard.LANGUAGE_UPDATE");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getLayoutDisplayName(String layout) {
		return layoutNames.get(layout);
	}

	boolean saveLanguageLayout(String language, String layout) {
		try {
			// Stored per language in the `language_layout` preference group under
			// `language_layout_<locale>`.
			SharedPrefs.putStringIn("language_layout", "language_layout_" + language, layout);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Stores the locale upper-cased, so `getCurrentSubtype` can use the saved value directly as a
	 * `subtypesByLocale` key.
	 */
	boolean saveCurrentLanguage(String locale) {
		try {
			LOG.debug("saveCurrentLanguageLocale locale:" + locale);
			SharedPrefs.putStringIn("language", "current_language", toUpperLocale(locale));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	String loadCurrentLanguage() {
		try {
			// Null when nothing was saved or the read fails.
			return SharedPrefs.getStringFrom("language", "current_language", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Follows the order of `availableLanguages`. Languages without a subtype entry are skipped.
	 */
	public List<InputMethodSubtype> getSubtypesList() {
		List<InputMethodSubtype> subtypes = new ArrayList<InputMethodSubtype>();
		int count = CollectionUtils.size(availableLanguages);
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				InputMethodSubtype subtype = subtypesByLocale.get(toUpperLocale(availableLanguages.get(i).getLang()));
				if (subtype != null) {
					subtypes.add(subtype);
				}
			}
		}
		return subtypes;
	}

	/**
	 * Returns the map's live values view rather than a copy.
	 */
	public Collection<InputMethodSubtype> getSubtypeValues() {
		if (subtypesByLocale == null) {
			return null;
		}
		return subtypesByLocale.values();
	}

	/**
	 * `Locale.US` keeps the result independent of the device locale; in Turkish, for instance, a
	 * lower-case i would otherwise become a dotted capital İ.
	 */
	static String toUpperLocale(String locale) {
		return locale == null ? null : locale.toUpperCase(Locale.US);
	}

	/**
	 * Before the first selection, the list is computed from the records each time and not stored.
	 */
	public List<LanguagePackageRecord> getAvailableLanguages() {
		return availableLanguages != null ? availableLanguages : SkinPackageRecordBase.filterCheckedWithLocalPath(getLanguageRecords());
	}

	/**
	 * Each record is keyed by its region override from `LanguageUtil`, if it has one, otherwise by
	 * its id. The result is null for an empty language.
	 */
	public LanguagePackageRecord findLanguageRecord(String language) {
		List<LanguagePackageRecord> languages = getLanguageRecords();
		return languages != null && !TextUtils.isEmpty(language) ? CollectionUtils.find(languages, language, new CollectionUtils.KeyExtractor<LanguagePackageRecord, String>() {
			@Override
			public String getKey(LanguagePackageRecord languagePackageRecord) {
				return languagePackageRecord != null ? (LanguageUtil.getRegionOverrides().get(languagePackageRecord.getId()) == null ? languagePackageRecord.getId() : (String) LanguageUtil.getRegionOverrides().get(languagePackageRecord.getId())) : null;
			}
		}) : null;
	}

	public int getCurrentDictVersion() {
		return currentDictVersion;
	}

	/**
	 * `"pt_BR"` gives `"PT"`, and null is treated as `"en_US"`, giving `"EN"`.
	 */
	public String getLanguageCode(String locale) {
		if (locale == null) {
			locale = "en_US";
		}
		String[] sp = locale.split("_");
		return sp.length > 0 ? toUpperLocale(sp[0]) : "";
	}

	/**
	 * Sends the count to `refreshHandler` in a bundle; it is handled on that handler's looper.
	 */
	private void startDataRequest(int toTime) {
		LOG.debug("startDataRequest : " + toTime);
		// 创建消息
		Message msg = new Message();
		Bundle b = new Bundle();// 存放数据
		b.putInt("req_times", toTime);
		msg.setData(b);
		refreshHandler.sendMessage(msg);
	}

	/**
	 * Order matters: records are synced first, layout mappings are built next because they read
	 * downloaded state, and then the selection is rebuilt from the records. The initialised
	 * broadcast is sent only on the first completed run.
	 */
	private Runnable createRefreshTask(final boolean sync, final int requestCount) {
		return new Runnable() {
			@Override
			public void run() {
				LOG.debug("language request : " + requestCount);
				syncLanguageRecords(sync);
				initLayoutMappings();
				refreshSelectedSubtype();
				if (!languageInitialized) {
					ErrorReporter.sendBroadcast(context, mainHandler, null, "emoji.input.freekeyboard.LANGUAGE_INITED");
					languageInitialized = true;
				}
				onConfigurationChanged(context.getResources().getConfiguration());
			}
		};
	}

	/**
	 * Runs immediately and then every 86,400,000 ms (24 h). Each run passes `sync = false`, so the
	 * server is contacted only when the records have expired.
	 */
	private void scheduleNormalRequest() {
		LOG.debug("normalRequestData");
		// Repeats once a day
		MainApp.getInstance().getCommonExecutor().scheduleAtFixedRate(createRefreshTask(false, -1), 0L, 86400000L);
	}

	public void setRefreshState(boolean force, String tag) {
		forceRefresh = force;
		requestTag = tag;
	}

	/**
	 * A null argument leaves the records untouched. Otherwise the reference is replaced rather
	 * than modified, so copies already handed out stay unchanged.
	 */
	private synchronized void updateLanguageRecords(List<LanguagePackageRecord> newRecords) {
		LOG.debug("updateLanguagePackageRecords : " + (newRecords != null ? newRecords.size() : 0));

		if (newRecords == null) {
			return;
		}
		List<LanguagePackageRecord> result = sortByLocaleMatch(newRecords);

		if (result != null) {
			languageRecords = result;
		}
	}

	/**
	 * The rebuilt subtype is delivered to the input method on the main thread through
	 * `mainHandler`, and only if an instance exists.
	 */
	public synchronized void scheduleRefresh() {
		MainApp.getInstance().getCommonExecutor().schedule(new Runnable() {

			@Override
			public void run() {
				// Runs off the caller's thread, so setLanguageChecked and removeLanguage return
				// before the selection is rebuilt; the keyboard then takes the current language.
				refreshSelectedSubtype();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (LatinIME.getInstance() != null) {
							LatinIME.getInstance().onCurrentInputMethodSubtypeChanged(getCurrentSubtype());
						}
					}
				});
			}
		}, 0);
	}

	public boolean isForceRefresh() {
		return forceRefresh;
	}

	public String getRequestTag() {
		return requestTag;
	}

}
