/*
 * Shows ads at named placements and keeps config in step with package and config broadcasts. init
 * stores the context, registers configReceiver for package broadcasts and two local config
 * actions, then queues a first reload; every broadcast queues onConfigChanged on adQueue the same
 * way. Each show method builds ShowOptions holding the container and a listener, then hands a
 * fixed position key to AdManager.showAd. Popups sit in a strong and a weak list under this
 * object's monitor; dismissal either drops strong entries not also weakly held or clears both
 * lists.
 */
package net.selvarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fennotix.MainApp;
import com.fennotix.core.dict.InputView;
import com.fennotix.ui.activity.RewardedVideoActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdManager3 implements ComponentModule {

    final static Logger log = LoggerFactory.getLogger("AdMgr");
    Context context;

    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both init and configReceiver pass the reload to this queue rather than running it on the
     * calling thread.
     */
    final TaskExecutor adQueue = new TaskExecutor("AdMgr", 0, 1);

    private AtomicInteger adCounter = new AtomicInteger();

    /**
     * Resolves the instance through the application's component lookup, so callers share whichever
     * instance the app registered rather than building their own.
     */
    public static AdManager3 getInstance() {
        return MainApp.getInstance().getComponent(AdManager3.class);
    }

    /**
     * One receiver serves both the system package broadcasts and the local config actions; the
     * action is only logged, so every intent, and a null intent logged with an empty action, leads
     * to the same queued reload.
     */
    final BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : "";
            log.debug("ConfigBroadcastReceiver:" + action);
            adQueue.execute2(new Runnable() {
                @Override
                public void run() {
                    onConfigChanged();
                }
            });
        }
    };

    /**
     * The finally block logs the elapsed milliseconds even when reloadConfig throws, and the
     * exception still reaches the queue.
     */
    void onConfigChanged() {
        long startTime = System.currentTimeMillis();
        try {
            reloadConfig();
        } finally {
            log.info("onConfigChanged used:" + (System.currentTimeMillis() - startTime) + "ms");
        }
    }

    @Override
    public String getName() {
        return "AdMgr";
    }

    @Override
    public void init(Context context) {
        // Stored first because every show method hands this context to AdManager.getInstance.
        this.context = context;
        PerfTracer perfTracer = new PerfTracer(log, true);
        perfTracer.restart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and Android matches them against a filter
        // only when it lists that scheme; without this line the receiver would get none of them.
        intentFilter.addDataScheme("package");
        AndroidUtils.registerReceiverSafely(this.context, configReceiver, intentFilter);
        IntentFilter intentFilterLocal = new IntentFilter();
        intentFilterLocal.addAction("emoji.input.freekeyboard.CONFIG_UPDATE");
        intentFilterLocal.addAction("emoji.input.freekeyboard.ACTION_AD_CONFIG_CHANGED");
        AndroidUtils.registerLocalReceiverSafely(this.context, configReceiver, intentFilterLocal);
        perfTracer.logElapsed("safeRegisterLocalReceiver");
        adQueue.execute2(new Runnable() {
            @Override
            public void run() {
                onConfigChanged();
            }
        });
    }

    public void onDestroy() {

    }

    void reloadConfig() {
    }

    /**
     * Always returns false; hasAdLoaded and hasPendingAd below do the same.
     */
    public static boolean isAdBlocked() {
        return false;
    }

    public boolean hasAdLoaded() {
        return false;
    }

    public boolean hasPendingAd() {
        return false;
    }

    /**
     * onLoaded receives the placement key that was asked for, not the loaded ad object.
     */
    public interface AdCallback {
        void onLoaded(String tag);
        void onFailed();
    }

    /**
     * Forwards only load success and failure to adCallback, each after the AdListener base method
     * runs; a null callback is allowed and skipped, and the error type and message are not passed
     * on.
     */
    public void showAdWithCallback(final String position, ViewGroup container, final AdCallback adCallback) {
        log.debug("addAd = " + position);
        AdManager adManager = AdManager.getInstance(context);
        AdManager.ShowOptions options = new AdManager.ShowOptions.ShowOptionsBuilder()
                .setContainer(container)
                .setListener(new AdListener() {
                    @Override
                    public <T> void onLoaded(T owner) {
                        super.onLoaded(owner);
                        if (adCallback != null) {
                            adCallback.onLoaded(position);
                        }
                    }

                    @Override
                    public void onFailed(int errorTyp, String message) {
                        super.onFailed(errorTyp, message);
                        if (adCallback != null) {
                            adCallback.onFailed();
                        }
                    }
                }).build();
        adManager.showAd(position, options);
    }

    /**
     * Every override only calls the AdListener base method, so this behaves like a plain
     * AdListener and tells the caller nothing about the outcome.
     */
    public void showAd(final String position, ViewGroup container) {
        log.debug("addAd = " + position);
        AdManager adManager = AdManager.getInstance(context);
        AdManager.ShowOptions options = new AdManager.ShowOptions.ShowOptionsBuilder()
                .setContainer(container)
                .setListener(new AdListener() {

                    @Override
                    public <T> void onReady(T owner) {
                        super.onReady(owner);
                    }

                    @Override
                    public <T> void onVideoCompleted(T owner) {
                        super.onVideoCompleted(owner);
                    }

                    @Override
                    public <T> void onClosed(T owner) {
                        super.onClosed(owner);
                    }

                    @Override
                    public void onFailed(int errorType, String message) {
                        super.onFailed(errorType, message);
                    }

                    @Override
                    public <T> void onLoaded(T owner) {
                        super.onLoaded(owner);
                    }

                    @Override
                    public <T, E> void onRewarded(T owner, E rewardType) {
                        super.onRewarded(owner, rewardType);
                    }

                    @Override
                    public void onMessage(String msg) {
                        super.onMessage(msg);
                    }

                    @Override
                    public <T> void onOpened(T owner) {
                        super.onOpened(owner);
                    }

                    @Override
                    public <T> void onClicked(T owner) {
                        super.onClicked(owner);
                    }

                    @Override
                    public <T> void onLeftApp(T owner) {
                        super.onLeftApp(owner);
                    }
                }).build();
        adManager.showAd(position, options);
    }

    public void showDownloadBannerAd(ViewGroup container) {
        showAd("key_download", container);
    }

    /**
     * Launches RewardedVideoActivity with the download flag, reward type and source id as extras;
     * FLAG_ACTIVITY_NEW_TASK lets it start from a context that is not an Activity.
     */
    public void startRewardedAd(Context context, boolean isDownload, int rewardType, String id) {
        log.debug("startRewardedAd srcId : " + id);
        Intent intent = new Intent(context, RewardedVideoActivity.class);
        intent.putExtra("rewarded_is_downing", isDownload);
        intent.putExtra("rewarded_src_type", rewardType);
        intent.putExtra("rewarded_src_id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void showTopKeyAd(final ViewGroup container, final AdCallback adCallback) {
        showAdWithCallback("key_top", container, adCallback);
    }

    public void showTopStickerAd(ViewGroup container, final AdCallback adCallback) {
        log.debug("showStickerTopAd");
        showAdWithCallback("top_sticker", container, adCallback);
    }

    public void showSkinBannerAd(ViewGroup container, final AdCallback adCallback) {
        log.debug("showSkinBannerAd");
        showAdWithCallback("bottom_skin", container, adCallback);
    }

    public void showTopSkinAd(ViewGroup container, AdCallback adCallback) {
        log.debug("showSkinTopAd");
        showAdWithCallback("top_skin", container, adCallback);
    }

    public void showMiddleSkinAd(ViewGroup container, AdCallback adCallback) {
        log.debug("showSkinMiddleAd");
        showAdWithCallback("mid_skin", container, adCallback);
    }

    public void showBottomStickerAd(ViewGroup container) {
        log.debug("showStickerBottomAd");
        showAd("bottom_sticker", container);
    }

    public void showMiddleStickerAd(ViewGroup container, AdCallback adCallback) {
        log.debug("showStickerMiddleAd");
        showAdWithCallback("mid_sticker", container, adCallback);
    }

    public void showBottomKeyAd(ViewGroup container, final AdCallback adCallback) {
        showAdWithCallback("key_bottom", container, adCallback);
    }

    /**
     * popupWindows holds strong references to popups that dismissal may close; a popup also found
     * in weakPopupWindows is left open and kept by dismissTrackedPopups.
     */
    final List<PopupWindow> popupWindows = new ArrayList<PopupWindow>();
    final List<WeakReference<PopupWindow>> weakPopupWindows = new ArrayList<WeakReference<PopupWindow>>();

    /**
     * Drops weak references whose popup has been garbage collected so the weak list does not keep
     * growing.
     */
    private void purgeClearedRefs() {
        for (Iterator<WeakReference<PopupWindow>> it = weakPopupWindows.iterator(); it.hasNext(); ) {
            WeakReference<PopupWindow> ref = it.next();
            if (ref.get() == null) it.remove();
        }
    }

    /**
     * Compares by identity, not equals; the finally block purges cleared references after every
     * lookup, including the early true return.
     */
    boolean isTracked(PopupWindow popup) {
        try {
            for (WeakReference<PopupWindow> ref : weakPopupWindows) {
                if (ref != null && popup == ref.get()) return true;
            }
            return false;
        } finally {
            purgeClearedRefs();
        }
    }

    /**
     * Returns true only when it actually closed a popup: null or already hidden popups give false.
     */
    static boolean dismissPopup(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Both this and dismissTrackedPopups lock this object; the monitor is reentrant, so the nested
     * call proceeds.
     */
    public synchronized boolean dismissTrackedPopupsNow() {
        return dismissTrackedPopups();
    }

    /**
     * Works on a copy, skips popups that isTracked finds in the weak list, dismisses every other
     * one and removes it from the copy, then makes the copy the new strong list. E.g. strong [A,
     * B] with weak [B]: A is dismissed and dropped, B stays, the list becomes [B].
     */
    synchronized boolean dismissTrackedPopups() {
        boolean dismissed = false;
        List<PopupWindow> remaining = new ArrayList<PopupWindow>(popupWindows);
        for (Iterator<PopupWindow> it = remaining.iterator(); it.hasNext(); ) {
            PopupWindow popup = it.next();
            if (isTracked(popup)) continue;
            // dismissPopup sits before the || so it runs for every popup; with dismissed first,
            // the first true result would skip dismissing the rest.
            dismissed = dismissPopup(popup) || dismissed;
            it.remove();
        }
        popupWindows.clear();
        popupWindows.addAll(remaining);
        return dismissed;
    }

    /**
     * Dismisses each strongly held popup and then empties both lists; popups only in the weak list
     * are forgotten without being dismissed.
     */
    synchronized boolean dismissAllPopups() {
        boolean dismissed = false;
        for (PopupWindow popup : new ArrayList<PopupWindow>(popupWindows)) {
            dismissed = dismissPopup(popup) || dismissed;
        }
        popupWindows.clear();
        weakPopupWindows.clear();
        return dismissed;
    }

    /**
     * Dismisses all popups whenever the input view state changes.
     */
    public synchronized void onKeyboardChanged(InputView dictView, boolean enabled) {
        dismissAllPopups();
    }

    public void onKeyboardHidden(InputView dictView, boolean flag) {

    }


    /**
     * Any exception from the view lookup is logged at warn level and swallowed, so showing the
     * keyboard is not interrupted.
     */
    public void onKeyboardShown(InputView views) {
        try {
            views.findViewById(emoji.input.freekeyboard.R.id.a74);
        } catch (Exception e) {
            log.warn("onKeyboardShown: ", e);
        }
    }


    /**
     * Always returns null, so callers must cope with no background drawable.
     */
    public Drawable getAdBackground() {
        return null;
    }
}
