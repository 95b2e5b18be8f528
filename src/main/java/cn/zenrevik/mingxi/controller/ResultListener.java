package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.RankListListener;

import java.util.List;

class ResultListener implements RankListListener {
   final ChapterGridAdapter owner;

   ResultListener(ChapterGridAdapter var1) {
      this.owner = var1;
   }

   public void onRanksLoaded(List var1) {
      // The list is stored in chapters before the status is reported, so owner.chapters already
      // holds it.
      owner.chapters = var1;
      owner.notifyListStatus(var1, owner.uiHandler);
   }
}
