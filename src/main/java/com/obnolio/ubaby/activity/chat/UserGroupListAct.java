/*
 * Lists the groups a user belongs to, either the signed-in user or the one named in the Intent, in
 * a pull-to-refresh list. The list pages from both ends. onCreate resolves the user and the title.
 * initAdapter then registers two row providers, sets up the list and binds TopicListAdapter to the
 * shared groups list. Pulling down resets paging and replaces the rows, pulling up appends the
 * next page, and both call loadGroups. Its callback runs parseGroups, which updates groups,
 * refreshTime and pageIndex. Tapping a row opens that group's topic list.
 */
package com.obnolio.ubaby.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicListActivity;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupInfoProvider;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户参与的小组列表 也是用于在个人信息那里小组的列表
 */
public class UserGroupListAct extends Main implements AdapterView.OnItemClickListener {

    private PullToRefreshListView groupListView;
    // 小组adapter
    private TopicListAdapter groupAdapter;
    // 用于区别是否加载更多
    private boolean isRefreshing = true;
    /**
     * Read from the nickname extra and used only as the title text.
     */
    private String forumId;
    // 页码
    private int pageIndex = 0;
    // 上次返回的时间戳
    private String refreshTime = "";
    // 用户编号
    private String userId = "";
    // 数据源
    private ArrayList<ViewStateProvider> groups = new ArrayList<ViewStateProvider>();
    /**
     * A value of "1" adds isCompany=1 to each request.
     */
    private String personFlag;// 是否是公司

    /**
     * Row provider classes handed to TopicListAdapter; each GroupBean picks GroupInfoProvider
     * through its viewProvider field.
     */
    private List<Class<? extends ItemProvider>> viewProviders = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forumId = getIntent().getStringExtra(UserInfoKeys.userNickKey);
        userId = getIntent().getStringExtra(UserInfoKeys.receiverUidKey);
        personFlag = getIntent().getStringExtra("isPerson");
        // A null, empty or whitespace-only user id means the signed-in user: the title is left
        // empty and the id is read from the stored "user_id" preference.
        if (StringUtils.isEmpty(StringUtils.trimToNull(userId))) {
            // 是登录用户本人
            setTitleBar(true, "");
            userId = PrefsHelper.getString("user_id");
        } else {
            // Appending "" turns a null nickname into the text "null".
            setTitleBar(true, forumId + "");
        }
        initAdapter();
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        viewProviders = new ArrayList<Class<? extends ItemProvider>>();
        viewProviders.add(GroupInfoProvider.class);
        viewProviders.add(DividerViewProvider.class);

