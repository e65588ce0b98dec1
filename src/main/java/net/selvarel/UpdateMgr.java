/*
 * Keeps one server-fetched configuration response and drives app updates from it, either through
 * the Play Store or by downloading and installing an APK. init restores the last saved response
 * from the "update" preferences and loads the setup and Facebook JSON assets. It then schedules a
 * daily fetch whose results arrive on the main-thread handler. Each accepted response goes through
 * setConfig, which feeds the stat agents, and is then passed to listeners and broadcast. Every
 * section getter reads the single synchronized updateConfig field and returns a static default
 * when that section is missing.
 */
package net.selvarel;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.fennotix.MainApp;
import com.fennotix.core.mgr.DownloadService;

import emoji.input.freekeyboard.R;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateMgr implements ComponentModule {
    static final Logger LOG = LoggerFactory.getLogger("UpdateMgr");
    /**
     * Shared fallback sections, built once in the static block below, that the getters return
     * whenever the held response lacks the matching config.
     */
    static final DialogConfig defaultDialogConfig;
    static final PopupConfig defaultPopupConfig;
    static final DownloadConfig defaultDownloadConfig;
    static final GrayConfig defaultUpdateConfig;

    /**
     * Always returns the static default, never the server-supplied section; getPopupConfig returns
     * the effective one.
     */
    public static PopupConfig getDefaultPopupConfig() {
        return defaultPopupConfig;
    }

    static {
        defaultDialogConfig = new DialogConfig();
        defaultPopupConfig = new PopupConfig();
        defaultDownloadConfig = new DownloadConfig();
        defaultUpdateConfig = new GrayConfig();
    }

    /**
     * Receives the outcome of a config check: onComplete gets the offered entry, or null when none
     * is offered, and onFail does nothing unless overridden.
     */
    public static abstract class UpdateCallback {
        public abstract void onComplete(UpdateEntry entry);

        public void onFail() {
        }
    }

    /**
     * Wraps the download info that is handed to DownloadManager.download together with the
     * listener.
     */
    public static class UpdateInfoHolder {
        public final DownloadInfo info;

        public UpdateInfoHolder(DownloadInfo info2) {
            this.info = info2;
        }
    }

    /**
     * Resolves both paths canonically so ".." segments and links collapse before comparing, then
     * requires the target to start with the base plus a separator. The separator stops a sibling
     * such as /dl2/x.apk from matching base /dl. For example, /data/dl/../x.apk resolves to
     * /data/x.apk and fails for base /data/dl. Any IOException during resolution counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, String path) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the package installer for a local APK with a VIEW intent carrying a file URI. Any
     * failure, including no activity to handle the intent, is logged and swallowed, so callers get
     * no signal.
     */
    private static void installApk(Context context, String filePath) {
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug("installApp:" + filePath);
            }
            File f = new File(filePath);
            // Made readable by everyone so the installer process, which runs as another app, can
            // read the file.
            f.setReadable(true, false);
            f.setWritable(true, true);
            Intent i = new Intent();
            i.setAction("android.intent.action.VIEW");
            // startActivity from a context that is not an Activity needs NEW_TASK, or Android
            // throws; an Activity context launches into its own task.
            if (!(context instanceof Activity)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            i.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
            context.startActivity(i);
        } catch (Exception e) {
            LOG.warn("installApp:", e);
        }
    }

    /**
     * Serializes the whole response with ThriftUtil and stores it as a UTF-8 string under "config"
     * in the private "update" preferences, so loadConfigFromPref can restore it on the next init.
     * A null response is ignored. Any serialization error is logged and the previously saved value
     * is left in place.
     */
    private void saveConfigToPref(ConfigResponse config) {
        if (config != null) {
            try {
                SharedPreferences sp = this.context.getSharedPreferences("update", 0);
                if (sp != null) {
                    String configData = new String(ThriftUtil.toBytes(config), "utf-8");
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("config", configData);
                    editor.apply();
                }
            } catch (Throwable t) {
                LOG.warn("saveToPref:", t);
            }
        }
    }

    /**
     * Calls onComplete on each non-null listener; an exception from one is logged so the remaining
     * listeners still run.
     */
    private static void notifyCheckComplete(UpdateEntry entry, Collection<UpdateCallback> callbacks) {
        if (callbacks != null) {
            for (UpdateCallback callback : callbacks) {
                if (callback != null) {
                    try {
                        callback.onComplete(entry);
                    } catch (Exception e) {
                        LOG.warn("doCallbackCheckComplete:", e);
                    }
                }
            }
        }
    }

    /**
     * Varargs form used for the single caller-supplied callback; a null array or null elements are
     * skipped.
     */
    private static void notifyCheckComplete(UpdateEntry entry, UpdateCallback... callbacks) {
        if (callbacks != null) {
            for (UpdateCallback callback : callbacks) {
                if (callback != null) {
                    try {
                        callback.onComplete(entry);
                    } catch (Exception e) {
                        LOG.warn("doCallbackCheckComplete:", e);
                    }
                }
            }
        }
    }

    /**
     * Same isolation as above for failures: each non-null callback's onFail runs, and an exception
     * from one is only logged.
     */
    private static void notifyCheckFail(UpdateCallback... callbacks) {
        if (callbacks != null) {
            for (UpdateCallback callback : callbacks) {
                if (callback != null) {
                    try {
                        callback.onFail();
                    } catch (Exception e) {
                        LOG.warn("doCallbackCheckFail:", e);
                    }
                }
            }
        }
    }

    /**
     * Returns the component registered with MainApp; fields such as context are set only after
     * init has run on it.
     */
    public static UpdateMgr getInstance() {
        return MainApp.getInstance().getComponent(UpdateMgr.class);
    }

    /**
     * Listeners notified after every scheduled fetch that returns a response, and after
     * checkUpdate when an entry is offered.
     */
    private List<UpdateCallback> callbacks = new ArrayList<>();
    Context context;
    FacebookConfig facebookConfig;
    /**
     * Bound to the main looper: fetch results are delivered here, and install polling reposts
     * itself here.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Incremented on every call to onUpdateDismissed, whether or not a prompt was configured.
     */
    final AtomicInteger requestCount = new AtomicInteger(0);
    SetupConfig setupConfig;
    /**
     * Set at init and reset to -1 after the first response carrying a setup section, so
     * updateDelay is measured only once; -1 means not measuring.
     */
    long startTime = -1;
    ConfigResponse updateConfig;
    long updateDelay = -1;
    private View view = null;
    /**
     * Becomes true once a fetched response carries a setup config, and stays true.
     */
    boolean updated = false;

    /**
     * Reverses saveConfigToPref. It returns null when nothing is saved, the saved string is empty,
     * or decoding throws.
     */
    private ConfigResponse loadConfigFromPref() {
        ConfigResponse config = null;
        try {
            SharedPreferences sp = this.context.getSharedPreferences("update", 0);
            if (sp != null) {
                String configData = sp.getString("config", null);
                if (!StringUtils2.isEmpty(configData)) {
                    config = ThriftUtil.fromBytes(configData.getBytes("utf-8"), ConfigResponse.class);
                }
            }
            return config;
        } catch (Throwable t) {
            LOG.warn("loadFromPref:", t);
            return null;
        }
    }

    /**
     * Builds a request describing this install (package, version code, device id, locale and
     * language) and asks the server for config. A SUCCESS result with data is saved and returned.
     * A NOT_MODIFIED result returns the held response unchanged. Anything else returns null,
     * including NOT_MODIFIED while nothing is held and any thrown error. It runs off the main
     * thread from both the scheduled fetch and checkUpdate.
     */
    private ConfigResponse syncConfig(boolean hasUpdate) {
        try {
            ConfigRequest request = new ConfigRequest();
            String deviceId = DeviceIdentifiers.getInstance().getDeviceId();
            request.setPackageName(AndroidUtils.getPackageNameSafe(this.context));
            request.setVersionCode(AndroidUtils.getVersionCode(this.context));
            request.setDeviceId(deviceId);
            request.setLocale(AndroidUtils.getLocaleString(this.context));
            request.setLanguage(AndroidUtils.getLanguage(this.context));
            // Equivalent to !hasUpdate && updateConfig != null. The held config is sent only on an
            // unforced check, so the server can answer NOT_MODIFIED; a forced check omits it.
            if (!(hasUpdate || this.updateConfig == null)) {
                request.setCurrentConfig(this.updateConfig.getConfig());
            }
            ConfigResponse response = ImeServiceApi.getInstance().requestConfig(request);
            if (ConfigFactory.hasType(response, ResultCode.NOT_MODIFIED) && this.updateConfig != null) {
                return this.updateConfig;
            }
            if (ConfigFactory.hasType(response, ResultCode.SUCCESS) && response.getData() != null) {
                saveConfigToPref(response);
                return response;
            }
            return null;
        } catch (Throwable t) {
            LOG.warn("syncConfigJson:", t);
            return null;
        }
    }

    /**
     * Returns the static default gray config, the same object getUpdateConfigInfo falls back to.
     */
    public static GrayConfig getDefaultDownloadConfig() {
        return defaultUpdateConfig;
    }

    /**
     * Acts only on an entry that has download info. PLAY_STORE opens the store listing. APK opens
     * the installer for downloadDir/fileName.apk, the path startDownload writes to. Any other type
     * does nothing. The file name comes from the config response, so the resolved path must stay
     * inside the download directory.
     */
    public static void handleUpdateClick(Context context2, UpdateEntry entry) {
        if (context2 != null && entry != null && entry.getDownloadInfo() != null) {
            if (entry.getType() == UpdateType.PLAY_STORE.getValue()) {
                AndroidUtils.openPlayStoreForThisApp(context2);
            } else if (entry.getType() == UpdateType.APK.getValue()) {
                File dir = ErrorReporter.getDownloadDir();
                String apkPath = dir.getPath() + "/" + entry.getDownloadInfo().getFileName() + ".apk";
                if (isInsideDir(dir, apkPath)) {
                    installApk(context2, apkPath);
                } else {
                    LOG.warn("installApp: path outside download dir");
                }
            }
        }
    }

    /**
     * Network responses pass forceUpdate true so InputStatAgent is also refreshed; the response
     * restored at init passes false.
     */
    private void onConfigResponse(ConfigResponse response) {
        LOG.debug("updateConfigResponse");
        setConfig(response, true);
    }

    /**
     * Replaces the held response under the instance lock shared with getUpdateConfigInfo2 and
     * getConfigEid. It then pushes the effective gray config to StatAgent always, and to
     * InputStatAgent only when forced. A null response, as when nothing was saved, still pushes
     * the static default gray config.
     */
    private synchronized void setConfig(ConfigResponse response, boolean forceUpdate) {
        this.updateConfig = response;
        GrayConfig updateConfig2 = getUpdateConfigInfo();
        if (updateConfig2 != null) {
            StatAgent.getInstance().updateGrayControllers(updateConfig2);
            if (forceUpdate) {
                InputStatAgent.getInstance().updateGrayController(updateConfig2);
            }
        }
    }

    /**
     * Compares today's local yyyy-MM-dd with the value stored under app_date. On first run or on a
     * different day it sends both reports and stores today, so within a day only the first call
     * reports. It is called after every non-null scheduled fetch result.
     */
    private void checkDateChange() {
        long nowTime = System.currentTimeMillis();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowTime));
        String time = SharedPrefs.getString2("app_date");
        if (StringUtils2.isEmpty(time) || !date.equals(time)) {
            StatUtil.reportPackageVersion();
            StatUtil.reportSkinApkNoUninstall();
            SharedPrefs.putString("app_date", date);
        }
    }

    /**
     * Starts an update from an entry. PLAY_STORE opens the store. APK downloads to
     * downloadDir/fileName.apk after several checks, each failure shown as a toast: no download
     * dir, a missing URL or file name, a path escaping the dir, or an existing download. The
     * download is keyed by this app's package name, so at most one update download is tracked at a
     * time.
     */
    public static void startDownload(final Context context2, UpdateEntry entry) {
        if (context2 != null && entry != null && entry.getDownloadInfo() != null) {
            if (entry.getType() == UpdateType.PLAY_STORE.getValue()) {
                AndroidUtils.openPlayStoreForThisApp(context2);
            } else if (entry.getType() == UpdateType.APK.getValue()) {
                String packageName = context2.getPackageName();
                File dir = ErrorReporter.getDownloadDir();
                if (dir == null) {
                    ErrorReporter.showToast(context2, context2.getString(R.string.ia));
                } else if (entry.getDownloadInfo() == null || StringUtils2.isEmpty(entry.getDownloadInfo().getUrl()) || StringUtils2.isEmpty(entry.getDownloadInfo().getFileName())) {
                    ErrorReporter.showToast(context2, context2.getString(R.string.dq));
                } else {
                    final String textPath = dir.getPath() + "/" + entry.getDownloadInfo().getFileName() + ".apk";
                    if (!isInsideDir(dir, textPath)) {
                        ErrorReporter.showToast(context2, context2.getString(R.string.dq));
                    } else if (DownloadManager.getInstance().getStatus(packageName) != -1) {
                        ErrorReporter.showToast(context2, context2.getString(R.string.fp));
                    } else {
                        // Captured once for the percentage; a size of 0 skips progress updates
                        // rather than dividing by zero.
                        final long total = entry.getDownloadInfo().getSize();
                        DownloadManager.getInstance().download(packageName, textPath, entry.getDownloadInfo(), new UpdateInfoHolder(entry.getDownloadInfo()), new DownloadManager.DownloadListener() {
                            @Override
                            public void onStart(DownloadManager.DownloadItem item) {
                                UpdateMgr.LOG.info("onStart");
                                StatUtil.reportUpdateDownloadStart();
                                // DownloadService is started here and stopped in both onFailed and
                                // onSuccess, so every finished download stops it.
                                DownloadService.startDownloadService(MainApp.getInstance());
                                ErrorReporter.showToast(context2, context2.getString(R.string.fp));
                            }

                            @Override
                            public void onProgress(DownloadManager.DownloadItem item, long downloaded) {
                                if (total != 0) {
                                    // Multiplies before dividing, in long, so progress is not
                                    // truncated to 0. For example, 2,500,000 of 10,000,000 bytes
                                    // gives 250,000,000 / 10,000,000 = 25.
                                    DownloadService.showProgressNotification(MainApp.getInstance(), (int) ((100L * downloaded) / total));
                                }
                            }

                            @Override
                            public void onFailed(DownloadManager.DownloadItem item, boolean cancel, String message) {
                                UpdateMgr.LOG.info("onFailed");
                                StatUtil.reportUpdateDownloadFailed();
                                DownloadService.stopDownloadService(MainApp.getInstance());
                            }

                            @Override
                            public void onSuccess(DownloadManager.DownloadItem item) {
                                UpdateMgr.LOG.info("onSuccess");
                                StatUtil.reportUpdateDownloadSuccess();
                                DownloadService.stopDownloadService(MainApp.getInstance());
                                // Installs from the same path that was checked to lie inside the
                                // download dir before the download began.
                                UpdateMgr.installApk(context2, textPath);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Reads the timestamp written by markFirstStart; isPopupDue and isSkinPushDue measure elapsed
     * time from it.
     */
    public long getFirstStartTime() {
        return SharedPrefs.getLong2("first_start");
    }

    /**
     * Null when no response is held; getEid supplies the fallback value.
     */
    public synchronized String getConfigEid() {
        return this.updateConfig == null ? null : this.updateConfig.getEid();
    }

    /**
     * Parses the bundled asset cfg/setup_config.json into a SetupConfig. On a read or JSON error
     * the stack trace is printed and the SetupConfig is returned as it stands, so the result is
     * never null. The stream is closed on every path, and errors other than Exception are rethrown
     * after closing. getSetupConfig returns this result when the server sends no setup section.
     */
    public SetupConfig loadSetupConfig() {
        SetupConfig cfg = new SetupConfig();
        InputStream inputStream = null;
        try {
            inputStream = this.context.getAssets().open("cfg/setup_config.json");
            cfg.parse(new JSONObject(StringUtils2.readStream(inputStream, "utf-8")));
            if (inputStream != null) {
                IoUtils.closeQuietly((Closeable) inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (inputStream != null) {
                IoUtils.closeQuietly((Closeable) inputStream);
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                IoUtils.closeQuietly((Closeable) inputStream);
            }
            throw th;
        }
        if (cfg == null) {
            return new SetupConfig();
        }
        return cfg;
    }

    /**
     * Falls back to the static default when the held response, its data, its config or its gray
     * section is missing, so callers never receive null.
     */
    public GrayConfig getUpdateConfigInfo() {
        ConfigHolder holder = getUpdateConfigInfo2();
        GrayConfig result;
        if (holder == null) {
            result = defaultUpdateConfig;
        } else {
            Config cfg = holder != null ? holder.getConfig() : null;
            if (cfg == null) {
                result = defaultUpdateConfig;
            } else {
                // may be null when the config carries no gray settings
                result = cfg.getUpdateConfig();
                if (result == null) {
                    result = defaultUpdateConfig;
                }
            }
        }
        return result;
    }

    /**
     * Writes the current time only while the key is absent, so the first launch time survives
     * later inits. init calls this before setting context, and it uses only SharedPrefs.
     */
    public void markFirstStart() {
        if (!SharedPrefs.hasKey("first_start")) {
            SharedPrefs.putLong("first_start", System.currentTimeMillis());
        }
    }

    /**
     * Triggers the update at once with the init-time context. When the entry allows more than one
     * attempt and the device is below API 21, it also starts a main-handler poll. Each poll checks
     * whether the target has reached minVersion; the target is this app, or the entry's package
     * name when one is set.
     */
    public void scheduleInstallCheck(Context context2, final UpdateEntry entry) {
        if (context2 != null && entry != null && entry.getDownloadInfo() != null) {
            handleUpdateClick(this.context, entry);
            if (entry.getAttempt() > 1 && Build.VERSION.SDK_INT < 21) {
                final ActivityManager activityManager = (ActivityManager) context2.getSystemService("activity");
                // A separate entry carrying only the attempt count, so decrementing it leaves the
                // caller's entry unchanged.
                final UpdateEntry opt = new UpdateEntry();
                opt.setAttempt(entry.getAttempt());
                // Re-opens the update every 2 seconds while it is not installed and attempts remain
                Runnable statusCheck = new Runnable() {
                    @Override
                    public void run() {
                        boolean hasNewVer;
                        try {
                            if (StringUtils2.isEmpty(entry.getPackageName())) {
                                hasNewVer = AndroidUtils.getVersionCode(UpdateMgr.this.context) >= entry.getMinVersion();
                            } else {
                                hasNewVer = AndroidUtils.getVersionCodeOfPackage(UpdateMgr.this.context, entry.getPackageName()) >= entry.getMinVersion();
                            }
                            // Attempts above 1 allow one more re-open. With attempt 3 there are at
                            // most two re-opens after the first trigger.
                            if (!hasNewVer && opt.getAttempt() > 1) {
                                List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                                if (tasks != null && tasks.size() > 0) {
                                    ActivityManager.RunningTaskInfo topTask = tasks.get(0);
                                    boolean isSystemInstaller = false;
                                    // While the system installer is the top activity, no attempt
                                    // is spent and nothing is re-opened, but polling continues.
                                    if (topTask != null && "com.android.packageinstaller".equalsIgnoreCase(topTask.topActivity.getPackageName())) {
                                        isSystemInstaller = true;
                                    }
                                    if (!isSystemInstaller) {
                                        opt.setAttempt(opt.getAttempt() - 1);
                                        UpdateMgr.handleUpdateClick(UpdateMgr.this.context, entry);
                                    }
                                    // Rescheduling happens only inside this branch. Polling
                                    // therefore stops once the version is reached, the attempts
                                    // reach 1, task info comes back empty, or an exception is
                                    // thrown.
                                    UpdateMgr.this.handler.postDelayed(this, 2000L);
                                }
                            }
                        } catch (Exception e) {
                            UpdateMgr.LOG.warn("update ", e);
                        }
                    }
                };
                this.handler.postDelayed(statusCheck, 2000L);
            }
        }
    }

    /**
     * True when the popup config is enabled and more than intervalDays days have passed since
     * first start. For example, intervalDays 3 needs more than 259,200,000 ms.
     */
    public boolean isSkinPushDue() {
        return getPopupConfig().isEnabled() && System.currentTimeMillis() - getFirstStartTime() > getPopupConfig().getIntervalDays() * 86400000L;
    }

    /**
     * Reports a cancel only for an entry flagged SHOW_PROMPT; the return value says whether it
     * reported.
     */
    public boolean onUpdateDismissed(Context context2) {
        this.requestCount.addAndGet(1);
        UpdateEntry entry = getUpdateEntry();
        if (entry == null || (entry.getFlags() & UpdateFlag.SHOW_PROMPT.getValue()) == 0) {
            return false;
        }
        StatUtil.reportAutoUpdateCancelClick("" + entry.getUpdateId());
        return true;
    }

    /**
     * 1 or 0 form of hasUpdated.
     */
    public int getUpdatedFlagValue() {
        return hasUpdated() ? 1 : 0;
    }

    /**
     * Milliseconds from init to the first response with a setup section, or -1 until one arrives.
     */
    public long getUpdateDuration() {
        return this.updateDelay;
    }

    @Override
    public String getName() {
        return "UpdateMgr";
    }

    /**
     * Every section getter reads through this method, under the same lock as setConfig. Returns
     * null when no response or no data is held.
     */
    public synchronized ConfigHolder getUpdateConfigInfo2() {
        return this.updateConfig == null ? null : this.updateConfig.getData();
    }

    /**
     * Null when no data or config is held; otherwise the info section as the config returns it.
     */
    public ConfigInfo getUpdateInfo() {
        ConfigHolder holder = getUpdateConfigInfo2();
        if (holder == null || holder.getConfig() == null) {
            return null;
        }
        return holder.getConfig().getInfo();
    }

    /**
     * Same pattern as loadSetupConfig, for cfg/facebook_config.json, and it also logs the error
     * message at debug level. The result is stored in facebookConfig during init.
     */
    public FacebookConfig loadFacebookConfig() {
        FacebookConfig cfg = new FacebookConfig();
        InputStream inputStream = null;
        try {
            inputStream = this.context.getAssets().open("cfg/facebook_config.json");
            cfg.parse(new JSONObject(StringUtils2.readStream(inputStream, "utf-8")));
            if (inputStream != null) {
                IoUtils.closeQuietly((Closeable) inputStream);
            }
        } catch (Exception e) {
            LOG.debug("error : " + e.getMessage());
            e.printStackTrace();
            if (inputStream != null) {
                IoUtils.closeQuietly((Closeable) inputStream);
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                IoUtils.closeQuietly((Closeable) inputStream);
            }
            throw th;
        }
        if (cfg == null) {
            return new FacebookConfig();
        }
        return cfg;
    }

    /**
     * Reads through the registered instance and its effective setup config; returns null when that
     * config has no entry.
     */
    public LocaleEntry getFacebookInfo() {
        if (getInstance().getSetupConfig().getEntry() == null) {
            return null;
        }
        return getInstance().getSetupConfig().getEntry().getLocale();
    }

    /**
     * Returns the held download section or the static default; shouldPromptRating reads its rating
     * days from here.
     */
    public DownloadConfig getDefaultDialogConfig() {
        ConfigHolder holder = getUpdateConfigInfo2();
        if (holder == null || holder.getConfig() == null || holder.getConfig().getDownloadConfig() == null) {
            return defaultDownloadConfig;
        }
        return holder.getConfig().getDownloadConfig();
    }

    /**
     * Server dialog section if present, otherwise the static default; isPopupDue reads it.
     */
    public DialogConfig getDialogConfig() {
        ConfigHolder holder = getUpdateConfigInfo2();
        if (holder == null || holder.getConfig() == null || holder.getConfig().getDialogConfig() == null) {
            return defaultDialogConfig;
        }
        return holder.getConfig().getDialogConfig();
    }

    /**
     * Unlike the other getters, it falls back to the asset-loaded setupConfig, which stays null
     * until init has loaded it.
     */
    public SetupConfig getSetupConfig() {
        ConfigHolder holder = getUpdateConfigInfo2();
        if (holder == null || holder.getConfig() == null || holder.getConfig().getSetupConfig() == null) {
            return this.setupConfig;
        }
        return holder.getConfig().getSetupConfig();
    }

    public PopupConfig getPopupConfig() {
        ConfigHolder holder = getUpdateConfigInfo2();
        if (holder == null || holder.getConfig() == null || holder.getConfig().getPopupConfig() == null) {
            return defaultPopupConfig;
        }
        return holder.getConfig().getPopupConfig();
    }

    /**
     * Uses getPrimaryEntry, while the fetch paths pass data.getEntry to listeners; null when no
     * data is held.
     */
    public UpdateEntry getUpdateEntry() {
        ConfigHolder configHolder = getUpdateConfigInfo2();
        return configHolder == null ? null : configHolder.getPrimaryEntry();
    }

    public void onResume() {
    }

    /**
     * The order matters. First start is recorded, context is set before preferences or assets are
     * read, and the saved response is restored without forcing InputStatAgent. A CONFIG_UPDATE
     * broadcast then lets receivers read the restored state. Finally a task is scheduled with
     * initial delay 0 and period 86,400,000 ms, with results delivered on the main handler.
     */
    @Override
    public void init(Context context2) {
        markFirstStart();
        this.context = context2;
        this.startTime = System.currentTimeMillis();
        setConfig(loadConfigFromPref(), false);
        ErrorReporter.broadcast(this.context, this.handler, null, "emoji.input.freekeyboard.CONFIG_UPDATE");
        this.setupConfig = loadSetupConfig();
        this.facebookConfig = loadFacebookConfig();
        MainApp.getInstance().getCommonExecutor().schedule(new ApiCall("ScheduledUpdateMgr") {
            @Override
            public Object call() {
                return fetchConfig();
            }

            public ConfigResponse fetchConfig() {
                // Skips the network when a config is held and ApiController reports the stored
                // record unexpired; the null result makes handleResult do nothing. After a restore
                // at init, the first run may therefore fetch nothing.
                if (UpdateMgr.this.updateConfig != null && !ApiController.getInstance().isConfigRecordExpired()) {
                    return null;
                }
                UpdateMgr.LOG.debug("Update request");
                ConfigResponse resp = UpdateMgr.this.syncConfig(false);
                if (resp != null) {
                    // Recorded only after a non-null result, so a failed sync leaves the record
                    // expired and the next run tries again.
                    ApiController.getInstance().commitConfigRecord();
                }
                return resp;
            }

            @Override
            public void onResult(Object response) {
                handleResult((ConfigResponse) response);
            }

            public void handleResult(ConfigResponse response) {
                if (response != null) {
                    UpdateMgr.LOG.debug("Update request onResult");
                    UpdateMgr.this.onConfigResponse(response);
                    UpdateEntry entry = null;
                    ConfigHolder data = response.getData();
                    if (data != null) {
                        entry = data.getEntry();
                    }
                    // Every non-null response notifies the listeners, with a null entry when the
                    // data carries none.
                    UpdateMgr.notifyCheckComplete(entry, UpdateMgr.this.callbacks);
                    Config config = null;
                    if (data != null) {
                        config = data.getConfig();
                    }
                    // Only a response with a setup section sets updated and, the first time,
                    // records the delay since init. For example, init at t and a response at
                    // t+1500 ms gives updateDelay 1500.
                    if ((config != null ? config.getSetupConfig() : null) != null) {
                        if (UpdateMgr.this.startTime > 0) {
                            UpdateMgr.this.updateDelay = System.currentTimeMillis() - UpdateMgr.this.startTime;
                            UpdateMgr.this.startTime = -1;
                        }
                        UpdateMgr.this.updated = true;
                    }
                    // Broadcast again so receivers re-read the new state, then the once-a-day
                    // reports are checked.
                    ErrorReporter.broadcast(UpdateMgr.this.context, UpdateMgr.this.handler, null, "emoji.input.freekeyboard.CONFIG_UPDATE");
                    UpdateMgr.this.checkDateChange();
                }
            }
        }, 0L, 86400000L, this.handler);
    }

    /**
     * Runs a single on-demand check on the executor; hasUpdate true omits the held config so the
     * server cannot answer NOT_MODIFIED. A null result or an error calls onFail on the given
     * callback only.
     */
    public void checkUpdate(final UpdateCallback callback, final boolean hasUpdate) {
        MainApp.getInstance().getCommonExecutor().executeAsync(new ApiCall("UpdateMgr") {
            @Override
            public Object call() {
                return fetchConfig();
            }

            public ConfigResponse fetchConfig() {
                return UpdateMgr.this.syncConfig(hasUpdate);
            }

            @Override
            public void onResult(Object response) {
                handleResult((ConfigResponse) response);
            }

            @Override
            public void onError(Throwable t) {
                UpdateMgr.notifyCheckFail(callback);
            }

            public void handleResult(ConfigResponse response) {
                if (response == null) {
                    UpdateMgr.notifyCheckFail(callback);
                    return;
                }
                UpdateMgr.this.onConfigResponse(response);
                UpdateEntry entry = null;
                ConfigHolder data = response.getData();
                if (data != null) {
                    entry = data.getEntry();
                }
                // With an entry, the given callback is notified first and then every registered
                // listener.
                if (entry != null) {
                    UpdateMgr.notifyCheckComplete(entry, callback);
                    UpdateMgr.notifyCheckComplete(entry, UpdateMgr.this.callbacks);
                    return;
                }
                // answered with no update on offer: complete with none, the screen says it is the latest
                UpdateMgr.notifyCheckComplete(null, callback);
            }
        }, this.handler);
    }

    public boolean hasUpdated() {
        return this.updated;
    }

    /**
     * Acts only on an entry flagged SHOW_PROMPT. It reports the confirm click, then triggers the
     * install with polling using the init-time context.
     */
    public boolean tryInstallUpdate(Context installCxt) {
        UpdateEntry entry = getUpdateEntry();
        if (entry == null || (entry.getFlags() & UpdateFlag.SHOW_PROMPT.getValue()) == 0) {
            return false;
        }
        StatUtil.reportAutoUpdateConfirmClick("" + entry.getUpdateId());
        scheduleInstallCheck(this.context, entry);
        return true;
    }

    /**
     * Returns the held response's eid, or the fixed "setup_cfg_def_eid" while none is held.
     * getConfigEid takes the same lock, which Java allows to be reentered.
     */
    public synchronized String getEid() {
        String eid;
        eid = getConfigEid();
        if (eid == null) {
            eid = "setup_cfg_def_eid";
        }
        return eid;
    }

    /**
     * Same rule as isSkinPushDue, but driven by the dialog config's enabled flag and interval.
     */
    public boolean isPopupDue() {
        return getDialogConfig().isEnabled() && System.currentTimeMillis() - getFirstStartTime() > getDialogConfig().getIntervalDays() * 86400000L;
    }

    /**
     * Runs only while the rating flag is unset. Both dates are formatted as yyyyMMdd and parsed
     * back, so they count from midnight. For example, a first install on the 1st and today the 4th
     * give 3 days, and the result is true when a rating day equals that count. A missing or
     * unparsable install date throws inside the try, is reported, and gives false.
     */
    public boolean shouldPromptRating() {
        boolean isRatingDay = false;
        if (!SharedPrefs.getBooleanOr("common.keyboard_has_rating", false)) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                String currentDate = simpleDateFormat.format(new Date());
                String firstInstallDate = SharedPrefs.getString2("common.first_install_time");
                long ratingDelay = (simpleDateFormat.parse(currentDate).getTime() - simpleDateFormat.parse(firstInstallDate).getTime()) / 86400000L;
                for (Object ratingDay : getDefaultDialogConfig().getRatingDays()) {
                    if (ratingDay.equals(ratingDelay)) {
                        isRatingDay = true;
                        break;
                    }
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
        return isRatingDay;
    }
}
