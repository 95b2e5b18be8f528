/*
 * Checks the music database and RecentManager under Robolectric. The tests cover four things: a
 * legacy database is imported on first use, the history keeps one row per book up to fifty, saved
 * play records read back as written, and a book's start time is replaced when stored again. Each
 * test starts from DataTestSupport.reset(), which resets the device and the app's static flags, so
 * every test sees an empty store. MusicDatabase.getInstance() is called only after the legacy rows
 * are written, so the import finds them.
 */
package cn.zenrevik.mingxi.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.mingxi.database.LegacyDbHelper;
import cn.zenrevik.mingxi.database.MusicDatabase;
import cn.zenrevik.mingxi.library.RecentManager;
import cn.zenrevik.mingxi.model.BookDetail;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.model.DownloadTask;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

	@Before
	public void setUp() throws Exception {
		DataTestSupport.reset();
	}

	/**
	 * Builds a record the way a played chapter fills it. The rid goes into chapterIndex and the
	 * chapter's place in the book into chapterTotal, and these are the fields the history
	 * assertions read back.
	 */
	private static ChapterBook played(int bookId, int rid, int index) {
		// as PlayController.prepareRecord fills the record of a played chapter
		ChapterBook record = new ChapterBook();
		record.tableId = bookId;
		record.chapterIndex = rid;
		record.chapterTotal = index;
		record.title = "书" + bookId;
		record.type = 2;
		return record;
	}

	/** A row as the earlier version stored it: every column text. */
	private static void insert(SQLiteDatabase db, String table, String... columnsAndValues) {
		ContentValues values = new ContentValues();
		// Arguments must come in column/value pairs; an odd count reads past the end of the array
		// and throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < columnsAndValues.length; i += 2)
			values.put(columnsAndValues[i], columnsAndValues[i + 1]);
		db.insert(table, null, values);
	}

	@Test
	public void theOldDatabaseIsImportedOnceAtFirstStart() throws Exception {
		// kw_mingxi_android.db as the earlier version left it
		SQLiteDatabase old = new LegacyDbHelper(2).getWritableDatabase();
		insert(old, "android_recent_table", "recent_rid", "1002", "recent_tid", "7", "recent_title", "三国演义",
				"recent_position", "61000", "recent_book", "2");
		insert(old, "android_dir_load_table", "load_dir_tid", "7", "load_dir_name", "三国演义");
		insert(old, "android_load_detail", "load_detail_tid", "7", "load_detail_rid", "1001", "load_detail_name",
				"第001回", "load_detail_status", "2", "load_detail_format", "aac", "load_detail_loadlength", "5000",
				"load_detail_filelength", "5000");
		insert(old, "android_play_load_detail", "load_play_load_tid", "8", "load_play_load_rid", "1101",
				"load_play_load_loadlength", "300", "load_play_load_filelength", "900");
		old.close();

		MusicDatabase db = MusicDatabase.getInstance();
		ChapterBook recent = db.getRecentByRid(1002);
		assertEquals(7, recent.tableId);
		// recent_position is read back into mode: 61000, stored as text, comes back as the int
		// 61000.
		assertEquals(61000, recent.mode);
		BookDetail dir = db.getDirByTid(7);
		assertEquals("三国演义", dir.title);
		DownloadTask task = db.getLoadDetailByRid(1001);
		assertEquals(2, task.status);
		assertEquals(5000, task.fileLength);
		assertEquals(300, db.getPlayLoadByRid(1101).downLength);

		// a later start finds the flag and imports nothing again
		db.clearRecent();
		DataTestSupport.reset();
		assertNull(MusicDatabase.getInstance().getRecentByRid(1002));
	}

	@Test
	public void historyKeepsOneRowABookNewestFirstAndFiftyAtMost() throws Exception {
		RecentManager recents = RecentManager.getInstance();
		// 52 distinct books are added, rids 1001 to 1052, all at chapter 0; then book 10 is added
		// again. That is two more books than the cap of fifty.
		for (int book = 1; book <= 52; book++)
			recents.addRecent(played(book, 1000 + book, 0));
		// book 10 goes on to its fourth chapter
		recents.addRecent(played(10, 5010, 3));

		List list = MusicDatabase.getInstance().getRecents();
		assertEquals(50, list.size());
		ChapterBook latest = (ChapterBook) list.get(0);
		assertEquals(10, latest.tableId);
		assertEquals(5010, latest.chapterIndex);
		assertEquals(3, latest.chapterTotal);
		// Book 10's earlier row, rid 1010, is replaced rather than kept beside the new one. The
		// count therefore stays at 52 books and only books 1 and 2 fall off; a second row for book
		// 10 would also push out book 3.
		assertNull(recents.getRecent(1010));
		// the two oldest books are gone, the third oldest stays
		assertNull(recents.getRecent(1001));
		assertNull(recents.getRecent(1002));
		assertEquals(3, recents.getRecent(1003).tableId);
	}

	@Test
	public void aPlayedChapterKeepsTheRecordItIsGiven() throws Exception {
		ChapterBook record = played(7, 1003, 2);
		RecentManager recents = RecentManager.getInstance();
		assertTrue(recents.saveRecent(record, 1003, "aac"));
		// as AslRunnable saves the record again once the link is had
		record.mode = 45000;
		record.count = 4;
		assertTrue(recents.saveRecent(record, 1003, "aac"));
		ChapterBook back = recents.getRecent(1003);
		assertEquals(45000, back.mode);
		assertEquals(4, back.count);
		// An empty format makes saveRecent report false.
		assertFalse(recents.saveRecent(record, 1003, ""));
	}

	@Test
	public void aBookStartTimeIsStoredAndReported() throws Exception {
		MusicDatabase db = MusicDatabase.getInstance();
		db.insertBookStartTime(7, 15000L);
		// The second call replaces the first value rather than adding a row, so 20000 is read
		// back.
		db.insertBookStartTime(7, 20000L);
		assertEquals(20000L, db.getStartTime(7));
	}
}
