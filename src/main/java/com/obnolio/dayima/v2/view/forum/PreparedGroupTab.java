/*
 * Shows a pull-to-refresh list of topic and group entries that pages through results from a
 * GroupListProvider. The constructor inflates the layout. onFinishInflate then builds the
 * callbacks and the loader, sets up the list, and calls loadPreloaded, which only loads if
 * setPreLoadData(true) came first. Pulling down resets paging and reloads from the start; pulling
 * up asks for the next page. Every result arrives in LoadCallback, which replaces or extends the
 * shared items list behind the adapter and writes the paging state back into pageModel for the
 * next request.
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
import com.obnolio.dayima.v2.provider.Worker;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.topic.GroupListProvider;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupNewInfoProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupInfoProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupIndexViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicInfoViewProvider;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PreparedGroupTab extends RelativeLayout {
    /**
     * Both this and hasUserNick are read once, when the view is built, so later preference changes
     * are not picked up.
     */
    private String userNick = PrefsHelper.getString("user_nick");
    protected boolean hasUserNick = !TextUtils.isEmpty(userNick);
    private ImageLoader imageCache;
    private Context context;
    private LayoutInflater inflater;
    private PullToRefreshListView refreshList;
    private List<Class<? extends ItemProvider>> viewClasses = null;
    private LoadingDialog loadingDialog;
    private LoadCallback loadCallback = null;
    private GroupListProvider dataLoader = null;
    private TopicListAdapter adapter = null;
    /**
     * This same list instance is handed to the adapter, so LoadCallback changes it in place and
     * then calls notifyDataSetChanged instead of replacing it.
     */
    private List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();
    private boolean loading = false;
    /**
     * Chooses between replacing items (true, pull down) and appending (false, pull up) when
     * LoadCallback runs.
     */
    private boolean firstPage = true;
    private boolean canClick = true;

    private PageModel pageModel;
    /**
     * Count of pages loaded so far; 0 means none, and it is copied into pageModel after each
     * result.
     */
    private int pageNum = 0;

    
    private boolean preLoadData = false;
    /**
     * Set to true by a flag-1001 result and back to false before each new request; loadPreloaded
     * does nothing while it is true.
     */
    private boolean dataLoaded = false;
    
    // hides the loading dialog if it is still showing when the delayed message arrives
    Handler handler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            // 10086 is the timeout message from loadPreloaded; the loading check skips the dialog
            // if a result already arrived and hid it.
            if(msg != null && msg.what == 10086){
                if(loading){
                    hideLoading();
                }
            }
            return true;
        }
    });
    
    
    
    public PreparedGroupTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor no layout or image loader is created, so the preview stays empty.
        if (isInEditMode()) {
        } else {
            this.context = context;
            imageCache = new ImageLoader(context);
            imageCache.setBitmap(DefaultIcon.GroupIconDefault.getBitmap());
            inflater = LayoutInflater.from(context);
            // The layout is inflated without a parent and added as the only child with fill-parent
            // params; initListView later finds mygrouptablist inside it.
            View v = inflater.inflate(R.layout.mygrouptab, null);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            addView(v);
        }
    }

    public void setPreLoadData(boolean setPreLoadData){
        this.preLoadData = setPreLoadData;
    }
    
    /**
     * Android calls onFinishInflate only for views inflated from XML, so a tab made through this
     * constructor never runs initData or initListView by itself.
     */
    public PreparedGroupTab(Context context) {
        this(context, null);
        if (isInEditMode()) {
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initData();
        initListView();
        loadPreloaded();
    }

    private DataObserver dataObserver;

    /**
     * initHelpers must run first, because loadCallback is passed into the GroupListProvider here;
     * without it the loader would get a null callback.
     */
    private void initData() {
        initHelpers();
        List<BasicNameValuePair> params = GroupListProvider.buildParams("", null, PostUtil.getUbabyMode(), "");
        dataLoader = new GroupListProvider(params, loadCallback, "1");
        viewClasses = new ArrayList<Class<? extends ItemProvider>>();
        viewClasses.add(TopicInfoViewProvider.class);
        viewClasses.add(GroupInfoProvider.class);
        viewClasses.add(GroupNewInfoProvider.class);
        viewClasses.add(DividerViewProvider.class);
        viewClasses.add(GroupIndexViewProvider.class);
    }

    /**
     * Redraws the visible rows and reapplies the skin background; the null check lets this be
     * called before the list is set up.
     */
    public void refreshView(){
        if(refreshList!=null){
            refreshList.getRefreshableView().invalidateViews();
            refreshList.setSkinBackGroud();
        }
    }
    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    private void initListView() {
        refreshList = (PullToRefreshListView) findViewById(R.id.mygrouptablist);
        refreshList.setIsDark(true);
        refreshList.getRefreshableView().setSelector(android.R.color.transparent);
        refreshList.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        // BOTH turns on pull-down (first page) and pull-up (next page) at the same time.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The join listener is registered through a static call on GroupInfoProvider, so
                // it is registered again before each load.
                GroupInfoProvider.setJoinListener(dataObserver);
                pageNum = 0;
                // Until a result has produced a pageModel, the request params are rebuilt with the
                // defaults; after that, the existing params are kept and only the saved page is
                // passed.
                if(pageModel==null){
                    List<BasicNameValuePair> params = GroupListProvider.buildParams("", null, PostUtil.getUbabyMode(), "");
                    dataLoader.setParams(params);
                }
                dataLoader.setPage(pageModel);
                firstPage = true;
                refreshData();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                GroupInfoProvider.setJoinListener(dataObserver);
                // Append mode: pageModel from the last result holds current_page_num equal to
                // pageNum, so the loader can ask for the page after it.
                firstPage = false;
                dataLoader.setPage(pageModel);
                dataLoaded = false;
                dataLoader.refresh();
            }
        });
        refreshList.setOnItemClickListener(itemClickListener);
    }

    /**
     * Either way the pull spinner stops at once. With no network it only logs a message; otherwise
     * reset() starts a new load, whose result comes back through LoadCallback.
     */
    private void refreshData() {
        if (!NetworkUtils.isActiveNetworkAvailable()) {
            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
            refreshList.onRefreshComplete();
        } else {
            refreshList.onRefreshComplete();
            dataLoaded = false;
            dataLoader.reset();
        }
    }
    
    /**
     * 加载预加载数据
     */
    public void loadPreloaded(){
        // Runs only when preloading was asked for and no data has arrived yet, so repeated calls
        // after a successful load do nothing.
        if(preLoadData && !dataLoaded){
            GroupInfoProvider.setJoinListener(dataObserver);
            List<BasicNameValuePair> params = GroupListProvider.buildParams("", null, PostUtil.getUbabyMode(), "");
            showLoading();
            // The adapter is created here or in LoadCallback, whichever runs first, and always
            // wraps the same items list.
            if(adapter == null){
                adapter = new TopicListAdapter(context, items, viewClasses);
                refreshList.setAdapter(adapter);
            }
            dataLoader.execute();
            // 1000*60*2 = 120000 ms: if no result has hidden the dialog within two minutes, the
            // handler hides it.
            handler.sendEmptyMessageDelayed(10086, 1000*60*2);
        }
    }


    /**
     * Only flag 1001 is treated as data; any other flag just hides the dialog and ends the
     * refresh.
     */
    public class LoadCallback implements ResultCallback<List<ViewStateProvider>> {
        @Override
        public void onResult(List<ViewStateProvider> result, Object source, int flag) {
            hideLoading();
            if (flag == 1001) {
                if(adapter == null){
                    adapter = new TopicListAdapter(context, items, viewClasses);
                    refreshList.setAdapter(adapter);
                }
                dataLoaded = true;
                if (result != null) {
                    // Example: a first page of 20 rows sets pageNum to 1 and leaves 20 items; a
                    // pull-up returning 20 more sets pageNum to 2 and leaves 40.
                    if (firstPage) {
                        pageNum = 1;
                        items.clear();
                    }else{
                        pageNum++;
                    }
                    items.addAll(result);
                    adapter.notifyDataSetChanged();
                } else {
                    // A null first page empties the list. A null later page keeps the rows and
                    // logs the load-finished text if rows exist, or the network-error text if none
                    // do.
                    if(firstPage){
                        pageNum = 0;
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }else{
                        if(items.size()>0){
                            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
                        }else{
                            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                        }
                    }
                }
                
                // The loader's page state is saved after each data result with tmp_last_id "1" and
                // the current pageNum; the next pull passes it back through setPage.
                pageModel = dataLoader.getPage();
                if(pageModel!=null){
                    pageModel.setTmp_last_id("1");
                    pageModel.setCurrent_page_num(pageNum);
                }
            }
            refreshList.onRefreshComplete();
        }
    }
    

    /**
     * Registered as GroupInfoProvider's join listener; process() only redraws the list from the
     * current items.
     */
    public class DataObserver extends Worker{
        @Override
        public void process() {
            adapter.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // ListView positions count header views, so they are subtracted; with one header,
                // position 3 maps to items.get(2).
                int headViewsCount = refreshList.getRefreshableView().getHeaderViewsCount();
                ViewStateProvider vp = items.get(position - headViewsCount);
                
                // State type 0 opens topic detail and type 1 opens a group's list; other types, or
                // types that do not match the expected class, do nothing.
                if (vp.getStateType()==0) {
                    if (vp instanceof TopicBean) {
                        TopicBean topic = (TopicBean) vp;
                        if (topic != null) {
                            Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                            intent.putExtra("is_from_group", false);
                            intent.putExtra("topic_id", topic.id);
                            getContext().startActivity(intent);
                        }
                    }
                }else if(vp.getStateType()==1){
                    if(vp instanceof GroupBean){
                        GroupBean group = (GroupBean)vp;
                        // canClick gates only group rows; topic rows open whatever its value.
                        if (group != null && canClick) {
                            Intent intent = new Intent();
                            intent.putExtra("interest_group_identity", group.currentUserIdentify);
                            intent.putExtra("interest_group_groupid", group.id);
                            intent.putExtra("interest_group_type", group.type);
                            intent.putExtra("interest_group_groupname", group.title);
                            intent.setClass(getContext(), TabFactoryGroupicListActivity.class);
                            ((Activity) getContext()).startActivity(intent);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * loading is set before the dialog shows, so the timeout handler knows a load is still
     * pending.
     */
    public void showLoading(){
        loading = true;
        if(!getLoadingDialog().isShowing()){
            getLoadingDialog().show();
        }
    }
    
    public void hideLoading(){
        loading = false;
        if(getLoadingDialog().isShowing()){
            getLoadingDialog().cancel();
        }
    }
    
    /**
     * Created on first use and reused afterward, so show and hide always act on the same dialog.
     */
    public LoadingDialog getLoadingDialog() {
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setMessage(MiscUtils.getStringResource(R.string.settext_3));
        }
        return loadingDialog;
    }
    
    /**
     * Each helper is created only if missing, so calling initData again keeps the same callback
     * and observer instances.
     */
    private void initHelpers() {
        if (loadCallback == null) loadCallback = new LoadCallback();
        if (dataObserver == null) dataObserver = new DataObserver();
    }

    /**
     * The context is cast to Activity, so this throws if the view was built with any other kind of
     * Context.
     */
    protected int getScreenWidth() {
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }
}
