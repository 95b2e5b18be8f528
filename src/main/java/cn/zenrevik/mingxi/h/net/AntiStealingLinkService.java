/*
 * Resolves a song id into a playable SongUrl through a single shared instance. A getLink method
 * builds a query string. requestLink encrypts it and Base64-encodes it into the request URL, then
 * runs a download whose AntiStealingCallback fills the shared buffer and, on success, sets result
 * through parseLink. The result field is reset before each request and read back after the
 * download returns, so requests on one instance must not overlap.
 */
package cn.zenrevik.mingxi.h.net;

import cn.zenrevik.mingxi.http.DefaultResponseHandler;
import cn.zenrevik.mingxi.http.UrlDownloader;
import cn.zenrevik.mingxi.model.SongUrl;
import cn.zenrevik.mingxi.util.AppInfo;
import cn.zenrevik.mingxi.util.Base64Codec;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.CryptoUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.UmengStats;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public final class AntiStealingLinkService {
	private static AntiStealingLinkService instance = null;
	private final UrlDownloader loader = new UrlDownloader();
	/**
	 * Written by the callback's onFinish; null means no parsed link.
	 */
	SongUrl result = null;
	/**
	 * Exists only between the callback's onStart and onFinish.
	 */
	ByteArrayOutputStream buffer = null;
	private DefaultResponseHandler callback = new AntiStealingCallback(this);

	private AntiStealingLinkService()
	{
	}

	private SongUrl requestLink(String paramString)
	{
		
		try
		{
			result = null;
			Logger.log("AntiStealingLinkService", "url params: " + paramString);
			byte[] arrayOfByte = paramString.getBytes();
			// The query is turned into bytes with the platform default charset before encryption.
			byte[] encoded = CryptoUtil.encrypt(arrayOfByte, arrayOfByte.length, AppInfo.SECRET_KEY, AppInfo.SECRET_KEY_LENGTH);
			String str = "http://mobi.example/mobi.s?f=client&q=" + new String(Base64Codec.encode(encoded, encoded.length));
			Logger.log("AntiStealingLinkService", "encrypt url: " + str);
			loader.setResponseHandler(callback);
			int k = loader.download(str,0L,-1L);
			Logger.d("AntiStealingLinkService", "getRankList ret==" + k);
			// The download code is passed to the stats reporter after each request, whatever its
			// value.
			UmengStats.reportRequestError("ANTI_FAIL: ", k, str, true);
			// A nonzero download code discards any parsed result.
			if (k != 0)
			return null;
			return result;
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
			UmengStats.reportException("AntiStealingError: ", localException);
		}
		return null;
			
	}

	/**
	 * Expects newline-separated key=value lines that use only the keys format, bitrate, url and
	 * sig, in any order. Any other line, including a blank line between fields, rejects the whole
	 * response. For example, format=mp3, bitrate=128 and url=x on three lines yield a SongUrl with
	 * those values and no signature.
	 */
	SongUrl parseLink(byte[] paramArrayOfByte)
	{
		Logger.d("AntiStealingLinkService", "bytes size: " + paramArrayOfByte.length);
		String str = null;

		SongUrl localSongUrl = null;
		try
		{
			str = new String(paramArrayOfByte, "utf-8");
		}
		catch (UnsupportedEncodingException localUnsupportedEncodingException)
		{
			return localSongUrl;
		}
		
		Logger.d("AntiStealingLinkService", "asl: " + str);
		
		String[] arrayOfString = str.split("\\n|\\r\\n");
		int i = arrayOfString.length;
		
		// Fewer than three lines cannot hold the three required fields.
		if (i < 3)
			{
			Logger.log("AntiStealingLinkService", "get real url failed for lack of fields!");
			return null;
			}
			
		localSongUrl = new SongUrl();
		
		for (int j = 0; j < i; j++)
		{
			if (arrayOfString[j].startsWith("format="))
				{				
					localSongUrl.format = arrayOfString[j].substring("format=".length()).trim();
					continue;
				}
			if (arrayOfString[j].startsWith("bitrate="))
			
				{
					String str2 = arrayOfString[j].substring("bitrate=".length()).trim();
					try
					{
						localSongUrl.bitrate =  Integer.parseInt(str2);
					}
					catch (NumberFormatException localNumberFormatException)
					{
						Logger.logException(localNumberFormatException);
						// A bitrate that isn't an integer rejects the response.
						return null;
					}					
					continue;
				}
			if (arrayOfString[j].startsWith("url="))
			{				
			localSongUrl.url = arrayOfString[j].substring("url=".length()).trim();
			continue;
			}
			else if (arrayOfString[j].startsWith("sig="))
			{
			localSongUrl.signature = arrayOfString[j].substring("sig=".length()).trim();
			continue;
			}
			Logger.log("AntiStealingLinkService", "get real url failed for field incompatible with protocol!");
			return null;
			
		}

		// The signature is optional, but format, url and a nonzero bitrate are required.
		if ((localSongUrl.format.length() == 0) || (localSongUrl.bitrate == 0) || (localSongUrl.url.length() == 0))
			{				
			Logger.log("AntiStealingLinkService", "get real url failed for field invalid!");
			return null;			
			}
		
		return localSongUrl;
	}

	public static AntiStealingLinkService getInstance()
	{
		Logger.d("AntiStealingLinkService", "instance()");
		// Created on the first call and reused afterwards.
		if (instance == null)
			instance = new AntiStealingLinkService();
		
		return instance;
	}

	/**
	 * The quality string is sent as the sig parameter.
	 */
	public SongUrl getLinkByRid(int requestSongId, String requestQuality) {
		
		StringBuffer localStringBuffer = new StringBuffer();
		
		localStringBuffer.append(CommonUtil.buildStatParams());
		localStringBuffer.append("&type=convert_url2");
		localStringBuffer.append("&rid=");
		localStringBuffer.append(requestSongId);
		localStringBuffer.append("&sig=");
		localStringBuffer.append(requestQuality);
		
		return requestLink(localStringBuffer.toString());
	}

	public SongUrl getLinkByBitrate(int requestSongId, String requestBitrate, String requestQuality) {
	
		StringBuffer localStringBuffer = new StringBuffer();
		localStringBuffer.append(CommonUtil.buildStatParams());
		localStringBuffer.append("&type=convert_url2");
		localStringBuffer.append("&br=");
		localStringBuffer.append(requestBitrate);
		localStringBuffer.append(requestQuality);
		localStringBuffer.append("&rid=");
		localStringBuffer.append(requestSongId);
		localStringBuffer.append("&format=");
		localStringBuffer.append(requestQuality);
		return requestLink(localStringBuffer.toString());
	}
}
