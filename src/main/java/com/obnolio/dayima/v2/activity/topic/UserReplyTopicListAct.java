/*
 * Shows a paged, pull-to-refresh list of one user's reply topics and opens a topic's detail screen
 * when a row is tapped. onCreate works out the user from the Intent, falling back to the id stored
 * under user_id, then builds the list and adapter. Each pull calls requestReplyList, and its
 * response goes to parseTopicList, which fills the topics list the adapter reads. The fields page,
 * isRefresh and refreshTime carry state between pulls: pull-down restarts from the first page, and
 * pull-up asks for the next one.
 */
package com.obnolio.dayima.v2.activity.topic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicItemProvider2;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.libcore.util.text.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own row-click listener; updateStatusBarColor registers it on the list.
 */
public class UserReplyTopicListAct extends Base implements AdapterView.OnItemClickListener {

    //用户的昵称
    private String topicTitle;
    /**
     * Built over the topics list, so parseTopicList changes topics in place and then calls
     * notifyDataSetChanged instead of replacing the adapter.
     */
    private TopicListAdapter adapter;

    //下拉刷新控件
    private PullToRefreshListView listView;
    //页码和刷新时间
    private boolean isRefresh = true;
    /**
     * 0 means no page has been loaded since the last pull-down, and no nowPage is sent. Each
     * parsed response sets it to 1 on a refresh or adds one on a load-more, so the next pull-up
     * asks for that page.
     */
    private int page = 0;
    /**
     * Holds the timestamp from the last response that had at least one item. It is never cleared,
     * so later pull-downs send it back as well.
     */
    private String refreshTime = "";
    //用户ID
    private String userId = "";

