/*
 * A pull-to-refresh tab that lists topics from TopicListProvider2, built with parameters the
 * caller supplies. Inflation only sets up the layout and transparent backgrounds; the caller
 * drives setup through setTopicListLoadData, which builds the provider and callback, wires the
 * list and loads if asked. setRequestParamPairs must therefore come before setTopicListLoadData,
 * because the provider takes the parameters when it is built. Pull-down and pull-up reach
 * LoadCallback, which replaces or appends items, keeps a PageModel for paging and shows an empty
 * view when no rows remain. Tapping a topic opens its detail screen with its content, nick and
 * title.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase.Mode;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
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

public class DiscussTopicListTab extends RelativeLayout {

	private ImageLoader		imageCache;
	private Context			context;
	private LayoutInflater	inflater;
	private LoadingDialog	loadingDialog;
	private PullToRefreshListView		pullToRefreshList;
	/**
	 * Found in initList; LoadCallback attaches and shows it when the list is empty after a 1001
	 * result.
	 */
	private View emptyView;//如果话题列表为空的时候展示
	
	private PageModel		pageModel;		// 分页信息
	/**
	 * Read only when initProvider builds the provider; assigning a new list afterwards does not
	 * change the one the provider already holds.
	 */
	private List<BasicNameValuePair> requestParams;// 请求参数
	// -- 记录用户的名字
	private String			userNick		=	PrefsHelper.getString("user_nick");
	protected boolean			hasNick			=	!TextUtils.isEmpty(userNick);
	private List<Class<? extends ItemProvider>>  itemViewClasses	=	null;
	private LoadCallback							loadCallback	=	null;
	private TopicListProvider2 dataProvider		=	null;
	private TopicListAdapter adapter				=	null;
	/**
	 * Owned here and shared by reference with TopicListAdapter; LoadCallback edits it and then
	 * notifies the adapter.
	 */
	private List<ViewStateProvider> items					=	new ArrayList<ViewStateProvider>();;
	private boolean loading = false;
	/**
	 * Picks replace (true) or append (false) in LoadCallback; it starts true so the first load
	 * replaces.
	 */
	private boolean isRefreshing = true;
	
	/**
	 * Page count: 1 after a refresh with data, plus 1 for each appended page, and 0 after a
	 * refresh with null data.
	 */
	private int pageNum = 0;
	
	private boolean shouldLoad = false;// 是否载入数据
	/**
	 * Set by a 1001 result and cleared before each pull, so loadIfReady does not repeat a finished
	 * load.
	 */
	private boolean loaded = false; // 数据已装载
	/**
	 * The only entry point that builds the provider and wires the list. Each call creates a new
	 * provider and listeners, and the load runs only when preload is true.
	 */
	public void setTopicListLoadData(boolean	preload){
		shouldLoad = preload;
		this.initProvider();
		this.initList();
		this.loadIfReady(); // 提前载入
	}
	
	
	/**
	 * Closes the dialog if the message loadIfReady posts 120000 ms after a load arrives while
	 * loading is still true.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg != null && msg.what == 10086 && loading){
				hideLoading();
			}
			return true;
		}
	});

	public DiscussTopicListTab(Context context) {
		this(context, null);
		if (isInEditMode()) {
			return;
		}
	}

	public DiscussTopicListTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor preview it returns before the image loader and inflation.
		if (isInEditMode()) {
			return;
		}
		this.context = context;
		imageCache = new ImageLoader(context);
		imageCache.setBitmap(DefaultIcon.GroupIconDefault.getBitmap());
		
		inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.mygrouptab, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		root.setLayoutParams(lp);
		// Both the inflated root and this layout are made transparent so the host's background
		// shows through.
		root.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
		this.addView(root);
		this.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View mygrouptablist = this.findViewById(R.id.mygrouptablist);
		if(mygrouptablist != null){
			mygrouptablist.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
		}
		
	}
	
	public void refreshView() {
		if(pullToRefreshList!=null){
			ListView lv = pullToRefreshList.getRefreshableView();
			lv.invalidateViews();
			pullToRefreshList.setSkinBackGroud();
		}
		
	}
	/**
	 * 设置相关的组合参数
	 * @param params
	 */
	public void setRequestParamPairs(List<BasicNameValuePair> params){
		requestParams = params;
	}
	/**
	 * 载入相关的provider请求
	 */
	private void initProvider() {
		// Must precede the provider's construction, because loadCallback is passed into it.
		initCallbacks();
		dataProvider = new TopicListProvider2(requestParams, loadCallback);
		itemViewClasses = new ArrayList<Class<? extends ItemProvider>>();
		itemViewClasses.add(TopicItemViewProvider.class);
		itemViewClasses.add(TopicItemProvider2.class);
		itemViewClasses.add(DividerViewProvider.class);
	}
	
	private void initList() {
		// The empty placeholder comes from the same inflated layout as the list.
		emptyView = this.findViewById(R.id.emptyTxt);//当前的空提示页
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.mygrouptablist);
		pullToRefreshList.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
		pullToRefreshList.getRefreshableView().setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
		pullToRefreshList.setIsDark(true);
		pullToRefreshList.getRefreshableView().setSelector(android.R.color.transparent);
		pullToRefreshList.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
		// BOTH turns on both pull-down refresh and pull-up paging.
		pullToRefreshList.setMode(Mode.BOTH);
		pullToRefreshList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Unlike a first load, pull-down sends the provider the page model saved by the
            	// last result, with pageNum reset here.
            	pageNum = 0;
            	dataProvider.setPage(pageModel);
            	isRefreshing = true;
            	refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Clearing isRefreshing makes LoadCallback append the next page.
            	isRefreshing = false;
            	dataProvider.setPage(pageModel);
            	loaded = false;
            	dataProvider.refresh();
            }
        });
		pullToRefreshList.setOnItemClickListener(itemClickListener);

	}
	
	/**
	 * With no network it logs and ends the indicator without a request. Otherwise it ends the
	 * indicator and calls reset(), and LoadCallback ends it again when the result arrives.
	 */
	private void refreshData() {// 下拉刷新触发
		boolean networkOn = NetworkUtils.isActiveNetworkAvailable();
		if(!networkOn){
			MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
			pullToRefreshList.onRefreshComplete();
		}else{
			pullToRefreshList.onRefreshComplete();
			
			loaded = false;
			dataProvider.reset();
		}
	}
	
	/**
	 * 允许载入且数据尚未装载时，载入数据
	 */
	public void loadIfReady() {
		// Returns unless loading was enabled through setTopicListLoadData.
		if(shouldLoad == false)
			return;
		if(loaded == false){
			showLoading();
			// The adapter is created here or in LoadCallback, whichever runs first, over the same
			// items list.
			if(adapter==null){
				adapter = new TopicListAdapter(context, items, itemViewClasses);
				pullToRefreshList.setAdapter(adapter);
			}
			// The provider already holds requestParams, so no parameters are set here.
			dataProvider.execute();
			// 超时后关闭加载框
			handler.sendEmptyMessageDelayed(10086, 120000);
		}
	}
	
	// ----------------------------------------------------------------------------
	// Helper Methods
	// ----------------------------------------------------------------------------
	private void initCallbacks() {
		if (loadCallback == null) {
			loadCallback = new LoadCallback();
		}
	}

	public void showRefreshing(){
		// Requires setTopicListLoadData to have run, since pullToRefreshList is null before
		// initList.
		pullToRefreshList.setRefreshing(true);
	}
	/*****************************************************
	 * loadingDialog
	 *****************************************************/
	public void showLoading() {
		// Sets loading first so the timeout handler treats the dialog as active.
		loading = true;
		if (getLoadingDialog().isShowing() == false) {
			getLoadingDialog().show();
		}
	}

	public void hideLoading() {
		loading = false;
		if (getLoadingDialog().isShowing() == true) {
			getLoadingDialog().cancel();
		}
	}

	public LoadingDialog getLoadingDialog() {
		// Created once on first use.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.setMessage(MiscUtils.getStringResource(R.string.settext_3));
		}
		return loadingDialog;
	}

	protected int getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
	
	/*******************************************************************************
	 * Inner helper classes.
	 ******************************************************************************/
	/**
	 * 实现接口ResultCallback<List<ViewStateProvider>>的对象，用于作为数据provider的callback参数.
	 * 
	 */
	public class LoadCallback implements ResultCallback<List<ViewStateProvider>> {
		@Override
		public void onResult(List<ViewStateProvider> data, Object tag, int errorType) {
			hideLoading();
			if (errorType == 1001) {
				if(adapter==null){
					adapter = new TopicListAdapter(context, items, itemViewClasses);
					pullToRefreshList.setAdapter(adapter);
				}
				loaded = true;
				if(data!=null){
					if(isRefreshing){
						pageNum = 1;
						items.clear();
					}else{
						pageNum++;
					}
					items.addAll(data);
					adapter.notifyDataSetChanged();
				}else{//当为空的时候需要清空
					// A null refresh empties the list; a null pull-up keeps the rows and logs one
					// of two messages.
					if(isRefreshing){
						pageNum = 0;
						items.clear();
						adapter.notifyDataSetChanged();
					}else{//不够一页的时候，通过提示来告知用户不在执行操作
						if(items.size() > 0){
							MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
						}else{
							MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
						}
					}
				}
				// A page model always exists after a 1001 result: the provider's is used if
				// present, otherwise a new one is made, and each is stamped with pageNum.
				pageModel = dataProvider.getPage();
				if(pageModel != null){
					pageModel.setTmp_last_id("3");
					pageModel.setCurrent_page_num(pageNum);
				}else{
					pageModel = new PageModel();
					pageModel.setTmp_last_id("1");
					pageModel.setCurrent_page_num(pageNum);
				}
				// When no rows remain, emptyView becomes the list's empty view and is shown; once
				// rows come back it is hidden again.
				if(items.size() < 1){
					items.clear();
					pullToRefreshList.setEmptyView(emptyView);
					emptyView.setVisibility(View.VISIBLE);
				}else if(emptyView.getVisibility() == View.VISIBLE){
					emptyView.setVisibility(View.GONE);
				}
			}
			pullToRefreshList.onRefreshComplete();
		}
	}
	/**
	 *  item 点击相关
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			try {
				int headerCount = pullToRefreshList.getRefreshableView().getHeaderViewsCount();
				// Header rows are subtracted from the ListView position; a tap on a header gives a
				// negative index, which throws and is swallowed below.
				ViewStateProvider viewProvider = items.get(position - headerCount);
				if(viewProvider.getStateType() == 0){//话题
					if (viewProvider instanceof TopicBean) {
						TopicBean bean = (TopicBean) (viewProvider);
						if(bean!=null){
							Intent intent = new Intent(getContext(), TopicDetailActivity.class);
							// Only TopicBean rows of type 0 open the detail screen, passing
							// is_from_group true plus the topic's content, nick and title.
							intent.putExtra("is_from_group", true);
							intent.putExtra("topic_id", bean.id);
							intent.putExtra("topic_content", bean.content);
							intent.putExtra("topic_NICK", bean.nick);
							intent.putExtra("topic_title", bean.title);
							getContext().startActivity(intent);
						}
					}
				}
			} catch (Exception e) {
				
			}
		}
	};
}
