/*
 * Shows a pull-to-refresh list of group and topic rows for the forum tab. A GroupListProvider
 * fetches pages and hands them to ItemsLoadedListener, which rebuilds or extends the shared items
 * list that the TopicListAdapter renders. Pull-down resets the loader and rebuilds the list with
 * headerItems first, while pull-up asks for the next page using the PageModel saved after the last
 * result. ReloadCallback, registered with GroupInfoProvider, takes an event holding a group id,
 * swaps that group's rows for rows parsed from its JSON descs and drops it from pendingGroups.
 * onFinishInflate must run before any load, because it creates the loader, the adapter and the
 * list listeners.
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
import android.util.SparseArray;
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
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.Worker;
import com.obnolio.dayima.v2.provider.impl.topic.GroupListProvider;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupIconProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupIndexViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupInfoProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupNewInfoProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupRecommendProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTitleProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicItemProvider;
import com.obnolio.dayima.v2.provider.impl.view.HeaderBarViewProvider;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 论坛tab.
 */
public class MyGroupTab extends RelativeLayout {
	private PullToRefreshListView pullListView;
	private LoadingDialog loadingDialog;
	private Advert[] adverts;
	private ReloadCallback reloadCallback;
	private PageModel pageModel;
	
	/**
	 * Read once when the view is created; loggedIn below is derived from it at the same time, so a
	 * later login or logout does not change either value.
	 */
	private String userNick = PrefsHelper.getString("user_nick");
	
	/** 用户是否已登录.*/
	protected boolean loggedIn = !TextUtils.isEmpty(userNick);
	
	/** UI展示层.*/
	private List<Class<? extends ItemProvider>> viewProviders = null;
	
	/** 数据加载完成回调监听.*/
	private ItemsLoadedListener itemsLoadedListener = null;
	
	/** 页面数据加载者.*/
	private GroupListProvider pageLoader = null;
	
	/** 列表数据提供者.*/
	private TopicListAdapter adapter = null;
	
	/** 列表数据.*/
	private List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();
	
	/** 列表tab数据.*/
	private List<ViewStateProvider> headerItems = new ArrayList<ViewStateProvider>();
	
	/** 待刷新的小组，按小组id索引.*/
	private SparseArray<ViewStateProvider> pendingGroups = new SparseArray<ViewStateProvider>();
	
