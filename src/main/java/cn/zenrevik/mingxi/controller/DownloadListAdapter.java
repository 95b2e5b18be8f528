/*
 * Shows the download tasks of one album and controls them. loadData registers a
 * DownloadProgressListener with the download service controller and reads the album's tasks in
 * sorted order. The service's callbacks then change status and progress in that list through
 * updateStatus and updateTaskState, which post repaints to DownloadHandler. Clicks change task
 * state in the repository, with a DownloadActionListener for the results, and broadcast start or
 * stop actions. The started, paused and lastClickTime fields keep start-all and pause-all from
 * firing twice within a second.
 */
package cn.zenrevik.mingxi.controller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.download.DownloadListener;
import cn.zenrevik.mingxi.download.DownloadManager;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.DownloadTask;
import cn.zenrevik.mingxi.model.PlaySource;
import cn.zenrevik.mingxi.play.PlayLauncher;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.AppConstants;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 下载列表
 */
public class DownloadListAdapter extends BaseListAdapter {

	/**
	 * DownloadTask rows for this album; stays null if there is no album.
	 */
	private List tasks;
	private Book album;
	/**
	 * The rid of the last row bound with status 1, cleared when a row finishes. Start-all passes
	 * it to setTasksStatus.
	 */
	private int downloadingId;
	private PlaySource pageInfo;
	/**
	 * Created before init so it exists once loadData registers the progress listener, whose
	 * callbacks post to it.
	 */
	private Handler handler;
	private DownloadListener listener;
	/**
	 * Time of the last throttled repaint; 0 lets the first one through.
	 */
	private long lastRefreshTime = 0;
	/**
	 * started and paused block repeated start-all and pause-all clicks; each of those clicks sets
	 * one flag and clears the other, and row actions clear both.
	 */
	private boolean paused = false;
	private boolean started = false;
	private long clickTime;
	/**
	 * Shared by the start-all, pause-all and row-click guards, so an accepted click on any of them
	 * blocks all of them for one second.
	 */
	private long lastClickTime = 0;
	private long itemClickTime = -1;
	/**
	 * Position last handed to playback, -1 before any.
	 */
	private int lastPosition = -1;

	/**
	 * The handler and album are set before init because init runs initViews and loadData, which
	 * read album.
	 */
	public DownloadListAdapter(View rootView, Book album, FragmentActivity activity) {
		handler = new DownloadHandler(this);
		this.album = album;
		this.init(rootView, activity);
	}
	
	/**
	 * Only acts when tid is this album. Status 2 also forces progress to 100 and clears
	 * downloadingId, so start-all does not set the finished row downloading again. The repaint is
	 * posted through the handler, so it runs on the thread that built the adapter.
	 */
	final void updateStatus(int tid, int rid, int status) {
		// Events for other albums, and events before any tasks are loaded, are dropped.
		if (album.tableId != tid || tasks == null) return;
		boolean needUpdate = false;
		Iterator i = this.tasks.iterator();
		while (true) {
			if (!i.hasNext())
				break;
			
			DownloadTask task = (DownloadTask) i.next();
			// Only the first task with a matching rid is changed, then the loop stops.
			if (task.rid == rid) {
				task.status = status;
				needUpdate = true;
				
				if (status == AppConstants.LOAD_FINISH) {
					task.progress = 100;
					downloadingId = 0;
				}
				break;
			}
		}
		if (needUpdate)
			handler.sendMessage(handler.obtainMessage(0));
	}

	/**
	 * Copies the file length, downloaded length and progress from the service's task into the row
	 * with the same rid in this album. It then posts message 1, which repaints at most once per
	 * 500 ms, so frequent progress events do not repaint every time.
	 */
	final void updateTaskState(DownloadTask task, int progress) {
		if (task == null) return;
		if (album.tableId != task.tableId || tasks == null) return;
		boolean needUpdate = false;
		Iterator i = this.tasks.iterator();
		while (true) {
			if (!i.hasNext())
				break;
			
			DownloadTask taskRef = (DownloadTask) i.next();
			if (taskRef.rid == task.rid) {
				taskRef.fileLength = task.fileLength;
				taskRef.downLength = task.downLength;
				taskRef.progress = progress;
				needUpdate = true;
				break;
			}
		}
		if (needUpdate)
			handler.sendMessage(handler.obtainMessage(1));
	}

