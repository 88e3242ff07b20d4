/*
 * Shows a pull-to-refresh list of shopping topic entries for one side-navigation id, fetched page
 * by page from the topic@indexSubject getLateralNavigationList call. A call to update or a
 * swipe-down clears the rows and asks for the first page, and a pull-up asks for the next page.
 * Every response goes through loadData's callback, which stores the paging cursor, turns each JSON
 * entry into a HomeGuideListBean with a view provider and refreshes the adapter. dataList is
 * handed to the adapter's constructor, and each change to it here is followed by
 * notifyDataSetChanged. onCreateView must run before any pull or response, since those use the
 * views it sets up.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.NSpecialAdvertViewProvider;
import com.obnolio.ubaby.activity.newshopmall.NSpecialTabViewProvider;
import com.obnolio.ubaby.activity.newshopmall.NSpecialTryViewProvider;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;
import com.obnolio.ubaby.views.userself.MRecycleView.PullToRecyclerLinearAdapter;
import com.obnolio.ubaby.views.userself.MRecycleView.PullToRefreshRecycleView;
import com.obnolio.ubaby.views.userself.OnItemClick;
import com.obnolio.ubaby.views.userself.OnTabRefreshListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingGoodsFragment extends TabGoodsPagerFragment implements OnTabRefreshListener {

  /**
   * Id of the side-navigation tab whose list is shown; it is set by update and sent with every
   * request, and stays null until the first update.
   */
  private String lateralNavigationId;

  /**
   * Rows for the adapter in display order; every entry added here is a HomeGuideListBean, which
   * the click handler relies on when it casts.
   */
  public ArrayList<ViewStateProvider> dataList = new ArrayList<>();

  /**
   * View provider classes handed to the adapter; they are exactly the three classes that
   * parseSpecialList assigns to items.
   */
  public ArrayList<Class<? extends IViewProvider>> providers = new ArrayList<>();
  private SwipeRefreshLayout swipeRefreshLayout;
  private PullToRefreshRecycleView refreshRecycleView;
  private PullToRecyclerLinearAdapter linearAdapter;
  /**
   * Pixel width requested for thumbnails, fixed once when the class loads as screen width minus
   * Misc.dip2px(20); with a 1080-wide screen and 60 from dip2px it is 1020, so thumbnails are
   * asked for at 1020 by 510.
   */
  private static final int imgMaxWidth = Misc.getScreenWidth() - Misc.dip2px(20);

  /**
   * True when the next request loads the first page without paging parameters; false for a pull-up
   * that continues from refreshTime and nextPage.
   */
  private boolean isPullDown = true;
  // 翻页参数 刷新时刷新时刻
  private String refreshTime = "";
  // 翻页参数
  private String nextPage = "";

  /**
   * Creates the fragment without arguments; the navigation id arrives later through update.
   */
  public static ShoppingGoodsFragment newInstance() {
    ShoppingGoodsFragment fragment = new ShoppingGoodsFragment();
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.special_tab_view, container, false);
    providers.add(NSpecialTabViewProvider.class);
    providers.add(NSpecialTryViewProvider.class);
    providers.add(NSpecialAdvertViewProvider.class);

    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
    refreshRecycleView = (PullToRefreshRecycleView) view.findViewById(R.id.recyclerView);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    refreshRecycleView.setLayoutManager(layoutManager);
    linearAdapter = new PullToRecyclerLinearAdapter(providers, getContext(), dataList);
    refreshRecycleView.setAdapter(linearAdapter);

    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        onPullDownRefresh();
      }
    });
    linearAdapter.setOnItemClick(new OnItemClick() {
      @Override
      public void OnItemClickListen(int position) {
        // Adapter positions count the header rows, so the header count is subtracted to index
        // dataList; with two headers, position 5 opens dataList entry 3.
        int headCount = refreshRecycleView.getHeadCount();
        WebIntent intent = new WebIntent(getContext());
        intent.setTagUrl(((HomeGuideListBean) dataList.get(position - headCount)).link_url);
        Misc.startActivity(intent);
      }
    });
    refreshRecycleView.setRefreshListener(this);

    return view;
  }

  @Override
  public void update(String id) {
    // Switches to another navigation id, empties the list and loads its first page; linearAdapter
    // is null until onCreateView runs, hence the check below.
    lateralNavigationId = id;
    isPullDown = true;
    dataList.clear();
    if (linearAdapter != null) {
      linearAdapter.notifyDataSetChanged();
    }
    loadData(lateralNavigationId);
  }

  @Override
  public void refreshData() {

  }

  @Override
  public void loadMoreData() {

  }

  @Override
  public void onPullDownRefresh() {
    // The rows are cleared at once, so the list stays empty while the first page loads.
    isPullDown = true;
    dataList.clear();
    linearAdapter.notifyDataSetChanged();
    loadData(lateralNavigationId);

  }

  @Override
  public void onPullUpRefresh() {
    // Current rows are kept and the response is appended to them.
    isPullDown = false;
    loadData(lateralNavigationId);
  }


  public void loadData(String lateralNavigationId) {

    List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
    param.add(new BasicNameValuePair("lateralNavigationId", lateralNavigationId));
    // Only follow-up pages send the cursor that parsePage stored from the previous response.
    if (!isPullDown){
      param.add(new BasicNameValuePair("refreshTime", refreshTime));
      param.add(new BasicNameValuePair("nextPage", nextPage));
    }

    PeriodAPI.getInstance().apiAsync("topic@indexSubject", "getLateralNavigationList", param, new BasicNetWork.JsonCallBack() {
      @Override
      public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        // Both the swipe spinner and the pull-up loading flag are stopped before parsing, so a
        // parse exception does not leave them set.
        swipeRefreshLayout.setRefreshing(false);
        refreshRecycleView.setIsLoading(false);
        linearAdapter.setEmptyVisible(false);

        // The cursor is taken from every response, whether first page or not.
        parsePage(json);

        JSONArray arr = json.getJSONArray("data");
        if (arr != null && arr.length() > 0) {

          parseSpecialList(arr);

        } else {
          // With no new entries, an empty list shows the empty-tab message, while a list that
          // already has rows sets footer text mode 1 instead.
          if (dataList.size() == 0) {
            linearAdapter.setEmptyVisible(true, Misc.getStrValue(R.string.shopping_tab_empty));
          } else {
            linearAdapter.setFootText(1);
          }
        }

        linearAdapter.notifyDataSetChanged();
      }

      @Override
      public void onError(JSONObject json, ApiModel err) {
        // A null json only logs a resource message and leaves the list untouched; an error that
        // carries a body turns on the empty state with the empty-tab message.
        if (json == null) {
          Misc.logResource(R.string.public_refresh_net_err);
        } else {
          linearAdapter.setEmptyVisible(true, Misc.getStrValue(R.string.shopping_tab_empty));
          linearAdapter.notifyDataSetChanged();
        }
        // Both loading indicators are reset on either path, as in onSuccess.
        swipeRefreshLayout.setRefreshing(false);
        refreshRecycleView.setIsLoading(false);
      }
    });
  }

  private void parsePage(JSONObject json) {

    if (json != null) {

      // optString yields an empty string for an absent key, so a response without a cursor clears
      // the stored one rather than keeping the old value.
      nextPage = json.optString("nextPage");
      refreshTime = json.optString("refreshTime");

    }
  }


  private void parseSpecialList(JSONArray arr) throws JSONException {

    int length = arr.length();
    for (int i = 0; i < length; i++) {

      JSONObject obj = arr.getJSONObject(i);
      HomeGuideListBean item = new HomeGuideListBean();

      String prod_type = obj.optString("prod_type");
      String category_id = obj.optString("category_id");
      // Prod_type "1" with category_id "2" gives the try provider, and prod_type "3" gives the
      // advert provider whatever the category. Anything else, including missing fields read as
      // empty strings, gives the tab provider; for example "1" with category "5" falls to the tab
      // provider.
      if ("1".equals(prod_type) && "2".equals(category_id)) {
        //试用商品
        item.viewProvider = NSpecialTryViewProvider.class;
      } else if ("3".equals(prod_type)) {
        //广告类
        item.viewProvider = NSpecialAdvertViewProvider.class;
      } else {
        item.viewProvider = NSpecialTabViewProvider.class;
      }
      item.isHomePage = true;
      item.prod_type = prod_type;
      item.category_id = category_id;
      item.link_url = obj.optString("link_url");
      item.sawNum = obj.optString("view_count");
      item.title = obj.optString("title");
      item.subTitle = obj.optString("subtitle");
      item.author = obj.optString("nick");
      item.favourCount = obj.optString("fav_count");
      item.stage = obj.optString("stage");
      item.id = obj.optString("uid");
      // Every picture URL goes through PICOSSUtils.getThumbUrl with imgMaxWidth by half of it, so
      // all rows ask for the same 2:1 size.
      item.pic = PICOSSUtils.getThumbUrl(obj.optString("pic_path"), imgMaxWidth, imgMaxWidth/2, true);
      item.user_img = obj.optString("user_img");
      dataList.add(item);
    }

  }

  @Override
  public void onDestroy() {
    // Glide's memory cache is cleared before the fragment's own teardown runs.
    Glide.get(getContext()).clearMemory();
    super.onDestroy();
  }

  @Override
  public View getScrollableView() {
    return refreshRecycleView;
  }
}
