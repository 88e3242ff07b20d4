/*
 * Loads a paged list of mall topic entries for one navigation id and shows them in a
 * pull-to-refresh recycler list. update and refreshData request the first page, while loadMoreData
 * continues from the nextPage and refreshTime cursor that parsePage stored from the previous
 * response. Each entry in the response's "data" array becomes a HomeGuideListBean row. The shared
 * isPullDown flag is set before each request and read in the callback, so a first-page load
 * replaces the list and a load-more appends to it.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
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
@Deprecated
public class MallGoodsFragment extends TabGoodsPagerFragment{
    /**
     * True makes the next parsed page replace the adapter contents; false appends it. Each entry
     * point sets it just before loadData, and the async callback reads it later.
     */
    private boolean isPullDown = true;
    /**
     * Paging cursor copied from the last successful response by parsePage; sent only on load-more
     * requests and empty until the first response arrives.
     */
    private String nextPage = "";
    private String refreshTime = "";
    private String lateralNavigationId;

    public static MallGoodsFragment newInstance() {
        return new MallGoodsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shopping_tab_fragment_layout, container, false);
        mPullToRefreshRecycleView = (PullToRefreshRecycleView) view.findViewById(R.id.pullToRefreshRecycleView);
        // Kept in the field so getScrollableView can hand the same list to the scrolling
        // container.
        mRecyclerView=mPullToRefreshRecycleView.get();
        resetListAdapter();
        return view;
    }

    @Override
    public void update(String id) {
        this.lateralNavigationId=id;
        isPullDown=true;
        loadData(lateralNavigationId);
    }

    //刷新
    @Override
    public void refreshData() {
        isPullDown=true;
        loadData(lateralNavigationId);
    }

    @Override
    public void loadMoreData() {
        isPullDown=false;
        loadData(lateralNavigationId);
    }

    /**
     * A first-page request carries only the navigation id; a load-more request also sends the
     * stored cursor, for example refreshTime and nextPage as returned by the previous page.
     */
    public void loadData(String lateralNavigationId) {
        List<BasicNameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("lateralNavigationId", lateralNavigationId));
        if (!isPullDown) {
            param.add(new BasicNameValuePair("refreshTime", refreshTime));
            param.add(new BasicNameValuePair("nextPage", nextPage));
        }
        PeriodAPI.getInstance().apiAsync("topic@indexSubject", "getLateralNavigationList", param, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, Fragment.InstantiationException, IllegalAccessException, InvocationTargetException {
                // The cursor is updated before the list is parsed, so it advances even when the
                // returned page is empty.
                parsePage(json);
                JSONArray arr = json.getJSONArray("data");
                if (arr != null && arr.length() >= 0) {
                    parseSpecialList(arr);
                } else {
                    mRecyclerAdapter.addItems(null);
                }
            }

            @Override
            public void onError(JSONObject json, ApiModel err) {
                if (mRecyclerAdapter!=null) {
                    // On failure the adapter gets null, the same value it receives for an empty
                    // page; the error description is shown only when it is non-blank.
                    mRecyclerAdapter.addItems(null);
                    if (err != null && !TextUtils.isEmpty(err.errdesc)) {
                        Misc.alert(err.errdesc);
                    }
                }
            }
        });
    }

    private void parsePage(JSONObject json) {
        if (json != null) {
            nextPage = json.optString("nextPage");
            refreshTime = json.optString("refreshTime");
        }
    }

    /**
     * Turns each JSON entry into a HomeGuideListBean, then clears or appends according to
     * isPullDown.
     */
    private void parseSpecialList(JSONArray arr) throws JSONException {
        //解析列表
        ArrayList<ViewStateProvider> dataList = new ArrayList<>();
        int length = arr.length();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                JSONObject obj = arr.getJSONObject(i);
                HomeGuideListBean item = new HomeGuideListBean();
                String prod_type = obj.optString("prod_type");
                String category_id = obj.optString("category_id");
                // Row kind mapping: prod_type "1" with category_id "2" gives 2, any prod_type "3"
                // gives 3 (prod_type "3", category "2" also gives 3), everything else gives 1.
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
                // Square thumbnail, imgMaxWidth on both sides.
                item.pic = PICOSSUtils.getThumbUrl(obj.optString("pic_path"), imgMaxWidth, imgMaxWidth, true);
                item.user_img = obj.optString("user_img");
                dataList.add(item);
            }
        } else {
            // An empty array becomes null; on a first-page load the list is still cleared first,
            // so a refresh with no results leaves it empty.
            dataList = null;
        }
        if (isPullDown) {
            mRecyclerAdapter.clearItems();
        }
        mRecyclerAdapter.addItems(dataList);
    }

    @Override
    public View getScrollableView() {
        return mRecyclerView;
    }
}
