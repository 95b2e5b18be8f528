package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler {
   final BookGridAdapter owner;

   ResultHandler(BookGridAdapter var1) {
      this.owner = var1;
   }

   public void handleMessage(Message var1) {
      // Message 134217731 hides views 2131231050 and 2131231051, shows 2131231049 and refreshes
      // the adapter. Any other code runs checkNetwork and shows 2131231051 instead.
      if(var1.what == 134217731) {
         owner.rootView.findViewById(2131231050).setVisibility(8);
         owner.rootView.findViewById(2131231051).setVisibility(8);
         owner.rootView.findViewById(2131231049).setVisibility(0);
         owner.adapter.notifyDataSetChanged();
      } else {
         owner.checkNetwork();
         owner.rootView.findViewById(2131231050).setVisibility(8);
         owner.rootView.findViewById(2131231051).setVisibility(0);
         owner.rootView.findViewById(2131231049).setVisibility(8);
      }
   }
}
