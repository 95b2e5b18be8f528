/*
 * Runs one keyword search on a background thread and reports through onSearchLoaded. A list with
 * false means results; null with true means the response file was empty or held no entries; null
 * with false means a missing result or an exception. Every search reads its results from the same
 * cache name, "result_V2".
 */
package cn.zenrevik.mingxi.h.net;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

class SearchLoader implements Runnable {
	private SearchResultListener callback;
	private String keyword;
	final ContentRepository owner;

	public SearchLoader(final ContentRepository paramContentRepository,
			SearchResultListener paramSearchResultListener, String paramString) {
		owner = paramContentRepository;
		callback = paramSearchResultListener;
		keyword = paramString;
		owner.init();
	}

	public void run() {
		try {
			Log.e("STest",keyword);
			owner.result = owner.api.searchStories(keyword,"result_V2", "");
			if ((owner.result != null) && (owner.result.xmlFile != null)) {
				owner.file = owner.getCacheFile("result_V2");
				// An empty file counts as no results, reported with true before any parse is
				// tried.
				if (owner.file.length() <= 0L) {
					callback.onSearchLoaded(null, true);
					return;
				}
				InputStream localInputStream = new FileInputStream(owner.file);
				List localArrayList;
				try {
					localArrayList = owner.parser
							.parseSongLists(localInputStream);
				} finally {
					localInputStream.close();
				}
				if (localArrayList.size() == 0) {
					callback.onSearchLoaded(null, true);
					return;
				}
				callback.onSearchLoaded(localArrayList, false);
				return;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
			callback.onSearchLoaded(null, false);
			return;
		}
		// Reached when the api returns null or a result without an XML file.
		callback.onSearchLoaded(null, false);
	}
}
