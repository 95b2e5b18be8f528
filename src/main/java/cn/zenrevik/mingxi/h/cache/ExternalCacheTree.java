/*
 * Defines a cache tree rooted in a named folder on external storage, with five direct
 * subdirectories for the CACHE, XML, IMAGE, DOWNLOAD and LOG types.
 */
package cn.zenrevik.mingxi.h.cache;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExternalCacheTree extends CacheTreeBase {
	public ExternalCacheTree(String paramString)
	{
		// The root name is a full absolute path, which the directory manager uses as is for the
		// root.
		super(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + paramString);
	}

	/**
	 * Appends a typed node whose name is a single folder name relative to the root.
	 */
	private CacheNode addNode(ArrayList<CacheNode> nodes, CacheType type, String path) {
		CacheNode node = null;
		try
		{
			node = new CacheNode();
			node.setType(type);
			node.setName(path);
			nodes.add(node);
			return node;
		}
		catch (Exception localException)
		{
			node = null;
		}
		
		return node;
	}

	@Override
	protected final List<CacheNode> createSubDirs() {
		ArrayList nodes = null;
		
		try
		{
			nodes = new ArrayList();
			
			addNode(nodes, CacheType.CACHE, "cache");
			addNode(nodes, CacheType.XML, "xml");
			addNode(nodes, CacheType.IMAGE, "image");
			addNode(nodes, CacheType.DOWNLOAD, "download");
			addNode(nodes, CacheType.LOG, "Log");
		} catch (Exception localException) {
			nodes = null;
		}

		return nodes;
	}
}
