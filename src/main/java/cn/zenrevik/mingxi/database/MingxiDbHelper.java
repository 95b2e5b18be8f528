/*
 * Defines a newer on-device SQLite database of seven tables and keeps its schema current across
 * versions. A new file gets every table from the CREATE strings at the bottom. On a version
 * increase, onUpgrade reruns those statements, which skip tables that already exist, and then adds
 * each listed column that an older table lacks. Column presence is checked with a zero-row SELECT
 * and the cursor's column index, so repeating an upgrade does not make ALTER TABLE fail on a
 * duplicate column. The name constants are public, and LocalDataStore uses them to build queries
 * and look up columns.
 */
package cn.zenrevik.mingxi.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import cn.zenrevik.mingxi.App;

public class MingxiDbHelper extends SQLiteOpenHelper {

	/**
	 * These table names equal LegacyDbHelper's, so queries built from either class's constants
	 * address the same tables in whichever database file is open.
	 */
	public static final String TABLE_DIR_LOAD = "android_dir_load_table";
	public static final String LOAD_DIR_TID = "load_dir_tid";
	public static final String LOAD_DIR_NAME = "load_dir_name";
	public static final String LOAD_DIR_ARTIST = "load_dir_artist";
	public static final String LOAD_DIR_IMG = "load_dir_img";
	public static final String LOAD_DIR_DIGEST = "load_dir_digest";
	public static final String LOAD_DIR_COUNT = "load_dir_count";
	public static final String LOAD_DIR_HOT = "load_dir_hot";
	public static final String LOAD_DIR_TYPE = "load_dir_type";
	public static final String LOAD_DIR_UPDATEINDEX = "load_dir_updateindex";
	public static final String LOAD_DIR_SUMMARY = "load_dir_summary";

	public static final String TABLE_LOAD_DETAIL = "android_load_detail";
	public static final String LOAD_DETAIL_DIR = "load_detail_dir";
	public static final String LOAD_DETAIL_TID = "load_detail_tid";
	public static final String LOAD_DETAIL_RID = "load_detail_rid";
	public static final String LOAD_DETAIL_NAME = "load_detail_name";
	public static final String LOAD_DETAIL_ARTIST = "load_detail_artist";
	public static final String LOAD_DETAIL_FORMAT = "load_detail_format";
	public static final String LOAD_DETAIL_STATUS = "load_detail_status";
	public static final String LOAD_DETAIL_DUR = "load_detail_duration";
	public static final String LOAD_DETAIL_BOOK = "load_detail_book";
	public static final String LOAD_DETAIL_LOADLENGTH = "load_detail_loadlength";
	public static final String LOAD_DETAIL_FILELENGTH = "load_detail_filelength";
	public static final String LOAD_DETAIL_CACHEPATH = "load_detail_cachepath";
	public static final String LOAD_DETAIL_DIGEST = "load_detail_digest";
	public static final String LOAD_DETAIL_SIG = "load_detail_sig";
	public static final String LOAD_DETAIL_FILEPATH = "load_detail_filepath";
	public static final String LOAD_DETAIL_DTYPE = "load_detail_dtype";
	public static final String LOAD_DETAIL_INDEX = "load_detail_index";

	public static final String TABLE_PLAY_LOAD = "android_play_load_detail";

	public static final String PLAY_LOAD_DETAIL_TID = "load_play_load_tid";
	public static final String PLAY_LOAD_DETAIL_RID = "load_play_load_rid";
	public static final String PLAY_LOAD_DETAIL_NAME = "load_play_load_name";
	public static final String PLAY_LOAD_DETAIL_LOADLENGTH = "load_play_load_loadlength";
	public static final String PLAY_LOAD_DETAIL_FILELENGTH = "load_play_load_filelength";
	public static final String PLAY_LOAD_DETAIL_FORMAT = "load_play_load_format";
	public static final String PLAY_LOAD_DETAIL_SIG = "load_play_load_sig";

	public static final String TABLE_RECENT = "android_recent_table";
	public static final String RECENT_TID = "recent_tid";
	public static final String RECENT_RID = "recent_rid";
	public static final String RECENT_TITLE = "recent_title";
	public static final String RECENT_PLAYED_COUNT = "recent_played_count";
	public static final String RECENT_PLAYED_DURATION = "recent_palyed_duration";
	public static final String RECENT_POSITION = "recent_position";
	public static final String RECENT_FORMAT = "recent_format";
	public static final String RECENT_BOOK = "recent_book";
	public static final String RECENT_COUNT = "recent_count";
	public static final String RECENT_DIGEST = "recent_digest";
	public static final String RECENT_ARTIST = "recent_artist";
	public static final String RECENT_SUMMARY = "recent_summary";
	public static final String RECENT_ACCESS_TIME = "recent_access_time";
	public static final String RECENT_IMG = "recent_img";

