/*
 * Loads one of two album rankings on a background thread, chosen once by the latest flag. The
 * latest list uses sig key "latest_sig", cache "latest_V2" and first argument 0; the hottest list
 * uses "hottest_sig", "hottest_V2" and 1. With no stored sig or no cache file, it fetches with an
 * empty sig and reports null on failure. Otherwise it delivers the parsed cache and refreshes it
 * when the file is at least six hours old. The flag also reaches parseAlbums, which fills new
 * chapter counts for the latest list and popularity for the hottest.
 */
package cn.zenrevik.mingxi.h.net;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

class RankLoader implements Runnable {
	private RankListListener callback;
	private boolean latest;
	private List list;
	final ContentRepository owner;

	public RankLoader(final ContentRepository paramContentRepository,
			RankListListener paramRankListListener, boolean paramBoolean) {
		owner = paramContentRepository;
		list = null;
		callback = paramRankListListener;

		latest = paramBoolean;

		owner.init();
		if (latest) {
			owner.sig = cn.zenrevik.mingxi.util.PreferenceUtil.getStringWithDefault("latest_sig","");
		} else {
			owner.sig = cn.zenrevik.mingxi.util.PreferenceUtil.getStringWithDefault("hottest_sig","");
		}
	}

	/**
	 * On an XML result, the sig key and cache name follow the flag; a result without a file
	 * reports null only when plcb is true.
	 */
	private void fetchRank(String plsig, boolean plcb)
			throws IOException, XmlPullParserException {
		if (latest) {
			owner.result = owner.api.getStoryList(0, plsig,"latest_V2", "");
		} else {
			owner.result = owner.api.getStoryList(1, plsig,"hottest_V2", "");
		}

		if ((owner.result != null) && (owner.result.xmlFile != null)) {
			if (latest) {
				cn.zenrevik.mingxi.util.PreferenceUtil.putString("latest_sig",owner.result.sourceUrl);
				owner.file = owner.getCacheFile("latest_V2");
			} else {
				cn.zenrevik.mingxi.util.PreferenceUtil.putString("hottest_sig",owner.result.sourceUrl);
				owner.file = owner.getCacheFile("hottest_V2");
			}

			InputStream localInputStream = new FileInputStream(owner.file);
			try {
				list = owner.parser.parseAlbums(localInputStream,latest);
			} finally {
				localInputStream.close();
			}
			callback.onRanksLoaded(list);
		} else if (plcb) {
			callback.onRanksLoaded(null);
		}
	}

	public void run() {
		try {
			// With no stored sig, the cache file is not looked at; the list is fetched with an
			// empty sig.
			if (owner.sig.equals("")) {
				fetchRank("", true);
			} else {
				if (latest) {
					owner.file = owner.getCacheFile("latest_V2");
				} else {
					owner.file = owner.getCacheFile("hottest_V2");
				}
				if (!owner.file.exists()) {
					fetchRank("", true);
				} else {
					InputStream localInputStream = new FileInputStream(
							owner.file);
					try {
						list = owner.parser.parseAlbums(localInputStream, latest);
					} finally {
						localInputStream.close();
					}
					callback.onRanksLoaded(list);
					// Example: a file 7 hours old is 25,200,000 ms, at least 21,600,000, so it is
					// refetched with the stored sig after its timestamp is reset to now.
					if (System.currentTimeMillis() - owner.file.lastModified() >= 6L * AlbumLoader.HOUR) {
						owner.file.setLastModified(System.currentTimeMillis());
						fetchRank(owner.sig, false);
					}
				}
			}
		} catch (Exception localException) {
			// A list already delivered is not followed by null.
			if (list == null) {
				callback.onRanksLoaded(null);
			}
		}
	}
}
