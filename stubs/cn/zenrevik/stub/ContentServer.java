/*
 * Stands in for the app's content servers, which can't be had here: mobi.acme.example (lists,
 * search, ip/domain, covers), mobi.example (anti-stealing links, chapter audio), subscribe.example
 * (push subscription counts) and stats.example (usage reports). One small HTTP server beside the
 * app; it answers by the Host header, from the catalogue stubs/content-catalogue.xml and the request.
 *
 * Usage
 *   Beside the app:  java -cp target/classes cn.zenrevik.stub.ContentServer [port [catalogue file]]
 *     Port 0 or none takes a free port; it prints "ContentServer port=<port>" and runs until killed.
 *   In a test:
 *     ContentServer server = new ContentServer();   // reads stubs/content-catalogue.xml (cwd = project)
 *     int port = server.start(0);                   // 0: a free port of 127.0.0.1
 *     System.setProperty("http.proxyHost", "127.0.0.1");
 *     System.setProperty("http.proxyPort", String.valueOf(port));
 *     ...                                           // the app's own URLs now reach the stand-in
 *     server.stop();  System.clearProperty("http.proxyHost");  System.clearProperty("http.proxyPort");
 *   server.requests(): the decoded mobi.s requests so far (one map of parameters each, plus "host").
 *   server.statsLog(): the posted usage reports (form fields); GET http://stats.example/log/log.php
 *     lists them too, one form-encoded line each.
 */
