/*
 * Wires four menu rows so that each opens a page inside menu_central_content. The constructor
 * binds the rows right away, so the given view must contain all four ids. Each click creates a new
 * fragment and passes it to showFragment. showFragment replaces the container and adds the change
 * to the back stack, so back returns to the previous page.
 */
package cn.zenrevik.mingxi.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.fragment.DownloadFragment;
import cn.zenrevik.mingxi.fragment.LocalBooksFragment;
import cn.zenrevik.mingxi.fragment.FavoriteFragment;
import cn.zenrevik.mingxi.fragment.HistoryFragment;

/** 导航，为菜单各项点击事件添加新页面  */
public class MenuNavigator implements View.OnClickListener {

	private FragmentActivity activity;
	private View rootView;
	/**
	 * Used only to attach listeners; nothing reads them after bindViews.
	 */
	private RelativeLayout saveDirLayout, themeLayout, languageLayout, helpLayout;

	/** 构造函数，用于初始化视图控制参数 */
	public MenuNavigator(View rootView, FragmentActivity activity) {
		this.activity = activity;
		this.rootView = rootView;
		bindViews();
	}

	/** Binding Views */
	private void bindViews() {
		// Every lookup must succeed; a null result would throw when its listener is set, during
		// construction.
		saveDirLayout = (RelativeLayout) rootView.findViewById(R.id.menu_savedir);
		saveDirLayout.setOnClickListener(this);
		themeLayout = (RelativeLayout) rootView.findViewById(R.id.menu_theme);
		themeLayout.setOnClickListener(this);
		languageLayout = (RelativeLayout) rootView.findViewById(R.id.menu_language);
		languageLayout.setOnClickListener(this);
		
		helpLayout = (RelativeLayout) rootView.findViewById(R.id.menu_help);
		helpLayout.setOnClickListener(this);
	}

	/**
	 * Each call adds one back-stack entry, so tapping the same row twice stacks two copies of the
	 * page and back removes them one at a time.
	 */
	public final void showFragment(int containerViewId, Fragment fragment) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.replace(containerViewId, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public final void onClick(View v) {
		// Mapping of entries to pages: language opens LocalBooksFragment, savedir opens
		// HistoryFragment, theme opens FavoriteFragment, help opens DownloadFragment. All go
		// into menu_central_content.
		switch (v.getId()) {
		case R.id.menu_language:
			showFragment(R.id.menu_central_content, new LocalBooksFragment());
			break;
		case R.id.menu_savedir:
			showFragment(R.id.menu_central_content, new HistoryFragment());
			break;
		case R.id.menu_theme:
			showFragment(R.id.menu_central_content, new FavoriteFragment());
			break;
		case R.id.menu_help:
			showFragment(R.id.menu_central_content, new DownloadFragment());
			break;
		default:
			break;
		}
	}
	
}
