package cn.zenrevik.mingxi.util;

import android.content.Context;
import android.os.Process;

/**
 * Ends the app from a service once the exit broadcast arrives: the notifications are cleared and,
 * when asked, the process is ended.
 */
public class ExitHelper {
	private static ExitHelper instance;
	private final Context context;

	private ExitHelper(Context context) {
		this.context = context;
	}

	public static ExitHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ExitHelper(context.getApplicationContext());
		}
		return instance;
	}

	public void exit(boolean killProcess) {
		NotificationHelper.cancelAllNotifications(context);
		if (killProcess) {
			Process.killProcess(Process.myPid());
		}
	}
}
