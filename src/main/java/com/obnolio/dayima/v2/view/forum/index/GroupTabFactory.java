/*
 * Shows a group's topics in a pull-to-refresh list inside a RelativeLayout and loads them page by
 * page through TopicListProvider2. Callers set the request parameters with setRequestParamPairs
 * and then call setTopicListLoadData. That builds the loader and its callback, wires up the list
 * and, if asked, starts the first load behind a loading dialog. Pulling up asks the loader for the
 * next page; pulling down resets the paging counters and the top-ad flag and resets the loader
 * when a network is active. Each result arrives in LoadResultHandler, which merges it into the
 * items list the adapter uses, saves the page for the next request and shows or hides the empty
 * view.
 */
package com.obnolio.dayima.v2.view.forum.index;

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
import com.obnolio.dayima.v2.provider.impl.view.TopAdViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicItemProvider2;
import com.obnolio.dayima.v2.provider.impl.view.TopicItemViewProvider;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GroupTabFactory extends RelativeLayout {
    private LoadingDialog loadingDialog;
    private View emptyView;
    private PullToRefreshListView listView;
    private Context context;
    private ImageLoader imageLoader;

    private List<BasicNameValuePair> requestParams;
    private String groupId;
    /**
     * Read once when the view is built; checkNickChange compares later values against it, and
     * hasUserNick mirrors whether it is non-empty.
     */
    private String userNick = PrefsHelper.getString("user_nick");
    protected boolean hasUserNick = !TextUtils.isEmpty(userNick);
    private List<Class<? extends ItemProvider>> viewProviders = null;
    private LoadResultHandler loadCallback = null;
    private TopicListProvider2 dataLoader = null;
    private TopicListAdapter adapter = null;
    /**
     * Backing list shared with the adapter and the click listener, so each change must be followed
     * by notifyDataSetChanged.
     */
    private List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();
    private boolean loadingShown = false;
    /**
     * True when the next result should replace items, false when it should be appended as a
     * further page.
     */
    private boolean isRefresh = true;
    private PageModel lastPage;
    /**
     * Number of pages now in items: 1 after a refresh, one more for each load-more, 0 after an
     * empty refresh.
     */
    private int pageNum = 0;
    /**
     * loadData runs only while dataRequested is true and dataLoaded is false; onResult sets
     * dataLoaded, and the refresh listeners clear it again.
     */
    private boolean dataRequested = false;
    private boolean dataLoaded = false;

    /**
     * Uses the looper of the thread that builds the view and hides the dialog only when the
     * timeout message from loadData arrives while the dialog is still marked as shown.
     */
    Handler loadingHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == 10086 && loadingShown) {
                    hideLoading();
                }
            }
            return true;
        }
    });

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {
                // List positions count header views, so the header count is subtracted to get the
                // items index; with one header, position 3 maps to items.get(2).
                int headerCount = listView.getRefreshableView().getHeaderViewsCount();
                ViewStateProvider provider = items.get(position - headerCount);
                // Only entries of state type 0 that are TopicBean open the detail screen; any
                // exception, such as a position outside items, leaves the click without effect.
                if (provider.getStateType() == 0) {
                    if (provider instanceof TopicBean) {
                        TopicBean topic = (TopicBean) provider;

                        if (topic != null) {
                            Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                            intent.putExtra("is_from_group", true);
                            intent.putExtra("topic_id", topic.id);
                            intent.putExtra("topic_content", topic.content);
                            intent.putExtra("topic_NICK", topic.nick);
                            intent.putExtra("topic_title", topic.title);
                            getContext().startActivity(intent);
                        }
                    }
                }
            } catch (Exception e) {
            }

        }
    };

    /**
     * Set once the top ad entry has been put in front of a result, so later pages do not get
     * another one; cleared on pull-down.
     */
    private boolean topAdded = false;

    public GroupTabFactory(Context context) {
        this(context, null);
        if (isInEditMode()) {
            return;
        }
    }

    /**
     * In edit mode nothing is inflated, so context, the image loader and the list stay unset.
     */
    public GroupTabFactory(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            this.context = context;
            imageLoader = new ImageLoader(context);
            imageLoader.setBitmap(DefaultIcon.GroupIconDefault.getBitmap());

            LayoutInflater factory = LayoutInflater.from(context);
            // This layout holds the list and empty view that initListView looks up, so it must be
            // added before setTopicListLoadData is called.
            View mainView = factory.inflate(R.layout.mygrouptab, null);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mainView.setLayoutParams(llp);
            mainView.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
            addView(mainView);
            setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Call after setRequestParamPairs, because initLoader passes requestParams to the new loader;
     * initListView has to run before loadData, which uses listView. With needRefresh false the
     * list is wired up but no fetch starts.
     */
    public void setTopicListLoadData(boolean needRefresh) {
        dataRequested = needRefresh;
        initLoader();
        initListView();
        loadData();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View view = findViewById(R.id.mygrouptablist);
        if (view != null) {
            view.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
        }
    }

    /**
     * groupId is used only on the top ad entry built in onResult.
     */
    public void setRequestParamPairs(List<BasicNameValuePair> requestParams,
            String groupId) {
        this.requestParams = requestParams;
        this.groupId = groupId;
    }

    public void refreshSkin() {
        if (listView != null) {
            listView.getRefreshableView().invalidateViews();
            listView.setSkinBackGroud();
        }
    }

    private void initLoader() {
        initCallback();
        // The loader reports through loadCallback, so initCallback must run first; the provider
        // class list is later handed to the adapter.
        dataLoader = new TopicListProvider2(requestParams, loadCallback);
        viewProviders = new ArrayList<Class<? extends ItemProvider>>();
        viewProviders.add(TopicItemViewProvider.class);
        viewProviders.add(TopicItemProvider2.class);
        viewProviders.add(DividerViewProvider.class);
        viewProviders.add(TopAdViewProvider.class);
    }

    private void initListView() {
        emptyView = findViewById(R.id.emptyTxt);
        listView = (PullToRefreshListView) this.findViewById(R.id.mygrouptablist);
        listView.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
        ListView lv = listView.getRefreshableView();
        lv.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
        listView.setIsDark(true);
        lv.setSelector(android.R.color.transparent);
        lv.setDivider(getResources().getDrawable(android.R.color.transparent));
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts again from page zero and allows the top ad again; because
                // isRefresh is true, the next result replaces items.
                pageNum = 0;
                isRefresh = true;
                topAdded = false;
                // The page saved by the previous result, with its page number, is handed back;
                // before any result has arrived the raw parameters are used instead.
                if (lastPage != null) {
                    dataLoader.setPage(lastPage);
                } else {
                    dataLoader.updateParams(requestParams);
                }
                finishLoad();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up appends: with isRefresh false, onResult increments pageNum and adds to
                // items, and clearing dataLoaded lets loadData run again.
                isRefresh = false;
                dataLoaded = false;
                if (lastPage != null) {
                    dataLoader.setPage(lastPage);
                } else {
                    dataLoader.updateParams(requestParams);
                }
                dataLoader.refresh();
            }

        });

        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * The refresh indicator ends in both cases; dataLoaded is cleared and the loader reset only
     * when a network is active, so offline the old state stays as it is.
     */
    private void finishLoad() {
        if (!NetworkUtils.isActiveNetworkAvailable()) {
            listView.onRefreshComplete();
        } else {

            listView.onRefreshComplete();
            dataLoaded = false;
            dataLoader.reset();
        }
    }

    /**
     * Creates the adapter over the shared items list on first use, starts the loader and queues
     * message 10086 for 120000 ms, so the dialog is hidden if no result arrives within two
     * minutes.
     */
    public void loadData() {
        if (dataRequested && !dataLoaded) {
            showLoading();
            if (adapter == null) {
                adapter = new TopicListAdapter(context, items, viewProviders);
                listView.setAdapter(adapter);
            }

            dataLoader.execute();

            loadingHandler.sendEmptyMessageDelayed(10086, 1000 * 120);
        }
    }

    private void initCallback() {
        if (loadCallback == null) {
            loadCallback = new LoadResultHandler();
        }
    }

    public void startRefresh() {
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
     * Created on first use and then reused, so showLoading and hideLoading always act on the same
     * dialog.
     */
    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setMessage(MiscUtils.getStringResource(R.string.settext_3));
        }
        return loadingDialog;
    }

    /**
     * The context must be an Activity; otherwise the cast throws ClassCastException.
     */
    protected int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Runs after pending UI work through post. If the stored nick differs from the cached one, the
     * cache and hasUserNick are updated and the list is put into its refreshing state; otherwise
     * only hasUserNick is recomputed.
     */
    public void checkNickChange() {
        post(new Runnable() {

            @Override
            public void run() {
                String nickName = PrefsHelper.getString("user_nick");
                boolean nickChanged = !userNick.equals(nickName);

                if (nickChanged) {
                    userNick = nickName;
                    hasUserNick = !TextUtils.isEmpty(userNick);
                    listView.setRefreshing(true);
                } else {
                    hasUserNick = !TextUtils.isEmpty(userNick);
                }
            }
        });
    }

    public class LoadResultHandler implements
            ResultCallback<List<ViewStateProvider>> {
        @Override
        public void onResult(List<ViewStateProvider> result, Object responseData,
                int statusCode) {

            // The dialog is hidden for every status code, including those not handled below.
            hideLoading();

            if (statusCode == 1001) {
                
                // The top ad entry goes in front of the first result after a pull-down, and only
                // when exactly two request parameters are set; it is inserted into the list passed
                // in.
                if (result != null && requestParams != null && !topAdded && requestParams.size() == 2) {
                    topAdded = true;
                    TopicBean adObject = new TopicBean();
                    adObject.isTop = true;
                    adObject.groupId = groupId;
                    adObject.viewProvider = TopAdViewProvider.class;
                    result.add(0, adObject);
                }
                listView.notifyAllOk();
                if (adapter == null) {
                    adapter = new TopicListAdapter(context, items, viewProviders);
                    listView.setAdapter(adapter);
                }

                dataLoaded = true;
                // Example: a refresh returning 20 entries sets pageNum to 1 and items to 20; a
                // following load-more of 20 makes pageNum 2 and items 40.
                if (result != null) {
                    if (isRefresh) {
                        pageNum = 1;
                        items.clear();
                    } else {
                        pageNum++;
                    }
                    items.addAll(result);
                    adapter.notifyDataSetChanged();
                } else { // 没返回数据
                    // An empty refresh clears items; an empty load-more keeps them and only logs,
                    // with a different message when items is still empty.
                    if (isRefresh) {
                        pageNum = 0;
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

                // The loader's page is saved with tmp_last_id "0" and the current page number, so
                // the next pull in either direction passes it back through setPage.
                lastPage = dataLoader.getPage();
                if (lastPage != null) {
                    lastPage.setTmp_last_id("0");
                    lastPage.setCurrent_page_num(pageNum);
                }

                // The empty view is attached and shown whenever items ends up empty, and hidden
                // again once there are entries.
                if (items.size() < 1) {
                    items.clear();
                    listView.setEmptyView(emptyView);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    if (emptyView.getVisibility() == View.VISIBLE) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            } else if (statusCode == 1004) {
                // For status 1004 with no response data, the list shows its network error when
                // nothing is loaded and otherwise only logs; any other status only hides the
                // dialog and ends the refresh.
                if (responseData == null) {
                    if (items.size() < 1) {
                        listView.notifyNetError();
                    } else {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                    }
                }
            }
            // Ends the refresh indicator whatever the status code was.
            listView.onRefreshComplete();
        }

    }
}
