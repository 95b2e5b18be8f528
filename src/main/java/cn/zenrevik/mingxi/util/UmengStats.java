/*
 * Static wrapper around the Umeng MobclickAgent for analytics events, error reports and online
 * configuration values. init must run first, because it stores the Context that every later
 * MobclickAgent call passes in. reportRequestError is the entry point for network requests: it
 * records a success or failure event through reportRequestResult. For a non-zero status it also
 * sends a detailed error text built with getErrorReason. Error reports are gated by
 * CommonUtil.isErrorReportEnabled(), while plain events are not.
 */
package cn.zenrevik.mingxi.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;

import cn.zenrevik.mingxi.http.FetchError;

public class UmengStats {
	/**
	 * Set by init and shared by every method here; it is null until init runs.
	 */
	private static Context context;

	public static String getNetworkType() {
		return NetworkUtil.getNetworkTypeName();
	}

	/**
	 * Maps a request status code to a label followed by FetchError's exception trace; a code with
	 * no case is written as the number itself, so -7 gives " -7 " plus the trace.
	 */
	private static String getErrorReason(int statusCode, boolean isSearch) { 
		String reason;
		switch (statusCode) {
		case -6:
			reason = " NO_AVALIABLE_NETWORK_BEFORE_CONN " + FetchError.getExceptionTrace();
			break;
		case -5:
			reason = " CANCEL " + FetchError.getExceptionTrace();
			break;
		case -4:
			reason = " CONNECT_TIMEOUT_FOR_IO_ERROR " + FetchError.getExceptionTrace();
			break;
		case -3:
			reason = " NOT_FOUND_404 " + FetchError.getExceptionTrace();
			break;
		case -2:
			reason = " CONNECT_TIMEOUT_FOR_CONN " + FetchError.getExceptionTrace();
			break;
		case -1:
			reason = " UNKNOWN " + FetchError.getExceptionTrace();
			break;
		default:
			reason = " " + statusCode + " " + FetchError.getExceptionTrace();
			break;
		}
		return reason;
	}

	/**
	 * Returns defaultValue when the online parameter is null or empty; for example, a missing key
	 * with default "30" yields "30".
	 */
	public static String getOnlineConfig(String key, String defaultValue) {
		String result = MobclickAgent.getConfigParams(context, key);
		if (StringUtil.isEmpty(result)) {
			return defaultValue;
		}
		return result;
	}

	public static void init(Context context) {
		// The context is stored before the online parameters are refreshed, so getOnlineConfig and
		// the reporting methods have it.
		UmengStats.context = context;
		MobclickAgent.updateOnlineConfig(context);
	}

	/**
	 * Nothing is logged or sent while CommonUtil.isErrorReportEnabled() is false.
	 */
	public static void reportError(String error) {
		if (!CommonUtil.isErrorReportEnabled()) {
			return;
		}
			Logger.d("UMENG", "UMeng BugReport: " + error);
			MobclickAgent.reportError(context, error);
	}
	public static void reportRequestError(String warning, int statusCode, String url, boolean isSearch) {
		try {
			String info = getNetworkType();
			String time = CommonUtil.formatDate(System.currentTimeMillis());
			// The event is sent for every status, including 0 for success; only non-zero codes
			// also produce an error report.
			reportRequestResult(statusCode, isSearch);
			if (statusCode != 0) {
				reportError(warning + ",IP=" + AppConstants.IP_CLIENT_IP + ",LOCA=" + AppConstants.IP_DOMAIN + ",TIME=" + time + ",REASON="
						+ getErrorReason(statusCode, isSearch) + ",TYPE=" + info + ",CONN=" + NetworkUtil.isNetworkAvailable() + ",URL=" + url);
			}
		} catch (Exception e) {
			// Any exception while building or sending the report is printed and swallowed, so
			// reporting cannot break the caller's request path.
			e.printStackTrace();
		}
	}

