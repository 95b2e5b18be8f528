/*
 * Sets up each content test with a reset device, a mounted card and the server that
 * TestDevice.startServer starts, and remembers the port left in http.proxyPort once that server is
 * up. Tests can then point http.proxyPort at a local HttpServer that gives every request one fixed
 * status and body, at a closed port, or back at the remembered port. The teardown stops the
 * fixed-answer server before the content server. The other helpers drive the UI under Robolectric:
 * they launch the main screen, run the main looper until a condition holds, and read or click rows
 * of lists and grids.
 */
package cn.zenrevik.mingxi.content;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.TestDevice;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;
import cn.zenrevik.stub.ContentServer;

/**
 * A device (TestDevice) with a mounted SD card and a network, the content stand-in reached through
 * the JVM's proxy properties, and the app's singletons dropped between tests: each test of a
 * subclass starts so.
 */
public abstract class ContentTestSupport {

	/**
	 * Set by the JUnit hook before each test and passed to stop after it.
	 */
	protected ContentServer server;

	@Before
	public void startStandIn() throws Exception {
		server = start();
	}

	@After
	public void stopStandIn() {
		stop(server);
	}

	/**
	 * The reset comes first so the card and server come up on a clean device. The port is read
	 * only after startServer, so it is the one in effect once the server runs; parseInt throws if
	 * the property is unset.
	 */
	static ContentServer start() throws Exception {
		TestDevice.reset();
		cn.zenrevik.mingxi.util.PlayerState.SEARCH_RESULT_CLOSED = true;
		TestDevice.sdCard();
		ContentServer server = TestDevice.startServer();
		standInPort = Integer.parseInt(System.getProperty("http.proxyPort"));
		return server;
	}

	/**
	 * Stops the fixed-answer server first, if one was made. The field is then nulled, so the next
	 * test's answer call creates a new server instead of reusing a stopped one.
	 */
	static void stop(ContentServer server) {
		if (broken != null)
			broken.stop(0);
		broken = null;
		TestDevice.stopServer(server);
	}

	/**
	 * standIn puts this port back into http.proxyPort after answer or unreachable has redirected
	 * it.
	 */
	static int standInPort;
	private static HttpServer broken;
	/**
	 * The handler reads these on the HttpServer's own thread while a later answer call may change
	 * them, hence volatile. The handler copies the body once, so the length and the bytes come
	 * from the same array.
	 */
	private static volatile int brokenStatus;
	private static volatile byte[] brokenBody;

	/** From now on every request gets this answer (a server in the stand-in's place). */
	static void answer(int status, byte[] body) throws Exception {
		// The fields are set before the server is created or reused, so a second call only changes
		// what the running server answers and keeps its port.
		brokenStatus = status;
		brokenBody = body;
		// Created on first use and bound to loopback with port 0, so the system picks a free port;
		// backlog 0 takes the system default.
		if (broken == null) {
			broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			broken.createContext("/", ex -> {
				byte[] b = brokenBody;
				// The request body is read to its end before the headers are sent.
				ex.getRequestBody().readAllBytes();
				// In this API a length of 0 means a chunked body and -1 means none, so an empty
				// array is mapped to -1.
				ex.sendResponseHeaders(brokenStatus, b.length == 0 ? -1 : b.length);
				ex.getResponseBody().write(b);
				ex.close();
			});
			broken.start();
		}
		// Every later request goes here, whether the server was just created or reused.
		System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
	}

	static void answer(int status, String body) throws Exception {
		answer(status, body.getBytes("UTF-8"));
	}

	/** A list answer: the sig line, the lengths and the zlib data, of this XML. */
	static byte[] listAnswer(String xml) throws Exception {
		// The frame is the ASCII line, then the compressed length and the raw length as
		// little-endian 32-bit ints, then the deflate data. Example: the line is 7 bytes and the
		// two ints are 8, which is the 15 added to z.size().
		byte[] raw = xml.getBytes("UTF-8");
		java.io.ByteArrayOutputStream z = new java.io.ByteArrayOutputStream();
		// With its default Deflater this writes zlib-wrapped data. close finishes the stream, so z
		// holds all of it before its size is taken.
		java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z);
		d.write(raw);
		d.close();
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(15 + z.size()).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("sig=s\r\n".getBytes("US-ASCII")).putInt(z.size()).putInt(raw.length).put(z.toByteArray());
		return b.array();
	}

	/** Requests go to a port where nothing listens. */
	static void unreachable() throws Exception {
		// Binds a free loopback port and closes it at once, leaving a port number with no listener
		// behind it.
		java.net.ServerSocket s = new java.net.ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		s.close();
		System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
	}

	static void standIn() {
		System.setProperty("http.proxyPort", String.valueOf(standInPort));
	}

	/** The main screen as the launcher starts it (binds to the play and download services work). */
	static InitiateFragmentActivity startApp(Intent intent) {
		// setup() takes the activity through create, start and resume before get returns it.
		TestDevice.bindServices();
		return Robolectric.buildActivity(InitiateFragmentActivity.class, intent).setup().get();
	}

	/**
	 * Runs the main looper (and its clock, for animations) until the condition holds; fails after a
	 * thousand rounds of at least 20 ms (System's clock is Robolectric's here).
	 */
	static void until(String what, Callable<Boolean> condition) throws Exception {
		// Each round moves the main looper's clock 50 ms and runs what falls due, then checks.
		// Over 1000 rounds the looper clock advances at most 50 s before the AssertionError.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The list or grid of that id in the container, once the fragment is in and the rows have loaded. */
	static AdapterView<?> loaded(final View container, final int id) throws Exception {
		// Waits until the view exists, is an AdapterView and has an adapter with at least one row,
		// so a list that stays empty times out.
		until("the list " + container.getResources().getResourceEntryName(id), () -> {
			View v = container.findViewById(id);
			return v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null
					&& ((AdapterView<?>) v).getAdapter().getCount() > 0;
		});
		// Looked up again because the lambda keeps nothing.
		return (AdapterView<?>) container.findViewById(id);
	}

	/** The view of a tab's page (0 latest, 1 hottest, 2 category, 3 search), as the pager adapter tags it. */
	static View page(FragmentActivity activity, int position) {
		// The tag has the form FragmentPagerAdapter gives its pages. If that page was never
		// created, findFragmentByTag returns null and getView throws.
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/** The texts of the rows of a list or grid, as its adapter draws them, each row's texts joined by "/". */
	static List<String> rows(AdapterView<?> list) {
		// Each row is built fresh, with no convertView, so the text is what the adapter draws for
		// that position whether or not it is on screen.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(texts(list.getAdapter().getView(i, null, (ViewGroup) list)));
		return out;
	}

	/** The texts of a view's visible TextViews, joined by "/". */
	static String texts(View v) {
		// A view that is not VISIBLE adds nothing, and neither do its children. Empty parts are
		// skipped, so no leading or doubled "/" appears. Example: TextViews "A", "" and "B" give
		// "A/B". A leaf that is not a TextView gives "".
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return String.valueOf(((TextView) v).getText());
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				if (t.length() > 0)
					sb.append(sb.length() > 0 ? "/" : "").append(t);
			}
		}
		return sb.toString();
	}

	static void click(AdapterView<?> list, int position) {
		// Passes a freshly built row view and uses the position as the id too.
		list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position,
				position);
	}
}
