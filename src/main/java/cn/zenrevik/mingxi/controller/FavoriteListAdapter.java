/*
 * Lists the saved books. loadData reads them from the repository, sets count and switches between
 * the empty view and the list. Each row shows its number counted from 1, the title, an episode or
 * work count and a listener count. Tapping the cover unsaves the book and reloads the list.
 * Tapping the row opens the book in place of the favourites layout, and the back stack leads back
 * to the list.
 */
package cn.zenrevik.mingxi.controller;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.fragment.BaseFragment;
import cn.zenrevik.mingxi.fragment.BookFragment;
import cn.zenrevik.mingxi.fragment.BookListFragment;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.util.CommonUtil;

import java.util.List;

/**
 * 收藏列表
 */
public class FavoriteListAdapter extends BaseListAdapter {

	private List favorites;

	/**
	 * fragment is stored before init, which runs initViews and loadData.
	 */
	public FavoriteListAdapter(View rootView, FragmentActivity activity, BaseFragment fragment) {
		this.fragment = fragment;
		this.init(rootView, activity);
	}

	@Override
	public final void initViews() {
		rootView.findViewById(R.id.b_back).setOnClickListener(this);
		setupListView(R.id.list_favor);
	}

	@Override
	public final void loadData() {
		favorites = contentRepository.getSavedBooks();
		// Null and empty results both show empty_view and hide the list.
		if ((favorites == null) || (favorites.size() == 0)) {
			count = 0;
			rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.list_favor).setVisibility(View.GONE);
		} else {
			count = favorites.size();
			rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);
			rootView.findViewById(R.id.list_favor).setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	public final Book getFavorite(int position) {
		return (Book) favorites.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getFavorite(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.item_playlist, null);
			ListItemHolder holder = new ListItemHolder();
			holder.titleText = (TextView) view.findViewById(R.id.title);
			holder.subtitleText = (TextView) view.findViewById(R.id.subtitle);
			holder.countText = (TextView) view.findViewById(R.id.count);
			holder.timeText = (TextView) view.findViewById(R.id.time);
			holder.coverImage = (ImageView) view.findViewById(R.id.icon);
			view.setTag(holder);
		}

		ListItemHolder holder = (ListItemHolder) view.getTag();
		if (favorites == null || favorites.size() == 0) {
			return view;
		}

		Book book = getFavorite(position);
		// titleText shows the row number, so position 0 shows "1", and the book's title goes in
		// subtitleText.
		holder.titleText.setText(String.valueOf(1 + position));
		holder.subtitleText.setText(book.title);
		holder.coverImage.setTag(Integer.valueOf(position));
		holder.coverImage.setOnClickListener(this);
		// Type 1 books are counted in works and other types in 回; a count of 0 or less leaves the
		// previous text in place.
		if (book.count > 0) {
			if (book.type == 1) {
				holder.countText.setText("共" + book.count + "个作品");
			} else {
				holder.countText.setText("共" + book.count + "回");
			}
		}
		// Likewise, a popularity of 0 or less leaves the previous text in place.
		if (book.popularity > 0) {
			holder.timeText.setText(book.popularity + "人在听");
		}

		return view;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.b_back:
			popBackStack();
			break;
		case R.id.icon:
			int position = (Integer) view.getTag();
			// Unsaves by tableId, then reloads so that count and the rows match the repository.
			contentRepository.unsaveBook(((Book) favorites.get(position)).tableId);
			CommonUtil.showToast("已取消收藏");
			loadData();
			break;
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Book book = (Book) favorites.get(position);
		// Type 3 opens a BookListFragment and any other type a BookFragment; both are titled 收藏,
		// replace layout_favor and go on the back stack.
		if (book.type == 3) {
			BookListFragment listFragment = new BookListFragment(book);
			listFragment.title = "收藏";
			replaceFragment(R.id.layout_favor, listFragment);
		} else {
			BookFragment fragment = new BookFragment(book);
			fragment.title = "收藏";
			replaceFragment(R.id.layout_favor, fragment);
		}
	}
}
