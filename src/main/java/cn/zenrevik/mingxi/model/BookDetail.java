/*
 * Adds nothing to Book; only its type tells the two apart.
 */
package cn.zenrevik.mingxi.model;

public class BookDetail extends Book {
}
