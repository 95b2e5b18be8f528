/*
 * Runs list refreshes for DownloadTaskAdapter on the handler's thread; message 0 redraws, and any
 * other code is ignored.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler
{
	final DownloadTaskAdapter owner;
	
	UpdateHandler(DownloadTaskAdapter owner){
		super();
		this.owner = owner;
	}
  
  @Override
  public void handleMessage(Message msg)
  {
    switch (msg.what) {
    case 0:
    	owner.adapter.notifyDataSetChanged();
      break;
    default:
      break;
    }
  }
}