	private void sendBroadcastAction(String action, int rid) {
		Intent intent = new Intent(action);
		// Every broadcast carries this album's tableId as tid; the whole-album actions pass rid 0.
		intent.putExtra("tid", album.tableId);
		intent.putExtra("rid", rid);
		activity.sendBroadcast(intent);
	}

	final void refreshListThrottled() {
		// With lastRefreshTime at 1000, a call at 1400 is skipped and a call at 1600 repaints and
		// stores 1600; skipped calls are not retried.
		if (System.currentTimeMillis() - lastRefreshTime > 500L) {
			this.adapter.notifyDataSetChanged();
			this.lastRefreshTime = System.currentTimeMillis();
		}
	}

	public final void unregisterListener() {
		DownloadServiceController.getInstance(activity).clearListener();
	}

	@Override
	public final void initViews() {
		rootView.findViewById(R.id.download_back).setOnClickListener(this);

		// Without an album only the back button is wired, and setupListView is not called.
		if (album != null) {
			((TextView) rootView.findViewById(R.id.download_title)).setText(album.title);
			setupListView(R.id.track_list);

			// These four buttons are found in the activity's views, not under rootView.
			activity.findViewById(R.id.btn_cancel).setOnClickListener(this);
			activity.findViewById(R.id.btn_start).setOnClickListener(this);
			activity.findViewById(R.id.btn_all_pause).setOnClickListener(this);
			activity.findViewById(R.id.btn_all_delete).setOnClickListener(this);

			rootView.findViewById(R.id.download_empty).setOnClickListener(this);
			rootView.findViewById(R.id.download_start).setOnClickListener(this);
			rootView.findViewById(R.id.download_pause).setOnClickListener(this);
			rootView.findViewById(R.id.download_delete).setOnClickListener(this);
			rootView.findViewById(R.id.download_high).setOnClickListener(this);
		}
	}