	public static void reportException(String error, Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The full stack trace is appended directly to the message, with no separator between
		// them.
		e.printStackTrace(pw);
		reportError(error + sw.toString());
	}

	public static void flush() {
		MobclickAgent.flush(context);
	}

	//错误码报告
	private static void reportRequestResult(int statusCode, boolean isAnti) {
		// isAnti picks the event id, Request_Anti or Request_List, and the status code picks the
		// label; -6 carries no exception message, and any code without a case is labelled with its
		// number.
		switch (statusCode) {
		case 0:
			if (isAnti) {
				reportEventWithLabel("Request_Anti", "SUCCESS");
			} else {
				reportEventWithLabel("Request_List", "SUCCESS");
			}
			break;
		case -1:
			if (isAnti) {
				reportEventWithLabel("Request_Anti", "UNKNOWN " + FetchError.getExceptionMessage());
			} else {
				reportEventWithLabel("Request_List", "UNKNOWN " + FetchError.getExceptionMessage());
			}
			break;
		case -2:
			if (isAnti) {
				reportEventWithLabel("Request_Anti", "CONNECT_TIMEOUT_FOR_CONN " + FetchError.getExceptionMessage());
			} else {
				reportEventWithLabel("Request_List", "CONNECT_TIMEOUT_FOR_CONN " + FetchError.getExceptionMessage());
			}
			break;
		case -3:
			if (isAnti) {
				reportEventWithLabel("Request_Anti", "NOT_FOUND_404 " + FetchError.getExceptionMessage());
			} else {
				reportEventWithLabel("Request_List", "NOT_FOUND_404 " + FetchError.getExceptionMessage());
			}
			break;
		case -4:
			if (isAnti) {
				reportEventWithLabel("Request_Anti", "CONNECT_TIMEOUT_FOR_IO_ERROR " + FetchError.getExceptionMessage());
			} else {
				reportEventWithLabel("Request_List", "CONNECT_TIMEOUT_FOR_IO_ERROR " + FetchError.getExceptionMessage());
			}
			break;
		case -5:
			if (isAnti) {
				reportEventWithLabel("Request_Anti", "CANCEL " + FetchError.getExceptionMessage());
			} else {
				reportEventWithLabel("Request_List", "CANCEL " + FetchError.getExceptionMessage());
			}
			break;
		case -6:
			if (isAnti) {
				reportEventWithLabel("Request_Anti", "NO_AVALIABLE_NETWORK_BEFORE_CONN");
			} else {
				reportEventWithLabel("Request_List", "NO_AVALIABLE_NETWORK_BEFORE_CONN");
			}
			break;
		case -7:
			if (isAnti) {
				reportEventWithLabel("Request_Anti", "HOST_NAME_RESOLVE_ERROR " + FetchError.getExceptionMessage());
			} else {
				reportEventWithLabel("Request_List", "HOST_NAME_RESOLVE_ERROR " + FetchError.getExceptionMessage());
			}
			break;
		case -8:
			if (isAnti) {
				reportEventWithLabel("Request_Anti", "UNCOMPRESS_ERROR " + FetchError.getExceptionMessage());
			} else {
				reportEventWithLabel("Request_List", "UNCOMPRESS_ERROR " + FetchError.getExceptionMessage());
			}
			break;
		default:
			if (isAnti) {
				reportEventWithLabel("Request_Anti", " " + statusCode + " " + FetchError.getExceptionMessage());
			} else {
				reportEventWithLabel("Request_List", " " + statusCode + " " + FetchError.getExceptionMessage());
			}
			break;
		}
	}

	/**
	 * Plain events are not gated by the error-report setting, and each one is logged before it is
	 * sent.
	 */
	public static void reportEvent(String id) {
			Logger.d("UMENG", "UMeng Event: " + id);
			MobclickAgent.onEvent(context, id);
	}

	public static void reportEventWithLabel(String id, String label) {
			Logger.d("UMENG", "UMeng Event: " + id + " - " + label);
			MobclickAgent.onEvent(context, id, label);
	}

}
