/*
 * Fixed listener of the service's controller. Each callback is passed on to the listener that a
 * bound client set on the service, and is dropped while none is set. This way the controller's
 * listener stays the same while UIs attach and detach.
 */
package cn.zenrevik.mingxi.download;

import cn.zenrevik.mingxi.model.DownloadTask;

/**
 * service 回调
 *
 *
 */
class ServiceListener implements DownloadListener {

    final DownloadService     service;

    ServiceListener(DownloadService downloadservice)
    {
        service = downloadservice;   
    }

    public void onTaskStarted(int i, int j)
    {
        if(service.listener != null)
            service.listener.onTaskStarted(i, j);
    }

    public void onTaskFailed(DownloadTask task)
    {
        if(service.listener != null)
            service.listener.onTaskFailed(task);
    }

    public void onTaskProgress(DownloadTask task, int i)
    {
        if(service.listener != null)
            service.listener.onTaskProgress(task, i);
    }

    public void onTaskFinished(int i, int j)
    {
        if(service.listener != null)
            service.listener.onTaskFinished(i, j);
    }
}
