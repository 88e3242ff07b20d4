/*
 * Shows a paged, pull-to-refresh list of shopping topic entries for one side-navigation id inside
 * a LinearLayout-based view, building all its views in the constructor so update can run right
 * after construction. A call to update or a swipe-down requests the first page, and a pull-up
 * requests the next one using the cursor stored from the last response. loadData's callback
 * replaces or extends dataList, picks a view provider for each entry and refreshes the adapter.
 * Tapping a row opens a web page through an intent action that carries the entry's link_url.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.NSpecialAdvertViewProvider;
import com.obnolio.ubaby.activity.newshopmall.NSpecialTabViewProvider;
import com.obnolio.ubaby.activity.newshopmall.NSpecialTryViewProvider;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideSubjectTitleBean;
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

public class ShoppingGoodsView extends TabGoodsFragment implements OnTabRefreshListener {

    /**
     * Rows handed to the adapter; every entry added is a HomeGuideListBean, which the click
     * handler casts to.
     */
    public ArrayList<ViewStateProvider> dataList = new ArrayList<>();
    /**
     * The three provider classes that parseSpecialList can assign to an item.
     */
    public ArrayList<Class<? extends IViewProvider>> providers = new ArrayList<>();

    /**
     * Navigation id sent with every request; it is null until update is called.
     */
    private String lateralNavigationId;
    private String indexId;
    private String typeId;

    private String type;

    private ArrayList<HomeGuideSubjectTitleBean> subjectTitleList = new ArrayList<>();


    private SwipeRefreshLayout swipeRefreshLayout;
    private PullToRefreshRecycleView refreshRecycleView;
    private PullToRecyclerLinearAdapter linearAdapter;

    /**
     * True while loading a first page without paging parameters; a pull-up sets it false so the
     * stored cursor is sent.
     */
    private boolean isPullDown = true;
    // 翻页参数 刷新时刷新时刻
    private String refreshTime = "";
    // 翻页参数
    private String nextPage = "";


    private boolean isFirst = false;

    /**
     * Inflates the layout straight into this view with attachToRoot true, so findViewById on this
     * and on the returned view reach the same children. It then wires the list, the adapter and
     * the refresh listeners.
     */
    public ShoppingGoodsView(Context context) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.special_tab_view, this, true);

        providers.add(NSpecialTabViewProvider.class);
        providers.add(NSpecialTryViewProvider.class);
        providers.add(NSpecialAdvertViewProvider.class);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeLayout);
        refreshRecycleView = (PullToRefreshRecycleView) view.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        refreshRecycleView.setLayoutManager(layoutManager);
        linearAdapter = new PullToRecyclerLinearAdapter(providers, context, dataList);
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
                // Header rows take the first adapter positions; with one header, position 1 maps
                // to dataList entry 0. The link reaches the target page through the tag_url extra
                // of an intent addressed only by its action.
                int headCount = refreshRecycleView.getHeadCount();
                Intent intent = new Intent();
                intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
                intent.putExtra("tag_url", ((HomeGuideListBean) dataList.get(position - headCount)).link_url);
                Misc.startActivity(intent);
            }
        });
        refreshRecycleView.setRefreshListener(this);

    }

    @Override
    void update(String id) {
        // Unlike a pull-down, this empties the list right away before loading the first page for
        // the new id; the adapter already exists from the constructor, so no null check is needed.
        lateralNavigationId = id;
        isPullDown = true;
        dataList.clear();
        linearAdapter.notifyDataSetChanged();
        loadData(lateralNavigationId);
    }

    /**
     * Exposes the recycler view, the same one getScrollableView returns.
     */
    public PullToRefreshRecycleView getList() {
        return refreshRecycleView;
    }

    @Override
    public void onPullDownRefresh() {
        isPullDown = true;
        // The list is cleared when the response arrives, so it is rebuilt from the first page.
        loadData(lateralNavigationId);
    }

    @Override
    public void onPullUpRefresh() {
        // With isPullDown false, the response is appended to the existing rows.
        isPullDown = false;
        loadData(lateralNavigationId);
    }

    public void loadData(String lateralNavigationId) {

        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("lateralNavigationId", lateralNavigationId));
        // Only follow-up pages send the cursor that parsePage kept from the previous response.
        if (!isPullDown){
            param.add(new BasicNameValuePair("refreshTime", refreshTime));
            param.add(new BasicNameValuePair("nextPage", nextPage));
        }

        PeriodAPI.getInstance().apiAsync("topic@indexSubject", "getLateralNavigationList", param, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // The indicators are reset before parsing, so a parse exception does not leave
                // them running.
                swipeRefreshLayout.setRefreshing(false);
                refreshRecycleView.setIsLoading(false);
                linearAdapter.setEmptyVisible(false);

                parsePage(json);

                JSONArray arr = json.getJSONArray("data");
                // Old rows stay on screen for the whole request and are dropped only here; an
                // empty first page therefore still ends with an empty list and the empty-tab
                // message.
                if (isPullDown) {
                    dataList.clear();
                }
                if (arr != null && arr.length() > 0) {

                    parseSpecialList(arr);

                }else{
                    // With no new entries, an empty list shows the empty-tab message, while a list
                    // with rows sets footer text mode 1.
                    if(dataList.size()==0){
                        linearAdapter.setEmptyVisible(true, Misc.getStrValue(R.string.shopping_tab_empty));
                    }else{
                        linearAdapter.setFootText(1);
                    }
                }

                linearAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(JSONObject json, ApiModel err) {
                // A null json only logs a resource message; an error that carries a body turns on
                // the empty state. In both cases the indicators are reset below.
                if(json==null){
                    Misc.logResource(R.string.public_refresh_net_err);
                }else{
                    linearAdapter.setEmptyVisible(true,Misc.getStrValue(R.string.shopping_tab_empty));
                    linearAdapter.notifyDataSetChanged();
                }
                swipeRefreshLayout.setRefreshing(false);
                refreshRecycleView.setIsLoading(false);
            }
        });
    }

    private void parsePage(JSONObject json) {

        if (json != null) {

            // optString gives an empty string for an absent key, so a response without a cursor
            // clears the stored values.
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
            // Prod_type "1" with category_id "2" selects the try provider, and prod_type "3"
            // selects the advert provider for any category. Everything else, including missing
            // fields read as empty strings, selects the tab provider; "1" with category "7" falls
            // to the tab provider.
            if("1".equals(prod_type) && "2".equals(category_id)){
                //试用商品
                item.viewProvider = NSpecialTryViewProvider.class;
            }else if("3".equals(prod_type)){
                //广告类
                item.viewProvider = NSpecialAdvertViewProvider.class;
            }else{
                item.viewProvider = NSpecialTabViewProvider.class;
            }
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
            // pic_path is stored exactly as received, with no thumbnail size applied.
            item.pic = obj.optString("pic_path");
            item.user_img = obj.optString("user_img");
            dataList.add(item);
        }

    }


    @Override
    public View getScrollableView() {
        return refreshRecycleView;
    }
}
