/*
 * Shows a pull-to-refresh list of circle posts, with a CirclePresenter fetching the pages and
 * reporting each result to a ListCallback. onCreate builds the callback, attaches the presenter
 * and sends the first request, then wires up the list view and its adapter. Pulling down or up
 * goes back to the presenter with the current PageModel and lastId. Each response arrives in
 * ListCallback.onResult, which edits the shared items list, keeps only TopicBean entries,
 * refreshes the adapter and ends the refresh animation. A tap maps the row back to items and opens
 * a web page, post detail, circle page or all-circles screen, chosen by the entry's state type.
 */
package com.obnolio.ubaby.testassistant;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.smartmvp.presenters.RequiresPresenter;
import com.obnolio.dayima.v2.activity.forum.SeeAllGroupActivity;
import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicListActivity;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.impl.topic.CircleTopicProvider;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.ForumGroupTitleViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTitleProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicProvider;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.testassistant.circlepresenter.CirclePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 圈子帖子列表
 */
@RequiresPresenter(CirclePresenter.class)
public class CircleListActivity extends Main<CirclePresenter> {
    /**
     * ui部分
     */
    private PullToRefreshListView circleListView;// 帖子列表
    /**
     * Current paging position, replaced by whatever loadFirstPage, loadNextPage or getCurrentPage
     * returns; it may be null until the presenter supplies one.
     */
    private PageModel pageModel;
    /**
     * 数据相关
     */
    private List<Class<? extends ItemProvider>> viewProviders = null;//适配的类

    private ListCallback listCallback = null;//帖子请求结果回调
    /**
     * Starts true so the first response replaces the list instead of appending to it; pull-down
     * sets it true, pull-up sets it false, and onResult reads it to decide whether to clear items.
     */
    private boolean isRefreshing = true;//是否刷新

    private TopicListAdapter adapter = null;// 适配器
    /**
     * Rows behind the adapter; ListCallback changes this list and then calls notifyDataSetChanged,
     * and click handling indexes into it.
     */
    private List<ViewStateProvider> items = new ArrayList<>();//全部数据集合

