/*
 * Shows one forum group's topics in a pull-to-refresh list and opens the matching screen when a
 * row is tapped. The (Context, String) constructor runs the layout constructor and then
 * initProviders, which creates the CircleTopicProvider and the row types; startLoad depends on
 * both. Loads from startLoad, from pull gestures and from setTopicFilter all feed
 * ListLoadCallback. The callback rebuilds or extends itemList, the list the adapter reads, and
 * switches between data, empty and error states. The refreshing, hasLoaded and pageModel fields
 * carry paging state from one load to the next.
 */
package com.obnolio.dayima.v2.view.forum.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.PageTracker.TrackEvent;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.forum.SeeAllGroupActivity;
import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicListActivity;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.activity.topic.TypeOrderActivity;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.model.impl.ForumGroupTitleBean;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.ProviderListener;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.topic.CircleTopicProvider;
import com.obnolio.dayima.v2.provider.impl.view.ForumGroupTitleViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTitleProvider;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicProvider;
import com.obnolio.dayima.v2.util.TimeUtil;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class ChannelFactory extends RelativeLayout {
	/**
	 * Row types handed to TopicListAdapter: group topics, dividers, group titles and the filter
	 * header.
	 */
	private List<Class<? extends ItemProvider>> viewProviderClasses = null;
	private ListLoadCallback listCallback = null;
	private ForumActionListener actionListener = null;
	private CircleTopicProvider dataProvider = null;
	private TopicListAdapter topicAdapter = null;
	/**
	 * Backing list of the adapter; the callback mutates it and the click listener indexes it after
	 * subtracting the list's header views.
	 */
	private List<ViewStateProvider> itemList = new ArrayList<ViewStateProvider>();
	/**
	 * True between showLoading and hideLoading; the handler's timeout only hides the dialog while
	 * this is still set.
	 */
	private boolean loading = false;
	/**
	 * True means the next result replaces itemList and puts the header bean first; false means it
	 * is appended, as a pull-up does.
	 */
	private boolean refreshing = true;
	private boolean preLoadData = true;//为false时startLoad不加载数据
	/**
	 * Set after a successful load so startLoad returns early; a pull-up clears it again.
	 */
	private boolean hasLoaded = false;
	private LoadingDialog loadingDialog;
	private PullToRefreshListView topicListView;
	/**
	 * Group "10" gets special handling: tracking in the constructor, the empty view, and clearing
	 * the list when a refresh returns nothing.
	 */
	private String groupId = "1";
	private List<ViewStateProvider> tempList = new ArrayList<ViewStateProvider>();
	private View emptyView;
	/**
	 * Only setTopicFilter sets this; it decides whether an empty refresh still keeps the filter
	 * header row.
	 */
	private boolean showHeader = false;
	/**
	 * Paging state copied from the provider after each successful load; while it is null, requests
	 * are rebuilt with buildCircleParams.
	 */
	private PageModel pageModel;
	/**
	 * Captured once at construction and sent as the dateline of every ad click report.
	 */
	private String dateline; // 点击时间
	/**
	 * Takes effect only if called before startLoad; the callback also clears the flag after the
	 * first successful load.
	 */
	public void setPreLoadData(boolean preLoadData) {
		this.preLoadData = preLoadData;
	}

	/**
	 * Inflates the mygrouptab layout and wires its views; in the layout editor it returns before
	 * doing either, and by itself it never creates dataProvider.
	 */
	public ChannelFactory(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, 0);
		if (isInEditMode()){
			return ;
		}
		dateline = "" + TimeUtil.getCurrentTime();
		View view = LayoutInflater.from(context).inflate(R.layout.mygrouptab, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		addView(view);
		initViews();
	}
	/**
	 * Builds the header bean with labels matching the default filter (orderSort "post", topicType
	 * ""), then creates the provider and the callbacks.
	 */
	public ChannelFactory(Context context, String gid) {
		this(context, null, 0);
		if (isInEditMode()){
			return ;
		}
		groupId = gid;
		if (gid.equals("10")) {
			PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), TrackEvent.Topic_Topic_SameCityTopicList.toKey()});
		}
		groupTitleBean = new ForumGroupTitleBean();
		groupTitleBean.type = "全部类型";
		groupTitleBean.order = "最新发帖";
		groupTitleBean.group = "查看全部小组";
		groupTitleBean.id = groupId;
		groupTitleBean.viewProvider = ForumGroupTitleViewProvider.class;
		initProviders();
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * initHelpers has to run first, so that non-null listCallback and actionListener are passed to
	 * the static listener setter and to the provider.
	 */
	private void initProviders() {
		initHelpers();
		ForumGroupTitleViewProvider.setListener(actionListener);
		dataProvider = new CircleTopicProvider(CircleTopicProvider.buildCircleParams(groupId, "-1", PostUtil.getUbabyMode()), listCallback);
		viewProviderClasses = new ArrayList<Class<? extends ItemProvider>>();
		viewProviderClasses.add(GroupTopicProvider.class); //各小组内容
		viewProviderClasses.add(DividerViewProvider.class); //分割线
		viewProviderClasses.add(GroupTitleProvider.class); // 小组列表头部
		viewProviderClasses.add(ForumGroupTitleViewProvider.class); //顶部过滤条件
	}
	private ForumGroupTitleBean groupTitleBean;
	private String orderSort = "post";
	private String topicType = "";

	/**
	 * 切换话题
	 * @param orderSort
	 * @param topicType
	 */
	public void setTopicFilter(String orderSort, String topicType) {

		// The header bean holds the filter that was last applied, so the new arguments are
		// compared with it; if both match, nothing is reloaded.
		if (groupTitleBean != null) {
			this.orderSort = groupTitleBean.orderSort;
			this.topicType = groupTitleBean.topicType;
		}
		if (!StringUtils.equalsSafe(this.orderSort, orderSort) || !StringUtils.equalsSafe(this.topicType, topicType)) {
			// Storing the new values on the bean makes the next call compare against them.
			groupTitleBean.orderSort = orderSort;
			groupTitleBean.topicType = topicType;
			if (groupTitleBean != null) {
				// A topicType not in this chain keeps the type label already shown; e.g. ("reply",
				// "jy") sets type "经验" and order "最新回复".
				if (TextUtils.isEmpty(topicType)) {
					groupTitleBean.type = "全部类型";
				} else if (StringUtils.equalsSafe(topicType, "jy")) {
					groupTitleBean.type = "经验";
				} else if (StringUtils.equalsSafe(topicType, "wd")) {
					groupTitleBean.type = "问答";
				} else if (StringUtils.equalsSafe(topicType, "pt")) {
					groupTitleBean.type = "普通";
				} else if (StringUtils.equalsSafe(topicType, "jh")) {
					groupTitleBean.type = "精华";
				} else if (StringUtils.equalsSafe(topicType, "tp")) {
					groupTitleBean.type = "投票";
				}
				// Any non-empty sort other than "post" is treated as "reply"; null or "" falls
				// back to "post".
				if (TextUtils.isEmpty(orderSort) || StringUtils.equalsSafe(orderSort, "post")) {
					this.orderSort = "post";
					groupTitleBean.order = "最新发帖";
				} else {
					this.orderSort = "reply";
					groupTitleBean.order = "最新回复";
				}
				groupTitleBean.group = "查看全部小组";
				groupTitleBean.id = groupId;
				groupTitleBean.viewProvider = ForumGroupTitleViewProvider.class;
			}
			// No page model exists before the first successful load, so fresh params are built;
			// otherwise the filter is written into the page model fields.
			if (pageModel == null) {
				dataProvider.updateParams(CircleTopicProvider.buildCircleParams(groupId, "-1", PostUtil.getUbabyMode()));
			} else{
				pageModel.setTmp_last_id(groupId);
				pageModel.setMax_update_time("-1");
				//话题类型(全部类型或者经验或者问答)
				pageModel.setMin_last_id(topicType);
				//排序(最新发帖或者最新回复)
				pageModel.setMin_update_time(orderSort);
				dataProvider.setPageModel(pageModel);
			}
			// The filtered result replaces the list, and showHeader keeps the filter bar visible
			// even if nothing matches.
			refreshing = true;
			showHeader = true;
			dataProvider.refresh();
		}
	}
	private void initViews() {
		emptyView = this.findViewById(R.id.emptyView);
		((LinearLayout)this.findViewById(R.id.add_group)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent  intent = new Intent(ChannelFactory.this.getContext(), SeeAllGroupActivity.class);
				// Falls back to group "10" when no header bean exists, which is the case when only
				// the layout constructor ran.
				intent.putExtra("interest_group_groupid", ChannelFactory.this.groupTitleBean == null ? "10" : ChannelFactory.this.groupTitleBean.id);
				ChannelFactory.this.getContext().startActivity(intent);

			}
		});
		topicListView = (PullToRefreshListView) this.findViewById(R.id.mygrouptablist);
		topicListView.setIsDark(false);
		topicListView.getRefreshableView().setSelector(android.R.color.transparent);
		topicListView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
		// Both directions are active: pull-down reloads from the start, pull-up fetches the next
		// page.
		topicListView.setMode(PullToRefreshBase.Mode.BOTH);
		topicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Setting max_update_time back to "-1" restarts paging; pull-up below leaves it as
				// the provider stored it.
				if (pageModel == null) {
					dataProvider.updateParams(CircleTopicProvider.buildCircleParams(groupId, "-1", PostUtil.getUbabyMode()));
				} else {
					pageModel.setTmp_last_id(groupId);
					pageModel.setMax_update_time("-1");
					dataProvider.setPageModel(pageModel);
				}

				refreshing = true;
				dataProvider.refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Appending mode; hasLoaded is cleared as well.
				refreshing = false;
				if (pageModel == null) {
					dataProvider.updateParams(CircleTopicProvider.buildCircleParams(groupId, "-1", PostUtil.getUbabyMode()));
				} else {
					pageModel.setTmp_last_id(groupId);
					dataProvider.setPageModel(pageModel);
				}

				hasLoaded = false;
				dataProvider.refresh();
			}
		});
		topicListView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Does nothing if preloading is off or data is already loaded; the adapter is created once
	 * over itemList.
	 */
	public void startLoad() {
		if(!preLoadData || hasLoaded){
			return;
		}
		dataProvider.updateParams(CircleTopicProvider.buildCircleParams(groupId, "-1", PostUtil.getUbabyMode()));
		showLoading();
		if (topicAdapter == null) {
			topicAdapter = new TopicListAdapter(getContext(), itemList, viewProviderClasses);
			topicListView.setAdapter(topicAdapter);
		}
		dataProvider.execute();
		// Timeout of 120000 ms (two minutes): if no result has arrived by then, the handler hides
		// the loading dialog.
		handler.sendEmptyMessageDelayed(10086, 120000L);
	}

	/**
	 * Creates each helper once, so repeated calls keep the same instances.
	 */
	private void initHelpers() {
		if(listCallback == null) {
			listCallback = new ListLoadCallback();
		}
		if (actionListener == null) {
			actionListener = new ForumActionListener();
		}
	}

	public void showLoading() {
		loading = true;
		if (!getLoadingDialog().isShowing()) {
			getLoadingDialog().show();
		}
	}

	public void hideLoading() {
		loading = false;
		if (getLoadingDialog().isShowing()) {
			getLoadingDialog().cancel();
		}
	}

	/**
	 * Created lazily on first use so that a dialog is only built once it is needed.
	 */
	public LoadingDialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.setMessage(MiscUtils.getStringResource(R.string.settext_3));
		}
		return loadingDialog;
	}

	public class ListLoadCallback implements ResultCallback<List<ViewStateProvider>> {

		@Override
		public void onResult(List<ViewStateProvider> obj, Object tag, int ecode) {
			// The dialog is hidden on every result, success or failure.
			hideLoading();
			boolean result = false;
			// 加载成功
			if (ecode == 1001) {
				preLoadData = false;
				hasLoaded = true;
				if (obj != null) {
					if (refreshing) {
						itemList.clear();
						itemList.add(groupTitleBean);
					}
					topicListView.notifyAllOk();
					itemList.addAll(obj);
					topicAdapter.notifyDataSetChanged();
				} else {
					// A successful but empty result clears group "10" on refresh, only logs when a
					// pull-up reaches the end, and on refresh of any other group clears a list
					// that already has rows.
					if ("10".equals(groupId) && refreshing) { //当地版块,没有数据的时候清空所有
						itemList.clear();
						if (showHeader) {
							itemList.add(groupTitleBean);
						}
					} else if (itemList.size() > 0 && refreshing == false) {
						MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
					} else if (itemList.size() > 0 && refreshing == true) {
						itemList.clear();
						if (showHeader) {
							itemList.add(groupTitleBean);
						}
						MiscUtils.logObjectDetail("暂时没有" + groupTitleBean.type + "类型的帖子,查看其它的吧~~");
					}
					if (refreshing) {
						topicAdapter.notifyDataSetChanged();
					}
				}
				// The provider's page model is kept for the next gesture, tagged with this group's
				// id.
				pageModel = dataProvider.getPageModel();
				if (pageModel != null) {
					pageModel.setTmp_last_id(groupId);
				}
			} else if (tag == null){ // 失败
				result = true;
			}
			// With no rows, an error shows the list's network-error state and hides the empty
			// view; otherwise only group "10" shows the empty view.
			if (itemList.size() < 1) { //列表没数据
				if (result) { //刷新失败
					topicListView.notifyNetError();

					emptyView.setVisibility(GONE);
				} else {
					topicListView.notifyAllOk();

					if ("10".equals(groupId)) {
						topicListView.setEmptyView(emptyView);
						emptyView.setVisibility(VISIBLE);
					}
					topicAdapter.notifyDataSetChanged();
				}
			} else { // 列表有数据
				if (result) {
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
				}
				if (emptyView.getVisibility() == View.VISIBLE) {
					emptyView.setVisibility(GONE);
				}
			}
			// Runs on every outcome so the pull indicator always stops.
			topicListView.onRefreshComplete();
		}

	}
	
	/**
	 * 话题列表点击跳转
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tap on a list header gives a negative index; the resulting exception, like any
			// other here, is caught and the tap ignored.
			try {
				int headerCount = topicListView.getRefreshableView().getHeaderViewsCount();
				ViewStateProvider bean = itemList.get(position - headerCount);
				// 帖子
				if (bean.getStateType() == 0) {
					if (bean instanceof TopicBean) {
						final TopicBean tb = (TopicBean) bean;
						if (tb != null) {
							if (!TextUtils.isEmpty(tb.linkurl)) {
								Intent intent = new Intent();
								intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.putExtra("banner_id", "-1");
								intent.putExtra("tag_url", tb.linkUrl);
								intent.putExtra("com.obnolio.dayima.action.from_type", "");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								MiscUtils.startNewTask(intent);
								// When groupTitle2 is set it is reported as a "self" ad click,
								// which selects the ad statistics endpoint in BannerClickTask.
								if (!TextUtils.isEmpty(tb.groupTitle2)) {
									Advert advert = new Advert();
									advert.setTopic_id("self");
									advert.setId(tb.groupTitle2);
									advert.stsType = "CK";
									// The task starts its own thread in its constructor, so
									// creating it sends the report.
									new BannerClickTask(advert);
								}
							} else {
								// 普通帖子
								Intent intent = new Intent(getContext(), TopicDetailActivity.class);
								intent.putExtra("is_from_group", false);
								intent.putExtra("topic_id", tb.id);
								getContext().startActivity(intent);
							}
						}
					}
				} else if (bean.getStateType() == 1) { //小组
					// Opening the group list casts the context to Activity, so this view has to
					// live in an Activity.
					if (bean instanceof GroupBean) {
						GroupBean gb = (GroupBean) bean;
						if (gb != null) {
							Intent intent = new Intent();
							intent.putExtra("interest_group_identity", "0");
							intent.putExtra("interest_group_groupid", gb.id);
							intent.putExtra("interest_group_type", gb.type);
							intent.setClass(getContext(), TabFactoryGroupicListActivity.class);
							((Activity) getContext()).startActivity(intent);
						}
					}
				} else if (bean instanceof DividBean) { // 分隔线
					// 查看全部小组
					if (((DividBean) bean).type == 1) {
						// A divider of type 1 is the "see all groups" row; other dividers do
						// nothing.
						PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), TrackEvent.Topic_Group_AllGroup.toKey()});
						Intent intent = new Intent(getContext(), SeeAllGroupActivity.class);
						intent.putExtra("interest_group_groupid", groupId);
						getContext().startActivity(intent);
					}
				}
			} catch (Exception exception) {
			}
		}
	};;
	/**
	 * Returns true for every message, so none reaches a default handler.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null && msg.what == 10086 && loading) {
				hideLoading();
			}
			return true;
		}
	});

	//顶部过滤条件
	public class ForumActionListener implements ProviderListener {

		/**
		 * Opens the type/order picker on tab 0; onComplete opens it on tab 1; the host Activity
		 * gets the result under request code 0x365.
		 */
		@Override
		public void onSuccess(String value, String tag, String group) {
			//新的头部过滤器的话题类型
			Intent intent = new Intent(getContext(), TypeOrderActivity.class);
			intent.putExtra("topicType", value);
			intent.putExtra("setCurrentItem", 0);
			intent.putExtra("sortOrder", tag);
			intent.putExtra("condition", group);
			((Activity) getContext()).startActivityForResult(intent, 0x365);
		}

		@Override
		public void onComplete(String value, String tag, String group) {
			Intent intent = new Intent(getContext(), TypeOrderActivity.class);
			intent.putExtra("topicType", value);
			intent.putExtra("setCurrentItem", 1);
			intent.putExtra("sortOrder", tag);
			intent.putExtra("condition", group);
			((Activity) getContext()).startActivityForResult(intent,0x365);
		}

		/**
		 * Uses the group id passed by the header, not the field of the same name.
		 */
		@Override
		public void onError(String groupId) {
			PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), TrackEvent.Topic_Group_AllGroup.toKey()});
			Intent intent = new Intent(getContext(), SeeAllGroupActivity.class);
			intent.putExtra("interest_group_groupid", groupId);
			getContext().startActivity(intent);
		}
	}
	/**
	 * banner 点击统计异步接口
	 */
	private final class BannerClickTask extends Thread {
		private Advert advert;

		/**
		 * The thread starts as soon as it is constructed.
		 */
		private BannerClickTask(Advert advert) {
			this.advert = advert;
			this.start();
		}
		@Override
		public void run() {
			try {
				ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				String module = "topic@banner";
				String action = "modifyBannerClickCount";
				// A "self" advert is reported to the ad statistics module with id, business code,
				// operation type and dateline; any other goes to the banner click counter by
				// bannerId.
				if ("self".equals(this.advert.getTopic_id())) {
					module = "ad@adStatistc";
					action = "statistc";
					params.add(new BasicNameValuePair("id", this.advert.getId()));
					params.add(new BasicNameValuePair("busi_code", "hotTopicListAD"));
					params.add(new BasicNameValuePair("opt", this.advert.stsType));
					params.add(new BasicNameValuePair("dateline", dateline));
				} else {
					params.add(new BasicNameValuePair("bannerId", this.advert.getId()));
				}
				JSONObject result = ApiClient.getInstance().requestSync(module, action, params);
				if (result != null) {
					// errno 0 is success; errno from 10000 to 19999 is shown only in debug builds;
					// any other error text is always posted to the UI.
					int errno = result.getInt("errno");
					String errdesc = result.getString("errdesc");
					if (errno == 0) {
						if (Base.isDebug) {
							Base.postToUi("banner " + advert.getId() + " 点击统计成功");
						}
					} else if (errno >= 10000 && errno < 20000) {
						if (Base.isDebug) {
							Base.postToUi(errdesc);
						}
					} else {
						Base.postToUi(errdesc);
					}
				}
			} catch (Exception e) {
				// Failures are printed only in debug builds; the click itself is not retried.
				if (Base.isDebug) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 回到列表顶部并下拉刷新
	 */
	public void refresh() {
		// Scrolls to the first data row, then puts the list into its refreshing state.
		if (topicListView != null) {
			scrollToTop();
			topicListView.setRefreshing(true);
		}
	}

	/**
	 * 重置列表位置
	 */
	public void scrollToTop() {
		if (topicListView != null) {
			// Passing the header count as the position puts the first data row at the top, past
			// any header views.
			int headerCount = topicListView.getRefreshableView().getHeaderViewsCount();
			topicListView.getRefreshableView().setSelectionFromTop(headerCount, 0);
		}

	}
}
