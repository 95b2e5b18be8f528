package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.RankListListener;

import java.util.List;

class ResultListener implements RankListListener {
   final BookGridAdapter owner;

   ResultListener(BookGridAdapter var1) {
      this.owner = var1;
   }

   public void onRanksLoaded(List var1) {
      // The list is stored in books before the status is reported, so owner.books already
      // holds it.
      owner.books = var1;
      owner.notifyListStatus(var1, owner.uiHandler);
   }
}
