/*
 * Builds and posts the app's status-bar notifications: an ongoing playing notification that
 * reopens InitiateFragmentActivity, and short-lived alerts that show only a ticker.
 * showNotification posts what buildPlayingNotification builds under NOTIFICATION_ID, so each call
 * replaces the previous playing notification. Bitmaps are decoded through decodeBitmapSafely,
 * which turns an OutOfMemoryError into a null result. All methods are static and use either the
 * given Context or App.getInstance().
 */
package cn.zenrevik.mingxi.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import cn.zenrevik.mingxi.App;
import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;

public class NotificationHelper {
	/**
	 * ID of the playing notification; showTemporaryNotification uses the next two values, so its
	 * alerts never replace this one.
	 */
	public static final int NOTIFICATION_ID = 67329;

	public static Notification buildPlayingNotification(String title) {
		Context context = App.getInstance();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setContentTitle("悦读电台");
		builder.setOngoing(true);
		if (!StringUtil.isEmpty(title)) {
			builder.setContentText(title);
			builder.setTicker("正在播放: " + title);
		}
		// The large icon is set only when a guarded decode succeeds; a null result leaves the
		// notification with just the small icon.
		if (decodeBitmapSafely(context.getResources(), R.drawable.ic_launcher) != null) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		}
		Intent intent = new Intent(context, InitiateFragmentActivity.class);
		// Request code 0 with flags 0 lets repeated builds reuse a matching pending intent for the
		// same activity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		builder.setContentIntent(contentIntent);

		return builder.getNotification();
	}

	public static Bitmap decodeBitmapSafely(Resources resources, int resId) {
		Bitmap bitmap = null;
		// Retries once after System.gc(); if the second decode also runs out of memory, null is
		// returned.
		try {
			bitmap = decodeBitmap(resources, resId);
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				bitmap = decodeBitmap(resources, resId);
			} catch (OutOfMemoryError e2) {
			}
		}
		return bitmap;
	}

	public static void cancelAllNotifications(Context context) {
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showTemporaryNotification(Context context, String title, boolean showNotification) {
		try {
			PendingIntent pending = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_alert).setContentTitle("悦读电台");
			builder.setAutoCancel(true);
			builder.setTicker(title);
			builder.setContentIntent(pending);
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The alert is posted and then cancelled at once, so only its ticker text shows
			// briefly; the flag only picks NOTIFICATION_ID + 1 or + 2.
			if (showNotification) {
				nm.notify(NOTIFICATION_ID + 1, builder.getNotification());
				nm.cancel(NOTIFICATION_ID + 1);
			} else {
				nm.notify(NOTIFICATION_ID + 2, builder.getNotification());
				nm.cancel(NOTIFICATION_ID + 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Bitmap decodeBitmap(Resources resources, int resId) {
		return BitmapFactory.decodeResource(resources, resId);
	}

	public static void showNotification(String content) {
		NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, buildPlayingNotification(content));
	}
}
