/*
 * Holds local-library state. It lists the writable top-level folders a user can pick and runs a
 * scan of the picked folders on a background thread through LocalMusicScanTask. Scan results are
 * written as XML into the app's XML cache directory: one file per folder album plus a local index.
 * localList loads lazily from ContentRepository and is replaced when a scan finishes. cancelled is
 * volatile because the scan thread polls it while cancel() sets it from another thread.
 */
package cn.zenrevik.mingxi.library;

import android.util.Xml;

import cn.zenrevik.mingxi.h.cache.CacheType;
import cn.zenrevik.mingxi.h.net.ContentRepository;
import cn.zenrevik.mingxi.h.net.SyncListener;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.FileEntry;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class LocalMusicManager{
	private static LocalMusicManager instance=null;
	/**
	 * Guarded by this object's monitor: getLocalList and the scan task both synchronize on the
	 * manager.
	 */
	List localList=null;
	volatile boolean cancelled=false;
	public static synchronized LocalMusicManager getInstance(){
		if (instance == null) {
			instance=new LocalMusicManager();
		}
		return instance;
	}

	/**
	 * Writes root/section with musiccnt and total both set to album.count, then one music element
	 * per Song with name, rid, artist and path. Any exception is printed and not rethrown, so
	 * callers get no signal that the write failed.
	 */
	public static void writeAlbumXml(Book album, List list) {
		try {
			File xmlFile = new File(new File(AppInfo.getInstance().getDirPath(CacheType.XML)),
					album.getCacheKey() + ".xml");
			// createNewFile only returns false if the file exists; FileOutputStream then truncates
			// it, so earlier content is replaced.
			xmlFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(xmlFile);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fos, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "root");
			serializer.startTag(null, "section");
			serializer.attribute(null, "musiccnt", album.count + "");
			serializer.attribute(null, "total", album.count + "");
			serializer.attribute(null, "type", "music");
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				// Every list element must be a Song, or the cast throws into the catch below.
				Song music = (Song) iterator.next();
				serializer.startTag(null, "music");
				serializer.attribute(null, "name", music.name);
				serializer.attribute(null, "rid", music.rid + "");
				serializer.attribute(null, "artist", music.artist);
				serializer.attribute(null, "path", music.source);
				serializer.endTag(null, "music");
			}

			serializer.endTag(null, "section");
			serializer.endTag(null, "root");
			serializer.endDocument();
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Index of all local albums: one dir element per Book, storing subtitle as "list" and digest
	 * as "path".
	 */
	public static void writeLocalXml(List list) {
		try {
			File xmlFile = new File(new File(AppInfo.getInstance().getDirPath(CacheType.XML)),
					AppConstants.FILE_LOCAL);
			xmlFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(xmlFile);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fos, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "album");
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Book album = (Book) iterator.next();
				serializer.startTag(null, "dir");
				serializer.attribute(null, "id", album.tableId + "");
				serializer.attribute(null, "title", album.title);
				serializer.attribute(null, "list", album.subtitle);
				serializer.attribute(null, "musiccnt", album.count + "");
				serializer.attribute(null, "path", album.digest);
				serializer.attribute(null, "type", album.type + "");
				serializer.endTag(null, "dir");
			}

			serializer.endTag(null, "album");
			serializer.endDocument();
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks one level deep only. It skips names starting with a dot, lost.dir, android and dcim
	 * (compared case-insensitively), "downloaded_rom" (compared exactly) and any folder that is
	 * not writable. If listFiles returns null, the result is an empty list; otherwise it is sorted
	 * by FileEntry's natural order.
	 */
	public final List listLocalFolders(File file) {
		List list = new ArrayList();
		File afile[] = file.listFiles();
		if (afile != null) {
			File afile1[] = afile;
			int i = afile1.length;
			for (int j = 0; j < i; j++) {
				File file1 = afile1[j];
				if (file1.isDirectory()) {
					String s = file1.toString();
					// The folder name is the text after the last slash.
					String s1 = s.substring(s.lastIndexOf("/") + 1);
					if (!s1.toLowerCase().startsWith(".")
							&& !s1.toLowerCase().equals("lost.dir")
							&& !s1.toLowerCase().equals("android")
							&& !s1.toLowerCase().equals("dcim")
							&& !s1.equals("downloaded_rom")
							&& file1.canWrite()) {
						FileEntry fileEntry = new FileEntry();
						fileEntry.name = s1;
						fileEntry.isDirectory = true;
						fileEntry.checked = false;
						fileEntry.file = file1;
						list.add(fileEntry);
					}
				}
			}

		}
		if (list != null) {
			Collections.sort(list);
		}
		return list;
	}

	public final void scanAsync(List list, SyncListener synclistener) {
		// Reset before launching, so an earlier cancel() does not abort the new scan; each call
		// starts its own thread, and the listener is called on that thread.
		cancelled=false;
		(new Thread(new LocalMusicScanTask(this, synclistener, list))).start();
	}

	/**
	 * The first call loads from the repository; later calls return the same list until a scan
	 * replaces it.
	 */
	public final synchronized List getLocalList() {
	    if(localList == null){
	    	localList = new ContentRepository().loadLocalList();
	    }
	    return localList;
	}
	public final void cancel(){
		cancelled=true;
	}
}
