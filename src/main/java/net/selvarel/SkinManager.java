/*
 * Manages the keyboard's skins: built-in skins parsed from a bundled asset file, skin bundles
 * copied from assets, downloadable normal skins and external skin APKs synced from the server into
 * the main database, and hand-made skins encoded to private files. init registers download
 * listeners for normal (type 2) and external (type 7) downloads, registers a package-change
 * receiver, and posts a message that schedules a daily task. That task loads records, restores the
 * saved current skin and syncs with the server. In-memory lists are guarded by the instance
 * monitor. Static maps pick color and drawable variants from the skin's background brightness.
 * Preferences hold counters, timestamps and the serialized current skin. Downloaded APK paths
 * queue in pendingPackages, and the install handler, the download listener and the package
 * receiver take them off the head one at a time.
 */
package net.selvarel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.RemoteViews;

import com.fennotix.MainApp;
import com.fennotix.core.rpc.model.RecordDownloadStatus;
import com.fennotix.core.skin.push.SkinPushService;
import com.fennotix.msg.receiver.SkinNotificationReceiver;
import com.fennotix.msg.service.CopyPasteService;
import com.fennotix.ui.activity.MainActivity;

import emoji.input.freekeyboard.R;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The single instance comes from the application's component registry through getInstance.
 * init(Context) must run before any method that touches context, builds a file path, or reads
 * currentSkin.
 */
public class SkinManager implements ComponentModule {

