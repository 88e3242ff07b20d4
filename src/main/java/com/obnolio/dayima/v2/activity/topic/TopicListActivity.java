/*
 * Shows one forum topic and its replies in a pull-to-refresh list, with a header for the topic
 * body, a pop-up menu for sort order and moderation, and a bottom bar for reply, favourite and
 * light/dark mode. onCreate reads the intent, builds the views and starts a ReplyProvider whose
 * results come back through the topicProvider callback. That callback either replaces or extends
 * the shared replies list, inserts title and "all replies" divider rows as AdBean entries, and
 * swaps between an empty-state adapter and a TopicListAdapter. Broadcasts from other screens then
 * edit the same list in place. Replies inserted locally are remembered in pendingReplyIds so the
 * next server page does not show them twice. The sort order lives in the
 * "key_forum_reply_order_v2" preference, which the menu changes and the activity resets on create,
 * finish and destroy.
 */
package com.obnolio.dayima.v2.activity.topic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.EventTracker;
import com.obnolio.controller.analytics.PageTracker.TrackEvent;
import com.obnolio.controller.api.ApiRequester;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.controller.prefs.Prefs;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.skin.SkinManager;
import com.obnolio.controller.skin.SkinManager.SKIN_TYPE;
import com.obnolio.controller.skin.SkinManager.SKIN_STYLE;
import com.obnolio.controller.weibo.WeiboSsoHelper;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicListActivity;
import com.obnolio.dayima.v2.activity.menu.SharePopMenu;
import com.obnolio.dayima.v2.activity.topic.logic.TopicTurnToOtherPage;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.forum.NoDataAdapter;
import com.obnolio.dayima.v2.model.forum.ReplyListAdapter;
import com.obnolio.dayima.v2.model.impl.AdBean;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.impl.loader.ReplyProvider;
import com.obnolio.dayima.v2.provider.impl.view.AdViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.FooterViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.ReplyViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicHeaderHelper;
import com.obnolio.dayima.v2.provider.impl.view.TopicHeaderProvider;
import com.obnolio.dayima.v2.util.exview.ActionPopupWindow;
import com.obnolio.dayima.v2.util.exview.ActionPopupWindow.OnActionClickListener;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.dayima.v2.util.exview.action.ActionItem.ActionType;
import com.obnolio.dayima.v2.view.selfview.ForumBottomView;
import com.obnolio.libcore.cache.DrawableCache;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.config.AppConfig;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.net.HttpRequest.ResponseCallback;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子列表（详情）页
 * 
 */
public class TopicListActivity extends Base implements View.OnClickListener {

