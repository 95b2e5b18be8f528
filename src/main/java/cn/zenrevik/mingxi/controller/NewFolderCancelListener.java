/*
 * Handles the new-folder dialog's cancel button: it hides the keyboard and marks the dialog as
 * showing, so the click closes it normally.
 */
package cn.zenrevik.mingxi.controller;

import android.content.DialogInterface;
import android.widget.EditText;

import cn.zenrevik.mingxi.util.CommonUtil;

class NewFolderCancelListener implements DialogInterface.OnClickListener {
	private final EditText input;
	final DirectoryPicker owner;

	NewFolderCancelListener(DirectoryPicker owner, EditText input) {
		this.owner = owner;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CommonUtil.hideKeyboard(owner.activity, input);
		owner.setDialogShowing(dialog, true);
	}
}
