/*
 * Drives the favourites, history, local files, download folder and cache screens of the main
 * activity set up by DataTestSupport. Each test seeds state straight into the singletons and the
 * card, taps menu entries and buttons, and checks list counts, row texts, toasts and what the
 * singletons hold afterwards. Where a tap starts playback, PlayQueue fields are read before the
 * main looper runs, so the player has not yet changed them.
 */
package cn.zenrevik.mingxi.data;

import static cn.zenrevik.mingxi.data.DataTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.download.DownloadManager;
import cn.zenrevik.mingxi.fragment.BookFragment;
import cn.zenrevik.mingxi.fragment.PlayingFragment;
import cn.zenrevik.mingxi.h.cache.CacheType;
import cn.zenrevik.mingxi.h.net.ContentRepository;
import cn.zenrevik.mingxi.library.CacheManager;
import cn.zenrevik.mingxi.library.LocalMusicManager;
import cn.zenrevik.mingxi.library.RecentManager;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.model.DownloadTask;
import cn.zenrevik.mingxi.util.AppInfo;
import cn.zenrevik.mingxi.util.CommonUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class DataScreensTest extends DataTestSupport {

	@Test
	public void favouritesAreListedRemovedAndOpened() throws Exception {
		// as the playing panel's heart adds them
		ContentRepository repository = new ContentRepository();
		// Saved 7 then 8, and the list shows the later one first, so 三国演义 is row 1.
		repository.saveBook(book(7, "三国演义"));
		repository.saveBook(book(8, "水浒传"));
		// Matched on the id: the title passed here is empty.
		assertTrue(repository.isSaved(book(7, "")));

		click(activity, R.id.menu_theme);
		ListView list = (ListView) activity.findViewById(R.id.list_favor);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("三国演义", text(row, R.id.subtitle));

		// The icon removes the book from favourites and drops its row from the list.
		row.findViewById(R.id.icon).performClick();
		assertEquals("已取消收藏", lastToast());
		assertFalse(repository.isSaved(book(7, "")));
		assertEquals(1, list.getAdapter().getCount());

		// Row 0 is now the only row, 水浒传.
		clickRow(list, 0);
		BookFragment opened = (BookFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.layout_favor);
		assertEquals("收藏", opened.title);
	}

	/**
	 * The rid goes in chapterIndex and the chapter's index in chapterTotal; count 4 and type 2 are
	 * the same for every record. The history row shows index 1 as 播放到第2集, counting from one.
	 */
	private static ChapterBook played(int bookId, int rid, int index, String title) {
		// as PlayController.prepareRecord records a played chapter
		ChapterBook record = new ChapterBook();
		record.tableId = bookId;
		record.chapterIndex = rid;
		record.chapterTotal = index;
		record.count = 4;
		record.title = title;
		record.type = 2;
		RecentManager.getInstance().addRecent(record);
		return record;
	}

	@Test
	public void historyShowsWhereEachStoppedDeletesAndClears() throws Exception {
		loadChapters(book(7, "三国演义"));
		ChapterBook record = played(7, 1002, 1, "三国演义-李青松");
		// as the progress timer saves the position
		record.mode = 125000;
		RecentManager.getInstance().saveRecentItem(record);
		played(8, 1101, 0, "水浒传-周明远");
		played(9, 1201, 0, "隋唐演义-李青松");

		click(activity, R.id.menu_savedir);
		ListView list = (ListView) activity.findViewById(2131231061);
		// Three records, newest first: 隋唐演义 is row 0 and 三国演义 row 2.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("三国演义-李青松", text(row, 2131231064));
		assertEquals("播放到第2集", text(row, 2131231065));
		assertEquals(CommonUtil.formatDuration(125), text(row, 2131231066));

		// a long press on the newest, then its delete confirm
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// The long press on row 0 is followed by its confirm, which deletes the record for 1201.
		assertEquals(View.VISIBLE, activity.findViewById(2131230938).getVisibility());
		click(activity, 2131230799);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(null, RecentManager.getInstance().getRecent(1201));

		// clear all, with its confirm
		click(activity, 2131231060);
		click(activity, 2131230792);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(2131231062).getVisibility());
	}

	@Test
	public void aHistoryRowResumesItsChapter() throws Exception {
		loadChapters(book(7, "三国演义"));
		played(7, 1002, 1, "三国演义-李青松");
		click(activity, R.id.menu_savedir);
		// checked before the player takes over
		((ListView) activity.findViewById(2131231061)).performItemClick(null, 0, 0);
		// mRid and mIndex come from the record's chapterIndex and chapterTotal.
		assertEquals(1002, PlayQueue.mRid);
		assertEquals(1, PlayQueue.mIndex);
		// The playing fragment is in its container only after the looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(2131230914) instanceof PlayingFragment);
	}

	/**
	 * Writes three-byte files into the folder, made with its parents, and returns the folder.
	 */
	private static File sdcard(String path, String... files) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), path);
		dir.mkdirs();
		for (String name : files)
			Files.write(new File(dir, name).toPath(), new byte[] { 1, 2, 3 });
		return dir;
	}

	@Test
	public void localFoldersAreScannedListedTrimmedAndPlayed() throws Exception {
		sdcard("评书", "第1回.mp3", "第2回.mp3", "说明.txt");
		sdcard("相声", "报菜名.aac");
		// new char[400] is 400 NUL chars, each replaced by "d/", giving a chain of folders named d
		// that is 400 deep.
		sdcard(new String(new char[400]).replace("\0", "d/"));

		click(activity, R.id.menu_language);
		// Before any scan, the local list's layout is GONE.
		assertEquals(View.GONE, activity.findViewById(R.id.layoutRecentList).getVisibility());
		// the file browser: every folder of the card chosen, then the scan with its progress
		click(activity, R.id.btnLocalResources);
		// the card's folders: these three and the app's own
		ListView folders = (ListView) activity.findViewById(R.id.listFiles);
		assertEquals(4, folders.getAdapter().getCount());
		click(activity, R.id.selectAllBox);
		final View progress = activity.findViewById(R.id.layoutScanProgress);
		// cancelled on its way (a deep folder keeps it busy): nothing is listed
		activity.findViewById(R.id.okButton).performClick();
		// Cancelled right after the start. Once the progress view goes, getLocalList is still
		// null, not an empty list.
		activity.findViewById(R.id.btnScanCancel).performClick();
		assertTrue(idleUntil(() -> progress.getVisibility() == View.GONE, 10000));
		assertEquals(null, LocalMusicManager.getInstance().getLocalList());
		activity.findViewById(R.id.okButton).performClick();
		// The second scan shows its progress at once, before any idle.
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertTrue(idleUntil(() -> progress.getVisibility() == View.GONE, 10000));

		// the local books page, rebuilt after the scan, lists both folders
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutRecentList).getVisibility());
		ListView books = (ListView) activity.findViewById(R.id.listRecentItems);
		assertEquals(2, books.getAdapter().getCount());
		// The order of the two books is not fixed, so the row is picked by title.
		int row = ((Book) books.getAdapter().getItem(0)).title.equals("评书") ? 0 : 1;
		// Two files: 说明.txt is not counted.
		assertEquals("2个文件", text(books.getAdapter().getView(row, null, books), R.id.txtRecentItemCount));

		clickRow(books, row);
		final ListView chapters = (ListView) activity.findViewById(R.id.local_list);
		assertTrue(idleUntil(() -> chapters.getAdapter().getCount() == 2, 5000));
		View first = chapters.getAdapter().getView(0, null, chapters);
		assertEquals("第1回", text(first, R.id.chapter_title));
		first.findViewById(R.id.chapter_delete).performClick();
		assertEquals(1, chapters.getAdapter().getCount());
		Book book = (Book) books.getAdapter().getItem(row);
		// The delete also drops the chapter from the album that ContentRepository loads for the
		// book.
		assertEquals(1, new ContentRepository().loadAlbum(book).size());

		// the one left plays (checked before the player takes over)
		chapters.performItemClick(null, 0, 0);
		// PlayQueue is read before the looper runs.
		assertEquals(book.tableId, PlayQueue.mBookId);
		assertEquals(0, PlayQueue.mIndex);
	}

	@Test
	public void aNewDownloadFolderIsChosenSavedAndUsed() throws Exception {
		sdcard("Music");
		click(activity, R.id.btn_menu);
		click(activity, R.id.save_dir_layout);
		ListView folders = (ListView) activity.findViewById(R.id.folder_list);
		// Two rows, with only Music made by the test.
		assertEquals(2, folders.getAdapter().getCount());

		// a new folder: an empty name gets the tip and the dialog stays, a name makes it
		click(activity, R.id.new_folder_btn);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) shadowOf(dialog).getView();
		name.setText("");
		// An empty name gives a toast and creates nothing; the same dialog is then used for the
		// real name.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("文件夹名称不能为空", lastToast());
		name.setText("有声书");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File chosen = new File(Environment.getExternalStorageDirectory(), "有声书");
		assertTrue(chosen.isDirectory());
		// One more row, for the new folder.
		assertEquals(3, folders.getAdapter().getCount());

		click(activity, R.id.save_path_btn);
		// The toast carries the canonical path, which the download check below also uses.
		assertEquals("成功设置" + chosen.getCanonicalPath() + "为下载路径", lastToast());

		// the next download goes there
		ContentRepository repository = new ContentRepository();
		repository.createDownloadTasks(null, chapter(7, 1001, "第001回"),
				book(7, "三国演义"), IGNORED);
		broadcast("kw.mingxi.download.start", 7, 1001);
		assertTrue(idleUntil(() -> finished(1001), 20000));
		// The chapter's file goes into a folder named after the book, under the chosen path.
		assertEquals(new File(chosen.getCanonicalPath(), "三国演义"),
				new File(DownloadManager.getInstance().getTask(1001).tag).getParentFile());
	}

	@Test
	public void clearingTheCacheFromTheMenuDropsThePlayCache() throws Exception {
		DownloadTask cached = new DownloadTask();
		cached.rid = 1001;
		cached.tableId = 7;
		// A cache task exists for 1001 only, while the cache folder gets two files.
		CacheManager.getInstance().addTask(cached);
		File dir = new File(AppInfo.getInstance().getDirPath(CacheType.CACHE));
		Files.write(new File(dir, "1001.aac").toPath(), new byte[2048]);
		Files.write(new File(dir, "1002.aac").toPath(), new byte[1024]);

		click(activity, R.id.btn_menu);
		click(activity, R.id.menu_clean_cache);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cache_clean_tip_layout).getVisibility());
		click(activity, R.id.dialog_clear_cache_sure_btn);
		assertEquals(null, CacheManager.getInstance().getDownloadTask(1001));
		// Both files go, not only the one with a task, and the toast counts 2.
		assertEquals(0, dir.listFiles().length);
		assertTrue(lastToast().startsWith("已清除2个文件"));
	}
}
