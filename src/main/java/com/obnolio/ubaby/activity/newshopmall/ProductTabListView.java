/*
 * Shows products as a two-column staggered grid with swipe-to-refresh and load-more paging, and
 * opens a tapped product either as a web page or as a product detail screen. The five-argument
 * constructor sets up the four sort options, builds the views, binds the refresh listeners and
 * starts the first request. The three-argument constructor only displays a list it is given.
 * loadProducts sends the category id, selection and order key plus the paging cursors from the
 * last response, and parseProducts turns the "data" array into ProductModel entries in products2.
 * onRefresh resets the cursors and sets isRefreshing so the list is replaced, while onLoadMore
 * keeps them so results are appended.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.PictureModel;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.productdetail.ProductNewDetailActivity;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.views.userself.MRecycleView.MultiTypeAdapter;
import com.obnolio.ubaby.views.userself.MRecycleView.PullToRefreshRecycleView;
import com.obnolio.ubaby.views.userself.RefreshListener;
import com.obnolio.ubaby.views.userself.TopicClickListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductTabListView extends LinearLayout implements RefreshListener {
    private MultiTypeAdapter adapter;
    private PullToRefreshRecycleView products;// 商品列表
    private String subjectId;// 专题id
    private String selectType;// 选择的分类
    private ArrayList<ViewStateProvider> products2 = new ArrayList<>();// 数据列表
    private ArrayList<Class<? extends ItemProvider>> viewProviders;
    /**
     * Paging cursor copied from each successful response and sent back on the next load-more
     * request; it and refreshTime are cleared by onRefresh, so a refresh starts from the first
     * page.
     */
    private String nextPage;
    private String refreshTime;
    private StaggeredGridLayoutManager layoutManager;
    private int pageIndex = 0;
    private boolean isRefreshing = true;// 记录该页是加载还是刷新
    /**
     * Each entry's title is the order key sent as orderType, and its subtitle is a readable label;
     * a position chosen in the sort popup indexes this list.
     */
    public ArrayList<UserCenterItem> sortItems = new ArrayList<>();// 最近浏览记录分类选择数据
    /**
     * Matches the title of the first sort option, the default.
     */
    private String orderType = "dateDesc";
    /**
     * When true, requests go to topic@indexSubject instead of topic@indexSubjectNew; the method
     * name and parameters stay the same.
     */
    private boolean useOldApi = false;// 旧接口参数有些区别
    private SwipeRefreshLayout refreshLayout;

    public ProductTabListView(Context context, AttributeSet attrs, String mSubjectId, String type, boolean useOldApi) {
        super(context, attrs);
        View v = LayoutInflater.from(context).inflate(R.layout.product_tab_view, this, true);
        // The four options are built in a fixed order, and ProductSpecialListActivity maps a popup
        // position straight to this index.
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
        this.useOldApi = useOldApi;
        this.subjectId = mSubjectId;
        this.selectType = type;
        initViews(v);
        bindListeners();
        // The first load runs with isRefreshing true, empty cursors and orderType dateDesc.
        loadProducts();
    }

    public ProductTabListView(Context context, AttributeSet attrs, ArrayList<ViewStateProvider> productList) {
        super(context, attrs);
        // products2 must be assigned before initViews, which hands it to the adapter; productList
        // must be non-null, since its size is read below.
        this.products2 = productList;
        View v = LayoutInflater.from(context).inflate(R.layout.product_tab_view, this, true);
        initViews(v);
        // No listeners are bound in this mode and refresh is disabled, so the view shows exactly
        // the given list with no further pages.
        refreshLayout.setEnabled(false);
        adapter.setHasMore(false);//是否有更多
        if (products2.size() == 0) {
            adapter.setEmpty(true);//是否显示空白
        } else {
            adapter.setEmpty(false);//是否显示空白
        }
    }

    /**
     * 绑定监听器
     */
    public void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ProductTabListView.this.onRefresh();
            }
        });
        refreshLayout.setColorSchemeColors(Color.parseColor("#3cd3db"));//设置旋转箭头的颜色
        products.setRefreshListener(this);
    }

    /**
     * 找控件
     */
    public void initViews(View v) {
        //设置显示样式
        viewProviders = new ArrayList<>();
        viewProviders.add(ProductViewProvider.class);
        products = (PullToRefreshRecycleView) v.findViewById(R.id.recyclerView);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeLayout);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        adapter = new MultiTypeAdapter(viewProviders, ApplicationManager.getContext(), products2);
        adapter.setLayoutManager(layoutManager);
        products.setLayoutManager(layoutManager);
        products.setAdapter(adapter);
        products.setItemAnimator(null); // 去掉动画效果
        products.setOnItemClick(new TopicClickListener() {
            @Override
            public void onItemClick(int position) {
                int headViewCount = products.getHeadCount(); // 减去HeadView的数量，得到数据中的位置
                // Adapter positions include header rows, so the head count is subtracted to index
                // products2; for example, with one header, position 4 is products2[3].
                ProductModel model = (ProductModel) products2.get(position - headViewCount);

                // optString gives an empty string when link_url is absent, which sends the tap to
                // the detail screen by product id instead.
                if (!TextUtils.isEmpty(model.linkUrl)) {
                    WebIntent it = new WebIntent(getContext());
                    it.setTagUrl(model.linkUrl);
                    MiscUtils.startNewTask(it);
                } else {
                    Intent intent = new Intent(ApplicationManager.getContext(), ProductNewDetailActivity.class);
                    intent.putExtra("productId", model.id);
                    MiscUtils.startNewTask(intent);
                }

            }
        });
    }


    @Override
    public void onRefresh() {
        isRefreshing = true;
        nextPage = "";
        refreshTime = "";
        loadProducts();
    }


    @Override
    public void onLoadMore() {
        isRefreshing = false;
        loadProducts();
    }

    public void setStringType(String orderTypeStr) {
        this.orderType = orderTypeStr;
    }

    public void loadProducts() {
        // 请求参数
        List<BasicNameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("selectType", selectType));
        data.add(new BasicNameValuePair("id", subjectId));
        data.add(new BasicNameValuePair("orderType", orderType));

        // Empty cursors are left out entirely, which is how a refresh or the first load asks for
        // the first page.
        if (!TextUtils.isEmpty(refreshTime)) {
            data.add(new BasicNameValuePair("refreshTime", refreshTime));
        }
        if (!TextUtils.isEmpty(nextPage)) {
            data.add(new BasicNameValuePair("nextPage", nextPage));
        }
        String uri = "topic@indexSubjectNew";
        if (useOldApi) {
            uri = "topic@indexSubject";
        }
        ApiClient.getInstance().requestAsync(uri, "getClassifyProductList", data, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                adapter.setEmpty(false);
                products.setIsLoading(false);
                refreshLayout.setRefreshing(false);
                // A response without nextPage or refreshTime throws here, after the loading
                // indicators are already reset and before parseProducts runs.
                nextPage = json.getString("nextPage");
                refreshTime = json.getString("refreshTime");

                parseProducts(json);

            }

            @Override
            public void onError(JSONObject json, ErrorInfo error) {
                // A null body gets a generic network-error message; otherwise the error's message
                // is shown if there is one.
                if (json == null) {
                    MiscUtils.logResource(R.string.public_refresh_net_err);
                } else {
                    if (error != null) {
                        MiscUtils.logMessage(error.message);
                    }
                }
                // The indicators are reset on every failure so a later pull or scroll can start a
                // new request.
                adapter.setEmpty(false);
                refreshLayout.setRefreshing(false);
                products.setIsLoading(false);
            }

        });
    }

    /*** 解析数据  *****/
    public void parseProducts(JSONObject json) {
        try {
            JSONArray array = json.getJSONArray("data");
            int size = array.length();
            // A refresh empties the list even when the new page has no items, which then leads to
            // the empty-state message.
            if (isRefreshing) {
                products2.clear();
            }
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    ProductModel pm = new ProductModel();
                    JSONObject object = array.getJSONObject(i);
                    // getString throws on any missing required key. This ends the loop with
                    // earlier entries already added, and the adapter is then notified.
                    pm.title = object.getString("name");
                    pm.saveNum = object.getString("fav_count_str");
                    pm.productPrice = object.getString("price");
                    pm.viewProvider = ProductViewProvider.class;
                    pm.id = object.getString("id");
                    pm.linkUrl = object.optString("link_url");
                    pm.productBand = object.getString("brand");
                    PictureModel mp = new PictureModel();
                    mp.originalPic = object.getString("img_path");
                    pm.mPictureModel = mp;
                    products2.add(pm);
                }
            } else {
                // An empty page after earlier results only sets the adapter's load state to 1;
                // with nothing loaded at all, the empty-state text is shown.
                if (products2.size() > 0) {
                    adapter.setLoadState(1);
                } else {
                    adapter.setEmptyMode(true, "抱歉，没有找到您要的内容额~");
                }

            }
            // Notifying in both the normal and the exception path keeps the grid in step with
            // whatever was added before any failure.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }

    }
}
