/*
 * An activity that loads ongoing trials (qtype "eff", up to 200) and expired trials (qtype
 * "expire") from the same experience list service in two parallel requests, and shows them as one
 * list with a section title row before each non-empty group. Each successful response fills its
 * own list and sends a message to handler; the handler counts messages and calls showMergedList
 * only when the second one arrives. loadAll resets that count, so a pull-to-refresh or error-view
 * tap waits for both fresh responses again. The ongoing response also carries the pending report
 * flag, which decides at merge time whether a dialog asks the user to complete a trial report.
 * Header buttons open the rules page, the report list, the old trial list, the user's own trials
 * (after a login check) and the investment page.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.newshopmall.ProductTryBean;
import com.obnolio.ubaby.views.tabs.shopping.HeaderViewPager;
import com.obnolio.ubaby.views.tabs.shopping.ScrollableHelper;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductTryListActivity2 extends Main implements View.OnClickListener,
        ScreenAutoTracker,ScrollableHelper.ScrollableContainer {
    /**
     * Public so the embedded home view can make it visible.
     */
    public View headerView;
    private TextView reportButton;
    private TextView tryoutButton;
    private View oldTryEntry;
    private View investEntry;
    private HeaderViewPager headerPager;
    private PullToRefreshRecycleView refreshView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    protected ShoppingAdapter adapter;

    /**
     * The rows last given to the adapter: title rows plus both groups, rebuilt on every merge.
     */
    private ArrayList<ViewStateProvider> displayItems = new ArrayList<>();
    private boolean refreshing = false;

    /**
     * Filled only by the ongoing request's success callback; cleared before each refill so a
     * reload does not append duplicates.
     */
    private ArrayList<ViewStateProvider> ongoingTries = new ArrayList<>();

    /**
     * Filled only by the expired request's success callback, cleared the same way before each
     * refill.
     */
    private ArrayList<ViewStateProvider> expiredTries = new ArrayList<>();

    /**
     * Taken from the ongoing response's "toReport" value ("1" gives true) and read when the lists
     * are merged.
     */
    private boolean reportPending = false;
    /**
     * Number of successful responses since the last loadAll; the merge runs when it reaches 2.
     */
    private int loadCount = 0;

    // Merge the lists once both the ongoing and the expired request have finished
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The message code is ignored; every message counts as one finished request. A failed
            // request sends no message, so if either request fails the count stays below 2 and the
            // list is not merged.
            loadCount++;
            if (loadCount==2){
                showMergedList();
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // extra for a plain Handler.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must run before setupListeners, which uses headerPager and swipeRefresh, and
        // setupListeners must run before setupAdapter, which needs recyclerView assigned there.
        setupToolbar();
        bindViews();
        setupListeners();
        setupAdapter();
    }

    private void setupToolbar() {
        setupTitleBar(true, "试用");
        // Registers this activity as the click listener for the title bar's right button, handled
        // as R.id.right_text in onClick.
        setRightButton("规则介绍", -1, this);
    }
    private View topLayout;
    private View bottomLayout;
    private void bindViews() {
        headerPager = (HeaderViewPager) findViewById(R.id.hvp_try);
        refreshView = (PullToRefreshRecycleView) findViewById(R.id.pullToRefreshRecycleView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_try);
        swipeRefresh.setColorSchemeColors(Color.parseColor("#3cd3db"));

        reportButton = (TextView) findViewById(R.id.tv_try_report);
        tryoutButton = (TextView) findViewById(R.id.tv_try_tryout);
        oldTryEntry = findViewById(R.id.fl_try_old);
        investEntry = findViewById(R.id.fl_try_zs);
        topLayout = findViewById(R.id.ll_top);
        // The top and bottom areas stay hidden until the first showReportPrompt call reveals them.
        topLayout.setVisibility(View.GONE);
        bottomLayout =findViewById(R.id.buttom);
        bottomLayout.setVisibility(View.GONE);
        reportButton.setOnClickListener(this);
        tryoutButton.setOnClickListener(this);
        oldTryEntry.setOnClickListener(this);
        investEntry.setOnClickListener(this);
    }

    private void setupListeners() {
        // Lets the header pager ask this activity, through getScrollableView, which view scrolls
        // under the header.
        headerPager.setCurrentScrollableContainer(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        // recyclerView is assigned here rather than in bindViews; setupAdapter depends on it.
        recyclerView= refreshView.get();
        // The first load is issued here, before setupAdapter has created the adapter.
        loadAll();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_text:
                WebIntent webIntent = new WebIntent(getContext());
                webIntent.setFromType("experienceRule");
                startActivity(webIntent);
                break;
            case R.id.tv_try_report:
                startActivity(new Intent(this,ProductTryReportActivity.class));
                break;
            case R.id.fl_try_old:
                startActivity(new Intent(ApplicationManager.getContext(),ProductTryOldListActivity.class));
                break;
            case R.id.tv_try_tryout:
                // Users with no nickname are sent to login in a new task instead of to their own
                // trial list.
                if (PostUtil.isNickEmpty()) {
                    MiscUtils.startNewTask(new Intent(ApplicationManager.getContext(), LoginAndReg.class));
                } else {
                    startActivity(new Intent(this, ProductTryMyTryListActivity.class));
                }
                break;
            case R.id.fl_try_zs:
                WebIntent webIntent1 = new WebIntent(ApplicationManager.getContext());
                webIntent1.setFromType("experienceInvestment");
                startActivity(webIntent1);
                break;
            default:
                break;
        }
    }


    @Override
    public String getScreenUrl() {
        // Fixed page path reported to the screen tracking interface for this screen.
        return "hym://page/trialProducts/index";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        // No extra tracking properties are sent for this screen.
        return null;
    }
    private void showMergedList(){
        // Clears the flag set by reload once both responses are in.
        if (refreshing) {
            refreshing = false;
        }
        if(swipeRefresh !=null){
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
        // The report dialog is raised on every merge when a report is pending, including after
        // each refresh.
        showReportPrompt(reportPending,"");
        // On the first merge displayItems is still empty, so nothing needs clearing; on later
        // merges the old rows are removed before the new ones are added.
        if (displayItems.size()>0){
            displayItems.clear();
            adapter.clearItems();
        }
        // Title rows use state type 8. For example, 3 ongoing and 0 expired items give 4 rows: one
        // ongoing title and the 3 items, with no expired title.
        if (ongoingTries.size()>0){
            //添加标题
            ProductTryBean _ptb0=new ProductTryBean();
            _ptb0.setStateType(8);
            _ptb0.setTitle("进行中的试用");
            displayItems.add(_ptb0);
            displayItems.addAll(ongoingTries);
        }
        if (expiredTries.size()>0){
            ProductTryBean _ptb0=new ProductTryBean();
            _ptb0.setStateType(8);
            _ptb0.setTitle("往期试用");
            displayItems.add(_ptb0);
            displayItems.addAll(expiredTries);
        }
        // If both groups are empty, an empty list is passed and the adapter's empty view callback
        // decides what is shown.
        adapter.addItems(displayItems);
    }
    private void reload() {
        refreshing = true;
        // Both sources are fetched again; the merge waits until both new responses arrive.
        loadAll();
    }

    private void loadAll(){
        // The counter is reset before both requests are sent, so two fresh successes are needed
        // before the next merge.
        loadCount=0;
        loadOngoingTries();
        loadExpiredTries();
    }

    private void loadOngoingTries() {
        ArrayList<BasicNameValuePair> requestParam = new ArrayList<>();
        requestParam.add(new BasicNameValuePair("qtype", "eff"));
        requestParam.add(new BasicNameValuePair("pageSize", "200"));
        ApiClient.getInstance().requestAsync("topic@experience", "getExperienceList", requestParam, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (null != jsonObject) {
                    com.alibaba.fastjson.JSONObject js = JSON.parseObject(jsonObject.toString());
                    JSONArray objs = js.getJSONArray("dataList");

                    // Only the ongoing response is read for the report flag; the expired response
                    // does not change it.
                    String rf = js.getString("toReport");
                    if ("1".equals(rf)) {
                        reportPending = true;
                    } else {
                        reportPending = false;
                    }
                    ongoingTries.clear();
                    for (int i = 0; i < objs.size(); i++) {
                        ProductTryBean _ptb = objs.getObject(i, ProductTryBean.class);
                        String type = _ptb.getExpType();
                        // Same mapping as the expired list: expType "1" becomes state type 2, "2"
                        // becomes 5, and any other value keeps the parsed state type.
                        if ("1".equals(type)) {
                            _ptb.setStateType(2);
                        } else if ("2".equals(type)) {
                            _ptb.setStateType(5);
                        }
                        if (!TextUtils.isEmpty(_ptb.getPrice())) {
                            _ptb.setPrice(MiscUtils.formatResource(R.string.product_try_price, new Object[]{_ptb.getPrice()}));
                        }
                        // The image path is replaced by a thumbnail URL 108dp wide in pixels, as
                        // in the expired callback.
                        _ptb.setImagePath(LinkBuilder.buildThumbUrl(_ptb.getImagePath(), MiscUtils.dpToPx(108.0F)));
                        ongoingTries.add(_ptb);
                    }
                    // Counts as one of the two responses the handler waits for.
                    handler.sendEmptyMessage(101);
                }
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
                // On failure the swipe spinner is stopped here because showMergedList, which
                // normally stops it, will not run for this load.
                adapter.addItems((List) null);
                if(swipeRefresh !=null){
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                }
                if (errorInfo != null && !TextUtils.isEmpty(errorInfo.message)) {
                    MiscUtils.logMessage(errorInfo.message);
                }
            }
        });
    }
    private void loadExpiredTries(){
        ArrayList<BasicNameValuePair> requestParam = new ArrayList<>();
        // No page size is sent for expired trials, unlike the ongoing request.
        requestParam.add(new BasicNameValuePair("qtype", "expire"));
        ApiClient.getInstance().requestAsync("topic@experience", "getExperienceList", requestParam, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (null != jsonObject) {
                    com.alibaba.fastjson.JSONObject js = JSON.parseObject(jsonObject.toString());
                    JSONArray objs = js.getJSONArray("dataList");
                    expiredTries.clear();
                    for (int i = 0; i < objs.size(); i++) {
                        ProductTryBean _ptb = objs.getObject(i, ProductTryBean.class);
                        if (!TextUtils.isEmpty(_ptb.getPrice())) {
                            _ptb.setPrice(MiscUtils.formatResource(R.string.product_try_price, new Object[]{_ptb.getPrice()}));
                        }
                        String type = _ptb.getExpType();
                        if ("1".equals(type)) {
                            _ptb.setStateType(2);
                        } else if ("2".equals(type)) {
                            _ptb.setStateType(5);
                        }
                        _ptb.setImagePath(LinkBuilder.buildThumbUrl(_ptb.getImagePath(), MiscUtils.dpToPx(108.0F)));
                        expiredTries.add(_ptb);

                    }
                    // The second counted response; whichever request finishes last triggers the
                    // merge.
                    handler.sendEmptyMessage(101);
                }
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
                // Failure handling matches the ongoing request: an empty list goes to the adapter,
                // the spinner stops and a non-empty server message is logged.
                adapter.addItems((List) null);
                if(swipeRefresh !=null){
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                }
                if (errorInfo != null && !TextUtils.isEmpty(errorInfo.message)) {
                    MiscUtils.logMessage(errorInfo.message);
                }
            }
        });
    }

    /**
     * Reveals the top and bottom areas on the first call and, when a report is pending, shows a
     * dialog. Its positive button checks login, then opens the user's trial list with qtype "3".
     * The negative button has no listener set here.
     */
    public void showReportPrompt(boolean hasPendingReport, String qtype) {
        if (topLayout.getVisibility()!=View.VISIBLE){
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
        if (hasPendingReport) {
            HtmlDialog dialog = new HtmlDialog(this, "温馨提示", "您有尚未提交的体验报告,补全报告可以增加试用申请的通过的几率哟～", false, true);
            dialog.setPositiveText("补全报告");
            dialog.setNegativeText("继续申请");
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (PostUtil.isNickEmpty()) {
                        MiscUtils.startNewTask(new Intent(ApplicationManager.getContext(), LoginAndReg.class));
                    } else {
                        Intent intent = new Intent(ProductTryListActivity2.this, ProductTryMyTryListActivity.class);
                        intent.putExtra("qtype", "3");
                        startActivity(intent);
                    }
                }
            });
            dialog.show();
        }
    }
    @Override
    public View getScrollableView() {
        // Always returns the recycler list, since this activity has no alternate view to scroll.
        return refreshView.get();
    }
    private void setupAdapter() {

        // Guarded so the adapter, layout manager and divider are set up only once.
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
                    // Tapping the error view runs reload, which resets the counter and fetches
                    // both lists again.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            reload();
                        }
                    });
                }

                @Override
                public void onEmptyView(View view) {
                    // The empty view shows the same text as the error view but gets no tap
                    // handler.
                    super.onEmptyView(view);
                    ((TextView) view.findViewById(R.id.list_empty_text)).setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
                }
            });
        }
    }



}
