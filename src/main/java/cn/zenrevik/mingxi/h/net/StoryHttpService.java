/*
 * Requests story lists, sub lists, album lists and search results, and saves responses that carry
 * a sig header as XML files in the XML cache directory. requestStories builds the query.
 * requestUrl downloads it through a StoryResponseHandler, which hands the bytes to parseResponse
 * and stores the outcome in result. After the download, requestUrl overwrites that result's
 * connResult and path with the download code and URL, so result is meaningful only once the
 * request returns.
 */
package cn.zenrevik.mingxi.h.net;

import cn.zenrevik.mingxi.h.cache.CacheType;
import cn.zenrevik.mingxi.http.ByteArrayReceiver;
import cn.zenrevik.mingxi.http.FetchError;
import cn.zenrevik.mingxi.http.HttpUtil;
import cn.zenrevik.mingxi.http.UrlDownloader;
import cn.zenrevik.mingxi.model.XmlParseResult;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.AppInfo;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.IoUtils;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.NetworkUtil;
import cn.zenrevik.mingxi.util.UmengStats;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class StoryHttpService {

	private String lastUrl;
	/**
	 * Shared with StoryResponseHandler, which replaces it with the parsed response.
	 */
	XmlParseResult result;
	private UrlDownloader loader = new UrlDownloader();

	private XmlParseResult requestStories(int requestType, int id , String sig, String missionTag,
			String keyword, String searchType) {
		if ((CommonUtil.isSdCardMounted())
				&& (CommonUtil.getAvailableSdSizeMb() > 10)
				&& (NetworkUtil.isNetworkAvailable())) {
			String intId = "";
			// An id of -1, as used by searches, leaves the id parameter empty.
			if (-1 != id) {
				intId += id;
			}
			//初始化数据
			result = new XmlParseResult();
			
			StringBuffer localStringBuffer = new StringBuffer();
			localStringBuffer.append(CommonUtil.buildStatParams());
			localStringBuffer.append("&version=").append("2013");
			localStringBuffer.append("&srcver=storynew");
			localStringBuffer.append("&start=0&count=2200");
			localStringBuffer.append("&id=").append(intId);
			localStringBuffer.append("&digest=").append(searchType);
			localStringBuffer.append("&sig=").append(sig);
			// 根据请求类型码追加 type 参数
			switch(requestType) {
				case AppConstants.NET_RANK:
					localStringBuffer.append("&type=story_list");
					break;
				case AppConstants.NET_CHILD:
					localStringBuffer.append("&type=sub_list");
					break;
				case AppConstants.NET_ALBUM:
					localStringBuffer.append("&type=music_list&key=album");
					break;
				case AppConstants.NET_SONGLIST:
					localStringBuffer.append("&type=sub_list");
					break;
				case AppConstants.NET_RESULT:
					try {
						// If encoding the keyword throws, the method returns with connResult -1
						// and no request is sent.
						localStringBuffer.append("&type=story_search").append("&ver=1").append("&searchwords=").append(URLEncoder.encode(keyword, "UTF-8"));
					} catch (Exception e) {
						UmengStats.reportException("HttpResponseServiceSearchwordsURLEncoderError: ", e);
						result.connResult = -1;
						return result;
					}
					break;
			}
			lastUrl = CommonUtil.buildSearchUrl(localStringBuffer.toString());
			// The mission tag goes to the response handler, which uses it as the saved file's
			// name.
			requestUrl(missionTag, lastUrl);
			return result;
		}

		// Without a mounted SD card with over 10 MB free and an available network, no request is
		// made.
		return null;
	}

	/**
	 * Expects a header line ending in CRLF that starts with sig=, then a 4-byte compressed length,
	 * a 4-byte uncompressed length and the compressed body. A null buffer, one of 6 bytes or
	 * fewer, one without CRLF, or a header without sig= yields null. A short tail or a bad
	 * compressed length throws IOException.
	 */
	XmlParseResult parseResponse(byte[] buf, String muisicType) throws IOException {
		XmlParseResult result = null;
		String str1;
		int i;
		String sig;

		if (buf == null) {
			result = null;
		} else if (buf.length <= 6) {
			result = null;
		} else	{
			i = IoUtils.indexOf(buf, 0, HttpUtil.CRLF);
			if (i == -1) {
				result = null;
			} else {
				str1 = new String(buf, 0, i);
				if (str1.startsWith("sig=")) {
					
					// j is the index just past the CRLF, where the two length fields start; with
					// the header sig=abc and a 2-byte CRLF, j is 9.
					int j = HttpUtil.CRLF.length + i;
					if (buf.length - j < 8) {
						throw new IOException("truncated response header");
					}
					byte[] buf2 = new byte[4];
					buf2[0] = buf[(j + 0)];
					buf2[1] = buf[(j + 1)];
					buf2[2] = buf[(j + 2)];
					buf2[3] = buf[(j + 3)];
					int k = IoUtils.bytesToInt(buf2, false);
					Logger.log("HttpResponseService", "zipLength: "
							+ String.valueOf(k));
					// For example, a 100-byte buffer with j of 9 leaves 83 bytes after the length
					// fields, so k must be between 0 and 83.
					if (k < 0 || k > buf.length - j - 8) {
						throw new IOException("invalid compressed length: " + k);
					}
					
					buf2[0] = buf[(j + 4)];
					buf2[1] = buf[(j + 5)];
					buf2[2] = buf[(j + 6)];
					buf2[3] = buf[(j + 7)];
					
					Logger.log("HttpResponseService", "rawLength: "
							+ String.valueOf(IoUtils.bytesToInt(buf2, false)));
					sig = str1.substring("sig=".length());
					Logger.log("HttpResponseService", "当前取得 sig = " + sig);
					// The body starts 8 bytes after j; inflate skips the length fields itself.
					String zipText = inflate(buf, j, k);
					result = new XmlParseResult();
					if (zipText != null)
						result.xmlFile = saveToFile(
								zipText.trim(), muisicType);

					if (result.xmlFile != null) {
						result.connResult = FetchError.SUCCESS;
						result.sourceUrl = sig;
					} else {
						result.connResult = FetchError.UNCOMPRESS_ERROR;
						result.path = lastUrl;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Reads to end of stream and decodes all output as UTF-8. A truncated stream (EOFException)
	 * ends the loop and returns what was inflated so far; any other read error frees the inflater
	 * and is thrown.
	 */
	private String inflate(byte[] buf, int offset, int length)
			throws IOException {
		Inflater inflater = new Inflater();
		InflaterInputStream zis = new InflaterInputStream(
				new ByteArrayInputStream(buf, offset + 8, length), inflater);
		ByteArrayOutputStream unzipbuf = new ByteArrayOutputStream();
		byte[] rawbuf = new byte[512];

		while (true) {
			int result = -1;
			try {
				result = zis.read(rawbuf);
			} catch (EOFException localEOFException) {
				localEOFException.printStackTrace();
				UmengStats.reportException("HttpResponseServiceZIP Uncompress Error: ", localEOFException);
				result = -1;
			} catch (IOException e) {
				zis.close();
				inflater.end();
				throw e;
			}
			if (result != -1) {
				unzipbuf.write(rawbuf, 0, result);
			} else {
				zis.close();
				inflater.end();
				String str = unzipbuf.toString("UTF-8");
				unzipbuf.reset();
				return str;
			}
		}
	}
	
	private void logListFailure(String url, int ret) {
		UmengStats.reportRequestError("LIST_FAIL: ", ret, url, false);
	}

	/**
	 * The handler is recreated for each request so that it carries the current mission tag.
	 */
	private void requestUrl(String type, String url) {
		loader.setResponseHandler(new ByteArrayReceiver(
				new StoryResponseHandler(this, type)));
		Logger.d("HttpResponseService", type + " Url==" + url);
		int ret = loader.download(url, 0L, -1L);
		Logger.d("HttpResponseService", type + " ret==" + ret);
		logListFailure(url, ret);

		// A null result here means the response wasn't parsed into a result, for instance because
		// it lacked a sig header.
		if (this.result == null) {
			this.result = new XmlParseResult();
		}

		// This replaces any connResult set while parsing, such as SUCCESS or UNCOMPRESS_ERROR,
		// with the download code.
		this.result.connResult = ret;
		this.result.path = url;
	}

	/**
	 * Writes the text, in the platform default charset, to filename.xml in the XML cache
	 * directory, replacing any existing file of that name.
	 */
	private File saveToFile(String str, String filename) throws IOException {
		String filetail = filename + ".xml";
		
		FileOutputStream fos;
		AppInfo appinfo = AppInfo.getInstance();
		String path = appinfo.getDirPath(CacheType.XML);
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdir();
		}
		File savedfile = new File(dir, filetail);
		Logger.d("HttpResponseService", "savedfile==" + savedfile);
		if (savedfile.exists()) {
			savedfile.delete();
		}
		savedfile.createNewFile();
		savedfile.setLastModified(System.currentTimeMillis());
		fos = new FileOutputStream(savedfile);

		fos.write(str.getBytes());
		fos.close();
		return savedfile;
	}

	public final XmlParseResult getMusicList(int bookType, int albumId,
			String sig, String missionTag, String type) {
		// An album (book type 2) requests the album music list with an empty sig. Any other type
		// requests the sub list with the given sig.
		if (bookType == AppConstants.BOOKTYPE_ALBUM) {
			return requestStories(AppConstants.NET_ALBUM, albumId, "", missionTag, null, type);
		} else {
			return requestStories(AppConstants.NET_SONGLIST, albumId, sig, missionTag, null, type);
		}

	}

	public final XmlParseResult getStoryList(int id,
			String sig, String missionTag, String type) {
		return requestStories(AppConstants.NET_RANK, id, sig, missionTag, null, type);
	}
	
	public final XmlParseResult searchStories(String keyword,
			String missionTag, String type) {
		return requestStories(AppConstants.NET_RESULT, -1, "", missionTag, keyword, type);
	}
	
	public final XmlParseResult getSubList(int albumId,
			String sig, String missionTag, String type) {		
		return requestStories(AppConstants.NET_CHILD, albumId, sig, missionTag, null, type);
	}
}
