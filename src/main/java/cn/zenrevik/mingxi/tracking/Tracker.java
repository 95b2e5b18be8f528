package cn.zenrevik.mingxi.tracking;

import cn.zenrevik.mingxi.util.Logger;

/**
 * 发送Tracker统计
 */
public final class Tracker {

	static String logUrl = "http://stats.example/log/log.php";

	/**
	 * 在后台线程上报一条用户行为
	 */
	public static void sendDetailed(String type, String action, int bookId, String page) {
		Logger.debug("hahh", type + "---" + action + "－－－" + bookId + "---" + page);
		// Each call starts its own thread, so the caller never waits for the network post.
		new Thread(new ActionLogTask(type, action, bookId, page)).start();
	}

	/**
	 * 在后台线程上报数据，并提示提交结果
	 */
	public static void send(String action, String data) {
		new Thread(new MonthlyReportTask(action, data)).start();
	}

}
