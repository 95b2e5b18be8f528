/*
 * Static entry points that start a new thread for each report. sendDetailed runs an ActionLogTask
 * for a single action, and send runs a MonthlyReportTask; both tasks post to logUrl.
 */
package cn.zenrevik.mingxi.tracking;

import cn.zenrevik.mingxi.util.Logger;

/**
 * 发送Tracker统计
 */
public final class Tracker {

	/**
	 * Package-private so both task classes read it when they post.
	 */
	static String logUrl = "http://stats.example/log/log.php";

	/**
	 * 在后台线程上报一条用户行为
	 */
	public static void sendDetailed(String action, String category, int bookId, String source) {
		Logger.debug("hahh", action + "---" + category + "－－－" + bookId + "---" + source);
		// Each call starts its own thread, and nothing queues or limits these threads.
		new Thread(new ActionLogTask(action, category, bookId, source)).start();
	}

	/**
	 * 在后台线程上报数据，并提示提交结果
	 */
	public static void send(String action, String data) {
		new Thread(new MonthlyReportTask(action, data)).start();
	}

}
