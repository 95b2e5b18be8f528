/*
 * Validates the name typed into the new-folder dialog. An empty name or one containing a space
 * shows a toast and marks the dialog as not showing, so the click leaves it open for another try.
 * A valid name restores the flag so the dialog closes, then the picker's createFolder is called.
 */
package cn.zenrevik.mingxi.controller;

import android.content.DialogInterface;
import android.widget.EditText;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.util.CommonUtil;

class NewFolderConfirmListener implements DialogInterface.OnClickListener {

	private final EditText input;
	final DirectoryPicker owner;

	NewFolderConfirmListener(DirectoryPicker owner, EditText input) {
		this.owner = owner;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String newFolderName = input.getText().toString();
		if (newFolderName == null || newFolderName.equals("")) {
			CommonUtil.showToast(owner.activity.getResources().getString(
					R.string.toast_empty_folder_name));
			owner.setDialogShowing(dialog, false);
		} else if (newFolderName.contains(" ")) {
			CommonUtil.showToast(owner.activity.getResources().getString(
					R.string.toast_folder_name_contain_space));
			owner.setDialogShowing(dialog, false);
		} else {

			// 收回输入法，关闭对话框
			CommonUtil.hideKeyboard(owner.activity, input);
			// The flag must be set back to true because an earlier rejected attempt may have left
			// it false.
			owner.setDialogShowing(dialog, true);

			// 创建文件夹
			owner.createFolder(newFolderName);
		}
	}
}
