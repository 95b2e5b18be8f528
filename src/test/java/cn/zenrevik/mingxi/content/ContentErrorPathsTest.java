/*
 * Drives ContentRepository, AntiStealingLinkService, IpDomainService, PushSubscriber, Tracker and
 * the download list against answers from the ContentServer that ContentTestSupport runs, checking
 * what each gives for unreadable, failed or missing answers, for offline use and for cached data.
 * A test sets an answer, calls the code, then usually calls standIn and shows that the same path
 * works again. Loaders report on their own threads, so Loaded queues what they hand over and the
 * test thread waits on it.
 */
package cn.zenrevik.mingxi.content;

import static cn.zenrevik.mingxi.content.ContentTestSupport.answer;
import static cn.zenrevik.mingxi.content.ContentTestSupport.listAnswer;
import static cn.zenrevik.mingxi.content.ContentTestSupport.loaded;
import static cn.zenrevik.mingxi.content.ContentTestSupport.page;
import static cn.zenrevik.mingxi.content.ContentTestSupport.rows;
import static cn.zenrevik.mingxi.content.ContentTestSupport.standIn;
import static cn.zenrevik.mingxi.content.ContentTestSupport.until;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.download.DownloadManager;
import cn.zenrevik.mingxi.h.cache.CacheType;
import cn.zenrevik.mingxi.h.net.ChapterListListener;
import cn.zenrevik.mingxi.h.net.AntiStealingLinkService;
import cn.zenrevik.mingxi.h.net.ContentRepository;
import cn.zenrevik.mingxi.h.net.IpDomainService;
import cn.zenrevik.mingxi.h.net.SearchResultListener;
import cn.zenrevik.mingxi.h.net.CategoryListListener;
import cn.zenrevik.mingxi.library.FavoriteManager;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.DirectoryItem;
import cn.zenrevik.mingxi.model.DownloadTask;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.model.SongUrl;
import cn.zenrevik.mingxi.pushservice.PushSubscriber;
import cn.zenrevik.mingxi.tracking.Tracker;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.AppInfo;
import cn.zenrevik.mingxi.util.PreferenceUtil;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;

/** What the content code does with broken answers, no network and its caches. */
@RunWith(RobolectricTestRunner.class)
public class ContentErrorPathsTest extends ContentTestSupport {

	/** What a loader hands its listener, from its own thread. */
	private static final class Loaded implements CategoryListListener, ChapterListListener, SearchResultListener {
		/**
		 * Every callback adds one array, so each next takes exactly one answer in order, whatever
		 * thread made it.
		 */
		private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();

		@Override
		public void onCategoriesLoaded(List songs) {
			answers.add(new Object[] { songs });
		}

		@Override
		public void onChaptersLoaded(List albums) {
			answers.add(new Object[] { albums });
		}

		@Override
		public void onSearchLoaded(List items, boolean empty) {
			// Two values here: the list and the empty flag.
			answers.add(new Object[] { items, empty });
		}

		Object[] next() throws InterruptedException {
			// Twenty seconds, then null, which fails the test with its message instead of hanging.
			Object[] answer = answers.poll(20, TimeUnit.SECONDS);
			assertNotNull("the loader did not answer", answer);
			return answer;
		}

		List list() throws InterruptedException {
			return (List) next()[0];
		}
	}

	private static List categories() throws InterruptedException {
		// A fresh listener and repository for each call.
		Loaded loaded = new Loaded();
		new ContentRepository().loadCategories(loaded);
		return loaded.list();
	}

	@Test
	public void offlineTheCategoryTabOffersRetryAndAsksNothingUntilTheNetworkIsBack() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later in the test.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		InitiateFragmentActivity activity = ContentTestSupport.startApp(new Intent());
		activity.findViewById(R.id.tab_category_btn).performClick();
		View tab = page(activity, 2);
		until("the retry button", () -> tab.findViewById(R.id.recent_refresh_btn).isShown());
		assertEquals(AppConstants.TIP_CHECK_NETWORK, ShadowToast.getTextOfLatestToast());
		// Nothing reached the server while offline.
		assertTrue(server.requests().isEmpty());

