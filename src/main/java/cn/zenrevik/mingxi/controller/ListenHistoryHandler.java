package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.os.Message;

class ListenHistoryHandler extends Handler
{
  final ListenHistoryController owner;
  
  ListenHistoryHandler(ListenHistoryController paramListenHistoryController)
  {
    this.owner = paramListenHistoryController;
  }
  
  public void handleMessage(Message paramMessage)
  {
    // Message 134217731 is sent when the list has items. It hides view 2131231062, shows the list
    // view and refreshes it. Any other code does the reverse.
    if (paramMessage.what == 134217731)
    {
      this.owner.rootView.findViewById(2131231062).setVisibility(8);
      this.owner.rootView.findViewById(2131230869).setVisibility(0);
      this.owner.adapter.notifyDataSetChanged();
      return;
    }
    this.owner.rootView.findViewById(2131231062).setVisibility(0);
    this.owner.rootView.findViewById(2131230869).setVisibility(8);
  }
}
