/*
 * Shares the current book to WeChat as a webpage message. share checks the API and the network,
 * stores the image URL in a static field, then starts a ShareTask thread that calls
 * buildShareRequest. That method downloads the cover, shrinks it to a thumbnail or falls back to
 * the launcher icon, and encodes it as PNG bytes. Because api and mImgUrl are static, a later
 * share overwrites the URL for any task that has not yet read it.
 */
package cn.zenrevik.mingxi.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.NetworkUtil;
import cn.zenrevik.mingxi.util.PlayerState;

import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.j;
import com.tencent.mm.sdk.openapi.n;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WeChatShare {
	final static String APP_ID = "YOUR_WECHAT_APP_ID";//APP_ID 微信开放平台的appId
	public static String mImgUrl;
	public static e api;
	
	private static Bitmap createThumbnail(Bitmap bitmap) {

		// A null input, such as a failed download, is replaced by the launcher icon, which is
		// returned without scaling.
		if (bitmap != null) {
			int tWidth = 100;
			int tHeight = 100;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// The two axes scale independently, so a 400x200 image gets factors 0.25 and 0.5 and
			// becomes 100x100, stretched rather than cropped.
			float scaleWidth = ((float) tWidth) / width;
			float scaleHeight = ((float) tHeight) / height;

			matrix.postScale(scaleWidth, scaleHeight);

			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			} else {
				bitmap = BitmapFactory.decodeResource(PlayerState.MainActivity.getResources(), R.drawable.ic_launcher);
			}
		
		return bitmap;

	}

	/** Bitmap下载方法.
	 */
	private static Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		URL picUrl = null;
		if (url != null) {
			try {
				picUrl = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}else
		{
			return null;
		}
		// picUrl stays null after a malformed URL, so that case also returns null; decodeStream
		// likewise yields null for data it cannot decode.
		if (picUrl != null) {
			try {
				HttpURLConnection conn = (HttpURLConnection) picUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream in = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/** 初始化
	 */
	public static void initApi() {

		api = n.a(PlayerState.MainActivity, APP_ID, false);

		api.a(APP_ID);

	}
	
	/**
	 * 分享到微信
	 */
	public static void share(boolean timeline, String url) {
		// The API object is recreated and re-registered on every share, which replaces the static
		// instance that ShareTask reads.
		initApi();
		if (api.a() && api.b()) {
			mImgUrl = url;
			sendShare(timeline);
		} else {
			CommonUtil.showToast("您还未安装微信或版本较低，请下载最新版本微信！");
		}
	}

	/** bitmap to bytes
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private static String buildTransactionId(String type) {
		// For example, type "music" at millisecond 12345 gives "music12345", and a null type gives
		// just "12345".
		return ((type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
	}

	private static void sendShare(boolean timeline) {
		if (NetworkUtil.isNetworkAvailable()) {
			new Thread(new ShareTask(timeline)).start();
		} else {
			CommonUtil.showToast("请检查是否有可用网络！");
		}
	}

	static j buildShareRequest(boolean timeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://t.cn/8k7933Q";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "分享本好听的书给你~";
		// A title that already contains a dash is used as it is; otherwise title "Book" and artist
		// "Reader" become "Book-Reader".
		if (PlayQueue.mBookTitle.contains("-")) {
			msg.description = PlayQueue.mBookTitle;
		} else {
			msg.description = PlayQueue.mBookTitle + "-" + PlayQueue.mArtist;
		}
		// This performs network I/O, so it must run off the main thread, as it does inside
		// ShareTask.
		Bitmap thumb = downloadBitmap(mImgUrl);
		thumb = createThumbnail(thumb);
		msg.thumbData = bitmapToBytes(thumb, true);
		j req = new j();
		req.a = buildTransactionId("music");
		req.b = msg;
		if (timeline)
			req.c_3 = 0;
		else
			req.c_3 = 1;
		thumb.recycle();
		return req;
	}
}
