/*
 * Loads the contents of the legacy database into model objects. Directory rows become BookDetail,
 * download and play-load rows become DownloadTask, and recent rows become ChapterBook. A single
 * LegacyDbHelper, created on the first getInstance call, backs every query, and each reader holds
 * both this object's lock and the helper's while it walks a cursor. Columns are looked up by name
 * through small helpers that return a sentinel for a missing column, and a type is derived from
 * the id range when none is stored. Each reader returns null, not an empty list, when its table
 * has no rows or the query throws.
 */
package cn.zenrevik.mingxi.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cn.zenrevik.mingxi.model.BookDetail;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.model.DownloadTask;
import cn.zenrevik.mingxi.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class LocalDataStore {

	private static LocalDataStore instance;
	private static LegacyDbHelper dbHelper;
	/**
	 * Passed to LegacyDbHelper, so opening a version-1 legacy file runs its version-2 row cleanup.
	 */
	public final static int DB_VERSION = 2;

	public static LocalDataStore getInstance() {
		// Both statics are set together on the first call and never cleared, so later calls skip
		// the block and return the same instance; the database file is not opened until a reader
		// calls getWritableDatabase.
		if (instance == null && dbHelper == null) {
			dbHelper = new LegacyDbHelper(DB_VERSION);
			instance = new LocalDataStore();
		}
		return instance;
	}

	public final synchronized List getDirectories() {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// Table and column names come from MingxiDbHelper while the query runs on the
				// legacy database; the table names are the same strings, and the _id DESC order
				// puts the newest rows first.
				Cursor dbCursor = db.query(MingxiDbHelper.TABLE_DIR_LOAD, null, null, null, null,
						null, " " + BaseColumns._ID + " DESC");
				if (dbCursor != null && dbCursor.getCount() >= 1) {
					List result = new ArrayList();
					while (dbCursor.moveToNext()) {
						BookDetail item = new BookDetail();
						item.tableId = readInt(dbCursor, MingxiDbHelper.LOAD_DIR_TID);
						item.title = readString(dbCursor, MingxiDbHelper.LOAD_DIR_NAME);
						// Artist, image, digest, count, hot, type and update-index columns are
						// absent from the legacy directory table, so these lookups return null for
						// text and -1 for numbers.
						item.subtitle = readString(dbCursor, MingxiDbHelper.LOAD_DIR_ARTIST);
						item.imageUrl = readString(dbCursor, MingxiDbHelper.LOAD_DIR_IMG);
						item.digest = readString(dbCursor, MingxiDbHelper.LOAD_DIR_DIGEST);
						item.count = readInt(dbCursor, MingxiDbHelper.LOAD_DIR_COUNT);
						item.popularity = readInt(dbCursor, MingxiDbHelper.LOAD_DIR_HOT);
						item.type = readInt(dbCursor, MingxiDbHelper.LOAD_DIR_TYPE);
						item.newChapter = readInt(dbCursor, MingxiDbHelper.LOAD_DIR_UPDATEINDEX);
						// rows without a stored type (0, or -1 for the legacy table's missing
						// column) get one from the id range
						if (item.type <= 0) {
							// Example: a tid of 300 gives BOOKTYPE_ALBUM and a tid of 1200000
							// gives BOOKTYPE_SONGLIST; the boundary value 1000000 itself counts as
							// a song list.
							if (item.tableId < 1000000)
								item.type = AppConstants.BOOKTYPE_ALBUM;
							else
								item.type = AppConstants.BOOKTYPE_SONGLIST;
						}
						result.add(item);
					}
					dbCursor.close();
					return result;
				}
				dbCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached for an empty table or after a caught error, so callers must handle null.
		return null;
	}

	public final synchronized List getDetails() {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor dbCursor = null;
			try {
				dbCursor = db.query(MingxiDbHelper.TABLE_LOAD_DETAIL, null, null, null, null, null,
						" " + BaseColumns._ID + " ASC");
				if (dbCursor != null && dbCursor.getCount() >= 1) {
					List registry = new ArrayList();
					while (dbCursor.moveToNext()) {
						registry.add(readTrack(dbCursor));
					}
					// The finally block closes the cursor on every path, including this early
					// return of the filled list.
					return registry;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbCursor != null)
					dbCursor.close();
			}
		}
		return null;
	}

	public final synchronized List getPlayItems() {
		List result = new ArrayList();
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				Cursor dbCursor = db.query(MingxiDbHelper.TABLE_PLAY_LOAD, null, null, null, null,
						null, null);
				if (dbCursor != null && dbCursor.getCount() >= 1) {
					while (dbCursor.moveToNext()) {
						DownloadTask track = new DownloadTask();
						track.tableId = readInt(dbCursor, MingxiDbHelper.PLAY_LOAD_DETAIL_TID);
						track.rid = readInt(dbCursor, MingxiDbHelper.PLAY_LOAD_DETAIL_RID);
						track.name = readString(dbCursor, MingxiDbHelper.PLAY_LOAD_DETAIL_NAME);
						track.downLength = readLong(dbCursor,
								MingxiDbHelper.PLAY_LOAD_DETAIL_LOADLENGTH);
						track.fileLength = readLong(dbCursor,
								MingxiDbHelper.PLAY_LOAD_DETAIL_FILELENGTH);
						track.sig = readString(dbCursor, MingxiDbHelper.PLAY_LOAD_DETAIL_SIG);
						track.format = readString(dbCursor, MingxiDbHelper.PLAY_LOAD_DETAIL_FORMAT);
						result.add(track);
					}
					dbCursor.close();
					return result;
				}
				dbCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public final synchronized List getRecentItems() {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.query(LegacyDbHelper.TABLE_RECENT, null, null, null, null, null,
						" " + BaseColumns._ID + " DESC");
				if (cursor != null && cursor.getCount() >= 1) {
					List result = new ArrayList();
					while (cursor.moveToNext()) {
						// If a row's rid, tid or position text is not a number, readRecent throws
						// NumberFormatException; the catch below then makes the whole result null
						// rather than skipping that row.
						ChapterBook chapter = readRecent(cursor);
						result.add(chapter);
					}
					cursor.close();
					return result;
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return null;
	}

	/**
	 * Some columns carry other fields. artist comes from the artist column, duration from the
	 * duration column and bookType from the book column, so writers must store them the same way.
	 */
	private DownloadTask readTrack(Cursor cursor) {
		// Called once per row by getDetails; the cursor must already be positioned on a row, and
		// fields for columns the table lacks read as null or -1.
		DownloadTask track = new DownloadTask();
		track.tableId = readInt(cursor, LegacyDbHelper.LOAD_DETAIL_TID);
		track.rid = readInt(cursor, LegacyDbHelper.LOAD_DETAIL_RID);
		track.name = readString(cursor, (LegacyDbHelper.LOAD_DETAIL_NAME));
		track.status = readInt(cursor, LegacyDbHelper.LOAD_DETAIL_STATUS);
		track.downLength = readInt(cursor, LegacyDbHelper.LOAD_DETAIL_LOADLENGTH);
		track.fileLength = readInt(cursor, LegacyDbHelper.LOAD_DETAIL_FILELENGTH);
		track.sig = readString(cursor, LegacyDbHelper.LOAD_DETAIL_SIG);
		track.format = readString(cursor, LegacyDbHelper.LOAD_DETAIL_FORMAT);
		track.artist = readString(cursor, LegacyDbHelper.LOAD_DETAIL_ARTIST);
		track.duration = readInt(cursor, LegacyDbHelper.LOAD_DETAIL_DUR);
		track.bookType = readInt(cursor, LegacyDbHelper.LOAD_DETAIL_BOOK);
		return track;
	}

	private ChapterBook readRecent(Cursor cursor) {
		ChapterBook chapter = new ChapterBook();
		// The rid, tid and position columns are parsed from their text form, so a null or
		// non-numeric value throws NumberFormatException instead of giving a default.
		chapter.chapterIndex = Integer.parseInt(readString(cursor,
				LegacyDbHelper.RECENT_RID));
		chapter.tableId = Integer.parseInt(readString(cursor,
				LegacyDbHelper.RECENT_TID));
		// count is always 0 and chapterTotal always -1 for rows loaded here; neither comes from
		// the row.
		chapter.count = 0;
		chapter.title = readString(cursor, (LegacyDbHelper.RECENT_TITLE));
		chapter.mode = Integer.parseInt(readString(cursor,
				LegacyDbHelper.RECENT_POSITION));
		chapter.chapterTotal = -1;
		chapter.type = readInt(cursor, LegacyDbHelper.RECENT_BOOK);
		// rows without a stored type get one from the id range
		if (chapter.type == 0) {
			if (chapter.tableId < 1000000)
				chapter.type = AppConstants.BOOKTYPE_ALBUM;
			else
				chapter.type = AppConstants.BOOKTYPE_SONGLIST;
		}
		return chapter;
	}

	private static String readString(Cursor cursor, String columnName) {
		// A null cursor gives an empty string but a missing column gives null, so callers get
		// different values for the two cases.
		if (null == cursor) {
			return "";
		}
		int index = cursor.getColumnIndex(columnName);
		if (index == -1) {
			return null;
		}
		return cursor.getString(index);
	}

	private int readInt(Cursor cursor, String columnName) {
		// Sentinels are 0 for a null cursor and -1 for a column the cursor lacks; the type
		// fallbacks in this class rely on both being at most 0.
		if (null == cursor) {
			return 0;
		}
		int index = cursor.getColumnIndex(columnName);
		if (index == -1) {
			return -1;
		}
		return cursor.getInt(index);
	}

	private long readLong(Cursor cursor, String columnName) {
		// Uses the same sentinels as readInt but returns a long, so length values outside the int
		// range are read in full.
		if (null == cursor) {
			return 0;
		}
		int index = cursor.getColumnIndex(columnName);
		if (index == -1) {
			return -1;
		}
		return cursor.getLong(index);
	}
}