    public static int pendingSyncCount = 0;
    /**
     * The key strings in these fields also appear as literals in the preference calls below, for
     * example getNewExternalSkinCount and setClickSkinIcon. Renaming a key here without changing
     * the literal splits the stored value between two keys.
     */
    public final String normalSkinPrefKey = "pref_key_new_normal_skin";
    public final String externalSkinPrefKey = "pref_key_new_external_skin";
    public final String showRedSkinKey = "show_red_skin";
    public final String clickSkinIconKey = "click_skin_icon";
    /**
     * notificationKey is read from the preference file named by notificationSkinKey. When it is
     * true, a finished external download posts a notification, and the install handler leaves the
     * queue alone; when it is false, the installer is launched directly.
     */
    public String notificationKey = "is_notification";
    public String notificationSkinKey = "notification_skin";
    /**
     * Key read by getActiveSkinNum and written by setActiveSkinNum; the value defaults to 0 when
     * absent.
     */
    public String activeSkinNumKey = "active_skin_num";
    /**
     * Extra name that carries the external skin's package name in the notification broadcast built
     * by the external download listener.
     */
    public String packageNameKey = "packageName";
    public final String skinResourceKey = "skin_resource";
    /**
     * One-shot gate for tryInstallSkin: the installer is launched only while this is true, and
     * launching clears it. The install handler and the package receiver set it back to true, so at
     * most one installer prompt is started per install event.
     */
    public boolean needsSync = true;
    static final Logger logger = LoggerFactory.getLogger("SkinMgr");
    /**
     * The skin in use. init sets it to the default, and applySkin and the request task replace it.
     * The isCurrent* checks and applySkin dereference it without a null check, so it must be set
     * before they run.
     */
    SkinPackage currentSkin;
    static final List<SkinPackage> allSkins = new ArrayList<>();
    static final List<SkinPackage> pendingSkins = new ArrayList<>();
    /**
     * Cache for getBuiltInSkins. It is static and filled once, so later calls return the same list
     * even if builtInSkinContent changes.
     */
    static final List<SkinPackage> defaultSkins = new ArrayList<>();
    /**
     * Cache for getFilteredBuiltInSkins. It holds only the type-2 lines of the built-in skin file
     * and is also static and filled once.
     */
    static final List<SkinPackage> themeSkins = new ArrayList<>();
    /**
     * Color maps keyed by a base color resource id; each value is the variant resource for one
     * background class. getColorMapForSkin chooses among normal, light, alt and dark.
     */
    static final Map<Integer, Integer> normalColorMap = new HashMap<>();
    static final Map<Integer, Integer> altColorMap = new HashMap<>();
    static final Map<Integer, Integer> darkColorMap = new HashMap<>();
    static final Map<Integer, Integer> lightColorMap = new HashMap<>();
    /**
     * Union of the four color maps, built in the static block. mapColorRes and getMappedColorRes
     * translate a resource id through it before the lookup in the chosen map.
     */
    static final Map<Integer, Integer> combinedColorMap = new HashMap<>();
    /**
     * Drawable variant maps, chosen per skin by getDrawableMapForSkin: drawableMap for the dark
     * grey background, drawableMapLight for white, drawableMapCopy for bright and drawableMapAlt
     * for all other skins.
     */
    static final Map<Integer, Integer> drawableMap = new HashMap<>();
    static final Map<Integer, Integer> drawableMapCopy = new HashMap<>();
    static final Map<Integer, Integer> drawableMapAlt = new HashMap<>();
    static final Map<Integer, Integer> drawableMapLight = new HashMap<>();
    /**
     * Union of the four drawable maps, built at the end of the static block. resolveColorRes and
     * getDrawableResForSkin translate a requested id through it first.
     */
    static final Map<Integer, Integer> resourceIdMap = new HashMap<>();
    Context context;
    /**
     * Full text of the skins/skin.skn asset, read once in init. It is empty when the asset cannot
     * be read, and then both built-in skin lists stay empty.
     */
    String builtInSkinContent;
    boolean redDotShown = false;
    /**
     * builtInLoaded and pendingSkinTag are written together by setSkinInfo. openSkinPage stores
     * the id of the skin to show there, and getPendingSkinTag returns it.
     */
    boolean builtInLoaded = false;
    boolean firstStarted = false;
    /**
     * Makes the request task restore the saved current skin from preferences only on its first run
     * after the process starts.
     */
    boolean firstRun = false;
    String pendingSkinTag = "";
    /**
     * Handler on the main looper. It is passed to every broadcast and is where installApk posts
     * and reposts its installer task.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * refreshPushSkin hands its push selection to externalPushTimer, and tryInstallSkin hands its
     * install-count bookkeeping to externalNoteTimer, both through execute, so the callers do not
     * run that work themselves.
     */
    final TaskExecutor externalPushTimer = new TaskExecutor("ExternalPush", 0, 1);
    final TaskExecutor externalNoteTimer = new TaskExecutor("ExternalNote", 0, 1);
    /**
     * skin normal
     */
    private SparseIntArray normalIconRes = new SparseIntArray();
    private SparseIntArray titleRes = new SparseIntArray();
    /**
     * skin external
     */
    private SparseIntArray tabIconRes = new SparseIntArray();
    private SparseIntArray tabIconSelectedRes = new SparseIntArray();
    private SparseIntArray tabBgRes = new SparseIntArray();
    private SparseIntArray tabBgSelectedRes = new SparseIntArray();
    private Map<String, String> tabNames = new HashMap<String, String>();
    /**
     * Package-name prefixes tested by isBlockedPackage. The list is empty until
     * initPushAndServices calls initBlockedPackages, and until then every package is reported as
     * not matching.
     */
    private List<String> blockedPackagePrefixes = new ArrayList<>();
    private List<SkinPackage> skinCandidates = new ArrayList<>();
    /**
     * FIFO of downloaded external skin APK paths waiting for the installer. Index 0 is always the
     * next one handled. getPendingPackages returns this live list, and setPendingPackages replaces
     * it.
     */
    private ArrayList<String> pendingPackages = new ArrayList<>();
    /**
     * Map exposed as-is through getInstallStatus and replaced wholesale by setInstallStatus; no
     * copy is made.
     */
    private Map<String, Boolean> installStatus = new HashMap<>();
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the manager. Message 0 is sent 120,000 ms (two minutes) after a non-resumable
     * external download succeeds, and handles the head of the install queue.
     */
    public Handler installHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if (pendingPackages != null && pendingPackages.size() != 0
                            && !SharedPrefs.getBooleanFrom(notificationSkinKey, notificationKey, false)) {
                        // Reopens the tryInstallSkin gate first, because the gate may still be
                        // closed from an earlier prompt.
                        needsSync = true;
                        installApkPackage(pendingPackages.get(0));
                        // The head is dropped as soon as the install is requested, so the next
                        // message or package event moves on to the following path.
                        pendingPackages.remove(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    public ArrayList<String> recentPackages = new ArrayList<>();
    /**
     * Listens for system package add, install, replace and remove events. It records installs of
     * skin APKs for stats, resets the install gate and advances the pending install queue.
     */
    final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            String action;
            // A null intent is treated as an empty action, so none of the action branches below
            // match and nothing happens.
            if (intent != null) {
                action = intent.getAction();
            } else {
                action = "";
            }

            logger.debug("ConfigBroadcastReceiver:" + action);
            String packageName = "";
            if (intent != null && intent.getData() != null) {
                // Package broadcasts carry a "package:" URI, and its scheme-specific part is the
                // bare package name, for example "com.example.skin".
                packageName = intent.getData().getSchemeSpecificPart();
            }

            if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                long currentTimeMillis = System.currentTimeMillis();
                long successTime = SharedPrefs.getLong2("download_skin_success");
                String downloadedId = SharedPrefs.getString2("download_skin_id");
                String skinId = getPackageSkinId(packageName);
                logger.debug("packageName :   " + packageName + "   id :   " + skinId);
                // Reports the install only when the added package maps to the last downloaded
                // external skin id and the download finished at most 300,000 ms before. For
                // example, success at time T and install at T+200,000 is reported, while install
                // at T+400,000 is not.
                if (skinId.equals(downloadedId) && currentTimeMillis - successTime <= 300000L) {
                    StatUtil.FeatureStats.reportNewSkinInstalled(packageName);
                }
            }

            // Actions other than added, install or replaced fall through here, and only the
            // removed action is acted on. The else branch handles the three install-type actions.
            if (!"android.intent.action.PACKAGE_ADDED".equals(action)
                    && !"android.intent.action.PACKAGE_INSTALL".equals(action)
                    && !"android.intent.action.PACKAGE_REPLACED".equals(action)) {
                if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                    // Reached only for PACKAGE_REMOVED, so the intent is non-null here; the
                    // package name is read again from its data URI.
                    String removedPackage = intent.getData().getSchemeSpecificPart();
                    if (isBlockedPackage(removedPackage)) {
                        StatUtil.reportSkinApkUninstall(removedPackage);
                    }
                }
            } else {
                if (isBlockedPackage(packageName)) {
                    // markNotFirstRun writes false under "is_first" when a matching skin package
                    // is installed or replaced.
                    SkinManager.getInstance().markNotFirstRun();
                }

                // Reopens the install gate so the next queued APK can prompt the installer.
                SkinManager.getInstance().needsSync = true;

                // "push_skin_pack" and "push_skin_name" are parallel lists appended together by
                // the resumable download path. When the installed package is listed, the first
                // entry of each is dropped, which keeps both lists the same length.
                if (ViewUtil.parseNameList("push_skin_pack").contains(packageName)) {
                    List packList = ViewUtil.parseNameList("push_skin_pack");
                    packList.remove(0);
                    ViewUtil.saveNameList("push_skin_pack", packList);
                    logger.debug("push_skin_pack.size():" + packList.size());
                    List<String> nameList = ViewUtil.parseNameList("push_skin_name");
                    nameList.remove(0);
                    ViewUtil.saveNameList("push_skin_name", nameList);
                }

                // Treats the package event as the completion of the queue head. The head is
                // removed, and the next path, if any, is handed to the installer; the gate was
                // reopened above, so that call can prompt.
                if (pendingPackages != null && pendingPackages.size() != 0) {
                    pendingPackages.remove(0);
                    if (pendingPackages.size() != 0) {
                        SkinManager.getInstance().installApkPackage(pendingPackages.get(0));
                    }
                }

                if (!StringUtils2.isEmpty(packageName) && isBlockedPackage(packageName)) {
                    StatUtil.SkinApkMessageStats.reportByPackageType(packageName);
                }
            }
        }
    };
    /**
     * Bound to the creating thread's looper. Every message it receives calls refreshNormalData,
     * which schedules another repeating request task, so each sendRefreshMessage call adds one
     * schedule.
     */
    private Handler normalRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            refreshNormalData();
        }
    };
    /**
     * local skins
     */
    List<SkinBundle> skinPackages = new ArrayList<>();
    /**
     * remote skins
     */
    List<SkinPackageRecord> normalSkins = new ArrayList<>();
    /**
     * Rotation order for push skins, rebuilt by refreshPushSkin. Its previous contents are kept
     * and extended, so the rotation survives across intervals.
     */
    List<SkinPackageExternalRecord> pushSkinQueue = new ArrayList<>();
    /**
     * External skin records capped at the popup config's external limit by setExternalSkinList.
     * Download, package-id lookup and removal all search this capped list.
     */
    List<SkinPackageExternalRecord> externalSkinList = new ArrayList<>();
    /**
     * A null value means stale. applyHandMakeSkinRecord and deleteHandMakeSkin set it to null, and
     * getHandMakeSkins reloads it from the database on the next read.
     */
    List<SkinPackageHandMakeRecord> handMadeSkins = new ArrayList<>();
    /**
     * Always the same list object as externalSkinList after setExternalSkinList, so
     * getExternalSkinRecords and getExternalSkins return copies of the same contents.
     */
    List<SkinPackageExternalRecord> externalSkinRecords = new ArrayList<>();
    List<SkinPackageExternalRecord> unusedExternalSkins = new ArrayList<>();
    /**
     * Normal skins ranked by the external hot list (or unranked), capped at the popup config's
     * normal limit. getTopSkinsLimited and openSkinPage read copies of it.
     */
    List<SkinPackageRecord> topNormalSkins = new ArrayList<>();
    List<SkinPackageRecord> limitedNormalSkins = new ArrayList<>();
    /**
     * The external skin currently chosen for push by refreshPushSkin. A non-null value, together
     * with the push-clicked flag being false, drives shouldShowPushRed.
     */
    private SkinPackageExternalRecord pushSkin;

    /**
     * All setup happens in init and initPushAndServices, not here.
     */
    public SkinManager() {
    }

    /**
     * Two-step lookup: the id is first translated through resourceIdMap and the result is then
     * looked up in the given map. A miss in either map gives null, and unboxing it throws
     * NullPointerException.
     */
    public static int resolveColorRes(Map<Integer, Integer> map, int resId) {
        return map.get(resourceIdMap.get(resId)).intValue();
    }

    /**
     * Chooses the drawable map from the skin's background class, then performs the same two-step
     * lookup as resolveColorRes, with the same NullPointerException on a missing key.
     */
    public static int getDrawableResForSkin(SkinPackage skin, int resId) {
        return (Integer) getDrawableMapForSkin(skin).get(resourceIdMap.get(resId));
    }

    /**
     * Progress of the external download registered under buildExternalSkinKey, for example
     * "external_skin_12" for id "12".
     */
    public static long getExternalDownloadSize(String id) {
        return DownloadManager.getInstance().getProgress(buildExternalSkinKey("" + id));
    }

    /**
     * Creates a new filter when null is passed, so callers can either extend their own filter or
     * get a fresh one with just this action.
     */
    public static IntentFilter addExternalHotChangeAction(IntentFilter filter) {
        if (filter == null) {
            filter = new IntentFilter();
        }

        filter.addAction("emoji.input.freekeyboard.ACTION_EXTERNAL_HOT_CHANGE");
        return filter;
    }

    /**
     * Download key shared by external download, progress, status and cancel calls. The "external_"
     * prefix keeps it apart from normal skin keys built by buildSkinKey.
     */
    public static String buildExternalSkinKey(String id) {
        return "external_skin_" + id;
    }

    public static Map<Integer, Integer> getDrawableMapForSkin(SkinPackage skin) {
        return selectMapForSkin(skin, drawableMap, drawableMapLight, drawableMapCopy, drawableMapAlt);
    }

    /**
     * Deletes "<packageName>.skn" in the skins_external directory, the file written by
     * applyExternalSkinFile. Failures are logged and never thrown.
     */
    public static void deleteExternalSkinFile(String packageName) {
        try {
            FileHelper.delete(new File(getInstance().getExternalSkinPath(packageName + ".skn")));
        } catch (Exception e) {
            logger.warn("removeExternalSkin" + e.toString());
        }
    }

    /**
     * A null argument is ignored, so a failed database load never clears the current list. The
     * call into refreshSkinLists takes this same monitor again, which Java's reentrant locks
     * allow.
     */
    private synchronized void setNormalSkins(List<SkinPackageRecord> skins) {
        if (skins != null) {
            this.normalSkins = skins;
            // the keyboard's skin picker shows the top of this list
            refreshSkinLists();
        }
    }

    /**
     * DownloadManager reports -1 when nothing is registered under the key; any other status counts
     * as downloading.
     */
    public static boolean isExternalDownloading(String id) {
        return DownloadManager.getInstance().getStatus(buildExternalSkinKey("" + id)) != -1;
    }

    /**
     * Exact integer comparison of the background color with the parsed literal. Image-backed skins
     * are judged only by their keyboardBkColor field here.
     */
    public static boolean isDarkGreyTheme(SkinPackage skin) {
        return skin.keyboardBkColor == Color.parseColor("#282c30");
    }

    /**
     * Remembers the pushed skin's id so the next refreshPushSkin run can find where the rotation
     * stopped. It always returns true.
     */
    private boolean saveCurrentPushSkin(String id) {
        SharedPrefs.putStringIn("skin", "current_push_skin", id);
        return true;
    }

    private String loadCurrentPushSkin() {
        return SharedPrefs.getStringFrom("skin", "current_push_skin", "");
    }

    /**
     * The cap comes from the popup config, or the default config when none is loaded. subList
     * returns a view of the argument, so for 25 records and a limit of 20 the field sees the first
     * 20 of the caller's list.
     */
    private synchronized void setLimitedNormalSkins(List<SkinPackageRecord> skins) {
        if (skins != null) {
            PushConfig config = UpdateMgr.getInstance().getPopupConfig();
            int limit;
            if (config != null) {
                limit = config.getNormalLimit();
            } else {
                limit = UpdateMgr.getDefaultPopupConfig().getNormalLimit();
            }

            if (skins.size() > limit) {
                this.limitedNormalSkins = skins.subList(0, limit);
            } else {
                this.limitedNormalSkins = skins;
            }
        }
    }

    /**
     * Writes the skin as JSON, which loadCurrentSkin parses back. It returns false and keeps the
     * old preference value when serialization throws.
     */
    private boolean saveCurrentSkin(SkinPackage skin) {
        boolean saved;
        try {
            SharedPrefs.putStringIn("skin", "current_skin", skin.toJson().toString());
            saved = true;
        } catch (Exception e) {
            logger.warn("saveCurrentSkin:", e);
            saved = false;
        }
        return saved;
    }

    /**
     * A null argument is ignored, so the existing list is kept.
     */
    private synchronized void setHandMadeSkins(List<SkinPackageHandMakeRecord> skins) {
        if (skins != null) {
            this.handMadeSkins = skins;
        }
    }

    /**
     * Like resolveColorRes, but translates through combinedColorMap; an unknown id makes the
     * unboxing throw NullPointerException.
     */
    public static int mapColorRes(Map<Integer, Integer> map, int resId) {
        return map.get(combinedColorMap.get(resId)).intValue();
    }

    public static int getMappedColorRes(SkinPackage skin, int resId) {
        return (Integer) getColorMapForSkin(skin).get(combinedColorMap.get(resId));
    }

    public static long getSkinDownloadSize(String id) {
        return DownloadManager.getInstance().getProgress(buildSkinKey("" + id));
    }

    /**
     * Same pattern as addExternalHotChangeAction: a null filter is replaced with a new one before
     * the skin-changed action is added.
     */
    public static IntentFilter addSkinChangedAction(IntentFilter filter) {
        if (filter == null) {
            filter = new IntentFilter();
        }

        filter.addAction("emoji.input.freekeyboard.SKIN_CHANGED");
        return filter;
    }

    /**
     * Builds the daily request task. It ensures the normal skin list exists (database first, then
     * five default records), rebuilds asset bundles, sets currentSkin to the default, restores the
     * saved skin on the first run only, loads hand-made records, reloads the restored skin from
     * its record's file by type, and finally syncs with the server.
     */
    private Runnable createSkinRequestTask(final boolean pullData, final int fromType) {
        return new Runnable() {
            @Override
            public void run() {
                boolean restored = false;
                Database db = DbManager.getInstance().getMainDb();

                // The database is read only when memory holds nothing, so later runs reuse the
                // loaded list.
                if (CollectionUtils.sizeOf(normalSkins) <= 0) {
                    setNormalSkins(SkinPackageRecordBase.loadAll(db, SkinPackageRecord.class));
                }

                // Still empty after the database load means a fresh install; the five fixed
                // default records are written to the database and used.
                if (CollectionUtils.sizeOf(normalSkins) <= 0) {
                    buildDefaultNormalSkins(db);
                }
                // Must precede getDefaultSkin, because the default is the first asset bundle's
                // skin whenever a bundle exists.
                syncSkinPackages();
                currentSkin = getDefaultSkin();
                logger.debug("skin request : " + fromType);
                if (!firstRun) {
                    SkinPackage skin = loadCurrentSkin();
                    currentSkin = skin == null ? currentSkin : skin;
                    firstRun = true;
                    // restored is true only when this run took the first-run branch and ended with
                    // a skin. It limits the reload steps below to that first run.
                    restored = currentSkin != null;
                }

                if (CollectionUtils.sizeOf(handMadeSkins) <= 0) {
                    setHandMadeSkins(SkinPackageHandMakeRecord.listAll(db));
                }
                try {
                    // Type 2 is a downloaded normal skin. The saved JSON is replaced by the skin
                    // loaded from the matching record's local file; when the record is gone, the
                    // saved copy stays.
                    if (restored && currentSkin.type == 2) {
                        SkinPackageRecord find = CollectionUtils.findByKey(normalSkins, currentSkin.id, new CollectionUtils.KeyExtractor<SkinPackageRecord, String>() {
                            @Override
                            public String getKey(SkinPackageRecord record) {
                                return record.getId();
                            }
                        });
                        if (find != null) {
                            currentSkin = SkinPackage.load(2, StringUtils2.toText((Object) find.getId()), new File(find.getLocalPath()));
                        }
                    }
                    if (restored && currentSkin.type == 3) {
                        // Hand-made record ids are longs, so the saved id is parsed. A non-numeric
                        // id throws NumberFormatException, which the catch below swallows, and the
                        // saved copy stays.
                        SkinPackageHandMakeRecord find = CollectionUtils.findByKey(handMadeSkins, Long.parseLong(currentSkin.id), new CollectionUtils.KeyExtractor<SkinPackageHandMakeRecord, Long>() {
                            @Override
                            public Long getKey(SkinPackageHandMakeRecord record) {
                                return record.getId();
                            }
                        });
                        if (find != null) {
                            currentSkin = SkinPackage.load(3, StringUtils2.toText(find.getId()), new File(find.getLocalPath()));
                        }
                    }

                    if (restored && currentSkin.type == 4) {
                        // Seeds the package name with "external" so the path below becomes
                        // "external.skn" in skins_external when no external skin was ever
                        // recorded.
                        if (!SharedPrefs.hasKeyIn("skin", "external_package_name")) {
                            SharedPrefs.putStringIn("skin", "external_package_name", "external");
                        }

                        // Type 4 is an external skin, reloaded from the .skn file that
                        // applyExternalSkinFile wrote. If loading yields null, the saved copy is
                        // kept.
                        SkinPackage external = SkinPackage.load(4, StringUtils2.toText(Integer.valueOf(0)),
                                new File(getExternalSkinPath(SharedPrefs.getStringFrom("skin", "external_package_name", "") + ".skn")));
                        if (external != null) {
                            currentSkin = external;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after every restore step and outside the try, so a failure in the restore
                // still leads to a server sync.
                syncSkinPackageRecord(pullData, fromType);
            }
        };
    }

    /**
     * Download key for normal skins, for example "skin_12" for id "12".
     */
    public static String buildSkinKey(String id) {
        return "skin_" + id;
    }

    /**
     * Fraction of the expected length already on disk, formatted with pattern ".00". For example,
     * 500 of 2000 bytes gives 0.25, which formats as ".25" (or ",25" where the default locale uses
     * a comma). It returns "0%" when no download info exists or anything throws.
     */
    private String getDownloadPercent(SkinPackageExternalRecord record) {
        String percent = "0%";
        try {
            record.getId();
            long length = record.getLength();
            DownloadInfo info = record.getDeserialized().getDownloadInfo();
            if (info != null) {
                String path = getSkinFilePath(info.getFileName());
                File file = new File(path);
                // A missing file counts as 0 bytes, so a download that never created its file
                // yields ".00".
                float ratio = (file.exists() ? file.length() : 0L) / Float.parseFloat(String.valueOf(length));
                percent = new DecimalFormat(".00").format(ratio);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            percent = "0%";
        }

        return percent;
    }

    /**
     * Converts getDownloadPercent's output to a whole percent: ".25" or ",25" becomes 25. "0%"
     * fails to parse, so it and any other unparsable text give 0.
     */
    private int parseDownloadPercent(String percent) {
        try {
            return (int) (Float.parseFloat(percent.replace(',', '.')) * 100);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Color map by background class: normalColorMap for the dark grey background, lightColorMap
     * for white, altColorMap for bright and darkColorMap for every other skin.
     */
    public static Map<Integer, Integer> getColorMapForSkin(SkinPackage skin) {
        return selectMapForSkin(skin, normalColorMap, lightColorMap, altColorMap, darkColorMap);
    }

    /**
     * The dark grey test comes first, and white is checked before brightness. A white skin
     * therefore always gets whiteMap even though its color sums above the brightness threshold.
     */
    public static Map<Integer, Integer> selectMapForSkin(SkinPackage skin, Map<Integer, Integer> darkGreyMap, Map<Integer, Integer> whiteMap, Map<Integer, Integer> brightMap, Map<Integer, Integer> otherMap) {
        Map<Integer, Integer> map = darkGreyMap;
        if (!isDarkGreyTheme(skin)) {
            if (isWhiteBackground(skin)) {
                map = whiteMap;
            } else if (isBrightSkin(skin)) {
                map = brightMap;
            } else {
                map = otherMap;
            }
        }

        return map;
    }

    public static SkinManager getInstance() {
        return MainApp.getInstance().getComponent(SkinManager.class);
    }

    /**
     * Reads the hot-skin index stored as a string under "skin_list" in the "skin" preferences and
     * decodes its UTF-8 bytes with the Thrift helper. Missing or empty text, and any Throwable,
     * give null.
     */
    private HotSkinIndex loadSkinListFromPref() {
        HotSkinIndex skinIndex;
        try {
            SharedPreferences pre = context.getSharedPreferences("skin", Context.MODE_PRIVATE);
            if (pre == null) {
                skinIndex = null;
            } else {
                String json = pre.getString("skin_list", null);
                skinIndex = StringUtils2.isEmpty(json) ? null : ThriftUtil.fromBytes(json.getBytes("utf-8"), HotSkinIndex.class);
            }
        } catch (Throwable e) {
            logger.warn("loadFromPref:", e);
            skinIndex = null;
        }

        return skinIndex;
    }

    /**
     * Reports one add event per skin gained and one delete event per skin lost. For example,
     * current 7 and previous 4 give three adds; current 2 and previous 5 give three deletes; equal
     * counts report nothing.
     */
    private void adjustSkinCountDelta(int current, int previous) {
        int delta = current - previous;
        for (int index = 0; index < Math.abs(delta); ++index) {
            if (delta > 0) {
                StatUtil.reportExternalSkinManageEntryAdd();
            } else {
                StatUtil.reportExternalSkinManageEntryDelete();
            }
        }
    }

    /**
     * Both hot lists are matched against normalSkins. The normal hot list sets limitedNormalSkins
     * and the external hot list sets topNormalSkins, each sorted by hot index and capped. An empty
     * hot list or empty normalSkins leaves the matching field unchanged.
     */
    private void applyHotSkinIndexes(List<HotInfo> normalHotList, List<HotInfo> externalHotList) {
        if (normalSkins.size() != 0 && normalHotList.size() != 0) {
            List<SkinPackageRecord> matched = new ArrayList<>();
            for (SkinPackageRecord record : normalSkins) {
                for (HotInfo hotInfo : normalHotList) {
                    if (record.getId().equals(hotInfo.getId())) {
                        matched.add(record);
                    }
                }
            }
            sortByHotIndex(matched, normalHotList);
            setLimitedNormalSkins(matched);
        }

        if (normalSkins.size() != 0 && externalHotList.size() != 0) {
            List<SkinPackageRecord> matched = new ArrayList<>();
            for (SkinPackageRecord record : normalSkins) {
                for (HotInfo hotInfo : externalHotList) {
                    if (record.getId().equals(hotInfo.getId())) {
                        matched.add(record);
                    }
                }
            }
            sortByHotIndex(matched, externalHotList);
            setTopNormalSkins(matched);
        }
    }

    /**
     * Saves five fixed records with ids "1" to "5", each with its zip URL, checksum and byte
     * length, and then makes them the normal list. If any save throws, the records already saved
     * stay in the database, but setNormalSkins is skipped and memory stays empty.
     */
    private synchronized void buildDefaultNormalSkins(Database db) {
        try {
            List<SkinPackageRecord> records = new ArrayList<>();
            DownloadInfo info1 = new DownloadInfo();
            info1.setId("1");
            info1.setUrl(KeyCodes.DownloadUrls.techZipUrl);
            info1.setMd5("4ca8163cbf20422e07ff52e1af6997a2");
            info1.setLength(157579L);
            SkinRecordData data1 = new SkinRecordData();
            data1.setId(1);
            data1.setUrl(KeyCodes.DownloadUrls.techPngUrl);
            data1.setDownloadInfo(info1);
            SkinPackageRecord record1 = new SkinPackageRecord();
            record1.setId("1");
            record1.setChecked(false);
            record1.setDeserialized(data1);
            record1.save(db);
            records.add(record1);
            DownloadInfo info2 = new DownloadInfo();
            info2.setId("2");
            info2.setUrl(KeyCodes.DownloadUrls.purgitZipUrl);
            info2.setMd5("abd43f88f36588321f14df479bfd6f7e");
            info2.setLength(1804993L);
            SkinRecordData data2 = new SkinRecordData();
            data2.setId(2);
            data2.setUrl(KeyCodes.DownloadUrls.purgitPngUrl);
            data2.setDownloadInfo(info2);
            SkinPackageRecord record2 = new SkinPackageRecord();
            record2.setId("2");
            record2.setChecked(false);
            record2.setDeserialized(data2);
            record2.save(db);
            records.add(record2);
            DownloadInfo info3 = new DownloadInfo();
            info3.setId("3");
            info3.setUrl(KeyCodes.DownloadUrls.skweedZipUrl);
            info3.setMd5("e684ca034994190ba6d820b492f1f69c");
            info3.setLength(1250375L);
            SkinRecordData data3 = new SkinRecordData();
            data3.setId(3);
            data3.setUrl(KeyCodes.DownloadUrls.skweedPngUrl);
            data3.setDownloadInfo(info3);
            SkinPackageRecord record3 = new SkinPackageRecord();
            record3.setId("3");
            record3.setChecked(false);
            record3.setDeserialized(data3);
            record3.save(db);
            records.add(record3);
            DownloadInfo info4 = new DownloadInfo();
            info4.setId("4");
            info4.setUrl(KeyCodes.DownloadUrls.transZipUrl);
            info4.setMd5("9f39c843918f68d6e329c380242fbb24");
            info4.setLength(3204502L);
            SkinRecordData data4 = new SkinRecordData();
            data4.setId(4);
            data4.setUrl(KeyCodes.DownloadUrls.transPngUrl);
            data4.setDownloadInfo(info4);
            SkinPackageRecord record4 = new SkinPackageRecord();
            record4.setId("4");
            record4.setChecked(false);
            record4.setDeserialized(data4);
            record4.save(db);
            records.add(record4);
            DownloadInfo info5 = new DownloadInfo();
            info5.setId("5");
            info5.setUrl(KeyCodes.DownloadUrls.gldrZipUrl);
            info5.setMd5("58c3d87e13ab9a21f75452676abe7dbf");
            info5.setLength(407369L);
            SkinRecordData data5 = new SkinRecordData();
            data5.setId(5);
            data5.setUrl(KeyCodes.DownloadUrls.gldrPngUrl);
            data5.setDownloadInfo(info5);
            SkinPackageRecord record5 = new SkinPackageRecord();
            record5.setId("5");
            record5.setChecked(false);
            record5.setDeserialized(data5);
            record5.save(db);
            records.add(record5);
            // Only reached when all five saves succeeded; it also recomputes the hot-ranked lists.
            setNormalSkins(records);
        } catch (Exception e) {
            logger.error("syncSkinAssets error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static boolean isSkinDownloading(String id) {
        return DownloadManager.getInstance().getStatus(buildSkinKey("" + id)) != -1;
    }

    /**
     * Parses the JSON written by saveCurrentSkin each time it is called. It returns null when
     * nothing is stored or the JSON is unreadable; the isXxxActive checks call it twice per check.
     */
    private SkinPackage loadCurrentSkin() {
        SkinPackage skinPackage = null;
        try {
            String json = SharedPrefs.getStringFrom("skin", "current_skin", null);
            if (!StringUtils2.isEmpty(json)) {
                skinPackage = new SkinPackage(new JSONObject(json));
            }
        } catch (Exception e) {
            logger.warn("loadCurrentSkin:", e);
        }
        return skinPackage;
    }

    /**
     * Capped at the popup config's external limit, or the default config's limit when none is
     * loaded. Like the normal setters, a null argument is ignored and subList keeps a view of the
     * caller's list.
     */
    private synchronized void setExternalSkinList(List<SkinPackageExternalRecord> skins) {
        if (skins != null) {
            PushConfig config = UpdateMgr.getInstance().getPopupConfig();
            int limit;
            if (config != null) {
                limit = config.getExternalLimit();
            } else {
                limit = UpdateMgr.getDefaultPopupConfig().getExternalLimit();
            }

            if (skins.size() > limit) {
                this.externalSkinList = skins.subList(0, limit);
            } else {
                this.externalSkinList = skins;
            }
            // the keyboard's skin picker offers these after the store skins
            this.externalSkinRecords = this.externalSkinList;
        }
    }

    /**
     * Exact comparison with opaque white. Like isDarkGreyTheme, it looks only at keyboardBkColor,
     * even for skins with a background image.
     */
    public static boolean isWhiteBackground(SkinPackage skin) {
        return skin.keyboardBkColor == Color.parseColor("#FFFFFF");
    }

    /**
     * Sending the message makes normalRefreshHandler call refreshNormalData on its own thread, so
     * init does not schedule the request task directly.
     */
    private void sendRefreshMessage(int requestTimes) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("req_times", requestTimes);
        message.setData(bundle);
        this.normalRefreshHandler.sendMessage(message);
    }

    private synchronized void setTopNormalSkins(List<SkinPackageRecord> skins) {
        if (skins != null) {
            PushConfig config = UpdateMgr.getInstance().getPopupConfig();
            int limit;
            if (config != null) {
                limit = config.getNormalLimit();
            } else {
                limit = UpdateMgr.getDefaultPopupConfig().getNormalLimit();
            }

            if (skins.size() > limit) {
                this.topNormalSkins = skins.subList(0, limit);
            } else {
                this.topNormalSkins = skins;
            }
        }
    }

    /**
     * Uses the background image's average color when a bitmap is present, otherwise the flat
     * background color, and calls it bright when red+green+blue exceeds 384. For example,
     * (200,150,100) sums to 450 and is bright, while (128,128,128) sums to exactly 384 and is not.
     * The dark grey background is never bright.
     */
    public static boolean isBrightSkin(SkinPackage skin) {
        boolean bright = false;
        if (!isDarkGreyTheme(skin)) {
            int color;
            if (skin.keyboardBkImageBitmap != null) {
                color = skin.keyboardBkImageBitmapColor;
            } else {
                color = skin.keyboardBkColor;
            }

            int redGreen = Color.red(color) + Color.green(color);
            bright = Color.blue(color) + redGreen > 384;
        }
        return bright;
    }

    /**
     * Runs the request task at once and then every 86,400,000 ms (24 hours) on the common
     * executor. pullData is false, so the server is contacted only when ApiController reports the
     * skin records as expired.
     */
    private void refreshNormalData() {
        logger.debug("normalRequestData");
        MainApp.getInstance().getCommonExecutor().scheduleAtFixedRate(this.createSkinRequestTask(false, -1), 0L, 24L * 60L * 60L * 1000L);
    }

    /**
     * Copies the "skinspkg" asset directory into private storage, then builds one bundle per
     * subdirectory. Each .zip or .gzip file becomes a type-5 skin, with ids numbered "0", "1", …
     * across all directories in listing order. Java does not fix listFiles order, so ids follow
     * whatever order the file system returns. Any exception is logged and leaves skinPackages
     * partly rebuilt.
     */
    private synchronized void syncSkinPackages() {
        try {
            SkinManager.logger.debug("syncSkinAssets");
            AndroidUtils.copyAssetDirectory(context, "skinspkg", this.getSkinPackageDir());
            File[] packageDirs = (new File(this.getSkinPackageDir())).listFiles();
            int count = packageDirs.length;
            // Cleared only after the copy and listing succeed, so a failure before this point
            // keeps the previous bundles.
            skinPackages.clear();
            int skinIndex = 0;
            for (int dirIndex = 0; dirIndex < count; ++dirIndex) {
                File packageDir = packageDirs[dirIndex];
                SkinBundle bundle = new SkinBundle();
                for (File file : packageDir.listFiles()) {
                    SkinManager.logger.debug("SkinPackage : " + packageDir.getName());
                    if (file.getName().endsWith(".gzip") || file.getName().endsWith(".zip")) {
                        int nextIndex = skinIndex + 1;
                        bundle.addSkin(new SkinPackage(5, "" + skinIndex, file));
                        skinIndex = nextIndex;
                    }

                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
                        bundle.addImagePath(file.getAbsolutePath());
                    }

                    // Called for every file, so the bundle ends up named after the last file
                    // listed in its directory.
                    bundle.setName(file.getName());
                }

                skinPackages.add(bundle);
            }
        } catch (Exception e) {
            logger.error("syncSkinAssets error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only index 0 is filled, and the getters fall back to the same resources for any other index.
     */
    private void initSkinDefaults() {
        this.normalIconRes.put(0, R.drawable.an6);
        this.titleRes.put(0, R.string.ji);
        this.tabIconRes.put(0, R.drawable.wn);
        this.tabIconSelectedRes.put(0, R.drawable.wo);
        this.tabBgRes.put(0, R.drawable.wl);
        this.tabBgSelectedRes.put(0, R.drawable.wm);
    }

    /**
     * Fallback when no hot index is stored: both capped lists are taken straight from normalSkins
     * in database order.
     */
    private void refreshTopSkins() {
        if (this.normalSkins.size() != 0) {
            this.setLimitedNormalSkins(this.normalSkins);
            this.setTopNormalSkins(this.normalSkins);
        }
    }

    public int getNewExternalSkinCount() {
        return SharedPrefs.getInt2("pref_key_new_external_skin");
    }

    /**
     * SparseIntArray.get returns 0 for a missing index, and 0 is replaced with the default title
     * resource.
     */
    public int getTitleRes(int index) {
        int res = this.titleRes.get(index);
        return res == 0 ? R.string.ji : res;
    }

    public long getExternalResetTime() {
        return SharedPrefs.getLong2("pref_key_skin_external_num_last_reset");
    }

    /**
     * getDir with mode 0 (private) creates the directory when it does not exist, so the path is
     * always usable.
     */
    public String getSkinPackageDir() {
        return this.context.getDir("skinspkg", 0).getAbsolutePath();
    }

    public synchronized List<SkinPackageRecord> getNormalSkinsCopy() {
        return CollectionUtils.copyList(this.normalSkins);
    }

    /**
     * Sorts in place, newest download first, holding the list's own monitor, and returns the same
     * list object.
     */
    public List<SkinPackageRecord> sortByDownloadTime(List<SkinPackageRecord> records) {
        DownloadTimeComparator comparator = new DownloadTimeComparator();
        if (!records.isEmpty()) {
            synchronized (records) {
                Collections.sort(records, comparator);
            }
        }

        return records;
    }

    /**
     * Sorts in place by ascending hot index under the list's monitor; records not in hotList rank
     * as index 0.
     */
    public List<SkinPackageRecord> sortByHotIndex(List<SkinPackageRecord> records, List<HotInfo> hotList) {
        HotIndexComparator comparator = new HotIndexComparator(hotList);
        if (!records.isEmpty()) {
            synchronized (records) {
                Collections.sort(records, comparator);
            }
        }

        return records;
    }

    /**
     * Searches a copy of externalSkinList for a record whose local path equals localPath. An empty
     * path gives null without searching.
     */
    public SkinPackageExternalRecord findExternalSkinByPath(String localPath) {
        List<SkinPackageExternalRecord> list = this.getExternalSkins();
        return list != null && !TextUtils.isEmpty(localPath) ? CollectionUtils.findByKey(list, localPath, new CollectionUtils.KeyExtractor<SkinPackageExternalRecord, String>() {
            @Override
            public String getKey(SkinPackageExternalRecord record) {
                return record.getLocalPath();
            }
        }) : null;
    }

    public synchronized SkinPackage getCurrentSkin() {
        return this.currentSkin;
    }

    /**
     * Uses the stored hot index when one exists. On a missing index, or when ranking throws, both
     * capped lists are rebuilt from normalSkins unranked.
     */
    public void refreshSkinLists() {
        synchronized (this) {
            try {
                HotSkinIndex skinIndex = this.loadSkinListFromPref();
                if (skinIndex != null) {
                    this.applyHotSkinIndexes(skinIndex.getNormalHotList(), skinIndex.getExternalHotList());
                } else {
                    this.refreshTopSkins();
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.refreshTopSkins();
            }
        }
    }

    /**
     * newCount > 0 adds to the stored count, except on the very first call, which only records the
     * reset time and drops that batch. After ConfigUtil.getCount() days (86,400,000 ms each) the
     * reset time moves forward and the clicked flag clears, so the red dot can show again; the
     * count itself is not zeroed. newCount ≤ 0 is stored as is, so 0 clears it.
     */
    public void updateExternalSkinNum(int newCount) {
        int currentCount;
        if (newCount > 0) {
            long lastTime = this.getExternalResetTime();
            long currentTimeMillis = System.currentTimeMillis();
            if (lastTime == 0L) {
                this.setExternalResetTime(currentTimeMillis);
                return;
            }

            if (currentTimeMillis - lastTime > 86400000L * ConfigUtil.getCount()) {
                this.setExternalResetTime(currentTimeMillis);
                this.setClickSkinIcon(false);
            }

            currentCount = this.getNewExternalSkinCount() + newCount;
            SkinManager.logger.debug("external lastTime :" + lastTime + " curTime: " + currentTimeMillis + " curTime - lastTime\uff1a "
                    + (currentTimeMillis - lastTime) + "  config time: " + 1000L * ConfigUtil.getCount());
        } else {
            currentCount = newCount;
        }

        SkinManager.logger.debug("external num: " + newCount + "curNum : " + currentCount + " show red :" + SharedPrefs.getBoolean2("show_red_skin"));
        // Stored before the broadcast so receivers of the hot-change action read the new count.
        SharedPrefs.putInt("pref_key_new_external_skin", currentCount);
        ErrorReporter.broadcast(this.context, this.mainHandler, null, "emoji.input.freekeyboard.ACTION_EXTERNAL_HOT_CHANGE");
    }

    public void setExternalResetTime(long time) {
        SharedPrefs.putLong("pref_key_skin_external_num_last_reset", time);
    }

    public void setClickSkinIcon(boolean clicked) {
        SharedPrefs.putBoolean("click_skin_icon", clicked);
    }

    /**
     * Stored per skin id, for example under "skin_install_tab_12"; getSkinInstallTab reads it back
     * with "new" as default.
     */
    public void setSkinInstallTab(String id, String tab) {
        if (!StringUtils2.isEmpty(id)) {
            SharedPrefs.putString("skin_install_tab_" + id, tab);
        }
    }

    /**
     * Checks the persisted skin, not currentSkin, so it reflects the last skin written by
     * saveCurrentSkin. Type 3 is hand-made.
     */
    public boolean isHandMadeSkinActive() {
        return this.loadCurrentSkin() != null && this.loadCurrentSkin().type == 3;
    }

    /**
     * Looks up the record in the capped external list and hands the download to DownloadManager as
     * type 7, to the base skin directory, with the resumable flag set. true means the download was
     * queued, not that it finished; a missing record or download info gives false.
     */
    public synchronized boolean startExternalDownload(String id, DownloadManager.DownloadListener listener) {
        SkinPackageExternalRecord record = CollectionUtils.findByKey(externalSkinList, id, new CollectionUtils.KeyExtractor<SkinPackageExternalRecord, String>() {
            @Override
            public String getKey(SkinPackageExternalRecord item) {
                return item != null ? item.getId() : null;
            }
        });
        boolean started;
        if (record != null && record.getDeserialized() != null) {
            DownloadInfo info = record.getDeserialized().getDownloadInfo();
            if (info == null) {
                started = false;
            } else {
                DownloadManager.getInstance().download(buildExternalSkinKey(id), 7, getSkinFilePath(info.getFileName()), info, true, record, listener);
                started = true;
            }
        } else {
            started = false;
        }

        return started;
    }

    /**
     * Matches on type 3 and on id compared as text; currentSkin must be non-null.
     */
    public boolean isCurrentHandMadeSkin(SkinPackageHandMakeRecord record) {
        return record != null && this.currentSkin.type == 3 && StringUtils2.equalsText(this.currentSkin.id, StringUtils2.toText(record.getId()));
    }

    /**
     * Same check for downloaded normal skins, type 2.
     */
    public boolean isCurrentNormalSkin(SkinPackageRecord record) {
        return record != null && this.currentSkin.type == 2 && StringUtils2.equalsText(this.currentSkin.id, StringUtils2.toText((Object) record.getId()));
    }

    /**
     * Same check for asset bundles, type 5, whose ids come from the numbering in syncSkinPackages.
     */
    public boolean isCurrentSkinPackage(SkinBundle bundle) {
        return bundle != null && this.currentSkin.type == 5 && StringUtils2.equalsText(this.currentSkin.id, StringUtils2.toText((Object) bundle.getId()));
    }

    public String getSkinsHandMakePath(String fileName) {
        return this.context.getDir("skins_hand_make", 0).getAbsolutePath() + "/" + fileName;
    }

    /**
     * Returns a copy, so callers may sort or modify it without touching shared state.
     */
    public synchronized List<SkinPackageExternalRecord> getExternalSkinRecords() {
        return CollectionUtils.copyList(this.externalSkinRecords);
    }

    public void markNotFirstRun() {
        SharedPrefs.putBoolean("is_first", false);
    }

    public void setExternalPushClicked(boolean clicked) {
        SharedPrefs.putBoolean("external_push_clicked", clicked);
    }

    public boolean isClickSkinIcon() {
        return SharedPrefs.getBoolean2("click_skin_icon");
    }

    /**
     * Only records with a local path are cleared. The file is removed through the record and the
     * database update, and SKIN_REMOVED is broadcast with the id. The record stays in normalSkins.
     * Failures while clearing are logged but still broadcast and return true.
     */
    public synchronized boolean removeNormalSkin(String id) {
        SkinPackageRecord record = CollectionUtils.findByKey(normalSkins, id, new CollectionUtils.KeyExtractor<SkinPackageRecord, String>() {
            @Override
            public String getKey(SkinPackageRecord item) {
                return item != null ? item.getId() : null;
            }
        });
        boolean removed;
        if (record != null && !StringUtils2.isEmpty(record.getLocalPath())) {
            try {
                record.hasLocalFile();
                record.clearLocalFile(DbManager.getInstance().getMainDb());
            } catch (Exception e) {
                e.printStackTrace();
            }

            ErrorReporter.broadcast(this.context, this.mainHandler, SkinPackageRecordBase.putIdExtra(null, record), "emoji.input.freekeyboard.SKIN_REMOVED");
            removed = true;
        } else {
            removed = false;
        }
        return removed;
    }

    public String getExternalSkinPath(String fileName) {
        return this.context.getDir("skins_external", 0).getAbsolutePath() + "/" + fileName;
    }

    public synchronized List<SkinPackageRecord> getTopNormalSkins() {
        return CollectionUtils.copyList(this.topNormalSkins);
    }

    /**
     * With at least ten top normal skins, the tag is the id at index 9 of the first ten.
     * Otherwise, when external skins exist, the tag is the last id of the external slice that
     * getTopExternalSkins returns. The activity starts in both cases, and the tag is then stored
     * through setSkinInfo for getPendingSkinTag.
     */
    public void openSkinPage() {
        List<SkinPackageRecord> normalList = this.getTopNormalSkins();
        List<SkinPackageExternalRecord> externalList = this.getExternalSkinRecords();
        if (normalList != null && normalList.size() >= 10) {
            String id = normalList.get(this.getTopSkinsLimited().size() - 1).getId();
            MainActivity.start(MainApp.getInstance(), 0);
            getInstance().setSkinInfo(false, id);
        } else if (externalList != null && externalList.size() > 0) {
            String id = externalList.get(this.getTopExternalSkins().size() - 1).getId();
            MainActivity.start(MainApp.getInstance(), 0);
            getInstance().setSkinInfo(false, id);
        } else {
            MainActivity.start(MainApp.getInstance(), 0);
        }
    }

    /**
     * Shows the push marker while a push skin is chosen and the user has not yet opened it.
     */
    public boolean shouldShowPushRed() {
        return !this.isExternalPushClicked() && this.getPushSkin() != null;
    }

    public synchronized boolean downloadExternalSkinById(String id) {
        return this.startExternalDownload(id, (DownloadManager.DownloadListener) null);
    }

    public int getNewNormalSkinCount() {
        return SharedPrefs.getInt2("pref_key_new_normal_skin");
    }

    /**
     * Same fallback as getTitleRes: a missing index maps to the default icon resource.
     */
    public int getNormalIconRes(int index) {
        int res = this.normalIconRes.get(index);
        return res == 0 ? R.drawable.an6 : res;
    }

    /**
     * Averages the bitmap's color, finds the type-2 built-in skin whose background image color is
     * nearest by ResourceManager.colorDistance, and returns that skin's key text color. A null
     * bitmap gives -1.
     */
    public int findClosestSkinId(Bitmap bitmap) {
        int result;
        if (bitmap == null) {
            result = -1;
        } else {
            int color = SkinPackage.averageColor(bitmap);
            List<SkinPackage> skins = this.getFilteredBuiltInSkins();
            long minDistance = Long.MAX_VALUE;
            SkinPackage closest = null;
            for (SkinPackage skin : skins) {
                long distance = ResourceManager.colorDistance(color, skin.keyboardBkImageBitmapColor);
                if (distance < minDistance) {
                    minDistance = distance;
                    closest = skin;
                }
            }
            result = closest.keyboardKeyTextColor;
        }
        return result;
    }

    /**
     * The key is lowercased with Locale.US so lookups do not depend on the device locale;
     * "Com.Example" and "com.example" share "skin_install_com.example". An empty name gives 0.
     */
    public int getInstallCount(String packageName) {
        logger.debug("packName : " + packageName);
        return !StringUtils2.isEmpty(packageName) ? SharedPrefs.getIntOr("skin_install_" + packageName.toLowerCase(Locale.US), 0) : 0;
    }

    public long getNormalResetTime() {
        return SharedPrefs.getLong2("pref_key_skin_normal_num_last_reset");
    }

    /**
     * Reads the first RecordDownloadStatus row for the id written by saveDownloadRecord; a
     * database exception is reported and gives null.
     */
    public RecordDownloadStatus getDownloadStatus(String id) {
        RecordDownloadStatus status;
        try {
            status = (RecordDownloadStatus) DbManager.getInstance().getMainDb().queryFirst(QueryBuilder.forClass(RecordDownloadStatus.class).where("id", "=", id));
        } catch (Exception e) {
            ErrorReporter.report(e);
            status = null;
        }
        return status;
    }

    /**
     * Loads the file as a type-4 skin, re-encodes and applies it through applyExternalSkinFile,
     * then records the package name that the request task uses to reload it. Only an exception
     * gives false; if applyExternalSkinFile declines, true is still returned.
     */
    public Boolean updateCurrentExternalSkin(String packageName, File file) {
        Boolean updated;
        try {
            SkinPackage skin = SkinPackage.load(4, packageName, file);
            getInstance().applyExternalSkinFile(skin, packageName);
            SharedPrefs.putStringIn("skin", "external_package_name", packageName);
            updated = true;
        } catch (Exception e) {
            logger.debug("updateCurrentExternalSkin:", e.toString());
            updated = false;
        }

        return updated;
    }

    @Override
    public String getName() {
        return "SkinMgr";
    }

    /**
     * The live queue, not a copy; changes by callers affect what the handler and receiver install
     * next.
     */
    public ArrayList<String> getPendingPackages() {
        return this.pendingPackages;
    }

    public synchronized List<SkinBundle> getSkinPackages() {
        return CollectionUtils.copyList(this.skinPackages);
    }

    /**
     * Keeps records whose package name equals the base name of a file in skins_external, for
     * example "com.example.skin.skn" gives "com.example.skin". A record is added once per matching
     * file. When the directory cannot be listed, the result is null.
     */
    public List<SkinPackageExternalRecord> filterInstalledExternal(List<SkinPackageExternalRecord> records) {
        List<SkinPackageExternalRecord> result = new ArrayList<>();
        File[] files = this.context.getDir("skins_external", 0).listFiles();
        if (files == null) {
            result = null;
        } else {
            for (int fileIndex = 0; fileIndex < files.length; ++fileIndex) {
                String name = files[fileIndex].getName();
                String baseName = name.substring(0, name.lastIndexOf(".")).trim();

                for (int recordIndex = 0; recordIndex < records.size(); ++recordIndex) {
                    if (StringUtils2.equalsText(String.valueOf(records.get(recordIndex).getDeserialized().getPackageName()), baseName)) {
                        result.add(records.get(recordIndex));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same in-place ascending hot-index sort as sortByHotIndex, for external records.
     */
    public List<SkinPackageExternalRecord> sortExternalByHotIndex(List<SkinPackageExternalRecord> records, List<HotInfo> hotList) {
        HotIndexComparator comparator = new HotIndexComparator(hotList);
        if (!records.isEmpty()) {
            synchronized (records) {
                Collections.sort(records, comparator);
            }
        }

        return records;
    }

    /**
     * The live map, not a copy.
     */
    public Map<String, Boolean> getInstallStatus() {
        return this.installStatus;
    }

    public SkinPackageExternalRecord getPushSkin() {
        return this.pushSkin;
    }

    /**
     * Searches a copy of externalSkinList by id; an empty id gives null.
     */
    public SkinPackageExternalRecord findExternalSkinById(String id) {
        List<SkinPackageExternalRecord> list = this.getExternalSkins();
        return list != null && !TextUtils.isEmpty(id) ? CollectionUtils.findByKey(list, id, new CollectionUtils.KeyExtractor<SkinPackageExternalRecord, String>() {
            @Override
            public String getKey(SkinPackageExternalRecord record) {
                return record.getId();
            }
        }) : null;
    }

    public SkinPackageHandMakeRecord loadHandMakeSkin(int id) {
        return SkinPackageHandMakeRecord.findById(DbManager.getInstance().getMainDb(), id);
    }

    /**
     * Encodes the skin to a new file named by the current time, for example "123456.skn" in
     * skins_hand_make. It then creates a record or updates the existing one and saves it. The
     * previous file is deleted only after the save succeeds, so a failed save leaves the old
     * record pointing at its old file. Any failure returns null, and the finally block marks the
     * hand-made cache stale.
     */
    public SkinPackageHandMakeRecord applyHandMakeSkinRecord(SkinPackageHandMakeRecord existing, SkinPackage skin) {
        if (skin != null) {
            SkinPackageHandMakeRecord record;
            try {
                Database db = DbManager.getInstance().getMainDb();
                String oldPath;
                if (existing != null) {
                    oldPath = existing.getLocalPath();
                } else {
                    oldPath = null;
                }
                long currentTimeMillis = System.currentTimeMillis();
                String path = this.getSkinsHandMakePath(currentTimeMillis + ".skn");
                // A failed encode returns before any record is touched; the finally block still
                // clears the cache.
                if (!skin.encodeToFile(path)) {
                    return null;
                }

                if (existing == null) {
                    record = new SkinPackageHandMakeRecord();
                    record.setCreateAt(currentTimeMillis);
                } else {
                    record = existing;
                }

                record.setUpdateAt(currentTimeMillis);
                record.setLocalPath(path);
                record.setName(skin.name);
                if (!record.saveOrUpdate(db)) {
                    return null;
                }

                if (!StringUtils2.isEmpty(oldPath)) {
                    FileHelper.delete(new File(oldPath));
                }
            } catch (Exception e) {
                logger.warn("saveHandMakeSkin: ", e);
                return null;
            } finally {
                this.handMadeSkins = null;
            }
            return record;
        }

        return null;
    }

    /**
     * Searches only the capped, hot-ranked topNormalSkins, so a normal skin outside that list
     * gives null.
     */
    public SkinPackageRecord findNormalSkinById(String id) {
        List<SkinPackageRecord> list = this.getTopNormalSkins();
        return list != null && !TextUtils.isEmpty(id) ? CollectionUtils.findByKey(list, id, new CollectionUtils.KeyExtractor<SkinPackageRecord, String>() {
            @Override
            public String getKey(SkinPackageRecord record) {
                return record.getId();
            }
        }) : null;
    }

    /**
     * Prefers the first asset bundle's skin and falls back to the first built-in skin. Before
     * syncSkinPackages has run, bundles are empty, so init gets the built-in one.
     */
    public SkinPackage getDefaultSkin() {
        return this.skinPackages.size() > 0 ? this.skinPackages.get(0).getSkin() : (SkinPackage) this.getBuiltInSkins().get(0);
    }

    /**
     * Picks the type-2 built-in skin nearest to the bitmap's average color, as findClosestSkinId
     * does, and builds a type-3 copy that uses the bitmap and its average color as the background.
     * A null bitmap gives null.
     */
    public SkinPackage createSkinFromBitmap(Bitmap bitmap) {
        SkinPackage closest = null;
        if (bitmap != null) {
            int color = SkinPackage.averageColor(bitmap);
            List<SkinPackage> skins = this.getFilteredBuiltInSkins();
            long minDistance = Long.MAX_VALUE;
            for (SkinPackage skin : skins) {
                long distance = ResourceManager.colorDistance(color, skin.keyboardBkImageBitmapColor);
                if (distance < minDistance) {
                    minDistance = distance;
                    closest = skin;
                }
            }
            closest = (new SkinPackage.Builder(closest)).setType(3).setKeyboardBkImage("imageBk.png").setKeyboardBkImageBitmap(bitmap, color).build();
        }
        return closest;
    }

    public SkinPackage withSkinColor(SkinPackage skin, int color, int shadowColor) {
        return this.copySkinWith(skin, skin.name, color, shadowColor);
    }

    /**
     * Makes a type-3 copy that uses the single color for the background, key text, delete icon
     * background and enter icon, sets the shift icon color to 0, and uses shadowColor for the key
     * text shadow.
     */
    public SkinPackage copySkinWith(SkinPackage skin, String name, int color, int shadowColor) {
        return (new SkinPackage.Builder(skin)).setType(3).setName(name).setKeyboardBkColor(color).setKeyboardKeyTextColor(color).setKeyboardKeyShiftIconColor(0).setKeyboardKeyDeleteIconBkColor(color).setKeyboardKeyEnterIconColor(color).setKeyboardKeyTextShadowColor(shadowColor).build();
    }

    /**
     * Clears first, so calling it again does not duplicate prefixes.
     */
    public void initBlockedPackages() {
        this.blockedPackagePrefixes.clear();
        this.blockedPackagePrefixes.add("com.fennotix.iskin");
        this.blockedPackagePrefixes.add("com.iskin");
        this.blockedPackagePrefixes.add("com.iskin2");
        this.blockedPackagePrefixes.add("com.itheme");
        this.blockedPackagePrefixes.add("com.newtheme");
        this.blockedPackagePrefixes.add("com.xskin");
        this.blockedPackagePrefixes.add("com.xtheme");
        this.blockedPackagePrefixes.add("com.newskin");
    }

    /**
     * Mirrors updateExternalSkinNum for the normal counter, with its own reset time: the first
     * positive call only records the time, and later ones add within the window. It broadcasts the
     * same hot-change action, so one receiver covers both counters.
     */
    public void updateNormalNum(int newCount) {
        int currentCount;
        if (newCount > 0) {
            long lastTime = this.getNormalResetTime();
            long currentTimeMillis = System.currentTimeMillis();
            if (lastTime == 0L) {
                this.setNormalResetTime(currentTimeMillis);
                return;
            }

            if (currentTimeMillis - lastTime > 86400000L * ConfigUtil.getCount()) {
                this.setNormalResetTime(currentTimeMillis);
                this.setClickSkinIcon(false);
            }

            currentCount = this.getNewNormalSkinCount() + newCount;
            SkinManager.logger.debug("normal lastTime :" + lastTime + " curTime: " + currentTimeMillis + " curTime - lastTime\uff1a "
                    + (currentTimeMillis - lastTime) + "  config time: " + 1000L * ConfigUtil.getCount());
        } else {
            currentCount = newCount;
        }

        SkinManager.logger.debug("normal num: " + newCount + " curNum : " + currentCount + " show red :" + SharedPrefs.getBoolean2("show_red_skin"));
        SharedPrefs.putInt("pref_key_new_normal_skin", currentCount);
        ErrorReporter.broadcast(this.context, this.mainHandler, null, "emoji.input.freekeyboard.ACTION_EXTERNAL_HOT_CHANGE");
    }

    public void setNormalResetTime(long time) {
        SharedPrefs.putLong("pref_key_skin_normal_num_last_reset", time);
    }

    /**
     * Order matters: context is needed by every later step. The refresh message only posts, so the
     * request task starts later. builtInSkinContent must be loaded before getDefaultSkin because
     * no bundles exist yet and the default falls back to the built-in list parsed from it.
     */
    @Override
    public void init(Context context) {
        this.context = context;
        this.sendRefreshMessage(0);
        this.builtInSkinContent = this.loadBuiltInSkinContent();
        this.currentSkin = this.getDefaultSkin();
        // Listener for type-2 (normal skin) downloads. It turns download events into app
        // broadcasts and, on success, stores the file path and applies the skin.
        DownloadManager.getInstance().addListener(2, new DownloadManager.DownloadListener() {
            // Stores the downloaded file path in the record's database row; it does nothing for
            // other extras.
            void persistRecord(DownloadManager.DownloadItem downloadItem) {
                try {
                    if (downloadItem.extra instanceof SkinPackageRecord) {
                        ((SkinPackageRecord) downloadItem.extra).saveLocalPath(DbManager.getInstance().getMainDb(), downloadItem.localPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(DownloadManager.DownloadItem downloadItem) {
                ErrorReporter.broadcast(SkinManager.this.context, mainHandler, SkinPackageRecordBase.putIdExtra(null, downloadItem.extra),
                        "emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_START");
            }

            @Override
            public void onProgress(DownloadManager.DownloadItem downloadItem, long progress) {
                ErrorReporter.broadcast(SkinManager.this.context, mainHandler, SkinPackageRecordBase.putProgressAndLength(null, downloadItem.extra, progress, downloadItem.length),
                        "emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_PROGRESS");
            }

            @Override
            public void onFailed(DownloadManager.DownloadItem downloadItem, boolean cancelled, String msg) {
                ErrorReporter.broadcast(SkinManager.this.context, mainHandler, SkinPackageRecordBase.putCancelledAndMsg(null, downloadItem.extra, cancelled, msg),
                        "emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_FAILED");
            }

            // Runs persistRecord before onSuccess, so the record's local path is saved when the
            // success handler applies the skin.
            @Override
            public boolean onPostProcess(DownloadManager.DownloadItem downloadItem) {
                persistRecord(downloadItem);
                return true;
            }

            @Override
            public void onSuccess(DownloadManager.DownloadItem downloadItem) {
                try {
                    if (downloadItem.extra instanceof SkinPackageRecord) {
                        SkinPackageRecord record = (SkinPackageRecord) downloadItem.extra;
                        synchronized (SkinManager.this) {
                            record.syncLocalDownloads(normalSkins);
                            refreshSkinLists();
                        }

                        SkinManager.getInstance().applyNormalSkin(record);
                        ImeServiceApi.getInstance().reportEvent(EventKeys.SKIN_DOWNLOAD, record.getId());
                        ErrorReporter.broadcast(SkinManager.this.context, mainHandler, SkinPackageRecordBase.putIdExtra(null, downloadItem.extra),
                                "emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_SUCCESS");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Listener for type-7 (external skin APK) downloads. Failures save a status row for later
        // stats; successes queue the APK for install or record it for push, then notify or launch
        // the installer.
        DownloadManager.getInstance().addListener(7, new DownloadManager.DownloadListener() {
            void persistRecord(DownloadManager.DownloadItem downloadItem) {
                try {
                    if (downloadItem.extra instanceof SkinPackageExternalRecord) {
                        ((SkinPackageExternalRecord) downloadItem.extra).saveLocalPath(DbManager.getInstance().getMainDb(), downloadItem.localPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(DownloadManager.DownloadItem downloadItem) {
                ErrorReporter.broadcast(SkinManager.this.context, mainHandler, SkinPackageRecordBase.putIdExtra(null, downloadItem.extra),
                        "emoji.input.freekeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_START");
                if (downloadItem.extra instanceof SkinPackageExternalRecord) {
                    SkinPackageExternalRecord record = (SkinPackageExternalRecord) downloadItem.extra;
                }
            }

            @Override
            public void onProgress(DownloadManager.DownloadItem downloadItem, long progress) {
                ErrorReporter.broadcast(SkinManager.this.context, mainHandler, SkinPackageRecordBase.putProgressAndLength(null, downloadItem.extra, progress, downloadItem.length),
                        "emoji.input.freekeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_PROGRESS");
            }

            @Override
            public void onFailed(DownloadManager.DownloadItem downloadItem, boolean cancelled, String msg) {
                logger.debug("DOWNLOAD_TYPE_EXTERNAL_SKIN msg" + msg);
                ErrorReporter.broadcast(SkinManager.this.context, mainHandler, SkinPackageRecordBase.putCancelledAndMsg(null, downloadItem.extra, cancelled, msg),
                        "emoji.input.freekeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_FAILED");

                try {
                    if (downloadItem.extra instanceof SkinPackageExternalRecord && !cancelled) {
                        SkinPackageExternalRecord record = (SkinPackageExternalRecord) downloadItem.extra;
                        String downloadPercent = getDownloadPercent(record);
                        int percent = parseDownloadPercent(downloadPercent);
                        StatUtil.reportSkinApkDownFailed(record.getId(), downloadPercent);
                        saveDownloadRecord(record, 2, percent);
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            }

            @Override
            public boolean onPostProcess(DownloadManager.DownloadItem downloadItem) {
                persistRecord(downloadItem);
                return true;
            }

            @Override
            public void onSuccess(DownloadManager.DownloadItem downloadItem) {
                try {
                    if (downloadItem.extra instanceof SkinPackageExternalRecord) {
                        SkinPackageExternalRecord record = (SkinPackageExternalRecord) downloadItem.extra;
                        synchronized (SkinManager.this) {
                            record.syncLocalDownloads(externalSkinList);
                            refreshSkinLists();
                        }

                        String id = "";
                        // The id falls back to "" when the extra has none; the notification branch
                        // parses it as an int, and a non-numeric id throws there and ends in the
                        // catch below.
                        if (downloadItem.extra instanceof SkinPackageRecordBase) {
                            SkinPackageRecordBase base = (SkinPackageRecordBase) downloadItem.extra;
                            if (base.getId() != null) {
                                id = base.getId();
                            }
                        }
                        StatUtil.reportSkinApkDetailDownSuccess(id);
                        ErrorReporter.broadcast(SkinManager.this.context, mainHandler, SkinPackageRecordBase.putIdAndLocalPath(null, downloadItem.extra, getSkinFilePath(record.getMd5())),
                                "emoji.input.freekeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_SUCCESS");
                        // The APK path is the base skin directory plus the record's md5. Message 0
                        // retries the queue head after 120,000 ms (two minutes) in case no install
                        // happens first.
                        if (!downloadItem.isResumable()) {
                            if (hasDownloadSuccess(record.getId())) {
                                StatUtil.reportSkinApkGoOnDownAutoSuccess(record.getId());
                            } else {
                                StatUtil.reportSkinApkDownSuccess(record.getId(), getExternalTabType(record.getId()));
                            }

                            pendingPackages.add(getSkinFilePath(record.getMd5()));
                            setPendingPackages(pendingPackages);
                            installHandler.sendEmptyMessageDelayed(0, 120000L);
                        } else {
                            // Resumable downloads are not queued for install. Their package and
                            // display name are appended together to the parallel push lists that
                            // the package receiver trims.
                            StatUtil.reportSkinApkDownAutoSuccess(record.getId());
                            List<String> packList = ViewUtil.parseNameList("push_skin_pack");
                            packList.add(record.getDeserialized().getPackageName());
                            ViewUtil.saveNameList("push_skin_pack", packList);
                            List<String> nameList = ViewUtil.parseNameList("push_skin_name");
                            nameList.add(record.getName());
                            ViewUtil.saveNameList("push_skin_name", nameList);
                        }

                        // Removes the row even if a failure was recorded earlier, so
                        // hasDownloadSuccess is false for this id afterwards.
                        removeDownloadStatus(record.getId());
                        // The notification is posted only in notification mode, for non-resumable
                        // downloads, and once UpdateMgr reports an update; otherwise the queue
                        // head goes straight to the installer.
                        if (SharedPrefs.getBooleanFrom(notificationSkinKey, notificationKey, false) && !downloadItem.isResumable()
                                && UpdateMgr.getInstance().hasUpdated()) {
                            Intent intent = new Intent("emoji.input.freekeyboard.SKIN_NOTIFICATION");
                            intent.setClass(SkinManager.this.context, SkinNotificationReceiver.class);
                            intent.putExtra(packageNameKey, record.getDeserialized().getPackageName());
                            intent.putExtras(SkinPackageRecordBase.putIdAndLocalPath(null, downloadItem.extra, getSkinFilePath(record.getMd5())));
                            // The parsed id is both the request code here and the notification id
                            // below. FLAG_CANCEL_CURRENT replaces any earlier pending intent with
                            // the same code, so each skin has one live notification.
                            PendingIntent broadcast = PendingIntent.getBroadcast(SkinManager.this.context, Integer.parseInt(id), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                            Notification notification = new Notification(R.drawable.ic_launcher_keyboard,
                                    SkinManager.this.context.getString(R.string.r7), System.currentTimeMillis());
                            RemoteViews views;
                            // Chooses between the two layouts based on whether the notification
                            // background is dark.
                            if (PushNotificationManager.getInstance().isDarkBackground()) {
                                views = new RemoteViews(MainApp.getInstance().getPackageName(), R.layout.hw);
                            } else {
                                views = new RemoteViews(MainApp.getInstance().getPackageName(), R.layout.hx);
                            }

                            views.setImageViewBitmap(R.id.ti, BitmapFactory.decodeResource(SkinManager.this.context.getResources(), R.drawable.ic_launcher_keyboard));
                            views.setTextViewText(R.id.hn, SkinManager.this.context.getResources().getString(R.string.kh));
                            views.setTextViewText(R.id.tk, record.getName() + "  " + SkinManager.this.context.getResources().getString(R.string.kg));
                            views.setTextViewText(R.id.tj, SkinManager.this.context.getResources().getString(R.string.e3));
                            notification.contentView = views;
                            notification.contentIntent = broadcast;
                            // FLAG_AUTO_CANCEL removes the notification when the user taps it.
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            ((NotificationManager) SkinManager.this.context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(Integer.parseInt(id), notification);
                            StatUtil.FeatureStats.reportDownSuccessAutoView(id);
                        } else if (CollectionUtils.sizeOf(pendingPackages) > 0) {
                            installApkPackage(pendingPackages.get(0));
                            StatUtil.FeatureStats.reportSkinApkInstallAutoStart(id);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_INSTALL");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        // Package broadcasts carry "package:" URIs, so a filter without this data scheme would
        // match none of them.
        filter.addDataScheme("package");
        // package broadcasts come from the system, not from this app's local broadcasts
        AndroidUtils.registerReceiverSafely(this.context, this.packageReceiver, filter);
    }

    /**
     * Deletes every status row for the id; errors are reported and not thrown.
     */
    public void removeDownloadStatus(String id) {
        try {
            DbManager.getInstance().getMainDb().deleteWhere(RecordDownloadStatus.class, WhereClause.of("id", "=", id));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Pairs with getInstallCount: the key is lowercased with Locale.US, and an empty name writes
     * nothing.
     */
    public void setInstallCount(String packageName, int type) {
        logger.debug("packName : " + packageName + ", type : " + type);
        if (!StringUtils2.isEmpty(packageName)) {
            SharedPrefs.putInt("skin_install_" + packageName.toLowerCase(Locale.US), type);
        }
    }

    /**
     * Stored per id under "tab_extern_skin_<id>"; getExternalTabType reads it back with "new" as
     * default.
     */
    public void setTabExternSkin(String id, String tab) {
        if (!StringUtils2.isEmpty(id)) {
            SharedPrefs.putString("tab_extern_skin_" + id, tab);
        }
    }

    /**
     * Launches the installer only while the gate is open and the queue is non-empty, and closes
     * the gate first so repeat calls do nothing until a package event or the handler reopens it.
     * The given path is installed, which need not be the queue head. The executor then marks the
     * package's install count as 1 unless the call came from push or the skin's tab is "keyboard".
     */
    public void tryInstallSkin(final String localPath, final boolean fromPush) {
        logger.debug("isInstall:" + this.needsSync);
        if (this.needsSync && this.pendingPackages.size() != 0) {
            needsSync = false;
            installApk(this.context, localPath, true);
            this.externalNoteTimer.execute(new Runnable() {
                @Override
                public void run() {
                    SkinPackageExternalRecord record = findExternalSkinByPath(localPath);
                    String id = record != null ? record.getId() : null;
                    logger.debug("localPath:" + localPath + "id : " + id + " tab type: " + SkinManager.this.getExternalTabType(id));
                    if (record != null && !fromPush && !SkinManager.this.getExternalTabType(id).equals("keyboard")) {
                        SkinManager.getInstance().setInstallCount(record.getDeserialized().getPackageName(), 1);
                    }
                }
            });
        }
    }

    public void setPendingPackages(ArrayList<String> packages) {
        this.pendingPackages = packages;
    }

    /**
     * Compares the list size with the count stored last time, reports the difference through
     * adjustSkinCountDelta, and stores the new size. For example, stored 3 and 5 records give two
     * add events, and 5 is stored.
     */
    public void updatePreExternalNum(List<SkinPackageExternalRecord> records) {
        int previous = SharedPrefs.getIntFrom("skin", "pre_external_package_num", 0);
        adjustSkinCountDelta(records.size(), previous);
        SharedPrefs.putIntIn("skin", "pre_external_package_num", records.size());
    }

    public void setInstallStatus(Map<String, Boolean> status) {
        this.installStatus = status;
    }

    /**
     * Cancels the running download and saves a status row with code 1 and the given percent; any
     * exception is dropped.
     */
    public synchronized void resetDownloadRecord(SkinPackageExternalRecord record, int percent) {
        try {
            DownloadManager.getInstance().cancel(buildExternalSkinKey(record.getId()));
            this.saveDownloadRecord(record, 1, percent);
        } catch (Exception e) {
        }
    }

    /**
     * Writes one status row with the record's id, checksum, total length, URL and percent. This
     * class writes code 1 on reset and code 2 on failed, non-cancelled downloads; errors are
     * reported.
     */
    public synchronized void saveDownloadRecord(SkinPackageExternalRecord record, int statusCode, int percent) {
        try {
            Database db = DbManager.getInstance().getMainDb();
            RecordDownloadStatus status = new RecordDownloadStatus();
            status.setId(record.getId());
            status.setMd5(record.getMd5());
            status.setStatus(statusCode);
            status.setTotalLenght(record.getLength());
            status.setUrl(record.getUrl());
            status.setDownloadPercent(percent);
            db.save(status);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Deletes the database row first and the file second, so a failed row delete keeps the file.
     * The finally block marks the hand-made cache stale either way.
     */
    public void deleteHandMakeSkin(SkinPackageHandMakeRecord record) {
        if (record != null) {
            DbManager.getInstance().getMainDb();
            try {
                String localPath = record.getLocalPath();
                record.delete(DbManager.getInstance().getMainDb());
                if (!StringUtils2.isEmpty(localPath)) {
                    FileHelper.delete(new File(localPath));
                }
            } catch (Exception e) {
                logger.warn("removeSkinPackageHandMakeRecord: ", e);
            } finally {
                this.handMadeSkins = null;
            }
        }
    }

    /**
     * Null is ignored. Stats are reported for external (type 4) transitions: entering one reports
     * activation, leaving one reports deactivation, and switching between two reports both. The
     * skin is then stored, persisted for the next start, and announced with SKIN_CHANGED.
     */
    public synchronized void applySkin(SkinPackage skin) {
        if (skin != null) {
            if (this.currentSkin.type == 4 && skin.type == 4 && currentSkin.id != skin.id) {
                StatUtil.reportExternalSkinGpPackActivated();
                StatUtil.reportExternalSkinGpPackDeactivated();
            }
            if (currentSkin.type != 4 && skin.type == 4) {
                StatUtil.reportExternalSkinGpPackActivated();
            }
            if (currentSkin.type == 4 && skin.type != 4) {
                StatUtil.reportExternalSkinGpPackDeactivated();
            }
            this.currentSkin = skin;
            this.saveCurrentSkin(skin);
            ErrorReporter.broadcast(this.context, this.mainHandler, null, "emoji.input.freekeyboard.SKIN_CHANGED");
        }
    }

    /**
     * Syncs with request code -1, so no record limit is sent.
     */
    public void syncSkinRecords(boolean pullData) {
        this.syncSkinPackageRecord(pullData, -1);
    }

    /**
     * Loads both lists from the database when memory is empty, then fetches only when
     * ApiController reports the records as expired or pullData is set. Request code 1 limits the
     * server response to 80 entries; any other code sends -1. On success it merges records,
     * updates new-skin counters, prunes external records missing from the server, commits, reloads
     * both lists and broadcasts SKIN_UPDATE.
     */
    public void syncSkinPackageRecord(boolean pullData, int requestCode) {
        logger.debug("syncSkinPackageRecord pullData : " + pullData);
        Database db = DbManager.getInstance().getMainDb();

        if (CollectionUtils.sizeOf(normalSkins) <= 0) {
            setNormalSkins(SkinPackageRecordBase.loadAll(db, SkinPackageRecord.class));
            refreshSkinLists();
        }
        if (CollectionUtils.sizeOf(externalSkinList) <= 0) {
            setExternalSkinList(SkinPackageRecordBase.loadAll(db, SkinPackageExternalRecord.class));
        }
        try {
            if (ApiController.getInstance().isSkinRecordExpired() || pullData) {
                logger.debug("syncSkinPackageRecord");
                int limit;
                if (requestCode == 1) {
                    limit = 80;
                } else {
                    limit = -1;
                }

                SyncResponse response = ImeServiceApi.getInstance().fetchSync(new SyncRequest(ConfigFactory.buildClientInfo(), null, 0, limit, limit));
                if (ConfigFactory.getDefaultType(response) == ResultCode.SUCCESS.getCode()) {
                    StatUtil.SyncMarks.markSkinSynced();
                    if (response.getSkins() != null) {
                        Vector<SkinRecordData> skins = response.getSkins();
                        List<SkinPackageRecord> records = SkinPackageRecordBase.loadAll(db, SkinPackageRecord.class);
                        SkinPackageRecordBase.syncRecords(db, skins, records, SkinRecordData.class, SkinPackageRecord.class);
                        logger.debug("normal skin size : " + skins.size());
                        // Local ids are parsed as ints. A non-numeric id throws, and the outer
                        // catch ends the sync before the commit, so the same records are fetched
                        // again next time.
                        int maxId = 0;
                        for (SkinPackageRecord record : records) {
                            maxId = Math.max(Integer.parseInt(record.getId()), maxId);
                        }
                        // count only skins that are newer than every local record and not stored yet
                        int newCount = skins.size();
                        // Counts server skins with ids above every local id that are not already
                        // stored. For example, local ids 1 to 5 and server ids 3, 5, 7, 8 give 4 −
                        // 2 = 2 new skins.
                        for (SkinRecordData data : skins) {
                            if (data.getId() <= maxId) {
                                newCount--;
                                continue;
                            }
                            for (SkinPackageRecord record : records) {
                                if (record.getId().equals(String.valueOf(data.getId()))) {
                                    newCount--;
                                    break;
                                }
                            }
                        }
                        updateNormalNum(newCount);
                    }

                    if (response.getExternalSkins() != null) {
                        Vector<PackageRecord> externals = response.getExternalSkins();
                        if (externals != null) {
                            logger.debug("external skin size : " + externals.size());
                            List<SkinPackageExternalRecord> records = SkinPackageRecordBase.loadAll(db, SkinPackageExternalRecord.class);
                            int maxId = 0;
                            for (SkinPackageExternalRecord record : records) {
                                maxId = Math.max(Integer.parseInt(record.getId()), maxId);
                            }
                            int newCount = externals.size();
                            for (PackageRecord packageRecord : externals) {
                                if (packageRecord.getId() <= maxId) {
                                    newCount--;
                                    continue;
                                }
                                for (SkinPackageExternalRecord record : records) {
                                    if (record.getId().equals(String.valueOf(packageRecord.getId()))) {
                                        newCount--;
                                        break;
                                    }
                                }
                            }
                            // Counted before pruning and merging, so the count compares the server
                            // list with the pre-sync database.
                            updateExternalSkinNum(newCount);
                            List<String> remoteIds = new ArrayList<>();
                            for (PackageRecord packageRecord : externals) {
                                remoteIds.add(Integer.toString(packageRecord.getId()));
                            }
                            // Local external records whose id is absent from the server response
                            // are deleted before the merge.
                            for (SkinPackageExternalRecord record : records) {
                                if (!remoteIds.contains(record.getId())) {
                                    db.delete(record);
                                }
                            }
                            // Reloads from the database after the deletions so the merge sees only
                            // surviving records.
                            SkinPackageRecordBase.syncRecords(db, externals, SkinPackageRecordBase.loadAll(db, SkinPackageExternalRecord.class), PackageRecord.class, SkinPackageExternalRecord.class);
                        }
                    }

                    // Committed only after both merges ran without throwing, so a failed sync is
                    // retried by the next expiry check.
                    ApiController.getInstance().commitSkinRecord();
                    this.setNormalSkins(SkinPackageRecordBase.loadAll(db, SkinPackageRecord.class));
                    this.setExternalSkinList(SkinPackageRecordBase.loadAll(db, SkinPackageExternalRecord.class));
                    ErrorReporter.broadcast(this.context, this.mainHandler, null, "emoji.input.freekeyboard.SKIN_UPDATE");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSkinInfo(boolean loaded, String tag) {
        this.builtInLoaded = loaded;
        this.pendingSkinTag = tag;
    }

    public boolean isNormalSkinActive() {
        return this.loadCurrentSkin() != null && this.loadCurrentSkin().type == 2;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a missing package, which leaves the
     * result false; a null or empty name is false without a lookup.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        if (packageName != null && !"".equals(packageName)) {
            try {
                if (context.getPackageManager().getApplicationInfo(packageName, 0) != null) {
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return installed;
    }

    /**
     * Proceeds when the auto-install helper is neither installing nor ready, or whenever
     * checkAutoInstall is false. The task runs on the main handler: if the system package
     * installer is the top task, it reposts itself every 2000 ms; otherwise it opens the APK with
     * an ACTION_VIEW intent. The method always returns true, whether or not the task was posted.
     */
    public boolean installApk(final Context context, final String apkPath, final boolean checkAutoInstall) {
        if (!AutoInstallHelper.getInstance().isInstalling() && !AutoInstallHelper.getInstance().isReady() || !checkAutoInstall) {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            Runnable installTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
                        if (runningTasks != null && runningTasks.size() > 0) {
                            ActivityManager.RunningTaskInfo info = runningTasks.get(0);
                            boolean installerOnTop = info != null && "com.android.packageinstaller".equalsIgnoreCase(info.topActivity.getPackageName());
                            if (!installerOnTop) {
                                File file = new File(apkPath);
                                if (SkinManager.logger.isDebugEnabled()) {
                                    SkinManager.logger.debug("installApp:" + apkPath);
                                }

                                // Makes the file world-readable, because the installer runs in
                                // another app and cannot read this app's private files otherwise.
                                file.setReadable(true, false);
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                // Starting an activity from a context that is not an Activity
                                // requires FLAG_ACTIVITY_NEW_TASK.
                                if (!(context instanceof Activity)) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }

                                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                context.startActivity(intent);
                            } else {
                                SkinManager.this.mainHandler.postDelayed(this, 2000L);
                            }
                        }
                    } catch (Exception e) {
                        SkinManager.logger.warn("update ", e);
                    }
                }
            };
            mainHandler.post(installTask);
        }
        return true;
    }

    public synchronized boolean downloadExternalSkinAsync(String id, Boolean fromPush) {
        return this.downloadExternalSkinWithListener(id, fromPush, null);
    }

    /**
     * Same lookup and type-7 download as startExternalDownload, but also passes fromPush to
     * DownloadManager; a missing record or download info gives false.
     */
    public synchronized boolean downloadExternalSkinWithListener(String id, Boolean fromPush, DownloadManager.DownloadListener listener) {
        SkinPackageExternalRecord record = CollectionUtils.findByKey(externalSkinList, id, new CollectionUtils.KeyExtractor<SkinPackageExternalRecord, String>() {
            @Override
            public String getKey(SkinPackageExternalRecord item) {
                return item != null ? item.getId() : null;
            }
        });
        boolean started;
        if (record != null && record.getDeserialized() != null) {
            DownloadInfo info = record.getDeserialized().getDownloadInfo();
            if (info == null) {
                started = false;
            } else {
                DownloadManager.getInstance().download(buildExternalSkinKey(id), 7, getSkinFilePath(info.getFileName()), info, true, record, fromPush, listener);
                started = true;
            }
        } else {
            started = false;
        }

        return started;
    }

    /**
     * Normal skins download as type 2 into the skins directory under "skin_<id>", without the
     * resumable flag used for external skins; a missing record or download info gives false.
     */
    public synchronized boolean downloadNormalSkin(String id, DownloadManager.DownloadListener listener) {
        SkinPackageRecord record = CollectionUtils.findByKey(normalSkins, id, new CollectionUtils.KeyExtractor<SkinPackageRecord, String>() {
            @Override
            public String getKey(SkinPackageRecord item) {
                return item != null ? item.getId() : null;
            }
        });
        boolean started;
        if (record != null && record.getDeserialized() != null) {
            DownloadInfo info = record.getDeserialized().getDownloadInfo();
            if (info == null) {
                started = false;
            } else {
                DownloadManager.getInstance().download(buildSkinKey(id), 2, getSkinsPath(info.getFileName()), info, record, listener);
                started = true;
            }
        } else {
            started = false;
        }

        return started;
    }

    /**
     * An external skin is current when the applied skin is type 4 and the record's package name
     * equals the package name stored when it was applied.
     */
    public boolean isCurrentExternalSkin(SkinPackageExternalRecord record) {
        return record != null
                ? this.currentSkin.type == 4 && StringUtils2.equalsText(record.getDeserialized().getPackageName(), SharedPrefs.getStringFrom("skin", "external_package_name", ""))
                : false;
    }

    /**
     * Loads the hand-made skin from its record's file as type 3 and applies it; an unloadable file
     * gives false.
     */
    public boolean applyHandMakeSkin(SkinPackageHandMakeRecord record) {
        boolean applied = false;
        if (record != null) {
            SkinPackage skin = SkinPackage.load(3, StringUtils2.toText(record.getId()), new File(record.getLocalPath()));
            if (skin != null) {
                applySkin(skin);
                applied = true;
            }
        }
        return applied;
    }

    /**
     * Requires the downloaded file to exist, then loads it as type 2 and applies it.
     */
    public boolean applyNormalSkin(SkinPackageRecord record) {
        boolean applied = false;
        if (record != null && record.hasLocalFile()) {
            SkinPackage skin = SkinPackage.load(2, StringUtils2.toText((Object) record.getId()), new File(record.getLocalPath()));
            if (skin != null) {
                applySkin(skin);
                applied = true;
            }
        }
        return applied;
    }

    /**
     * Applies the skin only when SkinPackage.indexOf finds it in the built-in list.
     */
    public boolean applyIfInList(SkinPackage skin) {
        boolean applied;
        if (SkinPackage.indexOf(this.getBuiltInSkins(), skin) < 0) {
            applied = false;
        } else {
            applySkin(skin);
            applied = true;
        }
        return applied;
    }

    /**
     * Copies the skin as type 4 and writes it to "<packageName>.skn" in skins_external. It is
     * applied only when that write succeeds, because the request task reloads the external skin
     * from that file.
     */
    public boolean applyExternalSkinFile(SkinPackage skin, String packageName) {
        boolean applied = false;
        if (skin != null) {
            SkinPackage external = (new SkinPackage.Builder(skin)).setType(4).build();
            if (external != null && external.encodeToFile(getExternalSkinPath(packageName + ".skn"))) {
                applySkin(external);
                applied = true;
            }
        }
        return applied;
    }

    /**
     * Applies the bundle's skin; a null bundle or null skin gives false.
     */
    public boolean applySkinPackage(SkinBundle bundle) {
        boolean applied = false;
        if (bundle != null) {
            SkinPackage skin = bundle.getSkin();
            if (skin != null) {
                applySkin(skin);
                applied = true;
            }
        }
        return applied;
    }

    /**
     * Case-insensitive scan of installed packages; hasInstalledPackageExact is the case-sensitive
     * twin used by the push logic.
     */
    public boolean hasInstalledPackage(String packageName) {
        for (PackageInfo info : this.context.getPackageManager().getInstalledPackages(4096)) {
            if (!StringUtils2.isEmpty(info.packageName) && info.packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    public int getActiveSkinNum() {
        return SharedPrefs.getIntOr(activeSkinNumKey, 0);
    }

    /**
     * Reads the whole asset as UTF-8 text. A read failure is logged and gives "", and the finally
     * block closes the stream even when open failed and the stream is still null.
     */
    String loadBuiltInSkinContent() {
        InputStream stream = null;
        try {
            stream = this.context.getAssets().open("skins/skin.skn");
            return StringUtils2.readStream(stream, "utf-8");
        } catch (Exception e) {
            logger.warn("loadBuiltInSkinContent: ", e);
            return "";
        } finally {
            IoUtils.closeQuietly((Closeable) stream);
        }
    }

    public String getSkinsPath(String fileName) {
        return this.context.getDir("skins", 0).getAbsolutePath() + "/" + fileName;
    }

    public synchronized List<SkinPackageExternalRecord> getExternalSkins() {
        return CollectionUtils.copyList(this.externalSkinList);
    }

    /**
     * Same file-name matching as filterInstalledExternal, but lists through the application object
     * and returns an empty list rather than null when the directory cannot be listed.
     */
    public List<SkinPackageExternalRecord> filterExternalFileSkins(List<SkinPackageExternalRecord> records) {
        List<SkinPackageExternalRecord> result = new ArrayList<>();
        File[] files = MainApp.getInstance().getDir("skins_external", 0).listFiles();
        if (files != null) {
            for (int fileIndex = 0; fileIndex < files.length; ++fileIndex) {
                String name = files[fileIndex].getName();
                String baseName = name.substring(0, name.lastIndexOf(".")).trim();

                for (int recordIndex = 0; recordIndex < records.size(); ++recordIndex) {
                    if (StringUtils2.equalsText(String.valueOf(records.get(recordIndex).getDeserialized().getPackageName()), baseName)) {
                        result.add(records.get(recordIndex));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns items of current that equals does not find in previous. When previous is empty the
     * result is empty too, so on the first round nothing counts as new.
     */
    public List<SkinPackageExternalRecord> diffSkins(List<SkinPackageExternalRecord> previous, List<SkinPackageExternalRecord> current) {
        List<SkinPackageExternalRecord> added = new ArrayList<>();
        if (previous.size() != 0) {
            for (SkinPackageExternalRecord record : current) {
                if (!previous.contains(record)) {
                    added.add(record);
                }
            }
        }

        return added;
    }

    /**
     * Picks one external skin per push interval. The interval number is (now − firstTime −
     * firstNeed) / normalInterval; nothing happens before firstNeed has passed. For example, with
     * firstNeed 1, interval 6 and firstTime 0, a push at 8 and now 12 share interval 1, so no new
     * pick is made; at 14 the interval is 2 and a new pick is made.
     */
    public synchronized void refreshPushSkin() {
        logger.debug("refreshPushSkin");
        externalPushTimer.execute(new Runnable() {
            @Override
            public void run() {
                long lastPush = SharedPrefs.getLongOr("external_last_push", 0L);
                long firstTime = SharedPrefs.getLongOr("push_first_time", 0L);
                long currentTimeMillis = System.currentTimeMillis();

                PushConfig config = UpdateMgr.getInstance().getPopupConfig();
                long firstNeed;
                if (config != null) {
                    firstNeed = config.getFirstNeedTime();
                } else {
                    firstNeed = UpdateMgr.getDefaultPopupConfig().getFirstNeedTime();
                }

                long normalInterval;
                if (config != null) {
                    normalInterval = config.getNormalInterval();
                } else {
                    normalInterval = UpdateMgr.getDefaultPopupConfig().getNormalInterval();
                }

                logger.debug("first if time : " + (currentTimeMillis - firstTime) + ", cur: " + currentTimeMillis + ", first : "
                        + firstTime + ", first need : " + firstNeed + ", normal : " + normalInterval);
                if (currentTimeMillis - firstTime >= firstNeed) {
                    logger.debug("second");
                    // still inside the same push interval as the last push
                    if (lastPush != 0L && (lastPush - firstTime - firstNeed) / normalInterval == (currentTimeMillis - firstTime - firstNeed) / normalInterval) {
                        // Within the same interval, an installed push skin is treated as handled:
                        // the clicked flag is set and listeners are told to refresh.
                        if (pushSkin != null && hasInstalledPackageExact(pushSkin.getDeserialized().getPackageName())) {
                            setExternalPushClicked(true);
                            ErrorReporter.broadcast(context, mainHandler, null, "emoji.input.freekeyboard.ACTION_EXTERNAL_HOT_CHANGE");
                        }
                    } else {
                        // Candidates are external records that appear in the stored hot list and
                        // whose package is not installed, matched by exact name.
                        List<SkinPackageExternalRecord> records = SkinPackageRecordBase.loadAll(DbManager.getInstance().getMainDb(), SkinPackageExternalRecord.class);
                        HotSkinIndex skinIndex = loadSkinListFromPref();
                        logger.debug("third");
                        if (records != null && records.size() != 0 && skinIndex != null && skinIndex.getHotList() != null && skinIndex.getHotList().size() != 0) {
                            logger.debug("forth");
                            List<HotInfo> hotList = skinIndex.getHotList();
                            List<SkinPackageExternalRecord> lastPushList = CollectionUtils.copyList(pushSkinQueue);
                            List<SkinPackageExternalRecord> candidates = new ArrayList<>();
                            pushSkinQueue.clear();
                            logger.debug("lastPushList size : " + lastPushList.size());
                            // Logging only; it looks up each hot entry's name for the debug
                            // output.
                            for (HotInfo hotInfo : hotList) {
                                SkinPackageExternalRecord record = CollectionUtils.findByKey(records, hotInfo.getId(), new CollectionUtils.KeyExtractor<SkinPackageExternalRecord, String>() {
                                    @Override
                                    public String getKey(SkinPackageExternalRecord item) {
                                        return item != null ? item.getId() : null;
                                    }
                                });
                                String name = record == null ? "" : record.getName();
                                logger.debug(new StringBuilder().append("hotInfo : id = ").append(hotInfo.getId())
                                        .append(", index = ").append(hotInfo.getIndex()).append(", name = ").append(name).toString());
                            }

                            for (SkinPackageExternalRecord record : records) {
                                if (!hasInstalledPackageExact(record.getDeserialized().getPackageName())) {
                                    for (HotInfo hotInfo : hotList) {
                                        if (record.getId().equals(hotInfo.getId())) {
                                            candidates.add(record);
                                        }
                                    }
                                }
                            }

                            // With no candidates, neither the queue nor pushSkin changes, and the
                            // last-push time stays old, so the next run tries again.
                            if (candidates.size() != 0) {
                                setExternalPushClicked(false);
                                setExternalLastPush(currentTimeMillis);
                                List<SkinPackageExternalRecord> newSkins = diffSkins(lastPushList, candidates);
                                int pushIndex;
                                // With a previous queue, it is kept and rotation continues from
                                // it. The step is the interval number modulo the queue size; when
                                // it equals the last pushed skin's index, it moves one further.
                                // For example, interval 6 with 4 entries gives step 2, and a last
                                // index of 2 makes it 3.
                                if (lastPushList.size() > 0) {
                                    pushSkinQueue.addAll(lastPushList);
                                    SkinPackageExternalRecord lastPushSkin = CollectionUtils.findByKey(pushSkinQueue, loadCurrentPushSkin(), new CollectionUtils.KeyExtractor<SkinPackageExternalRecord, String>() {
                                        @Override
                                        public String getKey(SkinPackageExternalRecord item) {
                                            return item != null ? item.getId() : null;
                                        }
                                    });
                                    if (lastPushSkin == null) {
                                        logger.debug("loadCurrentPushSkin : " + loadCurrentPushSkin() + ", lastPushSkin is null");
                                    } else {
                                        logger.debug("loadCurrentPushSkin : " + loadCurrentPushSkin() + ", lastPushSkin : "
                                                + lastPushSkin.getId() + ", " + lastPushSkin.getName());
                                    }

                                    if (currentTimeMillis - firstTime - firstNeed >= normalInterval) {
                                        int lastPushIndex;
                                        if (lastPushSkin == null) {
                                            lastPushIndex = 0;
                                        } else {
                                            lastPushIndex = pushSkinQueue.indexOf(lastPushSkin);
                                        }

                                        pushIndex = (int) ((currentTimeMillis - firstTime - firstNeed) / normalInterval % pushSkinQueue.size());
                                        logger.debug("lastPushIndex : " + lastPushIndex + ", step : " + pushIndex);
                                        if (pushIndex == lastPushIndex) {
                                            pushIndex++;
                                        }
                                    } else {
                                        // Less than one full interval after firstNeed, the
                                        // rotation restarts at the front.
                                        pushIndex = 0;
                                    }
                                } else {
                                    // First round: the queue starts as the candidates in hot-index
                                    // order, beginning at the first.
                                    sortExternalByHotIndex(candidates, hotList);
                                    pushSkinQueue.addAll(candidates);
                                    pushIndex = 0;
                                }

                                // Moving one past the last entry, for example to 4 in a 4-entry
                                // queue, wraps the index back to 0.
                                if (pushIndex < 0 || pushIndex >= pushSkinQueue.size()) {
                                    pushIndex = 0;
                                }

                                // New candidates are inserted at the chosen index, so the first
                                // new skin is the one pushed now. Without new skins, index 0
                                // re-sorts the whole queue by hot index.
                                if (newSkins.size() != 0) {
                                    sortExternalByHotIndex(newSkins, hotList);
                                    pushSkinQueue.addAll(pushIndex, newSkins);
                                } else if (pushIndex == 0) {
                                    sortExternalByHotIndex(pushSkinQueue, hotList);
                                }

                                logger.debug("push skin size : " + pushSkinQueue.size());
                                for (SkinPackageExternalRecord record : pushSkinQueue) {
                                    logger.debug("pushSkins : id = " + record.getId() + ", name = " + record.getName());
                                }

                                logger.debug("pushIndex : " + pushIndex);
                                // The chosen record becomes pushSkin and its id is saved for the
                                // next run's lastPushIndex lookup, then listeners are told to
                                // refresh.
                                pushSkin = pushSkinQueue.get(pushIndex);
                                String pushId;
                                if (pushSkin == null) {
                                    pushId = "";
                                } else {
                                    pushId = pushSkin.getId();
                                }

                                saveCurrentPushSkin(pushId);
                                ErrorReporter.broadcast(context, mainHandler, null, "emoji.input.freekeyboard.ACTION_EXTERNAL_HOT_CHANGE");
                                logger.debug("build push skin : " + pushId);
                                if (pushSkin != null) {
                                    logger.debug("build push skin name : " + pushSkin.getName());
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    public void setActiveSkinNum(int count) {
        SharedPrefs.putInt(this.activeSkinNumKey, count);
    }

    public void setExternalLastPush(long time) {
        SharedPrefs.putLong("external_last_push", time);
    }

    /**
     * Installs as a non-push request, so tryInstallSkin may record an install count for it.
     */
    public void installApkPackage(String localPath) {
        this.tryInstallSkin(localPath, false);
    }

    public void setRedDotShown(boolean shown) {
        this.redDotShown = shown;
    }

    public boolean isExternalSkinActive() {
        return this.loadCurrentSkin() != null && this.loadCurrentSkin().type == 4;
    }

    public synchronized boolean downloadNormalSkinById(String id) {
        return this.downloadNormalSkin(id, (DownloadManager.DownloadListener) null);
    }

    public String getPendingSkinTag() {
        return this.pendingSkinTag;
    }

    /**
     * Every external APK and status path is built on the base directory returned by
     * ErrorReporter.getBaseDir.
     */
    public String getSkinFilePath(String fileName) {
        return ErrorReporter.getBaseDir().getAbsolutePath() + "/" + fileName;
    }

    /**
     * Reloads from the database when the cache was marked stale (null), then returns a copy.
     */
    public synchronized List<SkinPackageHandMakeRecord> getHandMakeSkins() {
        if (this.handMadeSkins == null) {
            this.handMadeSkins = SkinPackageHandMakeRecord.listAll(DbManager.getInstance().getMainDb());
        }
        return CollectionUtils.copyList(this.handMadeSkins);
    }

    /**
     * Stores the push start time only once, so refreshPushSkin's intervals are measured from the
     * first call ever made. It then fills the resource tables and prefix list and starts the push
     * and copy-paste services. It uses context, so it must run after init.
     */
    public void initPushAndServices() {
        if (!SharedPrefs.hasKey("push_first_time")) {
            SharedPrefs.putLong("push_first_time", System.currentTimeMillis());
        }

        if (!SharedPrefs.hasKey("is_first_start")) {
            SharedPrefs.putBoolean("is_first_start", false);
        }

        this.initSkinDefaults();
        this.initBlockedPackages();
        AndroidUtils.startServiceCompat(this.context, new Intent(this.context, SkinPushService.class));
        AndroidUtils.startServiceCompat(this.context, new Intent(this.context, CopyPasteService.class));
    }

    public void setFirstStarted(boolean started) {
        this.firstStarted = started;
    }

    /**
     * The dot shows while either new-skin counter is positive and the skin icon has not been
     * clicked since the last counter reset.
     */
    public boolean shouldShowRedDot() {
        return (this.getNewNormalSkinCount() > 0 || this.getNewExternalSkinCount() > 0) && !this.isClickSkinIcon();
    }

    /**
     * Cancels the normal download registered under "skin_<id>"; external downloads use a different
     * key.
     */
    public synchronized boolean cancelSkinDownload(String id) {
        return DownloadManager.getInstance().cancel(buildSkinKey(id));
    }

    /**
     * Maps a package name to its external record's id through the capped external list; an unknown
     * package gives "".
     */
    public String getPackageSkinId(String packageName) {
        SkinPackageExternalRecord record = CollectionUtils.findByKey(externalSkinList, packageName, new CollectionUtils.KeyExtractor<SkinPackageExternalRecord, String>() {
            @Override
            public String getKey(SkinPackageExternalRecord item) {
                return item.getDeserialized().getPackageName();
            }
        });
        return record == null ? "" : record.getId();
    }

    /**
     * The first ten top normal skins when at least ten exist, otherwise the whole copy.
     */
    public synchronized List<SkinPackageRecord> getTopSkinsLimited() {
        List<SkinPackageRecord> list = this.getTopNormalSkins();
        return list != null && list.size() >= 10 ? list.subList(0, 10) : list;
    }

    public boolean isRedDotShown() {
        return this.redDotShown;
    }

    /**
     * True when any status row for the id has code 2, which the external failure handler writes
     * for non-cancelled failures; errors are reported and give false.
     */
    public boolean hasDownloadSuccess(String id) {
        boolean success = false;
        try {
            if (DbManager.getInstance().getMainDb()
                    .queryList(QueryBuilder.forClass(RecordDownloadStatus.class).where("id", "=", id).and("status", "=", Integer.valueOf(2))).size()
                    != 0) {
                success = true;
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        return success;
    }

    public String getSkinInstallTab(String id) {
        return StringUtils2.isEmpty(id) ? "new" : SharedPrefs.getStringOr("skin_install_tab_" + id, "new");
    }

    /**
     * Parses the built-in skin file once and caches the result. Lines from index 3 become
     * comma-separated skin entries, and the list collects the first run of consecutive type-0
     * skins. For example, types 1, 0, 0, 2, 0 skip the leading 1, collect two skins and stop at
     * the 2.
     */
    public List<SkinPackage> getBuiltInSkins() {
        if (defaultSkins.size() > 0) {
            return defaultSkins;
        }
        if (!StringUtils2.isEmpty(this.builtInSkinContent)) {
            // the first three lines of the built-in skin file are not skin entries
            String[] lines = this.builtInSkinContent.split("\n");
            for (int index = 3; index < lines.length; ++index) {
                SkinPackage skin = new SkinPackage(lines[index].trim().split(","));
                if (skin.type != 0) {
                    if (defaultSkins.size() > 0) {
                        break;
                    }
                } else {
                    defaultSkins.add(skin);
                }
            }
        }
        return defaultSkins;
    }

    public boolean isExternalPushClicked() {
        return SharedPrefs.getBooleanOr("external_push_clicked", false);
    }

    /**
     * Prefix match, so "com.xskin.sample" matches the "com.xskin" prefix. The list is empty before
     * initBlockedPackages runs, and then nothing matches.
     */
    public boolean isBlockedPackage(String packageName) {
        for (String prefix : blockedPackagePrefixes) {
            if (packageName.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public String getExternalTabType(String id) {
        return StringUtils2.isEmpty(id) ? "new" : SharedPrefs.getStringOr("tab_extern_skin_" + id, "new");
    }

    /**
     * With at least ten external skins, returns the slice from the number of top normal skins up
     * to index 10, so normal and external skins together fill ten slots. For example, 4 normal and
     * 15 external skins give external indexes 4 to 9. With ten normal skins the slice is empty;
     * with fewer than ten external skins the whole copy is returned.
     */
    public synchronized List<SkinPackageExternalRecord> getTopExternalSkins() {
        List<SkinPackageExternalRecord> list = this.getExternalSkinRecords();
        return list != null && list.size() >= 10 - this.getTopSkinsLimited().size() && list.size() >= 10
                ? list.subList(this.getTopSkinsLimited().size(), 10)
                : list;
    }

    public boolean isBuiltInLoaded() {
        return this.builtInLoaded;
    }

    /**
     * Finds the record by package name, points its local path at the base directory plus its md5
     * (where the APK was downloaded), clears that file through the record, and broadcasts
     * EXTERNAL_SKIN_REMOVED with its id. Clearing failures are logged and still return true.
     */
    public synchronized boolean removeExternalSkin(String packageName) {
        SkinPackageExternalRecord record = CollectionUtils.findByKey(externalSkinList, packageName, new CollectionUtils.KeyExtractor<SkinPackageExternalRecord, String>() {
            @Override
            public String getKey(SkinPackageExternalRecord item) {
                return item != null ? item.getDeserialized().getPackageName() : null;
            }
        });
        boolean removed;
        if (record != null && !StringUtils2.isEmpty(getSkinFilePath(record.getMd5()))) {
            try {
                record.setLocalPath(this.getSkinFilePath(record.getMd5()));
                record.clearLocalFile(DbManager.getInstance().getMainDb());
            } catch (Exception e) {
                e.printStackTrace();
            }
            ErrorReporter.broadcast(this.context, this.mainHandler, SkinPackageRecordBase.putIdExtra(null, record), "emoji.input.freekeyboard.EXTERNAL_SKIN_REMOVED");
            removed = true;
        } else {
            removed = false;
        }
        return removed;
    }

    /**
     * Collects every type-2 line from index 3 of the built-in skin file, not just the first run.
     * Empty content returns the empty list without caching, so a later call tries again.
     */
    public List<SkinPackage> getFilteredBuiltInSkins() {
        if (themeSkins.size() > 0) {
            return themeSkins;
        }

        if (StringUtils2.isEmpty(this.builtInSkinContent)) {
            return themeSkins;
        }

        String[] lines = this.builtInSkinContent.split("\n");
        for (int index = 3; index < lines.length; ++index) {
            SkinPackage skin = new SkinPackage(lines[index].trim().split(","));
            if (skin.type == 2) {
                themeSkins.add(skin);
            }
        }
        return themeSkins;
    }

    /**
     * Case-sensitive check; the push logic uses it to skip skins that are already installed.
     */
    public boolean hasInstalledPackageExact(String packageName) {
        for (PackageInfo info : this.context.getPackageManager().getInstalledPackages(4096)) {
            if (!StringUtils2.isEmpty(info.packageName) && info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    static {
        // Each color map sends the same fourteen base ids to one variant per background class.
        // normalColorMap is mostly identity, and the other maps point to sibling resources.
        normalColorMap.put(R.color.c7, R.color.c7);
        normalColorMap.put(R.color.ca, R.color.ca);
        normalColorMap.put(R.color.ce, R.color.ce);
        normalColorMap.put(R.color.cq, R.color.cq);
        normalColorMap.put(R.color.cu, R.color.cu);
        normalColorMap.put(R.color.de, R.color.de);
        normalColorMap.put(R.color.dq, R.color.dq);
        normalColorMap.put(R.color.du, R.color.du);
        normalColorMap.put(R.color.di, R.color.di);
        normalColorMap.put(R.color.dm, R.color.dm);
        normalColorMap.put(R.color.d4, R.color.d4);
        normalColorMap.put(R.color.d7, R.color.d7);
        normalColorMap.put(R.color.l5, R.color.l5);
        normalColorMap.put(R.color.lc, R.color.lb);
        // altColorMap is used for bright backgrounds. One entry maps to a raw resource id literal
        // instead of a named constant.
        altColorMap.put(R.color.c7, R.color.c9);
        altColorMap.put(R.color.ca, R.color.cc);
        altColorMap.put(R.color.ce, R.color.cg);
        altColorMap.put(R.color.cq, R.color.cs);
        altColorMap.put(R.color.cu, R.color.cw);
        altColorMap.put(R.color.de, R.color.dg);
        altColorMap.put(R.color.dq, R.color.ds);
        altColorMap.put(R.color.du, R.color.dw);
        altColorMap.put(R.color.di, R.color.dk);
        altColorMap.put(R.color.dm, 2131755170);
        altColorMap.put(R.color.d4, R.color.d6);
        altColorMap.put(R.color.d7, R.color.d9);
        altColorMap.put(R.color.l5, R.color.l7);
        altColorMap.put(R.color.lc, R.color.lc);
        // darkColorMap is used for backgrounds that are neither dark grey, white nor bright.
        darkColorMap.put(R.color.c7, R.color.c8);
        darkColorMap.put(R.color.ca, R.color.cb);
        darkColorMap.put(R.color.ce, R.color.cf);
        darkColorMap.put(R.color.cq, R.color.cr);
        darkColorMap.put(R.color.cu, R.color.cv);
        darkColorMap.put(R.color.de, R.color.df);
        darkColorMap.put(R.color.dq, R.color.dr);
        darkColorMap.put(R.color.du, R.color.dv);
        darkColorMap.put(R.color.di, R.color.dj);
        darkColorMap.put(R.color.dm, R.color.dn);
        darkColorMap.put(R.color.d4, R.color.d5);
        darkColorMap.put(R.color.d7, R.color.d8);
        darkColorMap.put(R.color.l5, R.color.l6);
        darkColorMap.put(R.color.lc, R.color.lb);
        // lightColorMap is used for white backgrounds.
        lightColorMap.put(R.color.c7, R.color.c_);
        lightColorMap.put(R.color.ca, R.color.cd);
        lightColorMap.put(R.color.ce, R.color.ch);
        lightColorMap.put(R.color.cq, R.color.ct);
        lightColorMap.put(R.color.cu, R.color.cx);
        lightColorMap.put(R.color.de, R.color.dh);
        lightColorMap.put(R.color.dq, R.color.dt);
        lightColorMap.put(R.color.du, R.color.dx);
        lightColorMap.put(R.color.di, R.color.dl);
        lightColorMap.put(R.color.dm, R.color.dp);
        lightColorMap.put(R.color.d4, R.color.da);
        lightColorMap.put(R.color.d7, R.color.d_);
        lightColorMap.put(R.color.l5, R.color.l8);
        lightColorMap.put(R.color.lc, R.color.lc);
        // Merges all four maps into combinedColorMap for the two-step lookups in mapColorRes and
        // getMappedColorRes.
        CollectionUtils.putAllInto(normalColorMap, combinedColorMap);
        CollectionUtils.putAllInto(altColorMap, combinedColorMap);
        CollectionUtils.putAllInto(darkColorMap, combinedColorMap);
        CollectionUtils.putAllInto(lightColorMap, combinedColorMap);
        // Base drawable map, used for the dark grey background. Some entries are identity and some
        // point to a sibling resource; the other maps start from this one or repeat its keys.
        drawableMap.put(R.drawable.a12, R.drawable.a12);
        drawableMap.put(R.drawable.a14, R.drawable.a14);
        drawableMap.put(R.drawable.a16, R.drawable.a16);
        drawableMap.put(R.drawable.a18, R.drawable.a18);
        drawableMap.put(R.drawable.a1_, R.drawable.a1_);
        drawableMap.put(R.drawable.a1b, R.drawable.a1b);
        drawableMap.put(R.drawable.a1h, R.drawable.a1h);
        drawableMap.put(R.drawable.a1f, R.drawable.a1f);
        drawableMap.put(R.drawable.a1j, R.drawable.a1j);
        drawableMap.put(R.drawable.a1l, R.drawable.a1l);
        drawableMap.put(R.drawable.a1n, R.drawable.a1n);
        drawableMap.put(R.drawable.a1p, R.drawable.a1p);
        drawableMap.put(R.drawable.a1d, R.drawable.a1d);
        drawableMap.put(R.drawable.a1r, R.drawable.a1r);
        drawableMap.put(R.drawable.a1z, R.drawable.a1z);
        drawableMap.put(R.drawable.ah0, R.drawable.ah0);
        drawableMap.put(R.drawable.a1v, R.drawable.a1v);
        drawableMap.put(R.drawable.a1t, R.drawable.a1t);
        drawableMap.put(R.drawable.a21, R.drawable.a21);
        drawableMap.put(R.drawable.a23, R.drawable.a23);
        drawableMap.put(R.drawable.a27, R.drawable.a27);
        drawableMap.put(R.drawable.a2a, R.drawable.a2a);
        drawableMap.put(R.drawable.a25, R.drawable.a25);
        drawableMap.put(R.drawable.a29, R.drawable.a29);
        drawableMap.put(R.drawable.x4, R.drawable.x4);
        drawableMap.put(R.drawable.wu, R.drawable.wu);
        drawableMap.put(R.drawable.wy, R.drawable.wy);
        drawableMap.put(R.drawable.x2, R.drawable.x2);
        drawableMap.put(R.drawable.a55, R.drawable.a54);
        drawableMap.put(R.drawable.a53, R.drawable.a52);
        drawableMap.put(R.drawable.a5z, R.drawable.a5y);
        drawableMap.put(R.drawable.a5m, R.drawable.a5l);
        drawableMap.put(R.drawable.a61, R.drawable.a60);
        drawableMap.put(R.drawable.a47, R.drawable.a46);
        drawableMap.put(R.drawable.a4c, R.drawable.a4b);
        drawableMap.put(R.drawable.zg, R.drawable.zf);
        drawableMap.put(R.drawable.zi, R.drawable.zh);
        drawableMap.put(R.drawable.zk, R.drawable.zj);
        drawableMap.put(R.drawable.zm, R.drawable.zl);
        drawableMap.put(R.drawable.zo, R.drawable.zn);
        drawableMap.put(R.drawable.zr, R.drawable.zq);
        drawableMap.put(R.drawable.a4e, R.drawable.a4d);
        drawableMap.put(R.drawable.a5t, R.drawable.a5s);
        drawableMap.put(R.drawable.a_f, R.drawable.a_f);
        drawableMap.put(R.drawable.amm, R.drawable.amm);
        drawableMap.put(R.drawable.an3, R.drawable.an3);
        drawableMap.put(R.drawable.a5x, R.drawable.a5w);
        drawableMap.put(R.drawable.a5v, R.drawable.a5u);
        drawableMap.put(R.drawable.a51, R.drawable.a50);
        drawableMap.put(R.drawable.a5k, R.drawable.a5j);
        drawableMap.put(R.drawable.a5i, R.drawable.a5h);
        drawableMap.put(R.drawable.a5g, R.drawable.a5f);
        drawableMap.put(R.drawable.a5e, R.drawable.a5d);
        drawableMap.put(R.drawable.ad2, R.drawable.ad1);
        drawableMap.put(R.drawable.acc, R.drawable.acb);
        drawableMap.put(R.drawable.acl, R.drawable.ack);
        drawableMap.put(R.drawable.acr, R.drawable.acq);
        drawableMap.put(R.drawable.ac8, R.drawable.ac7);
        drawableMap.put(R.drawable.acz, R.drawable.acy);
        drawableMap.put(R.drawable.abz, R.drawable.aby);
        drawableMap.put(R.drawable.abr, R.drawable.abq);
        drawableMap.put(R.drawable.ac5, R.drawable.ac4);
        drawableMap.put(R.drawable.aca, R.drawable.ac_);
        drawableMap.put(R.drawable.acw, R.drawable.acv);
        drawableMap.put(R.drawable.ac2, R.drawable.ac1);
        drawableMap.put(R.drawable.aci, R.drawable.ach);
        drawableMap.put(R.drawable.acf, R.drawable.ace);
        drawableMap.put(R.drawable.aco, R.drawable.acn);
        drawableMap.put(R.drawable.a5c, R.drawable.a5b);
        drawableMap.put(R.drawable.abw, R.drawable.abv);
        drawableMap.put(R.drawable.al6, R.drawable.al7);
        drawableMap.put(R.drawable.al4, R.drawable.al5);
        drawableMap.put(R.drawable.acu, R.drawable.act);
        drawableMap.put(R.drawable.abu, R.drawable.abt);
        // Variant for bright skins: it starts as a full copy of drawableMap and then overrides
        // entries, so every base key stays present.
        drawableMapCopy.putAll(drawableMap);
        drawableMapCopy.put(R.drawable.x4, R.drawable.x5);
        drawableMapCopy.put(R.drawable.wu, R.drawable.wv);
        drawableMapCopy.put(R.drawable.wy, R.drawable.x0);
        drawableMapCopy.put(R.drawable.x2, R.drawable.x6);
        drawableMapCopy.put(R.drawable.a55, R.drawable.a55);
        drawableMapCopy.put(R.drawable.a53, R.drawable.a53);
        drawableMapCopy.put(R.drawable.a5z, R.drawable.a5z);
        drawableMapCopy.put(R.drawable.a5m, R.drawable.a5m);
        drawableMapCopy.put(R.drawable.a61, R.drawable.a61);
        drawableMapCopy.put(R.drawable.a47, R.drawable.a47);
        drawableMapCopy.put(R.drawable.a4c, R.drawable.a4c);
        drawableMapCopy.put(R.drawable.zg, R.drawable.zg);
        drawableMapCopy.put(R.drawable.zi, R.drawable.zi);
        drawableMapCopy.put(R.drawable.zk, R.drawable.zk);
        drawableMapCopy.put(R.drawable.zm, R.drawable.zm);
        drawableMapCopy.put(R.drawable.zo, R.drawable.zo);
        drawableMapCopy.put(R.drawable.zr, R.drawable.zr);
        drawableMapCopy.put(R.drawable.a4e, R.drawable.a4e);
        drawableMapCopy.put(R.drawable.a5t, R.drawable.a5t);
        drawableMapCopy.put(R.drawable.a_f, R.drawable.a_h);
        drawableMapCopy.put(R.drawable.amm, R.drawable.amo);
        drawableMapCopy.put(R.drawable.an3, R.drawable.an5);
        drawableMapCopy.put(R.drawable.a5x, R.drawable.a5x);
        drawableMapCopy.put(R.drawable.a5v, R.drawable.a5v);
        drawableMapCopy.put(R.drawable.a51, R.drawable.a51);
        drawableMapCopy.put(R.drawable.a5k, R.drawable.a5k);
        drawableMapCopy.put(R.drawable.a5i, R.drawable.a5i);
        drawableMapCopy.put(R.drawable.a5g, R.drawable.a5g);
        drawableMapCopy.put(R.drawable.a5e, R.drawable.a5e);
        drawableMapCopy.put(R.drawable.ad2, R.drawable.ad2);
        drawableMapCopy.put(R.drawable.acc, R.drawable.acc);
        drawableMapCopy.put(R.drawable.acl, R.drawable.acl);
        drawableMapCopy.put(R.drawable.acr, R.drawable.acr);
        drawableMapCopy.put(R.drawable.ac8, R.drawable.ac8);
        drawableMapCopy.put(R.drawable.acz, R.drawable.acz);
        drawableMapCopy.put(R.drawable.abz, R.drawable.abz);
        drawableMapCopy.put(R.drawable.abr, R.drawable.abr);
        drawableMapCopy.put(R.drawable.ac5, R.drawable.ac5);
        drawableMapCopy.put(R.drawable.aca, R.drawable.aca);
        drawableMapCopy.put(R.drawable.acw, R.drawable.acw);
        drawableMapCopy.put(R.drawable.ac2, R.drawable.ac2);
        drawableMapCopy.put(R.drawable.aci, R.drawable.aci);
        drawableMapCopy.put(R.drawable.acf, R.drawable.acf);
        drawableMapCopy.put(R.drawable.aco, R.drawable.aco);
        drawableMapCopy.put(R.drawable.a5c, R.drawable.a5c);
        drawableMapCopy.put(R.drawable.abw, R.drawable.abw);
        drawableMapCopy.put(R.drawable.al4, R.drawable.al4);
        drawableMapCopy.put(R.drawable.al6, R.drawable.al6);
        drawableMapCopy.put(R.drawable.acu, R.drawable.acu);
        drawableMapCopy.put(R.drawable.abu, R.drawable.abu);
        // Variant for other backgrounds: it also starts from drawableMap, so keys not overridden
        // here keep their base value.
        drawableMapAlt.putAll(drawableMap);
        drawableMapAlt.put(R.drawable.x4, R.drawable.x4);
        drawableMapAlt.put(R.drawable.wu, R.drawable.wu);
        drawableMapAlt.put(R.drawable.wy, R.drawable.wz);
        drawableMapAlt.put(R.drawable.x2, R.drawable.x3);
        drawableMapAlt.put(R.drawable.a55, R.drawable.a54);
        drawableMapAlt.put(R.drawable.a53, R.drawable.a52);
        drawableMapAlt.put(R.drawable.a5z, R.drawable.a5y);
        drawableMapAlt.put(R.drawable.a5m, R.drawable.a5l);
        drawableMapAlt.put(R.drawable.a61, R.drawable.a60);
        drawableMapAlt.put(R.drawable.a47, R.drawable.a46);
        drawableMapAlt.put(R.drawable.a4c, R.drawable.a4b);
        drawableMapAlt.put(R.drawable.zg, R.drawable.zf);
        drawableMapAlt.put(R.drawable.zi, R.drawable.zh);
        drawableMapAlt.put(R.drawable.zk, R.drawable.zj);
        drawableMapAlt.put(R.drawable.zm, R.drawable.zl);
        drawableMapAlt.put(R.drawable.zo, R.drawable.zn);
        drawableMapAlt.put(R.drawable.zr, R.drawable.zq);
        drawableMapAlt.put(R.drawable.a4e, R.drawable.a4d);
        drawableMapAlt.put(R.drawable.a5t, R.drawable.a5s);
        drawableMapAlt.put(R.drawable.a_f, R.drawable.a_f);
        drawableMapAlt.put(R.drawable.amm, R.drawable.amm);
        drawableMapAlt.put(R.drawable.an3, R.drawable.an3);
        drawableMapAlt.put(R.drawable.a5x, R.drawable.a5w);
        drawableMapAlt.put(R.drawable.a5v, R.drawable.a5u);
        drawableMapAlt.put(R.drawable.a51, R.drawable.a50);
        drawableMapAlt.put(R.drawable.a5k, R.drawable.a5j);
        drawableMapAlt.put(R.drawable.a5i, R.drawable.a5h);
        drawableMapAlt.put(R.drawable.a5g, R.drawable.a5f);
        drawableMapAlt.put(R.drawable.a5e, R.drawable.a5d);
        drawableMapAlt.put(R.drawable.ad2, R.drawable.ad1);
        drawableMapAlt.put(R.drawable.acc, R.drawable.acb);
        drawableMapAlt.put(R.drawable.acl, R.drawable.ack);
        drawableMapAlt.put(R.drawable.acr, R.drawable.acq);
        drawableMapAlt.put(R.drawable.ac8, R.drawable.ac7);
        drawableMapAlt.put(R.drawable.acz, R.drawable.acy);
        drawableMapAlt.put(R.drawable.abz, R.drawable.aby);
        drawableMapAlt.put(R.drawable.abr, R.drawable.abq);
        drawableMapAlt.put(R.drawable.ac5, R.drawable.ac4);
        drawableMapAlt.put(R.drawable.aca, R.drawable.ac_);
        drawableMapAlt.put(R.drawable.acw, R.drawable.acv);
        drawableMapAlt.put(R.drawable.ac2, R.drawable.ac1);
        drawableMapAlt.put(R.drawable.aci, R.drawable.ach);
        drawableMapAlt.put(R.drawable.acf, R.drawable.ace);
        drawableMapAlt.put(R.drawable.aco, R.drawable.acn);
        drawableMapAlt.put(R.drawable.a5c, R.drawable.a5b);
        drawableMapAlt.put(R.drawable.abw, R.drawable.abv);
        drawableMapAlt.put(R.drawable.al4, R.drawable.al5);
        // Variant for white backgrounds, built from scratch rather than copied, so it holds only
        // the keys listed here.
        drawableMapLight.put(R.drawable.a12, R.drawable.a13);
        drawableMapLight.put(R.drawable.a14, R.drawable.a15);
        drawableMapLight.put(R.drawable.a16, R.drawable.a17);
        drawableMapLight.put(R.drawable.a18, R.drawable.a19);
        drawableMapLight.put(R.drawable.a1_, R.drawable.a1a);
        drawableMapLight.put(R.drawable.a1b, R.drawable.a1c);
        drawableMapLight.put(R.drawable.a1h, R.drawable.a1i);
        drawableMapLight.put(R.drawable.a1j, R.drawable.a1k);
        drawableMapLight.put(R.drawable.a1l, R.drawable.a1m);
        drawableMapLight.put(R.drawable.a1n, R.drawable.a1o);
        drawableMapLight.put(R.drawable.a1p, R.drawable.a1q);
        drawableMapLight.put(R.drawable.a1d, R.drawable.a1e);
        drawableMapLight.put(R.drawable.a1r, R.drawable.a1s);
        drawableMapLight.put(R.drawable.a1z, R.drawable.a20);
        drawableMapLight.put(R.drawable.a1f, R.drawable.a1g);
        drawableMapLight.put(R.drawable.a1t, R.drawable.a1u);
        drawableMapLight.put(R.drawable.a1v, R.drawable.a1w);
        drawableMapLight.put(R.drawable.ah0, R.drawable.ah1);
        drawableMapLight.put(R.drawable.a21, R.drawable.a22);
        drawableMapLight.put(R.drawable.a23, R.drawable.a24);
        drawableMapLight.put(R.drawable.a27, R.drawable.a28);
        drawableMapLight.put(R.drawable.a2a, R.drawable.a2b);
        drawableMapLight.put(R.drawable.a25, R.drawable.a26);
        drawableMapLight.put(R.drawable.a29, R.drawable.a2_);
        drawableMapLight.put(R.drawable.x4, R.drawable.x5);
        drawableMapLight.put(R.drawable.wu, R.drawable.wv);
        drawableMapLight.put(R.drawable.wy, R.drawable.x1);
        drawableMapLight.put(R.drawable.x2, R.drawable.x7);
        drawableMapLight.put(R.drawable.a55, R.drawable.a55);
        drawableMapLight.put(R.drawable.a53, R.drawable.a53);
        drawableMapLight.put(R.drawable.a5z, R.drawable.a5z);
        drawableMapLight.put(R.drawable.a5m, R.drawable.a5m);
        drawableMapLight.put(R.drawable.a61, R.drawable.a61);
        drawableMapLight.put(R.drawable.a47, R.drawable.a47);
        drawableMapLight.put(R.drawable.a4c, R.drawable.a4c);
        drawableMapLight.put(R.drawable.zg, R.drawable.zg);
        drawableMapLight.put(R.drawable.zi, R.drawable.zi);
        drawableMapLight.put(R.drawable.zk, R.drawable.zk);
        drawableMapLight.put(R.drawable.zm, R.drawable.zm);
        drawableMapLight.put(R.drawable.zo, R.drawable.zo);
        drawableMapLight.put(R.drawable.zr, R.drawable.zr);
        drawableMapLight.put(R.drawable.a4e, R.drawable.a4e);
        drawableMapLight.put(R.drawable.a5t, R.drawable.a5t);
        drawableMapLight.put(R.drawable.a_f, R.drawable.a_h);
        drawableMapLight.put(R.drawable.amm, R.drawable.amo);
        drawableMapLight.put(R.drawable.an3, R.drawable.an5);
        drawableMapLight.put(R.drawable.a5x, R.drawable.a5x);
        drawableMapLight.put(R.drawable.a5v, R.drawable.a5v);
        drawableMapLight.put(R.drawable.a51, R.drawable.a51);
        drawableMapLight.put(R.drawable.a5k, R.drawable.a5k);
        drawableMapLight.put(R.drawable.a5i, R.drawable.a5i);
        drawableMapLight.put(R.drawable.a5g, R.drawable.a5g);
        drawableMapLight.put(R.drawable.a5e, R.drawable.a5e);
        drawableMapLight.put(R.drawable.ad2, R.drawable.ad2);
        drawableMapLight.put(R.drawable.acc, R.drawable.acc);
        drawableMapLight.put(R.drawable.acl, R.drawable.acl);
        drawableMapLight.put(R.drawable.acr, R.drawable.acr);
        drawableMapLight.put(R.drawable.ac8, R.drawable.ac8);
        drawableMapLight.put(R.drawable.acz, R.drawable.acz);
        drawableMapLight.put(R.drawable.abz, R.drawable.abz);
        drawableMapLight.put(R.drawable.abr, R.drawable.abr);
        drawableMapLight.put(R.drawable.ac5, R.drawable.ac5);
        drawableMapLight.put(R.drawable.aca, R.drawable.aca);
        drawableMapLight.put(R.drawable.acw, R.drawable.acw);
        drawableMapLight.put(R.drawable.ac2, R.drawable.ac2);
        drawableMapLight.put(R.drawable.aci, R.drawable.aci);
        drawableMapLight.put(R.drawable.acf, R.drawable.acf);
        drawableMapLight.put(R.drawable.aco, R.drawable.aco);
        drawableMapLight.put(R.drawable.a5c, R.drawable.a5c);
        drawableMapLight.put(R.drawable.abw, R.drawable.abw);
        drawableMapLight.put(R.drawable.al6, R.drawable.al6);
        drawableMapLight.put(R.drawable.al4, R.drawable.al5);
        // resourceIdMap is filled from all four drawable maps and is the first step of
        // getDrawableResForSkin and resolveColorRes.
        CollectionUtils.putAllInto(drawableMap, resourceIdMap);
        CollectionUtils.putAllInto(drawableMapCopy, resourceIdMap);
        CollectionUtils.putAllInto(drawableMapAlt, resourceIdMap);
        CollectionUtils.putAllInto(drawableMapLight, resourceIdMap);
    }

    /**
     * Orders records by ascending hot index. A record whose id is missing from the list gets index
     * 0. For example, with A at 3, B at 1 and C absent, the order is C, B, A. A null or empty list
     * makes every pair equal, and Collections.sort, being stable, then keeps the original order.
     */
    public class HotIndexComparator implements Comparator {
        List<HotInfo> hotIndexes;

        public HotIndexComparator(List<HotInfo> hotIndexes) {
            this.hotIndexes = hotIndexes;
        }

        @Override
        public int compare(Object first, Object second) {
            return this.compareHotIndex((SkinPackageRecordBase) first, (SkinPackageRecordBase) second);
        }

        /**
         * When an id appears more than once in the list, the last entry's index wins, because the
         * loop keeps overwriting.
         */
        public int compareHotIndex(SkinPackageRecordBase record, SkinPackageRecordBase record1) {
            int result = 0;
            if (this.hotIndexes != null && this.hotIndexes.size() != 0) {
                int secondIndex = 0;
                int firstIndex = 0;
                for (HotInfo hotInfo : this.hotIndexes) {
                    if (hotInfo.getId().equals(record.getId())) {
                        firstIndex = hotInfo.getIndex();
                    }
                    secondIndex = hotInfo.getId().equals(record1.getId()) ? hotInfo.getIndex() : secondIndex;
                }

                if (firstIndex > secondIndex) {
                    result = 1;
                } else if (firstIndex != secondIndex) {
                    result = -1;
                }
            }
            return result;
        }
    }

    /**
     * Orders normal records newest download first: times 200 and 100 compare as −1, so 200 comes
     * before 100.
     */
    public class DownloadTimeComparator implements Comparator {

        @Override
        public int compare(Object first, Object second) {
            return this.compareDownloadTime((SkinPackageRecord) first, (SkinPackageRecord) second);
        }

        public int compareDownloadTime(SkinPackageRecord first, SkinPackageRecord second) {
            long firstTime = first.getDownloadedTime();
            long secondTime = second.getDownloadedTime();
            return firstTime > secondTime ? -1 : firstTime == secondTime ? 0 : 1;
        }
    }
}
