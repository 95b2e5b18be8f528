/*
 * Runs a keyword search and lists the returned books, opening a BookFragment for the tapped one.
 * The constructor registers a receiver for the "SearchResult" action, wires the views and starts
 * the async search. SearchResultCallback fills results and count and posts a status code, which
 * SearchResultHandler turns into the list, the hint or the refresh button. A later "SearchResult"
 * broadcast sets a new keyword and reruns the search. The receiver stays registered on the
 * activity until unregisterReceiver is called.
 */
package cn.zenrevik.mingxi.controller;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.fragment.BookFragment;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;

import java.util.List;

/**
 * rootView, activity, adapter, inflater and contentRepository are inherited from BaseListAdapter,
 * as are the click callbacks overridden here.
 */
public class SearchResultController extends BaseListAdapter {
	
	//搜索结果类Book实体的集合
	List results;
	//用来显示搜索结果
	ListView resultListView;
	/**
	 * Field initialisers run before the constructor body, so receiver and handler already exist
	 * when they are registered or used.
	 */
	private BroadcastReceiver receiver = new SearchResultReceiver(this);
	//handler接收消息
	Handler handler = new SearchResultHandler(this);
	//需要搜索的关键词
	String keyword;

	public SearchResultController(View rootView, FragmentActivity activity,
			String keyword) {
		Logger.d("SearchResultController", "SearchResultController()");
		initWithoutLoad(rootView, activity);
		// keyword is assigned before loadData is called at the end of the constructor, because the
		// search reads it.
		this.keyword = keyword;
		//注册广播系统
		IntentFilter filter = new IntentFilter();
		// Only this action reaches the receiver. sendRefreshBroadcast sends a different action,
		// "SearchFresh".
		filter.addAction("SearchResult");
		// Each controller instance registers its own receiver here, on its activity, until
		// unregisterReceiver.
		this.activity.registerReceiver(receiver, filter);
		initViews();
		//加载数据，执行异步线程
		loadData();
	}
	 /**
     * 初始化布局页面
     */
	@Override
	public final void initViews() {
		//给refresh_btn设置点击监听器，当失败时，可以响应此监听器，重新加载数据
		rootView.findViewById(R.id.refresh_btn).setOnClickListener(this);
		// This list view uses the shared adapter, and its row taps go to onItemClick.
		resultListView = (ListView) rootView.findViewById(R.id.search_result);
		resultListView.setAdapter(adapter);
		resultListView.setOnItemClickListener(this);
	}

	public final Book getResult(int position) {
		return (Book) results.get(position);
	}

	/**
	 * Each call starts a new search with the current keyword, and its callback replaces results
	 * and count.
	 */
	@Override
	public final void loadData() {
	    //异步搜索线程
		contentRepository.searchAsync(keyword, new SearchResultCallback(this));
	}

	/**
	 * 发送SearchFresh广播
	 */
	public final void sendRefreshBroadcast() {
		// Broadcast to the activity's context with no extras.
		Intent intent = new Intent("SearchFresh");
		activity.sendBroadcast(intent);
	}

	/**
	 * 注销广播，结果页的视图销毁时调用
	 */
	public final void unregisterReceiver() {
		// Must be paired with the registration in the constructor. Unregistering the same receiver
		// twice makes Android throw an IllegalArgumentException.
		activity.unregisterReceiver(receiver);
	}

	@Override
	public Object getItem(int position) {
		return getResult(position);
	}
	
	//设置布局，利用ViewHolder模式，创建基于列表的holder项
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated only when no recycled view is offered, and its three text views are
		// cached in a SearchResultHolder tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_result_item, null);
			SearchResultHolder holder = new SearchResultHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.search_result_title);
			holder.countView = (TextView) convertView
					.findViewById(R.id.search_result_list_count);
			holder.heatView = (TextView) convertView
					.findViewById(R.id.search_result_popularity);
			convertView.setTag(holder);
		}

		SearchResultHolder holder = (SearchResultHolder) convertView.getTag();

		// Guards against drawing before results is loaded or when it is empty.
		if (results != null && results.size() != 0) {

			Book book = getResult(position);
			holder.titleView.setText(book.title);
			// A book with count 12 and popularity 340 shows "共12回" and "人气：340".
			holder.countView.setText("共" + book.count + "回");
			holder.heatView.setText("人气：" + book.popularity);
		}

		return convertView;
	}
	
	//加载失败后，点击后重新加载数据
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_btn:
			// Returns the page to its loading state. Each result code handled by
			// SearchResultHandler hides the loading frame again.
			rootView.findViewById(R.id.loading_frame2).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.result_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.result_hint).setVisibility(View.GONE);
			rootView.findViewById(R.id.refresh_btn).setVisibility(View.GONE);
			loadData();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击该List项，进入BookFragment
	 */
	@Override
	public final void onItemClick(AdapterView parent, View v, int position,
			long id) {
		// Hides the keyboard before navigating, then opens the tapped book with "搜索结果" as the
		// fragment title.
		CommonUtil.hideKeyboard(activity, v);
		Book book = (Book) results.get(position);
		BookFragment fragment = new BookFragment(book);
		fragment.title = "搜索结果";
		replaceFragment(R.id.page_layout, fragment);
	}

}
