/*
 * Reloads the search history dropdown through SearchController.loadHistory when a history change
 * reports true, and ignores false.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.SearchHistoryListener;

class HistoryCallback implements SearchHistoryListener {
   
   public void onSearchHistoryChanged(boolean changed) {
      if(changed) {
         SearchController.loadHistory();
      }

   }
}
