/*
 * Describes an older on-device SQLite database of five tables and opens it through
 * SQLiteOpenHelper at whatever version the caller passes. Every column is TEXT except the _id key,
 * and the table and column names are public constants so that readers can build queries and look
 * up columns by name. A new file gets every table from the CREATE strings at the bottom. An
 * existing file opened at a higher version goes through onUpgrade, which only deletes rows and
 * leaves the schema unchanged.
 */
package cn.zenrevik.mingxi.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import cn.zenrevik.mingxi.App;

public class LegacyDbHelper extends SQLiteOpenHelper {

	public static final String TABLE_DIR_LOAD = "android_dir_load_table";
	public static final String LOAD_DIR_TID = "load_dir_tid";
	public static final String LOAD_DIR_NAME = "load_dir_name";
	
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
	public static final String LOAD_DETAIL_DIGEST = "load_detail_digest";
	public static final String LOAD_DETAIL_SIG = "load_detail_sig";
	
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
	public static final String RECENT_LOCAL = "recent_local";
	public static final String RECENT_POSITION = "recent_position";
	public static final String RECENT_FORMAT = "recent_format";
	public static final String RECENT_BOOK = "recent_book";
	public static final String RECENT_COUNT = "recent_count";
	public static final String RECENT_DIGEST = "recent_digest";
	
	public static final String TABLE_SEARCH = "android_local_search_table";
	public static final String SEARCH_KEYWORD = "local_search_keywords";

	public LegacyDbHelper(int version) {
		// Every instance opens the same file name with the context from App.getInstance(), so the
		// version argument decides whether onCreate or onUpgrade runs on first open; passing 2
		// against a version-1 file triggers the row cleanup in onUpgrade.
		super(App.getInstance(), "kw_mingxi_android.db", null, version);
	}

	/**
	 * Runs the five CREATE statements in a fixed order; they are plain CREATE TABLE without IF NOT
	 * EXISTS, so running this on a database that already holds any of these tables would throw.
	 */
	private void createTables(SQLiteDatabase db) {
		db.execSQL(createDirLoadSql);
		db.execSQL(createLoadDetailSql);
		db.execSQL(createPlayLoadSql);
		db.execSQL(createRecentSql);
		db.execSQL(createSearchSql);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Reached only when the database file is first created, so the non-idempotent createTables
		// never meets existing tables here.
		createTables(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// The cleanup runs only when moving to exactly version 2; an upgrade straight to any
			// other number passes through without changes.
			if (newVersion > oldVersion) {
				if (newVersion == 2) {
					// Removes every recent row whose book column holds the literal text
					// cross_music; the value is spliced into the WHERE clause inside single
					// quotes, so it compares as a string against the TEXT column.
					db.delete(LegacyDbHelper.TABLE_RECENT,
							(LegacyDbHelper.RECENT_BOOK + "='" + "cross_music" + "'"), null);
					String[] tids = {"5244","4065","69929","10720","57589","5215","10103"
							,"1670","1032","4583","11940","39175","4039","59751","61043"
							,"39595","39594","32870","32869","10971","10930","10779"
							,"10773","59747","8181","10867","32602","3451","3619"
							,"13441","8505","64487","3615","10898","38664","58389"
							,"2705","3671","10994","58704","60849","57247","69613"
							,"39318","57002","57000","40040","58839","65681","3667"
							,"32766","63468","3775","39296","38920","39319","39962"
							,"57130","8449","3516"};
					// Deletes directory rows one id at a time; each id is quoted so it compares as
					// text against the TEXT tid column, and an id with no matching row deletes
					// nothing.
					for (String tid : tids) {
						db.delete(LegacyDbHelper.TABLE_DIR_LOAD,
								(LegacyDbHelper.LOAD_DIR_TID + "=" + "'" + tid + "'"), null);
					}
				}
			}
		} catch (Exception e) {
			// Any SQLite error is printed and swallowed, so rows deleted before the failure stay
			// deleted and the upgrade still returns normally, letting the database open at the new
			// version.
			e.printStackTrace();
		}
	}

	/**
	 * The CREATE strings are instance fields, assigned right after the superclass constructor
	 * returns and so before any getWritableDatabase call can reach onCreate.
	 */
	String createDirLoadSql = "CREATE TABLE " + TABLE_DIR_LOAD + " ( "
			+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ LOAD_DIR_NAME + " TEXT, "
			+ LOAD_DIR_TID + " TEXT  );";
	
	String createLoadDetailSql = "CREATE TABLE " + TABLE_LOAD_DETAIL + " ( "
			+ BaseColumns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ LOAD_DETAIL_DIR + " TEXT, "
			+ LOAD_DETAIL_TID + " TEXT, "
			+ LOAD_DETAIL_RID + " TEXT, "
			+ LOAD_DETAIL_NAME + " TEXT, "
			+ LOAD_DETAIL_ARTIST + " TEXT, "
			+ LOAD_DETAIL_FORMAT + " TEXT, "
			+ LOAD_DETAIL_STATUS + " TEXT, "
			+ LOAD_DETAIL_DUR + " TEXT, "
			+ LOAD_DETAIL_BOOK + " TEXT, "
			+ LOAD_DETAIL_DIGEST + " TEXT, "
			+ LOAD_DETAIL_LOADLENGTH + " TEXT, "
			+ LOAD_DETAIL_FILELENGTH + " TEXT, "
			+ LOAD_DETAIL_SIG + " TEXT  );";
	
	String createPlayLoadSql = "CREATE TABLE " + TABLE_PLAY_LOAD + " ( "
			+ BaseColumns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ PLAY_LOAD_DETAIL_TID + " TEXT, "
			+ PLAY_LOAD_DETAIL_RID + " TEXT, "
			+ PLAY_LOAD_DETAIL_NAME + " TEXT, "
			+ PLAY_LOAD_DETAIL_LOADLENGTH + " TEXT, "
			+ PLAY_LOAD_DETAIL_FILELENGTH + " TEXT, "
			+ PLAY_LOAD_DETAIL_FORMAT + " TEXT, "
			+ PLAY_LOAD_DETAIL_SIG + " TEXT  );";
	
	String createRecentSql = "CREATE TABLE " + TABLE_RECENT + " ( "
			+ BaseColumns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ RECENT_RID + " TEXT, "
			+ RECENT_TID + " TEXT, "
			+ RECENT_PLAYED_DURATION + " TEXT, "
			+ RECENT_TITLE + " TEXT, "
			+ RECENT_PLAYED_COUNT + " TEXT, "
			+ RECENT_POSITION + " TEXT, "
			+ RECENT_FORMAT + " TEXT, "
			+ RECENT_BOOK + " TEXT, "
			+ RECENT_DIGEST + " TEXT, "
			+ RECENT_COUNT + " TEXT  );";
	
	String createSearchSql = "CREATE TABLE " + TABLE_SEARCH + " ( "
			+ BaseColumns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ SEARCH_KEYWORD + " TEXT  );";
}
