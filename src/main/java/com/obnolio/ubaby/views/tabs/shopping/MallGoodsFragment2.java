/*
 * Loads a paged, filterable list of mall entries for one top-level type id and shows it under four
 * filter headers. Tapping a header disables it and opens ShoppingConditionActivity for result
 * (request 101); the returned choice sets typeIds and typeName, updates header highlighting and
 * reloads the first page. Every request sends the current filter plus the user status read in
 * onCreate, and parsePage copies the page index, filter and type id back from each response, so
 * the server's echo becomes the state for the next request. Entries with category_id "5" or "6"
 * become ProductTryBean cards and the rest HomeGuideListBean rows; tapping either opens its link
 * in a web page.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.OnItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.newshopmall.ProductTryBean;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城专场列表
 */
public class MallGoodsFragment2 extends TabGoodsPagerFragment implements View.OnClickListener, ScrollableHelper.ScrollableContainer {
  /**
   * True makes the next parsed page replace the list, false appends it; set before loadData and
   * read in the async callback.
   */
  private boolean isPullDown = true;
  private String nextPage = "";
  /**
   * User status from ForumUtil, read once in onCreate and sent as "module" on every request.
   */
  private String module;
  private HeaderViewPager scrollableLayout;
  private LinearLayout conditionLl;
  private LinearLayout conditionLl1;
  private LinearLayout conditionLl2;
  private LinearLayout conditionLl3;
  private LinearLayout conditionLl4;

  private TextView titleConditionTv1;
  private TextView titleConditionTv2;
  private TextView titleConditionTv3;
  private TextView titleConditionTv4;

  /**
   * Index 0–3 of the tapped filter header, -1 before any tap; after a result it holds the returned
   * position, which may be negative.
   */
  private int cuurentIndex = -1;
  /**
   * Current filter values; set from the condition result, cleared on a -2 result, and overwritten
   * by parsePage after every successful response.
   */
  private String typeName = "";
  private String typeIds = "";
  private String lateralNavigationId;
  /**
   * Header currently drawn as selected; -1 or -2 means none, and those values fall outside every
   * case of setConditoionStyle.
   */
  private int lastSelectedIndex = -1;

