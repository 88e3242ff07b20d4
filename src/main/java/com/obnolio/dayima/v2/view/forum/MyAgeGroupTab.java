/*
 * Shows a pull-to-refresh list of topic and group items fetched through a GroupListProvider, using
 * a TopicListAdapter that is bound to the shared items list. After inflation, onFinishInflate
 * creates the callbacks and provider, wires the list listeners and optionally preloads. Pulling
 * down resets paging and calls the provider's reset, but only when a network is available; pulling
 * up calls refresh. Results come back through DataLoadCallback.onResult, which either replaces or
 * extends items depending on isRefreshing, saves the provider's page model for the next request
 * and toggles the empty view. A loading dialog covers the first load, and a delayed handler
 * message closes it if no result arrives within two minutes.
 */
package com.obnolio.dayima.v2.view.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicListActivity;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.defaulticon.DefaultIcon;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.Worker;
import com.obnolio.dayima.v2.provider.impl.topic.GroupListProvider;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupInfoProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupIndexViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupNewInfoProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicInfoViewProvider;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyAgeGroupTab extends RelativeLayout {
    private PullToRefreshListView pullListView;
    private LoadingDialog loadingDialog;
    private Context context;
    private RefreshObserver refreshObserver;
    private LayoutInflater inflater;
    private PageModel pageModel;
    private View emptyView;
    /**
     * Read once from preferences when the view is built, so hasUserNick reflects the nick at
     * construction time and is not updated afterwards.
     */
    private String userNick = PrefsHelper.getString("user_nick");
    protected boolean hasUserNick = !TextUtils.isEmpty(userNick);
    private List<Class<? extends ItemProvider>> itemViewClasses = null;
    private DataLoadCallback loadCallback = null;
    private GroupListProvider dataProvider = null;
    private TopicListAdapter adapter = null;
    /**
     * This same list instance is handed to the adapter, so the callback changes it in place and
     * then calls notifyDataSetChanged instead of giving the adapter a new list.
     */
    private List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();
    private ImageLoader imageLoader;
    private boolean isLoading = false;// 是否加载数据中
    /**
     * Starts true so that the first result, from preLoad, replaces the list rather than appending
     * to it.
     */
    private boolean isRefreshing = true;// 刷新列表的状态
    private boolean canClick = true;
    /**
     * Set to 1 when a refresh delivers data and raised by one on each appended page; for example,
     * one refresh followed by two pull-ups gives 3. It is then written into the page model.
     */
    private int currentPage = 0;// 当前已加载页
    /**
     * onFinishInflate calls preLoad during inflation, so this has to be true by then; if it is set
     * later, the caller must call preLoad itself.
     */
    private boolean preLoadData = false;// 是否预加载，加载数据并且显示Loading界面
    /**
     * Cleared before every reset or refresh and set only by a successful callback, so a repeated
     * preLoad call does nothing once data has arrived.
     */
    private boolean dataLoaded = false;// 是否加载过数据

    public void setPreLoadData(boolean preLoad) {
        this.preLoadData = preLoad;
    }

    public MyAgeGroupTab(Context context) {
        this(context, null);
        if (isInEditMode()) {
            return;
        }
    }

    public MyAgeGroupTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor every initialisation is skipped, so context, imageLoader and
        // inflater stay null.
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        this.imageLoader = new ImageLoader(context);
        this.imageLoader.setBitmap(DefaultIcon.GroupIconDefault.getBitmap());
        this.inflater = LayoutInflater.from(context);
        // The inflated layout becomes this view's child, which lets initViews find the list and
        // the empty view by id.
        View view = this.inflater.inflate(R.layout.mygrouptab, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(view);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The order matters: initProvider creates loadCallback and dataProvider, the pull
        // listeners in initViews use dataProvider, and preLoad needs both the provider and the
        // list.
        initProvider();
        initViews();
        preLoad();
    }

    public void setCanClick(boolean b) {
        this.canClick = b;
    }

    private void initProvider() {
        // This must run first because loadCallback is passed into the GroupListProvider
        // constructor below.
        initCallbacks();
        String tmp_last_id = "4";
        dataProvider = new GroupListProvider(GroupListProvider.buildParams("", null, PostUtil.getUbabyMode(), ""),
                loadCallback, tmp_last_id);
        // These classes are handed to every TopicListAdapter created in this view.
        itemViewClasses = new ArrayList<Class<? extends ItemProvider>>();
        itemViewClasses.add(TopicInfoViewProvider.class);
        itemViewClasses.add(GroupInfoProvider.class);
        itemViewClasses.add(DividerViewProvider.class);
        itemViewClasses.add(GroupNewInfoProvider.class);
        itemViewClasses.add(GroupIndexViewProvider.class);
    }

    public void refreshSkin() {
        // Before initViews has run there is no list, so the call does nothing.
        if (pullListView != null) {
            pullListView.getRefreshableView().invalidateViews();
            pullListView.setSkinBackGroud();
        }
    }

    private void initViews() {
        emptyView = this.findViewById(R.id.emptyTxt);
        pullListView = (PullToRefreshListView) this.findViewById(R.id.mygrouptablist);
        pullListView.setIsDark(true);
        pullListView.getRefreshableView().setSelector(android.R.color.transparent);
        pullListView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        // BOTH enables pull-down to reload from the start and pull-up to fetch the next page.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                GroupInfoProvider.setJoinListener(refreshObserver);
                currentPage = 0;
                // If pageModel is null, no successful result has arrived yet, so the provider gets
                // the default parameters again. It then receives pageModel even when that is null.
                if (pageModel == null) {
                    List<BasicNameValuePair> params = GroupListProvider.buildParams("", null, PostUtil.getUbabyMode(), "");
                    dataProvider.setParams(params);
                }
                dataProvider.setPage(pageModel);
                // Marks the next result as a replacement, so onResult clears items before adding
                // to them.
                isRefreshing = true;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                GroupInfoProvider.setJoinListener(refreshObserver);
                // Switches to append mode. Unlike pull-down, this path makes no network check and
                // does not go through requestData.
                isRefreshing = false;
                dataProvider.setPage(pageModel);
                dataLoaded = false;
                dataProvider.refresh();
            }
        });

        pullListView.setOnItemClickListener(itemClickListener);
    }

    private void requestData() {
        // Without a network, a message is logged and the pull indicator stops, and nothing is
        // requested. Otherwise the indicator stops at once, before reset, and the callback stops
        // it again when the result arrives.
        if (!NetworkUtils.isActiveNetworkAvailable()) {
            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
            pullListView.onRefreshComplete();
        } else {
            pullListView.onRefreshComplete();
            dataLoaded = false;
            dataProvider.reset();
        }
    }

    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message 10086 is the two-minute timeout sent by preLoad. It closes the dialog only
            // if a load still marks itself as loading.
            if (msg != null && msg.what == 10086) {
                if (isLoading == true) {
                    hideLoading();
                }
            }
            return true;
        }
    });

    public void preLoad() {
        if (preLoadData && !dataLoaded) {
            GroupInfoProvider.setJoinListener(refreshObserver);
            GroupListProvider.buildParams("", null, PostUtil.getUbabyMode(), "");
            showLoading();
            // The adapter is bound before the first request so that the callback finds it.
            // onResult also creates one if it is still null.
            if (adapter == null) {
                adapter = new TopicListAdapter(context, items, itemViewClasses);
                pullListView.setAdapter(adapter);
            }
            dataProvider.execute();
            // 1000 * 60 * 2 = 120000 ms.
            handler.sendEmptyMessageDelayed(10086, 1000 * 60 * 2);// 2分钟还无回调认定为失败
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The pull-to-refresh list's position counts header views, so they are subtracted
                // to index into items. A position that falls outside items throws, the catch below
                // absorbs the exception, and the click does nothing.
                int headerCount = pullListView.getRefreshableView().getHeaderViewsCount();
                ViewStateProvider itemcontent = items.get(position - headerCount);
                // State type 0 opens a topic's detail page. Type 1 opens a group's page, but only
                // while canClick is true.
                if (itemcontent.getStateType() == 0) {
                    if (itemcontent instanceof TopicBean) {
                        TopicBean item = (TopicBean) itemcontent;
                        if (item != null) {
                            Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                            intent.putExtra("is_from_group", false);
                            intent.putExtra("topic_id", item.id);
                            getContext().startActivity(intent);
                        }
                    }
                } else if (itemcontent.getStateType() == 1) {
                    if (itemcontent instanceof GroupBean) {
                        GroupBean item = (GroupBean) itemcontent;
                        if (item != null && canClick) {
                            Intent intent = new Intent();
                            intent.putExtra("interest_group_identity", item.currentUserIdentify);
                            intent.putExtra("interest_group_groupid", item.id);
                            intent.putExtra("interest_group_type", item.type);
                            intent.putExtra("interest_group_groupname", item.title);
                            intent.setClass(getContext(), TabFactoryGroupicListActivity.class);
                            ((Activity) getContext()).startActivity(intent);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    public class DataLoadCallback implements ResultCallback<List<ViewStateProvider>> {

        @Override
        public void onResult(List<ViewStateProvider> result, Object summary, int code) {
            // The dialog is hidden for every result code. The list, however, is updated only for
            // 1001.
            hideLoading();
            if (code == 1001) {
                if (adapter == null) {
                    adapter = new TopicListAdapter(context, items, itemViewClasses);
                    pullListView.setAdapter(adapter);
                }
                dataLoaded = true;
                if (result != null) {
                    // For a code-1001 result: a refresh with data sets currentPage to 1 and
                    // replaces items, an append increments it, and a null refresh sets it to 0 and
                    // empties the list. A null append only logs whether the end was reached or
                    // loading failed.
                    if (isRefreshing) {
                        currentPage = 1;
                        items.clear();
                    } else {
                        currentPage += 1;
                    }
                    items.addAll(result);
                    adapter.notifyDataSetChanged();
                } else {
                    if (isRefreshing) {
                        currentPage = 0;
                        items.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        if (items.size() > 0) {
                            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
                        } else {
                            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                        }
                    }
                }
                // The provider's page is kept with tmp_last_id and the current page count written
                // in, so the next pull passes it back through setPage.
                pageModel = dataProvider.getPage();
                if (pageModel != null) {
                    pageModel.setTmp_last_id("4");
                    pageModel.setCurrent_page_num(currentPage);
                }
                // An empty list makes emptyView the list's empty view and shows it. Any data hides
                // it again.
                if (items.size() < 1) {
                    items.clear();
                    pullListView.setEmptyView(emptyView);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    if (emptyView.getVisibility() == View.VISIBLE) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
            // This runs for every result code, so the pull indicator stops even when loading
            // fails.
            pullListView.onRefreshComplete();
        }
    }

    /**
     * Registered as GroupInfoProvider's join listener before each load. When it is processed, the
     * list is redrawn from the current items.
     */
    public class RefreshObserver extends Worker {

        @Override
        public void process() {
            adapter.notifyDataSetChanged();
        }
    }

    private void initCallbacks() {
        if (loadCallback == null) {
            loadCallback = new DataLoadCallback();
        }
        if (refreshObserver == null) {
            refreshObserver = new RefreshObserver();
        }
    }

    public void showLoading() {
        // isLoading lets the timeout handler tell whether the dialog still belongs to an
        // unfinished load.
        isLoading = true;
        LoadingDialog dailog = getLoadingDialog();
        if (!dailog.isShowing()) {
            dailog.show();
        }
    }

    public void hideLoading() {
        isLoading = false;
        LoadingDialog dailog = getLoadingDialog();
        if (dailog.isShowing()) {
            dailog.cancel();
        }
    }

    public LoadingDialog getLoadingDialog() {
        // The dialog is created on first use, with its message set once, and reused by show and
        // hide.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(getContext());
            this.loadingDialog.setMessage(MiscUtils.getStringResource(R.string.settext_3));
        }
        return this.loadingDialog;
    }

    protected int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

}
