/*
 * Shows the list of books that have downloads and handles deleting all of a book's downloads.
 * loadData reads the books from contentRepository and switches between an empty message and the
 * list; a DataChangeListener registered with the download service controller reloads it when
 * downloads finish. A long press stores selectedIndex and opens a confirm dialog. Confirming loads
 * that book's tasks into taskItems, broadcasts a stop-all, and deletes them with a TaskListener,
 * whose per-task reports reach updateTaskState and are redrawn through UpdateHandler. A normal
 * click opens the book's download list, at most once every two seconds.
 */
package cn.zenrevik.mingxi.controller;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.fragment.BaseFragment;
import cn.zenrevik.mingxi.fragment.DownloadListFragment;
import cn.zenrevik.mingxi.model.BookDetail;
import cn.zenrevik.mingxi.model.DownloadTask;

import java.util.Iterator;
import java.util.List;

/**
 * 任务列表管理器.
 */
public class DownloadTaskAdapter extends BaseListAdapter implements AdapterView.OnItemLongClickListener {

	/**
	 * Books with downloads, in the same order as the list rows; reloaded by loadData.
	 */
	private List tasks;
	/**
	 * Tasks of the book being deleted, filled when deletion is confirmed and searched by
	 * updateTaskState.
	 */
	private List taskItems;
	/**
	 * Row chosen by the last long press, or -1 before any. Deletion, broadcasts and state updates
	 * all act on this row's book.
	 */
	private int selectedIndex = -1;
	private TextView deleteConfirmText;
	/**
	 * Time of the last accepted row click, for the two-second guard in onItemClick.
	 */
	private long lastClickTime = 0;

	public DownloadTaskAdapter(View rootView, FragmentActivity activity,
			BaseFragment fragment) {
		this.fragment = fragment;
		// Base setup comes first; listener registration, loading and view wiring then run
		// explicitly in this order.
		initWithoutLoad(rootView, activity);
		// Download completions now trigger loadData through DataChangeListener.
		DownloadServiceController.getInstance(this.activity).setTaskListener(
				new DataChangeListener(this));
		loadData();
		initViews();
	}

	/**
	 * 更新任务的下载状态和进度.
	 * 
	 * @param tid 任务在表中的ID
	 * @param rid 任务在列表中的RID
	 * @param state 任务状态
	 */
	final void updateTaskState(int tid, int rid, int state) {
		// Reports for any book other than the one at selectedIndex are ignored.
		if (((BookDetail) tasks.get(selectedIndex)).tableId == tid) {

			boolean isUpdated = false;
			if (taskItems != null) {
				Iterator it = taskItems.iterator();

				// 循环列表，找到符合相应ID的任务
				while (it.hasNext()) {
					DownloadTask dt = (DownloadTask) it.next();
					if (dt.rid == rid) {
						dt.status = state;
						// 下载完成时进度置为100
						if(state == 2){
							dt.progress = 100;
						}
							
						isUpdated = true;
						break;
					}
				}
				// 任务找到且状态更新，则通知刷新列表
				if (isUpdated) {
					// The refresh is posted through handler, so notifyDataSetChanged runs on the
					// looper thread the handler was bound to when this adapter was created.
					handler.sendMessage(handler.obtainMessage(0));
				}
			}
		}
	}

	/**
	 * 发送广播通知界面.
	 * 
	 * @param key
	 *            广播的Action ID
	 * @param rid
	 *            要删除的任务的RID
	 */
	private void sendTaskBroadcast(String key, int rid) {
		// Receivers filter on the action string passed as key; the stop-all call passes rid 0.
		Intent intent = new Intent(key);
		// 取得任务在任务表中的位置
		intent.putExtra("tid", ((BookDetail) tasks.get(selectedIndex)).tableId);
		// 取得任务的RID
		intent.putExtra("rid", rid);
		activity.sendBroadcast(intent);
	}

	/**
	 * 初始化界面.
	 */
	@Override
	public final void initViews() {
		this.setupListView(R.id.task_list_view);
		this.rootView.findViewById(R.id.title_back_btn).setOnClickListener(this);
		this.listView.setOnItemLongClickListener(this);
		this.activity.findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
		this.activity.findViewById(R.id.dialog_confirm_btn).setOnClickListener(this);
	}

