package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.LoginListener;

class HistoryCallback implements LoginListener {
   
   public void onLoginChanged(boolean var1) {
      // A false result leaves the history dropdown as it is.
      if(var1) {
         SearchController.loadHistory();
      }

   }
}
