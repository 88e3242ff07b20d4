/*
 * Shows one tab of search results as a list that loads more when pulled up. newInstance stores the
 * tab position and query, and onCreate maps the position to a request type. onViewCreated then
 * builds the adapter and runs the first search. Each search posts the query, the type, the
 * server-returned filterStr and the page counter. It appends the accepted entries to the topics
 * list that the adapter reads, and advances the page only when a response has entries. Entries
 * with an ad object fire impression pings and a stats request while they are parsed; a tap reports
 * a click and opens a deeplink or a web page.
 */
package com.obnolio.ubaby.activity.knowledge.tools;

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

import com.obnolio.async.TaskExecutor;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.ad.AdLauncher;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicViewProvider;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.SearchResultFloatView;
import com.obnolio.ubaby.activity.shoppingguide.categroy.StatusView;
import com.obnolio.ubaby.activity.web.PubWebActivity;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultFragment extends Fragment {
    private StatusView statusView;
    private PullToRefreshListView listView;
    private TopicListAdapter adapter;
    /**
     * This is the same list object the adapter reads, so parseTopic appends become visible on the
     * next notifyDataSetChanged.
     */
    private ArrayList<TopicBean> topics = new ArrayList<>();
    public ArrayList<Class<? extends ItemProvider>> viewProviderClasses = new ArrayList<>();
    private SearchResultFloatView bottomView;
    private int position;
    private String content;
    private String type;
    /**
     * It starts empty, so the first request leaves the filterStr parameter out; later requests
     * echo what the server last returned.
     */
    private String filterStr="";
    /**
     * Set by the first pull-up and never cleared, so after it an empty page shows the finish toast
     * instead of the empty-list message.
     */
    private boolean refreshing;
    /**
     * This is the next page number to request; it starts at 0 and grows by one per non-empty
     * response.
     */
    private int page = 0;

    /**
     * The keys written here must match the ones onCreate reads back.
     */
    public static SearchResultFragment newInstance(int position, String content) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("positionstring", position);
        bundle.putString("contentstring", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("positionstring");
            content = bundle.getString("contentstring");
            // Positions 0 and 1 map to type "4" and "3". Positions 2 and 3, and any other value,
            // leave type null, and that null is what search posts as the type value.
            switch (position) {
                case 0:
                    type = "4";
                    break;
                case 1:
                    type = "3";
                    break;
                case 2:
                    break;
                case 3:
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.globalsearchdatafragment, container, false);
        listView = view.findViewById(R.id.prlv_search);
        statusView = view.findViewById(R.id.status_view);
        bottomView = view.findViewById(R.id.searchBottomView);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The order matters: setupListView must create the adapter before the search callback
        // calls adapter.notifyDataSetChanged.
        setupListView();
        loadIfQueryPresent();
    }

    private void setupListView() {
        viewProviderClasses.add(GroupTopicViewProvider.class);

        initAdapter();
        // Only pulling from the end is enabled, so onPullUpToRefresh is the path that loads
        // further pages; the pull-down handler stays empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setIsDark(false);
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(position);
            }

        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            // 上拉加载下一页
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // This marks that we are now paging, so a later empty response means the end of
                // the results rather than no matches.
                refreshing = true;
                search(content);
            }

        });

    }

    private void loadIfQueryPresent() {
        // With an empty query no request is sent and the list stays empty.
        if (!TextUtils.isEmpty(content)) {
            // The status view is shown before the first request, and both callbacks hide it again.
            statusView.showState(1);
            search(content);
        }
    }

    private void search(String content) {
        ArrayList<BasicNameValuePair> postdata = new ArrayList<>();
        postdata.add(new BasicNameValuePair("content", content));
        postdata.add(new BasicNameValuePair("type", type));
        if(!TextUtils.isEmpty(filterStr)){
            postdata.add(new BasicNameValuePair("filterStr", filterStr));
        }
        postdata.add(new BasicNameValuePair("nowPage", String.valueOf(page)));

        listView.notifyAllOk();

        ApiClient.getInstance().requestAsync("search@search", "wiki", postdata, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(final JSONObject json) throws JSONException, SecurityException,
                    IllegalArgumentException, NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
                Misc.printLog(new Object[]{"json:" + json.toString()});
                // A response without "list" changes no state; only the refresh indicator is
                // completed below.
                if (json != null && json.has("list")) {
                    // optString returns "" when the key is absent, which makes the next request
                    // leave filterStr out.
                    filterStr = json.optString("filterStr");
                    JSONArray topicArray = json.getJSONArray("list");
                    int length = topicArray.length();
                    // Example: the first response holds 10 entries, so page goes from 0 to 1 and
                    // the next pull-up sends nowPage=1.
                    if (length > 0) {
                        page++;
                        for (int i = 0; i < length; i++) {
                            JSONObject topicJson = topicArray.getJSONObject(i);
                            int objType = topicJson.getInt("obj_type");
                            // Only object types 4, 3, 1, 6 and 7 become rows. Skipped entries
                            // still count toward length, so a page of 5 with two other types adds
                            // 3 rows and still advances the page.
                            if (objType == 4 || objType == 3 || objType == 1 || objType == 6 || objType == 7) {
                                TopicBean topic = new TopicBean();
                                topic.viewProvider = GroupTopicViewProvider.class;
                                parseTopic(topic, topicJson, objType);
                            }
                        }
                    } else if (length == 0) {
                        if (refreshing) {
                            Misc.showToast(R.string.public_load_finish);
                        } else {
                            listView.notifyDataListEmpty("没有找到相关内容，换个关键词重新搜索吧");
                        }
                    }
                    adapter.notifyDataSetChanged();
                    statusView.hide();

                    // The bottom view is set up only once, the first time it is still GONE.
                    // getString throws JSONException if askDoctorUrl is absent.
                    if(bottomView.getVisibility() == View.GONE) {
                        bottomView.setVisibility(View.VISIBLE);
                        bottomView.setAskLinkUrl(json.getString("askDoctorUrl"));
                    }
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onError(final JSONObject json, ErrorInfo error) {
                // On failure the page is not advanced and no rows are added. The message comes
                // from errdesc when a JSON body exists, or from a generic network string
                // otherwise.
                listView.onRefreshComplete();
                statusView.hide();
                if (json == null) {
                    Misc.showToast(R.string.network_4);
                } else {
                    Misc.showToast(json.optString("errdesc"));
                }
            }
        });
    }

    /**
     * optString yields "" for any absent field, so a topic never gets a null title, content, link
     * or id from here.
     */
    private void parseTopic(TopicBean topic, JSONObject topicJson, int objType) throws JSONException {
        topic.title = topicJson.optString("title");
        topic.content = topicJson.optString("content");
        topic.linkUrl = topicJson.optString("link_url");
        topic.id = topicJson.optString("obj_id");
        Advert advert = parseAdvert(topicJson.optJSONObject("adObj"));
        topic.advert = advert;

        topics.add(topic);
    }

    /**
     * Returns null unless adObj exists and has linkUrl. For a real ad, parsing has side effects:
     * the monitor link and every impression tracker are requested at once, and an "AE" stats
     * request is queued on a background task.
     */
    private Advert parseAdvert(JSONObject adObj) {

        Advert advert = null;
        if (adObj != null && adObj.has("linkUrl")) {

            advert = Advert.obtain("");
            advert.setId(adObj.optString("id"));
            advert.setLinkurl(adObj.optString("linkUrl"));
            advert.setPosition(adObj.optString("adSort"));
            if (adObj.has("topic_id")) {
                advert.setTopic_id(adObj.optString("topic_id"));
            }

            if (adObj.has("monitorLink")) {
                advert.monitorLink = adObj.optString("monitorLink");
            }

            if (adObj.has("click_trackers")) {
                JSONArray click_trackers = adObj.optJSONArray("click_trackers");

                int count = click_trackers.length();
                advert.click_trackers = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    // String.valueOf keeps each element as text, so a non-string tracker entry is
                    // stored in its string form.
                    advert.click_trackers.add(String.valueOf(click_trackers.opt(i)));
                }
            }

            if (adObj.has("imp_trackers")) {
                JSONArray imp_trackers = adObj.optJSONArray("imp_trackers");

                int count = imp_trackers.length();
                advert.imp_trackers = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    advert.imp_trackers.add(String.valueOf(imp_trackers.opt(i)));
                }
            }

            // An explicit sourceType wins. Without it, saleType "self" gives 0 and anything else,
            // including a missing saleType, gives 2.
            if (adObj.has("sourceType")) {
                advert.sourceType = adObj.optInt("sourceType", 0);
            } else {
                if (TextUtils.equals(adObj.optString("saleType"), "self")) {
                    //自发广告
                    advert.sourceType = 0;
                } else {
                    //第三方广告
                    advert.sourceType = 2;
                }
            }

            advert.thirdAdId = adObj.optString("thirdAdId");
            advert.saleType = adObj.optString("saleType");


            // Impressions are reported when the response is parsed, not when the row is displayed.
            if (!TextUtils.isEmpty(advert.monitorLink)) {
                ForumApi.getInstance().prefetchUrl(advert.monitorLink);
            }

            if (advert.imp_trackers != null && advert.imp_trackers.size() > 0) {
                for (String imp_tracker : advert.imp_trackers) {
                    ForumApi.getInstance().prefetchUrl(imp_tracker);
                }
            }

            // The deeplink fields are filled only when deeplinkObj carries deeplinkurl. A
            // non-empty clkurl then replaces the linkUrl taken earlier, and that is the page used
            // when falling back to the web view.
            JSONObject deeplinkObj = adObj.optJSONObject("deeplinkObj");
            if (deeplinkObj != null && deeplinkObj.has("deeplinkurl")) {
                advert.deeplink = deeplinkObj.optString("deeplinkurl");
                advert.dpAdType = deeplinkObj.optInt("adtype");
                advert.packageName = deeplinkObj.optString("packagename");

                if (deeplinkObj.has("dptrackers")) {
                    JSONArray dptrackers = deeplinkObj.optJSONArray("dptrackers");

                    int count = dptrackers.length();
                    advert.dp_trackers = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        advert.dp_trackers.add(String.valueOf(dptrackers.opt(i)));
                    }
                }

                if (!TextUtils.isEmpty(deeplinkObj.optString("clkurl"))){
                    advert.setLinkurl(deeplinkObj.optString("clkurl"));
                }
            }

            // Copied into finals so the background runnable can read them after this method
            // returns.
            final String adId = adObj.optString("id");
            final String saleType = adObj.optString("saleType");
            final String thirdAdId = adObj.optString("thirdAdId");
            TaskExecutor.executeAsync(new Runnable() {
                @Override
                public void run() {
                    List<BasicNameValuePair> postData = new ArrayList<>();
                    postData.add(new BasicNameValuePair("adId", adId));
                    postData.add(new BasicNameValuePair("stsType", "AE"));
                    if (!TextUtils.isEmpty(saleType)) {
                        postData.add(new BasicNameValuePair("saleType", saleType));
                    }
                    if (!TextUtils.isEmpty(thirdAdId)) {
                        postData.add(new BasicNameValuePair("thirdAdId", thirdAdId));
                    }
                    // The stats request runs synchronously on the background thread, and a
                    // CacheException from it is dropped.
                    try {
                        ApiClient.getInstance().requestSync("ad@ubabyAD", "statistc", postData);
                    } catch (CacheException e) {
                    }
                }

            });

        }
        return advert;
    }

    /**
     * List position p maps to topics[p - 1]. Position 0 and anything past the end are ignored; for
     * example, with 3 topics position 4 gives 3 <= 3 and returns.
     */
    private void openItem(int position) {
        if (topics.size() <= (position - 1) || position <= 0) {
            return;
        }

        TopicBean bean = topics.get(position - 1);
        Advert adObj = bean.advert;
        // For an ad, the click trackers are requested and a "CK" report is sent before navigation.
        // The web page opens when there is no deeplink or when AdLauncher.handleAdClick returns
        // false.
        if (adObj != null) {
            //上报点击
            if (adObj.click_trackers != null && adObj.click_trackers.size() > 0) {
                for (String click_tracker : adObj.click_trackers) {
                    ForumApi.getInstance().prefetchUrl(click_tracker);
                }
            }
            ForumApi.getInstance().reportAdDetail(adObj.getId(), "CK", adObj.thirdAdId, adObj.saleType);

            if (TextUtils.isEmpty(adObj.deeplink) || !AdLauncher.handleAdClick
                    (adObj, ApplicationManager.getContext())) {
                Intent intent = new Intent(getContext(), PubWebActivity.class);
                intent.putExtra("tag_url", adObj.getLinkurl());
                startActivity(intent);
            }
        } else {
            // Plain topics open their linkUrl in the web page activity.
            Intent intent = new Intent(getContext(), PubWebActivity.class);
            intent.putExtra("tag_url", bean.linkUrl);
            startActivity(intent);
        }

    }

    private void initAdapter() {
        // The adapter keeps references to topics and viewProviderClasses, so both must be filled
        // in place rather than replaced.
        adapter = new TopicListAdapter(getContext(), topics, viewProviderClasses);

    }
}
