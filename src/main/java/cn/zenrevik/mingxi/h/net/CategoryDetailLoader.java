/*
 * Loads the items of one category on a background thread, keyed by the category's level and extra
 * joined into one string. An empty stored sig or a missing cache file leads straight to a network
 * fetch with an empty sig. Otherwise the cached XML is parsed and delivered at once, then
 * refetched with the stored sig when it is at least six hours old. The constructor prepares the
 * owner's parser and api and reads the sig, so it must come before run.
 */
package cn.zenrevik.mingxi.h.net;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import cn.zenrevik.mingxi.model.RecordInfo;

class CategoryDetailLoader implements Runnable {
	private CategoryItemsListener callback;
	private RecordInfo category;
	final ContentRepository owner;
	private String key;
	private List list;

	public CategoryDetailLoader(final ContentRepository paramContentRepository,RecordInfo paramRecordInfo, CategoryItemsListener paramCategoryItemsListener) {
		owner = paramContentRepository;
		list = null;
		callback = paramCategoryItemsListener;
		owner.init();
		category = paramRecordInfo;
		// String concatenation, not a sum: level 5 and extra "ab" give "5ab". That string is both
		// the preference key for the sig and the cache file name.
		key = (category.level + category.extra);
		owner.sig = cn.zenrevik.mingxi.util.PreferenceUtil.getStringWithDefault(this.key,"");
	}

	/**
	 * On an XML result, the new sourceUrl becomes the stored sig, and the freshly written cache
	 * file is parsed and delivered. Without one, null is delivered only when plcb is true, so a
	 * failed refresh leaves the list already delivered in place.
	 */
	private void fetchSongs(String plsig, boolean plcb)
			throws IOException, XmlPullParserException {
		owner.result = owner.api.getSubList(category.level,
				plsig, key, category.extra);

		if ((owner.result != null) && (owner.result.xmlFile != null)) {
			cn.zenrevik.mingxi.util.PreferenceUtil.putString(key,owner.result.sourceUrl);
			owner.file = owner.getCacheFile(key);
			InputStream localInputStream = new FileInputStream(owner.file);
			try {
				list = owner.parser.parseItems(localInputStream);
			} finally {
				localInputStream.close();
			}
			callback.onCategoryItemsLoaded(list);
		} else if (plcb) {
			callback.onCategoryItemsLoaded(null);
		}
	}

	public void run() {
		try {
			if (owner.sig.equals("")) {// not exist
										// ,first open app
				fetchSongs("", true);
			} else {
				owner.file = owner.getCacheFile(key);
				if (!owner.file.exists()) {
					fetchSongs("", true);
				} else {
					InputStream localInputStream = new FileInputStream(
							owner.file);
					try {
						list = owner.parser
								.parseItems(localInputStream);
					} finally {
						localInputStream.close();
					}
					callback.onCategoryItemsLoaded(list);
					// Six hours is 21,600,000 ms; the file's timestamp moves to now before the
					// refetch.
					if (System.currentTimeMillis() - owner.file.lastModified() >= 6L * AlbumLoader.HOUR) {
						owner.file.setLastModified(System
								.currentTimeMillis());
						fetchSongs(owner.sig, false);
					}
				}
			}
		} catch (Exception localException) {
			// A list already delivered is not followed by null when the background refresh throws.
			if (list == null) {
				callback.onCategoryItemsLoaded(null);
			}
		}
	}
}
