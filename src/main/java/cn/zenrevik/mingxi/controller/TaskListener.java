package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.DetailListener;
import cn.zenrevik.mingxi.model.DownloadTask;

/**
 * 任务删除，改变的侦听器.
 */
class TaskListener implements DetailListener
{

	/**
	 * Receives the results of deleteTasks for the adapter that started it.
	 */
	final DownloadTaskAdapter owner;
	
	TaskListener(DownloadTaskAdapter owner){
		this.owner = owner;
	}
	
  /**
   * 有任务从列表中取出，或者改变状态.
   * 
   * @param task 任务
   */
	@Override
	public void onDetailLoaded(DownloadTask task){
		// 更新数据
	  owner.updateTaskState(task.tableId, task.rid, task.status);
	}

  /**
   * 任务全部删除后的操作.
   * 
   * @param flag 删除结果.
   */
	@Override
	public void onDetailStatus(boolean flag){
		// Only a successful delete cancels all downloads and reloads the list. On failure the list
		// stays as it is.
		if (flag)
		{
			// 如果任务已删除，取消所有任务
			DownloadServiceController.cancelDownloads();
			owner.loadData();
		}
	}
}
