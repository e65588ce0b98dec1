/*
 * Keeps the dictionary catalog (categories and downloadable packages) and the set of opened binary
 * dictionaries for the current input locale. The catalog lists are loaded from the main database
 * and refreshed from the server on a schedule or on demand, and rebuildIndex regroups them into
 * per-category and featured views. A download listener records finished packages and opens them on
 * the manager's executor, while language broadcasts trigger either a preload or a full
 * close-and-reload. Opened dictionaries are keyed by package id and paired with the package MD5,
 * so an unchanged file is not reopened, and dictionaryThreads mirrors the opened instances for
 * readers.
 */
package net.selvarel;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.fennotix.MainApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DictionaryManager implements ComponentModule {
    static final Logger logger = LoggerFactory.getLogger("DictionaryMgr");

    /**
     * Set by init and null before it; used as the sender for every status broadcast.
     */
    Context context;

    /**
     * Bound to the main thread's looper and passed to every status broadcast.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    @SuppressLint("UseSparseArrays")
    Map<Integer, List<DictionaryPackageRecord>> categoryMap = new HashMap<>();

    /**
     * Packages whose extra flags carry FEATURED, in catalog order; rebuildIndex also replaces this
     * list each time.
     */
    List<DictionaryPackageRecord> featuredDictionaries = new ArrayList<>();

    /**
     * Key is getDictionaryKey(package id). The value pairs the package MD5 recorded at load time
     * with the opened dictionary, so a later load can tell whether the file changed.
     */
    final ConcurrentHashMap<String, Pair<String, Dictionary>> loadedDictionaries = new ConcurrentHashMap<>();

    /**
     * Flat list of the opened dictionaries, refilled by updateDictionaryList. Copy-on-write, so
     * iterating it while it is refilled does not throw.
     */
    private final CopyOnWriteArrayList<Dictionary> dictionaryThreads = new CopyOnWriteArrayList<>();

    /**
     * Runs the file loading started by loadDictionaryFor off the calling thread.
     */
    final TaskExecutor executor = new TaskExecutor("DictionaryMgr", 0, 1);

    /**
     * Catalog lists as last read from the database; they are replaced only through the
     * synchronized setters.
     */
    List<DictionaryCategoryRecord> categories = new ArrayList<>();

    List<DictionaryPackageRecord> dictionaries = new ArrayList<>();

    /**
     * A null list leaves the current catalog in place.
     */
    private synchronized void setDictionaries(final List<DictionaryPackageRecord> list) {
        if (list != null) {
            dictionaries = list;
        }
    }

    /**
     * For example, id "42" gives "dictionary_42".
     */
    public static String getDictionaryKey(String id) {
        return "dictionary_" + id;
    }

    /**
     * Splits on '_' into at most three parts: "en_US" gives language en and country US, and
     * "sr_RS_Latn_x" keeps "Latn_x" as the variant. Null or empty input returns null.
     */
    private static Locale parseLocale(String localeName) {
        if (!TextUtils.isEmpty(localeName)) {
            String[] split = localeName.split("_", 3);
            if (1 == split.length) {
                return new Locale(split[0]);
            }
            if (2 == split.length) {
                return new Locale(split[0], split[1]);
            }
            if (3 == split.length) {
                return new Locale(split[0], split[1], split[2]);
            }
        }
        return null;
    }

    // Opens the dictionary file directly, or searches its unpacked ".dir" folder:
    // a header-based layout first, then files matching the locale or its language.
    public static BinaryDictionary loadDictionary(String path, Locale locale) {
        BinaryDictionary result = null;
        File file = new File(path);
        BinaryDictionary binaryDictionary;
        File unpackedDir = new File(path + ".dir");
        // Without a sibling ".dir" directory, the path itself is opened whole, from offset 0 to
        // its length.
        if (!FileHelper.isDirectory(unpackedDir)) {
            binaryDictionary = new BinaryDictionary(file.getAbsolutePath(), 0L, file.length(), false, locale, "cell");
            result = binaryDictionary;
        } else {
            if (DictionaryManager.hasHeaderFile(unpackedDir)) {
                binaryDictionary = new BinaryDictionary(unpackedDir.getAbsolutePath(), 0L, unpackedDir.length(), false, locale, "cell");
                result = binaryDictionary;
            } else {
                // For locale en_US the patterns tried are "en_US.dict", then "en.dict", then
                // "en_US", then "en". The first pattern that finds any file wins, and its first
                // match is used.
                File[] fileList = FileHelper.findFiles(unpackedDir, locale.toString() + ".dict");
                if (fileList != null && fileList.length > 0) {
                    binaryDictionary = new BinaryDictionary(fileList[0].getAbsolutePath(), 0L, fileList[0].length(), false, locale, "cell");
                    result = binaryDictionary;
                } else {
                    fileList = FileHelper.findFiles(unpackedDir, locale.getLanguage() + ".dict");
                    if (fileList != null && fileList.length > 0) {
                        binaryDictionary = new BinaryDictionary(fileList[0].getAbsolutePath(), 0L, fileList[0].length(), false, locale, "cell");
                        result = binaryDictionary;
                    } else {
                        fileList = FileHelper.findFiles(unpackedDir, "" + locale.toString());
                        if (fileList != null && fileList.length > 0) {
                            binaryDictionary = new BinaryDictionary(fileList[0].getAbsolutePath(), 0L, fileList[0].length(), false, locale, "cell");
                            result = binaryDictionary;
                        } else {
                            fileList = FileHelper.findFiles(unpackedDir, "" + locale.getLanguage());
                            if (fileList != null && fileList.length > 0) {
                                binaryDictionary = new BinaryDictionary(fileList[0].getAbsolutePath(), 0L, fileList[0].length(), false, locale, "cell");
                                result = binaryDictionary;
                            }
                        }
                    }
                }
            }
        }
        // A dictionary that opened but reports itself invalid is closed here. Callers get null and
        // store nothing.
        if (result != null && !result.isValid()) {
            IoUtils.closeQuietly(result);
            result = null;
        }
        return result;
    }

    public static DictionaryManager getInstance() {
        // Resolved through the application's component registry rather than a static field.
        return MainApp.getInstance().getComponent(DictionaryManager.class);
    }

    private synchronized void setCategories(final List<DictionaryCategoryRecord> list) {
        // As with setDictionaries, a null list is ignored.
        if (list != null) {
            categories = list;
        }
    }

    // True for a directory with at least two entries, one of which is a ".header" file.
    public static boolean hasHeaderFile(File file) {
        boolean result = false;
        if (file != null && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length >= 2) {
                int length = files.length;
                for (int i = 0; i < length; i++) {
                    File child = files[i];
                    if (child != null && child.getName() != null && child.getName().endsWith(".header")) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public synchronized List<DictionaryPackageRecord> getDictionaries() {
        return CollectionUtils.copyOf(dictionaries);
    }

    @SuppressLint("UseSparseArrays")
    synchronized void rebuildIndex() {
        Map packagesByCategory = new HashMap();
        List featured = new ArrayList();
        if (CollectionUtils.sizeOf(categories) > 0 && CollectionUtils.sizeOf(dictionaries) > 0) {
            for (DictionaryCategoryRecord dictionaryCategoryRecord : categories) {
                if (dictionaryCategoryRecord != null) {
                    // Category ids are parsed as integers, so a non-numeric id throws
                    // NumberFormatException out of this method.
                    packagesByCategory.put(Integer.parseInt(dictionaryCategoryRecord.getId()), new ArrayList());
                }
            }
            for (DictionaryPackageRecord dictionaryPackageRecord : dictionaries) {
                if (dictionaryPackageRecord != null) {
                    if (ConfigFactory.hasFlag(dictionaryPackageRecord.getExtra(), RecordFlags.FEATURED)) {
                        featured.add(dictionaryPackageRecord);
                    }
                    List list = (List) packagesByCategory.get(dictionaryPackageRecord.getCategoryId());
                    if (list != null) {
                        list.add(dictionaryPackageRecord);
                    }
                }
            }
        }
        // Both fields are assigned only after the new structures are complete.
        categoryMap = packagesByCategory;
        featuredDictionaries = featured;
    }

    /**
     * Closes and forgets every opened dictionary under the lock, then reloads outside it. Because
     * the map is empty, every downloaded package misses the MD5 check and is read again with the
     * locale that is current now.
     */
    void reloadDictionaries() {
        synchronized (this) {
            for (Pair<String, Dictionary> pair : loadedDictionaries.values()) {
                if (pair == null || pair.second == null) {
                } else {
                    IoUtils.closeQuietly(pair.second);
                }
            }
            loadedDictionaries.clear();
        }
        preloadDictionaries();
    }

    @Override
    public String getName() {
        return "DictionaryMgr";
    }

    public synchronized List<DictionaryCategoryRecord> getCategories() {
        return CollectionUtils.copyOf(categories);
    }

    /**
     * Uses the current input subtype's locale. It falls back to the device default when that
     * locale is null or empty, or when the subtype lookup throws.
     */
    Locale getLocale2() {
        Locale result;
        try {
            result = DictionaryManager.parseLocale(LanguageManager.getInstance().getCurrentSubtype().getLocale());
            if (result == null) {
                result = Locale.getDefault();
            }
        } catch (Exception e) {
            result = Locale.getDefault();
        }
        return result;
    }

    /**
     * Returns the live list, not a copy; updateDictionaryList refills it in place.
     */
    public CopyOnWriteArrayList<Dictionary> getDictionaryThreads() {
        return dictionaryThreads;
    }

    /**
     * Runs before each scheduled sync; it has no body here.
     */
    void onPeriodicUpdate() {
    }

    @Override
    public void init(Context context) {
        this.context = context;
        // Listens for the language-initialised and language-changed actions; languageReceiver
        // decides what each one triggers.
        AndroidUtils.registerLocalReceiverSafely(this.context, languageReceiver, AndroidUtils.addActionsToFilter(null, new String[]{"emoji.input.freekeyboard.LANGUAGE_INITED", "emoji.input.freekeyboard.LANGUAGE_CHANGED"}));
        // Sync every six hours.
        MainApp.getInstance().getCommonExecutor().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                onPeriodicUpdate();
                // Scheduled runs never force, so the server is contacted only when the stored
                // record has expired. The zero initial delay runs the first sync right after init.
                syncFromServer(false);
            }
        }, 0L, 21600000L);
        // Each callback turns a download event of type 3 into a broadcast carrying the item's
        // extras. Success also opens the new dictionary.
        DownloadManager.getInstance().addListener(3, new DownloadManager.DownloadListener() {
            // Stores the final local path on the package record in the main database. Errors are
            // printed, not rethrown, so onPostProcess still returns true.
            void saveDownloaded(DownloadManager.DownloadItem downloadItem) {
                try {
                    if (downloadItem.extra instanceof DictionaryPackageRecord) {
                        ((DictionaryPackageRecord) downloadItem.extra).saveLocalPath(DbManager.getInstance().getMainDb(), downloadItem.localPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(DownloadManager.DownloadItem downloadItem) {
                if (downloadItem.extra instanceof DictionaryPackageRecord) {
                    DictionaryPackageRecord dictionaryPackageRecord = (DictionaryPackageRecord) downloadItem.extra;
                }
                ErrorReporter.sendBroadcast(context, handler, SkinPackageRecordBase.putIdExtra(null, downloadItem.extra), "emoji.input.freekeyboard.ACTION_DICTIONARY_DOWNLOAD_START");
                // Items that are not dictionary packages are reported with an empty id.
                StatUtil.FeatureStats.reportDictDownloadStart(downloadItem.extra instanceof DictionaryPackageRecord ? ((DictionaryPackageRecord) downloadItem.extra).getId() : "");
            }

            @Override
            public void onProgress(DownloadManager.DownloadItem downloadItem, long progress) {
                // Carries the bytes received so far together with the item's total length.
                ErrorReporter.sendBroadcast(context, handler, SkinPackageRecordBase.putProgressAndLength(null, downloadItem.extra, progress, downloadItem.length), "emoji.input.freekeyboard.ACTION_DICTIONARY_DOWNLOAD_PROGRESS");
            }

            @Override
            public void onFailed(DownloadManager.DownloadItem downloadItem, boolean cancelled, String msg) {
                ErrorReporter.sendBroadcast(context, handler, SkinPackageRecordBase.putCancelledAndMsg(null, downloadItem.extra, cancelled, msg), "emoji.input.freekeyboard.ACTION_DICTIONARY_DOWNLOAD_FAILED");
                StatUtil.FeatureStats.reportDictDownloadFail(downloadItem.extra instanceof DictionaryPackageRecord ? ((DictionaryPackageRecord) downloadItem.extra).getId() : "", cancelled);
            }

            @Override
            public boolean onPostProcess(DownloadManager.DownloadItem downloadItem) {
                StatUtil.FeatureStats.reportDictDownloadOk(downloadItem.extra instanceof DictionaryPackageRecord ? ((DictionaryPackageRecord) downloadItem.extra).getId() : "");
                File file = new File(downloadItem.localPath);
                if (FileHelper.isDirectory(file)) {
                    if (!FileHelper.moveFile(file, new File(downloadItem.localPath + ".dir"))) {
                        return false;
                    }
                }
                saveDownloaded(downloadItem);
                return true;
            }

            @Override
            public void onSuccess(DownloadManager.DownloadItem downloadItem) {
                try {
                    if (downloadItem.extra instanceof DictionaryPackageRecord) {
                        final DictionaryPackageRecord dictionaryPackageRecord = (DictionaryPackageRecord) downloadItem.extra;
                        synchronized (DictionaryManager.this) {
                            dictionaryPackageRecord.syncLocalDownloads(dictionaries);
                        }
                        loadDictionaryFor(dictionaryPackageRecord);
                        ImeServiceApi.getInstance().reportEvent(EventKeys.DICTIONARY_DOWNLOAD_SUCCESS, dictionaryPackageRecord.getId());
                        ErrorReporter.sendBroadcast(context, handler, SkinPackageRecordBase.putIdExtra(null, downloadItem.extra), "emoji.input.freekeyboard.ACTION_DICTIONARY_DOWNLOAD_SUCCESS");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks the stored MD5 under the lock and, if the file changed, loads it on the executor. The
     * dictionary seen at check time is closed only after the new one opened, so a failed load
     * keeps the old one in use.
     */
    synchronized void loadDictionaryFor(final DictionaryPackageRecord record) {
        if (record != null) {
            if (record.localFileExists()) {
                final String key = DictionaryManager.getDictionaryKey(record.getId());
                final Pair pair = (Pair) loadedDictionaries.get(key);
                // Reload only when nothing is loaded yet or the file has changed.
                if (pair == null || !StringUtils2.equalsSafe((String) pair.first, record.getMd5())) {
                    executor.execute2(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                BinaryDictionary binaryDictionary = DictionaryManager.loadDictionary(record.getLocalPath(), getLocale2());
                                if (binaryDictionary != null) {
                                    synchronized (DictionaryManager.this) {
                                        if (pair != null) {
                                            IoUtils.closeQuietly(pair.second);
                                        }
                                        // The flat list is refreshed inside the lock, right after
                                        // the map changes.
                                        loadedDictionaries.put(key, new Pair(record.getMd5(), binaryDictionary));
                                        updateDictionaryList();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Fills empty in-memory lists from the database first, so the catalog is usable even if the
     * network step fails. The server is queried only when the record has expired or force is true.
     * A non-success result returns at once, with no reload or broadcast. Otherwise server
     * categories and packages are merged into the database, and then both lists are reloaded,
     * reindexed and announced, including when no query was made.
     */
    public void syncFromServer(boolean force) {
        Database database = DbManager.getInstance().getMainDb();
        if (CollectionUtils.sizeOf(this.categories) <= 0) {
            setCategories(SkinPackageRecordBase.loadAll(database, DictionaryCategoryRecord.class));
        }
        if (CollectionUtils.sizeOf(this.dictionaries) <= 0) {
            setDictionaries(SkinPackageRecordBase.loadAll(database, DictionaryPackageRecord.class));
            rebuildIndex();
        }
        try {
            DictionaryResponse dictionaryResponse;
            if (ApiController.getInstance().isDictionaryRecordExpired() || force) {
                dictionaryResponse = ImeServiceApi.getInstance().fetchRecords(new DictionaryRequest(ConfigFactory.buildClientInfo(), null));
                if (ConfigFactory.getDefaultType(dictionaryResponse) != ResultCode.SUCCESS.getCode()) {
                    return;
                }
                StatUtil.SyncMarks.markDictSynced();
                if (dictionaryResponse.getCategories() != null) {
                    SkinPackageRecordBase.syncRecords(database, dictionaryResponse.getCategories(), SkinPackageRecordBase.loadAll(database, DictionaryCategoryRecord.class), DictionaryCategoryInfo.class, DictionaryCategoryRecord.class);
                }
                if (dictionaryResponse.getDictionaries() != null) {
                    SkinPackageRecordBase.syncRecords(database, dictionaryResponse.getDictionaries(), SkinPackageRecordBase.loadAll(database, DictionaryPackageRecord.class), DictionaryPackageInfo.class, DictionaryPackageRecord.class);
                }
                // Committed only after both merges finish. An exception before this point leaves
                // the record uncommitted for the next run.
                ApiController.getInstance().commitDictionaryRecord();
            }
            setCategories(SkinPackageRecordBase.loadAll(database, DictionaryCategoryRecord.class));
            setDictionaries(SkinPackageRecordBase.loadAll(database, DictionaryPackageRecord.class));
            rebuildIndex();
            ErrorReporter.sendBroadcast(context, handler, null, "emoji.input.freekeyboard.DICTIONARY_UPDATE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from the map's current values, keeping only the dictionary half of each
     * pair.
     */
    void updateDictionaryList() {
        dictionaryThreads.clear();
        dictionaryThreads.addAll(CollectionUtils.transform(loadedDictionaries.values(), new CollectionUtils.Transformer<Pair<String, Dictionary>, Dictionary>() {
            @Override
            public Dictionary apply(Pair<String, Dictionary> pair) {
                return pair.second;
            }
        }));
    }

    /**
     * Applies the same MD5 check as loadDictionaryFor, but loads each downloaded package in turn
     * on the calling thread. An exception for one package is printed, and the loop moves on. The
     * flat list is refreshed once after the loop, and only when the catalog is not empty.
     */
    void preloadDictionaries() {
        List<DictionaryPackageRecord> list = getDictionaries();
        if (CollectionUtils.sizeOf(list) > 0) {
            for (DictionaryPackageRecord record : list) {
                if (record != null) {
                    try {
                        if (record.localFileExists()) {
                            String key = DictionaryManager.getDictionaryKey(record.getId());
                            Pair pair = loadedDictionaries.get(key);
                            if (pair == null || !StringUtils2.equalsSafe((String) pair.first, record.getMd5())) {
                                BinaryDictionary binaryDictionary = DictionaryManager.loadDictionary(record.getLocalPath(), getLocale2());
                                if (binaryDictionary != null) {
                                    synchronized (this) {
                                        if (pair != null) {
                                            IoUtils.closeQuietly(pair.second);
                                        }
                                        loadedDictionaries.put(key, new Pair(record.getMd5(), binaryDictionary));
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            updateDictionaryList();
        }
    }

    /**
     * Both actions hand their work to the common executor, so file loading does not run on the
     * receiving thread. A null intent matches neither action.
     */
    final BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            if (intent != null) {
                action = intent.getAction();
            } else {
                action = "";
            }
            if ("emoji.input.freekeyboard.LANGUAGE_INITED".equals(action)) {
                MainApp.getInstance().getCommonExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        preloadDictionaries();
                    }
                });
            }
            if ("emoji.input.freekeyboard.LANGUAGE_CHANGED".equals(action)) {
                MainApp.getInstance().getCommonExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        reloadDictionaries();
                    }
                });
            }
        }
    };
}
