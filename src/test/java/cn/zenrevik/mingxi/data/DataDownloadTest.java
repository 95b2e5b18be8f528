package cn.zenrevik.mingxi.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import cn.zenrevik.mingxi.download.DownloadBinder;
import cn.zenrevik.mingxi.download.DownloadListener;
import cn.zenrevik.mingxi.download.DownloadManager;
import cn.zenrevik.mingxi.download.DownloadService;
import cn.zenrevik.mingxi.h.net.ContentRepository;
import cn.zenrevik.mingxi.h.net.FavoriteListener;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.DownloadTask;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.stub.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class DataDownloadTest {

	private ContentServer server;
	private final List<Integer> percents = new ArrayList<Integer>();
	private final int bufferLength = AppConstants.BUFFER_DOWNLOADER_LEN;

	@Before
	public void setUp() throws Exception {
		DataTestSupport.reset();
		server = DataTestSupport.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// small reads, so that a 20 s clip reports its progress several times
		AppConstants.BUFFER_DOWNLOADER_LEN = 16 * 1024;
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		((DownloadBinder) service.onBind(new Intent())).setListener(new DownloadListener() {
			public void onProgress(int tid, int rid) {
			}

			public void onTaskUpdated(DownloadTask task) {
			}

			public void onTaskProgress(DownloadTask task, int percent) {
				percents.add(percent);
			}

			public void onError(int tid, int rid) {
			}
		});
	}

	@After
	public void tearDown() {
		AppConstants.BUFFER_DOWNLOADER_LEN = bufferLength;
		DataTestSupport.stopServer(server);
	}

	static Book book() {
		Book book = new Book();
		book.tableId = 7;
		book.title = "三国演义";
		book.type = 2;
		return book;
	}

	static Song chapter(int rid, String name) {
		Song song = new Song();
		song.bookId = 7;
		song.rid = rid;
		song.name = name;
		song.artist = "李青松";
		song.duration = 1500;
		return song;
	}

	static final FavoriteListener IGNORED = new FavoriteListener() {
		public void onFavoriteChanged(boolean ok) {
		}
	};

	static void broadcast(String action, int tid, int rid) {
		Intent intent = new Intent(action);
		intent.putExtra("tid", tid);
		intent.putExtra("rid", rid);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	static int status(int rid) {
		return DownloadManager.getInstance().getTask(rid).status;
	}

	static boolean finished(int... rids) {
		for (int rid : rids)
			if (status(rid) != 2)
				return false;
		return true;
	}

	@Test
	public void aChapterDownloadsWithProgressAndTheNextWaitingOneFollows() throws Exception {
		// as the playing panel asks for the current chapter, twice in a row
		ContentRepository repository = new ContentRepository();
		repository.createDownloadTasks(null, chapter(1001, "第001回"), book(), IGNORED);
		broadcast("kw.mingxi.download.start", 7, 1001);
		repository.createDownloadTasks(null, chapter(1002, "第002回"), book(), IGNORED);
		broadcast("kw.mingxi.download.start", 7, 1002);

		assertTrue(DataTestSupport.idleUntil(() -> finished(1001, 1002), 20000));
		for (int rid : new int[] { 1001, 1002 }) {
			DownloadTask task = DownloadManager.getInstance().getTask(rid);
			File file = new File(task.tag);
			assertEquals("三国演义", file.getParentFile().getName());
			assertTrue(file.getName().endsWith(".aac"));
			assertEquals(task.fileLength, file.length());
			assertFalse(new File(task.tag + ".ktmp").exists());
		}
		assertTrue(percents.size() >= 4);
		for (int percent : percents)
			assertTrue(percent > 0 && percent < 100);
	}
}
