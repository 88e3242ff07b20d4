/*
 * Shows a vertical pull-to-refresh list of shopping entries, with a strip of subject titles added
 * as the list's header. Each load sends two asynchronous requests to "topic@indexSubject":
 * "getSubjectCollective" fills the header strip, and "selected" fills dataList, which the adapter
 * was given at setup. The isPullDown flag decides whether a "selected" response replaces the list
 * or appends to it. When appending, the request carries the nextPage and refreshTime cursor saved
 * from the previous response. Tapping a row opens a web activity with that row's link_url, and
 * failed requests go through error.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.im.socket.tools.NetUtils;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.NSpecialAdvertViewProvider;
import com.obnolio.ubaby.activity.newshopmall.NSpecialTabViewProvider;
import com.obnolio.ubaby.activity.newshopmall.NSpecialTryViewProvider;
import com.obnolio.ubaby.activity.shoppingguide.ShoppingGuideHomeSubjectScrollView;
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

/**
 * Built through newInstance with no arguments. All list state lives in instance fields that the
 * network callbacks fill after onCreateView has wired the views.
 */
public class HotSalesGoodsFragment extends TabGoodsPagerFragment implements OnTabRefreshListener {
    public static HotSalesGoodsFragment newInstance() {
        HotSalesGoodsFragment f = new HotSalesGoodsFragment();
        return f;
    }
    /**
     * Computed once when the class loads, as the screen width less a 20dp margin. For example, a
     * 1080px screen at density 3 gives 1080 - 60 = 1020px, and thumbnails are then requested at
     * 1020 by 510.
     */
    private static final int imgMaxWidth = Misc.getScreenWidth() - Misc.dip2px(20);
    /**
     * This list object is handed to the adapter at setup. The callbacks only clear or add to it in
     * place and then call notifyDataSetChanged, so the field must keep pointing at the same list.
     */
    public ArrayList<ViewStateProvider> dataList = new ArrayList<>();
    public ArrayList<Class<? extends IViewProvider>> providers = new ArrayList<>();
    private ArrayList<HomeGuideSubjectTitleBean> subjectTitleList = new ArrayList<>();
    private PullToRecyclerLinearAdapter linearAdapter;
    /**
     * Starts true, so the first loadData from onCreateView is a fresh load. It is set before each
     * request and read again when the "selected" response arrives, so the latest pull decides
     * whether that response replaces or appends.
     */
    private boolean isPullDown = true;
    /**
     * Paging cursor from the last "selected" response, set in parsePage. It is sent only on
     * pull-up requests and starts empty.
     */
    private String nextPage = "";
    private String refreshTime = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    private PullToRefreshRecycleView refreshRecycleView;
    private ShoppingGuideHomeSubjectScrollView subjectScrollView;
    /**
     * The time at which error last let a message through, used to throttle repeated error
     * messages.
     */
    private long lastClickTime;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.special_tab_view, container,
                false);
        // The three row types the adapter is given. parseSpecialList sets each row's viewProvider
        // to one of these classes.
        providers.add(NSpecialTabViewProvider.class);
        providers.add(NSpecialTryViewProvider.class);
        providers.add(NSpecialAdvertViewProvider.class);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshRecycleView = (PullToRefreshRecycleView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        refreshRecycleView.setLayoutManager(layoutManager);
        subjectScrollView = new ShoppingGuideHomeSubjectScrollView(getContext());
        linearAdapter = new PullToRecyclerLinearAdapter(providers, getContext(), dataList);
        refreshRecycleView.setAdapter(linearAdapter);
        // The subject strip sits ahead of the data rows, so adapter positions are offset by the
        // list's header count (see the click handler).
        linearAdapter.addHeadView(subjectScrollView);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullDownRefresh();
            }
        });
        // The list calls back into onPullUpRefresh and onPullDownRefresh on this fragment.
        refreshRecycleView.setRefreshListener(this);
        linearAdapter.setOnItemClick(new OnItemClick() {
            @Override
            public void OnItemClickListen(int position) {
                int head = refreshRecycleView.getHeadCount();
                Intent intent = new Intent();
                intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
                // The adapter position is turned into a dataList index by removing the header
                // rows. With one header, position 3 maps to dataList.get(2).
                intent.putExtra("tag_url", ((HomeGuideListBean)dataList.get(position - head)).link_url);
                Misc.startActivity(intent);
            }
        });
        // Starts the first load while isPullDown is still true, so the list is filled from the
        // first page.
        loadData();
        return view;
    }

    @Override
    public void update(String category_id) {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public void loadMoreData() {

    }

    public PullToRefreshRecycleView getList() {
        return refreshRecycleView;
    }


    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownRefresh(){
        isPullDown = true;
        loadData();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onPullUpRefresh() {
        // Switches to append mode. The next "selected" request then carries the saved cursor, and
        // its result is added after the existing rows.
        isPullDown = false;
        loadData();
    }

    public void loadData() {
        boolean netWorkIsConnected = NetUtils.isNetworkConnected();
        // When offline, no request is sent. Both loading indicators are stopped and the empty text
        // is shown over whatever rows are already there.
        if (!netWorkIsConnected) {
            Misc.logResource(R.string.public_refresh_net_err);
            swipeRefreshLayout.setRefreshing(false);
            refreshRecycleView.setIsLoading(false);
            linearAdapter.setEmptyVisible(false);
            linearAdapter.setEmptyVisible(true, Misc.getStrValue(R.string.shopping_tab_empty));
            linearAdapter.notifyDataSetChanged();
        } else {
            // 精选列表请求参数
            List<BasicNameValuePair> param = new ArrayList<>();
            String module = ForumUtil.getUserStatus();
            param.add(new BasicNameValuePair("module", module));
            // A pull-down omits the cursor, so the request asks for the list from its start.
            if (!isPullDown) {
                param.add(new BasicNameValuePair("refreshTime", refreshTime));
                param.add(new BasicNameValuePair("nextPage", nextPage));
            }

            // 专区列表接口
            List<BasicNameValuePair> param1 = new ArrayList<>();
            // The subject request takes no parameters and runs alongside the "selected" request.
            // Each callback stops the loading indicators on its own, whichever arrives first.
            PeriodAPI.getInstance().apiAsync("topic@indexSubject", "getSubjectCollective", param1, new BasicNetWork.JsonCallBack() {
                @Override
                public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, Fragment.InstantiationException, IllegalAccessException, InvocationTargetException {
                    swipeRefreshLayout.setRefreshing(false);
                    refreshRecycleView.setIsLoading(false);
                    linearAdapter.setEmptyVisible(false);
                    // The strip is reparsed only when the array has items; an empty array leaves
                    // the strip as it was.
                    JSONArray arr = json.getJSONArray("data");
                    if (arr != null && arr.length() > 0) {
                        parseSubjectCollective(arr);
                    }
                    linearAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(JSONObject json, ApiModel err) {
                    error(json, err, "");
                }
            });

            // 精选列表接口
            PeriodAPI.getInstance().apiAsync("topic@indexSubject", "selected", param, new BasicNetWork.JsonCallBack() {
                @Override
                public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, Fragment.InstantiationException, IllegalAccessException, InvocationTargetException {
                    swipeRefreshLayout.setRefreshing(false);
                    refreshRecycleView.setIsLoading(false);
                    linearAdapter.setEmptyVisible(false);
                    // The cursor is stored before the rows are read, so the next pull-up continues
                    // from this response.
                    parsePage(json);
                    JSONArray arr = json.getJSONArray("data");
                    // Clearing only on pull-down is what lets a pull-up append its page after the
                    // current rows.
                    if (isPullDown) {
                        dataList.clear();
                    }
                    if (arr != null && arr.length() > 0) {
                        parseSpecialList(arr);
                    } else {
                        // An empty page shows the empty text only when no rows are shown at all.
                        // Otherwise the rows stay, and the adapter's footer is set with
                        // setFootText(1).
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
                    // A non-empty third argument makes error show the empty view when the response
                    // has a body. The subject request passes "" and so only logs a message.
                    error(json, err, "showEmpty");
                }

            });

        }
    }

    private void error(JSONObject json, ApiModel err, String showEmpty){
        swipeRefreshLayout.setRefreshing(false);
        refreshRecycleView.setIsLoading(false);
        // Thread time is used here to space out error handling. The indicators above are always
        // stopped, but the message or empty view is skipped when the last one was under 200 ms
        // ago. For example, last shown at 1000 and now 1150 gives 150, which is skipped; at 1250
        // the difference is 250, so it is shown and 1250 is stored.
        long currentClickTime = SystemClock.currentThreadTimeMillis();
        long timeD = currentClickTime - lastClickTime;
        if(0 >= timeD || timeD >= 200) {
            lastClickTime = currentClickTime;
            // A null body is reported as a network error. With a body, the showEmpty flag chooses
            // between the empty view and the same message.
            if (json == null) {
                Misc.logResource(R.string.public_refresh_net_err);
            } else {
                if (!TextUtils.isEmpty(showEmpty)) {
                    linearAdapter.setEmptyVisible(true,Misc.getStrValue(R.string.shopping_tab_empty));
                    linearAdapter.notifyDataSetChanged();
                } else {
                    Misc.logResource(R.string.public_refresh_net_err);
                }
            }
        }
    }
    /**
     * 商城特卖、试用专区、超值聚合列表
     *
     * @param array
     * @throws JSONException
     */
    private void parseSpecialList(JSONArray array) throws JSONException {
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            HomeGuideListBean data = new HomeGuideListBean();
            String prod_type = obj.optString("prod_type");
            String category_id = obj.optString("category_id");
            // The row type comes from prod_type and category_id. "1" with "2" picks the try
            // layout, "3" picks the advert layout, and any other pair, such as "1" with "5", falls
            // back to the tab layout.
            if ("1".equals(prod_type) && "2".equals(category_id)) {
                data.viewProvider = NSpecialTryViewProvider.class;
            } else if ("3".equals(prod_type)) {
                data.viewProvider = NSpecialAdvertViewProvider.class;
            } else {
                data.viewProvider = NSpecialTabViewProvider.class;
            }
            data.isHomePage = true;
            data.prod_type = prod_type;
            data.category_id = category_id;
            data.link_url = obj.optString("link_url");
            data.sawNum = obj.optString("view_count");
            data.title = obj.optString("title");
            data.subTitle = obj.optString("subtitle");
            data.author = obj.optString("nick");
            data.favourCount = obj.optString("fav_count");
            data.stage = obj.optString("stage");
            data.id = obj.optString("uid");
            // The thumbnail is requested at imgMaxWidth wide and half that high, which is 1020 by
            // 510 in the example above.
            data.pic = PICOSSUtils.getThumbUrl(obj.optString("pic_path"), imgMaxWidth, imgMaxWidth / 2, true);
            data.user_img = obj.optString("user_img");
            dataList.add(data);
        }

    }
    private void parsePage(JSONObject obj) {
        if (obj != null) {
            // optString yields "" for a missing key, so a response without a cursor makes the next
            // pull-up send empty values.
            nextPage = obj.optString("nextPage");
            refreshTime = obj.optString("refreshTime");
        }

    }
    /**
     * 解析专区标题列表
     *
     * @param array
     * @throws JSONException
     */
    private void parseSubjectCollective(JSONArray array) throws JSONException {
        JSONObject obj;
        int size = array.length();
        if (size > 0) {
            // getString below throws when "name" or "pic_path" is missing. The list is then left
            // cleared or partly filled, and setSubjects is skipped.
            subjectTitleList.clear();
            for (int i = 0; i < size; i++) {
                // The strip is made visible as soon as there is at least one item to parse.
                subjectScrollView.setVisibility(View.VISIBLE);
                obj = array.getJSONObject(i);
                HomeGuideSubjectTitleBean titleData = new HomeGuideSubjectTitleBean();
                titleData.id = obj.optInt("id");
                titleData.title = obj.getString("name");
                titleData.pic = obj.getString("pic_path");
                subjectTitleList.add(titleData);
            }
            // The whole list is handed over only after every item parsed without error.
            subjectScrollView.setSubjects(subjectTitleList);
        } else {
            // On a pull-down with no subjects, the strip is hidden. Once it has been laid out, it
            // is also pulled up by its own height through a negative top padding.
            if (isPullDown) {
                subjectScrollView.setVisibility(View.GONE);
                if (subjectScrollView.getHeight() != 0) {
                    subjectScrollView.setPadding(0, -subjectScrollView.getHeight(), 0, 0);
                }
            }
        }
    }
    @Override
    public View getScrollableView() {
        return refreshRecycleView;
    }
}
