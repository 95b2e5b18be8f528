package cn.zenrevik.mingxi.shared;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.mingxi.database.MusicDatabase;
import cn.zenrevik.mingxi.library.RecentManager;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.model.DownloadTask;
import cn.zenrevik.mingxi.util.CommonUtil;

@RunWith(RobolectricTestRunner.class)
public class SharedRecordsTest {

	@Test
	public void aPlayRecordResumesWhereTheTimerSavedIt() {
		// as PlayController.prepareRecord fills it
		ChapterBook record = new ChapterBook();
		record.chapterIndex = 501;
		record.tableId = 77;
		record.chapterTotal = 3;
		record.title = "鬼吹灯-周建龙";
		record.subtitle = "周建龙";
		record.imageUrl = "http://img.example/77.jpg";
		record.type = 2;
		RecentManager.getInstance().addRecent(record);
		// as ProgressTimerTask saves the position
		record.mode = 42000;
		RecentManager.getInstance().saveRecentItem(record);

		ChapterBook back = RecentManager.getInstance().getRecent(501);
		assertEquals(42000, back.mode);
		assertEquals(3, back.chapterTotal);
		assertEquals(77, back.tableId);
		assertEquals("周建龙", back.subtitle);
		assertEquals("http://img.example/77.jpg", back.imageUrl);
	}

	@Test
	public void aDownloadedChapterIsFoundAtThePathItWasSavedTo() {
		DownloadTask task = new DownloadTask(77, 502, "鬼吹灯", "第2集", 0, 1000, 0, "", 0, "mp3", "周建龙", 1800, 2);
		MusicDatabase db = MusicDatabase.getInstance();
		db.addLoadDetail(task);
		// as DownloadRunnable records where it wrote the file
		db.updateFilePath(502, "/sdcard/books/鬼吹灯/第2集.mp3");

		DownloadTask back = db.getLoadDetailByRid(502);
		assertEquals("/sdcard/books/鬼吹灯/第2集.mp3", CommonUtil.getSongPath(back));
		assertEquals("鬼吹灯", back.directory);
		assertEquals("周建龙", back.url);
		assertEquals(1800, back.retryCount);
	}
}
