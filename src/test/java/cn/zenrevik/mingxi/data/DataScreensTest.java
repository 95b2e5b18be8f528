package cn.zenrevik.mingxi.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.fragment.BookFragment;
import cn.zenrevik.mingxi.fragment.TrackListFragment;
import cn.zenrevik.mingxi.h.net.ContentRepository;
import cn.zenrevik.mingxi.library.RecentManager;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;
import cn.zenrevik.stub.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class DataScreensTest {

	private ContentServer server;
	private InitiateFragmentActivity activity;

	@Before
	public void setUp() throws Exception {
		DataTestSupport.reset();
		server = DataTestSupport.startServer();
		activity = DataTestSupport.startApp();
	}

	@After
	public void tearDown() {
		DataTestSupport.stopServer(server);
	}

	private static Book book(int id, String title) {
		Book book = new Book();
		book.tableId = id;
		book.title = title;
		book.type = 2;
		book.count = 4;
		return book;
	}

	@Test
	public void favouritesAreListedRemovedAndOpened() throws Exception {
		// as the playing panel's heart adds them
		ContentRepository repository = new ContentRepository();
		repository.playAlbum(book(7, "三国演义"));
		repository.playAlbum(book(8, "水浒传"));
		assertTrue(repository.isSaved(book(7, "")));

		DataTestSupport.click(activity, R.id.menu_theme);
		ListView list = (ListView) activity.findViewById(R.id.list_favor);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("三国演义", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());

		row.findViewById(R.id.icon).performClick();
		assertEquals("已取消收藏", DataTestSupport.lastToast());
		assertFalse(repository.isSaved(book(7, "")));
		assertEquals(1, list.getAdapter().getCount());

		DataTestSupport.clickRow(list, 0);
		BookFragment opened = (BookFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.layout_favor);
		assertEquals("收藏", opened.title);
	}

	private static ChapterBook played(int bookId, int rid, int index, String title) {
		// as PlayController.prepareRecord records a played chapter
		ChapterBook record = new ChapterBook();
		record.tableId = bookId;
		record.chapterIndex = rid;
		record.chapterTotal = index;
		record.count = 4;
		record.title = title;
		record.type = 2;
		RecentManager.getInstance().addRecent(record);
		return record;
	}

	@Test
	public void historyShowsWhereEachStoppedResumesDeletesAndClears() throws Exception {
		DataTestSupport.loadChapters(book(7, "三国演义"));
		ChapterBook record = played(7, 1002, 1, "三国演义-李青松");
		// as the progress timer saves the position
		record.mode = 125000;
		RecentManager.getInstance().saveRecentItem(record);
		played(8, 1101, 0, "水浒传-周明远");
		played(9, 1201, 0, "隋唐演义-李青松");

		DataTestSupport.click(activity, R.id.menu_savedir);
		ListView list = (ListView) activity.findViewById(2131231061);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("三国演义-李青松", ((TextView) row.findViewById(2131231064)).getText().toString());
		assertEquals("播放到第2集", ((TextView) row.findViewById(2131231065)).getText().toString());
		assertEquals(CommonUtil.formatDuration(125), ((TextView) row.findViewById(2131231066)).getText().toString());

		// a long press on the newest, then its delete confirm
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(View.VISIBLE, activity.findViewById(2131230938).getVisibility());
		DataTestSupport.click(activity, 2131230799);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(null, RecentManager.getInstance().getRecent(1201));

		// clear all, with its confirm
		DataTestSupport.click(activity, 2131231060);
		DataTestSupport.click(activity, 2131230792);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(2131231062).getVisibility());
	}

	@Test
	public void aHistoryRowResumesItsChapter() throws Exception {
		DataTestSupport.loadChapters(book(7, "三国演义"));
		played(7, 1002, 1, "三国演义-李青松");
		DataTestSupport.click(activity, R.id.menu_savedir);
		ListView list = (ListView) activity.findViewById(2131231061);
		DataTestSupport.clickRow(list, 0);
		assertEquals(1002, PlayQueue.mRid);
		assertEquals(1, PlayQueue.mIndex);
		assertEquals(7, PlayQueue.mBookId);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(2131230914) instanceof TrackListFragment);
	}
}
