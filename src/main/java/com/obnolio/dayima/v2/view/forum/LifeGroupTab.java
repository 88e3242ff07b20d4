/*
 * Shows a pull-to-refresh list of mixed group and topic rows inside a RelativeLayout and opens a
 * topic or a group screen when a row is tapped. When inflated from XML, onFinishInflate builds a
 * GroupListProvider with default parameters and GroupLoadCallback, wires the list, and loads only
 * if setPreLoadData(true) ran earlier or loadIfReady is called later. Before each load or pull the
 * tab hands its DataChangeListener to GroupInfoProvider, and that listener refreshes the adapter
 * when process runs. Results return through GroupLoadCallback, which replaces or appends to the
 * shared topics list and keeps the provider's page state for the next pull. A delayed handler
 * message closes the loading dialog if no result has done so within 120000 ms.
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
import com.obnolio.dayima.v2.provider.impl.view.GroupIndexViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupInfoProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupNewInfoProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicInfoViewProvider;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 显示指定的话题
 */
public class LifeGroupTab extends RelativeLayout {

    private PullToRefreshListView listView;
    private LoadingDialog loadingDialog;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader cache;

    /**
     * Null until the first accepted result; afterwards it is read back from the provider and
     * passed to setPage before every pull.
     */
    private PageModel page;

    /**
     * Read once when the view is created; it is not updated anywhere else in this view.
     */
    private String userNick = PrefsHelper.getString("user_nick");
    protected boolean hasUserNick = !TextUtils.isEmpty(userNick);

    /**
     * Row view provider classes for topic info, group info, new group info, dividers and group
     * index rows, given to the adapter when it is created.
     */
    private List<Class<? extends ItemProvider>> itemTypes = null;
    private GroupLoadCallback loadCallback = null;
    private GroupListProvider dataProvider = null;
    private TopicListAdapter adapter = null;

    /**
     * Backing list shared with the adapter and the click listener; the callback changes it in
     * place and then notifies the adapter.
     */
    private List<ViewStateProvider> topics = new ArrayList<ViewStateProvider>();
    private boolean loadingShown = false;
    /**
     * True for the first load and pull-down, making the callback replace the list; pull-up sets it
     * false so results are appended.
     */
    private boolean refreshing = true;
    /**
     * When false, taps on group rows are ignored; topic rows still open.
     */
    private boolean canClick = true;

    /**
     * 1 after a replacing load, plus one per appended page, 0 when a refresh returns null.
     */
    private int currentPage = 0;
    /**
     * Gate checked by loadIfReady; it must be true when onFinishInflate runs for the tab to load
     * on its own.
     */
    private boolean preLoad = false;
    private boolean loaded = false;
    private DataChangeListener changeListener;

    public LifeGroupTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview setup stops here, so no loader or child layout is created.
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        cache = new ImageLoader(context);
        cache.setBitmap(DefaultIcon.GroupIconDefault.getBitmap());
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so full-size layout params are set before it is added as the
        // only child.
        View view = inflater.inflate(R.layout.mygrouptab, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(view);
    }

    /**
     * Only stores the flag and does not start a load; if inflation has already finished,
     * loadIfReady must be called afterwards.
     */
    public void setPreLoadData(boolean preLoad) {
        this.preLoad = preLoad;
    }

