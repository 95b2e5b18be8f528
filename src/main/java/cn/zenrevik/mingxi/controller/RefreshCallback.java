/*
 * Reloads the owner's listening data through loadData when a change reports true.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.RecentChangeListener;

class RefreshCallback implements RecentChangeListener {
   final ListenHistoryController owner;

   RefreshCallback(ListenHistoryController owner) {
      this.owner = owner;
   }

   public void onRecentsChanged(boolean changed) {
      if(changed) {
         // A false report does nothing, so the current list stays on screen.
         owner.loadData();
      }

   }
}