    /**
     * Backing data for the adapter. Only parseTopicList adds to it, and what it adds is always a
     * TopicBean, which the cast in onItemClick relies on.
     */
    private ArrayList<ViewStateProvider> topics = new ArrayList<>();
    private List<Class<? extends ItemProvider>> viewProviders = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicTitle = getIntent().getStringExtra(UserInfoKeys.userNickKey);
        this.userId = getIntent().getStringExtra(UserInfoKeys.receiverUidKey);
        // A blank or missing receiver id leaves the title empty and uses the id stored in
        // preferences under user_id. Otherwise the passed nickname becomes the title.
        if (StringUtils.isEmpty(StringUtils.trimToNull(userId))) {
            setTitle("");
            userId = PrefsHelper.getString("user_id");
        } else {
            setTitle(topicTitle + "");
        }
        // Builds the row providers, the pull listeners and the adapter; requests only start once
        // the list is pulled.
        updateStatusBarColor();
    }

    @Override
    protected View applyNightModeToView(View preView) {
        // The passed view is ignored and user_topic_item_view is inflated in its place, so that
        // layout, which holds topicListContainer, is what the base class receives.
        preView = MiscUtils.inflateView(R.layout.user_topic_item_view);
        return super.applyNightModeToView(preView);
    }

    private void updateStatusBarColor() {
        //初始化列表的item显示名称和分割线
        viewProviders = new ArrayList<>();
        // The adapter renders topic rows with TopicItemProvider2 and also has dividers;
        // parseTopicList tags each topic with TopicItemProvider2 to match.
        viewProviders.add(TopicItemProvider2.class);
        viewProviders.add(DividerViewProvider.class);

        // This assigns listView, so it must run before setAdapter below, or listView would still
        // be null there.
        updateActionBarColor();

        //初始化话题列表
        adapter = new TopicListAdapter(this.getContext(), topics, viewProviders);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void updateActionBarColor() {
        //下拉刷新控件
        listView = (PullToRefreshListView) findViewById(R.id.topicListContainer);
        // BOTH enables pull-down and pull-up, which the listener below maps to
        // restart-from-first-page and load-next-page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 0 means the request carries no nowPage, and isRefresh makes the parser
                // clear old rows once a non-empty list arrives.
                page = 0;
                isRefresh = true;

                requestReplyList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Keeps page as the last parse advanced it and clears isRefresh, so the parser
                // appends rows and then adds one to page.
                requestReplyList();
                isRefresh = false;
            }
        });
        listView.setIsDark(true);
        listView.setRefreshing(false);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch unconsumed, so the list still scrolls and pulls
                // as usual.
                return false;
            }
        });
    }

    //请求回复列表数据
    private void requestReplyList() {
        // Builds the myreply query from the current paging state; type and nimflag are always 1 in
        // this screen.
        List<BasicNameValuePair> params = new ArrayList<>();
        if (StringUtils.isNotEmpty2(userId)) {
            params.add(new BasicNameValuePair("user_id", userId));
        }
        // refreshtime is added only when refreshTime passes both checks. It is assigned only after
        // a response with items, so early requests may go without it.
        if (StringUtils.isNotEmpty2(refreshTime) && !StringUtils.equalsSafe(refreshTime, "")) {
            params.add(new BasicNameValuePair("refreshtime", refreshTime));
        }
        // Example: after a refresh and one load-more, page is 2 and nowPage=2 is sent.
        if (page != 0) {
            params.add(new BasicNameValuePair("nowPage", "" + page));
        }
        params.add(new BasicNameValuePair("type", "1"));
        params.add(new BasicNameValuePair("nimflag", "1"));

        ApiClient.getInstance().requestAsync("", "myreply", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                parseTopicList(jsonObject);

                // Runs after parsing, so the pull indicator stops even for an empty list. A
                // JSONException thrown by parseTopicList leaves this method before this line.
                listView.onRefreshComplete();
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
                listView.onRefreshComplete();
                // Only a missing response body is treated as a network failure. With no rows, the
                // list switches to its error state; otherwise the rows stay and a message is
                // logged. A non-null error body only ends the refresh.
                if (jsonObject == null) {
                    if (0 == topics.size()) {
                        listView.notifyNetError();
                    } else {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                    }
                }
            }
        });
    }

    //解析回复列表数据
    private void parseTopicList(JSONObject jsonObject) throws JSONException {
        // A null body shows the no-data tip. A body without a list key changes nothing beyond the
        // refresh having ended.
        if (null != jsonObject) {
            if (jsonObject.has("list")) {
                this.listView.notifyAllOk();
                JSONArray list = jsonObject.getJSONArray("list");

                int len = list.length();
                // Old rows are cleared only when a refresh brings at least one item, so an empty
                // pull-down response keeps what is shown. refreshTime is likewise only updated in
                // this branch.
                if (0 < len) {
                    // 刷新重置
                    if (this.isRefresh) {
                        this.topics.clear();
                    }
                    refreshTime = jsonObject.getString("timestamp");
                    for (int i = 0; i < len; ++i) {
                        JSONObject language = list.getJSONObject(i);
                        if (language.has("") && language.getInt("") != 0) {
                            continue;
                        }
                        TopicBean info = new TopicBean();
                        // getJSONArray, getString, getInt and getLong throw JSONException when a
                        // key is missing, which stops the whole parse at this item before page and
                        // the adapter are updated. Only isalltop, is_on_whitelist and topicTypeId
                        // are checked with has first.
                        JSONArray images = language.getJSONArray("piclist");
                        if (null != images && 0 < images.length()) {
                            for (int j = 0; j < images.length(); ++j) {
                                JSONObject pic = images.getJSONObject(j);
                                PictureItem pictureBean = new PictureItem();
                                pictureBean.originalPic = pic.getString("");
                                pictureBean.thumbnail = pic.getString("path");
                                // 加入到附件列表
                                info.pictures.add(pictureBean);
                            }
                        }
                        //话题ID
                        info.id = language.getString("");
                        //话题标题
                        info.title = language.getString("title");
                        // 用户昵称
                        info.nick = language.getString("nickName");
                        //话题最后回复时间
                        info.lastreply = language.getString("lastAnswerTime");
                        // 置顶
                        if (language.has("isalltop")) {
                            info.settop = language.getString("isalltop");
                        }
                        //话题内容
                        info.content = language.getString("content");
                        if (language.has("is_on_whitelist")) {
                            info.isOnWhitelist = (language.getInt("is_on_whitelist") != 0);
                        }
                        //白名单用户添加样式
                        if (info.isOnWhitelist) {
                            // Content is turned into HTML only for rows flagged on the whitelist.
                            // When that key is absent, the TopicBean's default flag decides.
                            info.content = MarkupUtils.toHtml(info.content);
                        }
                        info.timestamp = refreshTime;
                        //是否是加精话题
                        info.isessence = (language.getInt("isessence") == 1);
                        //判断是否是活动贴
                        info.isevent = (language.getInt("isevent") == 1);
                        // These flags are true only for exactly 1; any other number, such as 2,
                        // gives false.
                        info.ismedical = (language.getInt("ismedical") == 1);
                        // 显示类型
                        info.viewProvider = TopicItemProvider2.class;
                        //是否是群组帖
                        info.isGroup = true;
                        // createDate is kept here as raw text and read again as a long for
                        // createtime.
                        info.dateline = language.getString("createDate");
                        //回复数量、浏览数量
                        info.replynum = language.getString("answernum");
                        info.viewnum = language.getString("viewstr");
                        //创建时间
                        info.createtime = formatTime(language.getLong("createDate") / 1000, "");
                        if (language.has("topicTypeId")) {
                            info.topicCategoryId = language.getString("topicTypeId");
                        }
                        // 放入数据
                        this.topics.add(info);
                    }
                }
                // A refresh always sets page to 1, and each load-more adds one: refresh then two
                // pull-ups give 1, 2, 3. page advances even when the list came back empty.
                if (!this.isRefresh) {
                    ++this.page;
                } else {
                    this.page = 1;
                }

                // With no rows at all, the list shows the no-data tip. An empty page on top of
                // existing rows only logs the load-finish message before the adapter is notified.
                if (this.topics.size() == 0) {
                    listView.notifyDataListEmpty(MiscUtils.getStringResource(R.string.list_no_data_tip_4));
                } else {
                    if (0 == len) {
                        MiscUtils.logResource(R.string.public_load_finish);
                    }
                    this.adapter.notifyDataSetChanged();
                }

            }

        } else {
            listView.notifyDataListEmpty(MiscUtils.getStringResource(R.string.list_no_data_tip_4));
        }
    }

    /**
     * 时间格式化
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long time, String format) {
        String date = "";
        // A time of 0, meaning createDate was under 1000 ms, returns an empty string without
        // formatting.
        if (0 == time) {
            return date;
        }
        // The caller divides milliseconds by 1000 and this multiplies back, so sub-second
        // precision is lost: 1500 ms becomes 1 and then 1000 ms.
        Date cDate = new Date(time * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        date = sdf.format(cDate);
        return date;
    }

    /**
     * The click position counts header views, so they are subtracted before indexing the adapter:
     * with one header, position 1 is item 0. The topic's id, content, nick and title go to
     * TopicDetailActivity as extras, with is_from_group true.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //得到当前点击的是哪一个item
        TopicBean info = (TopicBean) this.adapter.getItem(i - this.listView.getRefreshableView().getHeaderViewsCount());
        //跳转到详情页面
        Intent intent = new Intent(this.getContext(), TopicDetailActivity.class);
        intent.putExtra("is_from_group", true);
        intent.putExtra("topic_id", "" + info.id);
        intent.putExtra("topic_content", info.content);
        intent.putExtra("topic_NICK", info.nick);
        intent.putExtra("topic_title", info.title);
        startActivity(intent);
    }


    @Override
    protected void refreshSkin() {
        super.refreshSkin();
        // listView is assigned only during setup, so a skin change before that skips the redraw.
        // invalidateViews redraws the visible rows with the new skin.
        if (null != listView) {
            listView.getRefreshableView().invalidateViews();
            listView.setSkinBackGroud();
        }
    }
}
