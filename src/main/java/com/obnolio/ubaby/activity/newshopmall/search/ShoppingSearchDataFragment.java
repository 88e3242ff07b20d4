/*
 * Shows one category of search results in a list that loads more on pull-up. onCreate derives the
 * category from the arguments and maps it to the server's type code; onViewCreated then builds an
 * adapter over the matching result list and requests the first page. Each response is parsed item
 * by item, by obj_type, into knowledge, topic or guide beans, which are appended to three separate
 * lists. nowPage and refreshTime carry paging state into the next request. Pulling up requests the
 * next page, and tapping a row opens its link in PubWebActivity.
 */
package com.obnolio.ubaby.activity.newshopmall.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicItemProvider;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.HomeGuideViewProvider;
import com.obnolio.ubaby.activity.shoppingguide.categroy.StatusView;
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

public class ShoppingSearchDataFragment extends Fragment {

    private PullToRefreshListView listView;
    private StatusView statusView;
    /**
     * Tab index, expected to be 0, 1 or 2, computed in onCreate.
     */
    private int tabType;
    private String keyword;
    /**
     * Server type code sent with each request and used to pick the list behind the adapter: "2"
     * for knowledge, "1" for tool, "3" for topic. It stays null when tabType falls outside 0 to 2.
     */
    private String searchType;
    private ArrayList<HomeGuideListBean> guideItems = new ArrayList<HomeGuideListBean>();
    private ArrayList<KnowledgeModel> knowledgeItems = new ArrayList<KnowledgeModel>();
    private ArrayList<TopicBean> topicItems = new ArrayList<TopicBean>();
    private TopicListAdapter adapter;
    /**
     * Provider classes handed to TopicListAdapter; each bean names one of them in its viewProvider
     * field.
     */
    public ArrayList<Class<? extends ItemProvider>> viewProviders = new ArrayList<Class<? extends ItemProvider>>();
    /**
     * Edge length for result images: a third of the screen width minus 10dp.
     */
    private static final int columnWidth = MiscUtils.getScreenWidth() / 3 - MiscUtils.dpToPx(10);
    /**
     * Sends the server's last refreshtime back with the next request; it is empty for the first
     * page.
     */
    private String refreshTime = "";
    /**
     * Page number for the next request; it advances only when a page returns at least one item.
     */
    private int nowPage = 0;
    /**
     * Set when a pull-up load starts. From then on, an empty page reports load finished instead of
     * showing the empty-list message.
     */
    private boolean refreshing;

    public static ShoppingSearchDataFragment newInstance(int position, String contentpara) {

        // No searchType is stored here, so onCreate falls back to 0 and tabType equals position.
        ShoppingSearchDataFragment mFragment = new ShoppingSearchDataFragment();

        Bundle mBundle = new Bundle();

        mBundle.putInt("positionstring", position);

        mBundle.putString("contentstring", contentpara);

        mFragment.setArguments(mBundle);

        return mFragment;

    }

    /**
     * @param searchTypePara 与 position 之差的绝对值为 tabType
     * @param position       tabType（点击tab类型）
     * @param contentpara    关键词
     */
    public static ShoppingSearchDataFragment newInstance(int searchTypePara, int position, String contentpara) {

        ShoppingSearchDataFragment mFragment = new ShoppingSearchDataFragment();

        Bundle mBundle = new Bundle();

        mBundle.putInt("positionstring", position);

        mBundle.putString("contentstring", contentpara);

        mBundle.putInt("searchType", searchTypePara);

        mFragment.setArguments(mBundle);

        return mFragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            tabType = args.getInt("positionstring");
            keyword = args.getString("contentstring");
            int tabTypePara = args.getInt("searchType", 0);

            // tabType becomes the distance between position and searchType. Position 2 with
            // searchType 1 gives 1 and type "1"; position 0 with searchType 2 gives 2 and type
            // "3".
            tabType = Math.abs(tabType - tabTypePara);
            switch (tabType) {
                case 0:
                    searchType = "2";//知识
                    break;
                case 1:
                    searchType = "1";//工具
                    break;
                case 2:
                    searchType = "3";//话题
                    break;
                default:
                    break;


            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.shoppingsearchdatafragment, container, false);
        listView = (PullToRefreshListView) result.findViewById(R.id.prlv_search);
        statusView = (StatusView) result.findViewById(R.id.status_view);
        return result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // setupList must run before the first request, because the response handler calls
        // notifyDataSetChanged on the adapter that setupList creates.
        setupList();
        loadInitialSearch();
    }

