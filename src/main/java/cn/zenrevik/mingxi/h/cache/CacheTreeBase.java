/*
 * Builds an APP_BASE root node named by the constructor argument and attaches the child nodes a
 * subclass supplies through createSubDirs.
 */
package cn.zenrevik.mingxi.h.cache;

import java.util.List;

public abstract class CacheTreeBase {
	protected CacheNode root;

	public CacheTreeBase(String paramString) {
		try
		{
			CacheNode localCacheNode = new CacheNode();
			localCacheNode.setName(paramString);
			localCacheNode.setType(CacheType.APP_BASE);
			this.root = localCacheNode;
			// This is called from the base constructor, before subclass field initializers run.
			List localList = createSubDirs();
			if ((localList != null) && (localList.size() > 0))
				localCacheNode.addChildren(localList);
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
	}

	public final CacheNode getRoot()
	{
		return this.root;
	}

	protected abstract List<CacheNode> createSubDirs();
}
