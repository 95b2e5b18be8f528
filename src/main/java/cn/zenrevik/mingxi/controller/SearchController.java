/*
 * Drives the search screen: an input with a history dropdown, a flow of hot keywords, and the
 * opening of search results. A static block parses keywords from the HotSearch config into five
 * random groups. The constructor binds the views, creates the repository, loads the history and
 * shows the first group. Most state is static and shared with the helper listeners in this
 * package, so a constructor must run before search, loadHistory or fillKeywords are called.
 * History changes come back through historyCallback into loadHistory. A search either opens
 * SearchResultFragment or broadcasts the keywords to the page already open.
 */
package cn.zenrevik.mingxi.controller;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.h.net.ContentRepository;
import cn.zenrevik.mingxi.h.net.SearchHistoryListener;
import cn.zenrevik.mingxi.fragment.SearchResultFragment;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.KeywordsFlow;
import cn.zenrevik.mingxi.util.NetworkUtil;
import cn.zenrevik.mingxi.util.PlayerState;
import cn.zenrevik.mingxi.util.UmengStats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchController
  implements View.OnClickListener, View.OnTouchListener
{
  /**
   * Set by every constructor call, so the most recent instance's activity is the one used
   * everywhere.
   */
  static FragmentActivity activity;
  private static ArrayAdapter historyAdapter;
  /**
   * String copy of historyList that backs historyAdapter. It is null when there is no history.
   */
  private static String[] historyArray = null;
  private static GestureDetector gestureDetector;
  private static View rootView;
  static SearchHistoryListener historyCallback;
  /**
   * Saved searches plus a trailing clear-history entry, or null when empty.
   * HistoryItemClickListener relies on that last entry.
   */
  static List historyList;
  private static List hotKeywords = new ArrayList();
  /**
   * JSON passed to getOnlineConfig for the HotSearch key. Entries sit under "hotSearch", each with
   * its keyword in "K".
   */
  private static String hotSearchJson = "{\"hotSearch\":[{\"K\":\"鬼吹灯\"},{\"K\":\"盗墓笔记\"},{\"K\":\"郭德纲\"},{\"K\":\"穿越\"},{\"K\":\"周建龙\"},{\"K\":\"青雪\"},{\"K\":\"单田芳\"},{\"K\":\"艾宝良\"},{\"K\":\"斗破苍穹\"},{\"K\":\"三国演义\"},{\"K\":\"官途\"},{\"K\":\"仙逆\"},{\"K\":\"黑道特种兵\"},{\"K\":\"平凡的世界\"},{\"K\":\"刘忙\"},{\"K\":\"武动乾坤\"},{\"K\":\"绝世唐门\"},{\"K\":\"三国\"},{\"K\":\"遮天\"},{\"K\":\"诛仙\"},{\"K\":\"凡人修仙传\"},{\"K\":\"黑道\"},{\"K\":\"笑话\"},{\"K\":\"斗罗大陆\"},{\"K\":\"红楼梦\"},{\"K\":\"茅山后裔\"},{\"K\":\"天才医生\"},{\"K\":\"鬼故事\"},{\"K\":\"杀神\"},{\"K\":\"明朝那些事\"},{\"K\":\"二号首长\"},{\"K\":\"神墓\"},{\"K\":\"校园\"},{\"K\":\"校园全能高手\"},{\"K\":\"极品家丁\"},{\"K\":\"袁腾飞\"},{\"K\":\"侯卫东\"},{\"K\":\"盘龙\"},{\"K\":\"总裁\"},{\"K\":\"黑道学生\"},{\"K\":\"盗墓\"},{\"K\":\"异世邪君\"},{\"K\":\"广播剧\"},{\"K\":\"黑道风云\"},{\"K\":\"金瓶梅\"},{\"K\":\"混世小农民\"},{\"K\":\"召唤万岁\"}]}";
  /**
   * Five lists filled by buildKeywordGroups, read in turn by fillKeywords.
   */
  private static List keywordGroups = new ArrayList();
  static ContentRepository searchModel;
  /**
   * Number of fillKeywords calls so far. Its remainder by five picks the group.
   */
  private static int groupIndex = 0;
  static AutoCompleteTextView searchInput;
  private ImageView clearButton;
  KeywordsFlow keywordsFlow;
  private AdapterView.OnItemClickListener historyClickListener = new HistoryItemClickListener(this);
  private TextWatcher textWatcher = new SearchTextWatcher(this);
  private View.OnFocusChangeListener focusListener = new SearchFocusListener(this);

  static
  {
    // Parsing must come before grouping, because buildKeywordGroups reads hotKeywords.
    parseHotSearch();
    buildKeywordGroups();
    historyCallback = new HistoryCallback();
  }
  
  public SearchController(View paramView, FragmentActivity paramFragmentActivity)
  {
    activity = paramFragmentActivity;
    rootView = paramView;
    // initViews must run first, since loadHistory uses searchInput and loadKeywords uses
    // keywordsFlow. searchModel must also be set before loadHistory calls getSearchHistory.
    initViews();
    this.searchModel = new ContentRepository();
    loadHistory();
    loadKeywords();
  }
  
  public static final void showFragment(int paramInt, Fragment paramFragment)
  {
    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
    // Replaces whatever the container paramInt holds. The back-stack entry lets Back return to the
    // previous content.
    transaction.replace(paramInt, paramFragment);
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    transaction.addToBackStack(null);
    transaction.commit();
  }
  
  /**
   * Shows and enables the clear button for non-empty text, and hides and disables it for empty
   * text. Every SearchTextWatcher callback calls it.
   */
  void updateClearButton(CharSequence paramCharSequence)
  {
    if (paramCharSequence.length() > 0)
    {
      this.clearButton.setVisibility(View.VISIBLE);
      this.clearButton.setClickable(true);
      return;
    }
    this.clearButton.setVisibility(View.GONE);
    this.clearButton.setClickable(false);
  }
  
  public static void search(String paramString)
  {
    // The keyword is recorded first; historyCallback then rebuilds the dropdown once the
    // repository reports a change.
    searchModel.addSearchHistory(paramString, historyCallback);
    if (PlayerState.SEARCH_RESULT_CLOSED)
    {
      rootView.findViewById(R.id.search_result_lv).setVisibility(View.VISIBLE);
      showFragment(R.id.search_result_lv, new SearchResultFragment(paramString));
      // Clearing the flag sends later searches down the broadcast path until something sets it
      // true again.
      PlayerState.SEARCH_RESULT_CLOSED = false;
      return;
    }
    // the result page is already open, so hand it the new keywords
    Intent localIntent = new Intent("SearchResult");
    localIntent.putExtra("keywords", paramString);
    activity.sendBroadcast(localIntent);
  }
  
  /**
   * Example: calls one to five show groups 0 to 4, and the sixth call shows group 0 again. An
   * empty group adds no keywords.
   */
  static void fillKeywords(KeywordsFlow paramKeywordsFlow)
  {
    int i = groupIndex;
    groupIndex = i + 1;
    Iterator localIterator = ((List)keywordGroups.get(i % 5)).iterator();
    while (localIterator.hasNext()) {
      paramKeywordsFlow.addKeyword((String)localIterator.next());
    }
  }
  
  public static void setKeywordAndSearch(String paramString)
  {
    // Unlike search, this always opens a new result fragment, whatever SEARCH_RESULT_CLOSED holds,
    // and it also fills the input.
    searchInput.setText(paramString);
    searchInput.clearFocus();
    searchModel.addSearchHistory(paramString, historyCallback);
    rootView.findViewById(R.id.search_result_lv).setVisibility(View.VISIBLE);
    showFragment(R.id.search_result_lv, new SearchResultFragment(paramString));
    PlayerState.SEARCH_RESULT_CLOSED = false;
  }
  
  // spreads the hot keywords at random over five groups
  private static void buildKeywordGroups()
  {
    // All five groups are created before any keyword is placed, so nextInt(5) always indexes an
    // existing list. Group sizes vary, and a group can end up empty.
    int i = 0;
    while (i < 5)
    {
      keywordGroups.add(new ArrayList());
      i += 1;
    }
    Random localRandom = new Random();
    Iterator localIterator = hotKeywords.iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      ((List)keywordGroups.get(localRandom.nextInt(5))).add(str);
    }
  }
  
  private void checkNetworkAndRefresh()
  {
    // Without a network the retry view search_result_layout is shown; tapping it runs this again.
    if (!NetworkUtil.isNetworkAvailable())
    {
      rootView.findViewById(R.id.seekBar1).setVisibility(View.GONE);
      rootView.findViewById(R.id.search_reload_btn).setVisibility(View.GONE);
      rootView.findViewById(R.id.search_result_layout).setVisibility(View.VISIBLE);
      CommonUtil.showToast(AppConstants.TIP_CHECK_NETWORK);
      return;
    }
    // With a network, the spinner gives way to the reload button and the keyword flow is filled
    // again.
    rootView.findViewById(R.id.seekBar1).setVisibility(View.GONE);
    rootView.findViewById(R.id.search_reload_btn).setVisibility(View.VISIBLE);
    loadKeywords();
  }
  
  private void loadKeywords()
  {
    // Without a network only the retry view is revealed, and the flow stays empty.
    if (!NetworkUtil.isNetworkAvailable())
    {
      rootView.findViewById(R.id.search_result_layout).setVisibility(View.VISIBLE);
      return;
    }
    keywordsFlow.setDuration(800L);
    // Registering this as the touch listener routes touches on the flow to gestureDetector, which
    // handles the flings.
    keywordsFlow.setOnTouchListener(this);
    fillKeywords(this.keywordsFlow);
    this.keywordsFlow.start(1);
  }
  
  private static void parseHotSearch()
  {
    // Runs only while hotKeywords is empty, so repeated calls cannot add duplicates.
    if ((hotKeywords.size() == 0)&&(UmengStats.getOnlineConfig("HotSearch", hotSearchJson) != null))
    {
      try
      {
        JSONArray localJSONArray = new JSONObject(UmengStats.getOnlineConfig("HotSearch", hotSearchJson)).getJSONArray("hotSearch");
        int j = localJSONArray.length();
        int i = 0;
        while (i < j)
        {
          String str = localJSONArray.getJSONObject(i).getString("K");
          hotKeywords.add(str);
          i += 1;
        }
      }
      catch (JSONException localJSONException)
      {
        // On a parse error, the keywords already added stay and the rest are skipped.
        localJSONException.printStackTrace();
      }
    }
  }
  
  static void loadHistory()
  {
    // Whatever list the repository returns is kept, and the clear entry is appended to it.
    historyList = searchModel.getSearchHistory();
    if ((historyList == null) || (historyList.size() == 0))
    {
      // With no history the adapter is removed and both fields are nulled, so the dropdown and
      // focus listeners do nothing.
      searchInput.setAdapter(null);
      historyList = null;
      historyArray = null;
      return;
    }
    // the last entry clears the history
    historyList.add(AppConstants.TIP_CLEAR_HISTORY);
    // The array is sized after the clear entry is added. Example: three saved searches give four
    // strings, with the clear entry at index 3.
    historyArray = new String[historyList.size()];
    int i = 0;
    while (i < historyList.size())
    {
      historyArray[i] = new String((String)historyList.get(i));
      i += 1;
    }
    historyAdapter = new ArrayAdapter(activity, R.layout.auto_textview_item, historyArray);
    searchInput.setAdapter(historyAdapter);
  }
  
  public final void initViews()
  {
    keywordsFlow = new KeywordsFlow(activity);
    // The flow actually used is the go_menu_btn view from the layout.
    this.keywordsFlow = ((KeywordsFlow)rootView.findViewById(R.id.go_menu_btn));
    rootView.findViewById(R.id.search_result_layout).setOnClickListener(this);
    rootView.findViewById(R.id.search_clear_btn).setOnClickListener(this);
    searchInput = (AutoCompleteTextView)rootView.findViewById(R.id.search_line);
    searchInput.setOnItemClickListener(this.historyClickListener);
    searchInput.setOnFocusChangeListener(this.focusListener);
    searchInput.setThreshold(0);
    searchInput.addTextChangedListener(this.textWatcher);
    searchInput.setOnClickListener(this);
    // The clear button is the search_input view. Clicking it reaches the search_input case in
    // onClick, which empties the field.
    this.clearButton = ((ImageView)rootView.findViewById(R.id.search_input));
    this.clearButton.setOnClickListener(this);
    gestureDetector = new GestureDetector(activity, new SearchGestureListener(this));
  }
  public final void onClick(View paramView)
  {
    // Clicks are dispatched by view id, and ids not listed are ignored.
    int i = paramView.getId();
    switch (i)
    {
    default: 
      return;
    case R.id.icon: 
      // The icon view clears the history. historyCallback then reloads the dropdown, which empties
      // it.
      searchModel.clearSearchHistory(historyCallback);
      return;
    case R.id.search_result_layout: 
      // Shows the loading view seekBar1 first. checkNetworkAndRefresh then hides it and picks the
      // network or no-network views.
      rootView.findViewById(R.id.seekBar1).setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.search_result_layout).setVisibility(View.GONE);
      rootView.findViewById(R.id.search_reload_btn).setVisibility(View.GONE);
      checkNetworkAndRefresh();
      return;
    case R.id.search_clear_btn: 
      // The search_clear_btn view starts a search. It checks the network first and then blank
      // input, and searches the trimmed text: "  abc " searches "abc".
      CommonUtil.hideKeyboard(activity, paramView);
      if (!NetworkUtil.isNetworkAvailable())
      {
        CommonUtil.showToast(AppConstants.TIP_SEARCH_NONETWORK);
        return;
      }
      if ((searchInput.getText().toString().trim().equals("")) || (searchInput.getText() == null))
      {
        CommonUtil.showToast(AppConstants.TIP_SEARCH_TIP);
        return;
      }
      search(searchInput.getText().toString().trim());
      return;
    case R.id.search_input: 
      searchInput.setText("");
      return;
    case R.id.search_line: 
      // Tapping the input reopens the history dropdown when there is history. Any exception from
      // showDropDown is ignored.
      if ((historyList != null) && (historyList.size() != 0))
      {
        try
        {
          searchInput.showDropDown();
        }
        catch (Exception localException) {}
      }
      return;
    }
  }
  
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // SearchGestureListener.onDown returns true, so the down event is consumed and later moves
    // reach the detector for fling handling.
    return gestureDetector.onTouchEvent(paramMotionEvent);
  }
}
