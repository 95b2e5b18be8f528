/*
 * Runs the app's content screens end to end against the ContentServer: tests click tabs and rows,
 * wait with until and loaded for lists to fill, and compare the rows shown, or the requests and
 * stats entries the server logged. lastRequest and report read those logs, and chapters opens the
 * chapter list of whichever book page a test reached. Some tests turn cache file times back or set
 * preferences and the time zone to reach the refresh and push paths, restoring the zone when done.
 */
package cn.zenrevik.mingxi.content;

import static cn.zenrevik.mingxi.content.ContentTestSupport.click;
import static cn.zenrevik.mingxi.content.ContentTestSupport.loaded;
import static cn.zenrevik.mingxi.content.ContentTestSupport.page;
import static cn.zenrevik.mingxi.content.ContentTestSupport.rows;
import static cn.zenrevik.mingxi.content.ContentTestSupport.texts;
import static cn.zenrevik.mingxi.content.ContentTestSupport.until;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.h.cache.CacheType;
import cn.zenrevik.mingxi.h.net.ContentRepository;
import cn.zenrevik.mingxi.library.FavoriteManager;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.RecordInfo;
import cn.zenrevik.mingxi.pushservice.MessageService;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.AppInfo;
import cn.zenrevik.mingxi.util.PreferenceUtil;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;

