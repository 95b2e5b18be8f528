/*
 * Creates on disk the directories a cache tree describes and remembers each by its cache type.
 * createRootDir walks the tree depth-first, registering each node's directory before its children,
 * and getDir and getDirPath look directories up in that list, so createRootDir must run first.
 */
package cn.zenrevik.mingxi.h.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CacheDirManager {
	private CacheTreeBase tree;

	private ArrayList dirs;

	public CacheDirManager(CacheTreeBase tree) {
		this.tree = tree;
		this.dirs = new ArrayList();
	}

	private boolean createDirTree(CacheNode node)
	{
		boolean ret = true;
		
		try
		{
			CacheNode parent = node.getParent();
			String path = "";
			if (parent == null)
				path = node.getName();
			else
			{
				// The parent is found by type, so if several nodes share a type, the first
				// directory registered for it is used.
				File dir = getDir(parent.getType());
				path = dir.getAbsolutePath() + File.separator + node.getName();					
			}
			
			File newdir = new File(path);
			if (!newdir.exists())			
				if (!(ret = newdir.mkdirs()))
					return false;					
			
			CacheDirEntry entry = new CacheDirEntry(node.getType(), newdir);
			this.dirs.add(entry);
			List<CacheNode> children = node.getChildren();
			if (children != null) {
				for (CacheNode child : children) {
					if (!createDirTree(child)) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	public final File getDir(CacheType paramCacheType)
	{
		File localFile = null;
		try
		{
			Iterator iterator = this.dirs.iterator();
			while (true)
			{
				if (!iterator.hasNext())
					break; 
				CacheDirEntry localCacheDirEntry = (CacheDirEntry)iterator.next();
				// Returns the first entry of the given type; if none matches, null is returned.
				if (!localCacheDirEntry.type.equals(paramCacheType))
					continue;
				localFile = localCacheDirEntry.dir;
				break;
			}
		}
		catch (Exception localException)
		{
		}
		return localFile;
	}

	public final boolean createRootDir()
	{
		boolean bool = false;
		try
		{
			bool = createDirTree(this.tree.getRoot());
			return bool;
		}
		catch (Exception localException)
		{
		}
		return bool;
	}

	public final String getDirPath(CacheType paramCacheType)
	{
		String dirPath = null;
		try
		{
			File localFile = getDir(paramCacheType);
			// If no directory is registered for the type, this throws, the exception is swallowed
			// and null is returned; mkdir creates only the last path level.
			if (!localFile.exists())
				localFile.mkdir();
			dirPath = localFile.getAbsolutePath();
		}
		catch (Exception localException)
		{
		}
		
		return dirPath;
	}
}