	/**
	 * 获取下载任务.
	 * 
	 * @param index
	 *            要获取的任务的索引
	 */
	public final BookDetail getTask(int index) {
		return (BookDetail) tasks.get(index);
	}

	/**
	 * 读取数据.
	 */
	@Override
	public final void loadData() {
		// A null or empty result shows the empty-text view and hides the list, and count 0 makes
		// the list show no rows.
		tasks = contentRepository.getDownloadBooks();
		if (tasks == null || tasks.size() == 0) {
			count = 0;
			rootView.findViewById(R.id.task_list_empty_text).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.task_list_layout).setVisibility(View.GONE);
		} else {
			count = tasks.size();
			rootView.findViewById(R.id.task_list_empty_text).setVisibility(View.GONE);
			rootView.findViewById(R.id.task_list_layout).setVisibility(View.VISIBLE);
			// Only the non-empty branch notifies the adapter.
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public Object getItem(int position) {
		return getTask(position);
	}

	/**
	 * 绘制下载任务视图的函数.
	 * 
	 * @param position
	 *            要绘制的下载任务的索引
	 * @param convertView
	 *            回收重复利用的视图
	 * @param parent
	 *            此层视图的父视图
	 * @return 此任务的视图
	 */
	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder = null;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.task_list_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.indexView = (TextView) rowView.findViewById(R.id.task_item_index);
			viewHolder.nameView = (TextView) rowView.findViewById(R.id.task_item_name);
			viewHolder.countView = (TextView) rowView.findViewById(R.id.task_item_count);
			rowView.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) rowView.getTag();
		if (tasks != null && tasks.size() != 0) {
			BookDetail task = getTask(position);
			// Positions are shown starting at 1, so row 0 reads "1".
			viewHolder.indexView.setText(new StringBuilder(String.valueOf(position + 1)).toString());
			viewHolder.nameView.setText(task.title);
			// The book's task count is queried from the repository each time a row is drawn.
			viewHolder.countView.setText("共" + contentRepository.countTasks(task.tableId) + "个下载");
		}
		return rowView;
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(View)
	 */
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			this.popBackStack();
			break;
		case R.id.dialog_confirm_btn:
			this.activity.findViewById(R.id.dialog_layout).setVisibility(View.GONE);
			// Tasks are captured before deleting, so updateTaskState can match the deletion
			// reports by rid.
			taskItems = contentRepository.getTasksSorted(((BookDetail) tasks.get(selectedIndex)).tableId);
			// 通知停止此任务的全部下载，因为此任务将要删除
			sendTaskBroadcast("kw.mingxi.download.stop.all", 0);
			// 从表中删除此任务
			contentRepository.deleteTasks(((BookDetail)tasks.get(selectedIndex)).tableId, new TaskListener(this));
			break;
		case R.id.dialog_cancel_btn:
			this.activity.findViewById(R.id.dialog_layout).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击列表.
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks within 2000 ms of the last accepted one are dropped. With clicks at 1000 ms and
		// 2500 ms, the second is ignored because 1500 is not over 2000.
		long currentTime = System.currentTimeMillis();
		// 搞2秒的操作间隔
		if(currentTime - lastClickTime > 2000){
			lastClickTime = currentTime;
			BookDetail task = (BookDetail) this.tasks.get(position);
			// Opening the first book also hides the player controller and the mini player.
			if (position == 0) {
				this.activity.findViewById(R.id.player_controller_layout).setVisibility(View.GONE);
				this.activity.findViewById(R.id.miniplay_layout).setVisibility(View.GONE);
			}
			this.replaceFragment(R.id.home_container, new DownloadListFragment(task));
		}
	}

	/**
	 * 长时间按住列表视图.
	 */
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Stored for the confirm button, which deletes this book's tasks.
		this.selectedIndex = position;
		this.activity.findViewById(R.id.dialog_layout).setVisibility(View.VISIBLE);
		this.deleteConfirmText = (TextView) this.activity.findViewById(R.id.dialog_text);
		this.deleteConfirmText.setText("真的要删除'" + ((BookDetail) this.tasks.get(position)).title + "'的全部下载任务吗？");
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	/**
	 * Field initializers run before the constructor body, so this handler exists before loadData
	 * runs or any callback can post to it.
	 */
	private Handler handler = new UpdateHandler(this);
}
