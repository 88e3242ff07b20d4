/*
 * A pull-to-refresh list of followed topics and friend entries, with a text-ad header, packed into
 * a RelativeLayout. After inflation, onFinishInflate builds the TopicListProvider and view
 * classes, sets up the list and then calls loadData. Every fetch result comes back through
 * LoadResultCallback, which either replaces the shared items list or appends to it, depending on
 * the refreshing flag, and then stores paging state in pageModel. FocusListener shows or collapses
 * the ad header independently of the topic data. A Handler closes the loading dialog after a
 * timeout if no result has arrived.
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

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.ui.dialog.AttentionDialog;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.ad.AdInfo;
import com.obnolio.dayima.v2.ad.AdManager;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.defaulticon.DefaultIcon;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.Worker;
import com.obnolio.dayima.v2.provider.impl.topic.TopicListProvider;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.FriendInfoViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.FriendTextAdView;
import com.obnolio.dayima.v2.provider.impl.view.GroupInfoProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicItemProvider;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendsGroupTab extends RelativeLayout{
	private PullToRefreshListView pullListView;
	private LoadingDialog loadingDialog;
	private View emptyView;
	private NoOpDataCallback listCallback;
	private PageModel pageModel;
	private AdInfo focusData;
	private FriendTextAdView adView;
	/**
	 * Read from preferences once, when the view is constructed.
	 */
	private String userNick = PrefsHelper.getString("user_nick");
	protected boolean hasUserNick = !TextUtils.isEmpty(userNick) ;
	private List<Class<? extends ItemProvider>> viewClasses = null;
	
	private ImageLoader imageCache;

	private LoadResultCallback loadCallback = null;
	private TopicListProvider dataProvider = null;
	
	private LayoutInflater inflater;
	private TopicListAdapter adapter = null;
	private List<ViewStateProvider> pendingItems = new ArrayList<ViewStateProvider>();
	

	private boolean loadingActive = false;
	/**
	 * Starts true, so the first result replaces the list instead of appending to it.
	 */
	private boolean refreshing = true;

	/**
	 * Counts the pages loaded. A refreshed result sets it to 1 and each appended result adds one,
	 * so a refresh followed by two pull-ups gives 3.
	 */
	private int pageNum = 0;
	/**预加载数据标志*/
	private boolean preLoadData = false;
	/**是否已加载数据标志*/
	private boolean dataLoaded = false;
	/**
	 * Set when the ad fetch returns no ad, which stops onResult from making the header visible
	 * again.
	 */
	private boolean adHidden = false;
	/**
	 * Stays true until the first onResult. While it is true, FocusListener does not reveal the ad,
	 * so the header becomes visible only once data or the ad arrives, whichever comes last.
	 */
	private boolean firstLoad = true;
	// 超时后隐藏加载框
	Handler timeoutHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The loadingActive check means a timeout message arriving after a result has already
			// hidden the dialog does nothing.
			if(msg != null && msg.what == 10086 && loadingActive){
				hideLoading();
			}
			return true;
		}
	});

	public void setPreLoadData(boolean preLoadData) {
		this.preLoadData = preLoadData;
	}

	public FriendsGroupTab(Context context){
		this(context, null);
		if(isInEditMode()){
			return;
		}
	}
	
	public FriendsGroupTab(Context context,AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor, the image loader and inflation are skipped.
		if(isInEditMode()){
			return;
		}
		//inflater layout
		this.context = context;
		imageCache = new ImageLoader(context);
		imageCache.setBitmap(DefaultIcon.GroupIconDefault.getBitmap());
		inflater = LayoutInflater.from(context);
		// Inflating with a null parent drops the root's XML layout params, so explicit
		// match-parent params are set before adding the view.
		View v = inflater.inflate(R.layout.mygrouptab, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		v.setLayoutParams(params);
		addView(v);
	}
	
	@Override
	protected void onWindowVisibilityChanged (int visibility){
		super.onWindowVisibilityChanged(visibility);
	}
	
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		// The order matters: initProviders creates the callbacks and viewClasses that initViews
		// and loadData depend on.
		initProviders();
		initViews();
		loadData();
	}
	
	/**
	 * 初始化数据部分;
	 */
	private void initProviders(){
		initCallbacks();
		// The provider reports to loadCallback, so every fetch, reset or refresh lands in
		// LoadResultCallback.onResult.
		dataProvider = new TopicListProvider(TopicListProvider.buildParams("0", null, PostUtil.getUbabyMode(), "0"), loadCallback);
		viewClasses = new ArrayList<Class<? extends ItemProvider>>();
		viewClasses.add(TopicItemProvider.class);
		viewClasses.add(FriendInfoViewProvider.class);
		viewClasses.add(DividerViewProvider.class);
	}
	
	/**
	 * 初始化页面;
	 */
	private void initViews(){
		emptyView = findViewById(R.id.emptyTxt);
		pullListView = (PullToRefreshListView) findViewById(R.id.mygrouptablist);
		pullListView.setIsDark(false);
		pullListView.getRefreshableView().setSelector(android.R.color.transparent);
		pullListView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
		// BOTH enables pull-down to refresh and pull-up to load more. onResult may later narrow
		// this to PULL_FROM_START.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {	
				FriendInfoViewProvider.setListener(listCallback);
					// Resetting pageNum and setting refreshing to true make the next result
					// replace the list.
					pageNum = 0;
					dataProvider.setPageModel(pageModel);
					refreshing = true;
					reloadData();
				
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
				FriendInfoViewProvider.setListener(listCallback);				
					// With refreshing false, the next result is appended and pageNum is
					// incremented.
					refreshing = false;
					dataProvider.setPageModel(pageModel);
					dataLoaded=false;					
					dataProvider.refresh();					
				
			}
		});
		pullListView.setOnItemClickListener(itemClickListener);
		// The adapter wraps the same items list that onResult mutates, so notifyDataSetChanged is
		// enough to show changes.
		if(adapter == null){
			adapter = new TopicListAdapter(context, items,  viewClasses);
			pullListView.setAdapter(adapter);
		}
		// The header starts invisible and is shown later by onResult or FocusListener.
		adView = new FriendTextAdView(getContext(), focusData);
		adView.setVisibility(View.INVISIBLE);
		AdManager.getInstance().fetchAd("focusPeople", new FocusListener());
		// Adding a header shifts list positions, which the click handler compensates for with the
		// header count.
		pullListView.getRefreshableView().addHeaderView(adView);
	}

	
	/**
	 * 重新加载数据
	 */
	private void reloadData(){
		// Without a network, only the refresh indicator is stopped. The items and flags stay
		// unchanged.
		if(!NetworkUtils.isActiveNetworkAvailable()){
			MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
			pullListView.onRefreshComplete();
		}
		else{
			//加载数据;
            pullListView.onRefreshComplete();
			// Clearing dataLoaded and resetting the provider starts a fresh fetch whose result
			// arrives in LoadResultCallback. The ad is fetched again alongside it.
			dataLoaded=false;
			AdManager.getInstance().fetchAd("focusPeople", new FocusListener());
			dataProvider.reset();
		}
	}
	
	/**
	 * 加载数据
	 */
	public void loadData(){
		// This does nothing unless preLoadData is true, and it stops doing anything once a
		// successful result sets dataLoaded. If preLoadData is false at inflation, a caller must
		// set it and then call loadData again.
		if(!preLoadData || dataLoaded){
			return;
		}
		
		GroupInfoProvider.setJoinListener(listCallback);
		TopicListProvider.buildParams("0", null, PostUtil.getUbabyMode(), "0");
		showLoading();
		// When the stored value is not 1, the interest dialog is shown. Its completion runs the
		// same steps as a pull-down refresh and stores isGetInterestPerson as 1.
		if (PrefsHelper.getInt("", 0) != 1) {
			final AttentionDialog dialog = new AttentionDialog(getContext());
			dialog.loadInterests(new AttentionDialog.InterestCallback() {
				
				@Override
				public void onComplete() {
					pullListView.setRefreshing(true);
					FriendInfoViewProvider.setListener(listCallback);
					pageNum = 0;
					dataProvider.setPageModel(pageModel);
					refreshing = true;
					reloadData();
					dialog.dismiss();
					MiscUtils.logError("------刷新数据-----");
					PrefsHelper.putValue("isGetInterestPerson", 1);
				}
			});
		}
		if(adapter == null){
			adapter = new TopicListAdapter(context, items,  viewClasses);
			pullListView.setAdapter(adapter);
		}
		dataProvider.execute();
		// Schedules the timeout message that timeoutHandler matches, with a delay of 120000 ms, or
		// two minutes.
		timeoutHandler.sendEmptyMessageDelayed(10086, 120000);
	}
	
	/**
	 * 初始化监听器
	 */
	private void initCallbacks() {
		if(loadCallback == null){
			loadCallback = new LoadResultCallback();
		}
		if(listCallback == null){
			listCallback = new NoOpDataCallback();
		}
	}
	
	private List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				int headerCount = pullListView.getRefreshableView().getHeaderViewsCount();
				// The position includes header rows. With one header, position 1 maps to items[0],
				// and a tap on the header gives index -1, which ends in the catch block.
				ViewStateProvider provider = items.get(position - headerCount );
				// State type 0 opens a topic's linkUrl in the web activity. Type 1 opens a user's
				// zone using the group's uid and title.
				if ( provider.getStateType()  == 0 ){
					if (provider instanceof TopicBean ){
						TopicBean item = (TopicBean) provider;
						if (item != null) {

							// Only itemType "1" and "2" are tracked, each under its own event key.
							// Other topics open without tracking.
							if("1".equals(item.itemType)){
								PageTracker.getInstance().track(MiscUtils.parseLongOr(item.id,0L), new String[]{"FriendsGroupTab", PageTracker.TrackEvent.Forum_MyFollow_topic.toKey()});
							}
							if("2".equals(item.itemType)){
								PageTracker.getInstance().track(MiscUtils.parseLongOr(item.id,0L), new String[]{"FriendsGroupTab", PageTracker.TrackEvent.Forum_MyFollow_knowledge.toKey()});
							}
							
							Intent intent = new Intent();
							intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.putExtra("tag_url", item.linkUrl);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MiscUtils.startNewTask(intent);
						}
					}
					
				}else if( provider.getStateType() == 1 ){
					if (provider instanceof GroupBean) {
						GroupBean item = (GroupBean) provider;
						if (item != null) {
							Intent intent = new Intent();
							intent.putExtra("im_receiver_uid", item.uid);
							intent.putExtra("user_nick", item.title);
							intent.setAction("com.obnolio.ubaby.activity.chat.SelfZoneTabActivity");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MiscUtils.startNewTask(intent);
						}
					}
					
				}
				
				
			} catch (Exception e) {
				// 忽略越界等异常
			}
		}
	};
	/**
	 * 显示加载
	 */
	public void showLoading(){
		loadingActive = true;
		// The dialog is shown only if it is not already showing.
		if(!getLoadingDialog().isShowing()){
			getLoadingDialog().show();	
		}else{
			MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
		}
		
	}
	
	/**
	 * 隐藏加载
	 */
	public void hideLoading(){
		loadingActive = false;
		if(getLoadingDialog().isShowing()){
			getLoadingDialog().cancel();
		}
	}
	
	/**
	 * 获取加载进度对话框
	 * @return
	 */
	public LoadingDialog getLoadingDialog() {
		// The dialog is created lazily once and reused by showLoading and hideLoading.
		if(loadingDialog == null){
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.setMessage(MiscUtils.getStringResource(R.string.settext_3));
		}
		
		return loadingDialog;
	}
	
	/**
	 * 数据加载侦听器
	 */
	public class LoadResultCallback implements ResultCallback<List<ViewStateProvider>>{
		@Override
		public void onResult(List<ViewStateProvider> datas, Object msg, int resStatus) {
			//先隐藏提示框
			hideLoading();
			if(!adHidden){
				adView.setVisibility(View.VISIBLE);
			}
			firstLoad = false;
			int tmpLastChatId= 4;
			// Only status 1001 updates the list. Any other status shows the network-error state
			// and leaves the items untouched.
			if ( resStatus == 1001 ){//刷新成功
				pullListView.onRefreshComplete();
				
				dataLoaded = true;	
				if(datas != null){
					if(refreshing){						
						items.clear();
						pageNum = 1;
						// A non-null msg switches the list to pull-down only, which turns off
						// load-more. A null msg restores both directions.
						if(msg!=null){
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else{
							pullListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}else{
						pageNum++;
					}					
					items.addAll(datas);
					adapter.notifyDataSetChanged();//更新数据
				}else{
					// An empty refresh clears the list and shows the empty notice. An empty
					// load-more leaves the items as they are.
					if(refreshing){
						pageNum = 0;
						items.clear();
						adapter.notifyDataSetChanged();
                            pullListView.notifyDataListEmpty("暂无数据~");
                        
						
					}else{
						if(items.size() > 0){
							MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
						}else{
							MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
						}
					}
				}
				// The provider's page model is copied back and stamped with pageNum, so the next
				// pull, which hands it to the provider, continues from the current page.
				pageModel = dataProvider.getPageModel();
				if(pageModel != null){
					pageModel.setTmp_last_id(tmpLastChatId+"");
					pageModel.setCurrent_page_num(pageNum);
				}
				// The empty view is shown when no items remain and hidden again once items exist.
				if(items.size() < 1){
					items.clear();
					pullListView.setEmptyView(emptyView);
					emptyView.setVisibility(View.VISIBLE);
				}else if(emptyView.getVisibility() == View.VISIBLE){
					emptyView.setVisibility(View.GONE);
				}
			}else{//失败
				pullListView.notifyNetError();			
			}			
			// The indicator is completed on every path, including failure.
			pullListView.onRefreshComplete();
		}
	}
	
	/**
	 * A Worker whose handlers do nothing. It is registered with FriendInfoViewProvider and
	 * GroupInfoProvider so their events are accepted without effect.
	 */
	public class NoOpDataCallback extends Worker {

		@Override
		public void process() {

		}

		@Override
		public void onEvent(String event, Object object) {

		}
	}
	
	/**
	 * Handles the ad fetch started in initViews and in reloadData.
	 */
	public class FocusListener implements AdManager.AdCallback{
		@Override
		public void onAdLoaded(AdInfo ad) {
			// When an ad arrives, any collapse from an earlier missing ad is undone, the ad is
			// bound, and the header is shown only after the first data result.
			if(ad != null){
				if(adHidden){
					adView.setPadding(0,0,0,0);
					adHidden = false;
				}
				if(!firstLoad){
					adView.setVisibility(View.VISIBLE);
				}
				adView.setAd(ad);
				adapter.notifyDataSetChanged();
			}else{
				adView.setVisibility(View.GONE);
				if(adView.getHeight() != 0){
					// A negative top padding equal to the header's height pulls the list up over
					// the collapsed header.
					adView.setPadding(0, -adView.getHeight(), 0, 0);
				}
				adHidden = true;
			}
		}
		
	}

	/**
	 * Assigned in the two-argument constructor and used when the adapter is created.
	 */
	private Context context;
	
	/**
	 * The context is cast to Activity, so this requires the view to be hosted in an Activity.
	 */
	protected int getScreenWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
