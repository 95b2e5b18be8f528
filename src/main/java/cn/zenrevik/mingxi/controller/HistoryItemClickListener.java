/*
 * Handles taps in the search history dropdown. The final entry clears the history. Any other entry
 * puts its text into the input and searches it again, but only when the network is available.
 */
package cn.zenrevik.mingxi.controller;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.NetworkUtil;

class HistoryItemClickListener
  implements AdapterView.OnItemClickListener
{
  final SearchController owner;
  
  HistoryItemClickListener(SearchController paramSearchController)
  {
    this.owner = paramSearchController;
  }
  
  public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // The keyboard is hidden before the branch, so it closes on every tap, the clear entry
    // included.
    CommonUtil.hideKeyboard(this.owner.activity, SearchController.searchInput);
    // the last entry is the "clear history" item
    if (paramInt == this.owner.historyList.size() - 1)
    {
      // Runs clearSearchHistory with historyCallback, which reloads the history on success. The input is
      // then emptied.
      this.owner.searchModel.clearSearchHistory(SearchController.historyCallback);
      SearchController.searchInput.setText("");
      return;
    }
    // Without a network only a toast is shown, and the input keeps its old text.
    if (!NetworkUtil.isNetworkAvailable())
    {
      CommonUtil.showToast(AppConstants.TIP_SEARCH_NONETWORK);
      return;
    }
    // The entry's text is read from the row view's text1 child. If the row has no such child,
    // nothing happens.
    TextView localTextView = (TextView)paramView.findViewById(android.R.id.text1);
    if (localTextView != null)
    {
      String localString = (String)localTextView.getText();
      SearchController.searchInput.setText(localString);
      SearchController.searchInput.clearFocus();
      // An entry with empty text is put into the input but starts no search.
      if ((localString != null) && (!localString.equals(""))) {
        SearchController.search(localString);
      }
    }
  }
}
