/*
 * Posts the app's push notifications and decides whether each one may be shown.
 * shouldShowNotification checks quiet hours, the master switch, a per-day quota that depends on
 * the days since first start, and a cap on tracked notifications. At the cap it may map the
 * notification name, in mNoteMaps, to a tracked id with a higher or equal priority number. The
 * three show methods read mNoteMaps to reuse that id, build click and delete broadcasts keyed by
 * the id, post the notification (often after a Glide image load), and record the id and priority
 * in mIds and mIdsPriorities. The delete receiver removes those entries again, and mNoteMaps is
 * written only in shouldShowNotification, so it must run before a show call for replacement to
 * take effect. The class also probes the system notification title color to choose dark or light
 * layouts, and can offer language packs based on the device location.
 */
package net.selvarel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fennotix.MainApp;
import com.fennotix.msg.receiver.PushReceiver;
import com.fennotix.msg.receiver.SearchNotificationReceiver;
import com.fennotix.ui.widget.MenuToolBarView;

import emoji.input.freekeyboard.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushNotificationManager implements ComponentModule {
    static final Logger skinLogger = LoggerFactory.getLogger("skin_sticker");
    static final Logger languageLogger = LoggerFactory.getLogger("language");
    private static final Logger pushLogger = LoggerFactory.getLogger("PushMgr");
    /**
     * Mirrors the persisted "day_note" count. shouldShowNotification resets it on a new day and
     * increments it when it grants a quota unit. It is static, so every instance shares it.
     */
    public static int mDayNoteCount = 0;
    /***
     * 信息推送卡片的Layout
     */
    private RemoteViews notificationViews = null;
    /**
     * Holds the search notification layout; it is assigned before the Glide load and filled in
     * inside the load callback.
     */
    private RemoteViews searchViews = null;
    /**
     * Priorities appended alongside mIds, one for each newly tracked id, in the order the ids were
     * added.
     */
    private List<Integer> mDisplayPriorities = new ArrayList<>();
    /**
     * Ids of notifications currently counted as shown. Its size is compared with
     * ConfigUtil.getLevel() to decide when new notifications must replace old ones. An id is added
     * only when it is not already present, and it is removed when its delete broadcast arrives.
     */
    private List<Integer> mIds = new ArrayList<>();
    private List<String> mStickNames = new ArrayList<>();
    /**
     * Maps a notification name to a tracked id it should reuse. Only shouldShowNotification writes
     * it, when the total cap is reached. The show methods read it and reuse the id only while mIds
     * is still at the cap.
     */
    private HashMap<String, Integer> mNoteMaps = new HashMap<>();
    /**
     * Maps each tracked id to its priority; shouldShowNotification compares a new notification's
     * priority against these values.
     */
    private HashMap<Integer, Integer> mIdsPriorities = new HashMap<>();
    /**
     * Candidate language packs offered by the location listener, matched by the part of their id
     * before "_".
     */
    private List<LanguagePackageRecord> languagePackRecords;
    /**
     * Records whose ids form the set that the geocoded language_country is checked against. The
     * location listener reads it without a null check, so it must be set before a location update
     * arrives.
     */
    private List<LanguagePackageRecord> mCurRecords;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Handles the delete broadcast that each shown notification carries as its delete intent. It
     * cancels note_id first, for any delivered action, and filters on the action only afterwards,
     * so an intent without the extra cancels id 0.
     */
    private BroadcastReceiver mNoteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int noteId = intent.getIntExtra("note_id", 0);

            //清除通知栏
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(noteId);

            // Only the delete action changes tracking, and an empty mIds has nothing to remove.
            if (action == null || !action.equals("emoji.input.freekeyboard.NOTIFICATION_DELETED_ACTION") || mIds == null || mIds.size() == 0) {
                return;
            }

            // Uses an explicit Iterator so a matching id can be removed during iteration without a
            // ConcurrentModificationException. Every occurrence equal to noteId is dropped
            // together with its priority entry.
            Iterator<Integer> it = mIds.iterator();
            while (it.hasNext()) {
                int id = it.next();
                if (id == noteId) {
                    it.remove();
                    if (mIdsPriorities.size() != 0) {
                        mIdsPriorities.remove(id);
                    }
                }
                pushLogger.debug("PushMgr:", "移除 " + noteId + " mIds.size() " + mIds.size() + "mIds.toString()" + mIds.toString() + "mIdsPriorities.toString()" + mIdsPriorities.toString());
            }
        }
    };
    /**
     * Written from inside the anonymous visitor in measureTitleColor, because a captured local
     * could not be reassigned there. It keeps its value between calls.
     */
    private int mRemoteViewTitleColor;
    /**
     * Title text placed in the probe notifications, so measureTitleColor can recognise the title
     * TextView by its text.
     */
    private String mDummyTitle = "DUMMY_TITLE";

    /**
     * Looks the instance up through MainApp.getComponent instead of constructing one, so callers
     * reach the tracking lists held by that instance.
     */
    public static PushNotificationManager getInstance() {
        return MainApp.getInstance().getComponent(PushNotificationManager.class);
    }

    @Override
    public void init(final Context context) {
        // Registers mNoteReceiver for the delete action. Until init runs, swiped-away
        // notifications stay in mIds and keep counting toward the cap.
        IntentFilter pushFilter = new IntentFilter();
        pushFilter.addAction("emoji.input.freekeyboard.NOTIFICATION_DELETED_ACTION");
        AndroidUtils.registerReceiverSafely(context, mNoteReceiver, pushFilter);
    }

    /***
     * 今日搜索推送
     */
    public void showSearchNotification(Context context, String name, int id, int priority) {
        // Posts the daily search card from the first entries of DailyDataManager's ids, titles and
        // descriptions. If mIds is at the cap and shouldShowNotification mapped this name, the
        // earlier id is reused, so the card replaces that notification in place. Example: with a
        // cap of 2, mIds [11, 12] and the name mapped to 12, id becomes 12.
        if (mNoteMaps.size() != 0) {
            if (mIds.size() >= ConfigUtil.getLevel() && mNoteMaps.containsKey(name)) {
                id = mNoteMaps.get(name);
            }
        }
        //获取当前的优先级
        ConfigItem item = ConfigUtil.ConfigList.getItem(name);
        int imePriority = 0;
        if (item != null) {
            imePriority = item.getPriority();
            priority = imePriority;
        }

        //推送点击事件
        Intent intent = new Intent("emoji.input.freekeyboard.SEARCH_NOTIFICATION");
        // The explicit class routes the click to SearchNotificationReceiver regardless of the
        // action string.
        intent.setClass(MainApp.getInstance(), SearchNotificationReceiver.class);
        intent.putExtra("note_name", name);
        intent.putExtra("note_priority", priority);
        intent.putExtra("note_id", id);

        //删除通知示数
        Intent deleteIntent = new Intent("emoji.input.freekeyboard.NOTIFICATION_DELETED_ACTION");
        deleteIntent.putExtra("note_name", name);
        deleteIntent.putExtra("note_priority", priority);
        deleteIntent.putExtra("note_id", id);


        //发送信息到广播接受者
        PendingIntent sender = PendingIntent.getBroadcast(MainApp.getInstance(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent deleteSender = PendingIntent.getBroadcast(MainApp.getInstance(), id, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new Notification(R.drawable.ic_launcher_keyboard, "notification", System.currentTimeMillis());

        // Chooses the layout from the probed title color; see isDarkBackground.
        if (isDarkBackground()) {
            searchViews = new RemoteViews(context.getPackageName(), R.layout.i2);
        } else {
            searchViews = new RemoteViews(context.getPackageName(), R.layout.i3);
        }
        final NotificationManager manager = (NotificationManager) MainApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        // The image URL is the first id entry, so that list must be non-empty when this runs.
        String url = (String) DailyDataManager.getInstance().getIds().get(0);
        final int noteId = id;
        final int notePrority = priority;
        // The notification is posted only from the load callback. A failed load logs and posts
        // nothing, and the id is tracked only when the load succeeds.
        Glide.with(MainApp.getInstance()).load(url).asBitmap().transform(new RoundedCornerTransformation(MainApp.getInstance(), 4)).into(new SimpleTarget() {

            public void applyBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                searchViews.setImageViewBitmap(R.id.ti, bitmap);
                searchViews.setTextViewText(R.id.hn, Html.fromHtml((String) DailyDataManager.getInstance().getTitles().get(0)));
                searchViews.setTextViewText(R.id.tk, Html.fromHtml((String) DailyDataManager.getInstance().getDescriptions().get(0)));

                notification.contentView = searchViews;
                notification.contentIntent = sender;
                notification.deleteIntent = deleteSender;
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                // Tracks the id only once; a reused id keeps the priority it was first recorded
                // with in mIdsPriorities.
                if (!mIds.contains(noteId)) {
                    mIds.add(noteId);
                    mDisplayPriorities.add(notePrority);
                    setNoteIds(mIds);
                    setDisplayPriorities(mDisplayPriorities);
                    mIdsPriorities.put(noteId, notePrority);
                    setPriorityMap(mIdsPriorities);
                }
                //这里是出现推送MESSAGE的地方
                StatUtil.FeatureStats.reportMessageNewsView();
                manager.notify(noteId, notification);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                pushLogger.debug("onLoadFailed");
            }

            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                applyBitmap((Bitmap) resource, glideAnimation);
            }
        });
    }

    /***
     * 使用NotificationCompat的大图样式推送信息
     */
    public void showBigPictureNotification(Context context, String name, String title, String msg, String tick, int id, int priority, String stickerName, String packageId, String source) {
        // Builds a NotificationCompat notification with a big-picture style. The id reuse rule is
        // the same as in showSearchNotification, written here as one condition.
        pushLogger.debug("mNoteMaps.size() != 0 : " + (mNoteMaps.size() != 0));
        pushLogger.debug("mIds.size() >= getTotalLimit() : " + (mIds.size() >= ConfigUtil.getLevel()));
        pushLogger.debug("mNoteMaps.containsKey(noteName) : " + mNoteMaps.containsKey(name));
        pushLogger.debug("noteId : " + id);
        if (mNoteMaps.size() != 0 && mIds.size() >= ConfigUtil.getLevel() && mNoteMaps.containsKey(name)) {
            id = mNoteMaps.get(name);
        }
        pushLogger.debug("new noteId : " + id);
        // Built-in pictures chosen by item.getImageIndex(). An index outside 0 to 2 would throw
        // below.
        int[] pictures = {R.drawable.amp, R.drawable.amq, R.drawable.ams};

        // Maps the name to the broadcast action a click delivers and reports a stat for it. An
        // unrecognised name leaves the action empty.
        String target = "";
        if (name.equals("fkstart")) {
            target = "emoji.input.freekeyboard.FLASH_KEYBOARD_START_FAILED";
            StatUtil.reportKeyboardRateButtonClick();
        } else if (name.equals("defaultfk")) {
            target = "emoji.input.freekeyboard.SETTING_FLASH_KEYBOARD";
            StatUtil.reportStickerClick(FileHelper.getSourceName(), FileHelper.getSourceId());
        } else if (name.equals("score")) {
            target = "emoji.input.freekeyboard.SCORE_FLASH_KEYBOARD";
            StatUtil.reportSettingFeedbackSucceed();
        } else if (name.equals("newskin")) {
            target = "emoji.input.freekeyboard.NEW_SKIN";
            StatUtil.reportKeyboardConfirmCount(stickerName);
        } else if (name.equals("newemoji")) {
            target = "emoji.input.freekeyboard.NEW_STICKER";
            StatUtil.reportGifCSend(packageId);
        } else if (name.equals("newlanguage")) {
            target = "emoji.input.freekeyboard.NEWLANGUAGE";
            StatUtil.FeatureStats.reportNewLangView(packageId);
        } else if (name.equals("reclangone")) {
            target = "emoji.input.freekeyboard.RECLANGONE_BY_VALUE";
            StatUtil.FeatureStats.reportRecommendLangView(source, packageId);
        } else if (name.equals("update")) {
            target = "emoji.input.freekeyboard.UPDATE";
            StatUtil.FeatureStats.reportNewVersionView(SharedPrefs.getString2("UPDATE_SOURCE"));
        }

        ConfigItem item = ConfigUtil.ConfigList.getItem(name);
        if (item != null) {
            priority = item.getPriority();
        }

        // The explicit class sends the click to PushReceiver even when the action is empty.
        Intent intent = new Intent(target);
        intent.setClass(context, PushReceiver.class);
        intent.putExtra("note_name", name);
        intent.putExtra("note_priority", priority);
        intent.putExtra("note_id", id);
        intent.putExtra("note_packagename", stickerName);
        intent.putExtra("package_id", packageId);
        // For reclangone, the caller's source becomes note_source; other names send an empty
        // source. Only the three pack-related names carry note_value.
        if (name.equals("reclangone")) {
            intent.putExtra("note_value", packageId);
            intent.putExtra("note_source", source);
        } else if (name.equals("newemoji")) {
            intent.putExtra("note_value", packageId);
            intent.putExtra("note_source", "");
        } else if (name.equals("newlanguage")) {
            intent.putExtra("note_value", packageId);
            intent.putExtra("note_source", "");
        } else {
            intent.putExtra("note_source", "");
        }

        RemoteViews views;
        // item is dereferenced here, so the name must have a config item at this point.
        if (item.hasLargeLayout()) {
            views = new RemoteViews(MainApp.getInstance().getPackageName(), R.layout.g7);
        } else if (isDarkBackground()) {
            views = new RemoteViews(context.getPackageName(), R.layout.i2);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.i3);
        }
        views.setTextViewText(R.id.hn, title);                    //通知标题
        views.setTextViewText(R.id.tk, msg);                      //通知内容

        //滑动删除通知
        Intent dIntent = new Intent("emoji.input.freekeyboard.NOTIFICATION_DELETED_ACTION");
        dIntent.putExtra("note_name", name);
        dIntent.putExtra("note_priority", priority);
        dIntent.putExtra("note_id", id);
        // Same request-code rule as in showSearchNotification: one live click and delete pair per
        // id.
        PendingIntent deleteSender = PendingIntent.getBroadcast(MainApp.getInstance(), id, dIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent sender = PendingIntent.getBroadcast(MainApp.getInstance(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        final NotificationManager manager = (NotificationManager) MainApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(MainApp.getInstance())
                .setSmallIcon(R.drawable.ar_).setAutoCancel(true).setContent(views)
                .setContentTitle(title).setSubText(msg).setContentIntent(sender).setDefaults(Notification.DEFAULT_ALL)
                .setDeleteIntent(deleteSender);
        boolean largeIcon = item.hasLargeIcon();
        // Ongoing is the inverse of item.isOngoing(). An item returning true gives a dismissible
        // notification, which matches the flags chosen in showNoteNotification.
        builder.setOngoing(!item.isOngoing());
        if (largeIcon) {
            builder.setLargeIcon(BitmapFactory.decodeResource(MainApp.getInstance().getResources(), R.drawable.ic_launcher_keyboard));
            builder.setColor(MainApp.getInstance().getResources().getColor(R.color.r));
        }

        final NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(builder);
        int imageIndex = item.getImageIndex();
        // Example: imageIndex 0 gives pictures[1] for defaultfk and pictures[0] for fkstart, while
        // imageIndex 2 gives pictures[2] for both. newskin, newemoji and unknown names get no
        // built-in picture.
        if (name.equals("defaultfk")) {
            style.bigPicture(BitmapFactory.decodeResource(MainApp.getInstance().getResources(), imageIndex == 0 ? pictures[1] : pictures[imageIndex]));
        } else if (name.equals("fkstart")) {
            style.bigPicture(BitmapFactory.decodeResource(MainApp.getInstance().getResources(), imageIndex == 0 ? pictures[0] : pictures[imageIndex]));
        } else if (name.equals("score")) {
            style.bigPicture(BitmapFactory.decodeResource(MainApp.getInstance().getResources(), R.drawable.amt));
        } else if (name.equals("newlanguage") || name.equals("reclangone")) {
            style.bigPicture(BitmapFactory.decodeResource(MainApp.getInstance().getResources(), R.drawable.amr));
        } else if (name.equals("update")) {
            style.bigPicture(BitmapFactory.decodeResource(MainApp.getInstance().getResources(), R.drawable.amu));
        }

        // The id is recorded before posting, so it counts toward the cap even if the image load
        // below fails and nothing is shown.
        if (!mIds.contains(id)) {
            mIds.add(id);
            mDisplayPriorities.add(priority);
            setNoteIds(mIds);
            setDisplayPriorities(mDisplayPriorities);
            mIdsPriorities.put(id, priority);
            setPriorityMap(mIdsPriorities);
        }

        // A source that is non-blank and neither "system" nor "location" is treated as an image
        // URL. Those two markers and blank values post at once with the built-in picture.
        if (!StringUtils2.isBlank(source) &&
                !source.equals("system") &&
                !source.equals("location")) {  //显示网络图片
            final int finalId = id;
            Glide.with(MainApp.getInstance()).load(source).asBitmap().centerCrop().into(new SimpleTarget() {

                public void applyBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The downloaded image replaces any built-in picture set above, before the
                    // style is attached.
                    style.bigPicture(bitmap);
                    builder.setStyle(style);
                    manager.notify(finalId, builder.build());
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                }

                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    applyBitmap((Bitmap) resource, glideAnimation);
                }
            });
        } else {
            builder.setStyle(style);
            manager.notify(id, builder.build());
        }
    }

    /***
     * 推送信息通知
     */
    public void showNoteNotification(Context context, String name, final String title, String msg, String tick, int id, int priority, final String stickerName, String packageId, final String source) {
        // Posts a notification with a custom RemoteViews layout and an optional remote image. The
        // id reuse, action choice, priority override and tracking follow the same rules as
        // showBigPictureNotification.
        if (mNoteMaps.size() != 0) {
            if (mIds.size() >= ConfigUtil.getLevel() && mNoteMaps.containsKey(name)) {
                id = mNoteMaps.get(name);
            }
        }

        String target = "";
        if (name.equals("fkstart")) {
            target = "emoji.input.freekeyboard.FLASH_KEYBOARD_START_FAILED";
            StatUtil.reportKeyboardRateButtonClick();
        } else if (name.equals("defaultfk")) {
            target = "emoji.input.freekeyboard.SETTING_FLASH_KEYBOARD";
            StatUtil.reportStickerClick(FileHelper.getSourceName(), FileHelper.getSourceId());
        } else if (name.equals("score")) {
            target = "emoji.input.freekeyboard.SCORE_FLASH_KEYBOARD";
            StatUtil.reportSettingFeedbackSucceed();
        } else if (name.equals("newskin")) {
            target = "emoji.input.freekeyboard.NEW_SKIN";
            StatUtil.reportKeyboardConfirmCount(stickerName);
        } else if (name.equals("newemoji")) {
            target = "emoji.input.freekeyboard.NEW_STICKER";
            StatUtil.reportGifCSend(packageId);

        } else if (name.equals("newlanguage")) {
            target = "emoji.input.freekeyboard.NEWLANGUAGE";
            StatUtil.FeatureStats.reportNewLangView(packageId);
        } else if (name.equals("reclangone")) {
            target = "emoji.input.freekeyboard.RECLANGONE_BY_VALUE";
            // For reclangone, packageId must contain at least one "_". The parts are reported in
            // swapped order: for "abc_push", source "push" is passed first and "abc" second.
            StatUtil.FeatureStats.reportRecommendLangView(packageId.split("_")[1], packageId.split("_")[0]);
        } else if (name.equals("update")) {
            target = "emoji.input.freekeyboard.UPDATE";
            StatUtil.FeatureStats.reportNewVersionView(SharedPrefs.getString2("UPDATE_SOURCE"));
        }

        ConfigItem item = ConfigUtil.ConfigList.getItem(name);
        int imePriority = 0;
        if (item != null) {
            imePriority = item.getPriority();
            priority = imePriority;
        }

        Intent intent = new Intent(target);
        intent.setClass(context, PushReceiver.class);
        intent.putExtra("note_name", name);
        intent.putExtra("note_priority", priority);
        intent.putExtra("note_id", id);
        intent.putExtra("note_packagename", stickerName);
        intent.putExtra("package_id", packageId);
        // note_value gets the part before the first "_" and note_source the part after it, up to a
        // second "_" if there is one. Example: "abc_push" gives value "abc" and source "push".
        if (name.equals("reclangone")) {
            intent.putExtra("note_value", packageId.split("_")[0]);
            intent.putExtra("note_source", packageId.split("_")[1]);
        } else if (name.equals("newemoji")) {
            intent.putExtra("note_value", packageId);
            intent.putExtra("note_source", "");
        } else if (name.equals("newlanguage")) {
            intent.putExtra("note_value", packageId);
            intent.putExtra("note_source", "");

        } else {
            intent.putExtra("note_source", "");
        }

        //滑动删除通知
        Intent dIntent = new Intent("emoji.input.freekeyboard.NOTIFICATION_DELETED_ACTION");
        dIntent.putExtra("note_name", name);
        dIntent.putExtra("note_priority", priority);
        dIntent.putExtra("note_id", id);
        //发送信息到广播接受者
        PendingIntent deleteSender = PendingIntent.getBroadcast(MainApp.getInstance(), id, dIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent sender = PendingIntent.getBroadcast(MainApp.getInstance(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        //开启通知栏
        Notification notification = new Notification(R.drawable.ic_launcher_keyboard, context.getString(R.string.r7),
                System.currentTimeMillis());        //通知消息
        // item is used without a null check, so the name must have a config item.
        if (item.hasLargeLayout()) {
            notificationViews = new RemoteViews(context.getPackageName(), R.layout.g7);
        } else {
            if (isDarkBackground()) {
                notificationViews = new RemoteViews(context.getPackageName(), R.layout.i2);
            } else {
                notificationViews = new RemoteViews(context.getPackageName(), R.layout.i3);
            }
        }
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        pushLogger.debug("url: " + source);


        notificationViews.setTextViewText(R.id.hn, title);                    //通知标题
        notificationViews.setTextViewText(R.id.tk, msg);                    //通知内容
        notification.contentView = notificationViews;
        notification.contentIntent = sender;                    //这里可以点击推送启动界面
        notification.deleteIntent = deleteSender;

        // isOngoing() true makes the notification auto-cancel on click. False sets FLAG_NO_CLEAR,
        // so it survives clear-all.
        if (item.isOngoing()) {
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        } else {
            notification.flags = Notification.FLAG_NO_CLEAR;
        }

        if (item.hasSmallIcon()) {
            notification.icon = R.drawable.ar_;
        }

        // The width is only logged.
        int displayWidth = ViewUtil.getScreenWidth();
        pushLogger.debug("displayWidth" + displayWidth);

        // Recorded before posting, as in showBigPictureNotification, so a failed image load still
        // leaves the id tracked.
        if (!mIds.contains(id)) {
            mIds.add(id);
            mDisplayPriorities.add(priority);
            setNoteIds(mIds);
            setDisplayPriorities(mDisplayPriorities);
            mIdsPriorities.put(id, priority);
            setPriorityMap(mIdsPriorities);
        }


        // Copied into a final local so the anonymous Glide target can use it after id was
        // reassigned above.
        final int finalId = id;
        if (!StringUtils2.isBlank(source) &&
                !source.equals("system") &&
                !source.equals("location")) {  //显示图片
            Glide.with(MainApp.getInstance()).load(source).asBitmap().centerCrop().into(new SimpleTarget() {

                public void applyBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> a) {
                    // The remote image fills the same ti slot that gets the launcher icon when no
                    // image is loaded.
                    notificationViews.setImageViewBitmap(R.id.ti, bitmap);

                    manager.notify(finalId, notification);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                }

                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    applyBitmap((Bitmap) resource, glideAnimation);
                }
            });
        } else {            //不显示图片
            // Without a remote image, the launcher icon fills the image slot and the notification
            // posts synchronously.
            notificationViews.setImageViewBitmap(R.id.ti,
                    BitmapFactory.decodeResource(MainApp.getInstance().getResources(), R.drawable.ic_launcher_keyboard));

            manager.notify(id, notification);        //显示通知栏
        }
    }


    /**
     * 更新搜索提示的显示状态
     */
    public void handleDailyOpen(MenuToolBarView searchView) {
        // Shows or hides the search hint. It is hidden when the "search_update" flag is set.
        // Otherwise it is shown, and outside the US default locale country the news notification
        // is triggered as well.
        if (searchView != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String time = format.format(new Date());
            SharedPrefs.putString("last_open_time", time);
            String last_time = SharedPrefs.getString2("last_open_time");
            if (last_time.equals(time)) {
                if (SharedPrefs.getBoolean2("search_update")) {
                    searchView.hideSearchHint();
                } else {
                    searchView.showSearchHint();
                    // Upper-cases with Locale.US so the comparison does not depend on the default
                    // locale's case rules.
                    if (!StringUtils2.equalsString(Locale.getDefault().getCountry().toUpperCase(Locale.US), "US")) {
                        PushManager2.getInstance().showNewsNotification();
                    }
                }
            } else {
                searchView.showSearchHint();
            }
        }
    }

    /**
     * Decides whether a notification named stickerName may be shown now. The checks run in this
     * order: quiet hours, master switch, config item, day rollover, then the total cap or the
     * daily quota. At the cap it grants no new slot but picks an existing id to replace. Below the
     * cap it spends one unit of the daily quota.
     */
    public boolean shouldShowNotification(Context context, int id, String stickerName) {
        pushLogger.debug("openNotifation : isClose():" + isInQuietHours() + ", id : " + id + ", name : " + stickerName);
        if (isInQuietHours()) {
            return false;
        }
        //总开关是否打开推送
        boolean mainOpen = ConfigUtil.isPushEnabled();
        pushLogger.debug("mainOpen :" + mainOpen);
        if (!mainOpen) {
            return false;
        }

        ConfigItem item = ConfigUtil.ConfigList.getItem(stickerName);
        int priority = 0;

        if (item == null) {
            return false;
        } else {
            priority = item.getPriority();
        }

        //通过配置文件的间隔和每日上限显示通知，超过一定数量就会覆盖通知，但是总数不可以超过最大值。
        //取出当前的时间来栓和上次记录时间作比较
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String mCurrentTime = simpleDateFormat.format(new Date());
        String baseTime = FileHelper.formatDate(UpdateMgr.getInstance().getFirstStartTime());
        // With no stored last_time, the first-start date stands in, so the first call on any later
        // day triggers the reset below.
        String lastTime = SharedPrefs.getStringOr("last_time", baseTime);
        pushLogger.debug("lastTime :" + lastTime + " mCurrentTime" + mCurrentTime);
        // A new calendar day resets the daily count, item_view and the counter stored under this
        // name. Storing today's date makes the reset happen once per day.
        if (!lastTime.equals(mCurrentTime)) {
            //更新当前的的时间
            SharedPrefs.putString("last_time", mCurrentTime);
            SharedPrefs.putInt("day_note", 0);
            mDayNoteCount = 0;
            SharedPrefs.putInt("item_view", 0);
            SharedPrefs.putInt(stickerName, 0);    //重置ViewCount对象显示次数
        }


        //默认为0
        int dayLimit = 0;
        int totalLimit = 0;
        //获取配置文件间隔天数不一样，拿到每天的最大通知数
        int timeInterval = FileHelper.getDaysBetween(baseTime, mCurrentTime);//获取两个字符串时间相差的天数
        pushLogger.debug("timeInterval: " + timeInterval);
        Vector<Integer> sizes = ConfigUtil.getSizes();

        //判断获取的间隔是否在间隔内，还有空间状态是否为空
        if (sizes == null || timeInterval < 0) {
            return false;
        } else if (sizes.size() != 0) {
            if (timeInterval >= sizes.size()) {
                dayLimit = sizes.get(sizes.size() - 1);
            } else {
                dayLimit = sizes.get(timeInterval);
            }
            pushLogger.debug("dayLimit :" + dayLimit);
        }

        int viewNotes = 0;
        viewNotes = mIds.size();
        int dayNoteCount = SharedPrefs.getInt2("day_note");
        totalLimit = ConfigUtil.getLevel();
        pushLogger.debug("viewNotes :" + viewNotes + " dayLimit :" + dayLimit + " totalLimit :" + totalLimit + " dayNoteCount :" + dayNoteCount);
        // At or above the cap, the first tracked id in list order with a larger stored priority
        // number is chosen; failing that, the first with an equal number. Example: mIds [7, 9]
        // with priorities {7: 2, 9: 5} and a new priority of 3 maps the name to 9. A new priority
        // of 5 finds nothing in the first pass, and the second pass also maps it to 9.
        if (viewNotes >= totalLimit) {
            pushLogger.debug("比较优先级" + mIdsPriorities.toString());
            pushLogger.debug("比较优先级  viewNotes :" + viewNotes);
            pushLogger.debug("比较优先级  mIds :" + mIds.toString());
            for (int i = 0; i < mIds.size(); i++) {
                pushLogger.debug("id: " + mIds.get(i) + " priority :" + mIdsPriorities.get(mIds.get(i)));
                if (mIdsPriorities.get(mIds.get(i)) > priority) {
                    if (mIds.size() != 0) {
                        // The choice is stored in mNoteMaps for the show methods to read; the
                        // daily count is not touched on this path.
                        mNoteMaps.put(stickerName, mIds.get(i));
                    }
                    pushLogger.debug("比较优先级  mIds :" + mIds);
                    pushLogger.debug(" 用 priority : " + priority + " 覆盖 priority :aaa " + mIdsPriorities.get(mIds.get(i)) + " 原来的id: " + mIds.get(i));
                    return true;
                }
            }

            for (int i = 0; i < mIds.size(); i++) {
                if (mIdsPriorities.get(mIds.get(i)) == priority) {
                    if (mIds.size() != 0) {
                        mNoteMaps.put(stickerName, mIds.get(i));
                    }
                    pushLogger.debug("比较优先级  mIds :" + mIds);
                    pushLogger.debug(" 用priority: " + priority + " 覆盖 priority  : bb " + String.valueOf(mIdsPriorities.get(mIds.get(i))));
                    return true;
                }
            }
            // Every tracked notification has a smaller priority number, so nothing is replaced.
            return false;
        }


        // Below the total limit, the daily quota decides. The persisted "day_note" count is
        // compared with the limit, and that count plus one is written back and kept in
        // mDayNoteCount.
        if (dayNoteCount < dayLimit) {
            mDayNoteCount = dayNoteCount + 1;
            SharedPrefs.putInt("day_note", mDayNoteCount);
            return true;
        }

        return false;
    }

    @Override
    public String getName() {
        return "PushMgr";
    }

    /**
     * 保存当前显示的通知id
     */
    private void setNoteIds(List<Integer> ids) {
        // Callers pass mIds itself, so the reference stays the same.
        mIds = ids;
    }

    /***
     * 保存当前显示通知的优先级列表
     */
    private void setDisplayPriorities(List<Integer> titleRes) {
        // Callers pass mDisplayPriorities itself, so the reference stays the same.
        mDisplayPriorities = titleRes;
    }

    //用来判断通知栏的背景色彩
    private static boolean isSimilarColor(int baseColor, int color) {
        // Treats two colors as similar when their Euclidean RGB distance is under 180. Alpha is
        // forced to opaque so transparency is ignored. Example: black against (100, 100, 100) is
        // about 173.2, so similar; black against white is about 441.7, so not similar.
        int simpleBaseColor = baseColor | 0xff000000;
        int simpleColor = color | 0xff000000;
        int baseRed = Color.red(simpleBaseColor);
        int baseGreen = Color.green(simpleBaseColor);
        int baseBlue = Color.blue(simpleBaseColor);
        int red = Color.red(simpleColor);
        int green = Color.green(simpleColor);
        int blue = Color.blue(simpleColor);
        double distance = Math.sqrt((baseRed - red) * (baseRed - red) + (baseGreen - green) * (baseGreen - green) + (baseBlue - blue) * (baseBlue - blue));
        if (distance < 180) {
            return true;
        } else {
            return false;
        }
    }


    //返回是否时暗色调的背景
    public boolean isDarkBackground() {
        // Returns true when the title color is not near black, since light title text means a dark
        // shade. A color of 0 from a failed probe counts as black, which gives false and the light
        // layout.
        return !isSimilarColor(0xff000000, getTitleColor(MainApp.getInstance()));
    }

    //获取title字体的颜色，来判断通知栏是暗色调还是亮色调
    private int getTitleColor(Context context) {
        // BaseActivity contexts inflate the layout directly; any other context applies the
        // RemoteViews. The only call site passes MainApp.getInstance().
        if (context instanceof BaseActivity) {
            return findLargestTextColor(context);
        } else {
            return measureTitleColor(context);
        }

    }

    /**
     * Returns the live map, so changes made by the caller affect the priority checks.
     */
    public HashMap<Integer, Integer> getPriorityMap() {
        return mIdsPriorities;
    }

    public void setPriorityMap(HashMap<Integer, Integer> map) {
        mIdsPriorities = map;
    }

    /**
     * Returns the live list whose size is used for the cap.
     */
    public List<Integer> getNoteIds() {
        return mIds;
    }

    /**
     * Reads two "HH:mm-HH:mm" windows from ConfigUtil.getKeywords() and reports whether now falls
     * in either, with both ends included. A non-empty list needs at least two entries. Example:
     * "22:00-23:30" becomes 2200 and 2330, each prefixed with today's yyyyMMdd and compared as a
     * number with the current yyyyMMddHHmm. A window whose end is before its start matches no
     * time, so each window must stay within one day.
     */
    public boolean isInQuietHours() {
        Vector<String> times = ConfigUtil.getKeywords();
        if (times == null || times.size() == 0) {
            return false;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        SimpleDateFormat today = new SimpleDateFormat("yyyyMMdd");
        String first = times.get(0).replace(":", "");
        String second = times.get(1).replace(":", "");
        String[] times1 = first.split("-");
        String[] times2 = second.split("-");
        String todayFirstStartToday = times1[0];
        String todayFirstEnd = times1[1];
        String todaySecondStart = times2[0];
        String todaySecondEnd = times2[1];
        String todayDate = today.format(new Date());
        String currtime = format.format(new Date());

        if (Long.valueOf(currtime) >= Long.valueOf(todayDate + todayFirstStartToday) && Long.valueOf(currtime) <= Long.valueOf(todayDate + todayFirstEnd)) {
            return true;
        } else if (Long.valueOf(currtime) >= Long.valueOf(todayDate + todaySecondStart) && Long.valueOf(currtime) <= Long.valueOf(todayDate + todaySecondEnd)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Builds a notification with the dummy title and inflates its content layout id. It returns
     * the color of android.R.id.title, or else of the TextView with the largest text size.
     * Inflating the bare layout does not apply the title text, so the dummy title cannot mark the
     * view here.
     */
    private int findLargestTextColor(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(mDummyTitle);
        Notification notification = builder.build();
        ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(notification.contentView.getLayoutId(), null);
        TextView titleView = (TextView) group.findViewById(android.R.id.title);
        if (titleView == null) {
            final List<TextView> tvs = new ArrayList<>();
            traverseViews(group, new ViewVisitor() {

                @Override
                public void visit(View v) {
                    if (v instanceof TextView) {
                        tvs.add((TextView) v);
                    }
                }
            });
            int maxPos = 0;
            // Starting below any real text size makes the first TextView the initial maximum; on
            // ties the earlier view is kept.
            float maxSize = Integer.MIN_VALUE;
            for (int i = 0, size = tvs.size(); i < size; i++) {
                TextView tv = tvs.get(i);
                float textSize = tv.getTextSize();
                if (textSize > maxSize) {
                    maxSize = textSize;
                    maxPos = i;
                }
            }
            TextView title = tvs.get(maxPos);
            return title.getCurrentTextColor();
        } else {
            return titleView.getCurrentTextColor();
        }
    }

    /**
     * Callback that traverseViews calls once for each view.
     */
    interface ViewVisitor {

        public void visit(View v);
    }

    /**
     * Applies the dummy notification's RemoteViews, which binds the title text. It reads the title
     * color by id or, failing that, from the TextView showing mDummyTitle. Returns 0 if applying
     * throws.
     */
    private int measureTitleColor(Context context) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(mDummyTitle);
        Notification notification = builder.build();
        int color = 0;
        try {
            // A fresh LinearLayout serves as the parent that apply needs.
            ViewGroup contentView2 = (ViewGroup) notification.contentView.apply(MainApp.getInstance(), new LinearLayout(MainApp.getInstance()));
            TextView tv = (TextView) contentView2.findViewById(android.R.id.title);
            if (tv == null) {
                traverseViews(contentView2, new ViewVisitor() {

                            @Override
                            public void visit(View v) {
                                if (v instanceof TextView) {
                                    TextView tv = (TextView) v;
                                    if (mDummyTitle.equals(tv.getText().toString())) {
                                        mRemoteViewTitleColor = tv.getCurrentTextColor();
                                    }
                                }
                            }
                        }
                );
                // If no TextView shows the dummy title, the value left from an earlier call, or 0,
                // is returned.
                color = mRemoteViewTitleColor;
            } else {
                color = tv.getCurrentTextColor();
            }

        } catch (Exception e) {
            pushLogger.debug(e.toString());
        }
        return color;

    }

    /**
     * Pre-order depth-first walk: each view is visited before its children, and the children of a
     * ViewGroup are walked in index order.
     */
    private void traverseViews(View v, ViewVisitor visitor) {
        if (v == null || visitor == null) {
            return;
        }
        visitor.visit(v);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0, count = vg.getChildCount(); i < count; i++) {
                traverseViews(vg.getChildAt(i), visitor);
            }
        }
    }


    //根据位置判断是否存在对应的语言包并推送
    private LocationListener mLocationListener = new LocationListener() {
        // Collects the ids of mCurRecords. The list belongs to the listener and is appended to on
        // every update, so it grows across calls.
        List<String> mLangIds = new ArrayList<>();


        // Reverse-geocodes the fix and builds language_country from the first address's locale. If
        // that maps to a known pack id, it shows a notification, tagged with source "location",
        // for each record in languagePackRecords whose id prefix before "_" matches the app's
        // current language.
        @Override
        public void onLocationChanged(Location location) {
            double latitude = location.getLatitude();        //当前的经纬度
            double longitude = location.getLongitude();
            List<Address> addresses = reverseGeocode(latitude, longitude);
            // lang is the app configuration's language, not the geocoded one; it selects which
            // records are offered.
            String lang = MainApp.getInstance().getResources().getConfiguration().locale.getLanguage();
            if (addresses != null && addresses.size() != 0) {
                Address address = addresses.get(0);
                Locale locale = address.getLocale();
                String country = locale.getCountry();
                String language = locale.getLanguage();
                String languageCountry = language + "_" + country;            //获取语言来判断是否显示推送

                StringBuilder pri = new StringBuilder();
                for (int i = 0; i < mCurRecords.size(); i++) {
                    pri.append(mCurRecords.get(i).getId()).append(",");

                    String id = mCurRecords.get(i).getId();
                    mLangIds.add(id);
                }

                // Example: an address locale with language "fr" and country "FR" gives "fr_FR",
                // which goes through StringUtils2.toPackageId before the lookup.
                if (mLangIds.contains(StringUtils2.toPackageId(languageCountry))) {
                    languageLogger.debug(" 存在这个语言包（根据位置）" + languageCountry);
                    if (languagePackRecords == null || languagePackRecords.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < languagePackRecords.size(); i++) {
                        String oneLangId = languagePackRecords.get(i).getId();
                        String oneLangName = languagePackRecords.get(i).getName();
                        String[] split = oneLangId.split("_");
                        String strensU = split[0];
                        if (StringUtils2.isSameString(strensU, lang)) {
                            //显示通知
                            PushManager2.getInstance().showLanguageNotification(oneLangName, oneLangId, "location");
                        }
                    }
                } else {
                    languageLogger.debug(" 不存在这个语言包（根据位置）" + languageCountry);
                }
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * 根据经纬度反查地址
     */
    private List<Address> reverseGeocode(double latitude, double longitude) {
        // Asks the Geocoder for at most one address. An IOException is printed and null is
        // returned, which onLocationChanged treats as no address.
        Geocoder geocoder = new Geocoder(MainApp.getInstance(), Locale.getDefault());

        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addresses;
    }


}
