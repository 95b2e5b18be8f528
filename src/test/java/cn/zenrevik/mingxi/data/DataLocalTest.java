/*
 * Checks LocalMusicManager's scan on mounted external storage. A tree of folders and files is made
 * under sdroot. The top-level folders are listed and all but 相声 are checked, then scanAsync runs
 * until its listener reports. The result is read as book titles with their file counts.
 */
package cn.zenrevik.mingxi.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import cn.zenrevik.mingxi.h.net.SyncListener;
import cn.zenrevik.mingxi.library.LocalMusicManager;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.FileEntry;

@RunWith(RobolectricTestRunner.class)
public class DataLocalTest {

	private File root;

	@Before
	public void setUp() throws Exception {
		DataTestSupport.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = new File(Environment.getExternalStorageDirectory(), "sdroot");
	}

	/**
	 * Creates empty files, making the folder and its parents first; createNewFile leaves an
	 * existing file as it is.
	 */
	private static void touch(File dir, String... names) throws Exception {
		dir.mkdirs();
		for (String name : names)
			new File(dir, name).createNewFile();
	}

	private static List<String> titles(List books) {
		List<String> titles = new ArrayList<String>();
		for (Object o : books)
			titles.add(((Book) o).title + ":" + ((Book) o).count);
		return titles;
	}

	@Test
	public void theScanTakesAudioFilesOfTheCheckedFoldersOnly() throws Exception {
		// Mixed extension case, wma, txt and a .bak suffix show which names count as audio.
		touch(new File(root, "评书"), "a.MP3", "b.aac", "c.wma", "d.txt", "e.mp3.bak");
		touch(new File(root, "评书/第二部"), "f.mp3");
		touch(new File(root, "KwTingshu/cache"), "1001.aac");
		touch(new File(root, "KwTingshu/cache/留存"), "g.aac");
		touch(new File(root, "cache"), "h.mp3");
		touch(new File(root, "相声"), "i.mp3");
		touch(new File(root, ".hidden"), "j.mp3");
		touch(new File(root, "DCIM"), "k.mp3");
		touch(new File(root, "LOST.DIR"), "l.mp3");

		LocalMusicManager manager = LocalMusicManager.getInstance();
		List entries = manager.listLocalFolders(root);
		List<String> names = new ArrayList<String>();
		for (Object o : entries) {
			FileEntry entry = (FileEntry) o;
			names.add(entry.name);
			entry.checked = !entry.name.equals("相声");
		}
		// The listing leaves out .hidden, DCIM and LOST.DIR, and orders the rest as shown.
		assertEquals("[cache, KwTingshu, 相声, 评书]", names.toString());

		final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
		manager.scanAsync(entries, new SyncListener() {
			@Override
			public void onSyncChanged(boolean success) {
				result.set(success);
			}
		});
		// The AtomicReference passes the listener's result to the test; null means it has not been
		// called yet.
		assertTrue(DataTestSupport.idleUntil(() -> result.get() != null, 5000));
		assertTrue(result.get());
		// 评书 counts 3 of its five files, its subfolder 第二部 is a book of its own, KwTingshu/cache
		// yields only 留存, and the top-level cache folder yields nothing.
		assertEquals("[留存:1, 评书:3, 第二部:1]", titles(manager.getLocalList()).toString());
	}
}
