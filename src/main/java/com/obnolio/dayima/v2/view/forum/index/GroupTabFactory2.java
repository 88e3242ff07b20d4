/*
 * Shows a group's topics in a RelativeLayout holding a list with a load-more footer, fed page by
 * page by a TopicListLoader. Callers set the request parameters with setRequestParamPairs and then
 * call setTopicListLoadData. That builds the loader and its callback, sets up the list and, if
 * asked, starts the first load behind a loading dialog. The footer's load listener asks for the
 * next page, while reloadData resets paging and posts a refreshFinish TopicTag on the default
 * EventBus. Results reach LoadResultHandler, which merges them into the items list shared with the
 * adapter, saves the page for the next request and sets either the footer state or the empty view.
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
import android.widget.RelativeLayout;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.pulltorefresh.nestedscrollview.RefreshFooterListView;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.activity.topic.model.TopicTag;
import com.obnolio.dayima.v2.defaulticon.DefaultIcon;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicItemProvider2;
import com.obnolio.dayima.v2.provider.impl.view.TopicItemViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.TeamInfoViewProvider;
import com.obnolio.dayima.v2.topic.TopicListLoader;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;

public class GroupTabFactory2 extends RelativeLayout {
    private LoadingDialog loadingDialog;
    private View emptyView;
    private RefreshFooterListView listView;
    private Context context;
    private ImageLoader imageLoader;

    private List<BasicNameValuePair> requestParams;
    /**
     * Read once when the view is built; checkNickChange compares later values against it.
     */
    private String userNick = PrefsHelper.getString("user_nick");
    protected boolean hasUserNick = !TextUtils.isEmpty(userNick);
    private List<Class<? extends ItemProvider>> viewProviders = null;
    private LoadResultHandler loadCallback = null;
    private TopicListLoader dataLoader = null;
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
    private int pageNum = 0;
    /**
     * loadData runs only while dataRequested is true and dataLoaded is false; onResult sets
     * dataLoaded, while onLoadMore and notifyRefreshFinish clear it.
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
                // Positions include header views, so with two headers position 5 maps to
                // items.get(3).
                int headerCount = listView.getHeaderViewsCount();
                ViewStateProvider provider = items.get(position - headerCount);
                // Only TopicBean entries of state type 0 open the detail screen; any exception,
                // such as a position outside items, leaves the click without effect.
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

    public GroupTabFactory2(Context context) {
        this(context, null);
        if (isInEditMode()) {
            return;
        }
    }

    public GroupTabFactory2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In edit mode nothing is inflated, so context, the image loader and the list stay unset.
        if (!isInEditMode()) {
            this.context = context;
            imageLoader = new ImageLoader(context);
            imageLoader.setBitmap(DefaultIcon.GroupIconDefault.getBitmap());

            LayoutInflater factory = LayoutInflater.from(context);
            View mainView = factory.inflate(R.layout.group_topic_list_act, null);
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
     * initListView has to run before loadData, which uses listView.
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

    public void setRequestParamPairs(List<BasicNameValuePair> requestParams) {
        this.requestParams = requestParams;
    }

    public void refreshSkin() {
        if (listView != null) {
            listView.invalidateViews();
            listView.changeFootNightStyle();
        }
    }

    private void initLoader() {
        initCallback();
        // initCallback must run first so the loader gets a non-null callback.
        dataLoader = new TopicListLoader(requestParams, loadCallback);
        viewProviders = new ArrayList<Class<? extends ItemProvider>>();
        viewProviders.add(TopicItemViewProvider.class);
        viewProviders.add(TopicItemProvider2.class);
        viewProviders.add(DividerViewProvider.class);
        viewProviders.add(TeamInfoViewProvider.class);
    }

    private void initListView() {
        emptyView = findViewById(R.id.emptyTxt);
        listView = (RefreshFooterListView) this
                .findViewById(R.id.mygrouptablist);
        listView.setDivider(null);
        listView.changeFooterState(4);
        listView.setCacheColorHint(0);
        listView.setSelector(R.color.transparent);
        listView.setOnLoadListener(new RefreshFooterListView.OnLoadListener() {

            @Override
            public void onLoadMore() {
                // A footer load appends: with isRefresh false, onResult increments pageNum and
                // adds to items; the saved page is handed back when one exists.
                isRefresh = false;
                dataLoaded = false;
                if (lastPage != null) {
                    dataLoader.setPageModel(lastPage);
                } else {
                    dataLoader.updateParams(requestParams);
                }
                dataLoader.refresh();

            }
        });

        listView.setOnItemClickListener(itemClickListener);
    }

    public void onDataChanged() {
    }

    /**
     * The refreshFinish event is posted in both cases; dataLoaded is cleared and the loader reset
     * only when a network is active.
     */
    private void notifyRefreshFinish() {
        if (!NetworkUtils.isActiveNetworkAvailable()) {
            EventBus.getDefault().post(new TopicTag("refreshFinish"));
        } else {

            EventBus.getDefault().post(new TopicTag("refreshFinish"));
            dataLoaded = false;
            dataLoader.reset();
        }
    }

    /**
     * Creates the adapter over the shared items list on first use, starts the loader and queues
     * message 10086 for 120000 ms as the dialog timeout.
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

    /**
     * The pull-down counterpart for callers: it resets pageNum and sets isRefresh so the next
     * result replaces items, but it does not call execute or refresh on the loader itself.
     */
    public void reloadData() {
        pageNum = 0;
        isRefresh = true;
        if (lastPage != null) {
            dataLoader.setPageModel(lastPage);
        } else {
            dataLoader.updateParams(requestParams);
        }
        notifyRefreshFinish();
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
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Runs after pending UI work through post and only updates the cached nick and hasUserNick;
     * the list is left alone.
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

            // The dialog is hidden for every status code.
            hideLoading();

            if (statusCode == 1001) {

                if (adapter == null) {
                    adapter = new TopicListAdapter(context, items, viewProviders);
                    listView.setAdapter(adapter);
                }

                dataLoaded = true;
                // Marks a load-more that returned nothing while items already hold entries; below
                // it picks footer state 3 instead of 1.
                boolean isShowDataUpdated = false;

                if (result != null) {

                    // Example: a refresh of 20 entries sets pageNum to 1 and items to 20; a
                    // following load-more of 20 gives pageNum 2 and 40 items.
                    if (isRefresh) {
                        pageNum = 1;
                        items.clear();
                    } else {
                        pageNum++;
                    }
                    items.addAll(result);
                    adapter.notifyDataSetChanged();
                } else { // 没返回数据
                    if (isRefresh) {
                        pageNum = 0;
                        items.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        if (items.size() > 0) {
                            isShowDataUpdated = true;
                        } else {
                            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                        }
                    }
                }

                // The page is saved with tmp_last_id "0" and the current page number, so
                // onLoadMore and reloadData hand it back through setPageModel.
                lastPage = dataLoader.getPageModel();
                if (lastPage != null) {
                    lastPage.setTmp_last_id("0");
                    lastPage.setCurrent_page_num(pageNum);
                }
                // An empty list shows the empty view and leaves the footer as it is; otherwise the
                // footer state is set and the empty view hidden.
                if (items.size() < 1) {
                    items.clear();
                    listView.setEmptyView(emptyView);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    if (isShowDataUpdated) {
                        listView.changeFooterState(3);
                    } else {
                        listView.changeFooterState(1);
                    }
                    if (emptyView.getVisibility() == View.VISIBLE) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            } else if (statusCode == 1004) {
                // For status 1004 with no response data, an empty list only logs, while a list
                // that has entries sets the footer to state 2.
                if (responseData == null) {
                    if (items.size() < 1) {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                    } else {
                        listView.changeFooterState(2);
                    }
                }
            }

        }

    }
}
