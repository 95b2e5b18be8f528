/*
 * Stores favorites, download directories, download rows, per-book start times, recently played
 * entries, search keywords and a separate play-load table in SQLite through one shared helper.
 * Most public methods take the instance monitor and then the dbHelper monitor, get the writable
 * database, run a query, insert, update or delete, and map rows to and from model objects. Each
 * table has a paired toValues/cursorTo helper, and the two must name the same columns. Methods
 * that return a List give null, not an empty list, when no rows match or the query throws. The
 * first getInstance call also copies legacy data in once, guarded by a stored preference flag.
 */
package cn.zenrevik.mingxi.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.BookDetail;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.model.DownloadTask;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Lock order throughout is the instance monitor first (synchronized methods), then the static
 * dbHelper monitor. Nested calls, such as addRecent into removeRecentByTid or
 * removeLoadDetailByRid into getLoadDetailsByTid, re-enter both monitors on the same thread.
 */
public class MusicDatabase {

	/**
	 * Assigned once inside getInstance and returned by every later call.
	 */
	private static MusicDatabase instance;
	/**
	 * Static, so every synchronized (dbHelper) block in the class locks the same object, whichever
	 * MusicDatabase reference the caller holds.
	 */
	private static MingxiDbHelper dbHelper;
	
	/**
	 * Schema version handed to the helper constructor when the helper is first created.
	 */
	public static final int DB_VERSION = 9;
	
	public static synchronized MusicDatabase getInstance(){
		// Both fields must still be null, so construction and the legacy import happen only on the
		// first call.
		if(instance==null && dbHelper==null){
			dbHelper = new MingxiDbHelper(DB_VERSION);
			// instance is set before importLegacyData runs, because that import calls
			// getInstance() repeatedly. This static synchronized method is reentrant on the same
			// thread, so those calls return this object instead of building another.
			instance = new MusicDatabase();
			// importLegacyData catches its own exceptions, so the flag is written even if one
			// import section fails, and the import is not retried on later starts.
			boolean hasImport = PreferenceUtil.getBoolean("DB_HAS_IMPORT", false);
			if(!hasImport){
				importLegacyData();
				PreferenceUtil.putBoolean("DB_HAS_IMPORT", true);
			}
		}
		return instance;
	}
	
	/**
	 * Favorite start
	 */
	private ContentValues favoriteToValues(Book book) {
		// favorite_artist carries subtitle and favorite_listen carries popularity.
		// cursorToFavorite reads the same names back, so renaming a column means changing both
		// methods.
		ContentValues values = new ContentValues();
		values.put("favorite_book_id", book.tableId);
		values.put("favorite_type", book.type);
		values.put("favorite_count", book.count);
		values.put("favorite_title", book.title);
		values.put("favorite_artist", book.subtitle);
		values.put("favorite_listen", book.popularity);
		values.put("favorite_imgurl", book.imageUrl);
		values.put("favorite_summary", book.summary);
		return values;
	}
	
	/**
	 * A column absent from the result comes back as -1 for numbers and null for text, through the
	 * column helpers, not as 0 or an empty string.
	 */
	private Book cursorToFavorite(final Cursor cursor) {
		Book book = new Book();
		book.tableId = getIntColumn(cursor, "favorite_book_id");
		book.type = getIntColumn(cursor, "favorite_type");
		book.title = getStringColumn(cursor, "favorite_title");
		book.subtitle = getStringColumn(cursor, "favorite_artist");
		book.summary = getStringColumn(cursor, "favorite_summary");
		book.imageUrl = getStringColumn(cursor, "favorite_imgurl");
		book.popularity = getIntColumn(cursor, "favorite_listen");
		book.count = getIntColumn(cursor, "favorite_count");
		return book;
	}
	
