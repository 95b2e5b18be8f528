/*
 * Translates a scan result into a FileScanHandler message code: 1 if the scan was cancelled
 * meanwhile, otherwise 0 on success and 2 on failure. Messages go through the controller's
 * handler, so the UI changes run on its thread.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.SyncListener;

class ScanCallback implements SyncListener
{
	final LocalFileController owner;
	
	ScanCallback(LocalFileController f)
	{
		owner = f;
	}
	
	@Override
	public void onSyncChanged(boolean success)
	{
		if(LocalFileController.scanActive)
		{
			if(success)
				owner.handler.sendMessage(owner.handler.obtainMessage(0));
			else
				owner.handler.sendMessage(owner.handler.obtainMessage(2));
		} else
		{
			owner.handler.sendMessage(owner.handler.obtainMessage(1));
		}
	}
}
