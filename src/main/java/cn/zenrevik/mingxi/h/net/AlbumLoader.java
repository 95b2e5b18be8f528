/*
 * Loads an album's song list on a background thread, cache first. When the album's cached XML file
 * exists, it is parsed, tagged by the repository with download and playback state, and delivered;
 * if the file is at least three hours old, a network refresh follows. Without a cache file, the
 * network fetch runs at once and reports null when it yields no file. The constructor must run
 * first, because it builds the repository's parser and api and reads the album's stored sig. Every
 * step then works through the owner's result, file and sig fields.
 */
package cn.zenrevik.mingxi.h.net;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import cn.zenrevik.mingxi.model.Book;

class AlbumLoader implements Runnable {
	private ChapterListListener callback;
	private Book album;
	final ContentRepository owner;
	private List list;

	public AlbumLoader(final ContentRepository paramContentRepository,
			ChapterListListener paramChapterListListener, Book paramBook) {
		owner = paramContentRepository;
		list = null;
		callback = paramChapterListListener;

		this.album = paramBook;

		owner.init();
		// The sig stored under the album's unique key, or an empty string before any successful
		// fetch, is what run passes to the network call.
		this.owner.sig = cn.zenrevik.mingxi.util.PreferenceUtil.getStringWithDefault(album.getUniqueKey(),"");
	}

	/**
	 * Asks the api for the album's list with the given sig. On a result carrying an XML file, it
	 * stores the result's sourceUrl as the album's next sig and parses the cache file named by the
	 * cache key. plcb decides whether a result without a file is reported as null: true when
	 * nothing was delivered yet, false on a refresh after cached data went out.
	 */
	private void fetchAlbums(String plsig, boolean plcb)
			throws IOException, XmlPullParserException {
		
		this.owner.result = this.owner.api.getMusicList(album.type,
				album.tableId, plsig, album.getCacheKey(), album.digest);
		if ((this.owner.result != null)
				&& (this.owner.result.xmlFile != null)) {
			cn.zenrevik.mingxi.util.PreferenceUtil.putString(album.getUniqueKey(),
					this.owner.result.sourceUrl);
			this.owner.file = this.owner.getCacheFile(this.album.getCacheKey());
			InputStream localInputStream = new FileInputStream(
					this.owner.file);
			try {
				this.list = this.owner.parser.parseSongs(localInputStream,
						this.album);
			} finally {
				localInputStream.close();
			}
			this.owner.updateStatus(this.list);
			this.callback.onChaptersLoaded(this.list);
		} else if (plcb) {
			this.callback.onChaptersLoaded(null);
		}
	}

	/**
	 * One hour in milliseconds, 3,600,000; the other loaders multiply it by six for their refresh
	 * age.
	 */
	public static final long HOUR = 1000 * 60 * 60;

	public void run() {
		try {
			this.owner.file = this.owner.getCacheFile(album.getCacheKey());
			if (this.owner.file.exists()) {

				InputStream localInputStream = new FileInputStream(
						this.owner.file);
				try {
					this.list = this.owner.parser.parseSongs(
							localInputStream, album);
				} finally {
					localInputStream.close();
				}
				this.owner.updateStatus(this.list);
				this.callback.onChaptersLoaded(this.list);

				// Example: a file modified four hours ago is 14,400,000 ms old, at least 3 *
				// 3,600,000 = 10,800,000, so a refresh runs. The timestamp is reset before
				// fetching, so another run within three hours skips the refresh even if this fetch
				// throws.
				if (System.currentTimeMillis() - owner.file.lastModified() >= 3L * HOUR) {
					owner.file.setLastModified(System.currentTimeMillis());
					fetchAlbums(owner.sig, false);
				}
			} else {
					fetchAlbums(owner.sig, true);
			}

		} catch (Exception localException) {
			// Reached on parse or network errors; a list already delivered is not followed by
			// null (an empty list fails in updateStatus before it is delivered).
			if (list == null || list.isEmpty()) {
				callback.onChaptersLoaded(null);
			}
		}
	}
}
