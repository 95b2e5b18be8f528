/*
 * Row view cache for ListenHistoryController.getView, with one TextView per field shown in a row.
 */
package cn.zenrevik.mingxi.controller;

import android.widget.TextView;

/**
 * Stored in each row's tag, so reused rows skip findViewById.
 */
class RecentPlayHolder {

   TextView duration;
   TextView index;
   TextView name;
   TextView trackInfo;
}
