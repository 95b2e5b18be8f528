/*
 * Fetch status codes, with SUCCESS as zero and each failure as a distinct negative number. It also
 * keeps one static slot for the last exception recorded and two helpers that turn it into text.
 * UrlDownloader stores exceptions in that slot. Nothing here clears it, so it holds the latest
 * failure from any fetcher, and both helpers return an empty string while it is null.
 */
package cn.zenrevik.mingxi.http;

import java.io.PrintWriter;
import java.io.StringWriter;

public class FetchError {
	public static final int SUCCESS = 0;

	public static final int UNKNOWN = -1;
	public static final int CONNECT_TIMEOUT_FOR_CONN = -2;
	public static final int NOT_FOUND_404 = -3;
	public static final int CONNECT_TIMEOUT_FOR_IO_ERROR = -4;
	public static final int CANCEL = -5;
	public static final int NO_AVALIABLE_NETWORK_BEFORE_CONN = -6;

	public static final int HOST_NAME_RESOLVE_ERROR = -7;
	public static final int UNCOMPRESS_ERROR = -8;
	public static final int OPEN_CONN_ERROR = -9;
	public static final int CONNECT_ERROR = -10;
	/**
	 * One slot for the whole process: a later failure overwrites an earlier one.
	 */
	public static Exception EXCEPTION = null;

	public static String getExceptionTrace() {
		String trace = "";
		if (EXCEPTION != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			EXCEPTION.printStackTrace(pw);
			// A full stack trace prefixed with EXCEPTION=, whereas getExceptionMessage gives only
			// the exception's toString.
			trace = "EXCEPTION=" + sw.toString();
		}
		return trace;
	}
	
	public static String getExceptionMessage(){
		String message;
		if(EXCEPTION==null){
			message = "";
		}else{
			message = EXCEPTION.toString();
		}
		return message;
	}
}
