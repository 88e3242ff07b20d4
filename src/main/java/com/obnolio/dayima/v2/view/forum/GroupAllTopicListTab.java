/*
 * Shows a pull-to-refresh list of topics inside a RelativeLayout and opens a topic's detail screen
 * when a row is tapped. setRequestParamPairs supplies the request parameters first, then
 * setTopicListLoadData builds a TopicListProvider2 around them and TopicLoadCallback, wires the
 * list and, if enabled, starts the first load behind a loading dialog. Pulling down resets the
 * provider and pulling up asks it to refresh. Every answer returns through TopicLoadCallback,
 * which replaces or appends to the shared topics list behind the adapter and keeps the provider's
 * page state for the next pull. A delayed handler message closes the dialog if no answer has done
 * so within 120000 ms.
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
import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.defaulticon.DefaultIcon;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.topic.TopicListProvider2;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicItemProvider2;
import com.obnolio.dayima.v2.provider.impl.view.TopicItemViewProvider;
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
public class GroupAllTopicListTab extends RelativeLayout {

    private PullToRefreshListView listView;
    private LoadingDialog loadingDialog;

    private Context context;
    private LayoutInflater inflater;
    private ImageLoader cache;
    /**
     * Handed to the provider only when initDataSource builds it, so assigning a new list after
     * setTopicListLoadData does not change the provider already built.
     */
    private List<BasicNameValuePair> requestParamPairs;

    /**
     * Null until the first accepted result, then read back from the provider after each result and
     * passed to setPage before every pull, so page state travels from one request to the next.
     */
    private PageModel pageModel;
    private View emptyView;

    /**
     * Read once when the view is created; checkUserNickChange later compares against it and
     * updates it together with hasUserNick.
     */
    private String userNick = PrefsHelper.getString("user_nick");
    protected boolean hasUserNick = !TextUtils.isEmpty(userNick);

    /**
     * Row view provider classes given to TopicListAdapter when it is created.
     */
    private List<Class<? extends ItemProvider>> itemTypes = null;
    private TopicLoadCallback loadCallback = null;
    private TopicListProvider2 dataProvider = null;
    private TopicListAdapter adapter = null;

    /**
     * Backing list shared with the adapter and the click listener; the callback changes it in
     * place, so the adapter only shows changes after notifyDataSetChanged.
     */
    private List<ViewStateProvider> topics = new ArrayList<ViewStateProvider>();
    /**
     * Records that the dialog was requested, so the timeout message hides it only while a load is
     * still outstanding.
     */
    private boolean loadingShown = false;
    /**
     * True for the first load and for pull-down, which makes the callback replace the list;
     * pull-up sets it false so results are appended.
     */
    private boolean refreshing = true;

    /**
     * Pages shown so far: 1 after a replacing load, plus one per appended page, 0 when a refresh
     * returns null; e.g. first load then two pull-ups gives 3.
     */
    private int currentPage = 0;
    private boolean topicListLoadData = false;
    /**
     * Set by an accepted result and cleared before each new request; loadIfReady does nothing
     * while it is true.
     */
    private boolean loaded = false;

    public GroupAllTopicListTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview the constructor stops here, so no image loader or child
        // layout is created.
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        cache = new ImageLoader(context);
        cache.setBitmap(DefaultIcon.GroupIconDefault.getBitmap());
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so explicit full-size layout params are set before adding it
        // as the only child.
        View view = inflater.inflate(R.layout.mygrouptab, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
        addView(view);
        setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
    }

    /**
     * Builds a new provider and re-registers the list listeners on each call, so it must run after
     * the child layout is added and after the request parameters are set; with false it only wires
     * the list and loads nothing.
     */
    public void setTopicListLoadData(boolean isLoad) {
        topicListLoadData = isLoad;
        initDataSource();
        initListView();
        loadIfReady();
    }

    /**
     * Delegates to the two-argument constructor with no attributes.
     */
    public GroupAllTopicListTab(Context context) {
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
     * Runs only when this view is inflated from XML; gives the list a transparent background if it
     * is present.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View view = findViewById(R.id.mygrouptablist);
        if (view != null) {
            view.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
        }
    }

    public void setRequestParamPairs(List<BasicNameValuePair> requestParamPairs) {
        this.requestParamPairs = requestParamPairs;
    }

    /**
     * Redraws the visible rows and reapplies the list's skin background; before
     * setTopicListLoadData there is no list and nothing happens.
     */
    public void refreshSkin() {
        if (listView != null) {
            listView.getRefreshableView().invalidateViews();
            listView.setSkinBackGroud();
        }
    }

    private void initDataSource() {
        // The callback is created once and reused by each provider built here.
        ensureLoadCallback();
        dataProvider = new TopicListProvider2(requestParamPairs, loadCallback);
        itemTypes = new ArrayList<Class<? extends ItemProvider>>();
        itemTypes.add(TopicItemViewProvider.class);
        itemTypes.add(TopicItemProvider2.class);
        itemTypes.add(DividerViewProvider.class);
    }

    private void initListView() {
        // Kept in a field because the callback shows or hides it after each result.
        emptyView = findViewById(R.id.emptyTxt);
        listView = (PullToRefreshListView) findViewById(R.id.mygrouptablist);
        listView.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
        listView.getRefreshableView().setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
        listView.setIsDark(true);
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        // BOTH enables pull-down and pull-up, which take the two branches of the listener below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets the page count and hands the provider the last page state before
                // requestTopics resets it.
                currentPage = 0;
                dataProvider.setPage(pageModel);
                refreshing = true;
                requestTopics();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Append mode, then the provider is refreshed with the stored page state; the list
                // changes only when the callback runs.
                refreshing = false;
                dataProvider.setPage(pageModel);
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
        // Without an active network it only logs the error string and ends the pull indicator,
        // leaving the list and the loaded flag unchanged.
        if (!NetworkUtils.isActiveNetworkAvailable()) {
            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
            listView.onRefreshComplete();
            return;
        } else {
            // Ends the indicator right away and clears loaded before calling reset on the
            // provider; new rows arrive through the callback.
            listView.onRefreshComplete();
            loaded = false;
            dataProvider.reset();
        }
    }

    public void loadIfReady() {
        // Runs only when loading was enabled and nothing is loaded yet; the adapter is created
        // once here or in the callback, whichever comes first.
        if (topicListLoadData && !loaded) {
            showLoading();
            if (adapter == null) {
                adapter = new TopicListAdapter(context, topics, itemTypes);
                listView.setAdapter(adapter);
            }
            dataProvider.execute();
            // Sends message 10086 after 120000 ms; the handler hides the dialog then if the result
            // has not already done so.
            handler.sendEmptyMessageDelayed(10086, 120000);
        }
    }

    private void ensureLoadCallback() {
        if (loadCallback == null) {
            loadCallback = new TopicLoadCallback();
        }
    }

    /**
     * Shows the list's pull-to-refresh indicator.
     */
    public void showRefreshing() {
        listView.setRefreshing(true);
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
     * Creates the dialog on first use with its message text, so showLoading and hideLoading can be
     * called in any order.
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
    public class TopicLoadCallback implements ResultCallback<List<ViewStateProvider>> {

        /**
         * Hides the dialog and ends the refresh indicator for every flag, but updates the list
         * only for flag 1001. Example: a refresh returning 20 rows clears the list and shows 20
         * with page 1; a pull-up with 20 more shows 40 with page 2; a pull-up returning null keeps
         * the 40 and logs the load-finish text.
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
                        // With rows already shown a null append result logs the load-finish text;
                        // with no rows it logs the network error text.
                        if (topics.size() > 0) {
                            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
                        } else {
                            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                        }
                    }
                }
                pageModel = dataProvider.getPage();
                if (pageModel != null) {
                    // Before the page state is passed back on the next pull, its last id is set to
                    // "0" and its page number to currentPage.
                    pageModel.setTmp_last_id("0");
                    pageModel.setCurrent_page_num(currentPage);
                }
                // An empty list registers emptyView as the list's empty view and shows it; once
                // rows exist it is hidden again.
                if (topics.size() < 1) {
                    topics.clear();
                    listView.setEmptyView(emptyView);
                    emptyView.setVisibility(VISIBLE);
                } else if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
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
                // Subtracts the header rows so the list position indexes topics; any exception in
                // the lookup or launch is caught and the click does nothing.
                int offset = listView.getRefreshableView().getHeaderViewsCount();
                ViewStateProvider spo = topics.get(position - offset);
                // Only rows with state type 0 that are TopicBean open the detail screen, passing
                // id, content, nick and title with is_from_group set true.
                if (spo.getStateType() == 0 && spo instanceof TopicBean) {
                    TopicBean topicData = (TopicBean) spo;
                    if (topicData != null) {
                        Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                        intent.putExtra("is_from_group", true);
                        intent.putExtra("topic_id", topicData.id);
                        intent.putExtra("topic_content", topicData.content);
                        intent.putExtra("topic_NICK", topicData.nick);
                        intent.putExtra("topic_title", topicData.title);
                        getContext().startActivity(intent);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } catch (Exception e) {
            }
        }
    };

    public void checkUserNickChange() {
        // Posted to the view's message queue, so the check runs on the UI thread after pending
        // work.
        GroupAllTopicListTab.this.post(new Runnable() {

            @Override
            public void run() {
                String nick = PrefsHelper.getString("user_nick");
                // On a changed nick it stores the new value, recomputes hasUserNick and puts the
                // list into refreshing state; otherwise only hasUserNick is recomputed.
                boolean isChanged = !userNick.equals(nick);
                if (isChanged) {
                    userNick = nick;
                    hasUserNick = !TextUtils.isEmpty(userNick) ? true : false;
                    listView.setRefreshing(true);
                } else {
                    hasUserNick = TextUtils.isEmpty(userNick) ? false : true;
                }
            }
        });
    }

    /**
     * Created on the thread that builds the view; it acts only on message 10086 and consumes every
     * message by returning true.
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
