// Stands in for the Umeng feedback SDK's service: a(Context, type) turns on notices of replies
// (no server, so none come), a(Context) opens the feedback form. The form is a dialog with a text
// field; what is sent is kept here in memory (nothing leaves the device).
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
	private static final List<String> sent = new ArrayList<String>();

	public static void a(Context context, a_2 type) {
	}

	public static void a(Context context) {
		final EditText input = new EditText(context);
		input.setHint("意见反馈");
		new AlertDialog.Builder(context).setTitle("意见反馈").setView(input)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = input.getText().toString().trim();
						if (text.length() > 0) {
							sent.add(text);
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
