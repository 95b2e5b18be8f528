/*
 * Background task started by InitiateFragmentActivity that loads the client IP details, publishes
 * them in AppConstants and keeps a copy in preferences. When the fetch returns null, the last
 * saved values are restored instead, defaulting to authorized and to empty strings.
 */
package cn.zenrevik.mingxi.view;

import cn.zenrevik.mingxi.model.DirectoryItem;
import cn.zenrevik.mingxi.h.net.IpDomainService;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.PreferenceUtil;

class IpInfoFetcher implements Runnable {
	final InitiateFragmentActivity activity;

	IpInfoFetcher(InitiateFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			DirectoryItem ip = new IpDomainService().fetchIpDomain();
			if (ip != null) {
				AppConstants.IP_AUTHORIZED = ip.checked;
				AppConstants.IP_DOMAIN = ip.path;
				AppConstants.IP_CLIENT_IP = ip.name;

				PreferenceUtil.putBoolean("sp_ip_authorized", ip.checked);
				PreferenceUtil.putString("sp_ip_domain", ip.path);
				PreferenceUtil.putString("sp_ip_client_ip", ip.name);
			} else {
				AppConstants.IP_AUTHORIZED = PreferenceUtil.getBoolean("sp_ip_authorized", true);
				AppConstants.IP_DOMAIN = PreferenceUtil.getStringWithDefault("sp_ip_domain", "");
				AppConstants.IP_CLIENT_IP = PreferenceUtil.getStringWithDefault("sp_ip_client_ip", "");
			}
			Logger.print("InitiateFragmentActivity", ",ip=" + AppConstants.IP_AUTHORIZED + AppConstants.IP_CLIENT_IP + AppConstants.IP_DOMAIN);
		} catch (Exception e) {
			// An exception from the fetch skips both branches, leaving the AppConstants fields as
			// they were.
			e.printStackTrace();
		}
	}
}
