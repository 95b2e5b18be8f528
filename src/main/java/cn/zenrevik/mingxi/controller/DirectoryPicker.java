/*
 * Drives a folder browser that lets the user pick and save a download directory under external
 * storage. Navigating changes currentDir and calls loadData, which relists the folders, checks the
 * entry whose canonical path equals selectedPath, and shows or hides the new-folder button.
 * Tapping a row's radio button, or creating a folder through the dialog from showNewFolderDialog,
 * updates selectedPath, selectedParentPath and hasSelection. The save button checks that the
 * folder is writable, then writes these to the save_dir and save_dir_parent preferences. The
 * dialog's two listeners call back into setDialogShowing and createFolder.
 */
package cn.zenrevik.mingxi.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.library.LocalMusicManager;
import cn.zenrevik.mingxi.model.FileEntry;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DirectoryPicker extends BaseListAdapter {

	private TextView pathView;
	private TextView upButton;
	private TextView newFolderButton;
	private Button saveButton;
	private Button cancelButton;
	/**
	 * True once some folder is selected; the save button refuses to store anything while it is
	 * false.
	 */
	private boolean hasSelection = false;

	/**
	 * Canonical path of the chosen folder; loadData checks the list entry equal to it.
	 */
	private String selectedPath;
	/**
	 * Parent of the chosen folder, saved alongside it as save_dir_parent.
	 */
	private String selectedParentPath;

	/**
	 * Folders of currentDir as FileEntry items, replaced on every loadData; item positions match
	 * list rows.
	 */
	private List dirItems = new ArrayList();
	/**
	 * External storage root, used as the fallback selection when no save_dir preference exists.
	 */
	private static final String rootPath = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Directory whose subfolders are listed; changed by the up button and by clicking a folder
	 * row.
	 */
	private File currentDir;

	public DirectoryPicker(View rootView, FragmentActivity activity,
			File initialDir) {
		currentDir = initialDir;
		// A previously saved download folder is preselected; selectedParentPath starts as the
		// opening directory.
		selectedPath = PreferenceUtil.getStringWithDefault("save_dir", rootPath);
		selectedParentPath = currentDir.getAbsolutePath();
		this.init(rootView, activity);
	}

	/**
	 * 改变自定义的对话框情况.
	 * 
	 * @param dialog
	 *            要改变的对话框
	 * @param show
	 *            是否视为仍在显示（为false时点击按钮后对话框不关闭）
	 */
	void setDialogShowing(DialogInterface dialog, boolean show) {
		try {
			// Looks up mShowing one class above the dialog's runtime class; if that fails, the
			// exception is only printed and the dialog keeps its usual closing behaviour.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, show);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建新的文件夹.
	 * 
	 * @param folderName
	 *            新文件夹名称
	 */
	void createFolder(String folderName) {
		try {
			// 从文件夹视图中刷新数据
			this.loadData();
			// The target is currentDir's canonical path plus '/' plus the name: /sdcard and
			// "Books" give /sdcard/Books. Every entry is compared against it by canonical path.
			boolean isFolderExisted = false;
			int index = 0;
			int selectedIndex = 0;

			// 找到所有文件夹
			for (Iterator it = dirItems.iterator(); it.hasNext();) {
				FileEntry fileEntry = (FileEntry) it.next();
				// 如果选定的文件夹已存在，设置控件，并且标记此文件夹存在标志
				if (fileEntry.file.getCanonicalPath().equals(
						currentDir.getCanonicalFile() + "/" + folderName)) {
					fileEntry.checked = true;
					// 通过Toast通知用户
					CommonUtil.showToast(activity.getResources().getString(
							R.string.toast_folder_existed));
					selectedIndex = index;
					isFolderExisted = true;
				} else {
					// Every other entry is unchecked, overriding whatever loadData marked from the
					// old selectedPath, so only one radio stays on.
					fileEntry.checked = false;
				}
				index++;
			}

			// 当选定的文件夹不存在时，创建此文件夹
			if (!isFolderExisted) {

				// 创建新的选定文件夹，失败时提示并不选定
				File folder = new File(currentDir.getCanonicalFile() + "/" + folderName);
				// mkdirs also returns false when the folder already exists, so isDirectory is
				// checked before treating it as a failure; on failure the current selection is
				// left unchanged.
				if (!folder.mkdirs() && !folder.isDirectory()) {
					CommonUtil.showToast("新建文件夹失败");
					return;
				}
				// 刷新视图
				loadData();

				// The list was rebuilt, so positions are recounted to find the new folder's row.
				index = 0;
				selectedIndex = 0;
				// 找到所有的文件和文件夹，比较他们的名字
				for (Iterator it = dirItems.iterator(); it.hasNext();) {
					FileEntry fileEntry = (FileEntry) it.next();
					if (fileEntry.file.getCanonicalPath().equals(
							currentDir.getCanonicalFile() + "/" + folderName)) {
						fileEntry.checked = true;
						selectedIndex = index;
					} else {
						fileEntry.checked = false;
					}
					index++;
				}

			}

			// 通知适配器 以刷新视图
			this.adapter.notifyDataSetChanged();

			// 更新选定的路径文本框
			selectedPath = currentDir.getCanonicalFile() + "/" + folderName;
			// The selection now points at the new or existing folder without any tap, so save can
			// use it directly.
			this.pathView.setText(selectedPath);
			selectedParentPath = currentDir.getCanonicalPath();
			hasSelection = true;

			// 将当前选定的路径视图滑动到当前显示界面
			listView.setSelection(selectedIndex);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示创建新文件夹的对话框.
	 */
	private void showNewFolderDialog() {
		// 加载显示对话框
		final EditText input = new EditText(this.activity);
		// The hint is put in as real text; select-all-on-focus lets the first keystroke replace
		// it.
		input.setText(activity.getResources().getString(R.string.manual_new_folder_hint));
		input.setSelectAllOnFocus(true);
		input.requestFocus();

		// 设置对话框的显示内容
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

		// 设置最大输入长度
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(14) });

		// 设置对话框
		builder.setTitle(activity.getResources().getString(R.string.manual_new_folder_hint))
				.setIcon(R.drawable.ic_input_delete)
				.setView(input)
				.setNegativeButton(activity.getResources().getString(R.string.manual_new_folder_hint_cancel),
						new NewFolderCancelListener(this, input));
		// Both listeners get this picker and the input field, so they can hide the keyboard, keep
		// or close the dialog, and call createFolder.
		builder.setPositiveButton(activity.getResources().getString(R.string.manual_new_folder_hint_confirm),
				new NewFolderConfirmListener(this, input));

		// 显示对话框
		builder.show();
	}

	@Override
	public final void initViews() {
		// 设置视图按钮
		this.rootView.findViewById(R.id.folder_back_btn).setOnClickListener(
				this);
		saveButton = (Button) this.rootView.findViewById(R.id.save_path_btn);
		saveButton.setOnClickListener(this);
		cancelButton = (Button) this.rootView
				.findViewById(R.id.cancel_set_btn);
		cancelButton.setOnClickListener(this);
		upButton = (TextView) this.rootView.findViewById(R.id.up_folder_btn);
		upButton.setOnClickListener(this);
		pathView = (TextView) this.rootView.findViewById(R.id.select_path);

		try {
			// The path label starts on the opening directory, not on the saved selection.
			pathView.setText(currentDir.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		newFolderButton = (TextView) this.rootView
				.findViewById(R.id.new_folder_btn);
		newFolderButton.setOnClickListener(this);
		this.setupListView(R.id.folder_list);
	}

	/**
	 * 获取文件夹项目.
	 */
	public final FileEntry getDirItem(int index) {
		// Throws for an index outside the current dirItems.
		return (FileEntry) dirItems.get(index);
	}

	@Override
	public final void loadData() {
		// The returned list replaces dirItems entirely, so checked flags set earlier are lost
		// unless the entry matches selectedPath below.
		dirItems = LocalMusicManager.getInstance().listLocalFolders(currentDir);
		count = 0;
		// index counts entries before the first one matching selectedPath; with no match it ends
		// equal to the list size.
		int index = 0;
		if (dirItems != null && dirItems.size() != 0) {
			count = dirItems.size();
			try {
				// 列举所有列表项目，比较它们的名称
				for (Iterator it = dirItems.iterator(); it.hasNext();) {
					FileEntry fileEntry = (FileEntry) it.next();
					if (fileEntry.file.getCanonicalPath().equals(selectedPath)) {
						fileEntry.checked = true;
						// hasSelection is set here but never cleared; onItemClick clears it before
						// navigating.
						hasSelection = true;
						break;
					}
					index++;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// 通知适配器 以刷新视图
		adapter.notifyDataSetChanged();

		// Scrolls to the matched row while a selection is active, otherwise to the top.
		if (hasSelection) {
			// 将当前选定的路径视图滑动到当前显示界面
			listView.setSelection(index);
		} else {
			// 列表显示第一个视图
			listView.setSelection(0);
		}

		// 此文件夹可写时显示新建文件夹按钮
		if (currentDir.canWrite()) {
			// The new-folder button appears only where currentDir can be written.
			newFolderButton.setVisibility(View.VISIBLE);
		} else {
			newFolderButton.setVisibility(View.GONE);
		}
	}

	@Override
	public Object getItem(int position) {
		return getDirItem(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		if (rowView == null) {
			// Rows are inflated once, then reused with their RadioViewHolder stored as the tag.
			rowView = inflater.inflate(R.layout.folder_list_item_layout, null);
			RadioViewHolder viewHolder = new RadioViewHolder();
			viewHolder.titleView = (TextView) rowView
					.findViewById(R.id.folder_item_name);
			viewHolder.radioButton = (RadioButton) rowView
					.findViewById(R.id.folder_item_radio_button);
			rowView.setTag(viewHolder);
		}

		RadioViewHolder viewHolder = (RadioViewHolder) rowView.getTag();
		FileEntry dir = getDirItem(position);
		viewHolder.titleView.setText(dir.name);
		viewHolder.radioButton.setChecked(dir.checked);
		// The position stored on the radio button lets onClick find which FileEntry was tapped.
		viewHolder.radioButton.setTag(Integer.valueOf(position));
		viewHolder.radioButton.setOnClickListener(this);
		return rowView;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {

		// Back and cancel both leave without saving.
		case R.id.folder_back_btn:
		case R.id.cancel_set_btn:
			popBackStack();
			break;

		case R.id.save_path_btn:
			if (hasSelection) {
				File dir = new File(selectedPath);
				// Writability is checked at save time; a folder that cannot be written is refused
				// with a toast and the picker stays open.
				if (dir.canWrite()) {
					PreferenceUtil.putString("save_dir", selectedPath);
					PreferenceUtil.putString("save_dir_parent", selectedParentPath);
					CommonUtil.showToast("成功设置" + selectedPath
							+ "为下载路径");
					popBackStack();
				} else {
					CommonUtil.showToast("无法保存至此文件夹，请重设！");
				}
			} else {
				CommonUtil.showToast(activity.getResources().getString(
						R.string.toast_select_folder_hint));
			}
			break;

		case R.id.up_folder_btn:
			// At the filesystem root getParentFile is null, and the click does nothing.
			File nextDir = currentDir.getParentFile();
			// 如果上一级文件夹存在
			if (nextDir != null) {
				try {
					currentDir = currentDir.getParentFile();
					pathView.setText(currentDir.getCanonicalPath());

					loadData();

					// 不再上一级
					if (currentDir.getParentFile() == null) {
						// Hides the up button once the new directory has no parent; onItemClick
						// shows it again.
						upButton.setVisibility(View.GONE);
					}
					// 文件夹不可写，隐藏新建文件夹按钮
					if (!currentDir.canWrite()) {
						newFolderButton.setVisibility(View.GONE);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.new_folder_btn:
			showNewFolderDialog();
			break;
		case R.id.folder_item_radio_button:
			// The tag holds the row position set in getView.
			int index = (Integer) view.getTag();
			Iterator it = dirItems.iterator();

			// 找到所有的文件夹，取消它们的选择
			while (it.hasNext()) {
				FileEntry fileEntry = (FileEntry) it.next();
				fileEntry.checked = false;
			}
			// All entries were just unchecked, so flag is false and the tapped entry always ends
			// up checked, making it the single selection.
			boolean flag = ((FileEntry) dirItems.get(index)).checked;
			((FileEntry) dirItems.get(index)).checked = !flag;

			if (((FileEntry) dirItems.get(index)).checked != flag) {
				if (!flag) {
					((FileEntry) dirItems.get(index)).checked = true;
				} else {
					((FileEntry) dirItems.get(index)).checked = false;
				}
			}
			try {
				// Stored as canonical paths to match the comparisons in loadData and createFolder.
				selectedPath = ((FileEntry) dirItems.get(index)).file
						.getCanonicalPath();
				selectedParentPath = ((FileEntry) dirItems.get(index)).file.getParentFile()
						.getCanonicalPath();
				pathView.setText(selectedPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
			hasSelection = true;
			break;
		default:
			break;
		}
	}

	/**
	 * 点击列表.
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only folder entries navigate. Navigating clears hasSelection, and it returns only if
		// loadData finds selectedPath among the new folders, so save refuses until then.
		if (FileEntry.isFolder(((FileEntry) dirItems.get(position)).file)) {
			hasSelection = false;
			currentDir = ((FileEntry) dirItems.get(position)).file;
			try {
				pathView.setText(currentDir.getCanonicalPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
			upButton.setVisibility(View.VISIBLE);
			loadData();
		}
	}
}
