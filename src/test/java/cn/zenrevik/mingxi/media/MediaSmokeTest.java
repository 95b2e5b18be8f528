package cn.zenrevik.mingxi.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.download.DownloadService;
import cn.zenrevik.mingxi.fragment.BookFragment;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;
import cn.zenrevik.stub.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MediaSmokeTest {
	@Test
	public void app() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		ContentServer server = new ContentServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		try {
			org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
			PlayService ps = Robolectric.buildService(PlayService.class).create().get();
			DownloadService ds = Robolectric.buildService(DownloadService.class).create().get();
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(RuntimeEnvironment.getApplication(), PlayService.class), new ComponentName(RuntimeEnvironment.getApplication(), PlayService.class), ps.onBind(null));
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(RuntimeEnvironment.getApplication(), DownloadService.class), new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), ds.onBind(null));
			InitiateFragmentActivity activity = Robolectric.buildActivity(InitiateFragmentActivity.class)
					.create().start().resume().visible().get();
			idle(20);
			Book book = new Book(); book.tableId = 7; book.type = 2; book.title = "三国演义"; book.count = 4;
			activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_content_container, new BookFragment(book)).commit();
			idle(5);
			System.out.println("frag view " + activity.findViewById(R.id.episode_btn) + " " + activity.findViewById(R.id.book_title));
			activity.findViewById(R.id.episode_btn).performClick();
			ListView list = null;
			for (int i = 0; i < 50; i++) {
				idle(1);
				list = (ListView) activity.findViewById(R.id.episode);
				if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) break;
			}
			System.out.println("episodes: " + list.getAdapter().getCount());
			for (Map<String, String> r : server.requests()) System.out.println("req0 " + r);
			String path = CommonUtil.getCachePath("1001", "aac");
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1500000, 0));
			list.performItemClick(list.getChildAt(0), 0, 0);
			for (int i = 0; i < 100 && (PlayController.player == null || !PlayController.player.isPlaying()); i++) idle(1);
			for (Map<String, String> r : server.requests()) System.out.println("req " + r);
			System.out.println("file " + new File(path).length() + " playing " + (PlayController.player != null && PlayController.player.isPlaying()));
			System.out.println("total " + ((TextView) activity.findViewById(R.id.total_time)).getText());
			idle(20);
			System.out.println("cur " + ((TextView) activity.findViewById(R.id.current_time)).getText());
		} finally {
			server.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	static void idle(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}
}