		shadowOf(cm).setActiveNetworkInfo(online);
		tab.findViewById(R.id.recent_refresh_btn).performClick();
		assertEquals(asList("评书", "相声", "儿童故事"), rows(loaded(tab, R.id.list)));
	}

	@Test
	public void brokenListAnswersGiveNoListAndKeepNoSig() throws Exception {
		byte[] tooLong = listAnswer("<root/>");
		tooLong[7] = 100; // the compressed length runs past the answer
		byte[] notZlib = listAnswer("<root/>");
		// Changes one byte of an otherwise valid list answer.
		notZlib[15] ^= 0x55;
		// Three 200 answers, plain HTML, a length past the end and a spoiled body, must each give
		// null, not an empty list.
		for (byte[] body : new byte[][] { "<html>busy</html>".getBytes("UTF-8"), tooLong, notZlib }) {
			answer(200, body);
			assertNull(categories());
		}
		answer(500, "");
		assertNull(categories());
		// After all four failures category_sig is still unset.
		assertEquals("", PreferenceUtil.getStringWithDefault("category_sig", ""));

		// an entry without its id spoils the whole result
		answer(200, listAnswer("<root><album name=\"无号\" listencnt=\"1\" musiccnt=\"1\"/><album id=\"7\" name=\"三国演义\" listencnt=\"1\" musiccnt=\"1\"/></root>"));
		Loaded search = new Loaded();
		new ContentRepository().searchAsync("三国", search);
		// The search reports null items with empty false, which tells a failed search apart from
		// one that found nothing.
		assertEquals(asList(null, false), asList(search.next()));

		standIn();
		// With the regular answers back, the three categories load and their sig is stored.
		assertEquals(3, categories().size());
		assertFalse(PreferenceUtil.getString("category_sig").isEmpty());
	}

	@Test
	public void listsAndChaptersAreServedFromTheCacheWithinTheirHours() throws Exception {
		ContentRepository repository = new ContentRepository();
		// These first calls fill the cache from the server.
		assertEquals(3, categories().size());
		Book book = new Book();
		book.tableId = 7;
		book.type = 2;
		Loaded loaded = new Loaded();
		repository.loadAlbumAsync(book, loaded);
		assertEquals(4, loaded.list().size());
		int asked = server.requests().size();

		assertEquals(3, categories().size());
		repository.loadAlbumAsync(book, loaded);
		assertEquals(4, loaded.list().size());
		// Both lists came from the cache within their hours: the server got no further request.
		assertEquals(asked, server.requests().size());
	}

	@Test
	public void aRefreshOfStaleChaptersThatFailsLeavesTheCachedListAlone() throws Exception {
		Book book = new Book();
		book.tableId = 7;
		book.type = 2;
		Loaded loaded = new Loaded();
		new ContentRepository().loadAlbumAsync(book, loaded);
		assertEquals(4, loaded.list().size());

		// four hours on the cached list is shown and refreshed, but the answer can't be read
		new File(AppInfo.getInstance().getDirPath(CacheType.XML), "7_chapter_V2.xml")
				.setLastModified(System.currentTimeMillis() - 4 * 3600 * 1000L);
		// An entry with only a name, which the refresh cannot use.
		answer(200, listAnswer("<root><music name=\"无号\"/></root>"));
		new ContentRepository().loadAlbumAsync(book, loaded);
		// The four cached chapters still come back at once, before the refresh.
		assertEquals(4, loaded.list().size());
		// Waits for the preference under the book's unique key to read "s", which this test takes
		// as the refresh having ended.
		until("the refresh", () -> "s".equals(PreferenceUtil.getString(book.getUniqueKey())));
		// The failed refresh handed the listener nothing more, so the cached list stays.
		assertNull(loaded.answers.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void aWholeDownloadStillMarkedDownloadingIsListedFinished() throws Exception {
		Book book = new Book();
		book.tableId = 7;
		book.type = 2;
		Song chapter = new Song();
		chapter.rid = 1001;
		ContentRepository repository = new ContentRepository();
		// Creates the task for chapter 1001 of book 7; the callback is not needed.
		repository.createDownloadTasks(null, chapter, book, added -> {});
		DownloadManager.getInstance().setFileLength(1001, 1000);
		DownloadManager.getInstance().updateProgress(1001, 1000);
		// Every byte is in, yet the stored state is 1.
		DownloadManager.getInstance().setState(1001, 1);
		AppConstants.RID = 0; // no download runs
		assertEquals(2, ((DownloadTask) repository.getTasksSorted(7).get(0)).status);
		// After the listing, the manager's stored task also reads status 2.
		assertEquals(2, DownloadManager.getInstance().getTask(1001).status);
	}

	@Test
	public void aSearchWithoutMatchShowsTheHintAndABrokenOneTheRetry() throws Exception {
		InitiateFragmentActivity activity = ContentTestSupport.startApp(new Intent());
		activity.findViewById(R.id.tab_search_btn).performClick();
		View tab = page(activity, 3);
		TextView input = (TextView) tab.findViewById(R.id.search_line);
		// A keyword the server finds nothing for.
		input.setText("没有这本书");
		tab.findViewById(R.id.search_clear_btn).performClick();
		until("the hint", () -> tab.findViewById(R.id.result_hint) != null && tab.findViewById(R.id.result_hint).isShown());

		// An answer that is only "sig=" counts as broken, so the retry button shows.
		answer(200, "sig=");
		input.setText("三国");
		tab.findViewById(R.id.search_clear_btn).performClick();
		until("the retry button", () -> tab.findViewById(R.id.refresh_btn).isShown());

		standIn();
		tab.findViewById(R.id.refresh_btn).performClick();
		// The retry asks again and lists the one match.
		assertEquals(asList("三国演义/共4回/人气：52000"), rows(loaded(tab, R.id.search_result)));
	}

	@Test
	public void chapterLinksNeedFormatBitrateAndUrlAndNothingElse() throws Exception {
		AntiStealingLinkService links = AntiStealingLinkService.getInstance();
		// rid 1001 at 48k aac, read from the server's regular answer.
		SongUrl link = links.getLinkByBitrate(1001, "48k", "aac");
		assertEquals("aac", link.format);
		assertEquals(48, link.bitrate);
		assertEquals("http://mobi.example/audio/1001.aac?br=48", link.url);
		// The signature of a link fetches the same link by rid.
		assertEquals(link.url, links.getLinkByRid(1001, link.signature).url);
		// An unknown rid gives null.
		assertNull(links.getLinkByBitrate(99999, "48k", "aac"));

		// Each breaks one rule: an extra note key, a bitrate of 0, a bitrate with a unit, no url,
		// no bitrate.
		String[] broken = { "format=aac\nbitrate=48\nurl=http://a.example/1.aac\nnote=x",
				"format=aac\nbitrate=0\nurl=http://a.example/1.aac", "format=aac\nbitrate=48k\nurl=http://a.example/1.aac",
				"format=aac\nbitrate=48\nsig=s", "format=aac\nurl=http://a.example/1.aac" };
		for (String body : broken) {
			answer(200, body);
			// The body is the message, so a failure names its case.
			assertNull(body, links.getLinkByBitrate(1001, "48k", "aac"));
		}
		// CRLF line ends and spaces around a value are accepted: " aac " reads as aac.
		answer(200, "format= aac \r\nbitrate=48\r\nurl=http://a.example/1.aac\r\n");
		assertEquals("aac", links.getLinkByBitrate(1001, "48k", "aac").format);
	}

	@Test
	public void theIpAnswerIsReadLineByLineAndAShortOneLeavesTheStoredValues() throws Exception {
		answer(200, "RESULT=0\r\nIP=10.0.0.9\r\nDOMAIN=d.example");
		DirectoryItem ip = new IpDomainService().fetchIpDomain();
		// RESULT=0 reads as not checked; the IP and DOMAIN values go into name and path.
		assertFalse(ip.checked);
		assertEquals("10.0.0.9", ip.name);
		assertEquals("d.example", ip.path);
		answer(200, "RESULT=yes\nIP=a\nDOMAIN=b");
		// A RESULT of yes reads as checked.
		assertTrue(new IpDomainService().fetchIpDomain().checked);

		PreferenceUtil.putString("sp_ip_domain", "old.example");
		PreferenceUtil.putBoolean("sp_ip_authorized", false);
		// Cleared so the wait below sees the stored domain come back.
		AppConstants.IP_DOMAIN = "";
		// No DOMAIN line, so this answer is too short to use.
		answer(200, "RESULT=1\nIP=10.0.0.9");
		ContentTestSupport.startApp(new Intent());
		until("the stored answer", () -> "old.example".equals(AppConstants.IP_DOMAIN));
		// The stored authorization, false, is kept as well.
		assertFalse(AppConstants.IP_AUTHORIZED);
	}

	/**
	 * Follows a book with the given chapter count by adding it to the favorites.
	 */
	private static Book followed(int id, String title, int count, int type) {
		Book book = new Book();
		book.tableId = id;
		book.title = title;
		book.count = count;
		book.type = type;
		FavoriteManager.getInstance().addFavorite(book);
		return book;
	}

	@Test
	public void pushFindsTheGrownBookOrElseRecommendsOneOfTheThreeLatest() throws Exception {
		followed(7, "三国演义", 4, 2);
		followed(131, "评书名段精选", 2, 1); // the stand-in has three chapters
		PushSubscriber subscriber = new PushSubscriber();
		// Book 7 is followed at its full four chapters, while 131 at two has grown to three, so
		// 131 is the book found.
		assertEquals(131, subscriber.loadSubscriptions().tableId);

		// A JSON answer cut short gives null.
		answer(200, "{\"child\":[{\"id\":\"131\",\"count\":\"9\"}");
		assertNull(subscriber.loadSubscriptions());
		// With the server unreachable the answer is null too.
		ContentTestSupport.unreachable();
		assertNull(subscriber.loadSubscriptions());
		standIn();
		FavoriteManager.getInstance().removeFavorite(131);
		// With 131 unfollowed no followed book has grown, so nothing is found.
		assertNull(subscriber.loadSubscriptions());

		final Message[] got = new Message[1];
		subscriber.subscribe(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied, because the Looper recycles the message once handleMessage returns.
				got[0] = Message.obtain(msg);
			}
		});
		until("the recommendation", () -> got[0] != null);
		// The recommendation is one of the first three books of the latest chart.
		assertTrue(asList("笑谈古今", "西游记故事", "水浒传").contains(subscriber.getSelected().title));
	}

	@Test
	public void aReportThatIsNotTakenTellsTheUserToTryAgain() throws Exception {
		ContentTestSupport.startApp(new Intent());
		// Every report now fails with a 500.
		answer(500, "");
		Tracker.send("我想要的书", "{\"我想要的书\":{\"BookName\":\"红楼梦\"}}");
		until("the toast", () -> "提交失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
