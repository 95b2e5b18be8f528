/*
 * Directory entry with a name, a path and a checked flag that starts as true.
 */
package cn.zenrevik.mingxi.model;

public class DirectoryItem {
	public String name;
	public String path;
	public boolean checked = true;
}
