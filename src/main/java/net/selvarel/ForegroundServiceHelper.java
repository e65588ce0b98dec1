package net.selvarel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Keeps the service's foreground state and its notification under one shared id, 5.
 */
public class ForegroundServiceHelper {
    private static final String TAG = ForegroundServiceHelper.class.getSimpleName();

    /**
     * Only acts on API 26 and up, matching startForeground below. The id cancelled here must stay
     * equal to the one passed to startForeground.
     */
    public static void stopForeground(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.stopForeground(true);
            NotificationManager nm = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(5);
        }
    }

    /**
     * Builds a bare notification with no channel or content. Only the ongoing flag is set.
     */
    private static Notification createForegroundNotification() {
        Notification notification = new Notification();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    /**
     * On API 26 and up, a service started with startForegroundService must call this soon after
     * starting.
     */
    public static void startForeground(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.startForeground(5, createForegroundNotification());
        }
    }

    /**
     * Any failure to start is logged and swallowed, so callers never see an exception from here.
     */
    public static void startServiceCompat(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "startService : " + e.getMessage());
        }
    }
}
