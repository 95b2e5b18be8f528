/*
 * Applies a list result to the rank view of a BookGridAdapter. Each message switches which of
 * rank_title, rank_tip_loading and rank_img is visible.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.util.AppConstants;

class ResultHandler extends Handler {
   final BookGridAdapter owner;

   ResultHandler(BookGridAdapter owner) {
      this.owner = owner;
   }

   public void handleMessage(Message message) {
      // Message LIST_NEW hides rank_title and rank_tip_loading, shows rank_img and refreshes
      // the adapter. Any other code runs checkNetwork and shows rank_tip_loading instead.
      if(message.what == AppConstants.LIST_NEW) {
         // rank_title is hidden in both branches, so neither result state ever shows it.
         owner.rootView.findViewById(R.id.rank_title).setVisibility(View.GONE);
         owner.rootView.findViewById(R.id.rank_tip_loading).setVisibility(View.GONE);
         owner.rootView.findViewById(R.id.rank_img).setVisibility(View.VISIBLE);
         // The adapter is refreshed only after the views are switched. The grid then redraws from
         // the owner's data while rank_img is visible.
         owner.adapter.notifyDataSetChanged();
      } else {
         // checkNetwork runs first, and then the loading tip replaces the image whatever it found.
         owner.checkNetwork();
         owner.rootView.findViewById(R.id.rank_title).setVisibility(View.GONE);
         owner.rootView.findViewById(R.id.rank_tip_loading).setVisibility(View.VISIBLE);
         owner.rootView.findViewById(R.id.rank_img).setVisibility(View.GONE);
      }
   }
}