	/*
	 * 添加收藏
	 */
	public final synchronized boolean addFavorite(Book book){
		if(book==null) return false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Duplicates are judged only by favorite_book_id, so two books sharing a tableId count
			// as one favorite.
			String where = "favorite_book_id="
					+ book.tableId;
			Cursor cursor = null;
			try {
				cursor = db.query("android_favorite", null,
						where, null, null, null, null);
				// Inserts only when no row has this book id. An existing favorite keeps its stored
				// fields and is not refreshed from the book passed in.
				if (cursor == null || cursor.getCount() <= 0) {
					ContentValues values = favoriteToValues(book);
					db.insert("android_favorite", null,
							values);
				} else {
					cursor.close();
					cursor = null;
				}
				// Returns true both when a row was inserted and when the favorite already existed.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return false;
	}
	
	/*
	 * 取消收藏
	 */
	public final synchronized boolean removeFavorite(int id){
		// An id of 0 is rejected before the table is touched.
		if(id==0) return false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				String where = "favorite_book_id=" + id;
				// Deletes every row with this book id, and still returns true when no row matched.
				db.delete("android_favorite", where, null);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/*
	 * 是否有收藏
	 */
	public final synchronized boolean hasFavorite(int id){
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = null;
			try {
				String where = "favorite_book_id"
						+ "=" + id;
				cursor = db.query("android_favorite", null,
						where, null, null, null, null);
				// Any number of matching rows above zero counts as a favorite.
				if (cursor != null && cursor.getCount() > 0) 
					return true;
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return false;
	}
	
	/*
	 * 获取收藏列表
	 */
	@SuppressWarnings("rawtypes")
	public final synchronized List getFavorites(){
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			List<Book> favorites = null;
			Cursor cursor = null;
			try {
				// Sorted by _id descending, so the highest _id comes first.
				cursor = db.query("android_favorite", null, null, null, null, null, " _id DESC");
				// An empty table leaves favorites null, so callers must check for null, not for an
				// empty list.
				if (cursor != null && cursor.getCount() >= 1) {
					favorites = new ArrayList<Book>();
					while (cursor.moveToNext()) {
						Book book = cursorToFavorite(cursor);
						favorites.add(book);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception partway through the loop discards the rows already read and returns
				// null.
				favorites = null;
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
			return favorites;
		}
	}
	
	/**
	 * Favorite end
	 */
	
	
	/**
	 * Dir start
	 */
	
	private ContentValues dirToValues(BookDetail dir) {
		// Writes only name, tid and artist. The image, digest, count, hot, type and update-index
		// columns that cursorToDir reads are not set here.
		ContentValues values = new ContentValues();
		values.put("load_dir_name", dir.title);
		values.put("load_dir_tid", dir.tableId);
		values.put("load_dir_artist", dir.subtitle);
		return values;
	}

	/**
	 * Reads more columns than dirToValues writes, so those fields hold whatever the stored row
	 * has, or -1/null when a column is absent from the result.
	 */
	private BookDetail cursorToDir(final Cursor cursor) {
		BookDetail dir = new BookDetail();
		dir.tableId = getIntColumn(cursor, "load_dir_tid");
		dir.title = getStringColumn(cursor, "load_dir_name");
		dir.subtitle = getStringColumn(cursor, "load_dir_artist");
		dir.imageUrl = getStringColumn(cursor, "load_dir_img");
		dir.digest = getStringColumn(cursor, "load_dir_digest");
		dir.count = getIntColumn(cursor, "load_dir_count");
		dir.popularity = getIntColumn(cursor, "load_dir_hot");
		dir.type = getIntColumn(cursor, "load_dir_type");
		dir.newChapter = getIntColumn(cursor, "load_dir_updateindex");
		// missing type is derived from the id range
		if (dir.type == 0) {
			// With type 0, tableId 999999 becomes BOOKTYPE_ALBUM and 1000000 becomes
			// BOOKTYPE_SONGLIST. A type column absent from the result yields -1 from getIntColumn
			// and skips this fallback, so only a stored 0 triggers it.
			if (dir.tableId < 1000000)
				dir.type = AppConstants.BOOKTYPE_ALBUM;
			else
				dir.type = AppConstants.BOOKTYPE_SONGLIST;
		}
		return dir;
	}
	
	public final synchronized BookDetail getDirByTid(int tid) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = null;
			String where = "load_dir_tid=" + tid;
			try {
				cursor = db.query("android_dir_load_table", null, where, null, null, null, null);
				// No directory with this tid gives null.
				if (cursor == null || cursor.getCount() < 1) 
					return null;
				// If several rows share the tid, only the first one the cursor returns is mapped.
				if(cursor.moveToNext()){
					BookDetail dir = cursorToDir(cursor);
					return dir;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
			return null;
	}
	
	/*
	 * 获取目录
	 */
	
	@SuppressWarnings("rawtypes")
	public final synchronized List getDirs(){
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			List<BookDetail> list = null;
			Cursor cursor = null;
			try {
				// Highest _id first, the same order getFavorites uses.
				cursor = db.query("android_dir_load_table", null, null, null, null, null, " _id DESC");
				if (cursor != null && cursor.getCount() >= 1) {
					list = new ArrayList<BookDetail>();
					while (cursor.moveToNext()) {
						BookDetail dir = cursorToDir(cursor);
						list.add(dir);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
			return list;
		}
	}

	/*
	 * 增加目录（已存在则不变）
	 */
	private synchronized boolean addDirIfAbsent(BookDetail dir) {
		if(dir==null) return false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String where = "load_dir_tid="
					+ dir.tableId;
			Cursor cursor = null;
			try {
				cursor = db.query("android_dir_load_table", null,
						where, null, null, null, null);
				// Inserts only when no row has this tid. A second call with the same tid but a new
				// title leaves the stored title unchanged.
				if (cursor == null || cursor.getCount() <= 0) {
					cursor.close();
					cursor = null;
					ContentValues values = dirToValues(dir);
					db.insert("android_dir_load_table", null, values);
				} else {
					cursor.close();
					cursor = null;
				}
				// True whether the directory was inserted or already present.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return false;
	}
	
	/*
	 * 删除指定目录
	 */
	private synchronized boolean deleteDirByTid(int tid){
		// A tid of 0 is rejected without deleting anything.
		if(tid==0) return false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				String where = "load_dir_tid=" + tid;
				// Also called by removeLoadDetailByRid and removeLoadDetailsByTid while their
				// transaction is open, so the delete commits or rolls back with their row deletes.
				db.delete("android_dir_load_table", where, null);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * Dir end
	 */
	
	
	/**
	 * Load start
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private HashSet queryRidSet(SQLiteDatabase db, String where) {
		// Does not lock on its own, so callers hold the dbHelper monitor. It returns an empty set,
		// never null, when nothing matches or the query throws, and the set holds the rids as
		// boxed Integers.
		HashSet set = new HashSet();
		Cursor cursor = null;
		try {
			cursor = db.query("android_load_detail", null,
					where, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int rid = getIntColumn(cursor, "load_detail_rid");
					set.add(rid);
				}
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return set;
	}
	
	/**
	 * Synchronized only on dbHelper, not on the instance. It returns null only if getting the
	 * database throws, and an empty set when the tid has no rows.
	 */
	@SuppressWarnings("rawtypes")
	public final HashSet getRidSet(int tid) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			HashSet set = null;
			try {
				db = dbHelper.getWritableDatabase();
				String where = "load_detail_tid="
						+ tid;
				set = queryRidSet(db, where);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the database handle it obtained once the rid set has been read.
				if (db != null)
					db.close();
				db = null;
			}
			return set;
		}
	}

	@SuppressWarnings("rawtypes")
	public final HashSet getFinishedRidSet(int tid) {
		synchronized (dbHelper) {
			SQLiteDatabase db = null;
			HashSet set = null;
			try {
				db = dbHelper.getWritableDatabase();
				String where = "load_detail_tid="
						+ tid + " AND load_detail_status = '2'";
				set = queryRidSet(db, where);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
				db = null;
			}
			return set;
		}
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	public final synchronized boolean addLoadDetails(List list) {
		// A null or empty list returns false with nothing written.
		if(list==null || list.size()<=0) return false;
		synchronized (dbHelper) {
			// The first task's tid and directory stand for the whole list. Rids are deduplicated
			// only against stored rows of that tid.
			int tid = ((DownloadTask) list.get(0)).tableId;
			BookDetail dir = new BookDetail();
			dir.title = ((DownloadTask) list.get(0)).directory;
			dir.tableId = tid;
			// Runs before beginTransaction, so a directory row added here stays even if the detail
			// inserts below are rolled back.
			addDirIfAbsent(dir);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String where = "load_detail_tid=" + tid;
			// Taken once before the loop and not updated during it, so it filters only against
			// rows that existed before this call.
			HashSet set = queryRidSet(db, where);
			db.beginTransaction();
			try {
				for (DownloadTask task : (List<DownloadTask>) list) {
					// For example, if tid 9 already stores rids {3, 4} and the list holds rids 3
					// and 5, only rid 5 is inserted. task.rid is autoboxed to match the Integer
					// entries.
					if (!set.contains(task.rid)) {
						ContentValues values = loadDetailToValues(task);
						db.insert("android_load_detail",
								null, values);
					}
				}
				// Marks the batch for commit. Without this line, the endTransaction in finally
				// would roll back every insert made in this call, and an exception in the loop
				// does exactly that.
				db.setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		return false;
	}

	/**
	 * Both lengths are read through getIntColumn as ints, while cursorToPlayLoad reads its lengths
	 * as longs. The tag field carries the load_detail_filepath column.
	 */
	private DownloadTask cursorToLoadDetail(final Cursor cursor) {
		DownloadTask loadDetail = new DownloadTask();
		loadDetail.directory = getStringColumn(cursor,
				"load_detail_dir");
		loadDetail.tableId = getIntColumn(cursor,
				"load_detail_tid");
		loadDetail.rid = getIntColumn(cursor, "load_detail_rid");
		loadDetail.name = getStringColumn(cursor, "load_detail_name");
		loadDetail.status = getIntColumn(cursor, "load_detail_status");
		loadDetail.downLength = getIntColumn(cursor, "load_detail_loadlength");
		loadDetail.fileLength = getIntColumn(cursor, "load_detail_filelength");
		loadDetail.sig = getStringColumn(cursor, "load_detail_sig");
		loadDetail.format = getStringColumn(cursor, "load_detail_format");
		loadDetail.artist = getStringColumn(cursor, "load_detail_artist");
		loadDetail.duration = getIntColumn(cursor, "load_detail_duration");
		loadDetail.bookType = getIntColumn(cursor, "load_detail_book");
		loadDetail.tag = getStringColumn(cursor, "load_detail_filepath");
		return loadDetail;
	}
	
	@SuppressWarnings("rawtypes")
	public final synchronized List getLoadDetails(){
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			List<DownloadTask> list = null;
			Cursor cursor = null;
			try {
				// Ascending _id, so the lowest _id comes first, the reverse of the favorites and
				// directory lists.
				cursor = db.query("android_load_detail", null, null, null, null, null, " _id ASC");
				if (cursor == null || cursor.getCount() < 1) {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
					return null;
				}else {
					list = new ArrayList<DownloadTask>();
					while (cursor.moveToNext()) {
						DownloadTask loadDetail = cursorToLoadDetail(cursor);
						list.add(loadDetail);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
			return list;
		}
	}
	
	/**
	 * An rid of 0 gives null without a query.
	 */
	public final synchronized DownloadTask getLoadDetailByRid(int rid) {
		if (rid == 0)
			return null;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = null;
			String where = "load_detail_rid="
					+ rid;
			try {
				cursor = db.query("android_load_detail", null,
						where, null, null, null, " _id ASC");
				if (cursor == null || cursor.getCount() < 1) {
					return null;
				}
				// If several rows share the rid, the one with the lowest _id is returned.
				if (cursor.moveToNext())
					return cursorToLoadDetail(cursor);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
			return null;
		}
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	public final synchronized List getLoadDetailsByTid(int tid) {
		if (tid == 0)
			return null;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = null;
			List list = null;
			try {
				cursor = db.query("android_load_detail", null,
						"load_detail_tid=" + tid, null,
						null, null, " _id ASC");
				// A tid with no rows gives null rather than an empty list.
				if (cursor == null || cursor.getCount() < 1) {
					return null;
				} else {
					list = new ArrayList();
					while (cursor.moveToNext()) {
						DownloadTask loadDetail = cursorToLoadDetail(cursor);
						list.add(loadDetail);
					}
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
			return list;
		}
	}
	
	
	/**
	 * Applies the cap described below. With downLength 5000 and fileLength 4000 it stores 4000.
	 * With downLength 1200 and fileLength 0 it stores 0, because 1200 >= 0.
	 */
	private ContentValues loadDetailToValues(DownloadTask d) {
		ContentValues values = new ContentValues();
		values.put("load_detail_tid", d.tableId);
		values.put("load_detail_dir", d.directory);
		values.put("load_detail_rid", d.rid);
		values.put("load_detail_name", d.name);
		values.put("load_detail_status", d.status);
		// downloaded length never exceeds the file length
		if (d.downLength >= d.fileLength)
			values.put("load_detail_loadlength", d.fileLength);
		else
			values.put("load_detail_loadlength", d.downLength);
		values.put("load_detail_filelength", d.fileLength);
		values.put("load_detail_sig", d.sig);
		values.put("load_detail_format", d.format);
		values.put("load_detail_artist", d.artist);
		values.put("load_detail_duration", d.duration);
		values.put("load_detail_book", d.bookType);
		values.put("load_detail_filepath", d.tag);
		return values;
	}
	
	/**
	 * Updates every row with this rid, and reports true even when no row matched. A zero rid or
	 * null values returns false.
	 */
	private synchronized boolean updateLoadDetailRow(int rid, ContentValues values) {
		if(rid==0 || values==null) return false;
		boolean ret = false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String where = "load_detail_rid=" + rid;
			try {
				db.update("android_load_detail", values, where, null);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Deduplicates by rid across the whole table, not per tid as addLoadDetails does. A task whose
	 * rid already exists under any tid is skipped, and true is returned.
	 */
	public final synchronized boolean addLoadDetail(DownloadTask d) {
		if(d==null) return false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = null;
			String where = "load_detail_rid=" + d.rid;
			try {
				cursor = db.query("android_load_detail",
						null, where, null, null, null, null);
				if (cursor == null || cursor.getCount() <= 0) {
					BookDetail dir = new BookDetail();
					dir.title = d.directory;
					dir.tableId = d.tableId;
					dir.subtitle = d.artist;
					// A directory is created only when the detail row is new. The task's artist
					// becomes the directory subtitle.
					addDirIfAbsent(dir);
					ContentValues values = loadDetailToValues(d);
					db.insert("android_load_detail", null, values);
				} else {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return false;
	}
	
	public final synchronized boolean removeLoadDetailByRid(int rid) {
		if(rid==0) return false;
		synchronized (dbHelper) {
			boolean deleteAll = false;
			// Read before the transaction starts, to learn the tid. If no row has this rid, the
			// method returns false and deletes nothing.
			DownloadTask task = getLoadDetailByRid(rid);
			if (task == null)
				return false;
			int tid = task.tableId;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String where = "load_detail_rid=" + rid;
			db.beginTransaction();
			try {
				db.delete("android_load_detail", where, null);
				@SuppressWarnings("rawtypes")
				List list = getLoadDetailsByTid(tid);
				if (list == null || list.size() == 0) 
					deleteAll = true;
				if(deleteAll==true)
					deleteDirByTid(tid);
				db.setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Commits the row delete and the directory delete together, or rolls both back if
				// setTransactionSuccessful was not reached.
				db.endTransaction();
			}
			return false;
		}
	}
	
	public final synchronized boolean removeLoadDetailsByTid(int tid) {
		if(tid == 0)
			return false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				String where = "load_detail_tid=" + tid;
				db.delete("android_load_detail", where, null);
				// Deletes the directory together with all its rows in the same transaction.
				deleteDirByTid(tid);
				db.setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		return false;
	}
	
	public final synchronized boolean updateLoadStatus(int rid, int status) {
		if(rid == 0)
	   		return false;
		// Accepts statuses from -2 to 2 inclusive. A status of 3 or -3 returns false without an
		// update.
		if(status < -2 || status > 2)
			return false;
		ContentValues values = new ContentValues();
	    values.put("load_detail_status", status);
	    return updateLoadDetailRow(rid, values);
	}
	
	public final synchronized boolean updateStatusByTid(int tid, int status) {
		if(tid == 0)
	   		return false;
		if(status < -2 || status > 2)
			return false;
	    String where = "load_detail_tid=" + tid
	    + " AND load_detail_status <> '2'";
	    return updateStatusWhere(status, where);
	}
	
	/**
	 * where is raw SQL supplied by the caller. A null where updates the status of every row in the
	 * table, as SQLiteDatabase.update does for a null clause.
	 */
	public final synchronized boolean updateStatusWhere(int status, String where) {
		if(status < -2 || status > 2)
			return false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("load_detail_status", status);
				db.update("android_load_detail", values, where, null);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public final synchronized boolean updateLoadLength(int rid, long length) {
		if(rid == 0)
	   		return false;
	    ContentValues values = new ContentValues();
	    // Stored as a long, with no cap against the file length. The cap applies only in
	    // loadDetailToValues.
	    values.put("load_detail_loadlength", Long.valueOf(length));
	    return updateLoadDetailRow(rid, values);
	}
	
	public final synchronized boolean updateFileLength(int rid, long length) {
		if(rid == 0)
	   			return false;
	   		ContentValues values = new ContentValues();
	   	values.put("load_detail_filelength", Long.valueOf(length));
	   	return updateLoadDetailRow(rid, values);
	}
	
	public final synchronized boolean updateSigAndFormat(int rid, String sig, String format) {
		// A null sig is rejected, but format may be null and is then written as null.
		if(rid == 0 || sig == null)
	   		return false;
		ContentValues values = new ContentValues();
		values.put("load_detail_sig", sig);
		values.put("load_detail_format", format);
		return updateLoadDetailRow(rid, values);
	}
	
	public final synchronized boolean saveLoadDetail(DownloadTask d) {
		if(d==null || d.rid==0)
	   		return false;
		// Rewrites every column of the row from d, including tid, directory and name, with the
		// downloaded-length cap applied.
		ContentValues values = loadDetailToValues(d);
		return updateLoadDetailRow(d.rid, values);
	}
	
	public final synchronized boolean updateFilePath(int rid, String path) {
		if(rid == 0)
	   		return false;
		ContentValues values = new ContentValues();
		values.put("load_detail_filepath", path);
		return updateLoadDetailRow(rid, values);
	}
	/**
	 * Load end
	 */
	
	
	/**
	 * BookStartTime start
	 */
	public final synchronized boolean insertBookStartTime(int bookId, long startTime){
		// Deleting first keeps at most one row per bookId through this method. The call sits
		// outside the dbHelper block but takes the same monitors reentrantly.
		deleteBookStartTime(bookId);
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("book_start_time_bookid", bookId);
				values.put("book_start_time", startTime);
				// True only when insert returned a row id rather than -1.
				return db.insert("android_book_start_time", null, values) != -1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public final synchronized long getStartTime(int bookId){
		Cursor cursor = null;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				String where = "book_start_time_bookid=" + bookId;
				cursor = db.query("android_book_start_time", null, where, null, null, null, " _id ASC");
				// Returns 0 both when no row exists and on error, so a caller cannot tell a stored
				// 0 apart from a missing entry.
				if (cursor == null || cursor.getCount() < 1) {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
					return 0;
				}
				if (cursor.moveToNext()) {
					long time = getLongColumn(cursor, "book_start_time");
					return time;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return 0;
	}
	
	public final synchronized boolean deleteBookStartTime(int bookId){
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				String where = "book_start_time_bookid=" + bookId;
				db.delete("android_book_start_time", where, null);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * BookStartTime end
	 */
	
	
	/**
	 * Recent start
	 */
	@SuppressWarnings("rawtypes")
	public final synchronized List getRecents(){
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			List<ChapterBook> list = null;
			Cursor cursor = null;
			try {
				// Highest _id first, which getLatestRecent and both trim loops rely on.
				cursor = db.query("android_recent_table", null, null, null, null, null, " _id DESC");
				if (cursor == null || cursor.getCount() < 1) {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
					return null;
				}else {
					list = new ArrayList<ChapterBook>();
					while (cursor.moveToNext()) {
						ChapterBook recent = cursorToRecent(cursor);
						list.add(recent);
					}
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
			return list;
		}
	}

	@SuppressWarnings("unchecked")
	public final synchronized ChapterBook getLatestRecent() {
		// Builds the whole list just to take its first entry, the row with the highest _id.
		List<ChapterBook> recents = getRecents();
		if (recents == null || recents.size() == 0)
			return null;
		return (ChapterBook) recents.get(0);
	}
	
	public final synchronized ChapterBook getRecentByRid(int rid) {
		if(rid==0) return null;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.query("android_recent_table", null, "recent_rid=" + rid, null, null, null, " _id DESC");
				if (cursor == null || cursor.getCount() < 1) {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
					return null;
				}
				ChapterBook recent = null;
				// Keeps the last row of the descending scan, so among duplicate rids the one with
				// the lowest _id wins.
				while (cursor.moveToNext()) {
					recent = cursorToRecent(cursor);
				}
				cursor.close();
				cursor = null;
				return recent;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return null;
	}
	
	/**
	 * chapterIndex maps to recent_rid, mode to recent_position and chapterTotal to
	 * recent_played_count. recentToValues uses the same pairing, and the type fallback below works
	 * as it does for directories.
	 */
	private ChapterBook cursorToRecent(Cursor cursor) {
		ChapterBook recent = new ChapterBook();
		recent.chapterIndex = getIntColumn(cursor, "recent_rid");
		recent.tableId = getIntColumn(cursor, "recent_tid");
		recent.count = getIntColumn(cursor, "recent_count");
		recent.title = getStringColumn(cursor, "recent_title");
		recent.mode = getIntColumn(cursor,"recent_position");
		recent.chapterTotal = getIntColumn(cursor, "recent_played_count");
		recent.type = getIntColumn(cursor, "recent_book");
		recent.subtitle = getStringColumn(cursor, "recent_artist");
		recent.summary = getStringColumn(cursor, "recent_summary");
		recent.imageUrl = getStringColumn(cursor, "recent_img");
		// missing type is derived from the id range
		if (recent.type == 0) {
			if (recent.tableId < 1000000)
				recent.type = AppConstants.BOOKTYPE_ALBUM;
			else
				recent.type = AppConstants.BOOKTYPE_SONGLIST;
		}
		return recent;
	}
	
	private ContentValues recentToValues(ChapterBook recent) {
		ContentValues values = new ContentValues();
		values.put("recent_rid", recent.chapterIndex);
		values.put("recent_tid", recent.tableId);
		values.put("recent_count", recent.count);
		values.put("recent_title", recent.title);
		values.put("recent_artist", recent.subtitle);
		values.put("recent_summary", recent.summary);
		values.put("recent_position", recent.mode);
		values.put("recent_played_count", recent.chapterTotal);
		values.put("recent_book", recent.type);
		values.put("recent_img", recent.imageUrl);
		return values;
	}
	
	/**
	 * Updates only count, played count, position and book type. Title, artist, summary, image and
	 * tid keep their stored values.
	 */
	private synchronized boolean updateRecentRow(ChapterBook r) {
		if(r==null) return false;
		boolean ret = false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// Matches rows by the entry's own chapterIndex and changes every row sharing it.
				String where = "recent_rid=" + r.chapterIndex;
				ContentValues values = new ContentValues();
				values.put("recent_count", r.count);
				values.put("recent_played_count", r.chapterTotal);
				values.put("recent_position", r.mode);
				values.put("recent_book", r.type);
				db.update("android_recent_table", values, where, null);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public final synchronized boolean removeRecentByRid(int rid) {
		if(rid == 0)
			return false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				String where = "recent_rid=" + rid;
				db.delete("android_recent_table", where, null);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public final synchronized boolean removeRecentByTid(int tid) {
		if(tid == 0)
	   		return false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				String where = "recent_tid=" + tid;
				db.delete("android_recent_table", where, null);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	// keeps at most 50 recent entries, dropping the oldest
	@SuppressWarnings("unchecked")
	private void trimRecent() {
		// Re-queries after each delete, so each loop pass compares against the live row count.
		// With 52 entries, two passes remove the two rows with the lowest _id.
		List<ChapterBook> list = getRecents();
		if (list == null)
			return;
		int size = list.size();
		while (size > 50) {
			ChapterBook recent = (ChapterBook) list.get(size - 1);
			// Removes every row with that rid, which can drop the count by more than one per pass.
			removeRecentByRid(recent.chapterIndex);
			list = getRecents();
			if (list == null)
				return;
			size = list.size();
		}
	}
	
	public final synchronized boolean addRecent(ChapterBook r) {
		if(r==null) return false;
		// Clears any row for the same tableId first, so each book keeps one recent entry. A
		// tableId of 0 makes removeRecentByTid return false without deleting, so such entries are
		// not collapsed.
		removeRecentByTid(r.tableId);
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The rid is compared as quoted text, whereas removeRecentByRid compares it unquoted.
			String where = "recent_rid='" + r.chapterIndex + "'";
			Cursor cursor = null;
			db.beginTransaction();
			try {
				cursor = db.query("android_recent_table", null, where, null, null, null, null);
				if (cursor != null && cursor.getCount() > 0)
					db.delete("android_recent_table", where, null);
				ContentValues values = recentToValues(r);
				// Inserted after the deletes, so the new entry gets the highest _id and is listed
				// first by getRecents.
				db.insert("android_recent_table", null, values);
				db.setTransactionSuccessful();
				cursor.close();
				cursor = null;
			} catch (Exception e) {
				e.printStackTrace();
				// Returning here skips trimRecent. The finally block's endTransaction then rolls
				// back, because setTransactionSuccessful was not reached.
				return false;
			}finally{
				db.endTransaction();
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		// Runs after the transaction has ended, so the count it trims includes the new row.
		trimRecent();
		return true;
	}
	
	/**
	 * 保存最近播放
	 */
	public final synchronized boolean saveRecent(ChapterBook recent, int rid, String realPath){
		// Rejects a null recent, an rid of 0, or a null or empty realPath before any lookup.
		if(recent==null 
				|| rid==0 
				|| realPath==null 
				|| "".equals(realPath))
			return false;
		// The existing row is looked up by the rid argument, but updateRecentRow matches rows by
		// recent.chapterIndex, so both should carry the same value.
		ChapterBook rs = getRecentByRid(rid);
		if(rs==null){
			return addRecent(recent);
		}else{
			// When the rid is already stored, its row is rewritten from the recent passed in.
			return updateRecentRow(recent);
		}
	}
	
	public final synchronized boolean saveRecentItem(ChapterBook recent){
		if(recent==null) 
			return false;
		// Performs no existence check. If no row matches chapterIndex, the update changes nothing
		// and still returns true.
		return updateRecentRow(recent);
	}
	
	public final synchronized boolean clearRecent(){
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// A null where clause deletes every recent entry.
				db.delete("android_recent_table", null, null);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * Recent end
	 */
	
	
	/**
	 * LocalSearch start
	 */
	@SuppressWarnings("rawtypes")
	public final synchronized List getLocalSearches(){
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			List<String> list = null;
			Cursor cursor = null;
			try {
				cursor = db.query("android_local_search_table", null, null, null, null, null, " _id DESC");
				if (cursor == null || cursor.getCount() < 1) {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
					return null;
				}else {
					list = new ArrayList<String>();
					while (cursor.moveToNext()) {
						String localSearch = getStringColumn(cursor, "local_search_keywords");
						list.add(localSearch);
					}
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
			return list;
		}
	}

	// keeps at most 10 search keywords, dropping the oldest
	@SuppressWarnings("unchecked")
	private void trimLocalSearch() {
		List<String> list = getLocalSearches();
		if (list == null)
			return;
		int size = list.size();
		while (size > 10) {
			// The last element of the descending list has the lowest _id, so the oldest keyword
			// goes first.
			String text = (String) list.get(size - 1);
			removeLocalSearch(text);
			list = getLocalSearches();
			if (list == null)
				return;
			size = list.size();
		}
	}
	
	public final synchronized boolean addLocalSearch(String text){
		if(text==null || "".equals(text)) 
			return false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The keyword is passed as a bound argument, so the text is matched exactly and never
			// spliced into the SQL.
			String where = "local_search_keywords=?";
			Cursor cursor = null;
			db.beginTransaction();
			try {
				cursor = db.query("android_local_search_table", null, where, new String[] { text }, null, null, null);
				if (cursor != null && cursor.getCount() > 0)
					removeLocalSearch(text);
				ContentValues values = new ContentValues();
				values.put("local_search_keywords", text);
				db.insert("android_local_search_table", null, values);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}finally{
				db.endTransaction();
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		// Trimming happens after the transaction ends, with the same early return on failure as in
		// addRecent.
		trimLocalSearch();
		return true;
	}
	
	public final synchronized boolean removeLocalSearch(String txt){
		if(txt==null || "".equals(txt)) return false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				String where = "local_search_keywords=?";
				db.delete("android_local_search_table", where, new String[] { txt });
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public final synchronized boolean clearLocalSearch(){
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				db.delete("android_local_search_table", null, null);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * LocalSearch end
	 */
	
	
	/**
	 * PlayLoad start
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public final synchronized boolean addPlayLoadDetails(List list){
		// Unlike addPlayLoadDetail, this inserts every task without checking rids. An empty list
		// commits nothing and returns true.
		if(list==null)
			return false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				for (DownloadTask playLoad : (List<DownloadTask>) list) {
					ContentValues values = playLoadToValues(playLoad);
					db.insert("android_play_load_detail", null, values);
				}
				db.setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		return false;
	}
	
	public final synchronized boolean addPlayLoadDetail(DownloadTask d){
		if(d==null) return false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = null;
			// Deduplicated by rid alone, across all tids.
			String where = "load_play_load_rid=" + d.rid;
			try {
				cursor = db.query("android_play_load_detail",
						null, where, null, null, null, null);
				if (cursor == null || cursor.getCount() <= 0) {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
					ContentValues values = playLoadToValues(d);
					db.insert("android_play_load_detail", null, values);
				} else {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return false;
	}
	
	public final synchronized DownloadTask getPlayLoadByRid(int rid) {
		if(rid==0)
			return null;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = null;
			String where = "load_play_load_rid=" + rid;
			try {
				cursor = db.query("android_play_load_detail", null, where,
						null, null, null, " _id ASC");
				// No row for this rid gives null. Among duplicates, the lowest _id is used.
				if (cursor == null || cursor.getCount() < 1)
					return null;
				if (cursor.moveToNext())
					return cursorToPlayLoad(cursor);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return null;
	}
	
	public final synchronized boolean clearPlayLoad() {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				db.delete("android_play_load_detail", null, null);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public final synchronized boolean updatePlayLoadLength(int rid, long length) {
		if(rid == 0)
	   		return false;
	    // Reads the whole row, changes one field, and writes all seven columns back through
	    // updatePlayLoadRow. The same pattern holds for the three methods below.
	    DownloadTask playLoad = getPlayLoadByRid(rid);
	    if (playLoad != null) {
	      playLoad.downLength = length;
	      updatePlayLoadRow(playLoad);
	      // True once the row was found, whatever updatePlayLoadRow reports.
	      return true;
	    }
	    return false;
	}
	
	public final synchronized boolean updatePlayFileLength(int rid, long length) {
		if(rid == 0)
	   		return false;
	    DownloadTask playLoad = getPlayLoadByRid(rid);
	    if (playLoad != null) {
	      playLoad.fileLength = length;
	      updatePlayLoadRow(playLoad);
	      return true;
	    }
		return false;
	}
	
	public final synchronized boolean updatePlaySig(int rid, String sig) {
		// Empty or null sig values are rejected, as are empty formats below, so neither can be
		// cleared through these methods.
		if(rid == 0 || sig==null || "".equals(sig))
	   		return false;
	    DownloadTask playLoad = getPlayLoadByRid(rid);
	    if (playLoad != null) {
	      playLoad.sig = sig;
	      updatePlayLoadRow(playLoad);
	      return true;
	    }
		return false;
	}
	
	public final synchronized boolean updatePlayFormat(int rid, String format) {
		if(rid == 0 || format==null || "".equals(format))
	   		return false;
	   DownloadTask playLoad = getPlayLoadByRid(rid);
	    if (playLoad != null) {
	      playLoad.format = format;
	      updatePlayLoadRow(playLoad);
	      return true;
	    }
		return false;
	}

	/**
	 * Reads exactly the seven columns playLoadToValues writes, so a read-modify-write round trip
	 * keeps every stored field.
	 */
	private DownloadTask cursorToPlayLoad(final Cursor cursor) {
		DownloadTask d = new DownloadTask();
		d.tableId = getIntColumn(cursor, "load_play_load_tid");
		d.rid = getIntColumn(cursor, "load_play_load_rid");
		d.name = getStringColumn(cursor, "load_play_load_name");
		d.downLength = getLongColumn(cursor, "load_play_load_loadlength");
		d.fileLength = getLongColumn(cursor, "load_play_load_filelength");
		d.sig = getStringColumn(cursor, "load_play_load_sig");
		d.format = getStringColumn(cursor, "load_play_load_format");
		return d;
	}
	
	private ContentValues playLoadToValues(DownloadTask p) {
		ContentValues values = new ContentValues();
		values.put("load_play_load_tid", p.tableId);
		values.put("load_play_load_rid", p.rid);
		values.put("load_play_load_name", p.name);
		values.put("load_play_load_loadlength", Long.valueOf(p.downLength));
		values.put("load_play_load_filelength", Long.valueOf(p.fileLength));
		values.put("load_play_load_sig", p.sig);
		values.put("load_play_load_format", p.format);
		return values;
	}
	
	/**
	 * Rewrites all seven columns of every row sharing p.rid.
	 */
	private synchronized boolean updatePlayLoadRow(DownloadTask p) {
		if(p==null) return false;
		boolean ret = false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				String where = "load_play_load_rid=" + p.rid;
				ContentValues values = playLoadToValues(p);
				db.update("android_play_load_detail", values, where, null);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	/**
	 * PlayLoad end
	 */
	
	
	// copies data from the old storage into the database once
	@SuppressWarnings("unchecked")
	private static void importLegacyData(){
		// Three independent try blocks, so a failure reading recents does not stop the play-load
		// or download imports.
		try {
			List<ChapterBook> chapterList = LocalDataStore.getInstance().getRecentItems();
			if (chapterList != null) {
				for (ChapterBook chapter : chapterList) {
					// Each item goes through addRecent, which collapses entries by tableId and
					// trims to 50. Later items in the list therefore get higher _id values and
					// survive the trim.
					getInstance().addRecent(chapter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			List<DownloadTask> playList = LocalDataStore.getInstance().getPlayItems();
			if (playList != null) {
				// Inserted without rid checks, since the play-load table starts empty on first
				// import.
				getInstance().addPlayLoadDetails(playList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			List<BookDetail> dirList = LocalDataStore.getInstance().getDirectories();
			if (dirList != null) {
				for (BookDetail dir : dirList) {
					getInstance().addDirIfAbsent(dir);
				}
				List<DownloadTask> detailList = LocalDataStore.getInstance().getDetails();
				// Details are imported only when the directory list is non-null. A null detail
				// list makes addLoadDetails return false, and rids are deduplicated against the
				// first task's tid.
				getInstance().addLoadDetails(detailList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * A null cursor gives 0, while a column missing from the result gives -1. Callers comparing
	 * against 0 will not treat a missing column as zero.
	 */
	private int getIntColumn(final Cursor cursor, final String columnName) {
		if (cursor == null) {
			return 0;
		}
		int colIndex = cursor.getColumnIndex(columnName);
		if (colIndex != -1) {
			return cursor.getInt(colIndex);
		} else {
			return -1;
		}
	}

	/**
	 * A null cursor gives an empty string, and a missing column gives null.
	 */
	private static String getStringColumn(final Cursor cursor, final String columnName) {
		if (cursor == null) {
			return "";
		}
		int colIndex = cursor.getColumnIndex(columnName);
		if (colIndex != -1) {
			return cursor.getString(colIndex);
		} else {
			return null;
		}
	}

	/**
	 * Same conventions as getIntColumn, but it reads the full 64-bit value, which the start time
	 * and play-load lengths need.
	 */
	private long getLongColumn(final Cursor cursor, final String columnName) {
		if (cursor == null) {
			return 0;
		}
		int colIndex = cursor.getColumnIndex(columnName);
		if (colIndex != -1) {
			return cursor.getLong(colIndex);
		} else {
			return -1;
		}
	}
	
}