	/**
	 * True while the loading dialog is shown; the timeout handler acts only while it is still
	 * true.
	 */
	private boolean loading = false;
	/**
	 * True means the next result replaces the list; false means it is appended as a further page.
	 */
	private boolean refreshing = true;
	/**
	 * Number of pages now in the list; written into the PageModel after each successful result.
	 */
	private int pageNum = 0;
	private boolean preLoad = false;
	/**
	 * Set after a successful result and cleared before each request, so loadIfPreloaded does not
	 * start a second initial load.
	 */
	private boolean loaded = false;
	/**
	 * Set when a result carries the pending-groups map in extra; ReloadCallback then trims the
	 * trailing divider once all pending groups are handled.
	 */
	private boolean hasHeader = false;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Hides the dialog when the 10086 message posted by loadIfPreloaded arrives 120000 ms later,
	 * unless a result has already cleared loading.
	 */
	Handler handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			if(msg!=null && msg.what==10086 && loading){
				hideLoading();
			}
			return true;
		}
		
	});
	
	/*
	 * ==================
	 * 构造方法
	 * ==================
	 */
	public MyGroupTab(Context context) {
		// The two-argument constructor does all of the setup.
		this(context, null);
		if(this.isInEditMode()){
			return;
		}
	}

	/**
	 * Must be set before onFinishInflate for the load to start automatically; otherwise call
	 * loadIfPreloaded afterwards.
	 */
	public void setPreLoadData(boolean preLoad){
		this.preLoad = preLoad;
	}
	public MyGroupTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor no setup runs, so context, inflater and imageLoader stay null.
		if(this.isInEditMode()){
			return;
		}
		this.context = context;
		imageLoader = new ImageLoader(context);
		imageLoader.setBitmap(DefaultIcon.GroupIconDefault.getBitmap());
		inflater = LayoutInflater.from(context);
		// Inflated without a root, then added as the only child with fill-parent params.
		View view = inflater.inflate(R.layout.mygrouptab, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		this.addView(view);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * UI组装加载事件.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		//初始化数据
		DividBean tips = new DividBean();
		tips.viewProvider = GroupIconProvider.class;
		tips.setTitle("查看全部小组");
		this.headerItems.add(tips);
		initProviders();
		initListView();
		
		loadIfPreloaded();
	}
	
	/*
	 * ==================
	 * 加载界面列表
	 * ==================
	 */
	private void initProviders() {
		// Must come first: the GroupListProvider is built with itemsLoadedListener, which
		// initHelpers creates.
		initHelpers();
		pageLoader = new GroupListProvider(GroupListProvider.buildParams("", null, PostUtil.getUbabyMode(), ""), itemsLoadedListener);
		// The beans built in this file set viewProvider to GroupIconProvider, GroupInfoProvider or
		// GroupTopicItemProvider, so those classes have to stay in this list given to the adapter.
		viewProviders = new ArrayList<Class<? extends ItemProvider>>();
		viewProviders.add(GroupInfoProvider.class);
		viewProviders.add(GroupIndexViewProvider.class);
		viewProviders.add(GroupNewInfoProvider.class);
		
		viewProviders.add(GroupTopicItemProvider.class);
		viewProviders.add(HeaderBarViewProvider.class);
		viewProviders.add(DividerViewProvider.class);
		
		viewProviders.add(GroupRecommendProvider.class);
		viewProviders.add(GroupTitleProvider.class);
		viewProviders.add(GroupIconProvider.class);
	}

	private void initListView() {
		pullListView = (PullToRefreshListView)this.findViewById(R.id.mygrouptablist);
		pullListView.setIsDark(false);
		//去掉黑线
		pullListView.getRefreshableView().setSelector(android.R.color.transparent);
		pullListView.getRefreshableView().setDivider(this.getResources().getDrawable(android.R.color.transparent));

		// Starts with both directions; each result switches this to PULL_FROM_START or back to
		// BOTH.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Re-registered on each pull so GroupInfoProvider reports join events to this
				// tab's callback.
				GroupInfoProvider.setJoinListener(reloadCallback);
				// Pull-down starts over from page zero and sets refreshing so the result replaces
				// the list.
				pageNum = 0;
				pageLoader.setPage(pageModel);
				refreshing = true;

				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				GroupInfoProvider.setJoinListener(reloadCallback);
				// Pull-up appends: refreshing false makes onResult add the page and increment
				// pageNum.
				refreshing = false;
				pageLoader.setPage(pageModel);
				loaded = false;
				pageLoader.refresh();
			}
		});
		pullListView.setOnItemClickListener(itemClickListener);

		// Created only once; loadIfPreloaded has the same guard, so whichever runs first makes it.
		if (adapter == null) {
			adapter = new TopicListAdapter(this.context, items, viewProviders);
			pullListView.setAdapter(adapter);
		}
	}
	/*
	 * ==================
	 * 刷新数据
	 * ==================
	 */
	private void refreshData() {
		// When offline and adverts hold at least one entry, only a network message is logged; in
		// every other case loaded is cleared and the loader reset. Both branches stop the pull
		// indicator first.
		boolean isRefreshAd  = (adverts == null || adverts.length < 1);
		if (!NetworkUtils.isActiveNetworkAvailable() && !isRefreshAd) {
			MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
			pullListView.onRefreshComplete();
		} else {
			pullListView.onRefreshComplete();
			loaded = false;
			pageLoader.reset();
		}
	}
	/**
	 * Runs only when preLoad is set and no result has succeeded yet; it shows the dialog, starts
	 * the loader and schedules the 120000 ms timeout message.
	 */
	public void loadIfPreloaded() {
		if(preLoad&&!loaded){
			GroupInfoProvider.setJoinListener(reloadCallback);
			GroupListProvider.buildParams("", null, PostUtil.getUbabyMode(), "");
			showLoading();
			if (adapter == null) {
				adapter = new TopicListAdapter(this.context, items, viewProviders);
				pullListView.setAdapter(adapter);
			}
			pageLoader.execute();
			handler.sendEmptyMessageDelayed(10086, 120000);
		}
	}
	private void initHelpers() {
		//初始化getItems监听.
		if (itemsLoadedListener == null) {
			itemsLoadedListener = new ItemsLoadedListener();
		}
		// 初始化回调
		if(reloadCallback==null){
			reloadCallback = new ReloadCallback();
		}
	}
	
	/*
	 * ==================
	 * Ui相关事件的实现
	 * ==================
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			try {
				// ListView positions count its header views, so they are subtracted to index
				// items; with one header, position 3 maps to items[2].
				int offset = pullListView.getRefreshableView().getHeaderViewsCount();
				ViewStateProvider item = items.get(position-offset);
				// State type 0 opens topic detail for a TopicBean; type 1 opens the group topic
				// list for a GroupBean; any other type does nothing.
				if(item.getStateType()==0){
					if(item instanceof TopicBean){
						TopicBean topic = (TopicBean)item;
						//根据话题ID启动细话题详情页面
							if(topic!=null){
								Intent i = new Intent(getContext(),TopicDetailActivity.class);
								i.putExtra("is_from_group", false);
								i.putExtra("topic_id", topic.id);
								getContext().startActivity(i);
							}
					}
				}else if(item.getStateType()==1){
					if(item instanceof GroupBean){
						GroupBean gb = (GroupBean)item;
						if(gb!=null){
							Intent i = new Intent();
							i.putExtra("interest_group_identity",gb.currentUserIdentify);
							i.putExtra("interest_group_groupid",gb.id);
							i.putExtra("interest_group_type",gb.type);
							i.putExtra("interest_group_groupname",gb.title);
							i.setClass(getContext(),TabFactoryGroupicListActivity.class);
							((Activity) getContext()).startActivity(i);
						}
					}
				}
			} catch (Exception e) {
			}
            
		}
	};

	/*
	 * ==================
	 * 内部类
	 * ==================
	 */
	/**
	 * 页面数据加载监听.
	 * 
	 */
	public class ItemsLoadedListener implements ResultCallback<List<ViewStateProvider>> {
		@Override
		public void onResult(List<ViewStateProvider> item, Object extra, int code) {
			// The dialog is hidden on every result, whatever the code.
			hideLoading();
			// On code 1001 a refresh rebuilds the list as headerItems plus the page with pageNum =
			// 1, and a load-more appends and increments; a refresh followed by two pull-ups leaves
			// pageNum at 3.
			if (code == 1001) {
				pullListView.notifyAllOk();
				loaded = true;
				if (item != null) {
					if (refreshing) {
						items.clear();
						items.addAll(headerItems);
						pageNum = 1;
					}else{
						pageNum++;
					}
					items.addAll(item);
					adapter.notifyDataSetChanged();
				} else {
					// A null page empties the list and shows the empty state on refresh; on
					// load-more it only logs a message chosen by whether rows already exist.
					if(refreshing){
						pageNum = 0;
						items.clear();
						adapter.notifyDataSetChanged();
						pullListView.notifyDataListEmpty("");
					}else{
						if(items.size()>0){
							MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
						}else{
							MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
						}
					}
				}
				// The saved PageModel gets tmp_last_id "0" and the current page count, and the
				// next pull hands it back to the loader through setPage.
				pageModel = pageLoader.getPage();
				if(pageModel != null){
					pageModel.setTmp_last_id("0");
					pageModel.setCurrent_page_num(pageNum);
				}
			} else {
				// For any other code the network error state is shown only when no items came
				// back.
				if(item==null){
					pullListView.notifyNetError();
				}
			}
			pullListView.onRefreshComplete();
			// A non-null extra turns off pull-up loading and replaces pendingGroups; without it
			// both pull directions are allowed again.
			if(extra!= null){
				hasHeader = true;
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				// extra must be a SparseArray<ViewStateProvider> keyed by group id; any other type
				// throws ClassCastException here.
				pendingGroups = (SparseArray<ViewStateProvider>)extra;
			}else{
				hasHeader = false;
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
	}
	
	/**
	 * 页面状态反馈
	 * 刷新待刷新小组
	 */
	private boolean callbacksEnabled = true;
	public class ReloadCallback extends Worker {
		@Override
		public void process() {
			
		}
		@Override
		public void onEvent(String event, Object result) {
			if(!callbacksEnabled){
				return;
			}
			if(pendingGroups!=null && pendingGroups.size()>0){
				// The event string is the group id key; text that does not parse gives 0.
				int pos = MiscUtils.parseIntOr(event, 0);
				GroupBean gb = (GroupBean) pendingGroups.get(pos);
				if (gb!= null) {
					// Old rows for the group are removed before its new rows from descs are
					// inserted at index 1, just below the header row.
					removeGroup(gb);
					pendingGroups.delete(pos);
					gb.currentUserIdentify = 0;
					List<ViewStateProvider> tips = parseGroup(gb.descs, MiscUtils.parseLongOr(gb.dateline, 0L));//加入添加的小组话题
					if (tips != null) {
						items.addAll(1, tips);
					}
					// After the last pending group is handled, a DividBean of type 100 in the last
					// or second-to-last position is removed.
					if (pendingGroups.size()==0 && hasHeader) {
						int posx = items.size()-1;
						if (items.get(posx) instanceof DividBean && ((DividBean)items.get(posx)).type==100) {
							items.remove(posx);
						} else if (items.get(posx-1) instanceof DividBean && ((DividBean)items.get(posx-1)).type==100) {
							items.remove(posx-1);
						}
					}
				}
			}
			// Runs even when no group matched, so the adapter is refreshed on every enabled event.
			adapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Requires the context to be an Activity; any other context throws ClassCastException.
	 */
	protected int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * Removes rows whose id matches the group id, or each "@"-separated id in cat_id, walking
	 * items from the end so a removal never shifts rows not yet visited. It returns once removals
	 * equal the id count; for cat_id "a@b", after the second removal.
	 */
	private void removeGroup(GroupBean gb){
		if (items != null) {
			int count = items.size();
			String[] strs = null;
			// TextUtils.isEmpty also covers a null cat_id.
			if(TextUtils.isEmpty(gb.cat_id) || !gb.cat_id.contains("@")){
				strs = new String[1];
				strs[0]=gb.id;
			}else{
				strs = gb.cat_id.split("@");
			}
			int len = strs.length;
			int flag = 0;
			while (count > 0) {
				ViewStateProvider provider = items.get(count - 1);
				for(int i=0; i<strs.length;i++){
					String cat_id = strs[i];
					// An empty id, for example from "a@@b", stops checking the remaining ids for
					// this row.
					if(TextUtils.isEmpty(cat_id)){
						break;
					}
					if(provider instanceof GroupBean){
						if(StringUtils.equalsSafe(((GroupBean)provider).id, cat_id)){
							items.remove(provider);
							flag++;
						}
					}else if(provider instanceof TopicBean){
						if(StringUtils.equalsSafe(((TopicBean)provider).id, cat_id)){
							items.remove(provider);
							flag++;
						}
					}
				}
				if(len==flag){
					return;
				}
				count--;
			}
		}
	}
	/**
	 * Builds one GroupBean row and then a TopicBean row per topicList entry; a JSON error stops
	 * parsing but keeps the rows built so far, and null is returned when none were built.
	 */
	private List<ViewStateProvider> parseGroup(String jsonStr, long currentTimeStamp) {
		List<ViewStateProvider> tips = new ArrayList<ViewStateProvider>();
		try {
			JSONObject group = new JSONObject(jsonStr);
			GroupBean gb = new GroupBean();
			gb.currentUserIdentify = 0;
			gb.id = group.getString("");
			gb.title = group.getString("group_name");
			gb.type = group.getString("type");
			if(group.has("team_type")){
				gb.team_type = group.getString("team_type");
			}
			
			gb.membernum = group.getString("member_num");
			gb.num = group.getString("topic_num");
			// The thumbnail URL is built for 58dp converted to pixels.
			gb.pic = LinkBuilder.buildThumbUrl(group.getString(""), MiscUtils.dpToPx(58.0F));
			gb.viewProvider = GroupInfoProvider.class;
			tips.add(gb);
			
			if(group.has("topicList")){
				JSONArray topiclist = group.getJSONArray("topicList");
				int count = topiclist.length();
				if(count>0){
					for (int i = 0; i < count; i++) {
						JSONObject topic = topiclist.getJSONObject(i);
						TopicBean b= new TopicBean();
						b.viewProvider = GroupTopicItemProvider.class;
						b.title = topic.getString("title");
						// The dateline is divided by 1000 and stored as text, so 1500000000000
						// becomes "1500000000".
						b.dateline = ""+(topic.getLong("dateline")/1000);
						b.timestamp = ""+currentTimeStamp;
						b.nick = topic.getString("nickName");
						b.id = topic.getString("");
						// Each topic except the last gets showDivid false; the last keeps the
						// bean's default.
						if(i!=(count-1)){
							b.showDivid = false;
						}
						tips.add(b);
					}
				}				
			}
		} catch (Exception e) {
			
		}
		return tips.size() < 1 ? null : tips;
	}

	/*
	 * ==================
	 * UI实用方法 
	 * ==================
	 */
	public void showLoading(){
		// A second call while the dialog is showing logs a message instead of showing it again.
		loading = true;
		if(!getLoadingDialog().isShowing()){
			getLoadingDialog().show();
		}else{
			MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
		}
		
	}
	
	public void hideLoading(){
		loading = false;
		if(getLoadingDialog().isShowing()){
			getLoadingDialog().cancel();
		}
	}
	
	/**
	 * Created lazily on first use, so showLoading and hideLoading share one dialog.
	 */
	public LoadingDialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.setMessage(MiscUtils.getStringResource( R.string.settext_3));
		}

		return loadingDialog;
	}
}
