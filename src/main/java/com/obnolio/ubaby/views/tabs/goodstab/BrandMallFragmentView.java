/*
 * Shows a pull-to-refresh list of BrandMallItem rows through a BrandMallAdapter, and fetches
 * further pages of the mall index on demand. The first page normally arrives through setDataList,
 * which also stores the paging cursor. After that, loadMore and refresh set isRefresh and call
 * requestData. The response callback saves the new "lastid", maps "shopList" into items, and
 * either replaces or appends them according to isRefresh. isRefresh and lastId are shared between
 * the request and its callback, so they are read when the response arrives, not when it was sent.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.tabs.shopping.ScrollableHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandMallFragmentView extends LinearLayout implements ScrollableHelper.ScrollableContainer {

  protected PullToRefreshRecycleView refreshView;

  protected RecyclerView recyclerView;

  /**
   * true means the next response replaces the list, and false means it is appended. It is read in
   * the callback, so the latest refresh or loadMore call wins.
   */
  private boolean isRefresh = true;

  /**
   * Paging cursor taken from the last response's "lastid". It is sent only on load-more requests.
   */
  private String lastId = "";
  protected BrandMallAdapter adapter;

  public BrandMallFragmentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.shopping_tab_newfragment_layout, this, true);
    refreshView = (PullToRefreshRecycleView) findViewById(R.id.pullToRefreshRecycleView);
    // A color of 0 is fully transparent, letting the fragment's background show through.
    refreshView.setBackgroundColor(0);
    recyclerView = refreshView.get();
    // Builds the adapter and listeners once, after refreshView and recyclerView are set, because
    // initList uses both.
    initList();
  }

  public BrandMallFragmentView(Context context) {
    this(context, null);
  }

  public void refresh() {
    isRefresh = true;
    requestData();
  }

  public void loadMore() {
    isRefresh = false;
    requestData();
  }

  /**
   * A refresh sends only "module", while a load-more also sends the stored "lastid".
   */
  private void requestData() {
    List<BasicNameValuePair> paramList = new ArrayList<>();
    String module = PostUtil.getUbabyMode();
    if (!isRefresh) {
      paramList.add(new BasicNameValuePair("lastid", lastId));
    }
    paramList.add(new BasicNameValuePair("module", module));


    ApiClient.getInstance().requestAsync("topic@mall", "index", paramList, new NetConfig.JsonCallback() {

      @Override
      public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {

        JSONObject data = result.optJSONObject("data");

        if (data != null) {
          // Saves the cursor before binding so the next loadMore uses it. It is saved even when
          // "shopList" is empty, and optString gives "" when "lastid" is missing.
          saveLastId(data);
          bindShopList(data);
        } else {
          // A response with no "data" object hands the adapter null, as the error path below also
          // does.
          adapter.addItems((List<BrandMallItem>) null);
        }

      }

      @Override
      public void onError(JSONObject result, ErrorInfo errorInfo) {
        // The error text is only logged; the list's contents and isRefresh are left unchanged.
        adapter.addItems((List<BrandMallItem>) null);
        if (errorInfo != null && !TextUtils.isEmpty(errorInfo.message)) {
          MiscUtils.logMessage(errorInfo.message);
        }

      }
    });
  }

  private void bindShopList(JSONObject data) throws JSONException {
    JSONArray shopList = data.optJSONArray("shopList");

    List<BrandMallItem> itemList = new ArrayList<>();

    if (shopList != null && shopList.length() > 0) {
      int size = shopList.length();

      for (int i = 0; i < size; i++) {

        JSONObject jsonObject = shopList.optJSONObject(i);
        BrandMallItem item = new BrandMallItem();
        item.headImage = jsonObject.optString("mallHeadImage");
        item.shopId = jsonObject.optString("shop_id");
        item.description = jsonObject.optString("desc");
        item.englishName = jsonObject.optString("nameUs");
        item.chineseName = jsonObject.optString("nameCn");
        item.following = jsonObject.optInt("isFollow") == 1;

        //优先商品
        JSONArray prodList = jsonObject.optJSONArray("prodList");


        if (prodList != null && prodList.length() > 0) {
          // Unlike the fragment's first page, later pages keep every product and topic, with no
          // cap at three.
          int productSize = prodList.length();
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
            int topicSize = topicList.length();
            item.stateType = 92;
            for (int t = 0; t < topicSize; t++) {
              JSONObject topicObj = topicList.optJSONObject(t);


              GoodsItem topicItem = new GoodsItem();
              JSONArray picList = topicObj.optJSONArray("picList");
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

    }else{
      // A missing or empty "shopList" becomes a null list. On refresh the adapter is still cleared
      // first.
      itemList=null;
    }

    // Clear and add happen in the same callback, so a refresh swaps the contents in one step.
    if(isRefresh){
      adapter.clearItems();
    }
    adapter.addItems(itemList);

  }


  private void saveLastId(JSONObject data) {
    if (data != null) {
      lastId = data.optString("lastid");
    }
  }

  @Override
  public View getScrollableView() {
    return recyclerView;
  }

  protected void initList() {
    // The null check makes the setup run only once, even if a subclass calls initList again.
    if (adapter == null) {
      adapter = new BrandMallAdapter(getContext());
      refreshView.setLayoutManager(new LinearLayoutManager(getContext()));
      // Reaching the end of the list triggers loadMore, which fetches the page after lastId.
      refreshView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
          BrandMallFragmentView.this.loadMore();
        }
      });
      // Adds a 15dp transparent divider, so rows are separated by gaps only.
      recyclerView.addItemDecoration(new ListDividerDecoration.Builder(getContext()).setHeight(MiscUtils.dpToPx(15.0F)).setColor(ContextCompat.getColor(getContext(), R.color.transparent)).build());
      refreshView.setAdapterWithLoading(adapter);
      // Customizes the empty view: the icon is hidden, the text is blanked, and the supplement
      // view is shown. Tapping the view runs refresh, which reloads from the first page.
      refreshView.setEmptyViewCallback(new EmptyViewCallback() {
        @Override
        public void onEmptyView(View view) {
          super.onEmptyView(view);
          view.findViewById(R.id.list_empty_icon).setVisibility(View.GONE);
          TextView tv = (TextView) view.findViewById(R.id.list_empty_text);
          tv.setText("");
          view.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
          view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              BrandMallFragmentView.this.refresh();
            }
          });
        }

        @Override
        public void onLoadingView(View view) {
          super.onLoadingView(view);
        }


      });
      // Taps do nothing, and long clicks return false, so they are not consumed.
      adapter.setOnItemClickListener(new ItemClickListener() {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {

        }

        @Override
        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
          return false;
        }
      });
    }
  }


  /**
   * Replaces the contents and the cursor together. The fragment passes null and "" when the first
   * page has no shops.
   */
  public void setDataList(List<BrandMallItem> itemList, String lastId) {
    this.lastId = lastId;
    adapter.clearItems();
    adapter.addItems(itemList);
  }
}
