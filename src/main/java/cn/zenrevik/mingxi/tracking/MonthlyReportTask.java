/*
 * Posts one report whose version field is the current year and month, then shows a toast telling
 * whether the post succeeded. Unlike ActionLogTask, it sends its data unchanged and uses its own
 * app id.
 */
package cn.zenrevik.mingxi.tracking;

import cn.zenrevik.mingxi.util.AppInfo;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.HttpUtil;
import cn.zenrevik.mingxi.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 以当前年月为版本上报数据，并提示提交结果
 */
class MonthlyReportTask implements Runnable {

	private final String action;
	private final String data;

	MonthlyReportTask(String action, String data) {
		this.action = action;
		this.data = data;
	}

	@Override
	public void run() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("appid", "YOUR_MONTHLY_APP_ID"));
		Date date = new Date();
		// Uses the default locale and time zone; the month has two digits, so the fourth month
		// ends in 04.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		String version = sdf.format(date);
		nvps.add(new BasicNameValuePair("ver", version));
		nvps.add(new BasicNameValuePair("uid", AppInfo.DEVICE_ID));
		nvps.add(new BasicNameValuePair("act", action));
		nvps.add(new BasicNameValuePair("data", data));
		Logger.info("UserActionTracker", nvps.toString());
		// The toast depends only on the boolean that HttpUtil.post returns.
		boolean isSuccess = HttpUtil.post(Tracker.logUrl, nvps);
		if (isSuccess) {
			CommonUtil.showToast("提交成功");
		} else {
			CommonUtil.showToast("提交失败，请稍后重试！");
		}
	}
}
