/*
 * Shows a pull-to-refresh list of Q&A topics loaded page by page through TopicListProvider2. After
 * construction, setRequestParamPairs should be called, then setTopicListLoadData, which builds the
 * loader, wires the list and triggers the first load. Results arrive in TopicResultCallback, which
 * either replaces or appends to the shared topics list that backs the adapter, depending on
 * isRefreshing. Pulling down restarts from the first page, and pulling up asks for the next page.
 * A delayed handler message hides the loading dialog after two minutes if no result has closed it.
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
 * 问答的列表
 * 
 */
public class AskHelpTopicListTab extends RelativeLayout {

    /**
     * Read once from prefs when the view is created; hasUserNick is derived from it at that
     * moment.
     */
    private String userNick = PrefsHelper.getString("user_nick");

    protected boolean hasUserNick = !TextUtils.isEmpty(userNick);

    /**
     * Item provider classes handed to the adapter; built in initLoader, so the adapter can only be
     * created after it.
     */
    private List<Class<? extends ItemProvider>> pageClasses = null;

    private TopicResultCallback listCallback = null;

    private LoadingDialog loadingDialog;

    private ImageLoader imageCache;

    private TopicListProvider2 topicLoader = null;

    private PullToRefreshListView refreshList;

    private LayoutInflater inflater;

    private List<ViewStateProvider> topics = new ArrayList<ViewStateProvider>();
    
    private PageModel pageModel;

    /**
     * True between showLoading and hideLoading; the timeout handler checks it so that it only
     * hides a dialog that is still up.
     */
    private boolean isLoading = false;
    
    /**
     * Pages held in topics: 1 after a refresh that returned data, 0 after one that returned none,
     * incremented for each appended page.
     */
    private int pageNum = 0;
    
    /**
     * Decides whether the next result replaces topics (true) or appends to them (false); starts
     * true so the first load replaces.
     */
    private boolean isRefreshing = true;

	/**
	 * loadData does nothing until setTopicListLoadData passes true.
	 */
	private boolean loadRequested = false;

	/**
	 * Set by a successful result so loadData will not load twice; both pull actions clear it.
	 */
	private boolean loaded = false;

	private View emptyView;
    
