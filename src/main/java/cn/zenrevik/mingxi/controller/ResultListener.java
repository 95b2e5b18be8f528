package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.RankListListener;

import java.util.List;

class ResultListener implements RankListListener {
   final BookGridAdapter owner;

   ResultListener(BookGridAdapter owner) {
      this.owner = owner;
   }

   public void onRanksLoaded(List ranks) {
      // The list is stored in books before the status is reported, so owner.books already
      // holds it.
      owner.books = ranks;
      owner.notifyListStatus(ranks, owner.uiHandler);
   }
}