	public static final String TABLE_SEARCH = "android_local_search_table";
	public static final String SEARCH_KEYWORD = "local_search_keywords";

	public static final String TABLE_FAVORITE = "android_favorite";
	public static final String FAVORITE_BOOKID = "favorite_book_id";
	public static final String FAVORITE_TYPE = "favorite_type";
	public static final String FAVORITE_LISTEN = "favorite_listen";
	public static final String FAVORITE_COUNT = "favorite_count";
	public static final String FAVORITE_ARTIST = "favorite_artist";
	public static final String FAVORITE_IMGURL = "favorite_imgurl";
	public static final String FAVORITE_SUMMARY = "favorite_summary";
	public static final String FAVORITE_TITLE = "favorite_title";

	public static final String TABLE_BOOK_START_TIME = "android_book_start_time";
	public static final String BOOK_START_TIME_BOOKID = "book_start_time_bookid";
	public static final String BOOK_START_TIME = "book_start_time";

	public MingxiDbHelper(int version) {
		// Opens a different file name from LegacyDbHelper, so the two databases stay separate even
		// though their table names match.
		super(App.getInstance(), "kw_mingxi.db", null, version);
	}

	/**
	 * Every statement uses IF NOT EXISTS, so on a database that already has some tables only the
	 * missing ones are created and existing tables keep their rows; onUpgrade depends on this.
	 */
	private void createTables(SQLiteDatabase db) {
		db.execSQL(createDirLoadSql);
		db.execSQL(createLoadDetailSql);
		db.execSQL(createPlayLoadSql);
		db.execSQL(createRecentSql);
		db.execSQL(createSearchSql);
		db.execSQL(createFavoriteSql);
		db.execSQL(createBookStartTimeSql);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			// Tables are created first so that each addColumnIfMissing below finds its table; a
			// table created at this point already has all its columns, and the checks then add
			// nothing.
			createTables(db);

			// Only the columns named in these calls are added to tables from older versions; a
			// column that appears in a CREATE string but not here exists only in tables created
			// fresh.
			addColumnIfMissing(db, TABLE_RECENT, RECENT_ARTIST, " varchar(100) ");
			addColumnIfMissing(db, TABLE_RECENT, RECENT_SUMMARY, " varchar(1000) ");
			addColumnIfMissing(db, TABLE_LOAD_DETAIL, LOAD_DETAIL_CACHEPATH, " varchar(100) ");
			addColumnIfMissing(db, TABLE_LOAD_DETAIL, LOAD_DETAIL_DTYPE, " INTEGER ");
			addColumnIfMissing(db, TABLE_LOAD_DETAIL, LOAD_DETAIL_INDEX, " INTEGER ");
			addColumnIfMissing(db, TABLE_RECENT, RECENT_ACCESS_TIME, " INTEGER ");
			addColumnIfMissing(db, TABLE_DIR_LOAD, LOAD_DIR_SUMMARY, " varchar(500) ");
			addColumnIfMissing(db, TABLE_RECENT, RECENT_IMG, " varchar(200) ");
			addColumnIfMissing(db, TABLE_RECENT, RECENT_RID, " INTEGER ");
		}
	}
	
	private void addColumnIfMissing(SQLiteDatabase db, String tableName,
			String columnName, String columnDefinition) {
		// The ALTER is skipped when the column already exists, because SQLite rejects ADD COLUMN
		// for a name the table already has.
		if (!columnExists(db, tableName, columnName)) {
			// The definition is appended directly after the column name, so it must begin with a
			// space; for example, recent_artist yields ALTER TABLE android_recent_table ADD COLUMN
			// recent_artist varchar(100).
			db.execSQL("ALTER TABLE " + tableName 
					+ " ADD COLUMN " + columnName + columnDefinition);
		}
	}
	
	private boolean columnExists(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean exist = false;
		Cursor cursor = null;
		try {
			// LIMIT 0 returns no rows, but the cursor still lists every column name, so the check
			// reads no data.
			String sql = "SELECT * FROM " + tableName + " LIMIT 0";
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
				exist = true;
			}
		} catch (Exception e) {
			// A failed query, such as one on a table that does not exist, is printed and reported
			// as the column being absent.
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return exist;
	}

	/**
	 * SQLite ignores the lengths in varchar(n): such columns get TEXT affinity and no size limit
	 * is enforced.
	 */
	String createDirLoadSql = "CREATE TABLE IF NOT EXISTS " + TABLE_DIR_LOAD + " ( "
			+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ LOAD_DIR_TID + " INTEGER, "
			+ LOAD_DIR_NAME + " varchar(100), "
			+ LOAD_DIR_ARTIST + " varchar(50), "
			+ LOAD_DIR_IMG + " varchar(500), "
			+ LOAD_DIR_DIGEST + " varchar(50), "
			+ LOAD_DIR_COUNT + " INTEGER, "
			+ LOAD_DIR_HOT + " INTEGER, "
			+ LOAD_DIR_TYPE + " INTEGER, "
			+ LOAD_DIR_SUMMARY + " varchar(500), "
			+ LOAD_DIR_UPDATEINDEX + " INTEGER  );";
	
	String createLoadDetailSql = "CREATE TABLE IF NOT EXISTS " + TABLE_LOAD_DETAIL + " ( "
			+ BaseColumns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ LOAD_DETAIL_DIR + " TEXT, "
			+ LOAD_DETAIL_TID + " INTEGER, "
			+ LOAD_DETAIL_RID + " INTEGER, "
			+ LOAD_DETAIL_NAME + " varchar(100), "
			+ LOAD_DETAIL_ARTIST + " varchar(50), "
			+ LOAD_DETAIL_FORMAT + " varchar(10), "
			+ LOAD_DETAIL_STATUS + " INTEGER, "
			+ LOAD_DETAIL_DUR + " INTEGER, "
			+ LOAD_DETAIL_BOOK + " varchar(20), "
			+ LOAD_DETAIL_LOADLENGTH + " INTEGER, "
			+ LOAD_DETAIL_FILELENGTH + " INTEGER, "
			+ LOAD_DETAIL_FILEPATH + " varchar(256), "
			+ LOAD_DETAIL_CACHEPATH + " varchar(256), "
			+ LOAD_DETAIL_DTYPE + " INTEGER, "
			+ LOAD_DETAIL_INDEX + " INTEGER, "
			+ LOAD_DETAIL_SIG + " varchar(50)  );";

	String createPlayLoadSql = "CREATE TABLE IF NOT EXISTS " + TABLE_PLAY_LOAD + " ( "
			+ BaseColumns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ PLAY_LOAD_DETAIL_TID + " INTEGER, "
			+ PLAY_LOAD_DETAIL_RID + " INTEGER, "
			+ PLAY_LOAD_DETAIL_NAME + " varchar(100), "
			+ PLAY_LOAD_DETAIL_LOADLENGTH + " INTEGER, "
			+ PLAY_LOAD_DETAIL_FILELENGTH + " INTEGER, "
			+ PLAY_LOAD_DETAIL_FORMAT + " varchar(10), "
			+ PLAY_LOAD_DETAIL_SIG + " varchar(50)  );";
	
	String createRecentSql = "CREATE TABLE IF NOT EXISTS " + TABLE_RECENT + " ( "
			+ BaseColumns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ RECENT_RID + " INTEGER, "
			+ RECENT_TID + " INTEGER, "
			+ RECENT_TITLE + " varchar(100), "
			+ RECENT_ARTIST + " varchar(100), "
			+ RECENT_PLAYED_COUNT + " INTEGER, "
			+ RECENT_POSITION + " INTEGER, "
			+ RECENT_BOOK + " INTEGER, "
			+ RECENT_SUMMARY + " varchar(1000), "
			+ RECENT_ACCESS_TIME + " INTEGER, "
			+ RECENT_IMG + " varchar(200), "
			+ RECENT_COUNT + " INTEGER  );";
	
	String createSearchSql = "CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH + " ( "
			+ BaseColumns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ SEARCH_KEYWORD + " TEXT  );";

	/**
	 * No UNIQUE constraint is declared, so the schema alone allows several rows for the same book
	 * id.
	 */
	String createFavoriteSql = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE + " ( "
			+ BaseColumns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ FAVORITE_BOOKID + " INTEGER, "
			+ FAVORITE_TYPE + " INTEGER, "
			+ FAVORITE_LISTEN + " INTEGER, "
			+ FAVORITE_COUNT + " INTEGER, "
			+ FAVORITE_ARTIST + " varchar(100), "
			+ FAVORITE_IMGURL + " varchar(200), "
			+ FAVORITE_SUMMARY + " varchar(1000), "
			+ FAVORITE_TITLE + " varchar(100)  );";

	/**
	 * LONG is not a SQLite type name; under SQLite's affinity rules it gives the column NUMERIC
	 * affinity, so whole numbers are stored as integers.
	 */
	String createBookStartTimeSql = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOK_START_TIME + " ( "
			+ BaseColumns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ BOOK_START_TIME_BOOKID + " INTEGER, "
			+ BOOK_START_TIME + " LONG  );";
}
