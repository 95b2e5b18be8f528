/*
 * Handler that switches ListenHistoryController between its empty tip and its list after a load.
 * It is bound to the looper of the thread that builds the controller, through the implicit
 * no-argument Handler constructor. It reaches straight into the owner's rootView and adapter
 * fields.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.util.AppConstants;

class ListenHistoryHandler extends Handler
{
  final ListenHistoryController owner;
  
  ListenHistoryHandler(ListenHistoryController paramListenHistoryController)
  {
    this.owner = paramListenHistoryController;
  }
  
  /**
   * Only the LIST_NEW branch calls notifyDataSetChanged; the other branch changes visibility
   * alone.
   */
  public void handleMessage(Message paramMessage)
  {
    // LIST_NEW is sent when the list has items. It hides the empty tip, shows the list
    // wrapper and refreshes the list. Any other code does the reverse.
    if (paramMessage.what == AppConstants.LIST_NEW)
    {
      this.owner.rootView.findViewById(R.id.recent_time).setVisibility(View.GONE);
      this.owner.rootView.findViewById(R.id.recent_no).setVisibility(View.VISIBLE);
      this.owner.adapter.notifyDataSetChanged();
      return;
    }
    this.owner.rootView.findViewById(R.id.recent_time).setVisibility(View.VISIBLE);
    this.owner.rootView.findViewById(R.id.recent_no).setVisibility(View.GONE);
  }
}
