/*
 * Drives a category browsing page: it wires the refresh and back buttons, asks the content
 * repository to load the category's entries asynchronously, and renders them as list rows whose
 * layout depends on each entry's typeCode. CategoryLoadCallback stores the loaded list in items
 * and passes it, together with handler, to notifyListStatus. CategoryHandler then switches the
 * page between its loading, retry and content views. Tapping a row opens either a nested category
 * list or a book detail page in the detail container.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.fragment.BookFragment;
import cn.zenrevik.mingxi.fragment.CategoryListFragment;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.BookBuilder;
import cn.zenrevik.mingxi.model.RecordInfo;
import cn.zenrevik.mingxi.util.AppConstants;

import java.util.List;

/**
 * 分类浏览页面控制器
 */
public class CategoryController extends BaseListAdapter {
	
	/**
	 * The category being shown. Its label fills the title and becomes the subtitle of opened
	 * books; when it is null, loadData requests nothing.
	 */
	RecordInfo category;
	/**
	 * Raw list of BookBuilder entries, filled only by CategoryLoadCallback, and null until the
	 * first load completes.
	 */
	List items;
	/**
	 * Created during construction, so it is bound to the looper of the thread that builds the
	 * controller, and load results update the UI on that thread.
	 */
	Handler handler = new CategoryHandler(this);
	private long lastClickTime = 0;
	
	public CategoryController(View rootView, FragmentActivity activity, RecordInfo category) {
		this.category = category;
		this.init(rootView, activity);
	}
	
	@Override
	public final void initViews() {
		rootView.findViewById(R.id.btnRefresh).setOnClickListener(this);
		rootView.findViewById(R.id.btnBack).setOnClickListener(this);
		
		if(category != null && category.label != null) {
			((TextView)rootView.findViewById(R.id.txtCategoryTitle))
				.setText(category.label);
		}
		
		setupListView(R.id.itemListView);
	}
	
	@Override
	public final void loadData() {
		if(this.category != null) {
			contentRepository.loadCategoryAsync(category, new CategoryLoadCallback(this));
		}
	}
	
	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
			// Retry puts the page back into its loading state before reloading, so CategoryHandler
			// can later reveal either the content or the retry button again.
			case R.id.btnRefresh: // 重试
				// 显示等待菊花
				rootView.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
				// 隐藏
				rootView.findViewById(R.id.btnRefresh).setVisibility(View.GONE);
				rootView.findViewById(R.id.layoutCategoryContent).setVisibility(View.GONE);
				this.loadData();
				break;
			case R.id.btnBack:
				this.popBackStack();
				break;
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		long currentTime = System.currentTimeMillis();
		// Ignored clicks do not update lastClickTime. With a click accepted at t=1000 ms, one at
		// 2500 is ignored (1500 ≤ 2000) and one at 3100 is accepted (2100 > 2000).
		if(currentTime - lastClickTime <= 2000) { // 2秒内多次点击，只处理第1次
			return;
		} else { 
			lastClickTime = currentTime;
		}
		
		BookBuilder bookBuilder = (BookBuilder)items.get(position);
		
		int type = bookBuilder.typeCode;
		
		// Category and artist entries are themselves lists, so they reopen as a RecordInfo whose
		// level, extra and label come from the entry's tableId, digest and title.
		if(type == AppConstants.NETLIST_CATEGORY || type == AppConstants.NETLIST_ARTIST) {
			RecordInfo recordInfo = new RecordInfo();
			recordInfo.level = bookBuilder.tableId;
			recordInfo.extra = bookBuilder.digest;
			recordInfo.label = bookBuilder.title;
			
			CategoryListFragment fragment = new CategoryListFragment(recordInfo);
			this.replaceFragment(R.id.detailContainer, fragment);
		} else {
			// Every other type is converted to a Book and shown in a detail page whose subtitle
			// reads category.label, so a category is required here.
			Book book = bookBuilder.toBook();
			
			BookFragment fragment = new BookFragment(book);
			fragment.title = "分类";
			fragment.subtitle = category.label;
			this.replaceFragment(R.id.detailContainer, fragment);
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Before data arrives there is nothing to bind, so the given view is handed back
		// unchanged.
		if(items == null || items.size() == 0) {
			return convertView;
		}

		BookBuilder item = getItemAt(position);
		
		// A fresh row is inflated on each call because the four types use different layouts; for a
		// typeCode outside these four, the passed convertView is returned as is.
		if(item.typeCode == AppConstants.NETLIST_CATEGORY) {
			convertView = inflater.inflate(R.layout.category_builder_item, null);
			((TextView)convertView.findViewById(R.id.lblCategoryName)).setText(item.title);
		} else if(item.typeCode == AppConstants.NETLIST_ARTIST) {
			// The count text is rewritten in place on the item: "3个列表" becomes "3个作品" and is shown
			// as "共3个作品". Later calls find nothing left to replace, so the text stays the same.
			convertView = inflater.inflate(R.layout.book_builder_item, null);
			((TextView)convertView.findViewById(R.id.lblBookTitle)).setText(item.title);
			
			// 共3个列表 -> 共3个作品
			item.countText = item.countText.replace("个列表", "个作品");
			((TextView)convertView.findViewById(R.id.lblBookCount)).setText("共" + item.countText);
			((TextView)convertView.findViewById(R.id.lblBookTime)).setText(item.popularity+"人在听");
		} else if(item.typeCode == AppConstants.NETLIST_ALBUM) {
			convertView = inflater.inflate(R.layout.song_builder_item, null); 
			((TextView)convertView.findViewById(R.id.lblTitle)).setText(item.title);
			((TextView)convertView.findViewById(R.id.lblCount)).setText("共"+item.countText+"回");
			((TextView)convertView.findViewById(R.id.lblTime)).setText(item.popularity+"人在听");
		} else if(item.typeCode == AppConstants.NETLIST_SONGLIST) {
			// Songlist rows check countText for null before rewriting it (for example "2首歌曲" to
			// "2个作品") and leave the count label untouched when the text is missing.
			convertView = inflater.inflate(R.layout.album_builder_item, null); 
			((TextView)convertView.findViewById(R.id.lblAlbumTitle)).setText(item.title);
            // 共2首歌曲 -> 共2个作品
            if (item.countText != null){
                item.countText = item.countText.replace("首歌曲", "个作品");
                ((TextView)convertView.findViewById(R.id.lblAlbumCount)).setText("共" + item.countText);
            }
			((TextView)convertView.findViewById(R.id.lblAlbumTime)).setText(item.popularity+"人在听");
		}
		
		return convertView;
	}

	/**
	 * The cast is unchecked, so items must hold only BookBuilder entries and position must be
	 * within its size.
	 */
	public final BookBuilder getItemAt(int position) {
		return (BookBuilder)items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
}