  public static MallGoodsFragment2 newInstance() {
    return new MallGoodsFragment2();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    module = ForumUtil.getUserStatus();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.shopping_tab_other_fragment_layout, container, false);
    mPullToRefreshRecycleView = (PullToRefreshRecycleView) view.findViewById(R.id.pullToRefreshRecycleView);
    scrollableLayout = (HeaderViewPager) view.findViewById(R.id.scrollableLayout);
    conditionLl = (LinearLayout) view.findViewById(R.id.ll_condition);
    conditionLl1 = (LinearLayout) view.findViewById(R.id.ll_condition1);
    conditionLl2 = (LinearLayout) view.findViewById(R.id.ll_condition2);
    conditionLl3 = (LinearLayout) view.findViewById(R.id.ll_condition3);
    conditionLl4 = (LinearLayout) view.findViewById(R.id.ll_condition4);
    titleConditionTv1 = (TextView) view.findViewById(R.id.tv_condition_title1);
    titleConditionTv2 = (TextView) view.findViewById(R.id.tv_condition_title2);
    titleConditionTv3 = (TextView) view.findViewById(R.id.tv_condition_title3);
    titleConditionTv4 = (TextView) view.findViewById(R.id.tv_condition_title4);
    conditionLl1.setOnClickListener(this);
    conditionLl2.setOnClickListener(this);
    conditionLl3.setOnClickListener(this);
    conditionLl4.setOnClickListener(this);
    resetListAdapter();
    // Registers this fragment as the scrollable part of the header pager, which asks
    // getScrollableView for the list.
    scrollableLayout.setCurrentScrollableContainer(this);
    mRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
        // Guide rows send an analytics event keyed by the row id (0L is passed as the default when
        // parsing it) and open link_url; try/sale cards open their detail url.
        if (o != null) {
          if (o instanceof HomeGuideListBean) {
            UbabyAnalystics.getInstance().sendEvent(Misc.parseLong(((HomeGuideListBean) o).id, 0L),
                new String[]{getContext().getClass().getSimpleName(),
                        UbabyAnalystics.KEY_EVENT.ShoppingGuide_PickList_ID.getTotalEvent()});
            WebIntent intent = new WebIntent(view.getContext());
            intent.setTagUrl(((HomeGuideListBean) o).link_url);
            Misc.startActivity(intent);
          }else if(o instanceof ProductTryBean){
            WebIntent intent = new WebIntent(ApplicationManager.getContext());
            intent.setTagUrl(((ProductTryBean) o).getDetailUrl());
            Misc.startActivity(intent);
          }
        }
      }

      @Override
      public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
        return false;
      }
    });
    return view;
  }

  @Override
  public void onClick(View v) {
    // Headers 1–4 map to indices 0–3, each with its own analytics event; other view ids leave
    // cuurentIndex as it was.
    switch (v.getId()) {
      case R.id.ll_condition1:
        cuurentIndex = 0;
        UbabyAnalystics.getInstance().sendEvent(new String[]{getClass().getSimpleName(),
                UbabyAnalystics.KEY_EVENT.ShoppingGuide_Navigation_Brand.getTotalEvent()});
        break;
      case R.id.ll_condition2:
        cuurentIndex = 1;
        UbabyAnalystics.getInstance().sendEvent(new String[]{getClass().getSimpleName(),
                UbabyAnalystics.KEY_EVENT.ShoppingGuide_Navigation_type.getTotalEvent()});
        break;
      case R.id.ll_condition3:
        cuurentIndex = 2;
        UbabyAnalystics.getInstance().sendEvent(new String[]{getClass().getSimpleName(),
                UbabyAnalystics.KEY_EVENT.ShoppingGuide_Navigation_Channel.getTotalEvent()});
        break;
      case R.id.ll_condition4:
        cuurentIndex = 3;
        UbabyAnalystics.getInstance().sendEvent(new String[]{getClass().getSimpleName(),
                UbabyAnalystics.KEY_EVENT.ShoppingGuide_Navigation_Category.getTotalEvent()});
        break;
    }
    // The tapped header stays unclickable while the condition screen is open, so repeated taps do
    // not start it again; the result handler re-enables it.
    setClickable(cuurentIndex, false);
    showCoditionLayout();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 101:
        // Runs before dealRresult overwrites cuurentIndex, so it re-enables the header that was
        // tapped.
        hideCoditionLayout();
        dealRresult(data);
        break;
    }
  }

  /**
   * Applies the condition screen's choice. Example: header 1 tapped, result positionstrkey 2 with
   * non-empty ids gives header at lastSelectedIndex plain, header 2 highlighted, header 1
   * clickable again, then a first-page reload.
   */
  private void dealRresult(Intent intent) {
    // Keeps the tapped header index, since cuurentIndex is replaced by the returned position
    // below.
    int cacheIndex = cuurentIndex;
    if (intent == null) {
      setClickable(cacheIndex, true);
    } else {
      cuurentIndex = intent.getIntExtra("positionstrkey", -1);
      if (cuurentIndex < 0) {
        setClickable(cacheIndex, true);
        // -2 clears the filter and the highlight and reloads; any other negative result only
        // restores clickability and reloads nothing.
        if (cuurentIndex == -2) {
          typeIds = "";
          typeName = "";
          setConditoionStyle(lastSelectedIndex, false);
          lastSelectedIndex = cuurentIndex;
          refreshData();
        }
      } else {
        typeIds = intent.getStringExtra("conditonid_selected");
        typeName = intent.getStringExtra("conditontype_selected");

        // Highlighting moves only when ids were chosen, but the list reloads either way with
        // whatever typeIds and typeName came back, possibly null.
        if (!TextUtils.isEmpty(typeIds)) {
          setConditoionStyle(lastSelectedIndex, false);
          setConditoionStyle(cuurentIndex, true);
          lastSelectedIndex = cuurentIndex;
        }
        setClickable(cacheIndex, true);
        refreshData();
      }
    }
  }

  /**
   * Maps index 0–3 to a header title; any other index changes nothing.
   */
  private void setConditoionStyle(int cuurentIndex, boolean isShowSelected) {
    switch (cuurentIndex) {
      case 0:
        setTextColor(titleConditionTv1, isShowSelected);
        break;
      case 1:
        setTextColor(titleConditionTv2, isShowSelected);
        break;
      case 2:
        setTextColor(titleConditionTv3, isShowSelected);
        break;
      case 3:
        setTextColor(titleConditionTv4, isShowSelected);
        break;
    }
  }

  private void setTextColor(TextView tv, boolean isShowSelected) {
    if (isShowSelected) {
      tv.setTextColor(getResources().getColorStateList(R.color.ubaby_3cd3db));
    } else {
      tv.setTextColor(getResources().getColorStateList(R.color.gray_3));
    }
  }

  private void hideCoditionLayout() {
    setClickable(cuurentIndex, true);
  }

  /**
   * Starts the condition screen with the bar's position, the tapped index, the type id and the
   * current filter so it can show the existing selection.
   */
  private void showCoditionLayout() {
    Intent intent = new Intent(getContext(), ShoppingConditionActivity.class);
    int[] locations = new int[2];
    conditionLl.getLocationOnScreen(locations);
    Rect outRect = new Rect();
    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
    // Bar offset below the visible window frame top, e.g. bar at screen y 300 with the frame
    // starting at 75 sends 225.
    intent.putExtra("ystringkey", locations[1] - outRect.top);
    intent.putExtra("positionstrkey", cuurentIndex);
    intent.putExtra("first_type_id_key", lateralNavigationId);
    intent.putExtra("conditonid_selected", typeIds);
    intent.putExtra("conditontype_selected", typeName);
    startActivityForResult(intent, 101);
    // Applies the fade-in transition immediately after the activity starts.
    getActivity().overridePendingTransition(R.anim.enter_alpha, R.anim.exit_alpha_null);
  }

  /**
   * Indices outside 0–3 are ignored, so a negative cached index leaves all headers as they are.
   */
  private void setClickable(int index, boolean clickable) {
    switch (index) {
      case 0:
        conditionLl1.setClickable(clickable);
        break;
      case 1:
        conditionLl2.setClickable(clickable);
        break;
      case 2:
        conditionLl3.setClickable(clickable);
        break;
      case 3:
        conditionLl4.setClickable(clickable);
        break;
    }
  }

  @Override
  public void update(String id) {
    this.lateralNavigationId = id;
    isPullDown = true;
    loadData(lateralNavigationId);
  }

  //刷新
  @Override
  public void refreshData() {
    isPullDown = true;
    loadData(lateralNavigationId);
  }

  @Override
  public void loadMoreData() {
    isPullDown = false;
    loadData(lateralNavigationId);
  }

  /**
   * Filter values go on every request, even when empty; only load-more adds "pageIndex" from the
   * last response.
   */
  public void loadData(String lateralNavigationId) {
    List<BasicNameValuePair> param = new ArrayList<>();
    param.add(new BasicNameValuePair("firstTypeId", lateralNavigationId));
    param.add(new BasicNameValuePair("module", module));
    param.add(new BasicNameValuePair("typeIds", typeIds));
    param.add(new BasicNameValuePair("typeName", typeName));
    if (!isPullDown) {
      param.add(new BasicNameValuePair("pageIndex", nextPage));
    }
    PeriodAPI.getInstance().apiAsync("topic@indexSubjectNew", "getConditionList", param, new BasicNetWork.JsonCallBack() {
      @Override
      public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, Fragment.InstantiationException, IllegalAccessException, InvocationTargetException {
        parsePage(json);
        if (json != null) {
          // This endpoint returns its entries under "list", and the parsing below runs only when
          // the response object is non-null.
          JSONArray arr = json.getJSONArray("list");
          if (arr != null && arr.length() >= 0) {
            parseSpecialList(arr);
          } else {
            mRecyclerAdapter.addItems(null);
          }
        }
      }

      @Override
      public void onError(JSONObject json, ApiModel err) {
        if (mRecyclerAdapter != null) {
          mRecyclerAdapter.addItems(null);
          if (err != null && !TextUtils.isEmpty(err.errdesc)) {
            Misc.alert(err.errdesc);
          }
        }
      }
    });
  }

  /**
   * Besides the page index, the response's filter and type id replace the local ones, so the next
   * request, including load-more, uses what the server returned.
   */
  private void parsePage(JSONObject json) {
    if (json != null) {
      nextPage = json.optString("pageIndex");
      typeName = json.optString("typeName");
      typeIds = json.optString("typeIds");
      lateralNavigationId = json.optString("firstTypeId");
    }
  }

  /**
   * Builds cards by category_id, then clears or appends according to isPullDown; an empty array
   * gives null, as in the single-type list.
   */
  private void parseSpecialList(JSONArray arr) throws JSONException {
    //解析列表
    ArrayList<ViewStateProvider> dataList = new ArrayList<>();
    int length = arr.length();
    if (length > 0) {
      for (int i = 0; i < length; i++) {
        JSONObject obj = arr.getJSONObject(i);
        String prod_type = obj.optString("prod_type");
        String category_id = obj.optString("category_id");
        // Try card: state type 2, price prefixed with a reference-price label, image at half
        // height, e.g. 720×360 for width 720.
        if ("5".equals(category_id)) {//试用
          ProductTryBean item = new ProductTryBean();
          item.setDetailUrl(obj.optString("link_url"));
          item.setSubTitle(obj.optString("subtitle"));
          item.setExpNum(obj.optString("exp_num"));
          item.setTitle(obj.optString("title"));
          item.setStateType(2);
          item.position = 1;
          item.setPrice("参考价" + obj.optString("price"));
          item.setImagePath(PICOSSUtils.getThumbUrl(obj.optString("pic_path"), imgMaxWidth, imgMaxWidth/2, true));
          dataList.add(item);
        } else if ("6".equals(category_id)) {//抢购
          ProductTryBean item = new ProductTryBean();
          item.setDetailUrl(obj.optString("link_url"));
          item.setSubTitle(obj.optString("subtitle"));
          item.setExpNum(obj.optString("exp_num"));
          item.setTitle(obj.optString("title"));
          item.setStateType(5);
          item.position = 1;
          item.setPrice(obj.optString("price"));
          item.setBeginDate(Misc.dateFormat(obj.optLong("begin_date"), "MM.dd"));
          item.setEndDate(Misc.dateFormat(obj.optLong("end_date"), "MM.dd"));
          item.setApplyNum(obj.optString("exp_persion_num"));
          item.setConditionStr(obj.optString("exp_rule"));
          item.setImagePath(PICOSSUtils.getThumbUrl(obj.optString("pic_path"), imgMaxWidth, imgMaxWidth/2, true));
          dataList.add(item);
        }else{
          HomeGuideListBean item = new HomeGuideListBean();
          // Same row kind mapping as the single-type list: prod_type "1" with category "2" gives
          // 2, prod_type "3" gives 3, otherwise 1.
          if ("1".equals(prod_type) && "2".equals(category_id)) {
            item.type_id = 2;
          } else if ("3".equals(prod_type)) {
            item.type_id = 3;
          } else {
            item.type_id = 1;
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
          item.pic = PICOSSUtils.getThumbUrl(obj.optString("pic_path"), imgMaxWidth, imgMaxWidth, true);
          item.user_img = obj.optString("user_img");
          item.channelName = obj.optString("channelName");
          // optInt gives 0 when "isFreeShipping" is absent or not numeric.
          item.freeFlag = obj.optInt("isFreeShipping");
          dataList.add(item);
        }
      }
    } else {
      dataList = null;
    }
    // Only a first-page load clears the adapter, so a load-more page is added after the existing
    // rows.
    if (isPullDown) {
      mRecyclerAdapter.clearItems();
    }
    mRecyclerAdapter.addItems(dataList);
  }

  /**
   * The header pager uses this view to decide scroll handover between the header and the list.
   */
  @Override
  public View getScrollableView() {
    return mRecyclerView;
  }
}
