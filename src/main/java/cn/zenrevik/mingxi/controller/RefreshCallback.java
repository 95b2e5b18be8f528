package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.RecentChangeListener;

class RefreshCallback implements RecentChangeListener {
   final ListenHistoryController owner;

   RefreshCallback(ListenHistoryController var1) {
      this.owner = var1;
   }

   public void onRecentsChanged(boolean var1) {
      // Reloads the recent list only when the change is reported as true.
      if(var1) {
         owner.loadData();
      }

   }
}
