/*
 * Activity that shows paged search results for one of three content kinds, picked by the
 * "obj_type" extra. onCreate finds the views, reads the query and kind, attaches listeners, and
 * builds an adapter over the one list that matches the kind, then searches at once if a query was
 * passed in. Each search sends content, type, page and refresh time. The callback sorts every
 * entry into one of three lists by the entry's own obj_type, moves to the next page after a
 * non-empty reply and refreshes the adapter. Pulling up loads the next page of the same query. A
 * query submitted from the keyboard clears all lists and restarts at page 0, and a tapped row
 * opens its link in PubWebActivity.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicItemProvider;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.model.knowledge.KnowledgeModel;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果显示列表
 */
public class ShoppingSearchList extends Main implements View.OnClickListener {
    /**
     * Static, so it is computed once when the class loads. Every image URL asks for itemWidth by
     * itemWidth / 2: if the screen is 1080 px and 20 dp is 60 px, that is 1020 by 510.
     */
    private static final int itemWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(20.0F);// 图片拉伸的宽度

    private PullToRefreshListView resultList;
    private View backButton;//返回按钮
    private TextView titleView;
    private View noResultView;
    private RelativeLayout searchLayout;// 输入框布局
    private EditText searchInput;//输入框
    private View deleteButton;//清空按钮
    private View cancelButton;//取消搜索按钮
    private View titleBar;//标题栏布局
    /**
     * Chooses the title and hint, the list the adapter shows, the list a click reads from, and the
     * "type" sent with each search.
     */
    private String objType;//搜索结果的类型，'1'：囤货攻略，'2'：商品，'3'：妈妈经验

    private TopicListAdapter adapter;
    private String searchContent = "";//内容
    /**
     * Starts at 0 and goes up only after a reply with at least one entry, so an empty reply asks
     * for the same page on the next pull.
     */
    private int pageIndex = 0;//获取数据的页码
    /**
     * Empty for the first request, then replaced by the server's value after each reply that has a
     * "list".
     */
    private String refreshTime = "";//刷新时间标记
    /**
     * True for pull-up loads and false for new searches, so an empty reply either reports the end
     * of the results or shows the no-result message.
     */
    private boolean isRefreshing;//是否是刷新动作

    private ArrayList<HomeGuideListBean> guideList = new ArrayList<>();//囤货攻略列表数据
    private ArrayList<KnowledgeModel> knowledgeList = new ArrayList<>();//商品列表数据
    private ArrayList<TopicBean> topicList = new ArrayList<>();//妈妈经验列表数据
    public ArrayList<Class<? extends ItemProvider>> viewProviderClasses = new ArrayList<>();

    @Override
    public void onCreate(Bundle icicle) {
        // The order matters: loadIntentData writes to titleView and searchInput, so initViews must
        // run first, and createAdapter inside initList reads objType, so loadIntentData must come
        // before it.
        super.onCreate(icicle);
        initViews();
        loadIntentData();
        bindListeners();
        initList();
        // isRefreshing is false, so an empty first reply shows the no-result message.
        if (!TextUtils.isEmpty(searchContent)) {
            isRefreshing = false;
            search(searchContent);
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setBackgroundColor(0xFFFFFFFF);
        noResultView = findViewById(R.id.tv_no_result);
        titleBar = findViewById(R.id.titlebar);
        // The title bar takes focus so the input field does not hold focus when the screen opens.
        titleBar.setFocusable(true);
        titleBar.setFocusableInTouchMode(true);
        backButton = titleBar.findViewById(R.id.arrow_back);
        searchLayout = (RelativeLayout) titleBar.findViewById(R.id.search_rl);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) searchLayout.getLayoutParams();
        lp.leftMargin = 0;
        searchLayout.setLayoutParams(lp);
        searchInput = (EditText) titleBar.findViewById(R.id.input_word);
        searchInput.clearFocus();
        titleBar.requestFocus();
        deleteButton = titleBar.findViewById(R.id.delete);
        cancelButton = titleBar.findViewById(R.id.cancle);
        resultList = (PullToRefreshListView) findViewById(R.id.listView);
    }

