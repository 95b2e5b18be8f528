/*
 * Receives the recent listening list and hands the result to the owner's handler as a message
 * code.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.RecentListListener;
import cn.zenrevik.mingxi.util.AppConstants;

import java.util.List;

class RecentListCallback implements RecentListListener {
   final ListenHistoryController owner;

   RecentListCallback(ListenHistoryController owner) {
      this.owner = owner;
   }

   public void onRecentsLoaded(List recents) {
      if(recents != null && recents.size() != 0) {
         // Only a non-empty list replaces items. On null or empty, items keeps its previous list
         // and only count is reset.
         owner.items = recents;
         owner.count = owner.items.size();
         // The message code tells the handler which view state to show: LIST_NEW here, LIST_NULL
         // below.
         owner.handler.sendMessage(owner.handler.obtainMessage(AppConstants.LIST_NEW));
      } else {
         owner.count = 0;
         owner.handler.sendMessage(owner.handler.obtainMessage(AppConstants.LIST_NULL));
      }
   }
}
