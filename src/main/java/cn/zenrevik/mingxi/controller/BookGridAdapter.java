/*
 * Fills a book grid from a ranking load and opens a book page when a cell is tapped. One mode
 * flag, fixed in the constructor, drives three things: the load request, the label under each
 * cover and the title of the opened fragment. loadData hands contentRepository.loadRank a
 * ResultListener bound to this adapter. The books list it reads from is shared by getItem, getView
 * and onItemClick. A tap on the refresh text switches the panes back to their loading state and
 * repeats the same load.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.mingxi.App;
import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.fragment.BookFragment;
import cn.zenrevik.mingxi.model.Book;

import java.util.List;

/**
 * Grid of books showing either update info (showUpdateInfo) or popularity. A click opens a
 * BookFragment titled "最新" or "最热" to match.
 */
public class BookGridAdapter extends BaseListAdapter {
    /**
     * Raw list of Book, read by position with a cast. It stays null until something assigns it,
     * and getBookAt throws until then.
     */
    List books;
    /**
     * Time of the last accepted grid tap. Because it starts at 0, the first tap always passes the
     * 2000 ms gate.
     */
    private long lastClickTime = 0;
    Handler uiHandler = new ResultHandler(this);
    /**
     * Fixed for the adapter's life, so every row takes the same label branch. For that reason the
     * hot_text colour set in the popularity branch never has to be reset on recycled rows.
     */
    private boolean showUpdateInfo;

    public BookGridAdapter(View rootView, FragmentActivity activity, boolean showUpdateInfo) {
        // Assigned before init, so anything init triggers already sees the requested mode rather
        // than the default false.
        this.showUpdateInfo = showUpdateInfo;
        this.init(rootView, activity);
    }

    @Override
    public final void initViews() {
        // The refresh text is the only view whose clicks onClick acts on; every other id falls to
        // the empty default.
        this.rootView.findViewById(R.id.refresh_text).setOnClickListener(this);
        GridView gridView = (GridView) this.rootView.findViewById(R.id.chapter_bookgrid_view);
        gridView.setAdapter(adapter);
        // Item clicks come back to onItemClick, which indexes books with the same position the
        // grid reports.
        gridView.setOnItemClickListener(this);
    }

    public final Book getBookAt(int pos) {
        // A null list or an out-of-range pos throws here, and so does an element that is not a
        // Book.
        return (Book) this.books.get(pos);
    }

    @Override
    public final void loadData() {
        // showUpdateInfo is passed through to the load, and the results come back through
        // ResultListener.
        this.contentRepository.loadRank(new ResultListener(this), this.showUpdateInfo);
    }

    @Override
    public Object getItem(int pos) {
        return this.getBookAt(pos);
    }

    /**
     * Rows reuse their ItemHolder through the view tag. With no books loaded, a recycled view
     * keeps its old contents. The label reads "更新至12回" for newChapter 12, or shows popularity
     * followed by the hot string.
     */
    @Override
    public final View getView(int pos, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the grid supplies the layout params when it adds the
            // cell.
            convertView = this.inflater.inflate(R.layout.book_item_grid, null);
            holder = new ItemHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.book_icon);
            holder.info = (TextView) convertView.findViewById(R.id.book_info);
            holder.time = (TextView) convertView.findViewById(R.id.book_time);
            holder.label = (TextView) convertView.findViewById(R.id.book_label);
            holder.time = (TextView) convertView.findViewById(R.id.book_time);
            convertView.setTag(holder);
        }

        // The holder is read back from the tag on both the new and the recycled path, so the code
        // below treats both the same.
        holder = (ItemHolder) convertView.getTag();
        if (this.books != null && this.books.size() != 0) {
            Book info = this.getBookAt(pos);
            holder.info.setText(info.title);
            holder.time.setText(info.subtitle);
            if (this.showUpdateInfo) {
                holder.label.setText("更新至" + info.newChapter + "回");
            } else {
                holder.label.setText(new StringBuilder(String.valueOf(info.popularity)).append(activity.getResources().getString(R.string.hot)).toString());
                holder.label.setTextColor(this.activity.getResources().getColor(R.color.hot_text));
            }
            // The cover loads through the universal image loader, using the app-wide options from
            // App.getImageOptions.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(info.imageUrl, holder.icon, App.getImageOptions());
        }

        return convertView;
    }


    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh_text:
                // Before reloading, the loading pane (rank_title) is shown and both the refresh
                // pane (rank_tip_loading) and the grid (rank_img) are hidden.
                this.rootView.findViewById(R.id.rank_title).setVisibility(View.VISIBLE);
                this.rootView.findViewById(R.id.rank_tip_loading).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.rank_img).setVisibility(View.GONE);
                // This is the same call as the first load, so a refresh can never switch between
                // update mode and popularity mode.
                this.loadData();
                break;
            default:
                break;
        }

    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int pos, long id) {
        long time = System.currentTimeMillis();
        // Clicks within 2000 ms of the last accepted one are dropped, so a double tap opens only
        // one fragment.
        if (time - this.lastClickTime > 2000L) {
            this.lastClickTime = time;
            // The position is used directly as an index into books, so books must still match the
            // cells the grid is showing.
            Book book = (Book) this.books.get(pos);
            // The title is set on the new fragment before replaceFragment hands it over, so it is
            // already there when the fragment is added.
            BookFragment fragment = new BookFragment(book);
            if (this.showUpdateInfo) {
                fragment.title = "最新";
            } else {
                fragment.title = "最热";
            }

            this.replaceFragment(R.id.content_panel, fragment);
        }

    }

}
