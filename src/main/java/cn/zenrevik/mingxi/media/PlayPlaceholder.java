/*
 * Empty public class with no fields or methods.
 */
package cn.zenrevik.mingxi.media;

public class PlayPlaceholder {
}
