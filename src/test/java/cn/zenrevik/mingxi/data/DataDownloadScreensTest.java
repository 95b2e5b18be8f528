/*
 * Drives the download screens through the UI: it starts a range and a whole book from a book page,
 * restarts tasks from the downloads list, deletes whole books and single chapters, pauses and
 * resumes, and checks the service start after an exit. Each test seeds books and tasks straight
 * into the repository and the DownloadManager, taps views, and waits with idleUntil for the rids
 * it names to finish. Results are read back through status codes; as the assertions use them, 2 is
 * finished and -1 is paused. The activity, builders, broadcasts and waiting come from
 * DataTestSupport.
 */
package cn.zenrevik.mingxi.data;

import static cn.zenrevik.mingxi.data.DataTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.TestDevice;
import cn.zenrevik.mingxi.download.DownloadManager;
import cn.zenrevik.mingxi.download.DownloadService;
import cn.zenrevik.mingxi.h.net.ContentRepository;
import cn.zenrevik.mingxi.media.PlayQueue;

/**
 * The qualifiers fix the screen size and density, so the same layouts resolve on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class DataDownloadScreensTest extends DataTestSupport {

	/**
	 * Used only to seed books and tasks; results are read back through the DownloadManager and the
	 * views.
	 */
	private final ContentRepository repository = new ContentRepository();

	/**
	 * The task's tag is read as its file path. This needs the task to still exist, which is why
	 * the tests take the file before a delete.
	 */
	private File file(int rid) {
		return new File(DownloadManager.getInstance().getTask(rid).tag);
	}

	/** The book page of a favourite, opened from the favourites list. */
	private void openBookPage(int row) throws Exception {
		// menu_theme opens the favourites list. There the book saved last is row 0, as the order
		// of saves in the first test shows.
		click(activity, R.id.menu_theme);
		clickRow((ListView) activity.findViewById(R.id.list_favor), row);
	}

	@Test
	public void aRangeAndAWholeBookDownloadFromTheBookPage() throws Exception {
		// Saved 9 then 8, so row 0 is 水浒传 and row 1 is 隋唐演义.
		repository.saveBook(book(9, "隋唐演义"));
		repository.saveBook(book(8, "水浒传"));

		// 水浒传: the range grid offers 1-3, with its confirm
		openBookPage(0);
		click(activity, R.id.drama_btn);
		click(activity, R.id.series_batch);
		final AbsListView ranges = (AbsListView) activity.findViewById(R.id.episode_range_grid);
		// A single range cell is expected, which the confirm text shows as 1-3.
		assertTrue(idleUntil(() -> ranges.getAdapter().getCount() == 1, 10000));
		clickRow(ranges, 0);
		assertEquals("您确定要下载1-3集吗？", text(activity, R.id.dialog_download_message));
		click(activity, R.id.dialog_ok);
		// idleUntil returns false on timeout, and the assertTrue turns that into a failure.
		assertTrue(idleUntil(() -> finished(1101, 1102, 1103), 20000));

		// 隋唐演义: download all, with its confirm
		activity.getSupportFragmentManager().popBackStackImmediate();
		// Opened only after the back stack is popped, so the favourites list is showing again.
		openBookPage(1);
		click(activity, R.id.drama_btn);
		final AbsListView chapters = (AbsListView) activity.findViewById(R.id.episode_series_grid);
		// Two chapter cells, matching rids 1201 and 1202 awaited below.
		assertTrue(idleUntil(() -> chapters.getAdapter().getCount() == 2, 10000));
		click(activity, R.id.all);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.download_all_confirm_dialog).getVisibility());
		click(activity, R.id.ok_btn);
		assertTrue(idleUntil(() -> finished(1201, 1202), 20000));
		assertTrue(file(1202).exists());
	}

	@Test
	public void aFinishedChapterAskedForAgainStaysFinishedAndTheNextWaitingOneStarts() throws Exception {
		repository.saveBook(book(7, "三国演义"));
		repository.createDownloadTasks(Arrays.asList(chapter(7, 1001, "第001回"), chapter(7, 1002, "第002回")),
				null, book(7, "三国演义"), IGNORED);
		// 第002回 is marked paused, so the row's start broadcast runs only 1001, and the later
		// start-all press has 1002 left to take.
		DownloadManager.getInstance().setState(1002, -1);

		// start all in the downloads list, after 第001回 finished there
		click(activity, R.id.menu_help);
		clickRow((ListView) activity.findViewById(R.id.task_list_view), 0);
		broadcast("kw.mingxi.download.start", 7, 1001);
		assertTrue(idleUntil(() -> finished(1001), 20000));
		later(1100);
		click(activity, R.id.download_start);
		assertTrue(idleUntil(() -> finished(1002), 20000));
		// Starting all leaves the already finished 1001 at 2.
		assertEquals(2, status(1001));

		// a tap on the finished 第001回 in the book page, while 第003回 waits
		repository.createDownloadTasks(null, chapter(7, 1003, "第003回"), book(7, "三国演义"), IGNORED);
		// The added 1003 waits while the book page opens.
		openBookPage(0);
		click(activity, R.id.drama_btn);
		final AbsListView chapters = (AbsListView) activity.findViewById(R.id.episode_series_grid);
		assertTrue(idleUntil(() -> chapters.getAdapter().getCount() == 4, 10000));
		// A tap on the finished first cell must not restart it: the waiting 1003 is the one that
		// runs, and 1001 stays at 2.
		clickRow(chapters, 0);
		assertTrue(idleUntil(() -> finished(1003), 20000));
		assertEquals(2, status(1001));
	}

	@Test
	public void theDownloadsScreenListsBooksAndDeletesAWholeOneAfterItsConfirm() throws Exception {
		repository.createDownloadTasks(Arrays.asList(chapter(7, 1001, "第001回"), chapter(7, 1002, "第002回")),
				null, book(7, "三国演义"), IGNORED);
		// The start.all broadcast names the book and its first rid and runs both of its tasks.
		broadcast("kw.mingxi.download.start.all", 7, 1001);
		assertTrue(idleUntil(() -> finished(1001, 1002), 20000));
		// A second book with one waiting task, so the downloads screen lists two book rows.
		repository.createDownloadTasks(null, chapter(8, 1101, "第001回"), book(8, "水浒传"), IGNORED);
		// Taken before the delete, since file() needs the task to exist.
		final File first = file(1001);

		click(activity, R.id.menu_help);
		ListView books = (ListView) activity.findViewById(R.id.task_list_view);
		// Two rows: 水浒传, added later, is row 0 and 三国演义 is row 1.
		assertEquals(2, books.getAdapter().getCount());
		View row = books.getAdapter().getView(1, null, books);
		assertEquals("三国演义", text(row, R.id.task_item_name));
		assertEquals("共2个下载", text(row, R.id.task_item_count));

		// Calls the listener directly with row 1, as a long press would.
		books.getOnItemLongClickListener().onItemLongClick(books, row, 1, 1);
		assertEquals("真的要删除'三国演义'的全部下载任务吗？", text(activity, R.id.dialog_text));
		click(activity, R.id.dialog_confirm_btn);
		// The confirm removes the book's row, its task records and the finished file.
		assertEquals(1, books.getAdapter().getCount());
		assertNull(DownloadManager.getInstance().getTask(1001));
		assertFalse(first.exists());
	}

	@Test
	public void aScreenStartedAfterAnExitStartsAndBindsTheDownloadServiceAgain() throws Exception {
		// 退出 in the exit popup, then the launcher starts the app again in the same process
		click(activity, R.id.pop_btn_exit);
		// Drains the services started so far, so that the loop below sees only those the new
		// screen starts.
		ShadowApplication app = shadowOf(activity.getApplication());
		while (app.getNextStartedService() != null)
			;
		// A new main screen in the same process, as the launcher would start it after the exit.
		activity = TestDevice.startApp().get();
		List<String> started = new ArrayList<String>();
		for (Intent intent; (intent = app.getNextStartedService()) != null;)
			started.add(intent.getComponent().getClassName());
		assertTrue(started.toString(), started.contains(DownloadService.class.getName()));
	}

	@Test
	public void aBooksDownloadsArePausedResumedPlayedAndDeleted() throws Exception {
		loadChapters(book(7, "三国演义"));
		repository.createDownloadTasks(Arrays.asList(chapter(7, 1001, "第001回"), chapter(7, 1002, "第002回")),
				null, book(7, "三国演义"), IGNORED);
		broadcast("kw.mingxi.download.start.all", 7, 1001);
		assertTrue(idleUntil(() -> finished(1001, 1002), 20000));
		// two more wait, the last one paused at a quarter
		repository.createDownloadTasks(Arrays.asList(chapter(7, 1003, "第003回"), chapter(7, 1004, "第004回")),
				null, book(7, "三国演义"), IGNORED);
		// A length of 1000 and progress of 250 give the 25% checked on row 3; state -1 keeps it
		// paused.
		DownloadManager.getInstance().setFileLength(1004, 1000);
		DownloadManager.getInstance().updateProgress(1004, 250);
		DownloadManager.getInstance().setState(1004, -1);

		click(activity, R.id.menu_help);
		clickRow((ListView) activity.findViewById(R.id.task_list_view), 0);
		ListView tasks = (ListView) activity.findViewById(R.id.track_list);
		// Rows follow the order of creation, 1001 to 1004, so both finished ones show 100%.
		assertEquals(4, tasks.getAdapter().getCount());
		assertEquals("100%", text(tasks.getAdapter().getView(0, null, tasks), R.id.percent));
		assertEquals("25%", text(tasks.getAdapter().getView(3, null, tasks), R.id.percent));

		// a tap pauses the waiting 第003回, pause all keeps the finished ones
		clickRow(tasks, 2);
		// Row 2 is 1003. It was waiting, and the tap paused it.
		assertEquals(-1, status(1003));
		later(1100);
		click(activity, R.id.download_pause);
		// Pause all leaves the finished tasks at 2 and both unfinished ones at -1.
		assertEquals(Arrays.asList(2, 2, -1, -1), Arrays.asList(status(1001), status(1002), status(1003), status(1004)));
		// a tap resumes 第004回 alone
		later(1100);
		// The tap on the paused row 3 resumes 1004 only; 1003 stays paused.
		clickRow(tasks, 3);
		assertTrue(idleUntil(() -> finished(1004), 20000));
		assertEquals(-1, status(1003));

		// one deleted with its file, then all the finished ones
		final File second = file(1002);
		// Row 1 is 1002. Its action view deletes that task together with its file.
		tasks.getAdapter().getView(1, null, tasks).findViewById(R.id.action).performClick();
		assertFalse(second.exists());
		assertEquals(3, tasks.getAdapter().getCount());
		// These two taps remove the finished 1001 and 1004, leaving only the paused 1003.
		click(activity, R.id.download_high);
		click(activity, R.id.btn_all_delete);
		assertEquals(1, tasks.getAdapter().getCount());

		// start all takes the paused 第003回, which then plays from its file (checked before the
		// player takes over)
		later(1100);
		click(activity, R.id.download_start);
		assertTrue(idleUntil(() -> finished(1003), 20000));
		later(1100);
		// PlayQueue.mRid is read at once, before the looper lets the player act.
		tasks.performItemClick(null, 0, 0);
		assertEquals(1003, PlayQueue.mRid);
	}
}