package cn.zenrevik.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ContentServer {

	static final String LIST_HOST = "mobi.acme.example";
	static final String LINK_HOST = "mobi.example";
	static final String PUSH_HOST = "subscribe.example";
	static final String STATS_HOST = "stats.example";
	/** The request key that the app's CryptoUtil applies (AppInfo.SECRET_KEY). */
	static final byte[] KEY = "cn.zenrevik.mingxi".getBytes(StandardCharsets.US_ASCII);
	/** Chapter audio is served as a clip of at most this many seconds. */
	static final int CLIP_SECONDS = 20;

	/** One catalogue entry: category, list, album, songlist or chapter. */
	static class Item {
		String tag;
		Map<String, String> attrs = new HashMap<String, String>();
		List<Item> kids = new ArrayList<Item>();

		String attr(String name) {
			String v = attrs.get(name);
			return v == null ? "" : v;
		}

		int id() {
			return Integer.parseInt(attr("id"));
		}

		boolean isBook() {
			return tag.equals("album") || tag.equals("songlist");
		}

		int listeners() {
			if (attrs.containsKey("listeners")) {
				return Integer.parseInt(attr("listeners"));
			}
			int sum = 0;
			for (Item k : kids) {
				sum += k.listeners();
			}
			return sum;
		}
	}

	private final Item root;
	private final Map<Integer, Item> byId = new HashMap<Integer, Item>();
	private final Map<Integer, Item> byRid = new HashMap<Integer, Item>();
	private final List<Item> books = new ArrayList<Item>();
	private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<String> stats = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private ExecutorService executor;

	public ContentServer() throws Exception {
		this(new File("stubs/content-catalogue.xml"));
	}

	public ContentServer(File catalogue) throws Exception {
		Element doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(catalogue).getDocumentElement();
		root = read(doc, null);
	}

	private Item read(Element e, Item owner) {
		Item item = new Item();
		item.tag = e.getTagName();
		for (int i = 0; i < e.getAttributes().getLength(); i++) {
			Node a = e.getAttributes().item(i);
			item.attrs.put(a.getNodeName(), a.getNodeValue());
		}
		if (item.tag.equals("chapter")) {
			byRid.put(Integer.parseInt(item.attr("rid")), item);
		} else if (owner != null) {
			byId.put(item.id(), item);
			if (item.isBook()) {
				books.add(item);
			}
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				item.kids.add(read((Element) n, item));
			}
		}
		return item;
	}

	public static void main(String[] args) throws Exception {
		ContentServer s = args.length > 1 ? new ContentServer(new File(args[1])) : new ContentServer();
		int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("ContentServer port=" + port);
	}

	/** Starts on 127.0.0.1:port (0 takes a free one) and returns the port. */
	public synchronized int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", new byte[0]);
			} finally {
				ex.close();
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public List<Map<String, String>> requests() {
		synchronized (requests) {
			return new ArrayList<Map<String, String>>(requests);
		}
	}

	public List<Map<String, String>> statsLog() {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		synchronized (stats) {
			for (String line : stats) {
				out.add(split(line, true));
			}
		}
		return out;
	}

	private void handle(HttpExchange ex) throws Exception {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		if (path.equals("/mobi.s") && (host.equals(LIST_HOST) || host.equals(LINK_HOST))) {
			Map<String, String> p = decode(query);
			p.put("host", host);
			requests.add(p);
			if (host.equals(LIST_HOST)) {
				list(ex, p);
			} else {
				link(ex, p);
			}
		} else if (host.equals(LIST_HOST) && path.startsWith("/img/")) {
			cover(ex, path);
		} else if (host.equals(LINK_HOST) && path.startsWith("/audio/")) {
			audio(ex, path, query == null ? new HashMap<String, String>() : split(query, true));
		} else if (host.equals(PUSH_HOST) && path.equals("/res.subscribe")) {
			push(ex);
		} else if (host.equals(STATS_HOST) && path.equals("/log/log.php")) {
			report(ex);
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** q is taken from the raw query (it may hold '+', '/', '='), then Base64, then the key. */
	static Map<String, String> decode(String rawQuery) {
		String q = "";
		for (String part : String.valueOf(rawQuery).split("&")) {
			if (part.startsWith("q=")) {
				q = part.substring(2);
			}
		}
		byte[] data = Base64.getDecoder().decode(q);
		for (int i = 0; i < data.length; i++) {
			data[i] ^= KEY[i % KEY.length];
		}
		Map<String, String> p = split(new String(data, StandardCharsets.UTF_8), false);
		if (p.containsKey("searchwords")) {
			p.put("searchwords", urlDecode(p.get("searchwords")));
		}
		return p;
	}

	static Map<String, String> split(String text, boolean urlEncoded) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String part : text.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				String k = part.substring(0, eq), v = part.substring(eq + 1);
				p.put(urlEncoded ? urlDecode(k) : k, urlEncoded ? urlDecode(v) : v);
			}
		}
		return p;
	}

	static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ---- mobi.acme.example/mobi.s: lists, search, ip/domain

	private void list(HttpExchange ex, Map<String, String> p) throws IOException {
		String type = p.get("type");
		int id = p.get("id") == null || p.get("id").isEmpty() ? -1 : Integer.parseInt(p.get("id"));
		StringBuilder xml = new StringBuilder("<root>");
		if ("ipdomain".equals(type)) {
			String text = "RESULT=1\nIP=" + ex.getRemoteAddress().getAddress().getHostAddress() + "\nDOMAIN=" + LIST_HOST + "\n";
			send(ex, 200, "text/plain; charset=GBK", text.getBytes(Charset.forName("GBK")));
			return;
		} else if ("story_list".equals(type) && id == 2) {
			for (Item c : root.kids) {
				xml.append("<category").append(a("name", c.attr("name"))).append(a("id", c.attr("id")))
						.append(a("type", c.kids.size() + "个列表")).append(a("digest", c.attr("digest"))).append("/>");
			}
		} else if ("story_list".equals(type) && (id == 0 || id == 1)) {
			List<Item> chart = new ArrayList<Item>();
			for (Item b : books) {
				if (b.tag.equals("album")) {
					chart.add(b);
				}
			}
			// latest: newest first; hottest: most listened first
			Comparator<Item> order = id == 0
					? Comparator.comparing((Item b) -> b.attr("updated")).reversed()
					: Comparator.comparingInt((Item b) -> b.listeners()).reversed();
			chart.sort(order);
			for (Item b : chart) {
				xml.append(bookTag(b, false));
			}
		} else if ("sub_list".equals(type) && byId.containsKey(id) && !byId.get(id).tag.equals("album")) {
			Item node = byId.get(id);
			if (node.tag.equals("songlist")) {
				chapters(xml, node);
			} else {
				xml.append("<section").append(a("total", String.valueOf(node.kids.size()))).append("/>");
				for (Item k : node.kids) {
					xml.append(itemTag(k));
				}
			}
		} else if ("music_list".equals(type) && byId.containsKey(id) && byId.get(id).tag.equals("album")) {
			chapters(xml, byId.get(id));
		} else if ("story_search".equals(type)) {
			String word = String.valueOf(p.get("searchwords")).trim().toLowerCase();
			for (Item b : books) {
				if (!word.isEmpty() && (b.attr("name").toLowerCase().contains(word)
						|| b.attr("artist").toLowerCase().contains(word))) {
					xml.append(bookTag(b, true));
				}
			}
		} else {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		xml.append("</root>");

		// "sig=<sig>" CRLF, compressed and raw length (little-endian), zlib of the XML
		byte[] raw = xml.toString().getBytes(StandardCharsets.UTF_8);
		CRC32 crc = new CRC32();
		crc.update(raw);
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("sig=" + Long.toHexString(crc.getValue()) + "\r\n").getBytes(StandardCharsets.US_ASCII));
		body.write(le(z.size()));
		body.write(le(raw.length));
		z.writeTo(body);
		send(ex, 200, "application/octet-stream", body.toByteArray());
	}

	private static byte[] le(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	private static String a(String name, String value) {
		return " " + name + "=\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;") + "\"";
	}

	private static String img(Item item) {
		return item.attrs.containsKey("cover") ? "http://" + LIST_HOST + "/img/" + item.attr("id") + ".png" : "";
	}

	private static int chapterCount(Item book) {
		return book.kids.size();
	}

	/** A chart or search entry. */
	private static String bookTag(Item b, boolean search) {
		StringBuilder sb = new StringBuilder("<").append(b.tag).append(a("id", b.attr("id")))
				.append(a("name", b.attr("name"))).append(a("artist", b.attr("artist")))
				.append(a("img", img(b))).append(a("desc", b.attr("desc")))
				.append(a("musiccnt", String.valueOf(chapterCount(b))))
				.append(a("listencnt", String.valueOf(b.listeners())));
		if (search) {
			sb.append(a("digest", b.attr("digest")));
			if (b.tag.equals("songlist")) {
				sb.append(a("type", "1"));
			}
		}
		return sb.append("/>").toString();
	}

	/** One entry of a category's items. */
	private static String itemTag(Item k) {
		StringBuilder sb = new StringBuilder("<").append(k.tag).append(a("name", k.attr("name")))
				.append(a("id", k.attr("id"))).append(a("listencnt", String.valueOf(k.listeners())))
				.append(a("digest", k.attr("digest"))).append(a("img", img(k)));
		if (k.tag.equals("category")) {
			sb.append(a("type", k.kids.size() + "个列表"));
		} else if (k.tag.equals("list")) {
			sb.append(a("info", k.kids.size() + "个列表"));
		} else if (k.tag.equals("album")) {
			sb.append(a("artist", k.attr("artist"))).append(a("desc", k.attr("desc")))
					.append(a("musiccnt", String.valueOf(chapterCount(k))));
		} else {
			sb.append(a("desc", k.attr("desc"))).append(a("info", chapterCount(k) + "首歌曲"));
		}
		return sb.append("/>").toString();
	}

	private static void chapters(StringBuilder xml, Item book) {
		xml.append("<section").append(a("total", String.valueOf(chapterCount(book)))).append("/>");
		for (Item c : book.kids) {
			String artist = c.attrs.containsKey("artist") ? c.attr("artist") : book.attr("artist");
			xml.append("<music").append(a("name", c.attr("name"))).append(a("artist", artist))
					.append(a("duration", c.attr("duration"))).append(a("rid", c.attr("rid"))).append("/>");
		}
	}

	// ---- mobi.example: anti-stealing links and chapter audio

	/**
	 * type=convert_url2 with br=<kbps><format>&format=..., or with the sig of an earlier answer,
	 * which carries format and bitrate: "<format>.<bitrate>.<check>".
	 */
	private void link(HttpExchange ex, Map<String, String> p) throws IOException {
		Item chapter = p.get("rid") == null ? null : byRid.get(Integer.valueOf(p.get("rid")));
		String format = null;
		int bitrate = 0;
		if (p.containsKey("br")) {
			Matcher m = Pattern.compile("^(\\d+)k").matcher(p.get("br"));
			if (m.find()) {
				bitrate = Integer.parseInt(m.group(1));
				format = p.get("format");
			}
		} else if (p.containsKey("sig")) {
			String[] s = p.get("sig").split("\\.");
			if (s.length == 3 && s[2].equals(check(p.get("rid"), s[0], s[1]))) {
				format = s[0];
				bitrate = Integer.parseInt(s[1]);
			}
		}
		if (!"convert_url2".equals(p.get("type")) || chapter == null || format == null || format.isEmpty() || bitrate <= 0) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String rid = p.get("rid");
		String text = "format=" + format + "\nbitrate=" + bitrate
				+ "\nurl=http://" + LINK_HOST + "/audio/" + rid + "." + format + "?br=" + bitrate
				+ "\nsig=" + format + "." + bitrate + "." + check(rid, format, String.valueOf(bitrate)) + "\n";
		send(ex, 200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static String check(String rid, String format, String bitrate) {
		CRC32 crc = new CRC32();
		crc.update((rid + "/" + format + "/" + bitrate).getBytes(StandardCharsets.UTF_8));
		return Long.toHexString(crc.getValue());
	}

	/**
	 * /audio/<rid>.<format>?br=<kbps>: a silent AAC clip in ADTS frames (16 kHz mono, padded to the
	 * bitrate) of the chapter's duration, at most CLIP_SECONDS. Honours "Range: bytes=a-[b]".
	 */
	private void audio(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		Matcher m = Pattern.compile("^/audio/(\\d+)\\.(\\w+)$").matcher(path);
		Item chapter = m.find() ? byRid.get(Integer.valueOf(m.group(1))) : null;
		int bitrate = q.containsKey("br") ? Integer.parseInt(q.get("br")) : 48;
		if (chapter == null || bitrate <= 0) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		int seconds = Math.min(Integer.parseInt(chapter.attr("duration")), CLIP_SECONDS);
		int frameLength = bitrate * 8; // bytes of 1024 samples at 16 kHz
		int frames = (seconds * 16000 + 1023) / 1024;
		byte[] clip = new byte[frames * frameLength];
		for (int f = 0; f < frames; f++) {
			int o = f * frameLength;
			clip[o] = (byte) 0xFF;
			clip[o + 1] = (byte) 0xF1; // MPEG-4, no CRC
			clip[o + 2] = (byte) 0x60; // AAC LC, 16 kHz
			clip[o + 3] = (byte) (0x40 | ((frameLength >> 11) & 3)); // mono
			clip[o + 4] = (byte) (frameLength >> 3);
			clip[o + 5] = (byte) (((frameLength & 7) << 5) | 0x1F);
			clip[o + 6] = (byte) 0xFC;
			clip[o + 10] = 0x07; // a silent single channel element, then the end element
		}

		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher r = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (!r.find()) {
			send(ex, 200, "audio/aac", clip);
			return;
		}
		int from = Integer.parseInt(r.group(1));
		int to = r.group(2).isEmpty() ? clip.length - 1 : Math.min(Integer.parseInt(r.group(2)), clip.length - 1);
		if (from >= clip.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + clip.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + clip.length);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(clip, from, part, 0, part.length);
		send(ex, 206, "audio/aac", part);
	}

	/** /img/<id>.png: a cover picture in the item's cover colour. */
	private void cover(HttpExchange ex, String path) throws IOException {
		Matcher m = Pattern.compile("^/img/(\\d+)\\.png$").matcher(path);
		Item item = m.find() ? byId.get(Integer.valueOf(m.group(1))) : null;
		if (item == null || !item.attrs.containsKey("cover")) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(item.attr("cover")).getRGB();
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	// ---- subscribe.example and stats.example

	/** Body op=query&...&content=(type:album,id:7)(type:playlist,id:9): the chapter counts. */
	private void push(HttpExchange ex) throws IOException {
		Matcher m = Pattern.compile("\\(type:(\\w+),id:(\\d+)\\)").matcher(readBody(ex));
		StringBuilder json = new StringBuilder("{\"child\":[");
		String sep = "";
		while (m.find()) {
			Item b = byId.get(Integer.valueOf(m.group(2)));
			String tag = m.group(1).equals("playlist") ? "songlist" : m.group(1);
			if (b != null && b.tag.equals(tag)) {
				json.append(sep).append("{\"id\":\"").append(b.attr("id")).append("\",\"count\":\"")
						.append(chapterCount(b)).append("\"}");
				sep = ",";
			}
		}
		json.append("]}");
		send(ex, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** POST keeps the form; GET lists what was kept. */
	private void report(HttpExchange ex) throws IOException {
		if (ex.getRequestMethod().equals("POST")) {
			stats.add(readBody(ex).trim());
			send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.US_ASCII));
		} else {
			StringBuilder sb = new StringBuilder();
			synchronized (stats) {
				for (String line : stats) {
					sb.append(line).append('\n');
				}
			}
			send(ex, 200, "text/plain; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String readBody(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
