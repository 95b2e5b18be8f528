/*
 * Carries play and category source labels, empty by default, plus a stat type for reporting.
 */
package cn.zenrevik.mingxi.model;

/**
 * Context when playing
 */
public class PlaySource {
    public String playSrc = "";
    public String categorySrc = "";
    public int statType;
}
