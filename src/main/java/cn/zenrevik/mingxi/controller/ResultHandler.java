package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.zenrevik.mingxi.R;

class ResultHandler extends Handler {
   final BookGridAdapter owner;

   ResultHandler(BookGridAdapter var1) {
      this.owner = var1;
   }

   public void handleMessage(Message var1) {
      // Message 134217731 hides rank_title and rank_tip_loading, shows rank_img and refreshes
      // the adapter. Any other code runs checkNetwork and shows rank_tip_loading instead.
      if(var1.what == 134217731) {
         owner.rootView.findViewById(R.id.rank_title).setVisibility(View.GONE);
         owner.rootView.findViewById(R.id.rank_tip_loading).setVisibility(View.GONE);
         owner.rootView.findViewById(R.id.rank_img).setVisibility(View.VISIBLE);
         owner.adapter.notifyDataSetChanged();
      } else {
         owner.checkNetwork();
         owner.rootView.findViewById(R.id.rank_title).setVisibility(View.GONE);
         owner.rootView.findViewById(R.id.rank_tip_loading).setVisibility(View.VISIBLE);
         owner.rootView.findViewById(R.id.rank_img).setVisibility(View.GONE);
      }
   }
}
