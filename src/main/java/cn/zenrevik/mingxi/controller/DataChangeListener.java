/*
 * Reloads the owning download task list whenever a download callback reports that it is done, so
 * entries and counts stay current.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.download.DownloadCallback;

/**
 * 数据改变的侦听器，刷新列表视图.
 */
class DataChangeListener implements DownloadCallback{

	final DownloadTaskAdapter owner;

	DataChangeListener(DownloadTaskAdapter owner){
		this.owner = owner;
	}
	
  @Override
  public void onDone(){
    owner.loadData();
  }
}
