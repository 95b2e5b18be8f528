/*
 * Plain holder of a label, a level, a value and extra text.
 */
package cn.zenrevik.mingxi.model;

public class RecordInfo {
    public String label;
    public int level;
    public String value;
    public String extra;
}
