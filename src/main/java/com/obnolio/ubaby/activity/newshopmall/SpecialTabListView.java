/*
 * A vertical list of subjects for one subject type and category, with swipe-down refresh and
 * load-more paging. The constructor inflates the layout, sets up the recycler and an adapter over
 * subjectList, attaches the listeners, then starts the first load. Paging follows an indexId
 * cursor from the server: refresh clears the cursor and sets firstPage so the next reply replaces
 * the list, and load-more keeps the cursor so the reply is appended. A tapped item opens its
 * subject detail by id.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.shopmall.special.ShowSubjectActivity;
import com.obnolio.ubaby.activity.shoppingguide.ShoppingGuideHomeSubjectScrollView;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideSubjectTitleBean;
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

public class SpecialTabListView extends LinearLayout implements RefreshListener {
    /**
     * The adapter reads this same list object. Every item parseSubjects adds is a
     * HomeGuideListBean, which the click handler relies on when it casts.
     */
    public ArrayList<ViewStateProvider> subjectList = new ArrayList<>();// 专题列表数据
    public ArrayList<Class<? extends ItemProvider>> viewProviderClasses = new ArrayList<>();//组件视觉样式类

    private SwipeRefreshLayout swipeLayout;
    private PullToRefreshRecycleView recyclerView;
    private MultiTypeAdapter adapter;
    private ShoppingGuideHomeSubjectScrollView scrollView; // 标题滚动栏
    private ArrayList<HomeGuideSubjectTitleBean> titleList = new ArrayList<>();// 滚动栏对应的标题列表

    private String subjectType;// 专题类型
    private String categoryId;// 专题对应的分类Id
    private boolean firstPage = true;// 是否是首页
    /**
     * Null at first and "" after a refresh; either way it is left out of the request. After each
     * successful reply it holds the server's next cursor.
     */
    private String indexId;// 加载专题时候用到，可用于加载下一页的id

    /**
     * Screen width minus 20 dp. Subject images are requested at this width and half of it in
     * height, a 2:1 ratio.
     */
    int itemWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(20.0F);// 图片拉伸的宽度

    /**
     * True selects "topic@subject"; false selects "topic@indexSubjectNew".
     */
    private boolean isTopic = false;// 决定专题加载的接口地址

    public SpecialTabListView(Context context, AttributeSet attrs, String subjectType, String categoryId, boolean isTopic) {
        super(context, attrs);
        this.subjectType = subjectType;
        this.categoryId = categoryId;
        this.isTopic = isTopic;
        // attachToRoot is true, so the layout becomes this view's children and findViewById on
        // either this or view finds them.
        View view = LayoutInflater.from(context).inflate(R.layout.special_tab_view, this, true);
        viewProviderClasses.add(HomeGuideViewProvider.class);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeColors(Color.parseColor("#3cd3db"));
        recyclerView = (PullToRefreshRecycleView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        scrollView = new ShoppingGuideHomeSubjectScrollView(context);

        // The adapter keeps subjectList itself, so every change to the list is followed by
        // notifyDataSetChanged.
        adapter = new MultiTypeAdapter(viewProviderClasses, context, subjectList);
        recyclerView.setAdapter(adapter);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh and the RefreshListener callback share one refresh path.
                SpecialTabListView.this.onRefresh();
            }
        });

        //添加加载更多监听
        recyclerView.setRefreshListener(this);
        // 点击列表进入专题详情
        recyclerView.setOnItemClick(new TopicClickListener() {
            @Override
            public void onItemClick(int position) {
                // Header rows come before the data, so with one header, position 3 maps to
                // subjectList index 2.
                int headCount = recyclerView.getHeadCount();
                HomeGuideListBean item = (HomeGuideListBean) subjectList.get(position - headCount);
                Intent itn = new Intent(ApplicationManager.getContext(), ShowSubjectActivity.class);
                itn.putExtra("subjectId", item.id);
                MiscUtils.startNewTask(itn);
            }
        });

        // The first page is requested as soon as the view is built.
        loadSubjects();// 加载专题数据
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor makes the next request start from the beginning, and firstPage
        // makes its reply replace the old items.
        firstPage = true;
        indexId = "";
        loadSubjects();
    }

    @Override
    public void onLoadMore() {
        // Keeps indexId so the server returns the page after the last one loaded.
        firstPage = false;
        loadSubjects();
    }

    /**
     * 加载专题数据
     */
    public void loadSubjects() {
        List<BasicNameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("type", subjectType));// 标题类型
        if (!TextUtils.isEmpty(indexId)) {
            list.add(new BasicNameValuePair("indexId", indexId));
        }
        list.add(new BasicNameValuePair("id", categoryId));// 分类id

        String mod = "topic@indexSubjectNew";
        if (isTopic) {
            mod = "topic@subject";
        }

        ApiClient.getInstance().requestAsync(mod, "conditionSubject", list, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // Both indicators stop first, before any parsing that might throw.
                swipeLayout.setRefreshing(false);
                recyclerView.setIsLoading(false);
                adapter.setEmpty(false);//取消空布局显示
                // getString throws if "indexId" is missing; that happens before the list is
                // cleared, so the old items stay.
                indexId = response.getString("indexId");
                JSONArray array = response.getJSONArray("subjectList");
                // Clearing waits for the reply, so old items stay on screen while a refresh is in
                // flight.
                if (firstPage) {
                    subjectList.clear();
                }
                int count = 0;
                if (array != null) {
                    count = array.length();
                }
                if (count > 0) {
                    // The finally block refreshes the adapter even if parsing throws partway, so
                    // entries parsed before the failure are shown.
                    try {
                        parseSubjects(array);
                    } finally {
                        adapter.notifyDataSetChanged();
                    }
                } else if (subjectList.size() == 0) {
                    adapter.setEmptyMode(true, "抱歉，没有找到您要的内容额~");
                } else {
                    // 已有数据但没有更多时的加载状态
                    adapter.setLoadState(1);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(JSONObject response, ErrorInfo info) {
                // Only a null body shows the network message, but both indicators are stopped in
                // every case.
                if (response == null) {
                    MiscUtils.logResource(R.string.public_refresh_net_err);
                }
                swipeLayout.setRefreshing(false);
                recyclerView.setIsLoading(false);
            }
        });
    }

    /**
     * 解析专题数据
     */
    private void parseSubjects(JSONArray array) throws JSONException {
        HomeGuideListBean item;
        int count = array.length();
        // getString throws on any missing field, which stops the loop and leaves the remaining
        // entries unparsed.
        for (int i = 0; i < count; i++) {
            JSONObject obj = array.getJSONObject(i);
            item = new HomeGuideListBean();
            item.viewProvider = HomeGuideViewProvider.class;
            item.title = obj.getString("title");
            item.favourCount = obj.getString("fav_count");
            item.id = obj.getString("id");
            // Builds the image URL at itemWidth by itemWidth / 2: if the screen is 1080 px and 20
            // dp is 60 px, that is 1020 by 510.
            item.pic = LinkBuilder.buildImageUrl(obj.getString("imagePath"), itemWidth, itemWidth / 2, true);
            item.subTitle = obj.getString("subtitle");
            item.author = obj.getString("nick");
            item.sawNum = obj.getString("viewNumber");

            subjectList.add(item);
        }
    }

}
