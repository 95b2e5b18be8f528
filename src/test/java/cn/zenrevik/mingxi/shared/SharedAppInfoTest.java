/*
 * Checks what start-up leaves behind through AppInfo.init: the stat parameters, the KwTingshu
 * folder tree on external storage and the download path. It also checks that the cache cleaner
 * still works after the cache folder was deleted and made again.
 */
package cn.zenrevik.mingxi.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.mingxi.h.cache.CacheType;
import cn.zenrevik.mingxi.util.AppInfo;
import cn.zenrevik.mingxi.util.CacheCleaner;
import cn.zenrevik.mingxi.util.CommonUtil;

@RunWith(RobolectricTestRunner.class)
public class SharedAppInfoTest {

	@Test
	public void startupReadsThePackageAndCreatesTheCacheTree() {
		// App.onCreate has run AppInfo.init
		String params = CommonUtil.buildStatParams().toString();
		assertTrue(params, params.contains("&prod=1.0&"));
		assertTrue(params, params.endsWith("&source=zenrevik"));

		// All five folders must exist right after start-up, before anything writes to them.
		File root = new File(Environment.getExternalStorageDirectory(), "KwTingshu");
		for (String dir : new String[] { "cache", "xml", "image", "download", "Log" })
			assertTrue(dir, new File(root, dir).isDirectory());
		assertEquals(new File(root, "download/12.mp3").getAbsolutePath(), CommonUtil.getDownloadPath("12", "mp3"));
	}

	@Test
	public void clearingTheCacheDeletesItsFilesAfterTheFolderWasRemoved() throws Exception {
		File cache = new File(AppInfo.getInstance().getDirPath(CacheType.CACHE));
		// Deleting a folder only works when it is empty, so this also shows the cache starts with
		// nothing in it.
		assertTrue(cache.delete());

		// getDirPath makes the removed folder again, so cached chapters can be written
		File chapter = new File(CommonUtil.getCachePath("501", "aac"));
		// createNewFile needs the parent folder, so success proves getCachePath rebuilt it.
		assertTrue(chapter.createNewFile());
		File sub = new File(cache, "keep");
		assertTrue(sub.mkdir());

		// Only files are counted and removed: the one empty file gives 1 file and 0.00M, and the
		// subfolder stays.
		assertEquals("已清除1个文件,为您清理0.00M空间", CacheCleaner.clearCache(null));
		assertFalse(chapter.exists());
		assertTrue(sub.isDirectory());
	}
}