	  /**
	   * Message 10086 is the two-minute timeout posted by loadData; other messages are ignored.
	   */
	  Handler handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if(msg != null && msg.what == 10086 && isLoading){
					hideLoading();
				}
				return true;
			}
		});
    
    /**
     * In edit mode only the super constructor and field initializers run. Otherwise the mygrouptab
     * layout is added as the only child, and its list and empty view are found by id later.
     */
    public AskHelpTopicListTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        this.imageCache = new ImageLoader(context);
        this.imageCache.setBitmap(DefaultIcon.GroupIconDefault.getBitmap());
        inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.mygrouptab, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
        this.addView(layout);
        this.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
    }
    
	/**
	 * The order matters. initLoader reads requestParams, so setRequestParamPairs must come first.
	 * initListView needs the inflated layout. loadData then obeys the flag. Passing false still
	 * builds the loader and list but loads nothing, and each call creates a new loader that reuses
	 * the same callback.
	 */
	public void setTopicListLoadData(boolean b) {
		this.loadRequested = b;
		this.initLoader();
		this.initListView();
		this.loadData();
	}

    /**
     * The delegated constructor has already returned early in edit mode.
     */
    public AskHelpTopicListTab(Context context) {
        this(context, null);
        if (isInEditMode()) {
            return;
        }
    }

    /** 当View变得可见或者不可见时，此方法会被调用 */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View view = this.findViewById(R.id.mygrouptablist);
        if (null != view) {
            view.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
        }
    }

    private List<BasicNameValuePair> requestParams;

    /**
     * Stored by reference and read only when initLoader builds the loader.
     */
    public void setRequestParamPairs(List<BasicNameValuePair> loadParamMap) {
        this.requestParams = loadParamMap;
    }

    /**
     * The callback is created only once, so each new loader reports to the same object.
     */
    private void initLoader() {
        this.initCallback();
        this.topicLoader = new TopicListProvider2(requestParams, listCallback);
        pageClasses = new ArrayList<Class<? extends ItemProvider>>();
        pageClasses.add(TopicItemViewProvider.class);
        pageClasses.add(TopicItemProvider2.class);
        pageClasses.add(DividerViewProvider.class);
    }
    
    /**
     * 刷新可视区域
     */
    public void refreshViews() {
        if (null != this.refreshList) {
            this.refreshList.getRefreshableView().invalidateViews();
            refreshList.setSkinBackGroud();
        }
    }
    
    private Context context;

    /**
     * Mode.BOTH enables both pull-down refresh and pull-up loading of the next page.
     */
    private void initListView() {
    	emptyView = findViewById(R.id.emptyTxt);
        this.refreshList = (PullToRefreshListView) findViewById(R.id.mygrouptablist);
        this.refreshList.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
        this.refreshList.getRefreshableView().setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
        this.refreshList.setIsDark(true);
        this.refreshList.getRefreshableView().setSelector(android.R.color.transparent);
        this.refreshList.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        this.refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        this.refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// pageModel is whatever the last result stored, and is null before the first
            	// result.
            	pageNum = 0;
            	topicLoader.setPage(pageModel);
            	isRefreshing = true;
                requestRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Clearing isRefreshing makes the coming result append. Calling refresh directly,
            	// rather than loadData, shows no dialog and sets no timeout.
            	isRefreshing = false;
            	topicLoader.setPage(pageModel);
            	loaded = false;
                topicLoader.refresh();
            }

        });
        refreshList.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				// The click position counts list header views, so those are subtracted to index
				// topics; with one header, position 3 maps to topics[2]. Any exception, such as a
				// header click giving index -1, is swallowed.
				int startPosition = refreshList.getRefreshableView().getHeaderViewsCount();
				ViewStateProvider d = topics.get(position - startPosition);
				// Only state type 0 entries that are TopicBeans open the detail screen; other rows
				// do nothing.
				if (d.getStateType() == 0 && d instanceof TopicBean) {
					TopicBean topicBean = (TopicBean) d;
					if (topicBean != null) {
						Intent intent = new Intent(getContext(), TopicDetailActivity.class);
						 intent.putExtra("is_from_group",true);//是否从群组跳转过去的
						 intent.putExtra("topic_id", topicBean.id);
						 intent.putExtra("topic_content", topicBean.content);
						 intent.putExtra("topic_NICK", topicBean.nick);
						 intent.putExtra("topic_title", topicBean.title);
				    	 getContext().startActivity(intent);
					}
	
				}
	
			} catch (Exception e) {
			}
		}
    	
    };
    /***************************************************************************
     * 下拉刷新方法群
     **************************************************************************/
    /** 更新列表 */
    private void requestRefresh() {
        // Both branches end the pull spinner at once. With a network, loaded is cleared and the
        // loader is reset, and the list is updated later by onResult.
        if (!NetworkUtils.isActiveNetworkAvailable()) {
            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
            refreshList.onRefreshComplete();
        } else {
            refreshList.onRefreshComplete();
            this.loaded = false;
            topicLoader.reset();
        }
    }

    private TopicListAdapter adapter = null;

    /**
     * The adapter is created once and bound to the topics list itself, so later changes to topics
     * show after notifyDataSetChanged. The delay of 120000 ms equals two minutes.
     */
    public void loadData() {
    	if(loadRequested == false || loaded == true)
    		return ;
    	showLoading();
        if (adapter == null) {
            adapter = new TopicListAdapter(context, topics, pageClasses);
            refreshList.setAdapter(adapter);
        }
        topicLoader.execute();
        handler.sendEmptyMessageDelayed(10086, 120000); // 2分钟自动关闭
    }

    private void initCallback() {
        if (this.listCallback == null) {
            this.listCallback = new TopicResultCallback();
        }
    }

    /** 下拉刷新列表 */
    public void startRefreshing() {
        refreshList.setRefreshing(true);
    }

    /** 显示加载进度 */
    public void showLoading() {
        // The dialog is created lazily by getLoadingDialog on first use.
        isLoading = true;
        if (!getLoadingDialog().isShowing()) {
            getLoadingDialog().show();
        }
    }

    /** 隐藏进度提示 */
    public void hideLoading() {
        isLoading = false;
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().cancel();
        }
    }

    /**
     * 获取加载框
     */
    public LoadingDialog getLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this.getContext());
            loadingDialog.setMessage(com.obnolio.libcore.util.MiscUtils.getStringResource(R.string.settext_3));
        }
        return this.loadingDialog;
    }

    /***************************************************************************
     * inner classs
     **************************************************************************/
    public class TopicResultCallback implements ResultCallback<List<ViewStateProvider>> {

        @Override
        public void onResult(List<ViewStateProvider> data, Object object, int resultCode) {
        	hideLoading();
            if (resultCode == 1001) {
                if (adapter == null) {
                    adapter = new TopicListAdapter(context, topics, pageClasses);
                    refreshList.setAdapter(adapter);
                }
            	loaded = true;
                if (data != null) {
                	if(isRefreshing){
                		pageNum = 1;
                		topics.clear();
                	} else {
                		pageNum ++;
                	}
                	topics.addAll(data);
                    adapter.notifyDataSetChanged();
                } else if (isRefreshing) {
                	pageNum = 0;
                	topics.clear();
                	adapter.notifyDataSetChanged();
                } else{
                	 if (topics.size() > 0) {
                		 MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
                	 } else {
                    	MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                	 }
                }
                // The loader's page model, or a new one, is stamped with tmp_last_id "1" and the
                // page count; the pull handlers pass it back through setPage.
                pageModel = topicLoader.getPage();
                if(null != pageModel){
                	pageModel.setTmp_last_id("1");
                	pageModel.setCurrent_page_num(pageNum);
                } else {
                	pageModel = new PageModel();
                	pageModel.setTmp_last_id("1");
                	pageModel.setCurrent_page_num(pageNum);
                }
                // The empty view is attached and shown when no topics remain, and hidden again
                // once any arrive.
                if (topics.size() < 1) {
                	topics.clear();
                	refreshList.setEmptyView(emptyView);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                	if(emptyView.getVisibility()==View.VISIBLE)
                		emptyView.setVisibility(View.GONE);
                }
            }
            refreshList.onRefreshComplete();
        }
    }

    protected int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    
    
}
