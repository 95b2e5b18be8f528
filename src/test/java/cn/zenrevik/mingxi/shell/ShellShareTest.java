/*
 * Tests of sharing the playing book to WeChat and Weibo and of the screens that receive their
 * answers. The @Before sets PlayQueue's static now-playing title and artist, and openSharePanel
 * sets the current book before it opens the playing panel and its share panel. Activities the app
 * starts are found with nextStarted, which polls because the start can come after the click
 * returns. Each answer screen is then built by Robolectric from the intent the app sent, or from a
 * hand-made one, and is checked for its toast and for finishing.
 */
package cn.zenrevik.mingxi.shell;

import static cn.zenrevik.mingxi.shell.ShellTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.fragment.SinaShareFragment;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.share.AuthHelper;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.share.weibo.WeiboToken;
import cn.zenrevik.mingxi.wxapi.WXEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class ShellShareTest extends ShellTestSupport {

	private static final String COVER = "http://mobi.acme.example/img/7.png";

	@Before
	public void nowPlaying() {
		PlayQueue.mBookTitle = "三国演义";
		PlayQueue.mArtist = "李青松";
	}

	/**
	 * Takes started-activity intents off the queue, dropping any for other classes, and polls 200
	 * times 20 ms apart, about 4 seconds, before failing.
	 */
	private Intent nextStarted(Class<?> c) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
			if (intent != null && intent.getComponent().getClassName().equals(c.getName())) {
				return intent;
			}
			Thread.sleep(20);
		}
		throw new AssertionError(c + " not started");
	}

	/** The playing panel of a book played since the start, with its share panel open. */
	private void openSharePanel(String cover) {
		Book book = new Book();
		book.tableId = 7;
		book.title = "三国演义";
		book.imageUrl = cover;
		PlayQueue.mCurBook = book;
		// With RESTART_APP false, the book counts as played since the start, so the playing panel
		// opens on it.
		AppConstants.RESTART_APP = false;
		click(activity, R.id.btn_nav);
		click(activity, R.id.share);
		// The chat list being shown is taken as proof that the share panel is open.
		assertTrue(activity.findViewById(R.id.chat_listview).isShown());
	}

	@Test
	public void weChatTakesTheShareFromThePlayingPanelAndWXEntryActivityAnswers() throws Exception {
		// Without a cover the launcher icon is the thumbnail: Robolectric's legacy graphics write a
		// 100x100 cover's PNG unpacked, past the SDK's 32 KB limit.
		openSharePanel("http://mobi.acme.example/img/404.png");
		click(activity, R.id.wechat_item);
		// The WeChat share must end in a start of WXEntryActivity, and that intent is the answer
		// it receives.
		Intent answer = nextStarted(WXEntryActivity.class);

		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void withoutWeChatTheShareTipsToInstallIt() {
		// With the WeChat package removed, the app must see WeChat as absent.
		shadowOf(activity.getPackageManager()).removePackage("com.tencent.mm");
		openSharePanel(COVER);
		click(activity, R.id.wechat_item);
		assertEquals("您还未安装微信或版本较低，请下载最新版本微信！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weiboSignsInThenPostsAndRefusesTheSameTextTwice() throws Exception {
		openSharePanel(COVER);
		click(activity, R.id.other_layout);
		Intent page = nextStarted(SinaShareFragment.class);
		// The Weibo page must receive the book's cover as its imgUrl extra.
		assertEquals(COVER, page.getStringExtra("imgUrl"));

		SinaShareFragment weibo = Robolectric.buildActivity(SinaShareFragment.class, page).setup().get();
		EditText text = (EditText) weibo.findViewById(R.id.share_blog_content);
		TextView left = (TextView) weibo.findViewById(R.id.share_blog_input_commend_number);
		// The counter shows 140 minus the text length, so the two characters set next leave 138.
		assertEquals("" + (140 - text.length()), left.getText().toString());
		text.setText("好书");
		assertEquals("138", left.getText().toString());
		// The post goes through WeiboShareClient, whose answer is posted to the main looper; the
		// click's idle runs it before the toast is read.
		click(weibo, R.id.sina_share_button);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(weibo.isFinishing());

		// A second page built from the same intent posts the same text under the same token, and
		// the client refuses the repeat, so the page stays open.
		SinaShareFragment again = Robolectric.buildActivity(SinaShareFragment.class, page).setup().get();
		((EditText) again.findViewById(R.id.share_blog_content)).setText("好书");
		click(again, R.id.sina_share_button);
		assertEquals("不能连续发送两次相同微博！", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	/** A finger's tap in the middle of the view, dispatched to the window as the screen does. */
	private void tap(int id) {
		View view = activity.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Dispatching through the activity, unlike performClick, lets whatever lies on top in the
		// window receive the touch.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void theSharePanelLeavesWithThePlayingPageAndCoversNotTheExitPopup() {
		openSharePanel(COVER);
		// Two back presses leave the playing page, taking the share panel with it, and must leave
		// main_home shown.
		for (int i = 0; i < 2; i++) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			idle();
		}
		assertTrue(activity.findViewById(R.id.main_home).isShown());
		// The tap must reach the popup's cancel button rather than a leftover share panel, and
		// that hides main_home.
		tap(R.id.pop_btn_cancel);
		assertFalse(activity.findViewById(R.id.main_home).isShown());
	}

	@Test
	public void wxEntryActivityClosesOnEveryAnswerAndTipsOnlyTheKnownOnes() {
		// Each code is paired by index with its expected tip, and null means that code must show
		// no toast.
		int[] codes = { -2, -4, -3 };
		String[] tips = { "分享取消", "分享失败，请稍后重试！", null };
		for (int i = 0; i < codes.length; i++) {
			// Without the reset, a toast from the previous round would hide a missing one.
			ShadowToast.reset();
			// The answer carries only the error code, under the key the entry screen reads.
			Intent answer = new Intent().putExtra("_wxapi_baseresp_errcode", codes[i]);
			WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
			assertEquals(tips[i], ShadowToast.getTextOfLatestToast());
			assertTrue(entry.isFinishing());
		}
	}

	@Test
	public void aWeiboPostNeedsTextAndNetworkAndOtherRefusalsReadAsNetwork() {
		// A token valid for 60 seconds lets the client accept the session, so any refusal that
		// follows comes from the text or the network.
		AuthHelper.writeAccessToken(activity, new WeiboToken("token", System.currentTimeMillis() + 60000));
		SinaShareFragment weibo = Robolectric.buildActivity(SinaShareFragment.class).setup().get();
		EditText text = (EditText) weibo.findViewById(R.id.share_blog_content);

		// An empty text is refused by the page before anything is posted.
		text.setText("");
		click(weibo, R.id.sina_share_button);
		assertEquals("请输入您要发送的微博！", ShadowToast.getTextOfLatestToast());

		// 150 characters leave 140 - 150 = -10 on the counter; the client refuses the too-long
		// text, and the page shows its refusal as the network tip.
		text.setText(new String(new char[150]).replace('\0', '书'));
		assertEquals("-10", ((TextView) weibo.findViewById(R.id.share_blog_input_commend_number)).getText().toString());
		click(weibo, R.id.sina_share_button);
		assertEquals("网络不通畅，请稍后重试！", ShadowToast.getTextOfLatestToast());

		// With no active network, the page shows its check-network tip instead and stays open.
		shadowOf((ConnectivityManager) weibo.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(weibo, R.id.sina_share_button);
		assertEquals("请检查是否有可用网络", ShadowToast.getTextOfLatestToast());
		assertFalse(weibo.isFinishing());
	}
}
