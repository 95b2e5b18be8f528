/*
 * Background body of scanAsync. For each checked entry whose name passes isScannable, it walks the
 * folder tree depth-first. Each directory holding .aac, .mp3 or .wma files becomes a local Book
 * with one Song per file, and that album's XML is written as the walk goes. On success it writes
 * the index XML, swaps the collected albums into the manager and reports true. Cancellation,
 * unmounted storage or any exception reports false.
 */
package cn.zenrevik.mingxi.library;

import android.os.Environment;

import cn.zenrevik.mingxi.h.net.SyncListener;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.FileEntry;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.util.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class LocalMusicScanTask implements Runnable {
	final LocalMusicManager manager; 
	private SyncListener listener; 
	private List results; 
	private List entries;
	

	public LocalMusicScanTask(LocalMusicManager manager,
			SyncListener listener, List list) {
		this.manager = manager;
		this.results = new ArrayList();
		this.listener = listener;
		this.entries = list;
	}

	private void notifyFailure() {
		if (listener != null) {
			listener.onSyncChanged(false);
		} 
	}

	/**
	 * Returns false as soon as it sees cancellation, and that false passes up through every
	 * recursive level so the whole walk stops.
	 */
	private boolean scanDirectory(File file) {
		if (manager.cancelled)
			return false;
		List list = findAudioFiles(file);
		if (list != null && list.size() > 0) {
			Book album = new Book();
			String album_path = file.getPath();
			album.title = album_path.substring(album_path.lastIndexOf("/") + 1);
			// Ids are negated absolute hashes of the path: a hash of 12345 or -12345 both give
			// -12345; the absolute value of Integer.MIN_VALUE stays negative, so the id is still
			// below zero.
			album.tableId = -Math.abs(album_path.hashCode());
			album.digest = album_path;
			album.subtitle = AppConstants.LOCAL;
			album.type = AppConstants.BOOKTYPE_LOCAL;
			List music_list = new ArrayList();
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				File file1 = (File) iterator.next();
				String music_path = file1.getPath();
				String music_name = music_path.substring(music_path
						.lastIndexOf("/") + 1);
				Song music = new Song();
				music.artist = AppConstants.LOCAL;
				// The rid comes from the file name alone, so files with the same name in different
				// folders get the same rid.
				music.rid = -Math.abs(music_name.hashCode());
				music.bookId = album.tableId;
				music.loadStatus = AppConstants.CHAPTER_FINISH;
				music.name = music_name;
				music.source = music_path;
				music_list.add(music);
			}

			album.count = music_list.size();
			LocalMusicManager.writeAlbumXml(album, music_list);
			results.add(album);
		}
		// Subfolders are scanned after the folder's own files, so a parent album lands in results
		// before its children.
		Iterator it = findSubdirectories(file).iterator();
		do {
			if (!it.hasNext())
				break;
			File sub_file = (File) it.next();
			if (!scanDirectory(sub_file))
				return false;
		} while (true);
		return true;
	}

	/**
	 * Checks only the picked entry's name, not nested folders, for either substring.
	 */
	private boolean isScannable(String path) {
		return !path.contains("towords") && !path.contains("cache");
	}

	private List findAudioFiles(File file) {
		List list = new ArrayList();
		// A null return makes no album for that folder, but scanDirectory still descends into its
		// subfolders.
		if (file.getAbsolutePath().endsWith("KwTingshu/cache"))
			return null;
		if (file == null)
			return list;
		File files[] = file.listFiles();
		if (files != null) {
			File file1[] = files;
			int length = file1.length;
			for (int i = 0; i < length; i++) {
				File file2 = file1[i];
				if (file2.isFile()) {
					// Lowercasing makes the extension match case-insensitive, so "Track.MP3" is
					// accepted.
					String file_path = file2.toString().toLowerCase();
					if (file_path.endsWith(".aac")
							|| file_path.endsWith(".mp3")
							|| file_path.endsWith(".wma"))
						list.add(file2);
				}
			}

		}
		return list;
	}

	private List findSubdirectories(File file) {
		List list = new ArrayList();
		if (file == null)
			return list;
		File files[] = file.listFiles();
		if (files != null) {
			File file1[] = files;
			int length = file1.length;
			for (int i = 0; i < length; i++) {
				File file2 = file1[i];
				if (file2.isDirectory())
					list.add(file2);
			}

		}
		return list;
	}

	public void run() {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				for (int i = 0; i < entries.size(); i++) {
					if (((FileEntry) entries.get(i)).checked
							&& isScannable(((FileEntry) entries.get(i)).name)) {
						// Cancellation is checked between entries as well as inside scanDirectory.
						if(manager.cancelled){
							notifyFailure();
							return;
						}
						File file = ((FileEntry) entries.get(i)).file;
						//扫描被取消时scanDirectory返回false
						if (file != null && !scanDirectory(file)) {
							notifyFailure();
							return;
						}
					}
				}

				LocalMusicManager.writeLocalXml(results);
				// Published under the manager's lock, matching getLocalList.
				synchronized (manager) {
					manager.localList=results;
				}
				listener.onSyncChanged(true);
				return;
			}
			listener.onSyncChanged(false);
		} catch (Exception exception) {
			listener.onSyncChanged(false);
		}
	}
}
