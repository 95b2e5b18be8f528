/*
 * Shows recently played records as a list and opens a CategoryListFragment for the tapped record.
 * loadData asks the content repository for records. RecentChapterCallback stores them in items and
 * posts to handler, and RecentChapterHandler switches between the loading frame, the list and the
 * refresh button. The refresh button repeats the load after returning the page to its loading
 * state.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.fragment.CategoryListFragment;
import cn.zenrevik.mingxi.model.RecordInfo;

import java.util.List;

/**
* 最近播听的ListFragment的适配器
*/
public class RecentChapterController extends BaseListAdapter {
	
	List items;
	/**
	 * Built with this controller so it can switch the controller's views and refresh its adapter.
	 */
	Handler handler = new RecentChapterHandler(this);
	private long lastClickTime = 0;

	/**
	 * @param rootView  fragment的view
	 * @param activity  fragment的activity
	 */
	public RecentChapterController(View rootView, FragmentActivity activity) {
		init(rootView, activity);
		
	}
	/**
	 * 初始化fragment的控件
	 */
	@Override
	public final void initViews() {
		rootView.findViewById(R.id.recent_refresh_btn).setOnClickListener(this);
		setupListView(R.id.list);
	}
	/**
	 * 获取第position个播放记录
	 * @param position
	 * @return RecordInfo
	 */
	public final RecordInfo getItemAt(int position) {
		// Callers must make sure items is loaded; getView checks this before calling.
		return (RecordInfo) items.get(position);
	}
	/**
	 * 获取本地最近播放记录的列表，并设置列表到adapter上
	 */
	@Override
	public final void loadData() {
		contentRepository.loadCategories(new RecentChapterCallback(this));
	}
	 
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	@Override
	public final View getView(int position, View view, ViewGroup parent) {

		if (view == null) {
			// A row is inflated only when no recycled view is offered, and its title view is
			// cached in a RecentChapterHolder tag.
			view = inflater.inflate(R.layout.recent_chapter_item, null);
			RecentChapterHolder holder = new RecentChapterHolder();
			holder.titleView = (TextView) view
					.findViewById(R.id.recent_chapter_title);
			view.setTag(holder);
		}

		RecentChapterHolder holder = (RecentChapterHolder) view.getTag();

		// Guards against drawing before items is loaded or when it is empty.
		if (items != null && items.size() != 0) {

			RecordInfo recordInfo = getItemAt(position);
			holder.titleView.setText(recordInfo.label);
		}

		return view;
	}
	
	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.recent_refresh_btn:
			// Shows the loading frame and hides the button and list before reloading. The handler
			// reverses this when a result arrives.
			rootView.findViewById(R.id.loading_frame).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.recent_refresh_btn).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.list_layout).setVisibility(View.GONE);
			loadData();
			break;
		default:
			break;
		}
	}
	/**
	 * 列表项目点击事件，点击后进入CategoryListFragment
	 */
	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		long now = System.currentTimeMillis();
		// Taps within 1000 ms of the last accepted tap are dropped, so a double tap opens one
		// fragment.
		if (now - lastClickTime > 1000) {
			lastClickTime = now;
			RecordInfo recordInfo = (RecordInfo) items.get(position);
			CategoryListFragment fragment = new CategoryListFragment(recordInfo);
			// The new fragment takes the place of whatever is in page_layout.
			replaceFragment(R.id.page_layout, fragment);
		}
	}

}
