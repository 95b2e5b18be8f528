/*
 * Keeps the clear button in step with the search input text by calling updateClearButton from each
 * TextWatcher callback.
 */
package cn.zenrevik.mingxi.controller;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher
  implements TextWatcher
{
  final SearchController owner;
  
  SearchTextWatcher(SearchController paramSearchController)
  {
    this.owner = paramSearchController;
  }
  
  public void afterTextChanged(Editable paramEditable)
  {
    // This call runs last, so the final visibility follows the finished text.
    this.owner.updateClearButton(paramEditable);
  }
  
  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
    // The text here is the content before the edit, so the state can briefly follow the old text.
    this.owner.updateClearButton(paramCharSequence);
  }
  
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
    this.owner.updateClearButton(paramCharSequence);
  }
}
