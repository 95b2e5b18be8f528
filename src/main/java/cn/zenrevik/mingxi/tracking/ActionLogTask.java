/*
 * Posts one user action to the tracker's log URL and is meant to run on a background thread. run
 * builds form fields for the app id, version name, device id and action. It packs the category,
 * book id, a count of 1 and the source into one pipe-separated data field. It then logs the fields
 * and posts them, and the result of the post is ignored.
 */
package cn.zenrevik.mingxi.tracking;

import cn.zenrevik.mingxi.util.AppInfo;
import cn.zenrevik.mingxi.util.HttpUtil;
import cn.zenrevik.mingxi.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上报单条用户行为
 */
class ActionLogTask implements Runnable {

	private final String action;
	private final String category;
	private final int bookId;
	private final String source;

	ActionLogTask(String action, String category, int bookId, String source) {
		this.action = action;
		this.category = category;
		this.bookId = bookId;
		this.source = source;
	}

	@Override
	public void run() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("appid", "YOUR_APP_ID"));
		nvps.add(new BasicNameValuePair("ver", AppInfo.VERSION_NAME));
		nvps.add(new BasicNameValuePair("uid", AppInfo.DEVICE_ID));
		nvps.add(new BasicNameValuePair("act", action));
		// Category play, book 12 and source home give cat:play|bid:12|cnt:1|src:home; the parts
		// are joined as they are.
		String data = "cat:" + category + "|bid:" + bookId + "|cnt:1" + "|src:" + source;
		nvps.add(new BasicNameValuePair("data", data));
		Logger.info("UserActionTracker", nvps.toString());
		HttpUtil.post(Tracker.logUrl, nvps);
	}
}
