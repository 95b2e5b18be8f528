/*
 * Backs the screens' data requests in two ways. Synchronous database queries and updates report
 * through listener callbacks on the caller's thread. Four async loads each start a new thread
 * running a loader over a fresh repository, and the loader calls back on that thread. Loaders work
 * through the package-private parser, api, result, file and sig fields, and init must run before
 * parser or api is used. Cached XML is named key plus ".xml" in the XML cache directory, except
 * the local directory list, which is read into a static list.
 */
package cn.zenrevik.mingxi.h.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import cn.zenrevik.mingxi.h.cache.CacheType;
import cn.zenrevik.mingxi.database.MusicDatabase;
import cn.zenrevik.mingxi.download.DownloadManager;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.DownloadTask;
import cn.zenrevik.mingxi.model.RecordInfo;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.model.XmlParseResult;
import cn.zenrevik.mingxi.library.FavoriteManager;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.AppInfo;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.PreferenceUtil;
import cn.zenrevik.mingxi.util.StringUtil;

/**
 * Facade over the database, the XML cache directory and the loader threads. Each loader gets an
 * instance of its own, so its parser, api, result, file and sig are not shared with another load.
 */
public class ContentRepository {

	private MusicDatabase db = MusicDatabase.getInstance();

	XmlResponseParser parser;

	StoryHttpService api;

	XmlParseResult result;

	File file;

	/**
	 * Static, so every repository shares the parsed local list. It stays null, and loadLocalList
	 * looks again on each call, until the file exists and parses.
	 */
	private static List localList = null;

	/**
	 * Filled from preferences by a loader's constructor and passed to its later refresh fetch.
	 */
	String sig;


	/**
	 * Example: "category_V2" maps to category_V2.xml in the XML cache directory; the directory
	 * path is looked up on each call.
	 */
	File getCacheFile(final String fileName) {
		File dir = new File(AppInfo.getInstance().getDirPath(CacheType.XML));
		return new File(dir, fileName + ".xml");
	}

	// 0: not downloaded, 1: downloading, 2: finished
	void updateStatus(List<Song> songs) {
		if (songs != null) {
			HashSet<Integer> ridsSet = db.getRidSet(songs.get(0).bookId);
			HashSet<Integer> orderedSet = db.getFinishedRidSet(songs.get(0).bookId);
			for (Song song : songs) {
				if (ridsSet.contains(song.rid)) {
					if (orderedSet.contains(song.rid)) {
						song.loadStatus = 2;
					} else {
						song.loadStatus = 1;
					}
				} else {
					song.loadStatus = 0;
				}
				if (song.rid == PlayQueue.mRid) {
					song.playing = true;
				}
				
				if(PlayQueue.mErrorList.contains(song.rid)){
					song.hasError = true;
				}else{
					song.hasError =false;
				}
			}
		}
	}

	/**
	 * Gives this repository a new parser and api; loader constructors and loadAlbum call it before
	 * any parse or fetch.
	 */
	final void init() {
		parser = new XmlResponseParser();
		api = new StoryHttpService();
	}

	public final List getRecentPlays() {
		return db.getRecents();
	}