    /**
     * Set to "4" in onCreate before any use and not changed again in this class; it is sent as a
     * request parameter, used as the paging id, and passed as the group id to the all-circles
     * screen.
     */
    private String lastId = "1";//最后一个数据的标识

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "圈子列表");
        setRightTitleButton("开/关灯", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the night bits of uiMode are compared, so the button flips between the two
                // defined states; an undefined night mode falls to default and does nothing.
                switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        //切换到日间模式
                        applyNightMode(1);
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        //切换到夜晚模式
                        applyNightMode(2);
                        break;
                    default:
                        break;
                }
            }
        });
        lastId = "4";
        // The callback must exist before requestTopics, which receives listCallback; reversing these
        // two lines would pass null.
        ensureCallback();
        getPresenter().takeView(this);
        // Arguments are lastId, "-1" and the current mode from PostUtil; this first request goes
        // out before initListView and setupAdapter have run.
        getPresenter().requestTopics(CircleTopicProvider.buildCircleParams(lastId, "-1", PostUtil.getUbabyMode()), listCallback);
        // initListView must run before setupAdapter, which calls setAdapter on circleListView and
        // would hit a null view otherwise.
        initListView();
        setupAdapter();
    }

    /**
     * 初始化未适配列表
     */
    private void setupAdapter() {
        // Every row type the adapter can draw must be registered here; ListCallback sets each
        // TopicBean's viewProvider to the second class in this list.
        viewProviders = new ArrayList<>(5);
        viewProviders.add(GroupTopicProvider.class);
        viewProviders.add(com.obnolio.ubaby.testassistant.topicadapter.TopicListAdapter.class);
        viewProviders.add(DividerViewProvider.class);
        viewProviders.add(GroupTitleProvider.class);
        viewProviders.add(ForumGroupTitleViewProvider.class);
        adapter = new TopicListAdapter(this.getContext(), items, viewProviders);
        circleListView.setAdapter(adapter);
        // Second presenter call after requestTopics in onCreate, made once the adapter is attached
        // to the list.
        getPresenter().refreshTopics();
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        circleListView = (PullToRefreshListView) this.findViewById(R.id.mygrouptablist);
        circleListView.setIsDark(false);
        circleListView.getRefreshableView().setSelector(android.R.color.transparent);
        circleListView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        // BOTH enables the pull-down gesture (reload from the first page) and the pull-up gesture
        // (next page), which are handled below.
        circleListView.setMode(PullToRefreshBase.Mode.BOTH);
        circleListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefreshing = true;
                // The flag is set before calling the presenter so that the response, handled in
                // onResult, clears items instead of appending.
                pageModel = getPresenter().loadFirstPage(pageModel, lastId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefreshing = false;
                pageModel = getPresenter().loadNextPage(pageModel, lastId);
            }
        });
        circleListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * listView点击监听器
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Row positions include list header views, so the header count is subtracted to
                // get the items index. With one header, position 3 maps to items.get(2), and a tap
                // on the header gives -1, which throws and is swallowed by the catch below.
                int headerSize = circleListView.getRefreshableView().getHeaderViewsCount();
                ViewStateProvider viewProvider = items.get(position - headerSize);
                // Dispatch is by getStateType, and each branch also checks the class, so a row
                // whose state type and class disagree is ignored.
                if (viewProvider.getStateType() == 0) {
                    if (viewProvider instanceof TopicBean) {
                        //帖子
                        final TopicBean toBeAdd = (TopicBean) viewProvider;
                        if (toBeAdd != null) {
                            // A post with a linkurl opens in the web view with banner id "-1";
                            // otherwise the post detail screen opens with the post id.
                            if (!TextUtils.isEmpty(toBeAdd.linkurl)) {
                                WebIntent intent = new WebIntent(CircleListActivity.this);
                                intent.setBannerId("-1");
                                intent.setTagUrl(toBeAdd.linkurl);
                                intent.setFromType("");
                                startActivity(intent);
                                //广告统计
                                if (!TextUtils.isEmpty(toBeAdd.groupTitle2)) {
                                    Advert vd = new Advert();
                                    vd.setTopic_id("self");
                                    vd.setId(toBeAdd.groupTitle2);
                                    vd.stsType = "CK";
                                }
                            } else {
                                Intent i = new Intent(getContext(), TopicDetailActivity.class);
                                i.putExtra("is_from_group", false);
                                i.putExtra("topic_id", toBeAdd.id);
                                getContext().startActivity(i);
                            }
                        }
                    }
                } else if (viewProvider.getStateType() == 1) {
                    //圈子
                    if (viewProvider instanceof GroupBean) {
                        GroupBean groupBean = (GroupBean) viewProvider;
                        if (groupBean != null) {
                            Intent intent = new Intent();
                            intent.putExtra("interest_group_identity", "0");
                            intent.putExtra("interest_group_groupid", groupBean.id);
                            intent.putExtra("interest_group_type", groupBean.type);
                            intent.setClass(getContext(), TabFactoryGroupicListActivity.class);
                            ((Activity) getContext()).startActivity(intent);
                        }
                    }
                } else {
                    //更多圈子
                    if (viewProvider instanceof DividBean) {
                        DividBean dividBean = (DividBean) viewProvider;
                        // Only a divider of type 1 acts as the see-all entry; it logs a tracking
                        // event and passes lastId as the group id.
                        if (dividBean.type == 1) {
                            PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Topic_Group_AllGroup.toKey()});
                            Intent intent = new Intent(getContext(), SeeAllGroupActivity.class);
                            intent.putExtra("interest_group_groupid", lastId);
                            getContext().startActivity(intent);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * 构建列表请求结果回调
     */
    public class ListCallback implements ResultCallback<List<ViewStateProvider>> {
        @Override
        public void onResult(List<ViewStateProvider> objects, Object err, int state) {
            boolean noMoreData = false;
            // Only state 1001 takes the data path; any other state goes to the error branch and
            // leaves items unchanged.
            if (state == 1001) {
                if (objects != null) {
                    //有数据
                    if (isRefreshing) {
                        items.clear();
                    }
                    circleListView.notifyAllOk();
                    // Only TopicBean entries are kept, each switched to the testassistant
                    // TopicListAdapter row class; entries of any other type in the response are
                    // dropped.
                    for (int i = 0, ObjectsSize = objects.size(); i < ObjectsSize; i++) {
                        ViewStateProvider tmp = objects.get(i);
                        if (tmp instanceof TopicBean) {
                            TopicBean toBeAdd = (TopicBean) tmp;
                            toBeAdd.viewProvider = com.obnolio.ubaby.testassistant.topicadapter.TopicListAdapter.class;
                            items.add(toBeAdd);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    //当前页返回0条数据
                    if (isRefreshing) {
                        items.clear();
                    } else if (items.size() > 0 && !isRefreshing) {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
                    } else if (items.size() > 0 && isRefreshing) {
                        items.clear();
                    }
                    if (isRefreshing)
                        adapter.notifyDataSetChanged();
                }
                // The presenter's current page is stored back and tagged with lastId, so the next
                // pull passes it to loadFirstPage or loadNextPage.
                pageModel = getPresenter().getCurrentPage();
                if (pageModel != null) {
                    pageModel.setTmp_last_id(lastId);
                }
            } else {
                //接口返回错误
                if (err != null) {
                    // noMoreData becomes true only when the state is not 1001 and err is null;
                    // with a non-null err it stays false.
                    noMoreData = false;
                } else {
                    noMoreData = true;
                }
            }
            // Final UI state: an empty list with noMoreData shows the network-error view, and an
            // empty list otherwise shows the normal view; a non-empty list keeps its rows and only
            // shows a message when noMoreData is set. For example, a state other than 1001 with a
            // null err and no rows reaches notifyNetError.
            if (items.size() < 1) {
                //无数据
                if (noMoreData) {
                    circleListView.notifyNetError();
                } else {
                    circleListView.notifyAllOk();
                    adapter.notifyDataSetChanged();
                }
            } else {
                //有数据
                if (noMoreData) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                }
            }
            // Runs on every path, so the pull-to-refresh indicator always stops.
            circleListView.onRefreshComplete();
        }

    }

    /**
     * 实例化列表请求结果回调对象
     */
    private void ensureCallback() {
        // Created once; later calls keep the same instance, so the one passed to requestTopics stays
        // valid.
        if (listCallback == null) {
            listCallback = new ListCallback();
        }
    }

    @Override
    protected View wrapContentView(View mainView) {
        // The mainView argument is not used; the content is inflated from R.layout.mygrouptab,
        // where initListView looks up mygrouptablist.
        return super.wrapContentView(MiscUtils.inflateView(R.layout.mygrouptab));
    }

}
