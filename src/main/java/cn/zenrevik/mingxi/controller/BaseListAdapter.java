/*
 * Base class for adapters that back a fragment's ListView. A subclass calls init or
 * initWithoutLoad with its root view and activity; init stores them, creates a ContentRepository
 * and an inflater, then calls the subclass's initViews and loadData in that order. Subclasses keep
 * count in step with their backing list, and getCount returns it, so the list shows exactly count
 * rows. Helpers cover fragment navigation, visibility changes and a network and storage check.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.zenrevik.mingxi.h.net.ContentRepository;
import cn.zenrevik.mingxi.fragment.BaseFragment;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.NetworkUtil;

import java.util.List;

/**
 * 所有Adapter基类
 */
public abstract class BaseListAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

	public FragmentActivity activity;
	public View rootView;
	/**
	 * Row count reported by getCount; subclasses must update it whenever their list changes,
	 * because getView indexes into their list with positions below it.
	 */
	public int count;
	public LayoutInflater inflater;
	public ListView listView;
	/**
	 * Set to this adapter by init and initWithoutLoad; setupListView attaches it to the ListView.
	 */
	public BaseAdapter adapter;
	public BaseFragment fragment;
	public ContentRepository contentRepository;

	/**
	 * The fields are set before the abstract calls because subclasses use rootView, inflater and
	 * contentRepository in them, and initViews runs before loadData so the ListView exists when
	 * loadData fills it.
	 */
	public final void init(View rootView, FragmentActivity activity) {
		this.activity = activity;
		this.rootView = rootView;
		this.contentRepository = new ContentRepository();
		this.inflater = LayoutInflater.from(this.activity);
		this.adapter = this;
		initViews();
		loadData();
	}

	/**
	 * 根据列表是否为空更新数量并通知Handler
	 */
	public final void notifyListStatus(List<?> list, Handler handler) {
		// Null and empty lists are treated alike, giving count 0 and LIST_NULL; a list of 5 items
		// gives count 5 and LIST_NEW.
		if (list == null || list.size() == 0) {
			count = 0;
			handler.sendMessage(handler.obtainMessage(AppConstants.LIST_NULL));
		} else {
			count = list.size();
			handler.sendMessage(handler.obtainMessage(AppConstants.LIST_NEW));
		}
	}

	/**
	 * Does the same setup as init but calls neither initViews nor loadData, so the caller must do
	 * both before the list is used.
	 */
	public final void initWithoutLoad(View rootView, FragmentActivity activity) {
		this.activity = activity;
		this.rootView = rootView;
		this.contentRepository = new ContentRepository();
		this.inflater = LayoutInflater.from(this.activity);
		this.adapter = this;
	}

	/**
	 * 打开Fragment
	 */
	public final void replaceFragment(int id, Fragment fragment) {
		// An IllegalStateException from building or committing the transaction is caught and
		// ignored, so the replace simply does not happen.
		try {
			android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			transaction.replace(id, fragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// Recording the transaction on the back stack lets popBackStack return to the replaced
			// fragment.
			transaction.addToBackStack(null);
			transaction.commit();
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * 设置ListView
	 */
	public final void setupListView(int id) {
		// Needs rootView from init; row clicks go to this adapter's onItemClick.
		listView = (ListView) rootView.findViewById(id);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 设置View Visibility
	 */
	public final void setVisibilities(View rootView, int id1, int visibility1, int id2, int visibility2, int id3, int visibility3) {
		rootView.findViewById(id1).setVisibility(visibility1);
		rootView.findViewById(id2).setVisibility(visibility2);
		rootView.findViewById(id3).setVisibility(visibility3);
	}

	/**
	 * 返回上一个Fragment
	 */
	public final void popBackStack() {
		android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
		// 弹出回退栈中最上面的记录
		if (fm.getBackStackEntryCount() > 0) {
			// Pops by the id of the newest entry with POP_BACK_STACK_INCLUSIVE, which also removes
			// that entry; with 3 entries it pops the one at index 2.
			fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * 检测网络和存储空间
	 */
	public final void checkNetwork() {
		// Without a network only the network tip shows; the storage tip needs a connection, a
		// mounted SD card and 10 MB or less free.
		if (!NetworkUtil.isConnected()) {
			CommonUtil.showToast(AppConstants.TIP_CHECK_NETWORK);
		} else if (CommonUtil.isSdCardMounted() && CommonUtil.getAvailableSdSizeMb() <= 10) {
			CommonUtil.showToast(AppConstants.TIP_NO_SPACE);
		}
	}

	/**
	 * 初始化布局控件
	 */
	public abstract void initViews();

	/**
	 * 加载数据
	 */
	public abstract void loadData();

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
}
