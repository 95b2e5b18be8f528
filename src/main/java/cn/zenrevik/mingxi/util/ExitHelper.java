/*
 * Singleton built on the first getInstance. exit with true cancels all notifications through
 * NotificationHelper; with false it does nothing here.
 */
package cn.zenrevik.mingxi.util;

import android.content.Context;

/**
 * Ends the app from a service once the exit broadcast arrives: when asked, the notifications are
 * cleared. The process is ended by the services' own onDestroy, after the play position is saved.
 */
public class ExitHelper {
	private static ExitHelper instance;
	private final Context context;

	private ExitHelper(Context context) {
		this.context = context;
	}

	public static ExitHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, not the one passed in, so a short-lived caller is
			// not retained.
			instance = new ExitHelper(context.getApplicationContext());
		}
		return instance;
	}

	public void exit(boolean clearNotifications) {
		if (clearNotifications) {
			NotificationHelper.cancelAllNotifications(context);
		}
	}
}
