package cn.zenrevik.mingxi.pushservice;

import android.os.Handler;
import android.os.Message;

import cn.zenrevik.mingxi.util.AppConstants;

class MessageHandler extends Handler {

    final MessageService service;

    MessageHandler(MessageService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message message) {
        // SubscribeCallback sends LIST_NEW only after setting selected, so getSelected() is
        // non-null here. Any other code gets the generic text without a book.
        if (message.what == AppConstants.LIST_NEW) {
            service.showNotification(true, service.subscriber.getSelected(), "【"
                    +
                    service.subscriber.getSelected().title + "】精彩内容马上收听！");
        } else {
            service.showNotification(false, null,
                    "云声阅读有新书更新啦~");
        }
    }
}
