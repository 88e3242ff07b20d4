/*
 * Shows the user's answer screen as two swipeable pages, each a pull-to-refresh list backed by its
 * own item list, with one shared rank entry at the head of each. TopicListPresenter drives
 * loading: its onLoadedMore callback fills the first page's list and its onRefreshed callback
 * fills the second page's, and each then tells its adapter to redraw. retryLoad starts loading at
 * creation, the change-batch button calls loadFirstPage, and the second page asks for a refresh
 * whenever it is shown before any onRefreshed has arrived. Taps on topic rows open the topic
 * detail and the rank row opens the rank screen, but every tap first sends a user with no nickname
 * to the login screen.
 */
package com.obnolio.ubaby.activity.self;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.model.impl.TopicExtendBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.AnswerRankActivity;
import com.obnolio.ubaby.activity.providers.MineRankItemProvider;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.group.adapter.TopicExtendAdapter;
import com.obnolio.ubaby.group.adapter.TopicItemAdapter;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.topic.callback.TopicCallbacks;
import com.obnolio.ubaby.topic.presenter.TopicListPresenter;
import com.obnolio.ubaby.views.components.TabSwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的回答列表页
 */
public class UserAnswerListAct extends Main implements View.OnClickListener, TopicCallbacks.TopicListListener {

    /** 滑动页 */
    public ViewPager viewPager;

    /**
     * Tab strip kept in step with the pager: it follows scroll offsets and clears a page's red dot
     * when that page is selected.
     */
    private TabSwitchView tabSwitchView;

    /** 适配器 */
    public PagerAdapter pagerAdapter;
    /** 需要翻页的视图列表 */
    public List<View> viewList = new ArrayList<View>();

    private PullToRefreshListView firstListView;
    private PullToRefreshListView secondListView;
    private TopicListPresenter presenter;

    /**
     * Change-batch button, visible only while page 0 is selected; it is assigned near the end of
     * initViews, after the page listener that toggles it is registered.
     */
    private View changeOtherView;
    private TopicListAdapter topicAdapter;
    private TopicListAdapter extendAdapter;

