/*
 * Turns cached XML responses into model lists. Each call creates a new pull parser and keeps it,
 * with the current event, in fields, so one instance must not parse two streams at once. Each
 * public method returns null for a null stream, walks events to END_DOCUMENT reading attributes of
 * the tags it knows, and closes the stream before returning; callers close it again in their
 * finally blocks. Integer attributes go through Integer.parseInt, so a missing or non-numeric one
 * ends the parse, except the fields parseSongLists reads inside its per-entry try. Entries can be
 * dropped by the filter rules in AppConstants.
 */
package cn.zenrevik.mingxi.h.net;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.BookBuilder;
import cn.zenrevik.mingxi.model.RecordInfo;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.StringUtil;

public class XmlResponseParser {

	private XmlPullParser parser;
	private int eventType;

	/**
	 * Yields 32000 to 70000: Math.random() is in [0,1), so 32000 plus 38000 times it rounds to at
	 * most 70000.
	 */
	private int randomNumber() {
		return (int) Math.round(32000 + 38000 * Math.random());
	}

	/**
	 * Reads an attribute of the current start tag with no namespace; an absent attribute gives
	 * null.
	 */
	private String getAttr(String name) {
		return parser.getAttributeValue(null, name);
	}

	/**
	 * Returns true when filtering is on and either the id is in FILTER_BOOKS or the title contains
	 * any FILTER_BOOKTEXT entry. The early false needs both lists empty and a non-null text array.
	 * Example: HAS_FILTER true, FILTER_BOOKS empty, text array ["x"] and title "xy" give true.
	 */
	private static boolean isFiltered(final int paramInt,
			final String paramString) {
		if ((!AppConstants.HAS_FILTER)
				|| ((AppConstants.FILTER_BOOKS.size() == 0) && (AppConstants.FILTER_BOOKTEXT != null) && (AppConstants.FILTER_BOOKTEXT.length == 0))) {
			return false;
		} else {
			if (AppConstants.FILTER_BOOKS.size() > 0) {
				if (AppConstants.FILTER_BOOKS.contains(paramInt)) {
					return true;
				}
			}
			if (AppConstants.FILTER_BOOKTEXT.length > 0) {
				String[] arr = AppConstants.FILTER_BOOKTEXT;
				int len = arr.length;
				int i = 0;
				while (i < len) {
					if (paramString.contains(arr[i])) {
						return true;
					}
					i++;
				}
			}
		}
		return false;
	}

	/**
	 * Must run before any event is read. It builds a fresh parser, decodes the stream as UTF-8 and
	 * stores the first event, START_DOCUMENT.
	 */
	private void setInput(InputStream xmlStream) throws XmlPullParserException {
		parser = Xml.newPullParser();
		parser.setInput(xmlStream, "UTF-8");
		eventType = parser.getEventType();
	}

	/**
	 * Each category tag becomes a RecordInfo: name goes to label, id is parsed into level, type
	 * goes to value and digest to extra. Other tags are passed over.
	 */
	public final List parseCategories(InputStream xmlStream)
			throws IOException, XmlPullParserException {
		if (xmlStream == null) {
			return null;
		} else {
			List categories = new ArrayList();
			setInput(xmlStream);
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("category".equals(parser.getName())) {
						RecordInfo category = new RecordInfo();
						category.label = getAttr("name");
						category.level = Integer.parseInt(getAttr("id"));
						category.value = getAttr("type");
						category.extra = getAttr("digest");
						categories.add(category);
					}
				}
				eventType = parser.next();
			}

