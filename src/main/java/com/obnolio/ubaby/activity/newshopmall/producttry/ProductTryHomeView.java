/*
 * A frame view that fetches ongoing product trials (qtype "eff") from the experience list service
 * and shows them in a pull-to-refresh list, or swaps in a ProductTryOldHomeView when the response
 * holds no items. setContext must be called with the owning ProductTryListActivity2 before
 * refresh, because the success path calls that activity's showReportPrompt and headerView. The
 * refreshing and showingOldView flags together decide whether a reload puts the list layout back
 * and clears old adapter rows. getScrollableView returns whichever child is on screen, so the
 * outer scroll container follows the visible list.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.newshopmall.ProductTryBean;
import com.obnolio.ubaby.views.tabs.shopping.ScrollableHelper;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ProductTryHomeView extends FrameLayout implements ScrollableHelper.ScrollableContainer {
    /**
     * Items parsed from the latest successful response; the list is rebuilt on each response
     * before it is handed to the adapter.
     */
    private ArrayList<ViewStateProvider> experiences;


    protected PullToRefreshRecycleView refreshView;
    protected RecyclerView recyclerView;

    protected ShoppingAdapter adapter;

    private ProductTryListActivity2 activity;
    /**
     * Set by refresh; while true, loadExperiences restores rootView if the old view was showing,
     * and the success path clears the adapter before adding new rows.
     */
    private boolean refreshing = false;
    private View rootView;
    /**
     * Becomes true once showOldHomeView has replaced rootView; getScrollableView and
     * loadExperiences both read it.
     */
    private boolean showingOldView = false;

    public ProductTryHomeView(Context context) {
        this(context, null);
    }

    public ProductTryHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot false and adding by hand keeps rootView as a separate
        // reference, so loadExperiences can re-add it after showOldHomeView has removed every
        // child.
        rootView = LayoutInflater.from(context).inflate(R.layout.shopping_tab_fragment_layout, this, false);
        addView(rootView);
        // This lookup only finds the list because rootView was added as a child on the line above.
        refreshView = (PullToRefreshRecycleView) findViewById(R.id.pullToRefreshRecycleView);
        recyclerView = refreshView.get();
        // setupList adds a decoration to recyclerView, so recyclerView must be assigned before
        // this call.
        setupList();
    }

    /**
     * Starts the request and stops the swipe spinner at once, without waiting for the response; a
     * null SwipeRefreshLayout is accepted, as the error view passes.
     */
    public void refresh(SwipeRefreshLayout swipeRefresh) {
        refreshing = true;
        loadExperiences();
        if (null != swipeRefresh) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Raw "toReport" value from the last response; only "1" makes the activity show the pending
     * report dialog.
     */
    private String reportFlag;

    private void loadExperiences() {
        // Undo showOldHomeView so the reloaded list is visible again; on the first load nothing
        // has been swapped, so the layout is left alone.
        if (refreshing&&showingOldView){
            removeAllViews();
            addView(rootView);
        }
        ArrayList<BasicNameValuePair> requestParam = new ArrayList<>();
        requestParam.add(new BasicNameValuePair("qtype", "eff"));
        // One page of up to 200 items is requested; no further pages are fetched here.
        requestParam.add(new BasicNameValuePair("pageSize", "200"));
        ApiClient.getInstance().requestAsync("topic@experience", "getExperienceList", requestParam, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (null != jsonObject) {
                    experiences = new ArrayList<>();
                    com.alibaba.fastjson.JSONObject js = JSON.parseObject(jsonObject.toString());
                    JSONArray objs = js.getJSONArray("dataList");
                    reportFlag = js.getString("toReport");
                    boolean needReport = "1".equals(reportFlag);
                    // On a refresh the adapter still holds the previous rows, so they are dropped
                    // before the new ones are added.
                    if (refreshing) {
                        experiences.clear();
                        adapter.clearItems();
                    }
                    for (int i = 0; i < objs.size(); i++) {
                        ProductTryBean _ptb = objs.getObject(i, ProductTryBean.class);
                        // expType "1" maps to state type 2 and "2" to 5; any other value keeps the
                        // state type the bean was parsed with.
                        String type = _ptb.getExpType();
                        if ("1".equals(type)) {
                            _ptb.setStateType(2);
                        } else if ("2".equals(type)) {
                            _ptb.setStateType(5);
                        }
                        // A non-empty price is rewritten through the product_try_price string
                        // resource; an empty price stays empty.
                        if (!TextUtils.isEmpty(_ptb.getPrice())) {
                            _ptb.setPrice(MiscUtils.formatResource(R.string.product_try_price, new Object[]{_ptb.getPrice()}));
                        }
                        // The image path is replaced by a thumbnail URL sized to 108dp converted
                        // to pixels.
                        _ptb.setImagePath(LinkBuilder.buildThumbUrl(_ptb.getImagePath(), MiscUtils.dpToPx(108.0F)));
                        experiences.add(_ptb);

                    }
                    // Nothing ongoing: fall back to the old home view
                    if (experiences.size() == 0) {
                        showOldHomeView();
                    } else {
                        // This branch needs activity to be set, since it shows the report prompt
                        // and reveals the activity's header.
                        activity.showReportPrompt(needReport, "正在进行中的试用");
                        activity.headerView.setVisibility(VISIBLE);
                        adapter.addItems(experiences);
                    }
                }
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
                // An empty list is handed to the adapter on failure, and the server message is
                // logged only when it is present and non-empty.
                adapter.addItems((List) null);
                if (errorInfo != null && !TextUtils.isEmpty(errorInfo.message)) {
                    MiscUtils.logMessage(errorInfo.message);
                }
            }
        });
    }

    ProductTryOldHomeView oldHomeView;

    /**
     * A new old-style view is built on every call and replaces all current children; its context
     * is set before loadData starts its own fetch.
     */
    private void showOldHomeView() {
        showingOldView=true;
        oldHomeView = new ProductTryOldHomeView(getContext());
        oldHomeView.setContext(activity);
        removeAllViews();
        addView(oldHomeView);
        oldHomeView.loadData();
    }

    @Override
    public View getScrollableView() {
        // With showingOldView true and oldHomeView built, the old view's scrollable child is
        // returned; in every other case the recycler list is returned.
        return showingOldView?(null!=oldHomeView?oldHomeView.getScrollableView():recyclerView):recyclerView;
    }


    /**
     * The null check on adapter makes the list setup happen only once, even if this method is
     * called again.
     */
    protected void setupList() {

        if (null == adapter) {
            adapter = new ShoppingAdapter(getContext());
            refreshView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new ListDividerDecoration.Builder(getContext())
                    .setDrawable(R.drawable.recycler_divider_background)
                    .setHeight(MiscUtils.dpToPx(3.0F))
                    .build());
            refreshView.setAdapterWithLoading(adapter);
            refreshView.setEmptyViewCallback(new EmptyViewCallback() {
                @Override
                public void onErrorView(View view) {
                    super.onErrorView(view);
                    ((TextView) view.findViewById(R.id.list_empty_text)).setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));

                    View plimgView = view.findViewById(R.id.empty_supplement_view);
                    plimgView.setVisibility(View.VISIBLE);
                    // Tapping the error view reloads through refresh(null), so no swipe spinner is
                    // touched.
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refresh(null);
                        }
                    });
                }

                @Override
                public void onEmptyView(View view) {
                    super.onEmptyView(view);
                    ((TextView) view.findViewById(R.id.list_empty_text)).setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
                }
            });
        }
    }

    /**
     * Must be called before refresh, because the success callback dereferences activity.
     */
    public void setContext(ProductTryListActivity2 productTryListActivity2) {
        activity = productTryListActivity2;
    }
}
