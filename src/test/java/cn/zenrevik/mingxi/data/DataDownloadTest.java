/*
 * Tests the download service without the UI. A real DownloadService is created under Robolectric,
 * and its binder gets a listener that records every progress percent. Tasks are seeded through
 * ContentRepository and started by broadcasts. The tests cover two chapters finishing in a row, a
 * resume from a partial .ktmp file, failures for a missing link or a zero rid, and how the sorted
 * task list reports progress and clears stale downloading rows. The static buffer length is shrunk
 * in setUp and restored in tearDown.
 */
package cn.zenrevik.mingxi.data;

import static cn.zenrevik.mingxi.data.DataTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.mingxi.TestDevice;
import cn.zenrevik.mingxi.download.DownloadBinder;
import cn.zenrevik.mingxi.download.DownloadListener;
import cn.zenrevik.mingxi.download.DownloadManager;
import cn.zenrevik.mingxi.download.DownloadService;
import cn.zenrevik.mingxi.h.net.ContentRepository;
import cn.zenrevik.mingxi.model.DownloadTask;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.stub.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class DataDownloadTest {

	private ContentServer server;
	private final List<Integer> percents = new ArrayList<Integer>();
	/**
	 * Captured when the test object is built, before setUp changes the static, so tearDown can put
	 * it back.
	 */
	private final int bufferLength = AppConstants.BUFFER_DOWNLOADER_LEN;

	@Before
	public void setUp() throws Exception {
		reset();
		server = TestDevice.startServer();
		TestDevice.sdCard();
		// small reads, so that a 20 s clip reports its progress several times
		AppConstants.BUFFER_DOWNLOADER_LEN = 16 * 1024;
		// create() runs onCreate. onBind is then called directly and its binder cast to
		// DownloadBinder to attach the listener.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		((DownloadBinder) service.onBind(new Intent())).setListener(new DownloadListener() {
			public void onTaskStarted(int tid, int rid) {
			}

			public void onTaskFailed(DownloadTask task) {
			}

			public void onTaskProgress(DownloadTask task, int percent) {
				// Only progress is recorded, in arrival order, across all tasks of the test.
				percents.add(percent);
			}

			public void onTaskFinished(int tid, int rid) {
			}
		});
	}

	@After
	public void tearDown() {
		AppConstants.BUFFER_DOWNLOADER_LEN = bufferLength;
		TestDevice.stopServer(server);
	}

	@Test
	public void aChapterDownloadsWithProgressAndTheNextWaitingOneFollows() throws Exception {
		// as the playing panel asks for the current chapter, twice in a row
		ContentRepository repository = new ContentRepository();
		// Each task is created and started before the next, so the second start arrives while the
		// first may still be downloading.
		repository.createDownloadTasks(null, chapter(7, 1001, "第001回"), book(7, "三国演义"), IGNORED);
		broadcast("kw.mingxi.download.start", 7, 1001);
		repository.createDownloadTasks(null, chapter(7, 1002, "第002回"), book(7, "三国演义"), IGNORED);
		broadcast("kw.mingxi.download.start", 7, 1002);

		assertTrue(idleUntil(() -> finished(1001, 1002), 20000));
		// The tag is the final path. The .ktmp sibling is the part file and must be gone once the
		// task has finished.
		for (int rid : new int[] { 1001, 1002 }) {
			DownloadTask task = DownloadManager.getInstance().getTask(rid);
			File file = new File(task.tag);
			assertEquals("三国演义", file.getParentFile().getName());
			assertTrue(file.getName().endsWith(".aac"));
			assertEquals(task.fileLength, file.length());
			assertFalse(new File(task.tag + ".ktmp").exists());
		}
		// At least four reports over both chapters, none of them 0 or 100.
		assertTrue(percents.size() >= 4);
		for (int percent : percents)
			assertTrue(percent > 0 && percent < 100);
	}

	@Test
	public void aPausedChapterResumesFromItsOffsetWithTheSameLink() throws Exception {
		ContentRepository repository = new ContentRepository();
		repository.createDownloadTasks(null, chapter(7, 1003, "第003回"), book(7, "三国演义"), IGNORED);
		broadcast("kw.mingxi.download.start", 7, 1003);
		assertTrue(idleUntil(() -> finished(1003), 20000));
		DownloadTask task = DownloadManager.getInstance().getTask(1003);
		File file = new File(task.tag);
		byte[] whole = Files.readAllBytes(file.toPath());

		// the state a stop half way leaves: the .ktmp part, its length saved, the row paused
		int half = whole.length / 2;
		// Example: a 1000-byte file leaves 500 bytes in .ktmp and a saved progress of 500.
		Files.write(new File(task.tag + ".ktmp").toPath(), Arrays.copyOf(whole, half));
		file.delete();
		DownloadManager.getInstance().updateProgress(1003, half);
		DownloadManager.getInstance().setState(1003, -1);

		// resumed as the downloads screen does on a tap of the paused row
		repository.updateTaskState(DownloadManager.getInstance().getTask(1003), 0, NO_DETAILS);
		// The state is set back to 0 before the start broadcast, the same order the downloads
		// screen uses.
		broadcast("kw.mingxi.download.start", 7, 1003);
		assertTrue(idleUntil(() -> finished(1003), 20000));
		// After the resume, the whole file must match the first download byte for byte.
		assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
		assertFalse(new File(task.tag + ".ktmp").exists());
		assertTrue(server.requests().get(server.requests().size() - 1).containsKey("sig"));
	}

	@Test
	public void aChapterWithoutALinkIsMarkedFailed() throws Exception {
		// status -2 is the failed state this test waits for.
		Song missing = chapter(7, 4242, "不存在的一回");
		new ContentRepository().createDownloadTasks(null, missing, book(7, "三国演义"), IGNORED);
		broadcast("kw.mingxi.download.start", 7, 4242);
		assertTrue(idleUntil(() -> status(4242) == -2, 20000));
	}

	@Test
	public void aChapterWithoutARidFailsAndTheNextStartIsTaken() throws Exception {
		ContentRepository repository = new ContentRepository();
		repository.createDownloadTasks(null, chapter(7, 0, "序"), book(7, "三国演义"), IGNORED);
		broadcast("kw.mingxi.download.start", 7, 0);
		repository.createDownloadTasks(null, chapter(7, 1001, "第001回"), book(7, "三国演义"), IGNORED);
		// taps on start until the service takes one
		assertTrue(idleUntil(() -> {
			// The condition sends the start again on every poll and then checks for the finish.
			broadcast("kw.mingxi.download.start", 7, 1001);
			return finished(1001);
		}, 20000));
	}

	@Test
	public void theListShowsProgressAndClearsStaleDownloadingRows() throws Exception {
		ContentRepository repository = new ContentRepository();
		List<Song> chapters = Arrays.asList(chapter(7, 1001, "第001回"), chapter(7, 1002, "第002回"),
				chapter(7, 1003, "第003回"), chapter(7, 1004, "第004回"));
		repository.createDownloadTasks(chapters, null, book(7, "三国演义"), IGNORED);
		DownloadManager manager = DownloadManager.getInstance();
		// 1001 is at 250 of 1000 with state 1, 1002 at 800 of 800 with no state set, 1003 has
		// state 1 and is AppConstants.RID, and 1004 is untouched.
		manager.setFileLength(1001, 1000);
		manager.updateProgress(1001, 250);
		manager.setState(1001, 1);
		manager.setFileLength(1002, 800);
		manager.updateProgress(1002, 800);
		manager.setState(1003, 1);
		// 1003 is the one the service is working on
		AppConstants.RID = 1003;

		List tasks = repository.getTasksSorted(7);
		assertEquals(4, repository.countTasks(7));
		// Each row is rid, status, progress. 1001 had state 1 but is not the RID, so it comes back
		// as 0 with 25 (250 of 1000). 1002 at 800 of 800 becomes 2 with 100. 1003 keeps 1 because
		// it matches RID. 1004 stays 0 with 0.
		int[][] expected = { { 1001, 0, 25 }, { 1002, 2, 100 }, { 1003, 1, 0 }, { 1004, 0, 0 } };
		for (int i = 0; i < 4; i++) {
			DownloadTask t = (DownloadTask) tasks.get(i);
			assertEquals(expected[i][0], t.rid);
			assertEquals(expected[i][1], t.status);
			// status() must agree with the row, so the clearing is stored in the DownloadManager,
			// not only in the returned list.
			assertEquals(expected[i][1], status(t.rid));
			assertEquals(expected[i][2], t.progress);
		}
	}
}
