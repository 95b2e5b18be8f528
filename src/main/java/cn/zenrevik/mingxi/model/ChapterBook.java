/*
 * Extends Book with a mode, a chapter index and a chapter total.
 */
package cn.zenrevik.mingxi.model;

public class ChapterBook extends Book {
    public int mode;
    public int chapterIndex;
    public int chapterTotal;
}
