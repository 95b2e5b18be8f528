package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.RecentListListener;

import java.util.List;

class RecentListCallback implements RecentListListener {
   final ListenHistoryController owner;

   RecentListCallback(ListenHistoryController var1) {
      this.owner = var1;
   }

   public void onRecentsLoaded(List var1) {
      // A null or empty result sets count to 0 and leaves items unchanged. The view changes happen
      // in the handler.
      if(var1 != null && var1.size() != 0) {
         owner.items = var1;
         owner.count = owner.items.size();
         owner.handler.sendMessage(owner.handler.obtainMessage(134217731));
      } else {
         owner.count = 0;
         owner.handler.sendMessage(owner.handler.obtainMessage(134217729));
      }
   }
}
