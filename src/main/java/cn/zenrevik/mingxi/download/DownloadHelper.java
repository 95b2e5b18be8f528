/*
 * Declares an empty public class with no fields or methods.
 */
package cn.zenrevik.mingxi.download;

public class DownloadHelper  {
}
