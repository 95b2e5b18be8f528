/*
 * Lets the user browse local folders and pick some to scan for media. It lists the folders of
 * currentDir through LocalMusicManager and tracks each entry's checked flag with a running
 * selectedCount and a select-all box. Navigation changes currentDir and reloads in place.
 * Confirming starts an asynchronous scan whose ScanCallback reports through handler to
 * FileScanHandler; the static scanActive flag, shared by every instance, tells the callback
 * whether the scan was cancelled meanwhile.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.library.LocalMusicManager;
import cn.zenrevik.mingxi.model.FileEntry;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.PlayerState;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本地资源页面控制器
 */
public class LocalFileController extends BaseListAdapter {
	/**
	 * Entries for the current folder, replaced on each loadData; their indexes are the positions
	 * stored in the checkbox tags.
	 */
	private List fileItems = new ArrayList();
	private File currentDir;
	private CheckBox selectAllBox;
	/**
	 * Number of checked entries; it must match the checked flags in fileItems for the select-all
	 * box and the OK guard to behave correctly.
	 */
	private int selectedCount = 0;
	private long lastClickTime = 0;
	/**
	 * Set to true just before each scan and cleared by cancelScan; ScanCallback reads it when the
	 * scan reports back.
	 */
	static boolean scanActive = true;
	Handler handler = new FileScanHandler(this);
	
	public LocalFileController(View rootView, FragmentActivity activity, File rootDir, boolean willPlay) {
		// Constructing with willPlay false bumps the shared SUB_FILE_COUNT, which FileScanHandler
		// uses to choose how many back-stack entries to pop after a scan.
		if(!willPlay)
			PlayerState.SUB_FILE_COUNT++;
		
		this.currentDir = rootDir;
		this.init(rootView, activity);
	}
	
	/**
	 * Static, so it can be called without an instance. It marks the scan cancelled before asking
	 * the manager to stop, so a late result reports as cancelled.
	 */
	public static void cancelScan() {
		scanActive = false;
		LocalMusicManager.getInstance().cancel();
	}
	
	@Override
	public final void initViews() {
		// 当前如果在根目录则"返回上级"不能被点击
		if(currentDir.getParentFile() != null) {
			rootView.findViewById(R.id.btnUpLevel).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.btnUpLevel).setOnClickListener(this);
		} else {
			rootView.findViewById(R.id.btnUpLevel).setVisibility(View.GONE);
		}
		
		rootView.findViewById(R.id.okButton).setOnClickListener(this);
		selectAllBox = (CheckBox)rootView.findViewById(R.id.selectAllBox);
		selectAllBox.setOnClickListener(this);
		// The cancel button and the scan overlay belong to the activity layout, so they are found
		// through the activity rather than rootView.
		activity.findViewById(R.id.btnScanCancel).setOnClickListener(this);
		setupListView(R.id.listFiles);
	}

	@Override
	public final void loadData() {
		fileItems.clear();
		
		// The up button is updated here as well because onClick and onItemClick change currentDir
		// without rebuilding the views.
		if(currentDir.getParentFile() == null) {
			rootView.findViewById(R.id.btnUpLevel).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.btnUpLevel).setVisibility(View.VISIBLE);
		}
		
		// A newly opened folder starts with nothing selected, so the select-all box and the
		// counter are reset before the list is replaced.
		selectAllBox.setChecked(false);
		selectedCount = 0;
		fileItems = LocalMusicManager.getInstance().listLocalFolders(currentDir);
		
		if(fileItems == null || fileItems.size() == 0) { // 没有内容
			count = 0;
			rootView.findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layoutFileList).setVisibility(View.GONE);
			return;
		} else {
			count = fileItems.size();
		}
		
		rootView.findViewById(R.id.txtEmpty).setVisibility(View.GONE);
		rootView.findViewById(R.id.layoutFileList).setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		// Scrolls back to the top, since the same ListView is reused for each folder.
		listView.setSelection(0);
	}
	
	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnUpLevel:
				currentDir = currentDir.getParentFile();
				loadData();
				break;
			case R.id.okButton: // 确定按钮
				// With nothing checked, the scan is refused with a toast.
				if(selectedCount == 0) {
					CommonUtil.showToast("请先选择您要扫描的文件夹");
					break;
				} 
				
				scanActive = true;
				activity.findViewById(R.id.layoutScanProgress).setVisibility(View.VISIBLE);
				// The whole fileItems list is passed, and each entry carries its own checked flag.
				LocalMusicManager.getInstance().scanAsync(fileItems, new ScanCallback(this));
				break;
			case R.id.selectAllBox: // 全选
				if(selectAllBox.isChecked()) {
					// Select-all sets every flag to match the box, then sets selectedCount to the
					// full size or to zero without counting.
					for(Iterator it = fileItems.iterator();it.hasNext();) {
						((FileEntry)it.next()).checked = true;
					}
					selectedCount = fileItems.size();
				} else {
					for(Iterator it = fileItems.iterator();it.hasNext();) {
						((FileEntry)it.next()).checked = false;
					}
					selectedCount = 0;
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.btnScanCancel:
				LocalFileController.cancelScan();
				break;
			case R.id.chk: // 省得为每个chk设置onclicklistener
				// getView stored the row's position as the checkbox tag. The net effect of the
				// next steps is that this entry's checked flag flips.
				int position = (Integer)v.getTag();
				boolean tempChecked = ((FileEntry)fileItems.get(position)).checked;
				((FileEntry)fileItems.get(position)).checked = !tempChecked;
				
				if(((FileEntry)fileItems.get(position)).checked != tempChecked) {
					if(!tempChecked)
						((FileEntry)fileItems.get(position)).checked = true;
					else
						((FileEntry)fileItems.get(position)).checked = false;
				}
				
				// “全选”按钮状态处理
				selectedCount = 0;
				// The count is recomputed from scratch, so it stays correct however the flags
				// changed. With 3 entries and two already checked, checking the third gives 3,
				// which ticks the select-all box.
				for(Iterator iter = fileItems.iterator(); iter.hasNext();) {
					FileEntry item = (FileEntry)iter.next();
					if(item.checked)
						selectedCount++;
				}
				
				if(selectedCount == fileItems.size()) // 全是已选中
					selectAllBox.setChecked(true);
				else
					selectAllBox.setChecked(false);
				break;
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only folders react to a tap, and only they are debounced to one per second; a tap opens
		// the folder in this same controller.
		if(FileEntry.isFolder(((FileEntry)fileItems.get(position)).file)) {
			long currentTime = System.currentTimeMillis();
			if(currentTime - lastClickTime <= 1000) { // 1秒内多次点击，只处理第1次
				return;
			} else { 
				lastClickTime = currentTime;
			}
			
			currentDir = ((FileEntry)fileItems.get(position)).file;
			loadData();
		}
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		FileViewHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.file_item, null);
			holder = new FileViewHolder();
			holder.nameText = (TextView)convertView.findViewById(R.id.name);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.chk);
			convertView.setTag(holder);
		} else {
			holder = (FileViewHolder)convertView.getTag();
		}
		
		FileEntry item = getItemAt(position);
		holder.nameText.setText(item.name);
		holder.checkBox.setChecked(item.checked);
		// The tag is reset on every bind because a recycled checkbox may now stand for a different
		// position.
		holder.checkBox.setTag(position);
		holder.checkBox.setOnClickListener(this); // 省得为每个chk设置onclicklistener
		
		return convertView;
	}
	
	public final FileEntry getItemAt(int position) {
		return (FileEntry)fileItems.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
}
