/*
 * Turns scan results from ScanCallback into UI changes for LocalFileController: code 0 is a
 * finished scan, 1 a cancelled one and 2 a failure. Each of these codes hides the activity's scan
 * progress overlay; other codes are ignored.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.util.PlayerState;

class FileScanHandler extends Handler
{
	final LocalFileController owner;
	
	FileScanHandler(LocalFileController controller) {
		this.owner = controller;
	}
	
	@Override
	public void handleMessage(Message message)
	{
		switch (message.what)
		{
		case 0:
		{
			owner.activity.findViewById(R.id.layoutScanProgress).setVisibility(View.GONE);
			FragmentManager fm = owner.activity.getSupportFragmentManager();
			if(fm.getBackStackEntryCount() > 0) { // 删去file列表页面
				try {
					// Pops back to the entry SUB_FILE_COUNT places from the top, inclusive: with 5
					// entries and SUB_FILE_COUNT 2, the index is 3, so entries 3 and 4 are
					// removed. Any exception is only printed, and the stack is left unchanged.
					fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - PlayerState.SUB_FILE_COUNT).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
				break;
		}
		case 1:
		{
			owner.activity.findViewById(R.id.layoutScanProgress).setVisibility(View.GONE);

			return;
		}
		case 2:
		{
			owner.activity.findViewById(R.id.layoutScanProgress).setVisibility(View.GONE);
			// A failed scan swaps the file list for the empty-state text.
			owner.rootView.findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
			owner.rootView.findViewById(R.id.layoutFileList).setVisibility(View.GONE);

			return;
		}
		}
	}
}
