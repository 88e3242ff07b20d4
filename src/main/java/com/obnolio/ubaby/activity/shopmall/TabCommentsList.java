/*
 * Presents a pull-to-refresh list for the product comments tab, whose rows come from a fixed table
 * of strings, plus a placeholder header view that reserves room for the activity's floating
 * header. List scrolls and header pulls are forwarded to the inherited scrollTabHolder, tagged
 * with tab index 1, and the activity answers by moving its header. In return,
 * onScrollStateChanged(int) lets the activity reposition the list when this page is selected. The
 * adapter, listeners, placeholder and rows are attached only when attachHeader is first called,
 * which the activity does on selecting this tab.
 */
package com.obnolio.ubaby.activity.shopmall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.slidtab.TabParentView;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.ReplyItemRenderer;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.PlaceHeaderHolder;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.screen.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

public class TabCommentsList extends TabParentView implements AbsListView.OnScrollListener {

    private PullToRefreshListView listView;
    private TopicListAdapter adapter = null;
    /**
     * The single row renderer type handed to the adapter.
     */
    private List<Class<? extends ItemProvider>> viewProviders = null;
    /**
     * Backing list shared with the adapter; it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private List<ViewStateProvider> replies = new ArrayList<ViewStateProvider>();
    /**
     * Must equal this tab's position in the activity's pager, because the activity compares it
     * with the current item before acting.
     */
    private int tabIndex = 1;
    /**
     * Makes attachHeader a one-shot.
     */
    private boolean headerAdded = false;
    private View headerPlaceholder;

    public TabCommentsList(Context context) {
        this(context, null);
    }

    public TabCommentsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.productdetail2activity, null);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(layout);
        listView = (PullToRefreshListView) layout.findViewById(R.id.mygrouptablist);
        // Inflated against the list so it gets list layout params, but not attached; attachHeader
        // adds it.
        headerPlaceholder = inflater.inflate(R.layout.view_header_placeholder, listView, false);
        listView.setOnScrollListener(this);

        BabyDateUtils.disableOverScroll(layout);

        viewProviders = new ArrayList<Class<? extends ItemProvider>>();
        viewProviders.add(ReplyItemRenderer.class);

        adapter = new TopicListAdapter(context, replies, viewProviders);

        listView.setOnScrollListener(this);
        // Only a pull from the end of the list is enabled, and that is the handler bindListeners
        // implements.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    public void attachHeader() {
        if (!headerAdded) {
            bindListeners();
            // The height is ScreenMetrics.densityDpi plus 54dp, where densityDpi holds the
            // expanded header height the activity computes on its first pre-draw, e.g. 1200 px
            // plus 54dp.
            headerPlaceholder.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenMetrics.densityDpi + MiscUtils.dpToPx(54.0F)));
            listView.getRefreshableView().addHeaderView(headerPlaceholder);
            loadReplies();
            adapter.notifyDataSetChanged();
            headerAdded = true;
        }
    }

    private void loadReplies() {
        replies.clear();
        PlaceHeaderHolder header = new PlaceHeaderHolder();
        header.height = ScreenMetrics.densityDpi + MiscUtils.dpToPx(54.0F);
        // Each table row becomes one reply whose content is the row's first cell, the heading row
        // included, so 17 rows are shown.
        String[][] rules = getRuleSources();
        for (int i = 0; i < rules.length; i++) {
            ReplyBean reply = new ReplyBean();
            reply.content = rules[i][0];
            reply.viewProvider = ReplyItemRenderer.class;
            replies.add(reply);
        }
    }

    private void bindListeners() {
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The rows are static, so a pull from the end refills them instead of appending
                // a copy, then ends the refresh and redraws the list.
                replies.clear();
                String[][] rules = getRuleSources();
                for (int i = 0; i < rules.length; i++) {
                    ReplyBean reply = new ReplyBean();
                    reply.content = rules[i][0];
                    reply.viewProvider = ReplyItemRenderer.class;
                    replies.add(reply);
                }
                listView.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        listView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {
            @Override
            public void onHeaderScroll(boolean isScorlling, boolean isVisiable, int scrollY) {
                // Pull offsets are forwarded only while the header is visible, and the activity
                // then moves its header by scrollY.
                if (scrollTabHolder != null && isVisiable) {
                    scrollTabHolder.onSlideChanged(isScorlling, scrollY, tabIndex);
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(int scrollY) {
        // scrollY is the header's visible bottom sent by the activity. Item 2 is placed that many
        // pixels from the top when the list is near its start or the offset is non-zero, so it
        // lands just below the header; for example, 1062 at position 0 gives
        // setSelectionFromTop(2, 1062).
        int firstVisiblePosition = (listView.getRefreshableView()).getFirstVisiblePosition();
        if (scrollY != 0 || firstVisiblePosition < 2) {
            (listView.getRefreshableView()).setSelectionFromTop(2, scrollY);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Every scroll is forwarded with tabIndex, and the activity acts only when it matches the
        // current page.
        if (scrollTabHolder != null) {
            scrollTabHolder.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, tabIndex);
        }
    }

    /**
     * Builds a new array on each call, so a caller can change one result without affecting later
     * calls; each row has six cells, the last one empty.
     */
    public static String[][] getRuleSources() {
        return new String[][]{{"操作", "经验值", "孕气值", "每日上限", "说明", ""}, {"注册成功", "+30", "+30", "每个ID上限30分，30点孕气", "注册成功加分，加孕气", ""},
                {"设置头像", "+10", "——", "每个ID上限10分", "首次设置头像成功加分", ""}, {"绑定手机", "+20", "——", "每个ID上限20分", "首次绑定手机成功加分", ""},
                {"切换模式", "+10", "——", "每个ID上限10分", "首次切换到孕期,备孕,产后三个模式分别加分", ""}, {"更新版本", "+20", "——", "每个ID，每个版本上限分20分", "每次更新版本成功加分", ""},
                {"每日登录", "+5", "——", "每天上限5分", "每日只在第一次登录加分", ""}, {"记录项", "+5", "+5", "每天上限5分，5点孕气", "每天添加记录项加分", ""},
                {"收藏", "+1", "+1", "每天上限5分,5点孕气", "每收藏一条知识加分", ""}, {"分享", "+5", "+5", "每天上限10分,10点孕气", "每分享一次加分", ""},
                {"回复", "+1", "+1", "每天上限10分,10点孕气", "每次回复帖子加分", ""}, {"发帖", "+5", "+5", "每天上限25分,25点孕气", "每次发帖子加分", ""},
                {"帖子加精", "+20", "+20", "无", "每次帖子被加精加分", ""}, {"主动删帖", "-5", "-5", "无", "每次主动删帖扣分", ""},
                {"被删帖", "-10", "-10", "无", "每次被管理员删帖子扣分", ""}, {"被删回复", "-2", "-2", "无", "每次被管理员删回复扣分", ""},
                {"被封禁", "-100", "-100", "扣到0为止", "每次被管理员封禁", ""}};
    }
}
