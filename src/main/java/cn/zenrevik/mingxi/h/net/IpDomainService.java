/*
 * Fetches the IP and domain record from the search service. The constructor binds one
 * IpDomainCallback to the downloader, and fetchIpDomain clears result, downloads, and returns what
 * the callback parsed.
 */
package cn.zenrevik.mingxi.h.net;

import cn.zenrevik.mingxi.http.UrlDownloader;
import cn.zenrevik.mingxi.model.DirectoryItem;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.NetworkUtil;

public class IpDomainService {

	private final UrlDownloader loader = new UrlDownloader();
	DirectoryItem result;

	public IpDomainService() {
		loader.setResponseHandler(new IpDomainCallback(this));
		result = null;
	}

	public final DirectoryItem fetchIpDomain() {
		// Requires a mounted SD card with more than 10 MB free and an available network; otherwise
		// it returns null without sending a request.
		if (CommonUtil.isSdCardMounted()
				&& (CommonUtil.getAvailableSdSizeMb() > 10)
				&& (NetworkUtil.isNetworkAvailable())) 
		{
			this.result = null;
			StringBuffer localStringBuffer = new StringBuffer();

			localStringBuffer.append(CommonUtil.buildStatParams());
			localStringBuffer.append("&type=ipdomain");
			String url = CommonUtil.buildSearchUrl(localStringBuffer.toString());
			Logger.trace("IpDomainService", "url=" + url);
        
        	int ret = loader.download(url, 0L, -1L);
			Logger.trace("IpDomainService", "IpDomain ret=" + ret);
		
			if (ret != 0)
				return null;
		
			return result;
		}

		return null;
	}
}
