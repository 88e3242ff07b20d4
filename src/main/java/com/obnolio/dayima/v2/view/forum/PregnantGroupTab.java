/*
 * Lists forum topics and groups in a pull-to-refresh view, fetching them page by page through a
 * GroupListProvider keyed "2". Once inflated from XML, the view builds its callbacks and provider,
 * sets up the list, and optionally preloads. Each result lands in PageLoadCallback, which updates
 * the items list shared with TopicListAdapter and saves the provider's PageModel for the next
 * request. Pulling down starts over and pulling up appends, with isRefresh telling the callback
 * which to do. A loading dialog covers the preload until a result arrives or a 120-second timeout
 * fires.
 */
package com.obnolio.dayima.v2.view.forum;

import android.annotation.SuppressLint;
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
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PregnantGroupTab extends RelativeLayout {
	private Context context;
	private PullToRefreshListView listView;
	private LoadingDialog loadingDialog;
	/**
	 * Taken from preferences when the view object is built; hasUserNick reflects whether that
	 * nickname was non-empty and is not updated afterward.
	 */
	private String userNick=PrefsHelper.getString("user_nick");
	protected boolean hasUserNick=!TextUtils.isEmpty(userNick);
	private LayoutInflater inflater;
	private DataObserver dataObserver;
	private PageModel pageModel;    
	/**
	 * 列表条目类型
	 */
	private List<Class<? extends ItemProvider>> fragmentClasses=null;
	/**
	 * 分页加载数据回调
	 */
	private PageLoadCallback loadCallback=null;
	/**
	 * 列表数据提供对象
	 */
	private GroupListProvider dataProvider=null;
	/**
	 *列表数据数据源绑定
	 */
	private TopicListAdapter adapter=null;
	/**
	 * The adapter reads this same list; rows are cleared or appended in place and the adapter is
	 * then notified, and taps map list positions into it.
	 */
	private List<ViewStateProvider> items=new ArrayList<ViewStateProvider>();
	/**
	 * Raised by showLoading and lowered by hideLoading, so the delayed timeout message only acts
	 * while the dialog is still waiting for a result.
	 */
	private boolean loading=false;// 正在加载列表数据过程中
	
	/**
	 * Chosen by the pull listener right before a request: true makes the callback replace all
	 * rows, false makes it append.
	 */
	private boolean isRefresh=true;
	private boolean canClick=true;
	
	/**
	 * Pages shown so far: reset to 1 by a refreshed result, incremented by each appended result, 0
	 * after an empty refresh; it is copied into the page model.
	 */
	private int pageNum=0;
	
	/**
	 * loadPreData runs only when preLoad is true and dataLoaded is still false; dataLoaded is set
	 * on success and cleared before each new request.
	 */
	private boolean preLoad=false;
	private boolean dataLoaded=false;
	// 加载超时后关闭加载框
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null) {
				// Reacts only to the 10086 message posted by loadPreData, and only while the
				// dialog is still up.
				if (msg.what == 10086 && loading) {
					hideLoading();
				}
			}
			return true;
		}
	});
	
	public void setPreLoadData(boolean preLoad) {
		this.preLoad = preLoad;
	}

	/**
	 * Delegates with null attributes; the two-argument constructor does the real setup.
	 */
	public PregnantGroupTab(Context context) {
		this(context,null);
		if(this.isInEditMode()){
			return;
		}
	}

	public PregnantGroupTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Editor previews skip inflating the layout.
		if(this.isInEditMode()){
			return;
		}
		this.context = context;
		inflater = LayoutInflater.from(context);
		// No parent is given when inflating, so explicit fill-parent params are set before the
		// layout is added.
		View view = inflater.inflate(R.layout.mygrouptab, null);
		view.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(view);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Called by Android after XML inflation. The provider and callbacks must exist before initView
	 * wires the pull listener, and loadPreData uses both the list and the provider.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.initProvider();
		this.initView();
		this.loadPreData();
	}
	
	/**
	 * Safe to call before setup; it redraws the visible rows and reapplies the skin background
	 * only once the list exists.
	 */
	public void refreshSkin(){
		if(null!=listView){
			listView.getRefreshableView().invalidateViews();
			listView.setSkinBackGroud();
		}
	}
	/**
	 * Turning this off blocks opening groups from the list; topic rows are unaffected.
	 */
	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
	}
	
	/**
	 * 数据层初始化
	 */
	private void initProvider() {
		//初始化数据回调
		initCallbacks();
		//初始化数据提供者
		dataProvider = new GroupListProvider(GroupListProvider.buildParams("", null,PostUtil.getUbabyMode(),""), loadCallback, "2");
		// 配置数据集适配ListView的布局方式
		fragmentClasses = new ArrayList<Class<? extends ItemProvider>>();
		// Row provider classes given to TopicListAdapter along with items when the adapter is
		// first built. The provider gets key "2", which the callback also writes into the page
		// model.
		fragmentClasses.add(TopicInfoViewProvider.class);
		fragmentClasses.add(GroupInfoProvider.class);
		fragmentClasses.add(GroupNewInfoProvider.class);
		fragmentClasses.add(DividerViewProvider.class);
		fragmentClasses.add(GroupIndexViewProvider.class);
	}
	
	/**
	 * 视图层初始化
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void initView() {
		// BOTH mode allows pull-down to reload the first page and pull-up to fetch the next one.
		listView = (PullToRefreshListView) this.findViewById(R.id.mygrouptablist);
		listView.setIsDark(true);
		listView.getRefreshableView().setSelector(android.R.color.transparent);
		listView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Re-registering before each pull points GroupInfoProvider's join listener at this
				// view's observer.
				GroupInfoProvider.setJoinListener(dataObserver);
				pageNum=0;
				// With no saved page model yet, default parameters are set again; otherwise the
				// saved page model tells the provider where paging stands.
				if (pageModel == null) {
					List<BasicNameValuePair> params = GroupListProvider.buildParams("", null,PostUtil.getUbabyMode(),"");
					dataProvider.setParams(params);
				}
				dataProvider.setPage(pageModel);
				isRefresh=true;
				loadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				GroupInfoProvider.setJoinListener(dataObserver);
				// The stored page model lets refresh() fetch the following page, and isRefresh
				// false makes the callback append it.
				isRefresh=false;
				dataProvider.setPage(pageModel);
				dataLoaded = false;
				dataProvider.refresh();
			}
		});
		listView.setOnItemClickListener(itemClickListener);
	}
	/**
	 * 加载数据
	 */
	@SuppressWarnings("deprecation")
	private void loadData() {
		// When offline, only a network message is shown and the indicator closes. When online, the
		// indicator closes immediately and reset() issues a new first-page request.
		if (!NetworkUtils.isActiveNetworkAvailable()) {
			MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
			listView.onRefreshComplete();
		} else {
			listView.onRefreshComplete();
			dataLoaded = false;
			dataProvider.reset();
		}
	}
	/**
	 * 数据预加载
	 */
	public void loadPreData() {
		// Does nothing unless preload was enabled before the call; onFinishInflate calls it once,
		// and later callers must call it again after setPreLoadData(true).
		if (preLoad) {
			if (dataLoaded) {
				return;
			}
			GroupInfoProvider.setJoinListener(dataObserver);
			List<BasicNameValuePair> params = GroupListProvider.buildParams("", null,PostUtil.getUbabyMode(),"");
			showLoading();
			// Whichever of this method and the callback runs first creates the adapter and binds
			// it to the list.
			if (adapter == null) {
				adapter = new TopicListAdapter(context, items, fragmentClasses);
				listView.setAdapter(adapter);
			}
			dataProvider.execute();
			// Sends the timeout message after 120000 ms so the dialog cannot stay up without a
			// result.
			handler.sendEmptyMessageDelayed(10086, 1000 * 120);
		}
	}
	/**
	 * 数据回调初始化
	 */
	private void initCallbacks() {
		// Built once; the provider constructed in initProvider needs loadCallback to already
		// exist.
		if(loadCallback == null){
			loadCallback = new PageLoadCallback();
		}
		
		if(dataObserver == null){
			dataObserver = new DataObserver();
		}
	}
	/**
	 * 数据回调
	 */
	public class PageLoadCallback  implements ResultCallback<List<ViewStateProvider>>{
		@Override
		public void onResult(List<ViewStateProvider> result,Object urlKey,int code){
			// The dialog and pull indicator close for every result, but only code 1001 updates the
			// rows, dataLoaded and the page model.
			hideLoading();
			if(code == 1001){
				if(adapter == null){
					adapter = new TopicListAdapter(context, items, fragmentClasses);
					listView.setAdapter(adapter);
				}
				dataLoaded = true;
				// With rows returned, a refresh clears the list and sets pageNum to 1, while an
				// append increments pageNum before all rows are added.
				if (result!=null) {
					if (isRefresh) {
						pageNum=1;
						items.clear();
					}else {
						pageNum++;
					}
					items.addAll(result);
					adapter.notifyDataSetChanged();
				} else {
					// A null refresh empties the list and sets pageNum to 0. A null append keeps
					// the rows and reports either that loading is finished or, with no rows at
					// all, a network error.
					if(isRefresh){
						pageNum=0;
						items.clear();
						adapter.notifyDataSetChanged();
					}else {
						if (items.size()>0) {
							MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
						}else {
							MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
						}
					}
				}
				// Saves the provider's page model, tagged with key "2" and the current pageNum,
				// for the next setPage call.
				pageModel = dataProvider.getPage();
				if (pageModel!=null) {
					pageModel.setTmp_last_id("2");
					pageModel.setCurrent_page_num(pageNum);
				}
			}
			listView.onRefreshComplete();
		}
	}
	
	/**
	 * Both methods sync the loading flag with the dialog and call show or cancel only when the
	 * dialog is not already in that state.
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
	 * Built lazily on first access with a fixed message and reused afterward.
	 */
	public LoadingDialog getLoadingDialog(){
		if(loadingDialog == null){
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.setMessage(MiscUtils.getStringResource(R.string.settext_3));
		}
		return loadingDialog;
	}
	
	
	/**
	 * Acts as the join listener for GroupInfoProvider, redrawing the list from the current items
	 * when notified.
	 */
	public class DataObserver extends Worker{
		@Override
		public void process() {
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Reads the default display's metrics through the Activity's window manager, so the context
	 * must be an Activity.
	 */
	protected int getScreenWidth(){
		DisplayMetrics dm = new DisplayMetrics();  
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);  
		return dm.widthPixels;
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Header views shift positions; for example, with one header, position 3 selects
				// items index 2.
				int popCount = listView.getRefreshableView().getHeaderViewsCount();
				ViewStateProvider item = items.get(position - popCount);
				// Type 0 rows open topic details with the topic id. Type 1 rows open the group
				// list screen with identity, id, type and title, only while canClick is true.
				// Exceptions during the lookup or the launch are caught, and the tap has no
				// effect.
				if (item.getStateType() == 0 ) {
					if(item instanceof TopicBean){
						final TopicBean bean = (TopicBean)item;
						if(null != bean){
							Intent intent = new Intent(getContext(), TopicDetailActivity.class);
							intent.putExtra("is_from_group", false);
							intent.putExtra("topic_id", bean.id);
							getContext().startActivity(intent);
						}
					}
				}else if (item.getStateType() == 1 ) {
					if(item instanceof GroupBean){
						GroupBean bean = (GroupBean)item;
						if(null != bean && canClick){
							Intent intent=new Intent();
							intent.putExtra("interest_group_identity", bean.currentUserIdentify);
							intent.putExtra("interest_group_groupid", bean.id);
							intent.putExtra("interest_group_type", bean.type);
							intent.putExtra("interest_group_groupname", bean.title);
							intent.setClass(getContext(), TabFactoryGroupicListActivity.class);
							((Activity)getContext()).startActivity(intent);
						}
					}
				}
			}catch(Exception ignored){}
		}
	};
}
