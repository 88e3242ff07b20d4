/*
 * Lists the current user's own forum topics a page at a time and opens a topic's detail screen on
 * tap. onCreate sets up the list and runs the first fetch. The same fetch runs again on each
 * pull-up, appending the parsed topics to the shared list behind the adapter. The page counter
 * advances only when a response brings items, so an empty or failed response retries the same
 * page.
 */
package com.obnolio.dayima.v2.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.adapter.TopicListAdapter2;
import com.obnolio.dayima.v2.model.forum.Topic;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的发帖
 */
public class MyPostActivity extends Base {
    private ArrayList<Topic> topics;
    private TopicListAdapter2 adapter;
    private PullToRefreshListView listView;
    /**
     * Zero-based page sent as "nowPage"; it is incremented only after a non-empty page arrives.
     */
    private int page = 0;
    private LoadingDialog loadingDialog3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog3 = new LoadingDialog(this);
        setTitle("我的发帖");
        loadingDialog3.setMessage(R.string.public_net_bar_prompt);
        // The dialog is dismissed by both the success and the error callback of the first request.
        loadingDialog3.show();
        topics = new ArrayList<Topic>();
        adapter = new TopicListAdapter2(this, topics);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setIsDark(true);
        // Only pulling from the end triggers a refresh, so the pull-down callback below never
        // fires in this mode.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setAdapter(adapter);
        updateStatusBarColor();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headerCount = listView.getRefreshableView().getHeaderViewsCount();
                TopicListAdapter2 adapter = MyPostActivity.this.adapter;
                if (adapter == null || adapter.getCount() < headerCount) {
                    return;
                }
                // Subtracts header rows from the list position, since the adapter holds only
                // topics. With one header, tapping position 1 opens topic 0.
                Topic topic = (Topic) adapter.getItem(position - headerCount);
                if (topic != null) {
                    Intent it = new Intent();
                    it.setClass(MyPostActivity.this, TopicDetailActivity.class);
                    it.putExtra("topic_id", topic.id);
                    it.putExtra("topic_content", topic.desc);
                    it.putExtra("topic_NICK", topic.nick);
                    it.putExtra("topic_title", topic.title);
                    it.putExtra("group_name", topic.groupTitle);
                    startActivity(it);
                }

            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateStatusBarColor();
            }
        });
    }

    private void updateStatusBarColor() {
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("nowPage", "" + page));
        // Shows the refresh indicator during every fetch, including the first one from onCreate;
        // both callbacks end it with onRefreshComplete.
        listView.setRefreshing();
        ApiClient.getInstance().requestAsync("topic@topic", "mytopiclist", postData, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (jsonObject != null && jsonObject.has("list")) {
                    JSONArray list = jsonObject.getJSONArray("list");
                    // One top-level "timestamp" is copied into every topic of this page.
                    String times = jsonObject.getString("timestamp");
                    int len = list.length();
                    if (len > 0) {
                        // Advances before parsing. Example: a first call with nowPage=0 that
                        // returns 10 items sets page to 1, so the next pull-up asks for 1.
                        page = page + 1;
                        for (int i = 0; i < len; i++) {
                            Topic topic = new Topic();
                            JSONObject jsonTopic = list.getJSONObject(i);
                            topic.id = jsonTopic.getString("id");
                            topic.lastreply = jsonTopic.getString("lastAnswerTime");
                            topic.nick = jsonTopic.getString("nickName");
                            topic.replynum = jsonTopic.getString("answernum");
                            topic.title = jsonTopic.getString("title");
                            topic.groupTitle = jsonTopic.getString("topicGroupName");
                            // get().toString() accepts a non-string value here, while the
                            // getString fields above throw JSONException if their key is missing.
                            topic.desc = jsonTopic.get("content").toString();
                            topic.createtime = jsonTopic.get("createDate").toString();
                            // createDate fills both createtime and dateline.
                            topic.dateline = jsonTopic.get("createDate").toString();
                            if (jsonTopic.has("viewstr")) {
                                topic.viewnum = jsonTopic.getString("viewstr");
                            }
                            topic.timestamp = times;
                            topics.add(topic);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (topics.size() > 0) {
                        MiscUtils.logMessage("已经看完啦～");
                    } else if (topics.size() == 0) {
                        listView.notifyDataListEmpty();
                    }
                }
                listView.onRefreshComplete();
                loadingDialog3.dismiss();
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
                // The server message is shown only if one is present and non-empty, but the
                // refresh indicator and dialog are always cleared.
                if (errorInfo != null && StringUtils.isNotEmpty2(errorInfo.message)) {
                    MiscUtils.logMessage(errorInfo.message);
                }
                listView.onRefreshComplete();
                loadingDialog3.dismiss();
            }
        });
    }

}
