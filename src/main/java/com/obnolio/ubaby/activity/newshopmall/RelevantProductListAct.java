/*
 * Shows products in a two-column staggered grid, in one of two modes picked by the productSource
 * intent extra. When it is 1, the list comes from "topic@indexSubjectNew"/"getCabbageList" and
 * supports pull-to-refresh, load-more through the nextPage/refreshTime cursors, and a sort popup
 * that sets orderType. For any other value, one request fetches the products of the topic given by
 * special_type_id, and refresh and load-more are disabled. Both paths pass the response to
 * parseProducts, which builds ProductModel items and clears the adapter first only when isRefresh
 * is set. Tapping a product opens its linkUrl in a WebIntent, or the product detail screen by id
 * when there is no link.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.dayima.v2.model.PictureModel;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.productdetail.ProductNewDetailActivity;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelevantProductListAct extends Main implements View.OnClickListener, AdapterView.OnItemClickListener{
    protected ShoppingAdapter adapter;
    PullToRefreshRecycleView recyclerView;
    private String topicId;
    private String nextPage;
    private String refreshTime;
    ItemPopupWindow sortPopup;
    private boolean isRefresh=true;
    /**
     * Sent only by the productSource 1 request; onItemClick replaces it with the title of the
     * chosen sort item.
     */
    private String orderType = "dateDesc";//dateDesc = 默认,priceAsc = 价格低到高,priceDesc = 价格高到低,favCount = 收藏数
    /**
     * 1 selects the paged sorted list, and any other value, including the default 0 when the extra
     * is missing, selects the topic list.
     */
    private int productSource = 0;
    /**
     * onItemClick indexes this list by the popup row position, so the order built in onCreate is
     * the order of the sort choices.
     */
    public ArrayList<UserCenterItem> sortItems = new ArrayList<UserCenterItem>();
    private String specialType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productSource = getIntent().getIntExtra("productSource",0);
        topicId = getIntent().getStringExtra("special_type_id");
        if (productSource == 1) {
            setTitleBar(true,"白菜价专区");
            // Builds four sort entries: the title holds the orderType value sent to the server,
            // and the subtitle holds the label shown to the user.
            for (int i = 0; i < 4; i++) {
                UserCenterItem item = new UserCenterItem();
                if (i == 0) {
                    item.setTitle("dateDesc");
                    item.setSubTitle("默认");
                } else if (i == 1) {
                    item.setTitle("priceAsc");
                    item.setSubTitle("价格低到高");
                } else if (i == 2) {
                    item.setTitle("priceDesc");
                    item.setSubTitle("价格高到低");
                } else if (i == 3) {
                    item.setTitle("favCount");
                    item.setSubTitle("收藏数");
                }
                sortItems.add(item);
            }
            // The title bar's right button is captured here so the popup can be anchored below it
            // when the button is tapped.
            final View rightButton = findViewById(R.id.title_right_btn);
            setRightButton(R.drawable.buy_commodity_sort, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is created lazily on the first tap and then reused; this activity
                    // is passed as its item click listener, so row taps arrive in onItemClick.
                    if (sortPopup == null) {
                        sortPopup = new ItemPopupWindow(RelevantProductListAct.this, null, sortItems, RelevantProductListAct.this);
                    }
                    sortPopup.showBelowView(rightButton);

                }
            });
        } else {
            setTitleBar(true,"相关商品");
            // Logs the topic goods-list page view for the topic id, with 0L passed as the fallback
            // for an id that does not parse.
            PageTracker.getInstance().track(MiscUtils.parseLongOr(topicId, 0L),
                    new String[]{getActivityContext().getClass().getSimpleName(), PageTracker.TrackEvent.Shopping_TopicDetail_GoodsList.toKey()});
        }
        specialType = getIntent().getStringExtra("special_type");
        // initViews must run before reload, because both response callbacks use the adapter it
        // creates.
        initViews();
        reload();
    }
    private void loadMore() {
        isRefresh=false;
        if (productSource == 1) {
            loadCabbageList();
        } else {
            loadTopicProducts();
        }

    }

    private void reload() {
        isRefresh=true;
        // Empty strings count as absent in loadCabbageList, so the first page is requested; the
        // topic request ignores both cursors.
        nextPage = "";
        refreshTime = "";
        if (productSource == 1) {
            loadCabbageList();
        } else {
            loadTopicProducts();
        }
    }

    private void initViews(){
        recyclerView =  (PullToRefreshRecycleView) findViewById(R.id.pullToRefreshRecycleView);
        // Clears the inner RecyclerView's item animator, so items are added and removed without
        // animation.
        recyclerView.get().setItemAnimator(null);
        adapter = new ShoppingAdapter(getActivityContext());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        // Only the sorted list gets paging and refresh listeners; the topic list is loaded once,
        // and its listeners are set to null.
        if (productSource == 1) {
            recyclerView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });
            recyclerView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    reload();
                }
            });
            recyclerView.setAdapterWithLoading(adapter);
        }else {
            recyclerView.setLoadMoreListener(null);
            recyclerView.setRefreshListener(null);
            recyclerView.setAdapter(adapter);
        }
        recyclerView.setEmptyViewCallback(new EmptyViewCallback() {

            @Override
            public void onErrorView(View emptyView) {
                super.onErrorView(emptyView);
                ((TextView) emptyView.findViewById(R.id.list_empty_text)).setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
                emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the error view reloads from the first page in whichever mode is
                        // active.
                        reload();
                    }
                });
            }

            @Override
            public void onEmptyView(View emptyView) {
                super.onEmptyView(emptyView);
                ((TextView) emptyView.findViewById(R.id.list_empty_text)).setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
            }
        });
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object data, int type) {
                return false;
            }
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object data, int type) {
                if(data == null){
                    return;
                }
                if(data instanceof ProductModel){
                    ProductModel product = (ProductModel) data;
                    // optString in parseProducts yields an empty string when link_url is missing,
                    // so such products open the detail screen with their id.
                    if (!TextUtils.isEmpty(product.linkUrl)){
                        WebIntent intent = new WebIntent(getActivityContext());
                        intent.setTagUrl(product.linkUrl);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(ApplicationManager.getContext(), ProductNewDetailActivity.class);
                        intent.putExtra("productId",product.id);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    public void loadTopicProducts(){
        List<BasicNameValuePair> list=new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("topic_id", topicId));
        ApiClient.getInstance().requestAsync("topic@topic", "getProdListByTopic", list, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                parseProducts(json);
            }

            @Override
            public void onError(JSONObject json, ErrorInfo errorInfo) {
                adapter.addItems((List<ViewStateProvider>)null);
                if(errorInfo!=null && !TextUtils.isEmpty(errorInfo.message)){
                    MiscUtils.logMessage(errorInfo.message);
                }
            }
        });
    }

    /**
     * 获取白菜价专区商品列表
     */
    public void loadCabbageList(){
        List<BasicNameValuePair> list=new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("orderType", orderType));
        // Each cursor is sent only when non-empty, so a reload sends just orderType.
        if(!TextUtils.isEmpty(refreshTime)){
            list.add(new BasicNameValuePair("refreshTime",refreshTime));
        }
        if(!TextUtils.isEmpty(nextPage)){
            list.add(new BasicNameValuePair("nextPage",nextPage));
        }
        ApiClient.getInstance().requestAsync("topic@indexSubjectNew", "getCabbageList", list, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // The cursors are saved before parsing, so the next loadMore continues from here;
                // if either key is missing, JSONException skips parseProducts for this page.
                nextPage = json.getString("nextPage");
                refreshTime = json.getString("refreshTime");
                parseProducts(json);
            }

            @Override
            public void onError(JSONObject json, ErrorInfo errorInfo) {
                adapter.addItems((List<ViewStateProvider>)null);
                if(errorInfo!=null && !TextUtils.isEmpty(errorInfo.message)){
                    MiscUtils.logMessage(errorInfo.message);
                }
            }
        });
    }

    public void parseProducts(JSONObject object) throws JSONException  {
        ArrayList<ViewStateProvider> result = new ArrayList<ViewStateProvider>();
        JSONArray array = object.getJSONArray("data");
        int len=array.length();
        if(len>0){
            for(int i=0;i<len;i++){
                ProductModel bean = new ProductModel();
                JSONObject obj = array.getJSONObject(i);
                // title takes priority over name; when neither is present, the title keeps the
                // model's default.
                if(obj.has("title")){
                    bean.title =obj.getString("title");
                }else if(obj.has("name")){
                    bean.title =obj.getString("name");
                }
                // fav_count_str, price and id are read with getString, so one entry missing any of
                // them throws JSONException and drops the whole page.
                bean.saveNum = obj.getString("fav_count_str");
                bean.productPrice = obj.getString("price");
                // Every product gets the same view provider class and stateType 10, whichever
                // endpoint it came from.
                bean.viewProvider = ProductViewProvider.class;
                bean.id = obj.getString("id");
                if (obj.has("brand")){
                    bean.productBand = obj.getString("brand");
                }
                PictureModel pictureModel = new PictureModel();
                // imagePath takes priority over img_path; with neither present, the picture model
                // is attached without originalPic.
                if (obj.has("imagePath")){
                    pictureModel.originalPic = obj.getString("imagePath");
                }else if (obj.has("img_path")) {
                    pictureModel.originalPic = obj.getString("img_path");
                }
                // isFreeshipping falls back to 0 when the key is absent.
                bean.isFreeshipping = obj.optInt("isFreeshipping",0);
                bean.mPictureModel = pictureModel;
                bean.stateType = 10;
                bean.linkUrl = obj.optString("link_url");
                result.add(bean);
            }
        }else {
            // An empty page hands addItems null, the same value the error callbacks pass.
            result = null;
        }
        // A reload replaces the list, while loadMore appends to it.
        if(isRefresh){
            adapter.clearItems();
        }
        adapter.addItems(result);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        // Drops the popup reference so the next screen instance creates its own.
        sortPopup = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A tap with no popup present is ignored; otherwise the popup closes before the new order
        // is applied.
        if (sortPopup != null){
            sortPopup.dismiss();
        }else {
            return;
        }
        // E.g. tapping row 1 marks it as selected, sets orderType to "priceAsc", and reload()
        // clears the cursors, so the list is replaced by the first page in ascending price order.
        UserCenterItem mUserCenterItem = sortItems.get(position);
        sortPopup.setSelectedIndex(position);
        sortPopup.refresh();
        orderType = mUserCenterItem.getTitle();
        reload();
    }
}