    /**
     * 动态设置标题，判断是商品还是囤货攻略
     */
    private void loadIntentData() {
        Intent mIntent = getIntent();
        searchContent = mIntent.getStringExtra("search_content");
        objType = mIntent.getStringExtra("obj_type");
        // For any value other than "1", "2" or "3", the title and hint stay as the layout defines
        // them.
        switch (objType) {
            case "1":
                titleView.setText("更多囤货攻略");
                searchInput.setHint("搜索囤货攻略");
                break;
            case "2":
                titleView.setText("相关商品");
                searchInput.setHint("搜索商品");
                break;
            case "3":
                titleView.setText("更多妈妈经验");
                searchInput.setHint("搜索妈妈经验");
                break;
            default:
                break;
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false leaves the
                // event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String s = searchInput.getText().toString();
                    // Empty input only passes a message to logObjectDetail, and no request is
                    // made.
                    if (TextUtils.isEmpty(s)) {
                        MiscUtils.logObjectDetail("搜索的内容不能为空哦");
                    } else {
                        searchContent = s;
                        // A new query drops the results of all three kinds and restarts at page 0
                        // before the request.
                        guideList.clear();
                        knowledgeList.clear();
                        topicList.clear();
                        pageIndex = 0;
                        showLoading();// 搜索中的loading
                        isRefreshing = false;
                        search(searchContent);
                    }
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field has text.
                if (TextUtils.isEmpty(s)) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
    }

    /**
     * 初始化列表布局
     */
    private void initList() {
        viewProviderClasses.add(HomeGuideViewProvider.class);
        viewProviderClasses.add(GroupTopicItemProvider.class);
        viewProviderClasses.add(ProductInfoViewProvider.class);

        createAdapter();//创建适配器

        // Only pulling from the end triggers a load, so onPullDownToRefresh stays empty.
        resultList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        resultList.setIsDark(false);
        resultList.getRefreshableView().setSelector(android.R.color.transparent);
        resultList.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // openItem takes the raw list position and subtracts one itself.
                openItem(position);
            }
        });
        resultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefreshing = true;
                search(searchContent);
            }
        });
    }

    /**
     * 搜索指定的内容
     */
    private void search(String s) {
        showLoading();

        List<BasicNameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("content", s));
        list.add(new BasicNameValuePair("type", objType));
        // The page goes out as a string, so the third page is sent as "2".
        list.add(new BasicNameValuePair("nowPage", pageIndex + ""));
        list.add(new BasicNameValuePair("refreshtime", refreshTime));
        resultList.notifyAllOk();
        // The request is asynchronous: search returns at once, and the results arrive in the
        // callback.
        ApiClient.getInstance().requestAsync("search@search", "product", list, new JsonCallback() {

            @Override
            public void onSuccess(JSONObject response)
                    throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // A reply without "list" skips parsing and the adapter refresh, but the refresh
                // and loading indicators are still stopped below.
                if (response != null && response.has("list")) {
                    noResultView.setVisibility(View.GONE);
                    JSONArray list = response.getJSONArray("list");
                    refreshTime = response.optString("refreshtime");// 获取返回的刷新时间标记（用于下拉搜索刷新）
                    int count = list.length();
                    if (count > 0) {
                        // 收到的数据大于0，继续增加偏移指针
                        pageIndex++;
                        for (int i = 0; i < count; i++) {
                            JSONObject jsonObject = list.getJSONObject(i);
                            int obj_type = jsonObject.getInt("obj_type");
                            // Each entry's obj_type chooses its list: 2 goes to knowledgeList, 3
                            // goes to topicList, and any other value, 1 or 7 for example, goes to
                            // guideList.
                            if ("2".equals(obj_type + "")) {
                                KnowledgeModel item = new KnowledgeModel();
                                item.viewprovider = ProductInfoViewProvider.class;
                                addKnowledgeItem(item, jsonObject, obj_type);
                            } else if ("3".equals(obj_type + "")) {
                                TopicBean item = new TopicBean();
                                item.viewProvider = GroupTopicItemProvider.class;
                                addTopicItem(item, jsonObject, obj_type);
                            } else {
                                HomeGuideListBean subBean = new HomeGuideListBean();
                                subBean.viewProvider = HomeGuideViewProvider.class;
                                addGuideItem(subBean, jsonObject, obj_type);
                            }
                        }
                    } else if (count == 0) {
                        // On a pull-up load, an empty page means the results have ended; on a new
                        // search, it means nothing matched.
                        if (isRefreshing) {
                            MiscUtils.logResource(R.string.public_load_finish);
                        } else {
                            resultList.notifyDataListEmpty("没有找到相关内容，换个关键词重新搜索吧");
                        }
                    } else {
                        updateEmptyView();
                    }
                    adapter.notifyDataSetChanged();
                }
                //完成更新后再次设置成可下拉刷新
                resultList.onRefreshComplete();
                hideLoading();
            }

            @Override
            public void onError(JSONObject response, ErrorInfo info) {
                //完成更新后再次设置成可下拉刷新
                resultList.onRefreshComplete();
                hideLoading();
                // A null body is taken as a network failure and shows a fixed string; otherwise
                // the server's "errdesc" is shown.
                if (response == null) {
                    MiscUtils.logResource(R.string.network_4);
                } else {
                    MiscUtils.logMessage(response.optString("errdesc"));
                }
            }
        });
    }

    /**
     * 增加囤货攻略数据
     */
    private void addGuideItem(HomeGuideListBean item, JSONObject jsonObject, int type) throws JSONException {
        // Only the first path image becomes pic. ext is a JSON string; without a path image pic
        // stays unset.
        item.isSeatch = true;
        // optString gives "" for a missing title or link instead of throwing.
        item.title = jsonObject.optString("title");
        item.link_url = jsonObject.optString("link_url");
        String imageJson = jsonObject.optString("ext");
        if (!TextUtils.isEmpty(imageJson)) {
            // A non-empty ext that is not valid JSON makes this constructor throw JSONException,
            // and the item is not added.
            JSONObject iamgeObj = new JSONObject(imageJson);
            ArrayList<String> photos = new ArrayList<>();
            JSONArray array = iamgeObj.optJSONArray("path");
            for (int i = 0; array != null && i < array.length(); i++) {
                // path entries that are not strings still go through optString, and each URL is
                // built at itemWidth by itemWidth / 2.
                photos.add(LinkBuilder.buildImageUrl(array.optString(i), itemWidth, itemWidth / 2, true));
            }
            String thumb = photos.isEmpty() ? item.pic : photos.get(0);
            item.pic = thumb;
            Object oType = jsonObject.getInt("obj_type");
            if ("2".equals(oType)) {
            }
        }
        // The item is added even when it has no ext, so its pic stays as the bean created it.
        guideList.add(item);
    }

    /**
     * 增加妈妈经验数据
     */
    private void addTopicItem(TopicBean item, JSONObject jsonObject, int type) throws JSONException {

        // Title, content and link use optString, so missing keys become "".
        item.title = jsonObject.optString("title");
        item.content = jsonObject.optString("content");
        item.linkUrl = jsonObject.optString("link_url");
        String imageJson = jsonObject.optString("ext");
        // As in addGuideItem, a non-empty ext must be valid JSON or this throws.
        if (!TextUtils.isEmpty(imageJson)) {
            JSONObject iamgeObj = new JSONObject(imageJson);
            ArrayList<String> photos = new ArrayList<>();
            JSONArray array = iamgeObj.optJSONArray("path");
            for (int i = 0; array != null && i < array.length(); i++) {
                photos.add(LinkBuilder.buildImageUrl(array.optString(i), itemWidth, itemWidth / 2, true));
            }
            Object oType = type;
            if ("2".equals(oType)) {
            }
        }
        topicList.add(item);
    }

    /**
     * 增加商品数据
     */
    private void addKnowledgeItem(KnowledgeModel item, JSONObject jsonObject, int type) throws JSONException {
        // Unlike the other add methods, these use getInt and get, so a missing obj_id, title,
        // content or link_url throws JSONException. toString turns a non-string title such as 12
        // into "12".
        item.setId(jsonObject.getInt("obj_id"));
        item.setTitle(jsonObject.get("title").toString());
        item.setContent(jsonObject.get("content").toString());
        item.setUrl(jsonObject.get("link_url").toString());
        // Stores the entry's obj_type, which is 2 on the one call path that reaches this method.
        item.setCategory_id(type);
        String imageJson = jsonObject.optString("ext");
        if (!TextUtils.isEmpty(imageJson)) {
            JSONObject iamgeObj = new JSONObject(imageJson);
            ArrayList<String> photos = new ArrayList<>();
            JSONArray array = iamgeObj.optJSONArray("path");
            for (int i = 0; array != null && i < array.length(); i++) {
                photos.add(LinkBuilder.buildImageUrl(array.optString(i), itemWidth, itemWidth / 2, true));
            }
            // Every path image is kept on the item, not just the first.
            item.path = photos;
            // optString turns the integer 2 into "2", so the equals test matches, and the price is
            // then read from the ext object rather than the top-level entry.
            Object oType = jsonObject.optString("obj_type");
            if ("2".equals(oType)) {
                item.price = iamgeObj.optString("price");
            }
        }
        knowledgeList.add(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                // Setting the text to "" also fires the watcher, which hides this button.
                searchInput.setText("");
                break;
            case R.id.arrow_back:
                finish();
                break;
            case R.id.cancle:
                // Cancel reports result code 102 to the caller before closing; the back arrow
                // closes without setting a result.
                setResult(102);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 根据不同的类型设置不同的适配器数据
     */
    private void createAdapter() {
        // Only the list for the current kind is given to the adapter. For any other objType, no
        // adapter is created here.
        if ("1".equals(objType)) {
            adapter = new TopicListAdapter(getContext(), guideList, viewProviderClasses);
        }
        if ("2".equals(objType)) {
            adapter = new TopicListAdapter(getContext(), knowledgeList, viewProviderClasses);
        }
        if ("3".equals(objType)) {
            adapter = new TopicListAdapter(getContext(), topicList, viewProviderClasses);
        }
    }

    /**
     * 传递需要搜索的网页链接，和获取当前点击的列表内容
     */
    private void openItem(int position) {
        if ("1".equals(objType)) {
            Intent intent = new Intent(this, PubWebActivity.class);
            // Positions are offset by one: position 1 reads index 0. Position 0 is ignored, and so
            // is any position past the end, so with 3 items, position 4 fails the size check
            // because 3 > 3 is false.
            if (guideList.size() > position - 1 && position > 0) {
                intent.putExtra("tag_url", guideList.get(position - 1).link_url);
                startActivity(intent);
            }
        }
        if ("2".equals(objType)) {
            Intent intent = new Intent(this, PubWebActivity.class);
            if (knowledgeList.size() > position - 1 && position > 0) {
                intent.putExtra("tag_url", knowledgeList.get(position - 1).getUrl());
                startActivity(intent);
            }
        }
        if ("3".equals(objType)) {
            Intent intent = new Intent(this, PubWebActivity.class);
            if (topicList.size() > position - 1 && position > 0) {
                intent.putExtra("tag_url", topicList.get(position - 1).linkUrl);
                startActivity(intent);
            }
        }
    }

    /**
     * Shows the no-result view only when the list for the current kind is empty.
     */
    private void updateEmptyView() {
        if ("1".equals(objType)) {
            if (guideList.size() > 0) {
                noResultView.setVisibility(View.GONE);
            } else {
                noResultView.setVisibility(View.VISIBLE);
            }
        }
        if ("2".equals(objType)) {
            if (knowledgeList.size() > 0) {
                noResultView.setVisibility(View.GONE);
            } else {
                noResultView.setVisibility(View.VISIBLE);
            }
        }
        if ("3".equals(objType)) {
            if (topicList.size() > 0) {
                noResultView.setVisibility(View.GONE);
            } else {
                noResultView.setVisibility(View.VISIBLE);
            }
        }

    }
}