	@Override
	public final void loadData() {
		// Reset so start-all cannot reuse an old rid; getView sets it again for any row bound with
		// status 1.
		downloadingId = 0;
		
		// Each reload registers a new listener in place of the previous one.
		listener = new DownloadProgressListener(this);
		DownloadServiceController.getInstance(activity).setListener(listener);
		
		if (album != null) {
			tasks = contentRepository.getTasksSorted(album.tableId);
		}
		
		// Null and empty task lists both show download_empty and hide the bar.
		if (tasks == null || tasks.size() == 0) {
			count = 0;
			setVisibilities(rootView, R.id.download_empty, View.VISIBLE, R.id.download_bar, View.GONE, R.id.download_bar, View.GONE);
			adapter.notifyDataSetChanged();
		} else {
			count = tasks.size();
			setVisibilities(rootView, R.id.download_empty, View.GONE, R.id.download_bar, View.VISIBLE, R.id.download_bar, View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	public final DownloadTask getTask(int position) {
		return (DownloadTask) tasks.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getTask(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.item_download, null);
			DownloadViewHolder holder = new DownloadViewHolder();
			holder.percentView = (TextView) view.findViewById(R.id.percent);
			holder.sizeView = (TextView) view.findViewById(R.id.size);
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.statusIcon = (ImageView) view.findViewById(R.id.status_icon);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
			holder.actionButton = (Button) view.findViewById(R.id.action);
			view.setTag(holder);
		}

		DownloadViewHolder holder = (DownloadViewHolder) view.getTag();
		// Returns the view unbound when there are no tasks.
		if (tasks == null || tasks.size() == 0) {
			return view;
		}

		DownloadTask task = getTask(position);
		holder.progressBar.setProgress(task.progress);
		holder.nameView.setText(task.name);
		holder.percentView.setText(task.progress + "%");
		// The position stored here is read by onClick's action case to find the task.
		holder.actionButton.setTag(Integer.valueOf(position));
		holder.actionButton.setOnClickListener(this);
		// A known file length shows the size with progress. Otherwise an estimate is built from
		// duration.
		if (task.fileLength > 0L) {
			holder.sizeView.setText(CommonUtil.formatSizeWithTotal(task.fileLength, task.progress));
		} else {
			holder.sizeView.setText("约 " + CommonUtil.formatEstimatedSize(task.duration));
		}

		// A status not listed keeps the colour and icon of the recycled view. An error row also
		// clears started and paused, so start-all and pause-all work again.
		switch (task.status) {
		case AppConstants.LOAD_ERROR:
			holder.nameView.setTextColor(Color.parseColor("#ff9900"));
			holder.statusIcon.setImageResource(R.drawable.selectable_pause);
			started = false;
			paused = false;
			break;
		case AppConstants.LOAD_PAUSE:
			holder.nameView.setTextColor(Color.parseColor("#333333"));
			holder.statusIcon.setImageResource(R.drawable.selectable_pause);
			break;
		case AppConstants.LOAD_WAIT:
			holder.nameView.setTextColor(Color.parseColor("#333333"));
			holder.statusIcon.setImageResource(R.drawable.selectable_start);
			break;
		case AppConstants.LOAD_START:
			// Binding a status-1 row records its rid as the one downloading.
			downloadingId = task.rid;
			holder.nameView.setTextColor(Color.parseColor("#333333"));
			holder.statusIcon.setImageResource(R.drawable.selectable_downloading);
			break;
		case AppConstants.LOAD_FINISH:
			holder.statusIcon.setImageBitmap(null);
			holder.nameView.setTextColor(Color.parseColor("#333333"));
			// Overrides the progress set above, so a finished row always shows a full bar.
			holder.progressBar.setProgress(100);
			break;
		}

		return view;
	}

	@Override
	public final void onClick(View view) {

		clickTime = System.currentTimeMillis();
		switch (view.getId()) {
		case R.id.btn_cancel:
			// Deletes all of the album's tasks in the repository and broadcasts stop-all; an
			// all-deleted report then cancels downloads and reloads the list.
			contentRepository.deleteTasks(album.tableId, new DownloadActionListener(this));
			sendBroadcastAction("kw.mingxi.download.stop.all", 0);
			activity.findViewById(R.id.popview_bg).setVisibility(View.GONE);
			break;
		case R.id.btn_start:
			activity.findViewById(R.id.popview_bg).setVisibility(View.GONE);
			break;
		case R.id.btn_all_delete:
			activity.findViewById(R.id.popview_read_bg).setVisibility(View.GONE);
			if (tasks != null && tasks.size() != 0) {
				// Deletes only finished tasks, with one repository call each; the local list is
				// not changed here.
				for (int i = tasks.size() - 1; i >= 0; i--) {
					if (((DownloadTask) tasks.get(i)).status == AppConstants.LOAD_FINISH) {
						contentRepository.deleteTask(((DownloadTask) tasks.get(i)).rid, new DownloadActionListener(this));
					}
				}
			}
			break;
		case R.id.btn_all_pause:
			activity.findViewById(R.id.popview_read_bg).setVisibility(View.GONE);
			break;
		case R.id.download_back:
			popBackStack();
			break;
		case R.id.download_start:
			try {
				// Clicks at 5000 and 5600 differ by 600, so the second is ignored; lastClickTime
				// only moves when a click is accepted.
				if ((clickTime - lastClickTime) >= 1000L) {
					lastClickTime = clickTime;
					// After one start-all, more start-all clicks do nothing until pause-all, a row
					// action or an error row clears started.
					if (!started) {
						contentRepository.setTasksStatus(album.tableId, downloadingId, AppConstants.LOAD_WAIT, new DownloadActionListener(this));
						sendBroadcastAction("kw.mingxi.download.start.all", 0);
						started = true;
						paused = false;
					}
				}
			} catch (Exception e) {
			}
			break;
		case R.id.download_pause:
			try {
				if ((clickTime - lastClickTime) >= 1000L) {
					lastClickTime = clickTime;
					if (!paused) {
						// Pause-all passes rid 0, pauses every task of the album and broadcasts
						// stop-all.
						contentRepository.setTasksStatus(album.tableId, 0, AppConstants.LOAD_PAUSE, new DownloadActionListener(this));
						sendBroadcastAction("kw.mingxi.download.stop.all", 0);
						started = false;
						paused = true;
					}
				}
			} catch (Exception e) {
			}
			break;
		case R.id.download_delete:
			if (tasks != null && tasks.size() > 0) {
				// Only opens the popup; the btn_cancel case above does the deletion.
				activity.findViewById(R.id.popview_bg).setVisibility(View.VISIBLE);
			}
			break;
		case R.id.download_high:
			// flag records whether any finished task exists; the popup opens at the first one
			// found, and otherwise a toast explains that nothing can be deleted.
			boolean flag = false;
			if (tasks != null && tasks.size() != 0) {
				for (int j = 0; j < tasks.size(); j++) {
					if (((DownloadTask) tasks.get(j)).status == AppConstants.LOAD_FINISH) {
						activity.findViewById(R.id.popview_read_bg).setVisibility(View.VISIBLE);
						flag = true;
						break;
					}
				}				
			}
			if (tasks == null || tasks.size() == 0 || !flag) {
				CommonUtil.showToast(activity.getResources().getString(R.string.nocanelete));
			}
			break;
		case R.id.action:
			try {
				int j = (Integer) view.getTag();
				// The tag comes from binding time, so the index is checked against the current
				// size before the task is deleted and stopped.
				if (j < tasks.size()) {
					contentRepository.deleteTask((((DownloadTask) tasks.get(j)).rid), new DownloadActionListener(this));
					sendBroadcastAction("kw.mingxi.download.stop", ((DownloadTask) tasks.get(j)).rid);
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		itemClickTime = System.currentTimeMillis();
		DownloadTask task = (DownloadTask) tasks.get(position);
		// Rows need strictly more than 1000 ms since the last accepted click, while the start and
		// pause buttons accept exactly 1000 ms.
		if (itemClickTime - lastClickTime > 1000L) {
			lastClickTime = itemClickTime;
			switch (task.status) {
			case AppConstants.LOAD_ERROR:
			case AppConstants.LOAD_PAUSE:
				// An error or paused row is set waiting, and a start broadcast is sent for its
				// rid.
				contentRepository.updateTaskState(task, AppConstants.LOAD_WAIT, new DownloadActionListener(this));
				sendBroadcastAction("kw.mingxi.download.start", task.rid);
				started = false;
				paused = false;
				break;
			case AppConstants.LOAD_WAIT:
				// A waiting row is paused in the repository only; nothing is broadcast, because it
				// has not started.
				contentRepository.updateTaskState(task, AppConstants.LOAD_PAUSE, new DownloadActionListener(this));
				started = false;
				paused = false;
				break;
			case AppConstants.LOAD_START:
				contentRepository.updateTaskState(task, AppConstants.LOAD_PAUSE, new DownloadActionListener(this));
				sendBroadcastAction("kw.mingxi.download.stop", task.rid);
				started = false;
				paused = false;
				break;
			case AppConstants.LOAD_FINISH:
				// This reduces to: skip the row played last unless its rid is in
				// PlayQueue.mErrorList.
				if (position == lastPosition && (position != lastPosition || !PlayQueue.mErrorList.contains(task.rid))) {
					break;
				}
				// The file path comes from the download manager's copy of the task, looked up by
				// rid.
				DownloadTask t = DownloadManager.getInstance().getTask(task.rid);
				String filePath = CommonUtil.getSongPath(t);

				// A missing file shows a toast with its path and stops before playback and before
				// lastPosition changes.
				if (!new File(filePath).exists()) {
					CommonUtil.showToast(filePath + "文件有问题，请重新下载~");
					break;
				}

				lastPosition = position;
				pageInfo = new PlaySource();
				pageInfo.statType = album.tableId;
				pageInfo.playSrc = "下载";
				// pageInfo records the album's tableId and the source label 下载 for playback.
				PlayLauncher.playBook(album, -1, t.rid, activity, pageInfo);
				break;
			}
		}
	}
}
