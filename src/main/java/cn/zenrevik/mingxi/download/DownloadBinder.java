/*
 * Lets a bound client attach or clear the service's UI listener; setListener keeps an existing
 * listener, so clearListener must run before a new one takes effect.
 */
package cn.zenrevik.mingxi.download;

import android.os.Binder;

public class DownloadBinder extends Binder {

    public DownloadBinder(DownloadService downloadservice)
    {
        service = downloadservice;
    }

    public final void clearListener()
    {
        service.listener = null;//清除界面监听
    }

    public final void setListener(DownloadListener downloadlistener)
    {
        if(service.listener == null)
        {
            service.listener = downloadlistener;
        }
    }
    
    final DownloadService service;
}
