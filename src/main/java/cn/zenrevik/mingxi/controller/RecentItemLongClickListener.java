/*
 * Handles a long press on a listen-history row by recording that row and showing the detail panel.
 */
package cn.zenrevik.mingxi.controller;

import android.view.View;
import android.widget.AdapterView;

import cn.zenrevik.mingxi.R;

class RecentItemLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  final ListenHistoryController owner;
  
  RecentItemLongClickListener(ListenHistoryController paramListenHistoryController)
  {
    this.owner = paramListenHistoryController;
  }
  
  public boolean onItemLongClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // The stored position tells the owner which row the detail panel acts on.
    this.owner.selectedPosition = paramInt;
    this.owner.activity.findViewById(R.id.detail_layout).setVisibility(View.VISIBLE);
    // Returning true marks the long press as consumed.
    return true;
  }
}
