/*
 * A started, unbound service paired with static helpers that start and stop it and show a download
 * progress notification built from a custom RemoteViews layout. On Android O and later,
 * onStartCommand puts the service in the foreground with a 0% notification under id 5.
 * showProgressNotification posts under that same id, so each update replaces the foreground
 * notification. onDestroy leaves the foreground state and cancels id 5.
 */
package com.fennotix.core.mgr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import emoji.input.freekeyboard.R;

import net.selvarel.AndroidUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadService extends Service {

	final static Logger logger = LoggerFactory.getLogger(DownloadService.class.getSimpleName());

	public DownloadService() {

	}

	public static void stopDownloadService(Context ctx) {
		Intent mediaServiceIntent = new Intent(ctx, DownloadService.class);
		ctx.stopService(mediaServiceIntent);
	}

	static Notification buildNotification(Context ctx, int progress) {
		Notification notification = new Notification(R.drawable.ic_launcher_keyboard, ctx.getString(R.string.r7), System.currentTimeMillis());
		// An ongoing notification cannot be swiped away while the download runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.e8);
		views.setTextViewText(R.id.hn, ctx.getString(R.string.r7));
		views.setTextViewText(R.id.yp, "");
		views.setTextViewText(R.id.yq, progress + "%");
		// The bar's maximum is 100, so progress is expected to be a percentage from 0 to 100. For
		// example, 42 shows the text "42%" and fills the bar to 42 out of 100.
		views.setProgressBar(R.id.hg, 100, progress, false);
		notification.contentView = views;
		return notification;
	}

	public static void startDownloadService(Context ctx) {
		Intent serviceIntent = new Intent(ctx, DownloadService.class);
		AndroidUtils.startServiceCompat(ctx, serviceIntent);
	}

	public static void showProgressNotification(Context ctx, int progress) {
		Notification notification = buildNotification(ctx, progress);
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id as startForeground, so this replaces the foreground notification rather
		// than adding a second one.
		notificationManager.notify(5, notification);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; the service is used only through start and
		// stop.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logger.info("onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logger.info("onDestroy");
		// The foreground notification is only created on O and later, so it is only removed there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			stopForeground(true);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(5);// 取消指定Id的通知。
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Notification notification = buildNotification(this, 0);
			startForeground(5, notification);
		}
		// The start mode comes from the Service default.
		return super.onStartCommand(intent, flags, startId);
	}

}
