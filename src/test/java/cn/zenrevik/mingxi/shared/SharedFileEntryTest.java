package cn.zenrevik.mingxi.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.mingxi.library.LocalMusicManager;
import cn.zenrevik.mingxi.model.FileEntry;

@RunWith(RobolectricTestRunner.class)
public class SharedFileEntryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void localFoldersAreFilteredAndSortedByNameIgnoringCase() throws Exception {
		for (String name : new String[] { "music", "Alpha", ".hidden", "LOST.DIR", "Android", "DCIM", "downloaded_rom", "beta" })
			tmp.newFolder(name);
		tmp.newFile("song.mp3");

		List entries = LocalMusicManager.getInstance().listLocalFolders(tmp.getRoot());

		List<String> names = new ArrayList<String>();
		for (Object o : entries) {
			FileEntry entry = (FileEntry) o;
			names.add(entry.name);
			assertEquals(new File(tmp.getRoot(), entry.name), entry.file);
			assertTrue(FileEntry.isFolder(entry.file));
			assertFalse(entry.checked);
		}
		assertEquals("[Alpha, beta, music]", names.toString());
		assertFalse(FileEntry.isDirectory(new File(tmp.getRoot(), "song.mp3")));
	}
}
