/*
 * Shows the locally saved book list from LocalMusicManager. The user can open an entry, delete one
 * after a confirmation, or open the file browser to add more. A long press stores the row position
 * in pendingDeletePosition and shows a confirmation overlay from the activity layout; OK removes
 * that entry and writes the list back with writeLocalXml. Row taps are debounced to one per second
 * and open a BookListFragment in the detail container.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.TextView;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.fragment.BaseFragment;
import cn.zenrevik.mingxi.fragment.BookListFragment;
import cn.zenrevik.mingxi.fragment.FileBrowserFragment;
import cn.zenrevik.mingxi.library.LocalMusicManager;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;

import java.util.List;

/**
 * 本地资源页面控制器
 */
public class LocalRecentController extends BaseListAdapter implements OnItemLongClickListener {
	/**
	 * Book entries as returned by getLocalList; when it is null or empty, the list layout is
	 * hidden.
	 */
	private List recentItems; // 列表项
	private TextView deleteConfirmText;
	private long lastClickTime = 0; // 上次点击时间
	/**
	 * Index of the row chosen by the last long press; it stays -1 until one happens and is read
	 * only when deletion is confirmed.
	 */
	private int pendingDeletePosition = -1;
	
	public LocalRecentController(View rootView, FragmentActivity activity, BaseFragment fragment) {
		Logger.debug("LocalRecentController","LocalRecentController()");
		this.fragment = fragment;
		this.init(rootView, activity);
	}
	
	@Override
	public final void initViews() {
		// 设置按钮事件
		rootView.findViewById(R.id.btnRetry).setOnClickListener(this);
		rootView.findViewById(R.id.btnLocalResources).setOnClickListener(this);
		rootView.findViewById(R.id.btnLocalBack).setOnClickListener(this);
		// The delete confirmation buttons live in the activity layout, not in rootView, and share
		// this controller as their listener.
		activity.findViewById(R.id.btnRecentDeleteConfirmCancel).setOnClickListener(this);
		activity.findViewById(R.id.btnRecentDeleteConfirmOK).setOnClickListener(this);
		
		// 列表初始化
		setupListView(R.id.listRecentItems);
		// Long presses open the delete confirmation handled in onItemLongClick.
		this.listView.setOnItemLongClickListener(this);
	}

	@Override
	public final void loadData() {
		// count is reset first, so an empty result leaves it at zero.
		count = 0;
		recentItems = LocalMusicManager.getInstance().getLocalList();
		
		if(recentItems == null || recentItems.size() == 0) { // 没有内容
			rootView.findViewById(R.id.layoutRecentList).setVisibility(View.GONE);
			return;
		} else {
			count = recentItems.size();
		}
		
		rootView.findViewById(R.id.layoutRecentList).setVisibility(View.VISIBLE);
		// The loaded list is written back at once through writeLocalXml.
		LocalMusicManager.writeLocalXml(recentItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		
		switch(id) {
			case R.id.btnRetry:
			// Both buttons open the file browser, but only while external storage is mounted;
			// otherwise a no-SD-card toast is shown. The transaction goes on the back stack, so
			// pressing back returns here.
			case R.id.btnLocalResources:
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.menu_central_content, new FileBrowserFragment());
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.addToBackStack(null);
					ft.commit();
				} else {
					CommonUtil.showToast(AppConstants.TIP_NO_SDCARD);
				}
				break;
			case R.id.btnLocalBack:
				this.popBackStack();
				break;
			case R.id.btnRecentDeleteConfirmOK:
				// Removes the entry chosen by the last long press and saves the shortened list
				// before refreshing the rows.
				recentItems.remove(pendingDeletePosition);
				LocalMusicManager.writeLocalXml(recentItems);
				adapter.notifyDataSetChanged();
				activity.findViewById(R.id.layoutRecentDeleteConfirm).setVisibility(View.GONE);
				break;
			case R.id.btnRecentDeleteConfirmCancel:
				activity.findViewById(R.id.layoutRecentDeleteConfirm).setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		long currentTime = System.currentTimeMillis();
		// Ignored taps do not update lastClickTime, so a tap 900 ms after an accepted one is
		// dropped and one 1100 ms after is accepted.
		if(currentTime - lastClickTime <= 1000) { // 1秒内多次点击，只处理第1次
			return;
		} else { 
			lastClickTime = currentTime;
		}
		
		// 显示本地节目列表
		BookListFragment fragment = new BookListFragment(getItemAt(position));
		fragment.title = "本地资源";
		this.replaceFragment(R.id.detailContainer, fragment);
	}
	
	@Override
	public final int getCount() {
		// The row count comes straight from recentItems, so a deletion shows after
		// notifyDataSetChanged even though count is not changed.
		return recentItems != null ? recentItems.size() : 0;
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so it is not also handled as a tap.
		pendingDeletePosition = position;
		activity.findViewById(R.id.layoutRecentDeleteConfirm).setVisibility(View.VISIBLE);
		deleteConfirmText = (TextView)activity.findViewById(R.id.txtRecentDeleteConfirm);
		deleteConfirmText.setText("真的要删除'" + ((Book)recentItems.get(position)).title + "'吗？");
		return true;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		RecentViewHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.recent_item, null);
			holder = new RecentViewHolder();
			holder.indexText = (TextView)convertView.findViewById(R.id.txtRecentItemIndex);
			holder.titleText = (TextView)convertView.findViewById(R.id.txtRecentItemTitle);
			holder.countText = (TextView)convertView.findViewById(R.id.txtRecentItemCount);
			holder.detailText = (TextView)convertView.findViewById(R.id.txtRecentItemDetail);
			convertView.setTag(holder);
		} else {
			holder = (RecentViewHolder)convertView.getTag();
		}
		
		Book item = getItemAt(position);
		// Row numbers are 1-based: position 0 shows "1".
		holder.indexText.setText(String.valueOf(position + 1));
		holder.titleText.setText(item.title);
		// Shown as the count followed by "个文件", for example "3个文件".
		holder.countText.setText(item.count+"个文件");
		holder.detailText.setText(item.digest);
		return convertView;
	}
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	public final Book getItemAt(int position) {
		return (Book)recentItems.get(position);
	}
}