	/**
	 * Pull-to-refresh wrapper; the real ListView, with its header views and item listeners, is
	 * reached through getRefreshableView().
	 */
	private PullToRefreshListView listView;
	/**
	 * loadingView is cached by the placeholder adapter on its first getView call; hideLoadingView
	 * hides it and sets it back to null.
	 */
	private View headerView, loadingView = null;
	private TopicListAdapter replyAdapter = null;
	/**
	 * Adapter shown whenever a load yields no replies; refreshAdapter switches back to
	 * replyAdapter once replies arrive.
	 */
	private NoDataAdapter emptyAdapter = new NoDataAdapter(Misc.getString(R.string.other_1075));
	/**
	 * isFirstPage decides whether the next result replaces the list or is appended to it;
	 * showingEmptyAdapter records which adapter is set, so refreshAdapter only swaps adapters when
	 * needed.
	 */
	private boolean isMainpageSister = false, isMessageCenter = false,
			isFromGroup = false, isFirstPage = true, showingEmptyAdapter = true;
	/**
	 * Stays null until the first successful load; most click handlers check it and show a toast
	 * instead of acting.
	 */
	private TopicBean topic; // 帖子基本信息
	private String topicId;
	/**
	 * Backing list that TopicListAdapter reads directly, so every in-place edit needs
	 * notifyDataSetChanged. It holds ReplyBean rows and the AdBean title, divider and promotion
	 * rows mixed together.
	 */
	private List<ReplyBean> replies = new ArrayList<ReplyBean>();
	/**
	 * Ids of replies inserted locally from broadcasts. removePendingReplies drops them from
	 * replies before the next server page is merged, so a reply is not listed twice.
	 */
	private List<String> pendingReplyIds = new ArrayList<String>(); // 待筛选的回复
	private ReplyProvider replyProvider = null;
	private ResultCallback<TopicBean> topicProvider = null;
	private List<Class<? extends IViewProvider>> viewProviderClasses = null; 
	/**
	 * Only set when the screen is opened from the message center with a reply_id extra; it is
	 * passed to the provider's parameters.
	 */
	private String replyIdToShow = null;
	private String topicExt = ""; // 帖子ext字段
	private MessageDialog topicLongPressDialog = null;
	private MessageDialog replyLongPressDialog = null;
	/**
	 * Saved on each long press, because the reply dialog is built once and its confirm handler
	 * reads the position at the moment it is confirmed.
	 */
	private int longPressPosition;
	private ForumBottomView bottomView;
	private TopicHeaderHelper headerHelper;
	/**
	 * Count of leading rows before the reply section (recommendation rows, plus the title row once
	 * one is inserted). New-reply insertion, the divider position and scrolling are all measured
	 * from it.
	 */
	private int adOffset;
	private ActionPopupWindow menuPopup;
	/**
	 * Set when the intent has "from_where"; after the first result the success path opens the
	 * reply page once and clears the flag.
	 */
	private boolean fromWhere;
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener;
	/**
	 * True when the row at adOffset is a promotion row (isAd == 1). It pushes the insertion and
	 * scroll targets one row further down.
	 */
	private boolean hasAdRow = false;
	/**
	 * When set, finish() returns result code 5 to the caller.
	 */
	private boolean shouldSetResult = false;
	private boolean needFullRefresh = false;
	/**
	 * Page counter: set to 1 after a first page, incremented for each appended page, and passed to
	 * loadPage on pull-up.
	 */
	private int pageIndex = 0;
	private boolean initialResumeDone = true;// 初始化Resume
	private boolean isRefreshPending = false;
	/**
	 * Set after a moderation action from the menu, so the next menu opening rebuilds the
	 * role-dependent items.
	 */
	private boolean shareRequested = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.other_10005));
		// The shared drawable cache is cleared on entry and again in onDestroy.
		DrawableCache.getInstance().clear();
		// Every new topic screen starts with order "2"; the menu handler reads this value to
		// decide which sort entries are already active.
		Prefs.put("key_forum_reply_order_v2", "2");
		// initData must run before the tracking call, because it is what sets topicId.
		initData();
		EventTracker.getInstance().track(Misc.optLong(topicId, -1L), new String[] {
				getClass().getSimpleName(), TrackEvent.APP_FORUM_TOPICNUM.toKey() });
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (initialResumeDone) {
			return;
		}
		reload();
	}
	
	
	public void reload() {
	}

	private void initData() {
		// The callback has to exist before the ReplyProvider is built on the next lines, which
		// takes it as its constructor argument.
		initTopicProvider();
		// setupListView below uses headerHelper to create the header view, so it must be created
		// first.
		headerHelper = new TopicHeaderHelper();
		replyProvider = new ReplyProvider(topicProvider);
		viewProviderClasses = new ArrayList<Class<? extends IViewProvider>>();
		topicId = getIntent().getStringExtra("topic_id");
		if (getIntent().hasExtra("mainpage_sister_toforum")) {
			this.isMainpageSister = true;
		}
		if (getIntent().hasExtra("message_center_toforum")) {
			this.isMessageCenter = true;
		}
		if (getIntent().hasExtra("from_where")) {
			this.fromWhere = true;
		}
		// reply_id is honoured only together with message_center_toforum; otherwise replyIdToShow
		// stays null.
		if (getIntent().hasExtra("reply_id") && isMessageCenter) {
			replyIdToShow = getIntent().getStringExtra("reply_id");
		}
		if (getIntent().hasExtra("topic_ext")) {
			this.topicExt = getIntent().getStringExtra("topic_ext");
		}
		this.isFromGroup = getIntent().getBooleanExtra("is_from_group", false);
		setupListView();
		// The group bar is first filled from the intent's group_name; the load callback calls it
		// again with topic.groupTitle.
		setupGroupHeader(isFromGroup, getIntent().getStringExtra("group_name"));
		// This class list is handed to TopicListAdapter when refreshAdapter first creates it.
		viewProviderClasses.add(TopicHeaderProvider.class);
		viewProviderClasses.add(AdViewProvider.class);
		viewProviderClasses.add(ReplyViewProvider.class);
		viewProviderClasses.add(FooterViewProvider.class);
		// Parameters have to be set before start() issues the first request; results arrive in
		// topicProvider.
		replyProvider.setParams(ReplyProvider.buildParams(null, null, topicId, topicExt, replyIdToShow));
		replyProvider.start();
		// The receiver is registered for the lifetime of the activity and unregistered in
		// onDestroy.
		registerActionReceiver();
	}

	/**
	 * 初始化帖子回复列表
	 */
	private void setupListView() {
		// 添加header
		headerView = headerHelper.createView(null, LayoutInflater.from(this),
				1, buildTopicFromIntent());
		// Builds the header from the intent's title, nick and content, so text shows before the
		// network result arrives.
		listView = (PullToRefreshListView) findViewById(R.id.group_topic_replies);
		// BOTH lets a pull-down reload from the first page and a pull-up load the next page (see
		// setupListeners).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView listV = listView.getRefreshableView();
		listV.setFastScrollEnabled(!Prefs.getBoolean(
				AppConfig.FAST_SCROLL_DISABLED));
		// setupListeners needs both headerView and listView, which are assigned just above.
		setupListeners();
		listV.setSelector(android.R.color.transparent);
		// The header is added before any adapter is set, as ListView requires on older platform
		// versions.
		listV.addHeaderView(headerView);
		// Placeholder adapter: every position returns the same cached loading view until
		// refreshAdapter installs the real adapter after the first result.
		listView.setAdapter(new ReplyListAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (loadingView == null) {
					loadingView = super.getView(position, convertView, parent);
				}
				return loadingView;
			}
		});
		// menuPopup has to exist before the right-button click handler below can show it.
		setupMenu(); 
		setupBottomView();
		setRightButtonSkin("topic_menu_btn_select");
		
		// Opens the action menu only when the topic is loaded. After a moderation action it first
		// rebuilds the role items from groupIdentity and settop; for example "1" and "6" give
		// "|1|6|".
		setRightButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//菜单
				if (topic != null) {
					if(shareRequested){
						updateMenuItems("|"+topic.groupIdentity+"|"+topic.settop+"|", topic.uid); 
						shareRequested=false;
					}					
					menuPopup.showAtAnchor(v);
					setPopupMaskVisible(0, true);
				} else {
					Misc.showAlert(R.string.forum_topic_1);
				}
			}
		});
		
		

		listView.setSkinBackGroud(null);
		setupAvatarClick();	
	}

	/**
	 * 绑定头像点击事件
	 */
	private void setupAvatarClick() {
		if (headerView != null) {
			RecyclingImageView headIV = (RecyclingImageView) headerView.findViewById(R.id.custom_topic_avatar);
			// Opens the author's profile screen unless the topic is anonymous (isanonymous != 0).
			headIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != topic) {
						if (topic.isanonymous == 0) {
							String selfUserId = Prefs.getString("user_id");
							EventTracker.getInstance().track(new String[] {
									getTopActivity().getClass().getSimpleName(),
									TrackEvent.Topic_Topic_UserName.toKey() });
							Intent intent = new Intent();
							intent.setAction("com.obnolio.ubaby.activity.chat.SelfZoneActivity");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							// When the topic author is the current user, no receiver uid or nick
							// is added, so the profile screen gets no target user.
							if (null == topic
									|| !selfUserId.equals(topic.uid)) {
								intent.putExtra("im_receiver_uid", topic.uid);
								intent.putExtra("user_nick", topic.nick);
							}
							// The intent targets an action string rather than a class, and is
							// started with FLAG_ACTIVITY_NEW_TASK.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				}
			});
		}
	}

	/**
	 * 初始化各种listener
	 */
	private void setupListeners() {
		ListView listV = listView.getRefreshableView();
		// Item clicks stay off until refreshAdapter attaches itemClickListener along with the real
		// adapter.
		listV.setOnItemClickListener(null);
		refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down resets paging and marks the next result as a first page, so the
				// callback clears replies before filling them again.
				pageIndex = 0;
				isFirstPage = true;
				replyProvider.refresh();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (needFullRefresh) {
					isFirstPage = true;
					replyProvider.refresh();
					needFullRefresh = false;
				} else {
					// A pull-up marks the next result as an append; the provider is told the
					// current page index and then asked for the next page.
					isFirstPage = false;
					replyProvider.loadPage(pageIndex);
					replyProvider.loadNext();
				}
			}
		};
		listView.setOnRefreshListener(refreshListener);

		listV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (topic == null) {
					Misc.showToast(R.string.forum_topic_1);
					return false;
				}
				// Dialog created lazily once and reused.
				longPressPosition = position;
				if (replyLongPressDialog == null) {
					replyLongPressDialog = new MessageDialog(Misc.getString(R.string.dialog_title_27), Misc.getString(R.string.other_1041),
							new DialogListener() {
								@Override
								public void onConfirm() {
									String str = null;
									// Positions count the list's header rows, so 1 is the topic
									// itself and replies start at 2. For example, position 5
									// copies replies[3]. That index counts divider and title rows
									// too, and other positions leave str null.
									if (longPressPosition == 1) { // 只复制第一楼的内容
										str = topic.content;
									} else if (longPressPosition > 1 && longPressPosition - 2 < replies.size()) {
										str = replies.get(longPressPosition - 2).content;
									}
									ClipboardManager cmb = (ClipboardManager) getSystemService(Base.CLIPBOARD_SERVICE);
									cmb.setText(str);
									Base.postToUi(Misc
											.getString(R.string.other_1042));
									replyLongPressDialog.dismiss();
								}
								@Override
								public void onCancel() {}
								@Override
								public void onDismiss() {}
								@Override
								public View getContentView() {
									return null;
								}
							}, 2);
				}
				replyLongPressDialog.show();
				return true;
			}
		});
		
		// A long press on the topic body copies its content; a short press (handled in onClick)
		// opens the reply page.
		if (headerView != null) {
			headerView.findViewById(R.id.ll_topic_container)
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (topic == null) {
								Misc.showToast(R.string.forum_topic_1);
								return false;
							}
							if (topicLongPressDialog == null) {
								topicLongPressDialog = new MessageDialog(
										Misc.getString(R.string.dialog_title_27),
										Misc.getString(R.string.other_1041),
										new DialogListener() {
											@Override
											public void onConfirm() {
												String str = topic.content;
												ClipboardManager cmb = (ClipboardManager) getSystemService(Base.CLIPBOARD_SERVICE);
												cmb.setText(str);
												Base.postToUi(Misc
														.getString(R.string.other_1042));
												topicLongPressDialog.dismiss();
											}
											@Override
											public void onCancel() {}
											@Override
											public void onDismiss() {}
											@Override
											public View getContentView() {
												return null;
											}
										}, 2);
							}
							topicLongPressDialog.show();
							return true;
						}
					});
			headerView.findViewById(R.id.ll_topic_container).setOnClickListener(
					this);
		}
	}

	/**
	 * 刷新帖子列表
	 */
	private void refreshTopicList() {
		// A full reload replaces the list, so pending ids are no longer needed for de-duplication.
		isFirstPage = true;
		pendingReplyIds.clear();
		// Switches the list to pull-from-start mode and shows the refreshing state, so the reload
		// goes through the pull-down path.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setRefreshing(true);
	}

	/**
	 * 刷新自定义的adapter，处理空回复帖子
	 * 
	 * @param empty
	 *            是否是空adapter
	 */
	private void refreshAdapter(boolean empty) {
		// Three cases. An empty result installs emptyAdapter. The first non-empty result creates
		// TopicListAdapter over the shared replies list. A later non-empty result re-installs it
		// only if the empty adapter is showing. If it is already showing, nothing changes and the
		// caller must call notifyDataSetChanged.
		if (empty) {
			showingEmptyAdapter = true;
			listView.setAdapter(emptyAdapter);
			listView.setOnClickListener(null);
		} else if (replyAdapter == null) {
			replyAdapter = new TopicListAdapter(this,
					replies, viewProviderClasses);
			listView.setAdapter(replyAdapter);
			showingEmptyAdapter = false;
			listView.getRefreshableView().setOnItemClickListener(itemClickListener);
		} else if (showingEmptyAdapter) {
			showingEmptyAdapter = false;
			listView.setAdapter(replyAdapter);
			listView.getRefreshableView().setOnItemClickListener(itemClickListener);
		}
	}
	
	
	/**
	 * 根据条件添加删除菜单项
	 */
	private void updateMenuItems(String groups, String topicUid){
		// self is true only when the topic uid is non-empty and equals the stored user_id.
		String uid = Prefs.getString("user_id");
		boolean self = false;
		if(!TextUtils.isEmpty(topicUid)){
			self = topicUid.equals(uid)?true:false;
		}
		if(TextUtils.isEmpty(groups)){
			if(self){
				menuPopup.truncateItems(4);
				ActionItem delItem = new ActionItem("删除帖子");
				delItem.type = ActionItem.ActionType.DELETETOPIC;
				delItem.iconRes = R.drawable.community_topic_delete;
				menuPopup.addItem(delItem);
			}else{
				ActionItem itemReport = new ActionItem("举报");
				itemReport.iconRes = R.drawable.community_topic_report;
				itemReport.type = ActionItem.ActionType.REPORT;
				menuPopup.addItem(itemReport);
			}
		}else{
			// groups is "|groupIdentity|settop|", so a token such as "|1|" matches if either field
			// equals it. For example, "|1|3|" adds report and then set-essence; "|5|" additionally
			// adds delete; "|6|" or "|7|" adds set or cancel group-top.
			if (groups.contains("|1|")) {
				menuPopup.truncateItems(4);
				ActionItem itemReport = new ActionItem("举报");
				itemReport.iconRes = R.drawable.community_topic_report;
				itemReport.type = ActionItem.ActionType.REPORT;
				menuPopup.addItem(itemReport);
				if (groups.contains("|5|")) {
					ActionItem delItem = new ActionItem("删除帖子");
					delItem.type = ActionItem.ActionType.DELETETOPIC;
					delItem.iconRes = R.drawable.community_topic_delete;
					menuPopup.addItem(delItem);
				}
				if (groups.contains("|3|")) { //设为精华
					ActionItem itemStick = new ActionItem("加为精华");
					itemStick.type = ActionItem.ActionType.SETESS;
					itemStick.iconRes = R.drawable.community_topic_jing;
					menuPopup.addItem(itemStick);
				}else if (groups.contains("|4|")) { //取消精华
					ActionItem itemCancle = new ActionItem("取消精华");
					itemCancle.type = ActionItem.ActionType.CANCLESETESS;
					itemCancle.iconRes = R.drawable.community_topic_jing_cancel;
					menuPopup.addItem(itemCancle);
				}
				if (groups.contains("|6|")) { // 小组置顶
					ActionItem itemStick = new ActionItem("小组置顶");
					itemStick.type = ActionItem.ActionType.SETTOP;
					itemStick.iconRes = R.drawable.community_topic_top;
					menuPopup.addItem(itemStick);
				}else if (groups.contains("|7|")) { // 取消置顶
					ActionItem itemOpen = new ActionItem("取消置顶");
					itemOpen.type = ActionItem.ActionType.CANCLESETTOP;
					itemOpen.iconRes = R.drawable.community_topic_top_cancel;
					menuPopup.addItem(itemOpen);
				}
			} else if (self) {
				menuPopup.truncateItems(4);
				ActionItem delItem = new ActionItem("删除帖子");
				delItem.type = ActionItem.ActionType.DELETETOPIC;
				delItem.iconRes = R.drawable.community_topic_delete;
				menuPopup.addItem(delItem);
			} else {
				menuPopup.truncateItems(4);
				ActionItem itemReport = new ActionItem("举报");
				itemReport.iconRes = R.drawable.community_topic_report;
				itemReport.type = ActionItem.ActionType.REPORT;
				menuPopup.addItem(itemReport);
			}
		}	
	}

	/**
	 * 帖子内容加载完毕回调
	 */
	private void initTopicProvider() {
		if (topicProvider == null) {
			topicProvider = new ResultCallback<TopicBean>() {

				@Override
				public void onResult(TopicBean parentData, Object value,
						int errorCode) {
					// Only errorCode 1001 takes the success branch; any other code is handled as a
					// failed load.
					if (errorCode != 1001) { // 加载出错
						if (isMainpageSister)
							Prefs.put(
									"topic_time", 0);
						hideLoadingView();
						listView.onRefreshComplete();
						// The toast is shown only when no value came back: a "nothing more"
						// message if replies are already listed, otherwise a network-error
						// message.
						if (value == null || TextUtils.isEmpty(value.toString())) {
							if (replies != null && replies.size() >= 1) {
								Misc.showToast(R.string.public_load_empty);
							} else {
								Misc.showToast(Misc.getString(R.string.public_refresh_net_err));
							}
						}
						// With no topic data the header is switched to its empty state; an earlier
						// topic, if any, is kept.
						if (parentData == null) {
							headerHelper.showEmpty(true);
						}
					} else {
						try {
							hideLoadingView();
							listView.onRefreshComplete();
							if (errorCode == 1001) {
								// A null parentData keeps the previously loaded topic rather than
								// clearing it.
								if (parentData != null) {
									topic = (TopicBean) parentData;
								}
								if (topic != null) {
									String groups = "|" + topic.groupIdentity + "|" + topic.settop + "|";
									updateMenuItems(groups, topic.uid);
									headerHelper.bind(topic); // 帖子头部信息
									setupGroupHeader(isFromGroup,
											topic.groupTitle);
									updateFavIcon(topic.isFav); // 是否收藏
								}							
								// A null value means no replies. A first page with old replies
								// clears them and shows the empty adapter. An appended page only
								// shows a "load finished" toast. A list that was already empty
								// shows the empty adapter under the topic header.
								if (value == null) {
									if (replies != null
											&& replies.size() >= 1) {
										if (isFirstPage) {
											pageIndex = 1;
											replies.clear();
											refreshAdapter(true);
										} else {
											Misc.showToast(Misc
													.getString(R.string.public_load_finish));
										}
										return;
									} else if (topic != null) {
										headerHelper.bind(headerView, topic);
									}
									refreshAdapter(true);
									return;
								}// end if(null==value)
								List<ReplyBean> newReplies = (List<ReplyBean>) value;
								// The first row's size field gives how many leading rows are
								// recommendations. For example, size 2 gives adOffset 2, and
								// reply1 is newReplies[2], the first row after them.
								ReplyBean reply0 = newReplies.get(0);
								adOffset = 0;
								if (reply0.size > 0) {
									adOffset = reply0.size;
								} else {
									adOffset = 0;
								};
								ReplyBean reply1 = newReplies.get(adOffset + 0);
								if (isFirstPage) {
									pageIndex = 1;
									replies.clear();
									// Only a first page decides hasAdRow from the row after the
									// recommendation block.
									if (reply1.isAd == 1) { // 推广
										hasAdRow = true;
									} else {
										hasAdRow = false;
									}
								} else {
									if (newReplies.size() == 0) {
										Misc.showToast(Misc
												.getString(R.string.public_load_finish));
										return;
									}
									// On an appended page, a single row that is a promotion or
									// recommendation row counts as the end of the list.
									if (newReplies.size() == 1) {
										ReplyBean temp = (ReplyBean) newReplies
												.get(0);
										if (temp.isAd == 1 || temp.size > 0) {
											Misc.showToast(Misc
													.getString(R.string.public_load_finish));
											return;
										}
									}
									pageIndex++;
									// Appended pages repeat the leading block, which is dropped
									// here. For example, [r0(size 2), r1, ad, x, y] loses ad at
									// index 2 and then its first two rows, leaving [x, y].
									if (replies.size() != 0) {
										if (reply1.isAd == 1) {
											newReplies.remove(adOffset + 0);
										}
										if (reply0.size > 0) {
											for (int index = 0; index < reply0.size; index++) {
												newReplies.remove(0);
											}
										}
									}
								}
								// Locally inserted replies are removed before the merge, so a
								// reply the server now returns appears only once.
								removePendingReplies();
								replies.addAll(newReplies);
								if (replies.size() > 0) {
									// A title row is put in front of the recommendation rows, and
									// adOffset then also counts the title row.
									if (replies.get(0).size > 0) { // 推荐数
										adOffset = replies.get(0).size + 1;
										AdBean adBean = new AdBean();
										adBean.content = "好孕小天使为您推荐:";
										adBean.viewProvider = AdViewProvider.class;
										replies.add(0, adBean);
									}
									if (replies.size() > 1) {
										// With a title row whose size is 0 in front of a row of
										// size 2, adOffset becomes 3 (the title plus two
										// recommended rows); in every other layout it falls back
										// to 0.
										if (replies.get(0).size == 0
												&& replies.get(1).size > 0) {
											adOffset = replies.get(1).size + 1;
										} else {
											adOffset = 0;
										}
									}
								}
								// findAdIndex also recomputes hasAdRow. The divider is inserted
								// only when rows exist past the leading block (one more if a
								// promotion row is there) and no divider is already present.
								int position = findAdIndex();
								if (replies.size() > adOffset + 0
										&& ((!hasAdRow && replies.size() > adOffset + 0) || (hasAdRow && replies
												.size() > adOffset + 1)) && position > -1) {
									AdBean adBean = new AdBean();
									adBean.content = "全部回复";
									adBean.isAd = -1;
									adBean.viewProvider = AdViewProvider.class;
									replies.add(position, adBean);
								}

								listView.notifyAllOk();
								// The header is rebound only for a first page; appended pages
								// leave it as it is.
								if (isFirstPage && topic != null) {
									headerHelper.bind(headerView, topic);
								}
								refreshAdapter(false);
								replyAdapter.notifyDataSetChanged();
								// One-shot jump for message-center entry: the first reply after
								// the divider (and the promotion row, if any) is flagged, then the
								// list scrolls to it. For example, adOffset 0 with no promotion
								// flags replies[1].
								if (isMessageCenter) {
									isMessageCenter = false;
									if (hasAdRow) {
										((ReplyBean) replies.get(adOffset + 2)).isOtherReplied = true;
									} else {
										((ReplyBean) replies.get(adOffset + 1)).isOtherReplied = true;
									}
									scrollToReply();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (fromWhere) {
							fromWhere = false;
							openReplyPage();
						}
					}
				}
			};
		}
	}

	/**
	 * 根据前一页的intent中的topic信息构建TopicBean
	 */
	private TopicBean buildTopicFromIntent() {
		TopicBean topic = new TopicBean();
		Intent intent = getIntent();
		topic.title = intent.getStringExtra("topic_title");
		topic.nick = intent.getStringExtra("topic_NICK");
		topic.content = intent.getStringExtra("topic_content");
		return topic;
	}

	private void hideLoadingView() {
		// Called on every load result and in refreshSkin; the null check makes repeated calls
		// harmless.
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
			loadingView = null;
			listView.getRefreshableView().invalidate();
		}
	}

	/**
	 * 初始化底部工具栏
	 */
	private void setupBottomView() {
		bottomView = new ForumBottomView(getTopActivity(), null);
		addBottomView(bottomView);
		setupBottomListener();
	}

	protected void addBottomView(View bottomView) {
		// Pins the bottom bar to the bottom of the topic_content RelativeLayout at full width.
		RelativeLayout contentView = (RelativeLayout) findViewById(R.id.topic_content);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contentView.addView(bottomView, params);
	}

	protected void setupBottomListener() {
		bottomView.setListener(new ForumBottomView.OnBottomActionListener() {

			@Override
			public void onReplyClick() {
				if (topic == null) {
					Misc.showToast(R.string.forum_topic_1);
					return;
				}
				// Users with no nickname get a registration broadcast instead of the reply page.
				if (PostUtil.isNickEmpty()) { // 跳转登录
					Intent intent = new Intent(
							"com.obnolio.ubaby.logic.register");
					intent.putExtra("mainpage_sister_toforum", "true");
					sendBroadcast(intent);
					return;
				}

				TopicTurnToOtherPage.turnToTopicReplyPage(TopicListActivity.this,
						isMainpageSister, topicId, topic.groupId,
						topic.groupIdentity, null);
			}

			@Override
			public void onLightsClick() {
				// Toggles the forum style between DARK and NORMAL. The new style is stored before
				// refreshSkin runs, so the skin refresh runs under the new style.
				if (SkinManager.getForumStyle().equals(
						SKIN_STYLE.DARK.getStyle())) {
					((ImageView) findViewById(R.id.ligths_iv))
							.setBackgroundResource(R.drawable.forum_close_normal);
					SkinManager.setForumStyle(SKIN_STYLE.NORMAL);
					findViewById(R.id.forum_reply_ll).setBackgroundResource(
							R.drawable.setborder_bg);
					findViewById(R.id.layout_title_bar).setBackgroundColor(
							getResources().getColor(
									R.color.topic_bottom_menu_bg));
					findViewById(R.id.layout_title_bar_line)
							.setBackgroundColor(
									getResources().getColor(
											R.color.forum_divider_gray));
					refreshSkin();
					// 光亮模式active
					EventTracker.getInstance().track(
							new String[] { TopicListActivity.this.getClass().getSimpleName(),
									TrackEvent.APP_FORUM_OPEN_LIGHT.toKey() });
				} else {
					SkinManager.setForumStyle(SKIN_STYLE.DARK);
					((ImageView) findViewById(R.id.ligths_iv))
							.setBackgroundResource(R.drawable.forum_close_pressed);
					findViewById(R.id.forum_reply_ll).setBackgroundResource(
							R.drawable.setdark_border_bg);
					findViewById(R.id.layout_title_bar).setBackgroundColor(
							getResources()
									.getColor(R.color.forum_topic_header_bg));
					findViewById(R.id.layout_title_bar_line)
							.setBackgroundColor(
									getResources().getColor(
											R.color.dark_forum_divider_gray));
					refreshSkin();
					// 黑暗模式active
					EventTracker.getInstance().track(
							new String[] { TopicListActivity.this.getClass().getSimpleName(),
									TrackEvent.APP_FORUM_CLOSE_LIGHT.toKey() });
				}
			}

			@Override
			public void onFavoriteClick() {
				// The login check runs before the topic null check, so a user who is not logged in
				// is sent to registration even while the topic is still loading.
				if (PostUtil.isNickEmpty()) { // 跳转登录
					Intent intent = new Intent(
							"com.obnolio.ubaby.logic.register");
					intent.putExtra("mainpage_sister_toforum", "true");
					sendBroadcast(intent);
					return;
				}
				if (topic == null) {
					return;
				}
				// The same "fav" request is sent with isfav 0 to remove and 1 to add; topic.isFav
				// and the icon change only in onSuccess.
				if (topic.isFav) { // 已收藏，取消收藏
					final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("topic_id", topicId));
					params.add(new BasicNameValuePair("isfav", "0"));
					ApiRequester.getInstance().post("topic@topic", "fav", params, new ResponseCallback() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							topic.isFav = false;
							updateFavIcon(topic.isFav);
							Base.postToUi(Misc.getString(R.string.other_1033));
						}
						@Override
						public void onError(JSONObject errorJson) {
							Base.postToUi(Misc.getString(R.string.other_1070));
						}
					});
				} else { // 未收藏，收藏
					final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("topic_id", topicId));
					params.add(new BasicNameValuePair("isfav", "1"));
					ApiRequester.getInstance().post("topic@topic", "fav", params,  new ResponseCallback() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							topic.isFav = true;
							updateFavIcon(topic.isFav);
							Base.postToUi(Misc.getString(R.string.other_1034));
						}
						@Override
						public void onError(JSONObject errorJson) {
							Base.postToUi(Misc.getString(R.string.other_1069));
						}
					});
				}
			}
		});
	}

	protected void updateFavIcon(boolean get) {// 更改收藏图标
		// Picks the filled or outline favourite drawable for the bottom bar icon.
		if (get) {
			((ImageView) bottomView
					.findViewById(R.id.favtopic_collect_iv))
					.setBackgroundResource(R.drawable.community_topic_like_on);
		} else {
			((ImageView) bottomView
					.findViewById(R.id.favtopic_collect_iv))
					.setBackgroundResource(R.drawable.community_topic_like);
		}
	}

	/**
	 * 初始化小组帖子信息
	 * 
	 * @param isFromGroup
	 *            是否从小组进入，是则不显示该栏
	 * @param groupName
	 *            小组名称
	 */
	private void setupGroupHeader(boolean isFromGroup, String groupName) {
		// Outside a group the "from group" bar is shown with the group name (null becomes "");
		// inside a group only the top divider line is hidden.
		if (!isFromGroup) {
			View topLayout = findViewById(R.id.top_layout);
			topLayout.setVisibility(View.VISIBLE);
			topLayout.setOnClickListener(this);

			TextView topicFrom = (TextView) topLayout
					.findViewById(R.id.group_topic_from);
			String from = String.format(getString(R.string.other_10006), "");
			topicFrom.setText(from);

			if (groupName == null) {
				groupName = "";
			}
			final TextView content = (TextView) topLayout
					.findViewById(R.id.group_topic_from_content);
			content.setText(groupName);
		} else {
			findViewById(R.id.top_line).setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化标题按钮及菜单
	 */
	private void setupMenu() {
		// Menu positions are fixed by this list order: 0 owner-only, 1 newest replies, 2 oldest
		// replies, 3 share, 4 report. The role items that updateMenuItems appends come after
		// these.
		ArrayList<ActionItem> list = new ArrayList<ActionItem>();
		ActionItem itemLouzhu = new ActionItem("只看楼主");
		itemLouzhu.iconRes = R.drawable.community_topic_louzhu;
		list.add(itemLouzhu);
		ActionItem lastItem = new ActionItem("最新回复");
		lastItem.iconRes = R.drawable.community_topic_view_xin;
		list.add(lastItem);
		ActionItem firstItem = new ActionItem("最旧回复");
		firstItem.iconRes = R.drawable.community_topic_view_jiu;
		list.add(firstItem);
		ActionItem itemShare = new ActionItem("分享");
		itemShare.iconRes = R.drawable.community_topic_share;
		list.add(itemShare);
		ActionItem itemReport = new ActionItem("举报");
		itemReport.iconRes = R.drawable.community_topic_report;
		itemReport.type = ActionType.REPORT;
		list.add(itemReport);
		menuPopup = new ActionPopupWindow(getTopActivity(), list);
		menuPopup.setOnActionClickListener(new OnActionClickListener() {
			@Override
			public void onActionClick(ActionItem item, int position) {
				String order = Prefs.getString("key_forum_reply_order_v2");
				// Stored order values: "1" newest first, "2" oldest first, "3" owner only. For
				// example, with "3" stored, position 0 only shows a toast.
				boolean isLastOrder = "1".equals(order); //最后回复到前
				boolean isFistOrder = "2".equals(order); //第一回复到前
				if (position == 0) {//只看楼主
					if (!(isLastOrder || isFistOrder)) {
						Misc.showToast("已经是只看楼主了~");
					} else {
						// Owner-only mode also calls ReplyProvider.setOrder with the top
						// activity's class name before the reload.
						Prefs.put("key_forum_reply_order_v2", "3");
						refreshTopicList();
						ReplyProvider.setOrder(false,((Activity) getTopActivity()).getClass().getName());
						Misc.showToast(Misc.getString(R.string.forum_alert_ower_reply));
						EventTracker.getInstance().track(
								new String[] { getTopActivity().getClass().getSimpleName(),
												TrackEvent.FORUM_TOPIC_SORT_OWER.toKey() });
					}
				} else if (1 == position) { // 最后回复到前
					if (isLastOrder) {
						showOrderPrompt(isLastOrder, Misc.getString(R.string.forum_alert_new_reply));
					} else {
						Prefs.put("key_forum_reply_order_v2", "1");
						refreshTopicList();
						Misc.showToast(Misc.getString(R.string.forum_alert_new_reply));
						EventTracker.getInstance().track(
								new String[] { getTopActivity().getClass().getSimpleName(),
												TrackEvent.FORUM_TOPIC_SORT_LAST_REPLY.toKey() });
					}
				} else if (2 == position) { // 发表时间到前
					// The prompt is shown when the order is already "2" or no order is stored;
					// otherwise the order is switched to "2" and the list reloaded.
					if (!isLastOrder && (isFistOrder || TextUtils.isEmpty(order))) {
						showOrderPrompt(!isLastOrder, Misc.getString(R.string.forum_alert_old_reply));
					} else {
						Prefs.put("key_forum_reply_order_v2", "2");
						refreshTopicList();
						Misc.showToast(Misc.getString(R.string.forum_alert_old_reply));
						EventTracker.getInstance().track(
								new String[] { getTopActivity().getClass().getSimpleName(),
												TrackEvent.FORUM_TOPIC_SORT_FIRST_REPLY.toKey() });
					}
				} else if (3 == position) { // 分享
					if (topic != null) {
						shareTopic(null);
					}
				} else { // 举报、删除、加精、置顶等
					// Position 4 and any appended role items go to dealTopicByRole; shareRequested
					// then makes the next menu opening rebuild the role items.
					if (topic != null) {
						TopicTurnToOtherPage.dealTopicByRole(item, topic,
								TopicListActivity.this);
						shareRequested=true;
					}
				}
			}
		});
		
		// Dismissing the menu hides the mask that the right-button click showed.
		menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setPopupMaskVisible(0,false);
			}
		});
	}

	private void showOrderPrompt(boolean isLastReplyOrder, String time) {
		// Also ends the one-shot message-center jump. Both callers reach this method only with a
		// true flag, so the toast is always shown.
		isMessageCenter = false;
		if (isLastReplyOrder) {
			Misc.showToast(Misc.getString(R.string.topic_order_prompt)
					+ time);
		}
	}

	/**
	 * 注册需要监听的action
	 */
	private void registerActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_is_top"); // 被置顶
		filter.addAction("action_is_ban"); // 被禁言
		filter.addAction("action_delete_topic"); // 删帖
		filter.addAction("action_topic_add_reply"); // 回复帖
		filter.addAction("action_delete_topic_reply"); // 删除帖子回复
		filter.addAction("action_topic_reply_somebody"); // 回复他人
		filter.addAction("action_add_group_success"); // 加入小组
		registerReceiver(actionReceiver, filter);
	}

	/** 寻找插入“全部回复”行的位置，并记录是否有推广行 */
	private int findAdIndex() {
		// Returns where the "all replies" divider belongs and resets hasAdRow. A list of exactly
		// adOffset rows gives adOffset, the end of the list. A divider already at adOffset, or
		// right after a promotion row, gives -1. A promotion row at adOffset sets hasAdRow and
		// gives adOffset + 1. Any other row gives adOffset.
		int p = -1;
		hasAdRow = false;
		if (replies.size() == adOffset + 0) {
			p = adOffset + 0;
		} else if (replies.size() == adOffset + 1) {
			if (replies.get(adOffset + 0).isAd == -1) {
				p = -1;
			} else if (replies.get(adOffset + 0).isAd == 1) { // 推广
				hasAdRow = true;
				p = adOffset + 1;
			} else {
				p = adOffset + 0;
			}
		} else if (replies.size() > adOffset + 1) {
			if (replies.get(adOffset + 0).isAd == -1) {
				p = -1;
			} else if (replies.get(adOffset + 0).isAd == 1) { // 推广
				hasAdRow = true;
				if (replies.get(adOffset + 1).isAd == -1) {
					p = -1;
				} else {
					p = adOffset + 1;
				}
			} else {
				p = adOffset + 0;
			}
		}
		return p;
	}

	/**
	 * Attached only when refreshAdapter installs the real adapter.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override 
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (topic == null) {
				Misc.showToast(R.string.forum_topic_1);
				return;
			}
			Intent intent = new Intent(getTopActivity(),
					ReplyTopicActivity.class);
			// List positions include header rows, so the header count is subtracted to get an
			// index into replies.
			position = position - listView.getRefreshableView().getHeaderViewsCount();
			if (replies == null) {
				return;
			} else if (position > -1 && position < replies.size()) {
				ViewStateProvider data = replies.get(position);
				// AdBean rows are also ReplyBeans (they are stored in replies), so they are
				// checked first. Only promotion rows (isAd 1) open their link through a broadcast;
				// title and divider rows do nothing.
				if (data instanceof AdBean) {
					AdBean adBean = (AdBean) data;
					if (adBean.isAd == 1) { // 链接打开				
	                    Intent adIntent = new Intent();
	                    adIntent.setAction("com.obnolio.ubaby.action.forward_webview");
	                    adIntent.putExtra("banner_id", "-1");
	                    adIntent.putExtra("tag_url", adBean.linkUrl);
	                    adIntent.putExtra("com.obnolio.dayima.action.from_type", "");
	                    sendBroadcast(adIntent);
					}
				} else if (data instanceof ReplyBean) {
					ReplyBean reply = (ReplyBean) data;
					intent.putExtra("is_reply_topic", false);
					// is_in_group is set when groupIdentity is "1" or "0"; the floor extra is
					// added only when it is non-empty.
					if ("1".equals(topic.groupIdentity) || "0".equals(topic.groupIdentity)) {
						intent.putExtra("is_in_group", true);
					}
					intent.putExtra("group_id", topic.groupId);
					intent.putExtra("topic_id", topicId);
					intent.putExtra("reply_who", reply.nick);
					String floor = reply.floor;
					if (floor != null && !floor.equals("")) {
						intent.putExtra("forum_reply_floor", floor);
					}
					intent.putExtra("reply_id", reply.id);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * 将新发的回复直接插入本地列表
	 */
	private void handleReplyResult(Intent intent) {
		String jsonTemp = intent.getStringExtra("reply_json_body");
		boolean isToTopic = intent.getBooleanExtra(
				"reply_topic", false);
		if (isToTopic) { // 回复这篇帖子
			if (!TextUtils.isEmpty(jsonTemp)) {
				try {
					// 需要时插入“全部回复”行
					int adIndex = findAdIndex();
					if (adIndex > -1) {
						AdBean adBean = new AdBean();
						adBean.content = "全部回复";
						adBean.isAd = -1;
						adBean.viewProvider = AdViewProvider.class;
						replies.add(adIndex, adBean);
					}

					JSONObject body = new JSONObject(jsonTemp);
					// The millisecond timestamp is turned into whole seconds as a string; for
					// example, 12345678 becomes "12345".
					ReplyBean newRelpy = replyProvider.parseReply(
							body.getJSONObject("data"),
							body.getLong("timestamp") / 1000 + "");
					// Recorded so that removePendingReplies drops this local row when the next
					// page brings the server copy.
					pendingReplyIds.add(newRelpy.id);
					// The new reply goes right under the divider, after the promotion row if there
					// is one. The index is capped at the list size; for example, adOffset 0 with
					// no promotion gives index 1.
					replies.add(Math.min(hasAdRow ? adOffset + 2 : adOffset + 1, replies.size()), newRelpy);
					refreshAdapter(false); // 及时刷新列表，无需等待更新回调
					replyAdapter.notifyDataSetChanged();
					scrollToReply();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else { // 回复某人
			String replyId = intent.getStringExtra("reply_id");
			String prefix = intent.getStringExtra("reply_to_prefix");
			if (!TextUtils.isEmpty(jsonTemp)) {
				try {
					JSONObject jsonObject = new JSONObject(jsonTemp);
					// Unlike a reply to the topic, the timestamp here is used as given, without
					// dividing it.
					String timestamp = jsonObject.getString("timestamp");
					ReplyBean newRelpy = replyProvider.parseReply(
							jsonObject.getJSONObject("data"), timestamp);
					if (newRelpy != null) {
						newRelpy.content = prefix + newRelpy.content;
						// The reply is inserted just before the reply it answers. If that id is
						// not found, it goes to index 2 with a promotion row and 1 without.
						int index = hasAdRow ? 2 : 1;
						for (int i = 0; i < replies.size(); i++) {
							if (!TextUtils.isEmpty(replies.get(i).id)) {
								if (replies.get(i).id.equals(replyId)) {
									index = i;
									break;
								}
							}
						}
						pendingReplyIds.add(newRelpy.id);
						replies.add(index, newRelpy);
						refreshAdapter(false);
						replyAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 用来去重
	 */
	private void removePendingReplies() {
		// Removing through the iterator avoids a ConcurrentModificationException while scanning.
		// Rows with an empty id (title, divider) are never removed.
		Iterator<ReplyBean> iterator = replies.iterator();
		boolean remove = false;
		while (iterator.hasNext()) {
			String id = iterator.next().id;
			if (!TextUtils.isEmpty(id)) {
				if (pendingReplyIds.contains(id)) {
					iterator.remove();
					if (!remove)
						remove = true;
				}
			}
		}
		pendingReplyIds.clear();
		// The adapter is notified only if something was removed; the pending ids are cleared
		// either way.
		if (replyAdapter != null && remove)
			replyAdapter.notifyDataSetChanged();
	}

	@Override
	protected void refreshSkin() {
		super.refreshSkin();
		// Re-skins the header view, the group bar and its divider, then invalidateViews makes the
		// visible rows rebind with the current skin.
		if (headerHelper != null && headerView != null) { // 刷新帖子头部
			headerHelper.refreshSkin(headerView);
		}
		SkinManager.setSkinResource(((ImageView) findViewById(R.id.topic_arrow)),
				SKIN_TYPE.FORUM_SKIN, "forum_btn_next_normal");
		SkinManager.setSkinColor(findViewById(R.id.top_layout),
				SKIN_TYPE.FORUM_SKIN, "forum_reply_btn_rl_bg");
		SkinManager.setSkinColor(findViewById(R.id.top_line),
				SKIN_TYPE.FORUM_SKIN, "forum_divider_gray");

		SkinManager.setSkinTextColor(
				((TextView) findViewById(R.id.group_topic_from)),
				SKIN_TYPE.FORUM_SKIN, "forum_topic_from_text");

		if (listView != null) {
			listView.getRefreshableView().invalidateViews();
			// 论坛底色
			listView.setSkinBackGroud(null);
		}
		hideLoadingView();
		setRightButtonSkin("topic_menu_btn_select");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the group screen with the loaded topic's group id, title and identity.
		case R.id.top_layout: // 点击进入小组
			if (topic == null) {
				Misc.showToast(R.string.forum_topic_2);
				return;
			}
			EventTracker.getInstance().track(
					new String[] { getTopActivity().getClass().getSimpleName(),
									TrackEvent.Topic_Post_FromGroup.toKey()});
			Intent intent = new Intent();
			intent.setClass(this, TabFactoryGroupicListActivity.class);
			intent.putExtra("mainpage_sister_toforum", "true");
			intent.putExtra("interest_group_groupid", topic.groupId);
			intent.putExtra("interest_group_groupname", topic.groupTitle);
			intent.putExtra("interest_group_identity", topic.groupIdentity);
			startActivity(intent);
			break;
		// Attached by setupListeners to the header's topic container.
		case R.id.ll_topic_container: // 跳转回复
			if (topic == null) {
				Misc.showToast(R.string.forum_topic_1);
				return;
			}
			TopicTurnToOtherPage.turnToTopicReplyPage(this, isMainpageSister, topicId,
					topic.groupId, topic.groupIdentity, null);
			break;
		}
	}

	BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent mIntent) {
			if (mIntent == null || mIntent.getAction() == null) {
				return;
			}
			String currentTopicId = mIntent.getStringExtra("current_topic_id");
			String action = mIntent.getAction();
			// Broadcasts for another topic, or any broadcast before the topic loads, are ignored.
			// The exception is "action_add_group_success", which goes on and, when the screen was
			// opened from a group, arranges for result 5 on finish.
			if (TextUtils.isEmpty(currentTopicId) || topic == null
					|| !currentTopicId.equals(topic.id)) {
				if (!"action_add_group_success".equals(action)) {
					return;
				}
				if (isFromGroup) {
					shouldSetResult = true;
				}
			}
			if (action.equals("action_is_top")) { // 被置顶
				topic.isTop = mIntent.getBooleanExtra("action_is_top",
						false);
			} else if (action.equals("action_delete_topic")) { // 删贴
				boolean isDel = mIntent.getBooleanExtra(
						"action_delete_topic", false);
				// Deleting the topic closes this screen.
				if (isDel) {
					finish();
				}
			} else if (action.equals("action_delete_topic_reply")) { // 删除回复
				boolean isDel = mIntent.getBooleanExtra(
						"action_delete_topic_reply", false);
				if (isDel) {
					String replyId = mIntent
							.getStringExtra("reply_id");
					if (!TextUtils.isEmpty(replyId)) {
						// The first reply with a matching id is removed; if none matches,
						// removeBean stays null and the list is left unchanged.
						ReplyBean removeBean = null;
						for (ReplyBean temp : replies) {
							if (replyId.equals(temp.id)) {
								removeBean = temp;
								break;
							}
						}
						if (replies.contains(removeBean)) {
							replies.remove(removeBean);
							replyAdapter.notifyDataSetChanged();
						}
					}
				}
			} else if (action.equals("action_is_ban")) { // 被禁言
				boolean isban = mIntent.getBooleanExtra("action_is_ban",
						false);
				// is_reply chooses between banning a single reply, matched by id, and banning the
				// topic as a whole.
				if (isban) {
					boolean isReply = mIntent.getBooleanExtra(
							"is_reply", false); // 禁止回复消息
					if (isReply) {
						String replyId = mIntent
								.getStringExtra("reply_id");
						if (!TextUtils.isEmpty(replyId)) {
							for (ReplyBean temp : replies) {
								if (replyId.equals(temp.id)) {
									temp.isBan = true;
									break;
								}
							}
						}
					} else {
						topic.isBan = true;
					}
				}
			} else if ("action_topic_add_reply".equals(action)) {
				handleReplyResult(mIntent);
			} else if("action_topic_reply_somebody".equals(action)){//回复他人
				handleReplyResult(mIntent);
			}
		}
	};

	private void openReplyPage() {
		if (topic == null) {
			Misc.showToast(R.string.forum_topic_1);
			return;
		}
		TopicTurnToOtherPage.turnToTopicReplyPage(this, isMainpageSister, topicId,
				topic.groupId, topic.groupIdentity, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with result code 8 starts a list refresh on the UI thread; every result
		// is also passed on to the Weibo SSO helper.
		if(requestCode == 1 && resultCode == 8){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listView.setRefreshing();
				}
			});
		}
		WeiboSsoHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered first, so no broadcast can touch replies after it is set to
		// null below.
		unregisterReceiver(actionReceiver);
		itemClickListener = null;
		emptyAdapter = null;
		replies = null;
		pendingReplyIds = null;
		DrawableCache.getInstance().clear();
		Misc.recycleView(headerView);
		// The order preference goes back to "1" here and in finish().
		Prefs.put("key_forum_reply_order_v2", "1");
	}

	@Override
	public void finish() {
		// Result 5 is set only after a matching group-join broadcast arrived while the screen was
		// opened from a group.
		if (shouldSetResult) {
			setResult(5);
		}
		WeiboSsoHelper.release();
		Prefs.put("key_forum_reply_order_v2", "1");
		super.finish();
	}

	/**
	 * Uses the drawable id mapped to the type in TopicBean's icon map when it is positive;
	 * otherwise it clears the image's background.
	 */
	public static void setVIcon(Context context, ImageView imageView, int type) {// 显示V标识
		if (TopicBean.getVIconMap().containsKey(type)
				&& TopicBean.getVIconMap().get(type) > 0) {
			imageView.setBackgroundResource(TopicBean.getVIconMap()
					.get(type));
		} else {
			imageView.setBackgroundDrawable(null);
		}
	}

	private void scrollToReply() {
		// Scrolls to the first row after the header views, one row lower when a promotion row is
		// present, but only when the adapter has more than one row.
		int count = listView.getRefreshableView().getAdapter().getCount();
		int index = listView.getRefreshableView().getHeaderViewsCount();
		if (hasAdRow) {
			index += 1;
		}
		if (count > 1) {
			listView.getRefreshableView().setSelectionFromTop(index, 0);
		}
	}

	private void shareTopic(String image) { // 分享帖子
		if (topic != null) {
			Intent intent = new Intent();
			intent.setClass(this, SharePopMenu.class);
			// Content is cut to 100 characters and the title to 30, with a fallback title when the
			// title is empty. When the topic has pictures, the first one's original picture plus a
			// size suffix replaces the image argument.
			String content = topic.content;
			String url = topic.shareUrl;
			if (TextUtils.isEmpty(url)) {
				url = "http://share.example";
			}
			intent.putExtra("imgpath", "");
			intent.putExtra("content", StringUtils.truncate(content, 100));
			intent.putExtra("isAddNum", "isAddNum");
			if (TextUtils.isEmpty(topic.title)) {
				intent.putExtra("shareTitle", "好孕妈");
			} else {
				intent.putExtra("shareTitle", StringUtils.truncate(topic.title, 30));
			}
			String imgpath = image;
			if (topic.pictures != null && topic.pictures.size() > 0)  {
				imgpath = topic.pictures.get(0).originalPic + "@100w_100h_1e_1c_80Q.jpg";
			}
			intent.putExtra("source", "topicDetail");
			intent.putExtra("shareUrl", url);
			intent.putExtra("wbTitle", topic.title);
			intent.putExtra("wbUrl", url);
			intent.putExtra("wbImgpath", imgpath);
			// Started with request code 0; onActivityResult only acts on request code 1 itself,
			// and passes every result to the Weibo helper.
			startForResult(intent, 0);
		}
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// Later getIntent() calls see the new extras, but initData is not run again, so the list
		// keeps the topic it already loaded.
		setIntent(newIntent);
	}
}