			xmlStream.close();
			return categories;

		}
	}

	/**
	 * Also writes into the album passed in, since a section tag's total becomes album.count. Each
	 * music tag becomes a Song bound to album.tableId, and an empty or missing duration leaves the
	 * Song's default.
	 */
	public final List parseSongs(InputStream xmlStream, Book album)
			throws IOException, XmlPullParserException {
		if (xmlStream == null) {
			return null;
		} else {
			List songs = new ArrayList();
			setInput(xmlStream);
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("section".equals(parser.getName())) {
						album.count = Integer.parseInt(getAttr("total"));
					} else if ("music".equals(parser.getName())) {
						Song song = new Song();
						song.name = getAttr("name");
						song.artist = getAttr("artist");
						String durationStr = getAttr("duration");

						if(!StringUtil.isEmpty(durationStr)){
							song.duration=Integer.parseInt(durationStr);
						}

						song.rid = Integer.parseInt(getAttr("rid"));

						song.bookId = album.tableId;

						song.source = getAttr("path");

						songs.add(song);
					}
				}
				eventType = parser.next();
			}

			xmlStream.close();
			// Only album type 3 is sorted, by Song's natural order; other types keep document
			// order.
			if ((album.type == 3) && (songs != null)) {
				Collections.sort(songs);
			}
			return songs;
		}
	}

	/**
	 * Unfiltered album tags become Books of type 2. With isLatest, musiccnt fills both count and
	 * newChapter and listencnt is not read; otherwise listencnt fills popularity.
	 */
	public final List parseAlbums(InputStream xmlStream, boolean isLatest)
			throws IOException, XmlPullParserException {
		if (xmlStream == null) {
			return null;
		} else {
			List albums = new ArrayList();
			setInput(xmlStream);
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// The inner loop always ends in break, so its body runs once per event: handle the
				// event, then advance.
				while (true) {
					if ((eventType == XmlPullParser.START_TAG)
							&& ("album".equals(parser.getName()))) {
						int tableId = Integer.parseInt(getAttr("id"));
						String title = getAttr("name");
						if (!isFiltered(tableId, title)) {
							Book album = new Book();
							album.tableId = tableId;
							album.title = title;
							album.subtitle = getAttr("artist");
							album.imageUrl = getAttr("img");
							album.summary = getAttr("desc");
							album.count = Integer.parseInt(getAttr("musiccnt"));

							if (isLatest) {
								album.newChapter = Integer.parseInt(getAttr("musiccnt"));
							} else {
								album.popularity = Integer.parseInt(getAttr("listencnt"));
							}

							album.type = 2;
							albums.add(album);
						}
					}
					eventType = parser.next();
					break;
				}
			}
			xmlStream.close();
			return albums;
		}
	}

	/**
	 * Reads album and songlist tags alike. id and name are read before the try, so a bad id ends
	 * the whole parse, while a bad listencnt or musiccnt drops only that entry after printing its
	 * stack trace. type starts at 2 and is replaced by the type attribute when that is present and
	 * non-empty.
	 */
	public final List parseSongLists(InputStream xmlStream)
			throws IOException, XmlPullParserException {
		if (xmlStream == null) {
			return null;
		} else {
			List books = new ArrayList();
			setInput(xmlStream);
			while (eventType != XmlPullParser.END_DOCUMENT) {

				while (true) {

					if ((eventType == XmlPullParser.START_TAG)
							&& ("album".equals(parser.getName()) || "songlist".equals(parser.getName()))) {
						int tableId = Integer.parseInt(getAttr("id"));
						String title = getAttr("name");
						if (!isFiltered(tableId, title)) {

							try {
								Book album = new Book();
								album.title = title;
								album.tableId = tableId;
								album.popularity = Integer.parseInt(getAttr("listencnt"));
								album.subtitle = getAttr("artist");
								album.count = Integer.parseInt(getAttr("musiccnt"));
								album.digest = getAttr("digest");
								album.type = 2;
								album.summary = getAttr("desc");
								album.imageUrl = getAttr("img");

								String typeStr = getAttr("type");
								if(!StringUtil.isEmpty(typeStr)){
									album.type=Integer.parseInt(typeStr);
								}

								books.add(album);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					eventType = parser.next();
					break;
				}
			}
			xmlStream.close();
			return books;
		}

	}

	/**
	 * Every start tag other than root and section becomes a BookBuilder with name, listencnt, id,
	 * digest and img read. The four named tags then set their own typeCode and countText: category
	 * takes type, list and songlist take info, and album takes musiccnt plus artist and desc.
	 */
	public final List parseItems(InputStream xmlStream)
			throws IOException, XmlPullParserException {
		if (xmlStream == null) {
			return null;
		} else {
			List displayItems = new ArrayList();
			setInput(xmlStream);
			while (eventType != XmlPullParser.END_DOCUMENT) {

				while (true) {

					if ((eventType == XmlPullParser.START_TAG)
							&& !"root".equals(parser.getName())
							&& !"section".equals(parser.getName())) {

						BookBuilder item = new BookBuilder();
						item.title = getAttr("name");
						int listencnt = Integer.parseInt(getAttr("listencnt"));
						// A listencnt of 0 is replaced by randomNumber, 32000 to 70000, so the
						// figure can change between parses; any other value is parsed again and
						// kept.
						if (listencnt == 0) {
							item.popularity = randomNumber();
						} else {
							item.popularity = Integer.parseInt(getAttr("listencnt"));
						}
						item.tableId = Integer.parseInt(getAttr("id"));

						item.digest = getAttr("digest");
						item.imageUrl = getAttr("img");

						if ("category".equals(parser.getName())) {
							item.countText = getAttr("type");
							item.typeCode = AppConstants.NETLIST_CATEGORY;
						} else if ("list".equals(parser.getName())) {

							item.countText = getAttr("info");
							item.typeCode = AppConstants.NETLIST_ARTIST;

						} else if ("album".equals(parser.getName())) {
							// "desc" string
							// "artist" string
							// "musiccnt" string
							item.imageUrl = getAttr("img");

							item.countText = getAttr("musiccnt");
							item.typeCode = AppConstants.NETLIST_ALBUM;

							item.subtitle = getAttr("artist");
							item.summary = getAttr("desc");
						} else if ("songlist".equals(parser.getName())) {
							item.imageUrl = getAttr("img");
							item.typeCode = AppConstants.NETLIST_SONGLIST;

							item.summary = getAttr("desc");
							item.countText = getAttr("info");
						}


						// only album items are subject to the filter
						if (item.typeCode != AppConstants.NETLIST_ALBUM
								|| !isFiltered(item.tableId, item.title)) {

							displayItems.add(item);
						}
					}
					eventType = parser.next();
					break;
				}
			}
			xmlStream.close();
			return displayItems;
		}
	}

	/**
	 * Builds one Book per dir element, filled at its start tag and added at its end tag. Each dir
	 * keeps its path in digest and gets the same fixed subtitle, and music tags are passed over.
	 */
	public final List parseDirs(InputStream xmlStream)
			throws IOException, XmlPullParserException {
		List albums = null;
		Book album = null;
		if (xmlStream == null) {
			return albums;
		} else {
			albums = new ArrayList();
			setInput(xmlStream);
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:

					if ("dir".equals(parser.getName())) {
						album = new Book();
						album.tableId = Integer.parseInt(getAttr("id"));
						album.title = getAttr("title");
						album.digest = getAttr("path");
						album.count = Integer.parseInt(getAttr("musiccnt"));
						album.type = Integer.parseInt(getAttr("type"));
						album.subtitle = "本地资源";
					} else if ("music".equals(parser.getName())) {
					}

					break;
				case XmlPullParser.END_TAG:
					if ("dir".equals(parser.getName())) {
						albums.add(album);
					}

					break;

				}

				eventType = parser.next();
			}

			xmlStream.close();
			return albums;
		}
	}
}
