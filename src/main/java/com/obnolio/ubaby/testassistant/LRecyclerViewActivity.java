/*
 * Shows the current user's posts in a paged pull-to-refresh RecyclerView. loadData calls the
 * mytopiclist endpoint with the next page number. parseTopics turns each non-banned JSON entry
 * into a TopicBean and appends it to items, then advances page and sets the adapter's empty and
 * load states. Pull-down resets page and sets isRefresh so the next response replaces the list;
 * load-more keeps page and appends. Rows are drawn by MultiTypeAdapter through the provider
 * classes registered in initRecyclerView.
 */
package com.obnolio.ubaby.testassistant;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicProvider;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.userself.MRecycleView.MultiTypeAdapter;
import com.obnolio.ubaby.views.userself.MRecycleView.PullToRefreshRecycleView;
import com.obnolio.ubaby.views.userself.RefreshListener;
import com.obnolio.ubaby.views.userself.TopicClickListener;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LRecyclerViewActivity extends Main {
    public PullToRefreshRecycleView recyclerView;
    public MultiTypeAdapter adapter;
    /**
     * False at start, so the first load appends to the still-empty list; onRefresh sets it true
     * and onLoadMore sets it false.
     */
    private boolean isRefresh;//是否下拉刷新

    /**
     * Every row class used by items must be listed here; parseTopics assigns GroupTopicProvider to
     * each TopicBean.
     */
    public List<Class<? extends ItemProvider>> viewProviders = new ArrayList<>();
    public List<ViewStateProvider> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "我的发帖");
        initRecyclerView();
        loadData();
    }

    public void initRecyclerView() {
        viewProviders.add(GroupTopicProvider.class);
        viewProviders.add(DividerViewProvider.class);

        recyclerView = (PullToRefreshRecycleView) findViewById(R.id.pullToRefreshView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MultiTypeAdapter(viewProviders, this, items);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnItemClick(new TopicClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });

        //设置下拉刷新
        recyclerView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                // Resetting page makes loadData leave out nowPage, so the reload starts from the
                // first page.
                page = 0;
                loadData();
            }

            @Override
            public void onLoadMore() {
                isRefresh = false;
                loadData();
            }

        });
    }

    public void loadData() {
        List<BasicNameValuePair> params = new ArrayList<>();
        // The first request sends no nowPage; after two non-empty responses page is 2, so
        // nowPage=2 is sent.
        if (page != 0) {
            params.add(new BasicNameValuePair("nowPage", page + ""));
        }
        params.add(new BasicNameValuePair("type", "1"));
        params.add(new BasicNameValuePair("nimflag", "0"));
        ApiClient.getInstance().requestAsync("topic@topic", "mytopiclist", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                parseTopics(jsonObject);
                // The loading flag is cleared after parsing; on onError it is cleared too, and the
                // adapter gets load state 2.
                recyclerView.setIsLoading(false);
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo error) {
                recyclerView.setIsLoading(false);
                adapter.setLoadState(2);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private int page = 0;
    private String timestamp = "";
    private void parseTopics(JSONObject object) throws JSONException {
        // A response without "list" changes nothing: items, page and the adapter states stay as
        // they were.
        if (object != null && object.has("list")) {
            JSONArray jsarray = object.getJSONArray("list");
            int length = jsarray.length();
            // On refresh the old rows are cleared even when the new page is empty, which then
            // leads to the empty-mode message below.
            if (isRefresh) {
                items.clear();
            }
            if (length > 0) {
                timestamp = object.getString("timestamp");
                for (int i = 0; i < length; i++) {
                    JSONObject json = jsarray.getJSONObject(i);
                    boolean isDelete = false;
                    // A missing is_ban counts as not banned; any nonzero value skips the entry.
                    if (json.has("is_ban")) {
                        int is_ban = json.getInt("is_ban");
                        isDelete = is_ban == 0 ? false : true;
                    }
                    if (!isDelete) {
                        TopicBean topicBean = new TopicBean();
                        // piclist is read with getJSONArray, so an entry without it throws
                        // JSONException and parsing stops there.
                        JSONArray picArray = json.getJSONArray("piclist");
                        if (picArray != null && picArray.length() > 0){
                            for (int j = 0; j < picArray.length(); j++){
                                JSONObject object1 = picArray.getJSONObject(j);
                                PictureItem item = new PictureItem();
                                item.originalPic = object1.getString("ori_pic");
                                item.thumbnail = object1.getString("path");
                                topicBean.pictures.add(item);
                            }
                        }
                        topicBean.id = json.getString("id");
                        topicBean.title = json.getString("title");
                        topicBean.lastreply = json.getString("lastAnswerTime");
                        topicBean.settop = json.getString("isalltop");
                        topicBean.content = json.getString("content");
                        if (json.has("is_on_whitelist")) {
                            topicBean.isOnWhitelist = json.getInt("is_on_whitelist") != 0;
                        }
                        // Whitelisted content is converted from markup to HTML; other content is
                        // kept as sent.
                        if (topicBean.isOnWhitelist) {
                            topicBean.content = MarkupUtils.toHtml(topicBean.content);
                        }
                        topicBean.timestamp = timestamp;
                        topicBean.isessence = json.getInt("isessence") == 1;
                        topicBean.isevent = json.getInt("isevent") == 1;
                        topicBean.ismedical = json.getInt("ismedical") == 1;
                        topicBean.viewProvider = GroupTopicProvider.class;
                        topicBean.isGroup = true;
                        topicBean.dateline = json.getString("createDate");
                        topicBean.replynum = json.getString("answernum");
                        topicBean.viewnum = "" + json.getString("viewstr");
                        // createDate is in milliseconds; dividing by 1000 gives seconds, which
                        // formatTime multiplies back, dropping the sub-second part (1234567 ms
                        // becomes 1234 s, then 1234000 ms).
                        topicBean.createtime = formatTime(json.getLong("createDate") / 1000, "yy-MM-dd");
                        if (json.has("topicTypeId")) {
                            topicBean.topicCategoryId = json.getString("topicTypeId");
                        }
                        items.add(topicBean);
                    }
                }
                // page advances for any non-empty list, even if every entry was banned and nothing
                // was added.
                page++;
            }
            if (items.size() == 0) {
                this.adapter.setEmptyMode(true, "还没发过帖子");
            } else {
                this.adapter.setEmpty(false);
                // With rows already shown, an empty page sets load state 1 and a non-empty page
                // sets 0; the view picks this up through notifyDataSetChanged below.
                if (length == 0) {
                    adapter.setLoadState(1);
                } else {
                    adapter.setLoadState(0);
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }
    private String formatTime(long time, String format) {
        String re_StrTime;
        // A zero time gives an empty string instead of a formatted date; otherwise the pattern is
        // applied using SimpleDateFormat's default locale and time zone.
        if (0 == time) {
            re_StrTime = "";
        } else {
            Date d = new Date(time * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            re_StrTime = sdf.format(d);
        }
        return re_StrTime;
    }
}
