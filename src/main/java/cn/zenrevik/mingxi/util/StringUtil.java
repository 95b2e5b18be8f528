/*
 * True for null or the empty string; text made only of whitespace counts as non-empty.
 */
package cn.zenrevik.mingxi.util;

public class StringUtil {
	public static boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}
}
