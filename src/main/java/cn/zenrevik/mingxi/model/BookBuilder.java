/*
 * Mutable staging object whose public fields toBook copies into a new Book, mapping the network
 * list type code to a BookType and parsing the count text.
 */
package cn.zenrevik.mingxi.model;

import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.StringUtil;

public class BookBuilder {
	public String title;
	public String subtitle;
	public int tableId;
	public String countText;
	public int popularity;
	public int typeCode;
	public String imageUrl;
	public String digest;
	public String summary;

	public BookBuilder() {
	}

	public final Book toBook() {
		Book book = new Book();
		// A typeCode that matches neither constant leaves type at 0.
		if (typeCode == AppConstants.NETLIST_ALBUM) {
			book.type = BookType.CATEGORY;
		} else if (typeCode == AppConstants.NETLIST_SONGLIST) {
			book.type = BookType.CHAPTER;
		}

		book.tableId = tableId;
		book.subtitle = subtitle;
		book.title = title;
		if (!StringUtil.isEmpty(countText)) {
			try {
				// For "12个" the split keeps "12", which parses to 12, and the field itself is
				// overwritten with that prefix; unparsable text prints a stack trace and leaves
				// count at 0.
				countText = countText.split("个")[0];
				book.count = Integer.parseInt(countText);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		book.digest = digest;
		book.imageUrl = imageUrl;
		book.popularity = popularity;
		book.summary = summary;
		return book;
	}
}
