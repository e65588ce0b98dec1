/*
 * Starts services in a way that works under the Android 8.0 background limits, and moves them into
 * and out of the foreground with a fixed notification id of 5. On older releases the foreground
 * calls do nothing.
 */
package net.selvarel;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class ForegroundServiceHelper {
    private static final String TAG = ForegroundServiceHelper.class.getSimpleName();

    /**
     * Removes the foreground notification and also cancels id 5, the id startForeground posts
     * under.
     */
    public static void stopForeground(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.stopForeground(true);
            NotificationManager nm = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(5);
        }
    }

    /**
     * Builds an ongoing notification on its own channel, as API 26 and up require for startForeground.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static Notification createForegroundNotification(Service service) {
        NotificationManager nm = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("foreground_service", "Background service", NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(service, "foreground_service")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setOngoing(true)
                .build();
    }

    /**
     * Must follow startServiceCompat on API 26 and up, since a service started with
     * startForegroundService has to call startForeground within a short time limit set by Android.
     */
    public static void startForeground(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.startForeground(5, createForegroundNotification(service));
        }
    }

    /**
     * Any exception from starting the service is logged and swallowed, so callers get no signal of
     * failure.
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