	/**
	 * Reads only the cache and makes no network call. A missing file or a parse failure is printed
	 * and yields null. An empty parsed list makes updateStatus throw, which is caught, so the
	 * empty list is returned.
	 */
	public final List loadAlbum(Book book) {

		List<Song> songs = null;

		try {
			init();

			File file = getCacheFile(book.getCacheKey());
			InputStream is = new FileInputStream(file);
			try {
				songs = parser.parseSongs(is, book);
			} finally {
				is.close();
			}
			updateStatus(songs);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return songs;
	}

	public final void unsaveBook(int index) {
		FavoriteManager.getInstance().removeFavorite(index);
	}

	/**
	 * Reports true only when the update by book id succeeds and, for a nonzero songId, the load
	 * status update to 1 succeeds as well. The callback runs on the caller's thread.
	 */
	public final void setTasksStatus(final int bookId, int songId, int status, final DetailListener callback) {

		boolean result = false;

		result = db.updateStatusByTid(bookId, status);
		if (songId != 0) {
			boolean success = db.updateLoadStatus(songId, AppConstants.LOAD_START);
			result = result && success;
		}

		callback.onDetailStatus(result);
	}

	public final void setBookStartTime(final int bookId, long size) {
		db.insertBookStartTime(bookId, size);
	}

	/**
	 * A songId of 0 clears every recent entry instead of removing one; the callback gets whatever
	 * the database call returns.
	 */
	public final void removeRecent(int songId, final RecentChangeListener callback) {

		if (songId != 0) {
			callback.onRecentsChanged(db.removeRecentByRid(songId));
		} else {
			callback.onRecentsChanged(db.clearRecent());
		}
	}

	/**
	 * When no task exists for the rid, nothing happens and the callback is not called. The file is
	 * deleted only for a non-empty format and when the preference allows it, true by default; the
	 * row is removed either way.
	 */
	public final void deleteTask(int taskId, final DetailListener callback) {

		DownloadTask taskDetail = db.getLoadDetailByRid(taskId);
		if (taskDetail != null) {

			boolean deleteFile = PreferenceUtil.getBoolean("sp_del_download_with_file", true);
			if (taskDetail.format != null && !taskDetail.format.equals("") && deleteFile) {
				deleteFile(taskDetail);
			}
			callback.onDetailStatus(db.removeLoadDetailByRid(taskId));
		}
	}

	/**
	 * A null album starts no thread, and the callback is never called.
	 */
	public final void loadAlbumAsync(Book album, ChapterListListener callback) {
		if (album != null) {
			AlbumLoader t = new AlbumLoader(new ContentRepository(), callback, album);
			new Thread(t).start();
		}
	}

	/**
	 * There is no null check here; the loader's constructor reads the category's fields on the
	 * caller's thread.
	 */
	public final void loadCategoryAsync(RecordInfo category, CategoryItemsListener callback) {
		CategoryDetailLoader t = new CategoryDetailLoader(new ContentRepository(), category, callback);
		new Thread(t).start();
	}


	public final void deleteFile(DownloadTask load) {
		String path = CommonUtil.getSongPath(load);
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * The in-memory status is set before the database write, so when the write fails the object
	 * keeps the new status and the callback is skipped.
	 */
	public final void updateTaskState(DownloadTask load, int loadStatus, final DetailListener callback) {
		load.status = loadStatus;
		boolean result = db.updateLoadStatus(load.rid, loadStatus);
		if (result) {
			callback.onDetailLoaded(load);
		}
	}

	public final void loadCategories(CategoryListListener callback) {		
		CategoryLoader t = new CategoryLoader(new ContentRepository(), callback);
		new Thread(t).start();
	}

	public final void clearSearchHistory(final SearchHistoryListener callback) {		
		callback.onSearchHistoryChanged(db.clearLocalSearch());
	}

	/**
	 * isLatest picks the latest or the hottest list, each with its own sig key and cache file.
	 */
	public final void loadRank(RankListListener callback, boolean isLatest) {		
		RankLoader t = new RankLoader(new ContentRepository(), callback, isLatest);
		new Thread(t).start();
	}

	public final void loadRecents(RecentListListener callback) {		
		if (callback != null) {
			callback.onRecentsLoaded(db.getRecents());
		}
	}

	public final List getSearchHistory() {		
		return db.getLocalSearches();
	}

	public final void addSearchHistory(String query, final SearchHistoryListener callback) {	
		callback.onSearchHistoryChanged(db.addLocalSearch(query));
	}


	/**
	 * Applies deleteTask's file rule to each task of the book, then removes all of the book's rows
	 * in one call. A null task list skips the callback.
	 */
	public final void deleteTasks(int bookId, final DetailListener callback) {

		List<DownloadTask> loadDetails = db.getLoadDetailsByTid(bookId);
		if (loadDetails != null) {

			boolean deleteFile = PreferenceUtil.getBoolean("sp_del_download_with_file", true);

			for (DownloadTask loadDetail : loadDetails) {
				if(!StringUtil.isEmpty(loadDetail.format)){

					if (deleteFile) {
						deleteFile(loadDetail);
					}
				}
			}
			callback.onDetailStatus(db.removeLoadDetailsByTid(bookId));
		}
	}

	public final boolean isSaved(Book book) {
		return book != null ? db.hasFavorite(book.tableId) : false;
	}

	public final void searchAsync(String keyword, SearchResultListener callback) {
		SearchLoader t = new SearchLoader(new ContentRepository(), callback, keyword);
		new Thread(t).start();
	}

	/**
	 * A non-null selectedSong takes precedence and is added alone. Otherwise a null or empty list
	 * returns without a callback. Each task takes the Book's tableId, display title and type plus
	 * the song's rid, name, artist and duration, with the remaining fields zero or empty.
	 */
	public final void createDownloadTasks(List<Song> selectedSongs, Song selectedSong, Book song, final TasksAddedListener callback) {

		boolean added = true;

		if (selectedSong != null) {
			DownloadTask load =
					new DownloadTask(song.tableId, selectedSong.rid, song.getDisplayTitle(), selectedSong.name, 0, 0, 0, "", 0, "", selectedSong.artist,
							selectedSong.duration, song.type);
			added = DownloadManager.getInstance().addTask(load);
		} else {

			if (selectedSongs == null || selectedSongs.size() == 0) {
				return;
			}

			List<DownloadTask> loads = new ArrayList<DownloadTask>();

			for (Song songDetail : selectedSongs) {
				DownloadTask load = new DownloadTask(song.tableId, songDetail.rid, song.getDisplayTitle(), songDetail.name, 0, 0, 0, "", 0, "", songDetail.artist, songDetail.duration, song.type);
				loads.add(load);
			}

			added = DownloadManager.getInstance().addTasks(loads);
		}

		if (added) {
			callback.onTasksAdded(true);
		} else {
			callback.onTasksAdded(false);
		}

	}

	public final long getBookStartTime(int bookId) {
		return db.getStartTime(bookId);
	}

	public final List getSavedBooks() {
		return db.getFavorites();
	}


	public final void removeBookStartTime(int bookId) {
		db.deleteBookStartTime(bookId);
	}

	public final void saveBook(Book book) {
		FavoriteManager.getInstance().addFavorite(book);
	}

	public final List getDownloadBooks() {
		return db.getDirs();
	}

	/**
	 * Fills in each task's progress and repairs stale states in the database before sorting by
	 * DownloadTask's natural order. A null or empty list is returned as it is.
	 */
	public final List getTasksSorted(int bookId) {

		List<DownloadTask> details = db.getLoadDetailsByTid(bookId);

		if (details == null || details.size() == 0) {
			return details;
		}

		for (DownloadTask detail : details) {

			long totalSize = detail.fileLength;
			long loadedSize = detail.downLength;
			// The status as found; a task marked finished below is not reset as a loading one.
			int loadStatus = detail.status;

			// Progress is a whole percent: 3,000,000 of 12,000,000 bytes gives
			// 100*3,000,000/12,000,000 = 25. Multiplying first keeps the fraction, and the zero
			// checks rule out dividing by zero.
			if(totalSize == 0 || loadedSize == 0){
				detail.progress = 0;
			}else{
				// Equal sizes mean every byte arrived, so a task stored in another state is marked
				// finished both in memory and in the database.
				if (totalSize == loadedSize) {
					if (detail.status != AppConstants.LOAD_FINISH) {
						detail.status = loadStatus = AppConstants.LOAD_FINISH;
						db.updateLoadStatus(detail.rid, AppConstants.LOAD_FINISH);
					}
				}
				detail.progress = (int) (100*loadedSize/ totalSize);
			}

			// a task left in the loading state is reset unless it is the current one
			if (loadStatus == AppConstants.LOAD_START) {
				// With AppConstants.RID at 0, every loading task goes back to waiting; otherwise
				// only the task whose rid equals RID keeps its state.
				if (AppConstants.RID == 0) {
					detail.status = AppConstants.LOAD_WAIT;
					db.updateLoadStatus(detail.rid, AppConstants.LOAD_WAIT);
				} else {
					if (detail.rid == AppConstants.RID) {

					} else {
						detail.status = AppConstants.LOAD_WAIT;
						db.updateLoadStatus(detail.rid, AppConstants.LOAD_WAIT);
					}
				}
			}
		}
		Collections.sort(details);
		return details;
	}

	public final int countTasks(int bookId) {
		List<DownloadTask> details = db.getLoadDetailsByTid(bookId);
		if (details != null) {
			return details.size();
		}
		return 0;
	}
	
	/**
	 * Parses the file "local_V2", which has no .xml suffix, into the static list and replaces this
	 * instance's parser. A missing file leaves the list null, and a parse failure returns null.
	 */
	public final synchronized   List loadLocalList(){
		if(localList == null){
			try {
				InputStream is = null;
				parser = new XmlResponseParser();
				File dir = new File(AppInfo.getInstance().getDirPath(CacheType.XML));
				File file = new File(dir , "local_V2");
				if (file.exists()) {
					is = new FileInputStream(file);
					try {
						localList = parser.parseDirs(is);
					} finally {
						is.close();
					}
					
				}
			} catch (Exception e) {
				Logger.debug("test","Exception");
				e.printStackTrace();
				return null;
			}
		}
		return localList;		
	}
}
