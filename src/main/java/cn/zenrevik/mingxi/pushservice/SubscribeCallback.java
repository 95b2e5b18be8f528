/*
 * Receives the ranked book list, stores one random entry among the first three as the subscriber's
 * selection, and sends LIST_NEW to the handler.
 */
package cn.zenrevik.mingxi.pushservice;

import android.os.Handler;

import cn.zenrevik.mingxi.h.net.RankListListener;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.util.AppConstants;

import java.util.List;
import java.util.Random;

class SubscribeCallback implements RankListListener {

    final PushSubscriber owner;
    private final Handler handler;

    SubscribeCallback(PushSubscriber subscriber, Handler handler) {

        owner = subscriber;
        this.handler = handler;
    }

    @Override
    public void onRanksLoaded(List results) {

        // Picks one of the first three ranked books at random
        int random = new Random().nextInt(owner.limit);
        // If the list is null or shorter than the drawn index, nothing is selected and no message
        // is sent. For example, a two-item list with index 2 sends nothing.
        if (results == null || results.size() <= random) {
            return;
        }

        owner.selected = (Book) results.get(random);
        handler.sendMessage(handler.obtainMessage(AppConstants.LIST_NEW));
    }
}