        // Must run before the adapter is set, because it assigns groupListView.
        initListView();
        groupAdapter = new TopicListAdapter(getAppContext(), groups, viewProviders);
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(this);
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        groupListView = (PullToRefreshListView) findViewById(R.id.groupListContainer);
        groupListView.setIsDark(false);
        // BOTH enables pull-down refresh and pull-up loading.
        groupListView.setMode(PullToRefreshBase.Mode.BOTH);
        groupListView.getRefreshableView().setSelector(android.R.color.transparent);
        groupListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
                pageIndex = 0;
                isRefreshing = true;
                loadGroups();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                // The flag is cleared right after the asynchronous request starts, and parseGroups
                // reads it when the response arrives, so this page is appended.
                loadGroups();
                isRefreshing = false;
            }
        });
        groupListView.setRefreshing(false);

        groupListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false passes every touch on to the list's normal handling.
                return false;
            }

        });
    }

    /**
     * 异步加载圈子
     */
    private void loadGroups() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if (StringUtils.isNotEmpty(userId)) {
            params.add(new BasicNameValuePair("user_id", userId));
        }
        // The timestamp from the last response that had rows is sent back; it is omitted while it
        // is still empty.
        if (StringUtils.isNotEmpty(refreshTime) && !StringUtils.equalsSafe(refreshTime, "")) {
            params.add(new BasicNameValuePair("refreshtime", refreshTime));
        }

        // Page 0 sends no nowPage. After a refresh pageIndex is 1, so the first pull-up sends
        // nowPage=1.
        if (pageIndex != 0) {
            params.add(new BasicNameValuePair("nowPage", pageIndex + ""));
        }
        params.add(new BasicNameValuePair("type", "1"));

        if (!TextUtils.isEmpty(personFlag) && personFlag.equals("1")) {
            params.add(new BasicNameValuePair("isCompany", "1"));

        }
        // Results arrive through the JsonCallback: success parses the response, and an error only
        // ends the refresh animation.
        ApiClient.getInstance().requestAsync("", "grouplist", params, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                parseGroups(result);
                groupListView.onRefreshComplete();
            }

            @Override
            public void onError(JSONObject result, ErrorInfo error) {
                // 刷新结束 隐藏header或者foot
                groupListView.onRefreshComplete();
                // The network-error toast appears only when rows are already shown and no response
                // body came back.
                if (groups.size() != 0 && result == null) {
                    MiscUtils.showToast(MiscUtils.getString(R.string.public_refresh_net_err));
                }
            }
        });
    }

    /**
     * 解析圈子列表
     *
     * @param result
     * @throws JSONException
     */
    private void parseGroups(JSONObject result) throws JSONException {
        if (result != null) {
            // A response without "list" leaves the rows and the page index unchanged.
            if (result.has("list")) {
                groupListView.notifyAllOk();
                JSONArray list = result.getJSONArray("list");
                int size = list.length();
                if (size > 0) {
                    // 清空原来的数据显示刷新
                    if (isRefreshing) {
                        // Rows are cleared only on a refresh that returned at least one group, so
                        // an empty refresh keeps the old rows.
                        groups.clear();
                    }

                    // Updated only when the page has rows, so an empty page keeps the earlier
                    // timestamp.
                    refreshTime = result.getString("timestamp");

                    for (int i = 0; i < size; i++) {
                        JSONObject groupObj = list.getJSONObject(i);
                        GroupBean item = new GroupBean();
                        if (groupObj.has("current_user_status")) {
                            item.currentUserIdentify = groupObj.getInt("current_user_status");
                        } else {
                            // -1 marks a group with no current_user_status field.
                            item.currentUserIdentify = -1;
                        }
                        item.id = groupObj.getString("");
                        item.title = groupObj.getString("group_name");
                        if (groupObj.has("team_type")) {
                            item.team_type = groupObj.getString("team_type");
                        }
                        item.membernum = groupObj.getString("member_num");
                        item.num = groupObj.getString("topic_num");
                        item.pic = LinkBuilder.buildPageUrlWithSuffix(
                                groupObj.getString(""), MiscUtils.dip2px(72.0F), MiscUtils.dip2px(72.0F), 100, "");
                        item.viewProvider = GroupInfoProvider.class;
                        groups.add(item);
                    }
                }

                // 更新页码
                if (!isRefreshing) {
                    // Example: after a refresh sets 1, a pull-up sends nowPage=1 and then raises
                    // pageIndex to 2, and the next pull-up sends nowPage=2.
                    pageIndex++;
                } else {
                    pageIndex = 1;
                }
                // With no rows the empty state is shown; otherwise an empty page shows the
                // load-finished toast before the adapter is refreshed.
                if (groups.size() == 0) {
                    groupListView.notifyDataListEmpty();
                } else {
                    if (size == 0) {
                        MiscUtils.showToastRes(R.string.public_load_finish);
                    }
                    groupAdapter.notifyDataSetChanged();
                }
            }
        } else {
            groupListView.notifyDataListEmpty();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Header rows of the pull-to-refresh list count in the position, so they are subtracted.
        // With one header, tapped position 1 maps to item 0.
        GroupBean group = (GroupBean) groupAdapter.getItem(position - groupListView.getRefreshableView().getHeaderViewsCount());
        // instanceof is false for null, so a null item opens nothing.
        if (group instanceof GroupBean && group != null) {
            Intent intent = new Intent();
            intent.putExtra("interest_group_identity", group.currentUserIdentify + "");
            intent.putExtra("interest_group_groupid", group.id);
            intent.putExtra("interest_group_type", group.type);
            intent.putExtra("interest_group_groupname", group.title);
            intent.setClass(getAppContext(), TabFactoryGroupicListActivity.class);
            startActivity(intent);
        }

    }

}