    /**
     * Delegates to the two-argument constructor with no attributes.
     */
    public LifeGroupTab(Context context) {
        this(context, null);
        if (isInEditMode()) {
            return;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Runs only for XML inflation, after the constructor has added the child layout, so the list
     * can be found here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initData();
        initListView();
        loadIfReady();
    }

    private void initData() {
        ensureCallbacks();
        // Built with default parameters from buildParams plus the ubaby mode, the shared callback
        // and "9"; loadIfReady and pull-down with no page state rebuild the same parameters.
        dataProvider = new GroupListProvider(GroupListProvider.buildParams("", null, PostUtil.getUbabyMode(), ""), loadCallback, "9");
        itemTypes = new ArrayList<Class<? extends ItemProvider>>();
        itemTypes.add(TopicInfoViewProvider.class);
        itemTypes.add(GroupInfoProvider.class);
        itemTypes.add(GroupNewInfoProvider.class);
        itemTypes.add(DividerViewProvider.class);
        itemTypes.add(GroupIndexViewProvider.class);
    }

    /**
     * Redraws the visible rows and reapplies the skin background; nothing happens before the list
     * exists.
     */
    public void refreshSkin() {
        if (listView != null) {
            listView.getRefreshableView().invalidateViews();
            listView.setSkinBackGroud();
        }
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.mygrouptablist);
        listView.setIsDark(true);
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Hands this tab's listener to GroupInfoProvider before requesting, as loadIfReady
                // and pull-up do.
                GroupInfoProvider.setJoinListener(changeListener);
                currentPage = 0;
                // Parameters are rebuilt only while no page state exists, that is before any
                // accepted result.
                if (page == null) {
                    List<BasicNameValuePair> params = GroupListProvider.buildParams("", null,
                            PostUtil.getUbabyMode(), "");
                    dataProvider.setParams(params);
                }
                dataProvider.setPage(page);
                refreshing = true;
                requestTopics();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                GroupInfoProvider.setJoinListener(changeListener);
                // Append mode: the provider is refreshed with the stored page state and the
                // callback adds the rows.
                refreshing = false;
                dataProvider.setPage(page);
                loaded = false;
                dataProvider.refresh();
            }
        });
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 请求话题列表
     */
    private void requestTopics() {
        // Without an active network it only logs the error text and ends the pull indicator;
        // otherwise it clears loaded and resets the provider.
        if (!NetworkUtils.isActiveNetworkAvailable()) {
            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
            listView.onRefreshComplete();
            return;
        } else {
            listView.onRefreshComplete();
            loaded = false;
            dataProvider.reset();
        }
    }

    public void loadIfReady() {
        // Runs only when preLoad is set and nothing is loaded; parameters are rebuilt each time,
        // the adapter is created once, and message 10086 is scheduled 120000 ms later to hide the
        // dialog.
        if (preLoad && !loaded) {
            GroupInfoProvider.setJoinListener(changeListener);
            List<BasicNameValuePair> params = GroupListProvider.buildParams("", null, PostUtil.getUbabyMode(), "");
            dataProvider.setParams(params);
            showLoading();
            if (adapter == null) {
                adapter = new TopicListAdapter(context, topics, itemTypes);
                listView.setAdapter(adapter);
            }
            dataProvider.execute();
            handler.sendEmptyMessageDelayed(10086, 120000);
        }
    }

    /**
     * Creates the load callback and the change listener once; initData calls it before building
     * the provider, which needs the callback.
     */
    private void ensureCallbacks() {
        if (loadCallback == null) {
            loadCallback = new GroupLoadCallback();
        }
        if (changeListener == null) {
            changeListener = new DataChangeListener();
        }
    }

    public void showLoading() {
        loadingShown = true;
        if (!getLoadingDialog().isShowing()) {
            getLoadingDialog().show();
        }
    }

    public void hideLoading() {
        loadingShown = false;
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().cancel();
        }
    }

    /**
     * Creates the dialog on first use with its message text.
     */
    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setMessage(MiscUtils.getStringResource(R.string.settext_3));
        }
        return loadingDialog;
    }

    /**
     * 话题数据加载成功后的回调处理类
     */
    public class GroupLoadCallback implements ResultCallback<List<ViewStateProvider>> {

        /**
         * Hides the dialog and ends the refresh indicator for every flag, updating rows only for
         * flag 1001. Example: a refresh with 10 rows shows 10 at page 1; a pull-up with 10 more
         * shows 20 at page 2; a null pull-up keeps the 20 and logs the load-finish text. Unlike
         * the all-topics tab, no empty view is shown.
         */
        @Override
        public void onResult(List<ViewStateProvider> result, Object utils, int flag) {
            hideLoading();
            if (flag == 1001) {
                if (adapter == null) {
                    adapter = new TopicListAdapter(context, topics, itemTypes);
                    listView.setAdapter(adapter);
                }
                loaded = true;
                if (result != null) {
                    if (refreshing) {
                        currentPage = 1;
                        topics.clear();
                    } else {
                        currentPage++;
                    }
                    topics.addAll(result);
                    adapter.notifyDataSetChanged();
                } else {
                    // 第一页，清空数据
                    if (refreshing) {
                        currentPage = 0;
                        topics.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        if (topics.size() > 0) {
                            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
                        } else {
                            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                        }
                    }
                }

                // Page state gets last id "9" and the current page number before it is passed back
                // on the next pull.
                page = dataProvider.getPage();
                if (page != null) {
                    page.setTmp_last_id("9");
                    page.setCurrent_page_num(currentPage);
                }
            }
            listView.onRefreshComplete();
        }

    }

    /**
     * Casts the context to Activity, so it requires this view to be hosted by an Activity.
     */
    protected int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Header rows are subtracted so the position indexes topics; any exception is
                // caught and the tap does nothing.
                int offset = listView.getRefreshableView().getHeaderViewsCount();
                ViewStateProvider spo = topics.get(position - offset);
                // State type 0 with a TopicBean opens the topic detail with is_from_group false
                // and only the id; state type 1 with a GroupBean opens the group screen when
                // canClick is true, passing identity, id, type and title.
                if (spo.getStateType() == 0) {
                    if (spo instanceof TopicBean) {
                        TopicBean topicData = (TopicBean) spo;
                        if (topicData != null) {
                            Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                            intent.putExtra("is_from_group", false);
                            intent.putExtra("topic_id", topicData.id);
                            getContext().startActivity(intent);
                        } else {
                            return;
                        }
                    }
                } else if (spo.getStateType() == 1) {
                    if (spo instanceof GroupBean) {
                        GroupBean topicData = (GroupBean) spo;
                        if (topicData != null && canClick) {
                            Intent intent = new Intent();
                            intent.putExtra("interest_group_identity", topicData.currentUserIdentify);
                            intent.putExtra("interest_group_groupid", topicData.id);
                            intent.putExtra("interest_group_type", topicData.type);
                            intent.putExtra("interest_group_groupname", topicData.title);
                            intent.setClass(getContext(), TabFactoryGroupicListActivity.class);
                            ((Activity) getContext()).startActivity(intent);
                        } else {
                            return;
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
    };

    /**
     * Given to GroupInfoProvider before each request; process calls notifyDataSetChanged, so it
     * needs the adapter that loadIfReady or the first callback creates.
     */
    public class DataChangeListener extends Worker {

        @Override
        public void process() {
            // 数据更新，刷新控件
            adapter.notifyDataSetChanged();

        }

    }

    /**
     * Created on the thread that builds the view; it acts only on message 10086, hiding the dialog
     * if still requested, and consumes every message.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && msg.what == 10086) {
                if (loadingShown) {
                    hideLoading();
                }
            }
            return true;
        }
    });

}
