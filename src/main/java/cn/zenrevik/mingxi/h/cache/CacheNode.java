/*
 * A node in the cache directory tree holding a name, a cache type, a parent link and a lazily
 * created child list. Children are attached through addChild or addChildren, which also set each
 * child's parent.
 */
package cn.zenrevik.mingxi.h.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CacheNode {
	
	private CacheNode parent;
	private List children;
	private String name;
	private CacheType type;
	
	public final CacheType getType() {
		return type;
	}

	public final void setType(CacheType type) {
		this.type = type;
	}

	public final void setParent(CacheNode parent)
	{
		this.parent = parent;
	}
	
	public final void setName(String text)
	{
		name = text;
	}
	
	/**
	 * Null or empty lists are ignored, and every element must be a CacheNode.
	 */
	public final void addChildren(List paramList)
	{
		if ((paramList == null) || (paramList.size() == 0))
			return;
		try
		{
			Iterator localIterator = paramList.iterator();
			while (localIterator.hasNext())
				addChild((CacheNode)localIterator.next());
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
	}

	public final String getName()
	{
		return this.name;
	}

	public final void addChild(CacheNode paramCacheNode)
	{
		try
		{
			// The list is created with the first child, so getChildren returns null for a leaf.
			if (this.children == null)
				this.children = new ArrayList();
			paramCacheNode.setParent(this);
			this.children.add(paramCacheNode);
			return;
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
	}

	public final CacheNode getParent()
	{
		return this.parent;
	}

	public final List getChildren()
	{
		return this.children;
	}
}
