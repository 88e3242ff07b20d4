/*
 * Shows the topics a user has posted as a paged list. Construction loads the first page at once.
 * Pull-to-refresh resets the page and marks refreshing so that the next response replaces the
 * list, while load-more appends to it. Each response is parsed into TopicBean rows drawn by
 * GroupTopicProvider; a non-empty response also advances the page counter and the refresh
 * timestamp, and the adapter's empty mode or state is then set. Tapping a row opens its topic
 * detail. The refreshing, swipeRefresh, recyclerView, itemProviders and adapter members are
 * inherited from SelfTabBaseView.
 */
package com.obnolio.ubaby.views.userself;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicProvider;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.adapter.ViewProviderRecyclerAdapter;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfTopicTabView extends SelfTabBaseView implements TopicClickListener{

    private List<ViewStateProvider> topics = new ArrayList<>();
    private String loginUserId;
    private String targetUserId;

    /**
     * Counts non-empty responses. At 0 no nowPage parameter is sent; after one non-empty page it
     * is 1 and is sent as "1".
     */
    private int page = 0;

    /**
     * Set from the timestamp of the last non-empty response and sent when not empty; a refresh
     * does not clear it.
     */
    private String refreshTime = "";
    /**
     * Sent as nimflag: "0" when the viewer is the target user, "1" otherwise, as decided in
     * initView.
     */
    private String nimFlag = "0";

    public SelfTopicTabView(Context context, AttributeSet attrs, String targetUserId) {
        super(context, attrs);
        this.targetUserId = targetUserId;
        // initView must run before the first request, so that nimFlag and the adapter exist when
        // the response is parsed.
        this.initView(context);
        getMyTopicSendData();
    }

    public void initView(Context context) {
        loginUserId = PrefsHelper.getString("user_id");
        // A missing stored user id counts as viewing someone else's topics.
        if(!TextUtils.isEmpty(loginUserId) && loginUserId.equals(targetUserId)){
            nimFlag = "0";
        }else{
            nimFlag = "1";
        }
        this.itemProviders.add(GroupTopicProvider.class);
        this.itemProviders.add(DividerViewProvider.class);
        // The adapter holds the topics list itself, so parseTopics changes it in place and then
        // calls notifyDataSetChanged; this view also receives row clicks.
        this.adapter = new ViewProviderRecyclerAdapter(itemProviders, context, topics, this);
        this.recyclerView.setAdapter(adapter);


        setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // parseTopics reads this flag to decide whether to clear the old rows before
                // adding new ones.
                refreshing = true;
                page = 0;
                getMyTopicSendData();
            }

            @Override
            public void onLoadMore() {
                // Load-more keeps the current page, which parseTopics already advanced after the
                // last non-empty response.
                refreshing = false;
                getMyTopicSendData();

                PageTracker.getInstance().track(SelfTopicTabView.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MeZone_TopicList_More.toKey());
            }
        });
    }

    /**
     * 获取我的帖子数据
     */
    public void getMyTopicSendData() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if (StringUtils.isNotEmpty(targetUserId)) {
            params.add(new BasicNameValuePair("user_id", targetUserId));
        }
        if (StringUtils.isNotEmpty(refreshTime) && !StringUtils.equalsSafe(refreshTime, "")) {
            params.add(new BasicNameValuePair("refreshtime", refreshTime));
        }
        // The first page is requested without nowPage; later pages send the counter.
        if (page != 0) {
            params.add(new BasicNameValuePair("nowPage", page + ""));
        }
        params.add(new BasicNameValuePair("type", "1"));
        params.add(new BasicNameValuePair("nimflag", nimFlag));
        ApiClient.getInstance().requestAsync("", "mytopiclist", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                SelfTopicTabView.this.parseTopics(json);
                setIsLoading(false);
                // Stops the spinner only if one is showing.
                if(swipeRefresh.isRefreshing()){
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onError(JSONObject errorData, ErrorInfo error) {

                if(swipeRefresh.isRefreshing()){
                    swipeRefresh.setRefreshing(false);
                }
                setIsLoading(false);
                // On error the current rows stay and the adapter is put into state 2.
                adapter.setState(2);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 解析帖子
     */
    private void parseTopics(JSONObject root) throws JSONException {
        // A response without a list key changes nothing, not even the adapter state.
        if (root != null && root.has("list")) {
            JSONArray topicList = root.getJSONArray("list");
            int len = topicList.length();
            // Clearing runs even when the new list is empty, so a refresh that returns nothing
            // leaves zero topics and shows the empty text.
            if (refreshing) {
                topics.clear();
            }
            if (len > 0) {
                // The root timestamp is read only when items are present; if it is missing,
                // getString throws JSONException and ends the parse.
                refreshTime = root.getString("timestamp");
                for (int i = 0; i < len; i++) {
                    JSONObject one = topicList.getJSONObject(i);
                    if (one.has("") && one.getInt("") != 0) continue;
                    TopicBean topic = new TopicBean();
                    //  图片
                    JSONArray picJarray = one.getJSONArray("piclist");
                    if (picJarray != null && picJarray.length() > 0) {
                        for (int k = 0; k < picJarray.length(); k++) {
                            JSONObject picJson = picJarray.getJSONObject(k);
                            PictureItem picture = new PictureItem();
                            picture.originalPic = picJson.getString("");
                            picture.thumbnail = picJson.getString("path");
                            topic.pictures.add(picture);
                        }
                    }
                    topic.id = one.getString("");
                    topic.title = one.getString("title");// 标题
                    topic.lastreply = one.getString("lastAnswerTime");
                    topic.settop = one.getString("isalltop");;// 置顶
                    topic.content = one.getString("content");
                    if (one.has("is_on_whitelist")) {
                        topic.isOnWhitelist = (one.getInt("is_on_whitelist") != 0);
                    }
                    // Content from whitelisted items is converted by MarkupUtils.toHtml; other
                    // content is kept as received.
                    if (topic.isOnWhitelist) {
                        topic.content = MarkupUtils.toHtml(topic.content);
                    }
                    // Every topic in a response carries that response's timestamp.
                    topic.timestamp = refreshTime;
                    // Each of these flags is true only when the value is exactly 1.
                    topic.isessence = one.getInt("isessence") == 1;// 精华
                    topic.isevent = one.getInt("isevent") == 1;// 活动
                    topic.ismedical = one.getInt("ismedical") == 1;// 医学帖
                    topic.viewProvider = GroupTopicProvider.class;
                    topic.isGroup = true;
                    topic.dateline = one.getString("createDate");
                    topic.replynum = one.getString("answernum");
                    topic.viewnum = one.getString("viewstr") + "";
                    // createDate is divided by 1000 here and multiplied by 1000 again in
                    // formatTime, which drops sub-second precision: 1500 becomes 1 and then 1000.
                    topic.createtime = formatTime(one.getLong("createDate") / 1000, "");// 发帖时间
                    if (one.has("topicTypeId")) { // 话题id
                        topic.topicCategoryId = one.getString("topicTypeId");
                    }
                    topics.add(topic);
                }
                // Advances only after a non-empty response, so an empty page never moves the
                // counter.
                page++;
            }

            // 无数据显示
            if (topics.size() == 0) {
                adapter.setEmptyModeWithText(true, "还没发过帖子");
            } else {
                adapter.setEmptyMode(false);
                // A response with no new items while rows already exist sets state 1; a non-empty
                // response sets state 0.
                if (len == 0) {
                    adapter.setState(1);
                } else {
                    adapter.setState(0);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }



    /**
     * 服务器的时间转为字符串
     */
    private String formatTime(long dateline, String format) {
        // A zero time gives an empty string instead of a formatted epoch date.
        if (0 == dateline) {
            return "";
        } else {
            Date date = new Date(dateline * 1000);
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            return dateFormat.format(date);
        }
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes topics directly. The cast holds because parseTopics adds only
        // TopicBean items.
        TopicBean clickedTopic = (TopicBean) topics.get(position);
        Intent intent = new Intent(getContext(), TopicDetailActivity.class);
        intent.putExtra("is_from_group", true);
        intent.putExtra("topic_id", clickedTopic.id + "");
        intent.putExtra("topic_content", clickedTopic.content);
        intent.putExtra("topic_NICK", clickedTopic.nick);
        intent.putExtra("topic_title", clickedTopic.title);
        MiscUtils.startNewTask(intent);
    }
}
