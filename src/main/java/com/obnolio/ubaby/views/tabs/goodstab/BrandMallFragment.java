/*
 * Builds the brand mall tab: a top banner, a horizontal strip of recommended shops, and a shop
 * list hosted by BrandMallFragmentView inside a HeaderViewPager. loadData and pull-to-refresh each
 * fire two independent requests, one for banner ads and one for the mall index. Each callback,
 * success or error, calls stopRefreshing, so the spinner ends when whichever request finishes
 * first. bindShops maps the index response into the recommended strip and into BrandMallItem rows.
 * It hands those rows, with the response's "lastid", to BrandMallFragmentView, which then fetches
 * later pages itself. Visibility changes pause or resume the banner's auto-play.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.utils.StatusBarUtil;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideSubjectTitleBean;
import com.obnolio.ubaby.views.tabs.shopping.HeaderViewPager;
import com.obnolio.ubaby.views.tabs.shopping.ScrollableHelper;
import com.obnolio.ubaby.ximalaya.BaseFragment;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandMallFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {

  private SwipeRefreshLayout swipeRefresh;
  protected BrandMallFragmentView brandMallView;
  private RecyclerView recyclerView;
  private HeaderViewPager headerPager;
  private BrandBannerAdWidget bannerAd;
  private View productListView;
  private View emptyView;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.tab_shopping_assistantview_fragment2, container, false);

    initViews(view);
    return view;
  }

  private void initViews(View view) {

    // On API 23 and up, the top bar's height is the status bar height plus 45dp. For example, a
    // 72px status bar plus 45dp at density 3 (135px) gives 207px.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

      View topView = view.findViewById(R.id.bnbn);
      ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
      layoutParams.height = StatusBarUtil.getStatusBarHeight(getContext()) + MiscUtils.dpToPx(45.0F);


    }
    View topMainBackGround = view.findViewById(R.id.topMainBgView);
    //按 720:816 的宽高比适配
    topMainBackGround.getLayoutParams().height = MiscUtils.getScreenWidth() * 816 / 720;

    brandMallView = (BrandMallFragmentView) view.findViewById(R.id.mHotBrandFragmentView);
    headerPager = (HeaderViewPager) view.findViewById(R.id.scrollableLayout2);
    // The header pager coordinates its own scrolling with the brand list view, which returns its
    // inner RecyclerView as the scrollable view.
    headerPager.setCurrentScrollableContainer(brandMallView);
    swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh2);
    swipeRefresh.setColorSchemeColors(0xFF3CD3DB);
    swipeRefresh.setEnabled(true);
    // Pull-to-refresh reloads both the banner and the shops, the same two calls loadData makes.
    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {

        loadAd();
        loadShops();
      }

    });
    headerPager.setOnScrollListener(new HeaderViewPager.OnScrollListener() {
      @Override
      public void onScroll(int currentY, int maxY) {
        // Refresh stays enabled only while currentY is 0, so a downward swipe in a scrolled header
        // is not taken as a refresh. With maxY 0 and currentY 0 the division gives NaN, which is
        // not equal to 0, so refresh is disabled.
        float fraction = currentY / (float) (maxY * 1.0);
        float alpha = fraction;
        if (0 == alpha) {
          swipeRefresh.setEnabled(true);
        } else {
          swipeRefresh.setEnabled(false);
        }

      }
    });


    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    LinearLayoutManager layoutManger = new LinearLayoutManager(getContext());
    // This manager belongs to the recommended-shop strip, not to the brand list, and lays it out
    // sideways.
    layoutManger.setOrientation(LinearLayoutManager.HORIZONTAL);
    recyclerView.setLayoutManager(layoutManger);
    bannerAd = (BrandBannerAdWidget) view.findViewById(R.id.shopping_banner);
    productListView = view.findViewById(R.id.hProductListView);
    emptyView = view.findViewById(R.id.emptyView);

  }


  /**
   * No-op.
   */
  @Override
  public void onTimeUpdate(long timestamp) {

  }


  /**
   * The two requests are independent, so their order does not matter, and neither waits for the
   * other.
   */
  @Override
  protected void loadData() {
    loadAd();
    loadShops();
  }

  @Override
  protected void onVisibilityChanged(boolean isVisible) {
    // bannerAd stays null until initViews runs, so visibility changes before that are ignored.
    if (bannerAd != null) {
      if (isVisible) {
        bannerAd.resumeAutoPlay();
      } else {
        bannerAd.pauseAutoPlay();
      }
    }
  }

  /**
   * Requests ads for the "mall_index" ad space and the current mode from PostUtil. Success shows
   * the banner with the response's "list" array, and an error hides it.
   */
  private void loadAd() {
    HashMap<String, String> paramMap = new HashMap<>();
    paramMap.put("adspace", "mall_index");
    paramMap.put("module", PostUtil.getUbabyMode());
    ApiClient.getInstance().requestAsync("ad@ubabyAD", "getAD", paramMap, new NetConfig.JsonCallback() {

      @Override
      public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, java.lang.InstantiationException, IllegalAccessException, InvocationTargetException {
        bannerAd.setVisibility(View.VISIBLE);
        // optJSONArray yields null when "list" is absent, and that null is passed to the banner as
        // it is.
        bannerAd.loadAds(result.optJSONArray("list"));
        stopRefreshing();
      }

      @Override
      public void onError(JSONObject result, ErrorInfo errorInfo) {
        bannerAd.setVisibility(View.GONE);
        stopRefreshing();
      }
    });
  }

  /**
   * Public counterpart of the visible branch of onVisibilityChanged, with the same null guard.
   */
  public void startBanner() {
    if (null != bannerAd) {
      bannerAd.resumeAutoPlay();
    }
  }

  /**
   * Public counterpart of the hidden branch of onVisibilityChanged.
   */
  public void stopBanner() {
    if (null != bannerAd) {
      bannerAd.pauseAutoPlay();
    }
  }

  /**
   * Requests the mall index with no "lastid", so the result is always the first page. Later pages
   * come from BrandMallFragmentView.
   */
  private void loadShops() {
    ApiClient.getInstance().requestAsync("topic@mall", "index", new NetConfig.JsonCallback() {

      @Override
      public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, java.lang.InstantiationException, IllegalAccessException, InvocationTargetException {

        JSONObject data = result.optJSONObject("data");

        // Without a "data" object, nothing is rebound, so the views keep showing what they had
        // before.
        if (data != null) {
          bindShops(data);
        }
        stopRefreshing();

      }

      @Override
      public void onError(JSONObject result, ErrorInfo errorInfo) {

        stopRefreshing();
      }
    });
  }

  /**
   * Both request callbacks call this. The isRefreshing check makes the second call do nothing once
   * the first has already ended the spinner.
   */
  private void stopRefreshing() {
    if (swipeRefresh.isRefreshing()) {
      swipeRefresh.setRefreshing(false);
    }
  }


  /**
   * Fills two independent sections from one response: "recommendShopList" feeds the horizontal
   * strip and "shopList" feeds the brand list. Each section shows or hides its own view depending
   * on whether its array has entries.
   */
  private void bindShops(JSONObject data) throws JSONException {
    JSONArray recommendshopList = data.optJSONArray("recommendShopList");
    if (recommendshopList != null && recommendshopList.length() > 0) {
      productListView.setVisibility(View.VISIBLE);
      int size = recommendshopList.length();

      ArrayList<HomeGuideSubjectTitleBean> list = new ArrayList<>();
      for (int i = 0; i < size; i++) {

        // getJSONObject throws JSONException for a non-object element, and that exception leaves
        // bindShops and onSuccess before stopRefreshing runs.
        JSONObject shopObj = recommendshopList.getJSONObject(i);
        HomeGuideSubjectTitleBean item = new HomeGuideSubjectTitleBean();
        item.linkUrl = shopObj.optString("linkUrl");
        item.title = shopObj.optString("des");
        item.pic = shopObj.optString("image");
        list.add(item);
      }
      // A new BrandAdapter is built on every bind and replaces the previous one on the
      // RecyclerView.
      BrandAdapter adapter = new BrandAdapter();
      adapter.setItems(list);
      recyclerView.setAdapter(adapter);
      adapter.notifyDataSetChanged();
      adapter.setItemClickListener(new BrandAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View v, HomeGuideSubjectTitleBean item) {
          WebIntent webIntent = new WebIntent(v.getContext());
          webIntent.setTagUrl(item.linkUrl);
          MiscUtils.startNewTask(webIntent);
        }
      });

    } else {
      productListView.setVisibility(View.GONE);

    }



    JSONArray shopList = data.optJSONArray("shopList");

    ArrayList<BrandMallItem> itemList = new ArrayList<>();

    // An absent or empty "shopList" shows the empty view and clears the brand list, resetting its
    // cursor to "".
    if (shopList != null && shopList.length() > 0) {
      emptyView.setVisibility(View.GONE);
      String lastId = data.optString("lastid");
      int size = shopList.length();

      for (int i = 0; i < size; i++) {

        JSONObject jsonObject = shopList.optJSONObject(i);
        BrandMallItem item = new BrandMallItem();
        item.headImage = jsonObject.optString("mallHeadImage");
        item.shopId = jsonObject.optString("shop_id");
        item.description = jsonObject.optString("desc");
        item.englishName = jsonObject.optString("nameUs");
        item.chineseName = jsonObject.optString("nameCn");
        // Only an "isFollow" value of 1 counts as following; a missing key or any other number
        // gives false.
        item.following = jsonObject.optInt("isFollow") == 1;

        //优先商品
        JSONArray prodList = jsonObject.optJSONArray("prodList");


        if (prodList != null && prodList.length() > 0) {
          // Shows at most three products per shop: 5 products give 3, and 2 products give 2.
          // stateType 91 marks a product row.
          int productSize = prodList.length() > 3 ? 3 : prodList.length();
          item.stateType = 91;

          for (int p = 0; p < productSize; p++) {
            JSONObject prodObj = prodList.optJSONObject(p);
            GoodsItem goodsItem = new GoodsItem();
            goodsItem.image = prodObj.optString("prodImage");
            goodsItem.linkUrl = prodObj.optString("prodLinkUrl");
            goodsItem.desc = prodObj.optString("prodDesc");
            goodsItem.salePrice = prodObj.optString("prodSalePrice");
            goodsItem.productUrl = prodObj.optString("prodLinkUrl");
            item.products.add(goodsItem);
          }
          itemList.add(item);

        } else {
          //话题
          JSONArray topicList = jsonObject.optJSONArray("topicList");

          if (topicList != null && topicList.length() > 0) {
            // The same three-item cap applies to topics, and stateType 92 marks a topic row.
            int topicSize = topicList.length() > 3 ? 3 : topicList.length();
            item.stateType = 92;
            for (int t = 0; t < topicSize; t++) {
              JSONObject topicObj = topicList.optJSONObject(t);


              GoodsItem topicItem = new GoodsItem();
              JSONArray picList = topicObj.optJSONArray("picList");
              // Takes the first picture if a "picList" exists. optString(0) on an empty array also
              // yields "".
              topicItem.image = picList != null ? picList.optString(0) : "";
              topicItem.linkUrl = String.format("ubaby://topic/new?id=%s", topicObj.optString("topicId"));
              topicItem.desc = topicObj.optString("title");
              topicItem.nick = topicObj.optString("nick");
              topicItem.likeCount = topicObj.optString("likeCount");
              topicItem.icon = topicObj.optString("icon");
              item.products.add(topicItem);
            }
            itemList.add(item);

          }
        }
      }

      // Passing "lastid" lets the brand list's load-more request continue from where this first
      // page ends.
      brandMallView.setDataList(itemList, lastId);
    } else {
      emptyView.setVisibility(View.VISIBLE);
      brandMallView.setDataList(null, "");

    }
  }


  /**
   * Returns null; the header pager scrolls the brand list view set in initViews instead.
   */
  @Override
  public View getScrollableView() {
    return null;
  }
}
