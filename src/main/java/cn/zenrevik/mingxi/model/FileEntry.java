/*
 * Plain data holder whose public fields callers fill. compareTo casts its argument, so it accepts
 * only FileEntry.
 */
package cn.zenrevik.mingxi.model;

import java.io.File;

/**
 * One row of the folder and file pickers. Ordered folders first, then by name ignoring case.
 */
public class FileEntry implements Comparable {
	public String name;
	public File file;
	public boolean isDirectory;
	public boolean checked;

	public static boolean isFolder(File file) {
		return file != null && file.isDirectory();
	}

	@Override
	public int compareTo(Object another) {
		FileEntry other = (FileEntry) another;
		if (isDirectory != other.isDirectory)
			return isDirectory ? -1 : 1;
		// String.valueOf turns a null name into the text "null", so a null name sorts as that word
		// instead of throwing.
		return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
	}
}
