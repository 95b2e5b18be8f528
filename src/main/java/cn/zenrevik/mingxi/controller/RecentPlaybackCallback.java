/*
 * Playback callback bound to one ListenHistoryController. It keeps no state of its own and calls
 * loadData on that owner for each event.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.media.PlaybackCallback;

class RecentPlaybackCallback implements PlaybackCallback {
   final ListenHistoryController owner;

   RecentPlaybackCallback(ListenHistoryController owner) {
      this.owner = owner;
   }

   /**
    * Both playback events reload the recent list.
    */
   public void onPrepare() {
      owner.loadData();
   }

   public void onRelease() {
      owner.loadData();
   }
}
