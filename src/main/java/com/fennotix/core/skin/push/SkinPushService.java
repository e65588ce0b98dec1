/*
 * A started service that shows, on a repeating timer, a notification for the skin at the head of a
 * stored push queue. The queue is two lists kept in SharedPrefs-backed storage: "push_skin_pack"
 * holds package names and "push_skin_name" holds display names, matched by index. onStartCommand
 * reads the initial delay and the repeat interval from the popup config, or from the defaults when
 * the config is absent. It then posts one self-rescheduling runnable on the shared handler. On
 * Android O and later the service runs in the foreground under notification id 5. onDestroy clears
 * the handler, drops that notification and starts the service again.
 */
package com.fennotix.core.skin.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import java.util.List;

import net.selvarel.AndroidUtils;
import net.selvarel.PopupConfig;
import net.selvarel.PushNotificationManager;
import net.selvarel.SkinManager;
import net.selvarel.StatUtil;
import net.selvarel.UpdateMgr;
import net.selvarel.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SkinPushService extends Service {

    /**
     * Created when the service is constructed. onStartCommand posts the push loop on it and
     * onDestroy clears it, so at most one loop runs per instance.
     */
    public Handler handler = new Handler();
    private static final Logger logger = LoggerFactory.getLogger("SkinPushService");

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing every callback ends the push loop; without this the runnable would keep
        // rescheduling itself on a destroyed service.
        handler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Id 5 matches the startForeground call in onStartCommand, so this removes the
            // foreground notification itself.
            stopForeground(true);
            NotificationManager mNotifyManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            mNotifyManager.cancel(5);
        }
        Intent intent = new Intent();
        intent.setClass(this, SkinPushService.class);
        // Destroying the service immediately requests a new start, which posts a fresh loop
        // beginning again from the initial delay.
        AndroidUtils.startServiceCompat(this, intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.debug("onStartCommand");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification foregroundNotification = AndroidUtils.buildProgressNotification(this, 0);
            // On O and later a started background service must enter the foreground promptly, so a
            // progress notification is shown under the fixed id 5.
            startForeground(5, foregroundNotification);
        }
        long initialDelay;
        long pushTime;
        PopupConfig config = UpdateMgr.getInstance().getPopupConfig();
        // The null check is repeated for each value, so both the delay and the interval come from
        // the same source.
        if (config != null) {
            initialDelay = config.getInitialDelay();
        } else {
            initialDelay = UpdateMgr.getDefaultPopupConfig().getInitialDelay();
        }
        if (config != null) {
            pushTime = config.getPushInterval();
        } else {
            pushTime = UpdateMgr.getDefaultPopupConfig().getPushInterval();
        }


        final long pushTimeFinal = pushTime;
        // Repeated start commands would otherwise stack parallel loops. Each start instead
        // replaces the old loop and restarts the countdown from initialDelay.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                SkinManager.getInstance();
                List<String> push_skin_list = ViewUtil.parseNameList("push_skin_pack");
                logger.debug("push_skin_pack size:"+push_skin_list.size());

                SkinManager.getInstance();
                List<String> push_skin_name = ViewUtil.parseNameList("push_skin_name");
                logger.debug("push_skin_name size:"+push_skin_name.size());

                // With an empty queue nothing is shown, but the runnable still reschedules below,
                // so the queue is polled again after each interval.
                if (push_skin_list.size() != 0) {

                    // An installed skin is not pushed; its entry is removed so that later ones can
                    // reach the head.
                    if (!SkinManager.getInstance().isPackageInstalled(MainApp.getInstance(), push_skin_list.get(0))) {

                        // When no push is due, the head stays in place and is tried again on the
                        // next tick; it is neither shown nor dropped.
                        if (UpdateMgr.getInstance().isSkinPushDue()) {
                            StatUtil.FeatureStats.reportNewSkinView(SkinManager.getInstance().getPackageSkinId(push_skin_list.get(0)));
                            Intent intent1 = new Intent("emoji.input.freekeyboard.PUSH_SKIN");
                            intent1.setClass(SkinPushService.this, PushSkinReceiver.class);
                            intent1.putExtra("id", SkinManager.getInstance().getPackageSkinId(push_skin_list.get(0)));
                            // The request code is the millisecond clock truncated to int, so
                            // pushes made at different times get separate PendingIntents. The skin
                            // id travels as the "id" extra that PushSkinReceiver reads.
                            PendingIntent committedIntent = PendingIntent.getBroadcast(MainApp.getInstance(), (int) System.currentTimeMillis(), intent1, PendingIntent.FLAG_CANCEL_CURRENT);

                            Notification notification = new Notification(R.drawable.ic_launcher_keyboard, MainApp.getInstance().getString(R.string.r7), System.currentTimeMillis());
                            RemoteViews remoteViews=null;
                            // The layout is chosen to match the notification background: hw for
                            // dark, hx for light.
                            if(PushNotificationManager.getInstance().isDarkBackground())
                            {
                                remoteViews = new RemoteViews(MainApp.getInstance().getPackageName(), R.layout.hw);
                            } else
                            {
                                remoteViews = new RemoteViews(MainApp.getInstance().getPackageName(), R.layout.hx);
                            }

                            logger.debug("push_skin_pack.get(0) :"+push_skin_list.get(0));
                            logger.debug("id :"+SkinManager.getInstance().getPackageSkinId(push_skin_list.get(0)));
                            // Reading get(0) here requires the name list to be non-empty and
                            // aligned with the package list whenever the package list has entries.
                            logger.debug("push_skin_name.get(0) :"+push_skin_name.get(0));

                            Bitmap bitmap = BitmapFactory.decodeResource(MainApp.getInstance().getResources(), R.drawable.ic_launcher_keyboard);
                            remoteViews.setImageViewBitmap(R.id.ti, bitmap);
                            // The headline is the string jv, then the skin's display name, then
                            // jw, joined by single spaces.
                            remoteViews.setTextViewText(R.id.hn, MainApp.getInstance().getResources().getString(R.string.jv)+" "+ push_skin_name.get(0) +" "+ MainApp.getInstance().getResources().getString(R.string.jw));
                            remoteViews.setTextViewText(R.id.tk, MainApp.getInstance().getResources().getString(R.string.jt));
                            remoteViews.setTextViewText(R.id.tj, MainApp.getInstance().getResources().getString(R.string.ju));
                            notification.contentView = remoteViews;
                            notification.contentIntent = committedIntent;
                            // FLAG_AUTO_CANCEL removes the notification once the user taps it.
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            NotificationManager manager = (NotificationManager) MainApp.getInstance().getSystemService(NOTIFICATION_SERVICE);
                            // The id is also clock-derived, so each push adds a new notification
                            // instead of replacing the previous one.
                            manager.notify((int) System.currentTimeMillis(), notification);
                            // The head is dropped only after it has been shown, so the next tick
                            // moves on to the following skin.
                            dropFirstPushSkin(push_skin_list, push_skin_name);
                        }
                    } else {
                        dropFirstPushSkin(push_skin_list, push_skin_name);
                    }
                }
                handler.postDelayed(this, pushTimeFinal);
            }
        }, initialDelay);

        // 0 is the value of Service.START_STICKY_COMPATIBILITY.
        return 0;
    }

    /**
     * Removes index 0 from both lists and saves both, keeping them aligned. The caller must ensure
     * both lists are non-empty and mutable.
     */
    private static void dropFirstPushSkin(List<String> push_skin_list, List<String> push_skin_name) {
        push_skin_list.remove(0);
        push_skin_name.remove(0);
        ViewUtil.saveNameList("push_skin_pack", push_skin_list);
        ViewUtil.saveNameList("push_skin_name", push_skin_name);
    }
}