    /**
     * Backing list of topicAdapter on page 0; after a page-0 onLoadedMore it holds the rank entry
     * followed by that page's items.
     */
    private List<ViewStateProvider> firstList = new ArrayList<ViewStateProvider>();
    /**
     * Backing list of extendAdapter on page 1; onRefreshed rebuilds it on page 0 and appends to it
     * on page 1.
     */
    private List<ViewStateProvider> secondList = new ArrayList<ViewStateProvider>();
    /**
     * Set by the first onRefreshed, even one with no data; while false, showing page 1 asks the
     * presenter for a refresh.
     */
    private boolean dataLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is passed as the TopicListListener, so the presenter's results come back
        // through onRefreshed and onLoadedMore.
        presenter = new TopicListPresenter(this, this);
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabSwitchView = (TabSwitchView) findViewById(R.id.switchTab);
        // The same tab layout is inflated twice so each page owns a separate PullToRefreshListView
        // with the same id.
        View v1 = MiscUtils.inflate(R.layout.forum_group_list_tab);
        View v2 = MiscUtils.inflate(R.layout.forum_group_list_tab);
        firstListView = (PullToRefreshListView) v1.findViewById(R.id.mygrouptablist);
        secondListView = (PullToRefreshListView) v2.findViewById(R.id.mygrouptablist);
        viewList.add(v1);
        viewList.add(v2);
        // ListPagerAdapter serves the two views just added to viewList, so the pager has exactly
        // two pages.
        pagerAdapter = new ListPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabSwitchView.hideRedDot(position);
                // Page 0 shows the change-batch button; any other page hides it but keeps its
                // space, since INVISIBLE is used instead of GONE.
                if (position == 0) {
                    changeOtherView.setVisibility(View.VISIBLE);
                } else {
                    changeOtherView.setVisibility(View.INVISIBLE);
                    // Tracks the change-batch event and refreshes only until the first onRefreshed
                    // sets dataLoaded, so later swipes back to page 1 reuse the loaded list.
                    if (!dataLoaded) {
                        PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.QuestionList_Me_ChangeBatch.toKey()});
                        presenter.refresh();
                    }
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the pager's scroll position and offset to the tab strip so the indicator
                // slides along with the swipe.
                tabSwitchView.updateIndicator(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        tabSwitchView.setTabEventListener(new TabSwitchView.OnTabEventListener() {

            @Override
            public void onTabSelected(int tabIndex) {
                tabSwitchView.hideRedDot(tabIndex);
                viewPager.setCurrentItem(tabIndex);
                // Tapping a non-zero tab before any onRefreshed has arrived requests the first
                // refresh of page 1.
                if (tabIndex != 0 && !dataLoaded) {
                    presenter.refresh();
                }

            }
        });

        // The adapters are built here, before retryLoad below, so they exist by the time the
        // presenter's callbacks notify them.
        initListViews();

        findViewById(R.id.left_btn).setOnClickListener(this);
        changeOtherView = findViewById(R.id.changOtherTxt);
        changeOtherView.setOnClickListener(this);
        // Runs last, once both list views, adapters and click handlers are set up.
        presenter.retryLoad();
    }

    @Override
    public void onRefreshed(List<ViewStateProvider> data, int pageIndex) {
        dataLoaded = true;
        // Ends the pull indicator before the early return, so it stops even when a page brings no
        // data.
        secondListView.onRefreshComplete();
        // Goes on only for page 0 or 1 with at least one item: page 2, a null list or an empty
        // list leave secondList as it was.
        if (pageIndex != 0 && 1 != pageIndex || data == null || data.size() == 0) {
            return;
        }
        // Page 0 replaces the list with the rank entry plus the new items; page 1 skips this and
        // appends, so two three-item pages give seven rows.
        if (pageIndex == 0) {
            // 第一页，清空历史数据
            secondList.clear();
            secondList.add(0, getRankItem());
        }
        secondList.addAll(data);
        extendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadedMore(List<ViewStateProvider> data, int pageIndex) {
        // Only a non-empty page 0 is used; page 0 with five items leaves firstList as the rank
        // entry plus those five, six rows in all.
        if (pageIndex != 0 || data == null || data.size() == 0) {
            return;
        }
        firstList.clear();
        firstList.add(0, getRankItem());
        firstList.addAll(data);
        topicAdapter.notifyDataSetChanged();
    }

    /**
     * Lazily built once and then reused, so both lists hold the same rank entry object at index 0.
     */
    private UserCenterItem rankItem;

    private UserCenterItem getRankItem() {
        if (rankItem == null) {
            rankItem = new UserCenterItem();
            // The title color is set to 0, the subtitle to an empty string, and the subtitle color
            // to an opaque gray given as ARGB; MineRankItemProvider draws this entry.
            rankItem.setId(300);
            rankItem.setTitleColor(0);
            rankItem.setSubTitle("");
            rankItem.viewProvider = MineRankItemProvider.class;
            rankItem.setSubTitleColor(0xff666666);
            rankItem.setShowArrow(true);
            rankItem.setTitle("孕育答人榜");
            rankItem.hasBackGround = false;
        }
        return rankItem;
    }

    private void initListViews() {
        // Both adapters get the same three provider classes, one for the rank entry and two for
        // the two topic row kinds, each in its own list.
        List<Class<? extends ItemProvider>> itemProviders = new ArrayList<Class<? extends ItemProvider>>();
        itemProviders.add(MineRankItemProvider.class);
        itemProviders.add(TopicItemAdapter.class);
        itemProviders.add(TopicExtendAdapter.class);

        topicAdapter = new TopicListAdapter(ApplicationManager.getContext(), firstList, itemProviders);

        List<Class<? extends ItemProvider>> itemProviders1 = new ArrayList<Class<? extends ItemProvider>>();
        itemProviders1.add(MineRankItemProvider.class);
        itemProviders1.add(TopicItemAdapter.class);
        itemProviders1.add(TopicExtendAdapter.class);

        extendAdapter = new TopicListAdapter(ApplicationManager.getContext(), secondList, itemProviders1);

        firstListView.setAdapter(topicAdapter);
        firstListView.setIsDark(false);
        firstListView.getRefreshableView().setSelector(android.R.color.transparent);
        firstListView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        // Page 0 has no pull gestures, so its content changes only through onLoadedMore.
        firstListView.setMode(com.obnolio.controller.pulltorefresh.PullToRefreshBase.Mode.DISABLED);
        firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 需要先登录
                if (PostUtil.isNickEmpty()) {
                    Intent intent = new Intent(ApplicationManager.getContext(), LoginAndReg.class);
                    MiscUtils.startActivity(intent);
                    return;
                }
                // ListView positions count header views, so the header count is subtracted to get
                // the index into firstList; a tap on a header gives a negative index and is
                // ignored.
                int firstIndex = position - firstListView.getRefreshableView().getHeaderViewsCount();
                if (firstIndex > -1) {
                    // Rows are matched by their runtime type; an item of any other type does
                    // nothing when tapped.
                    ViewStateProvider mainItem = firstList.get(firstIndex);
                    if (mainItem instanceof TopicBean) {
                        Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                        intent.putExtra("is_from_group", false);
                        intent.putExtra("topic_id", ((TopicBean) mainItem).id);
                        startActivity(intent);
                    } else if (mainItem instanceof TopicExtendBean) {
                        Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                        intent.putExtra("is_from_group", false);
                        intent.putExtra("topic_id", ((TopicExtendBean) mainItem).id);
                        // Extended topics open the same detail screen as plain topics but add a
                        // from_where extra set to knowledge.
                        intent.putExtra("from_where", "knowledge");
                        startActivity(intent);
                    } else if (mainItem instanceof UserCenterItem) {
                        // 排行榜
                        if (PostUtil.isNickEmpty()) {
                            Intent intent = new Intent(getContext(), LoginAndReg.class);
                            MiscUtils.startActivity(intent);
                            return;
                        }
                        // Reached only after the nickname check at the top of the handler, so the
                        // inner login check repeats it.
                        Intent intent = new Intent(getContext(), AnswerRankActivity.class);
                        MiscUtils.startActivity(intent);

                    }
                }

            }
        });

        secondListView.setAdapter(extendAdapter);
        secondListView.setIsDark(false);
        secondListView.getRefreshableView().setSelector(android.R.color.transparent);
        secondListView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));

        // Page 1 allows both gestures: pulling down calls refresh and pulling up calls loadMore.
        secondListView.setMode(com.obnolio.controller.pulltorefresh.PullToRefreshBase.Mode.BOTH);

        secondListView.setOnRefreshListener(new com.obnolio.controller.pulltorefresh.PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.loadMore();
            }
        });
        // Same routing as page 0's handler, but indexes secondList and subtracts secondListView's
        // own header count.
        secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 需要先登录
                if (PostUtil.isNickEmpty()) {
                    Intent intent = new Intent(ApplicationManager.getContext(), LoginAndReg.class);
                    MiscUtils.startActivity(intent);
                    return;
                }
                // For example, with one header view a tap at position 1 selects secondList index
                // 0, the rank entry.
                int secondIndex = position - secondListView.getRefreshableView().getHeaderViewsCount();
                if (secondIndex > -1) {
                    ViewStateProvider mainItem = secondList.get(secondIndex);
                    if (mainItem instanceof TopicBean) {
                        Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                        intent.putExtra("is_from_group", false);
                        intent.putExtra("topic_id", ((TopicBean) mainItem).id);
                        startActivity(intent);
                    } else if (mainItem instanceof TopicExtendBean) {
                        Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                        intent.putExtra("is_from_group", false);
                        intent.putExtra("topic_id", ((TopicExtendBean) mainItem).id);
                        intent.putExtra("from_where", "knowledge");
                        startActivity(intent);
                    } else if (mainItem instanceof UserCenterItem) {
                        // 排行榜
                        if (PostUtil.isNickEmpty()) {
                            Intent intent = new Intent(getContext(), LoginAndReg.class);
                            MiscUtils.startActivity(intent);
                            return;
                        }
                        Intent intent = new Intent(getContext(), AnswerRankActivity.class);
                        MiscUtils.startActivity(intent);

                    }
                }
            }
        });
    }

    /************************ ListPager适配器 ***************************/
    class ListPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Always 2, because initViews adds exactly two views to viewList.
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are not created here: the view inflated in initViews for that position is
            // attached and returned as its own key.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released only if onCreate got far enough to build it.
        if (null != presenter) {
            presenter.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 左侧按钮处理
            case R.id.left_btn:
                // Leaving through the left button reports a cancelled result to the calling
                // activity before finishing.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            // 换一批
            case R.id.changOtherTxt:
                // Change batch asks the presenter for a fresh first page; its result comes back
                // through the listener callbacks.
                presenter.loadFirstPage();
                break;
            default:
                break;
        }
    }
}
