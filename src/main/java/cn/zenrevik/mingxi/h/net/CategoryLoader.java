/*
 * Loads the top-level category list on a background thread, using the fixed preference key
 * "category_sig" for the sig and the cache name "category_V2". With no stored sig or no cache
 * file, it fetches with an empty sig and reports null when nothing comes back. Otherwise it parses
 * and delivers the cache, then refreshes from the network when the file is at least six hours old;
 * a failed refresh does not report null.
 */
package cn.zenrevik.mingxi.h.net;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

class CategoryLoader implements Runnable {
	private CategoryListListener callback;
	private List list;
	final ContentRepository owner;

	public CategoryLoader(final ContentRepository paramContentRepository, CategoryListListener paramCategoryListListener) {
		owner = paramContentRepository;
		list =null;
		callback = paramCategoryListListener;
		owner.init();
		owner.sig = cn.zenrevik.mingxi.util.PreferenceUtil.getStringWithDefault("category_sig", "");	
	}

	private void fetchCategories(String plsig, boolean plcb)
			throws IOException, XmlPullParserException {
		// Passes 2 as the first argument, where the rank loader passes 0 or 1 for its two lists.
		owner.result = owner.api.getStoryList(2, plsig, "category_V2", "");
		if ((owner.result != null) && (owner.result.xmlFile != null)) {
			// Storing a non-empty sourceUrl lets a later run with the cache file present parse it
			// first instead of fetching.
			cn.zenrevik.mingxi.util.PreferenceUtil.putString("category_sig", owner.result.sourceUrl);
			owner.file = owner.getCacheFile("category_V2");
			InputStream localInputStream = new FileInputStream(owner.file);
			try {
				list = owner.parser.parseCategories(localInputStream);
			} finally {
				localInputStream.close();
			}
			callback.onCategoriesLoaded(list);
		} else if (plcb) {
			callback.onCategoriesLoaded(null);
		}

	}

	public void run() {
		try {
			if (owner.sig.equals("")) {// first open app load
				// owner.sig is empty on this branch, so this is the same as the empty-sig fetch
				// below.
				fetchCategories(owner.sig, true);
			} else {
				// not first open app after first
				// get sig from pref
				owner.file = owner.getCacheFile("category_V2");
				if (!owner.file.exists()) {
					// if cache file not exist check again
					fetchCategories("", true);
				} else {
					InputStream localInputStream = new FileInputStream(
							owner.file);
					try {
						list = owner.parser
								.parseCategories(localInputStream);
					} finally {
						localInputStream.close();
					}
					callback.onCategoriesLoaded(list);
					if (System.currentTimeMillis() - owner.file.lastModified() >= 6L * AlbumLoader.HOUR) {
						owner.file.setLastModified(System
								.currentTimeMillis());
						fetchCategories(owner.sig, false);
					}
				}
			}
		} catch (Exception localException) {
			// An exception during a background refresh also ends here; a list already delivered
			// is not followed by null.
			if (list == null) {
				callback.onCategoriesLoaded(null);
			}
		}
	}
}