    /**
     * 初始化列表
     */
    private void setupList() {
        // All three providers are registered whatever the category, since the adapter receives the
        // whole provider list.
        viewProviders.add(HomeGuideViewProvider.class);//工具
        viewProviders.add(GroupTopicItemProvider.class);//话题
        viewProviders.add(KnowledgeItemProvider.class);//知识
        createAdapter();
        // Only pulling from the end starts a load; onPullDownToRefresh does nothing.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setIsDark(false);
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShoppingSearchDataFragment.this.openItem(position);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = true;
                ShoppingSearchDataFragment.this.requestSearch(keyword);
            }
        });
    }

    /**
     * 加载第一页数据
     */
    private void loadInitialSearch() {
        // An empty keyword makes no request, so the list stays empty and the status view is left
        // as it is.
        if (!TextUtils.isEmpty(keyword)) {
            statusView.showState(1);
            requestSearch(keyword);
        }
    }

    /**
     * 请求搜索结果，nowPage 为搜索页码
     *
     * @param text 关键词
     */
    private void requestSearch(String text) {

        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair("content", text));
        pairs.add(new BasicNameValuePair("type", searchType));
        // nowPage and refreshTime change only on a successful response with items, so a call
        // repeated after a failure asks for the same page again.
        pairs.add(new BasicNameValuePair("nowPage", "" + nowPage));
        pairs.add(new BasicNameValuePair("refreshtime", refreshTime));
        listView.notifyAllOk();
        ApiClient.getInstance().requestAsync("search@search", "product", pairs, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // A response without "list" changes no state and only ends the refresh.
                if (json != null && json.has("list")) {
                    JSONArray array = json.getJSONArray("list");
                    refreshTime = json.optString("refreshtime");
                    int size = array.length();
                    if (size > 0) {
                        // The page counter advances before parsing, so it stays advanced even if a
                        // later item throws during parsing.
                        nowPage++;
                        for (int i = 0; i < size; i++) {
                            JSONObject data = array.getJSONObject(i);
                            int objType = data.getInt("obj_type");
                            // obj_type 2 becomes a knowledge item and 3 a topic item; any other
                            // value becomes a guide item. Each goes into its own list, but the
                            // adapter shows only the list that createAdapter picked by searchType.
                            if ("2".equals("" + objType)) {
                                KnowledgeModel knowledgeModel = new KnowledgeModel();
                                knowledgeModel.viewprovider = KnowledgeItemProvider.class;
                                parseKnowledgeItem(knowledgeModel, data, objType);
                            } else if ("3".equals("" + objType)) {
                                TopicBean topicBean = new TopicBean();
                                topicBean.viewProvider = GroupTopicItemProvider.class;
                                parseTopicItem(topicBean, data, objType);
                            } else {
                                HomeGuideListBean guideListBean = new HomeGuideListBean();
                                guideListBean.viewProvider = HomeGuideViewProvider.class;
                                parseGuideItem(guideListBean, data, objType);
                            }

                        }
                    } else if (size == 0) {
                        // For an empty page, after a pull-up it is reported as the end of the
                        // results; on the first load the list shows an empty-state message
                        // instead.
                        if (refreshing) {
                            MiscUtils.logResource(R.string.public_load_finish);
                        } else {
                            listView.notifyDataListEmpty("没有找到相关内容，换个关键词重新搜索吧");
                        }
                    }

                    adapter.notifyDataSetChanged();
                    statusView.hide();
                }
                // Runs for every successful response, with or without "list", so the pull-up
                // indicator always stops.
                listView.onRefreshComplete();
            }

            @Override
            public void onError(JSONObject errJson, ErrorInfo errInfo) {
                listView.onRefreshComplete();
                statusView.hide();
                // Without an error body a generic network message is logged; otherwise the
                // server's errdesc is logged.
                if (errJson == null) {
                    MiscUtils.logResource(R.string.network_4);
                } else {
                    MiscUtils.logMessage(errJson.optString("errdesc"));
                }
            }
        });
    }


    /**
     * 解析工具
     */
    private void parseGuideItem(HomeGuideListBean guideListBean, JSONObject data, int objType) throws JSONException {
        // Fields read with optString become empty strings when missing.
        guideListBean.isSeatch = true;
        guideListBean.title = data.optString("title");
        guideListBean.link_url = data.optString("link_url");
        guideListBean.subTitle = data.optString("content");
        List<String> pathList = null;
        // ext holds a JSON string that is parsed here; a malformed value throws JSONException out
        // of onSuccess.
        String ext = data.optString("ext");
        if (!TextUtils.isEmpty(ext)) {
            JSONObject extObj = new JSONObject(ext);
            pathList = new ArrayList<String>();
            JSONArray array = extObj.optJSONArray("path");
            for (int i = 0; array != null && i < array.length(); i++) {
                // Each path is turned into an image URL sized columnWidth square, and pic keeps
                // its earlier value when no path is present.
                pathList.add(LinkBuilder.buildImageUrl(array.optString(i), columnWidth, columnWidth, true));
            }
            guideListBean.pic = pathList.isEmpty() ? guideListBean.pic : pathList.get(0);
            if ("2".equals(data.getInt("obj_type"))) {
            }
        }
        guideItems.add(guideListBean);
    }

    /**
     * 解析话题结果
     */
    private void parseTopicItem(TopicBean item, JSONObject data, int objType) throws JSONException {
        // Only the title, content and link are stored on the topic bean.
        item.title = data.optString("title");
        item.content = data.optString("content");
        item.linkUrl = data.optString("link_url");
        List<String> pathList = null;
        String ext = data.optString("ext");
        if (!TextUtils.isEmpty(ext)) {
            JSONObject extObj = new JSONObject(ext);
            pathList = new ArrayList<String>();
            JSONArray array = extObj.optJSONArray("path");
            for (int i = 0; array != null && i < array.length(); i++) {
                pathList.add(LinkBuilder.buildImageUrl(array.optString(i), columnWidth, columnWidth / 2, true));
            }
            if ("2".equals(objType)) {
            }
        }
        topicItems.add(item);
    }

    /**
     * 解析知识结果
     */
    private void parseKnowledgeItem(KnowledgeModel item, JSONObject data, int objType) throws JSONException {
        // Unlike the other parsers, get and getInt throw JSONException when obj_id, title, content
        // or link_url is missing.
        item.setId(data.getInt("obj_id"));
        item.setTitle(data.get("title").toString());
        item.setContent(data.get("content").toString());
        item.setUrl(data.get("link_url").toString());
        // category_id records the obj_type this item was parsed from.
        item.setCategory_id(objType);
        ArrayList<String> pathList = null;
        String ext = data.optString("ext");
        if (!TextUtils.isEmpty(ext)) {
            JSONObject extObj = new JSONObject(ext);
            pathList = new ArrayList<String>();
            JSONArray array = extObj.optJSONArray("path");
            for (int i = 0; array != null && i < array.length(); i++) {
                pathList.add(LinkBuilder.buildImageUrl(array.optString(i), columnWidth, columnWidth, true));
            }
            item.path = pathList;
            // For obj_type 2, the price gets the yuan sign prefix and content is replaced with the
            // channel name. KnowledgeItemProvider shows content as the channel, and moves the
            // price into the free-shipping text when isFreeShipping is above zero.
            if ("2".equals(data.optString("obj_type"))) {
                item.price = "￥" + extObj.optString("price");
                item.setContent(extObj.optString("channelName"));
                item.freeFlag = extObj.optInt("isFreeShipping");
            }
        }

        knowledgeItems.add(item);
    }

    private void openItem(int position) {
        // Row positions are one ahead of list indexes: position 1 opens the first item, while
        // position 0 or a position past the end does nothing.
        if ("1".equals(this.searchType)) {
            final Intent intent = new Intent(getContext(), PubWebActivity.class);
            if (this.guideItems.size() > (position - 1) && position > 0) {
                intent.putExtra("tag_url", this.guideItems.get(position - 1).link_url);
                startActivity(intent);
            }
        }
        if ("2".equals(this.searchType)) {
            final Intent intent = new Intent(getContext(), PubWebActivity.class);
            if (this.knowledgeItems.size() > (position - 1) && position > 0) {
                intent.putExtra("tag_url", this.knowledgeItems.get(position - 1).getUrl());
                startActivity(intent);
            }

        }
        if ("3".equals(this.searchType)) {
            final Intent intent = new Intent(getContext(), PubWebActivity.class);
            if (this.topicItems.size() > (position - 1) && position > 0) {
                intent.putExtra("tag_url", this.topicItems.get(position - 1).linkUrl);
                startActivity(intent);
            }

        }
    }


    private void createAdapter() {
        // Picks the list that matches searchType; for any other value, adapter is left unassigned.
        if ("1".equals(this.searchType)) {
            adapter = new TopicListAdapter(getContext(), this.guideItems, this.viewProviders);
        }

        if ("2".equals(this.searchType)) {
            adapter = new TopicListAdapter(getContext(), this.knowledgeItems, this.viewProviders);
        }
        if ("3".equals(this.searchType)) {
            adapter = new TopicListAdapter(getContext(), this.topicItems, this.viewProviders);
        }
    }


}
