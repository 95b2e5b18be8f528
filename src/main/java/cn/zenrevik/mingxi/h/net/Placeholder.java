/*
 * An empty public class with no fields or methods.
 */
package cn.zenrevik.mingxi.h.net;

public class Placeholder {

}