/** The jobs of the content screens, in the started app against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest extends ContentTestSupport {

	/** The book page in that container, once its chapter list ("节目") has loaded. */
	private static AdapterView<?> chapters(InitiateFragmentActivity activity, int container, String title) throws Exception {
		View book = activity.findViewById(container);
		// The page builds its views after the click, so the title is awaited first.
		until("the book page", () -> book.findViewById(R.id.book_title) != null);
		assertEquals(title, ((TextView) book.findViewById(R.id.book_title)).getText().toString());
		// The chapter list loads only after this button.
		book.findViewById(R.id.episode_btn).performClick();
		return loaded(book, R.id.episode);
	}

	@Test
	public void categoryTabOpensCategoriesSubCategoriesAndABookWithItsChapters() throws Exception {
		InitiateFragmentActivity activity = ContentTestSupport.startApp(new Intent());
		activity.findViewById(R.id.tab_category_btn).performClick();
		// Page 2 is the category tab's page.
		AdapterView<?> categories = loaded(page(activity, 2), R.id.list);
		assertEquals(asList("评书", "相声", "儿童故事"), rows(categories));

		click(categories, 0);
		AdapterView<?> items = loaded(activity.findViewById(R.id.page_layout), R.id.itemListView);
		// The first row is a sub-category; the others are books, as title/works/listeners.
		assertEquals(asList("长篇评书", "李青松专辑/共1个作品/27500人在听", "评书名段精选/共3个作品/4200人在听"), rows(items));

		click(items, 0);
		AdapterView<?> sub = loaded(activity.findViewById(R.id.detailContainer), R.id.itemListView);
		// The sub-category opens in detailContainer under its own title.
		assertEquals("长篇评书", ((TextView) activity.findViewById(R.id.detailContainer).findViewById(R.id.txtCategoryTitle)).getText());
		assertEquals(asList("三国演义/共4回/52000人在听", "水浒传/共3回/31000人在听"), rows(sub));

		click(sub, 0);
		AdapterView<?> episodes = chapters(activity, R.id.detailContainer, "三国演义");
		assertEquals(4, episodes.getAdapter().getCount());
		// Chapter rows carry more than the title, so contains is used.
		assertTrue(rows(episodes).get(0).contains("第001回 宴桃园豪杰三结义"));
	}

	@Test
	public void chartsListNewestAndMostListenedFirstAndABookOpens() throws Exception {
		InitiateFragmentActivity activity = ContentTestSupport.startApp(new Intent());
		// Page 0 lists the newest books, page 1 the most listened.
		AdapterView<?> latest = loaded(page(activity, 0), R.id.chapter_bookgrid_view);
		AdapterView<?> hottest = loaded(page(activity, 1), R.id.chapter_bookgrid_view);
		assertEquals(asList("笑谈古今/王乐天/更新至2回", "西游记故事/林小雨/更新至3回", "水浒传/周明远/更新至3回",
				"隋唐演义/李青松/更新至2回", "三国演义/李青松/更新至4回"), rows(latest));
		// Ordered by listeners, from 52000 down to 18800.
		assertEquals(asList("三国演义/李青松/52000人在听", "西游记故事/林小雨/44100人在听", "水浒传/周明远/31000人在听",
				"隋唐演义/李青松/27500人在听", "笑谈古今/王乐天/18800人在听"), rows(hottest));

		// The hottest tab is shown first, so the row clicked is on screen.
		activity.findViewById(R.id.tab_hottest_btn).performClick();
		click(hottest, 1);
		// Row 1 is the second book, with three chapters.
		assertEquals(3, chapters(activity, R.id.content_panel, "西游记故事").getAdapter().getCount());
	}

	@Test
	public void searchFindsBooksKeepsAndClearsHistoryAndFlipsTheKeywordCloud() throws Exception {
		InitiateFragmentActivity activity = ContentTestSupport.startApp(new Intent());
		activity.findViewById(R.id.tab_search_btn).performClick();
		View tab = page(activity, 3);
		AutoCompleteTextView input = (AutoCompleteTextView) tab.findViewById(R.id.search_line);
		View searchButton = tab.findViewById(R.id.search_clear_btn);

		// an empty keyword gets the tip and no request
		searchButton.performClick();
		assertEquals(AppConstants.TIP_SEARCH_TIP, ShadowToast.getTextOfLatestToast());
		// No story_search request may be among those the server got.
		for (Map<String, String> request : server.requests())
			assertNotEquals("story_search", request.get("type"));

		input.setText("李青松");
		searchButton.performClick();
		AdapterView<?> results = loaded(tab, R.id.search_result);
		// Two books match the keyword.
		assertEquals(asList("三国演义/共4回/人气：52000", "隋唐演义/共2回/人气：27500"), rows(results));

		click(results, 1);
		// The second result opens in page_layout with its two chapters.
		assertEquals(2, chapters(activity, R.id.page_layout, "隋唐演义").getAdapter().getCount());

		// the history keeps the ten newest keywords, then the entry that clears it
		for (int i = 1; i <= 10; i++) {
			input.setText("词" + i);
			searchButton.performClick();
		}
		// Eleven searches have run but only ten keywords are kept, so the earlier keyword is gone:
		// ten entries, newest first, then the clearing entry at 10.
		assertEquals(11, input.getAdapter().getCount());
		assertEquals("词10", input.getAdapter().getItem(0));
		assertEquals(AppConstants.TIP_CLEAR_HISTORY, input.getAdapter().getItem(10));
		// A click on position 10, the clearing entry, empties the history and drops the adapter.
		input.getOnItemClickListener().onItemClick(null, null, 10, 10);
		assertNull(input.getAdapter());

		// a fling over the keyword cloud shows the next group of hot keywords
		View cloud = tab.findViewById(R.id.go_menu_btn);
		String before = texts(cloud);
		long t = SystemClock.uptimeMillis();
		// An upward fling: down at y 400, move to 300, up at 200, so 200 pixels in 40 ms.
		cloud.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		cloud.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
		cloud.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0));
		// The new group must share no word with the one shown before; texts joins the words with
		// "/".
		until("the next keyword group", () -> !texts(cloud).isEmpty()
				&& Collections.disjoint(asList(texts(cloud).split("/")), asList(before.split("/"))));
	}

	/** The request of that type and id that the stand-in got last. */
	private Map<String, String> lastRequest(String type, String id) {
		// Later matches replace earlier ones; null when the server got none.
		Map<String, String> last = null;
		for (Map<String, String> r : server.requests())
			if (type.equals(r.get("type")) && id.equals(r.get("id")))
				last = r;
		return last;
	}

	@Test
	public void theSigOfAnAnswerIsSentBackWhenTheCacheIsRefreshed() throws Exception {
		InitiateFragmentActivity activity = ContentTestSupport.startApp(new Intent());
		loaded(page(activity, 2), R.id.list);
		String sig = PreferenceUtil.getString("category_sig");
		// The first request for category list 2 sends an empty sig, after which one is stored.
		assertEquals("", lastRequest("story_list", "2").get("sig"));
		assertTrue(sig.length() > 0);

		// six hours later the next start shows the cached list and asks again, with the sig
		File cache = new File(AppInfo.getInstance().getDirPath(CacheType.XML), "category_V2.xml");
		// Seven hours back puts the file past its six hours, so it counts as stale.
		cache.setLastModified(System.currentTimeMillis() - 7 * 3600 * 1000L);
		loaded(page(ContentTestSupport.startApp(new Intent()), 2), R.id.list);
		// The refresh sends back the stored sig.
		until("the refresh", () -> sig.equals(lastRequest("story_list", "2").get("sig")));
	}

	@Test
	public void aRefreshKeepsItsSigWhileACategoryLoadsOnTheSameRepository() throws Exception {
		ContentRepository repository = new ContentRepository();
		BlockingQueue<List> lists = new LinkedBlockingQueue<List>();
		// Fills the cache and stores a sig; the first category is kept for later.
		repository.loadCategories(lists::add);
		RecordInfo category = (RecordInfo) lists.poll(20, TimeUnit.SECONDS).get(0);
		String sig = PreferenceUtil.getString("category_sig");
		new File(AppInfo.getInstance().getDirPath(CacheType.XML), "category_V2.xml")
				.setLastModified(System.currentTimeMillis() - 7 * 3600 * 1000L);

		// while the stale list is being shown, the items of a category load on the same repository
		CountDownLatch shown = new CountDownLatch(1);
		// The listener blocks the loader's thread after the stale list, so no refresh request goes
		// out until the latch opens.
		repository.loadCategories(list -> {
			lists.add(list);
			try {
				shown.await();
			} catch (InterruptedException e) {
			}
		});
		assertEquals(3, lists.poll(20, TimeUnit.SECONDS).size());
		// Loads a category on the same repository while the refresh waits.
		repository.loadCategoryAsync(category, lists::add);
		assertEquals(3, lists.poll(20, TimeUnit.SECONDS).size());
		// Requests so far, to spot the refresh.
		int asked = server.requests().size();
		shown.countDown();
		until("the refresh", () -> server.requests().size() > asked);
		// The category load did not replace the sig the refresh sends.
		assertEquals(sig, lastRequest("story_list", "2").get("sig"));
	}

	@Test
	public void theIpCheckAtStartStoresTheAnswer() throws Exception {
		// Cleared so the wait sees the start's own answer.
		AppConstants.IP_DOMAIN = "";
		AppConstants.IP_CLIENT_IP = "";
		ContentTestSupport.startApp(new Intent());
		until("the ip answer", () -> "mobi.acme.example".equals(AppConstants.IP_DOMAIN));
		assertEquals("127.0.0.1", AppConstants.IP_CLIENT_IP);
		assertTrue(AppConstants.IP_AUTHORIZED);
		// The answer is also stored in preferences.
		assertEquals("mobi.acme.example", PreferenceUtil.getString("sp_ip_domain"));
		assertEquals("127.0.0.1", PreferenceUtil.getString("sp_ip_client_ip"));
	}

	@Test
	public void aFollowedBookWithNewChaptersIsPushedAndTheNoticeOpensIt() throws Exception {
		Book followed = new Book();
		followed.tableId = 7;
		followed.title = "三国演义";
		followed.count = 3; // the stand-in has four chapters of it
		followed.type = 2;
		FavoriteManager.getInstance().addFavorite(followed);
		// a day of five-minute periods has passed, and it is evening where the device is
		PreferenceUtil.putInt(AppConstants.PUSH_DAY, 288);
		Time utc = new Time("UTC");
		utc.setToNow();
		// An offset from -12 to 11 hours that makes the local hour 20: at 03 UTC, (20 - 3 + 12)
		// mod 24 = 5, minus 12 gives -7, and 03 - 7 is 20 of the day before.
		int offset = Math.floorMod(20 - utc.hour + 12, 24) - 12;
		TimeZone zone = TimeZone.getDefault();
		// Etc/GMT zone names invert the sign, so an offset of -7 becomes Etc/GMT+7.
		TimeZone.setDefault(TimeZone.getTimeZone(offset == 0 ? "UTC" : String.format("Etc/GMT%+d", -offset)));
		try {
			// the boot starts the push service
			Application app = RuntimeEnvironment.getApplication();
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			// Delivers the broadcast to the app's receiver.
			shadowOf(Looper.getMainLooper()).idle();
			Intent start = shadowOf(app).getNextStartedService();
			assertEquals(MessageService.class.getName(), start.getComponent().getClassName());
			// Robolectric only records the start, so the test creates the service itself.
			Robolectric.buildService(MessageService.class, start).create();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			until("the notice", () -> shadowOf(nm).getAllNotifications().size() > 0);
			Notification notice = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("【三国演义】更新啦！", String.valueOf(shadowOf(notice).getContentText()));

			// The intent the notice's PendingIntent would send.
			Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
			InitiateFragmentActivity activity = ContentTestSupport.startApp(tap);
			assertEquals(4, chapters(activity, R.id.main_fragment, "三国演义").getAdapter().getCount());
		} finally {
			// The default zone is JVM-wide, so it is restored for the following tests.
			TimeZone.setDefault(zone);
		}
	}

	/** The stats entry of that act, once it has reached the stand-in. */
	private Map<String, String> report(String act) throws Exception {
		until("the report " + act, () -> {
			for (Map<String, String> r : server.statsLog())
				if (act.equals(r.get("act")))
					return true;
			return false;
		});
		// until has seen the entry, so this scan returns the first one with that act.
		for (Map<String, String> r : server.statsLog())
			if (act.equals(r.get("act")))
				return r;
		return null;
	}

	@Test
	public void viewPlayErrorAndWantBookReportsReachTheStatsServer() throws Exception {
		InitiateFragmentActivity activity = ContentTestSupport.startApp(new Intent());
		activity.findViewById(R.id.tab_category_btn).performClick();
		click(loaded(page(activity, 2), R.id.list), 0);
		click(loaded(activity.findViewById(R.id.page_layout), R.id.itemListView), 0);
		click(loaded(activity.findViewById(R.id.detailContainer), R.id.itemListView), 0);
		chapters(activity, R.id.detailContainer, "三国演义");
		Map<String, String> view = report("view");
		// View and play share one data string; view also carries the app id, version and device
		// id.
		assertEquals("YOUR_APP_ID", view.get("appid"));
		assertEquals(AppInfo.VERSION_NAME, view.get("ver"));
		assertEquals(AppInfo.DEVICE_ID, view.get("uid"));
		assertEquals("cat:长篇评书|bid:7|cnt:1|src:分类", view.get("data"));

		// 播放 plays the book and opens the playing panel
		activity.findViewById(R.id.detailContainer).findViewById(R.id.play).performClick();
		assertEquals("cat:长篇评书|bid:7|cnt:1|src:分类", report("play").get("data"));
		View panel = activity.findViewById(R.id.main_content_container);
		until("the playing panel", () -> panel.findViewById(R.id.error_report) != null);
		panel.findViewById(R.id.error_report).performClick();
		((CompoundButton) activity.findViewById(R.id.small_voice_checkbox)).setChecked(true);
		activity.findViewById(R.id.error_submit).performClick();
		Map<String, String> error = report("纠错信息");
		// The error report goes under a different app id than view.
		assertEquals("YOUR_MONTHLY_APP_ID", error.get("appid"));
		JSONObject info = new JSONObject(error.get("data")).getJSONObject("纠错信息");
		assertEquals("三国演义", info.getString("bookName"));
		assertEquals(7, info.getInt("bookId"));
		// Only the checked small-voice box appears in errorlist, as T.
		assertEquals("{\"voice_small\":\"T\"}", info.getJSONObject("errorlist").toString());

		// the menu's want-book dialog
		activity.findViewById(R.id.btn_menu).performClick();
		until("the menu", () -> activity.findViewById(R.id.menu_want_layout) != null);
		activity.findViewById(R.id.menu_want_layout).performClick();
		until("the want-book dialog", () -> activity.findViewById(R.id.et_input_bookname) != null);
		((TextView) activity.findViewById(R.id.et_input_bookname)).setText("红楼梦");
		activity.findViewById(R.id.btn_publichi).performClick();
		// The dialog sends the book name as JSON under the same act.
		assertEquals("{\"我想要的书\":{\"BookName\":\"红楼梦\"}}", report("我想要的书").get("data"));
		until("the toast", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
