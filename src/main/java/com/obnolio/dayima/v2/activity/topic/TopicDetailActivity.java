/*
 * Shows one forum topic and its replies in a pull-to-refresh list, fed by a TopicDetailLoader
 * whose ResultCallback stores the topic and rebuilds the shared replies list. onCreate saves the
 * reply order "2", builds the loader and the action menu, then starts the first load. Each
 * successful result is merged through replyCache and fillReplyList before the list adapter is
 * swapped in. A broadcast receiver and an EventBus subscription apply outside changes (deletes,
 * bans, new replies, refresh requests) to the same list, and ids of locally inserted replies sit
 * in replyIds until the next load drops them. The bottom bar handles replying, the dark/normal
 * skin toggle and favoriting through an async API call.
 */
package com.obnolio.dayima.v2.activity.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.a.DataCallback;
import com.obnolio.controller.weibo.WeiboSsoHelper;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.forum.LoginLauncher;
import com.obnolio.dayima.v2.activity.forum.TransferGroupActivity;
import com.obnolio.dayima.v2.activity.menu.MenuState;
import com.obnolio.dayima.v2.activity.menu.ShareIntent;
import com.obnolio.dayima.v2.activity.topic.base.BaseTopicDetailAct;
import com.obnolio.dayima.v2.activity.topic.model.TopicDetailLoader;
import com.obnolio.dayima.v2.activity.topic.model.TopicPost;
import com.obnolio.dayima.v2.activity.topic.model.TopicTag;
import com.obnolio.dayima.v2.activity.topic.logic.TopicActions;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.impl.AdBean;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.util.exview.ActionPopupWindow;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.dayima.v2.view.selfview.ForumBottomView;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情
 */
public class TopicDetailActivity extends BaseTopicDetailAct {
	// 获取帖子的加载对象
	private TopicDetailLoader topicLoader;
	/**
	 * True when the next loader result should replace the list (first load, pull-down or re-sort).
	 * False when it is a further page to append.
	 */
	private boolean isRefreshing2 = true;
	/**
	 * True while noDataAdapter is attached, so setReplyAdapter knows it must attach the real
	 * adapter again.
	 */
	private boolean isEmptyShown = true;
	/**
	 * Reply groups keyed 1 to 3 come from topicLoader.getReplyList, and key 4 holds the latest
	 * page of loaded replies. fillReplyList concatenates them in that key order.
	 */
	private SparseArray<List<ReplyBean>> replyCache = new SparseArray<List<ReplyBean>>();
	/**
	 * Set when the topic's content, tags or group change, so the action menu is rebuilt the next
	 * time the right button is tapped.
	 */
	private boolean isTopicModified = false;
	private PullToRefreshBase.OnRefreshListener2 refreshListener;
	/**
	 * Requests a jump to the first row after the list headers once the next successful load has
	 * been shown.
	 */
	private boolean isScrollToReply = false;
	/**
	 * Kept in a field so the dialog's onConfirm can dismiss the dialog that contains it.
	 */
	private MessageDialog loadingDialog5 = null;
	private ResultCallback<TopicPost> topicCallback = null;
	/**
	 * Number of rows taken by groups 1 to 3, which is where loaded page data starts. For example,
	 * groups of 2, 3 and 0 replies give 5, and new topic replies are inserted at that index.
	 */
	private int replyInsertIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.other_10005));
		// Every opening of the page resets the stored reply order to "2", the value the menu
		// treats as oldest-first.
		PrefsHelper.put("key_forum_reply_order_v2", "2");
		readIntentExtras();
		// Subscribes to TopicTag events; onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	/**
	 * The callback must exist before the loader is built, because the loader takes it in its
	 * constructor. The menu must exist before the right-button listener can show it.
	 */
	private void readIntentExtras() {
		initLoadCallback();
		topicLoader = new TopicDetailLoader(topicCallback, topicId,
				targetReplyId);
		// 设置主题来源
		topicLoader.setTopicFrom(forumGroupCategory);
		initMenuItems();
		setRightButtonSkin("topic_menu_btn_select");
		setRightButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != topic) {
					// The menu is rebuilt from "|content|tags|" only after a change, so repeated
					// taps reuse the same popup.
					if (isTopicModified) {
						StringBuilder param = new StringBuilder("|")
								.append(topic.content).append("|")
								.append(topic.tags).append("|");
						buildMenu(param.toString(), topic.topicId);
						isTopicModified = false;
					}
					actionMenu.showAtAnchor(v);
					setRightButtonSelected(0, true);
				} else {
					// The topic has not loaded yet, so there is nothing to show a menu for.
					MiscUtils.logResourceDetail(R.string.forum_topic_1);
				}
			}
		});
		// Starts the first load. The result arrives in topicCallback.
		topicLoader.refreshWithSource();
	}

	/**
	 * With showException true, the list shows the empty-state adapter and loses its click
	 * listener. Otherwise the reply adapter is created once and re-attached only when the empty
	 * adapter was showing. This avoids resetting the adapter on every load.
	 */
	private void setReplyAdapter(boolean showException) {
		if (showException) {
			isEmptyShown = true;
			refreshList.setAdapter(noDataAdapter);
			refreshList.setOnClickListener(null);
		} else {
			// The first call creates the adapter over the shared replies list, so later calls only
			// need notifyDataSetChanged.
			if (provider == null) {
				provider = new TopicListAdapter(TopicDetailActivity.this,
						replies, viewClasses);
				refreshList.setAdapter(provider);
				isEmptyShown = false;
				((ListView) refreshList.getRefreshableView())
						.setOnItemClickListener(onReplyItemClickListener);
			} else {
				if (isEmptyShown) {
					isEmptyShown = false;// 防止重复
					refreshList.setAdapter(provider);
					((ListView) refreshList.getRefreshableView())
							.setOnItemClickListener(onReplyItemClickListener);
				}
			}
		}

	}

	/**
	 * 重新加载topic回复列表(下拉刷新)
	 */
	private void initHeaderAndList() {
		// Marks the next result as a full replace. replyIds is cleared because the reload brings
		// back the server's own copies of any local replies. The reload is then started by putting
		// the list into its pull-from-start refreshing state.
		isRefreshing2 = true;
		replyIds.clear();
		refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshList.setRefreshing(true);
	}

	/**
	 * 移除本地临时添加的回复
	 */
	private void removeDeletedReplies() {
		// Drops replies whose ids were recorded in replyIds when they were inserted locally, so a
		// fresh load holding the same replies does not show them twice. Replies with an empty id
		// are never removed. The adapter is notified only when at least one row went away.
		boolean dataChanged = false;
		Iterator<ReplyBean> it = replies.iterator();
		while (it.hasNext()) {
			ReplyBean reply = it.next();
			String replyID = reply.id;
			if (!TextUtils.isEmpty(replyID) && replyIds.contains(replyID)) {
				it.remove();
				if (!dataChanged) {
					dataChanged = true;
				}
			}
		}
		replyIds.clear();
		if (provider != null && dataChanged) {
			provider.notifyDataSetChanged();
		}
	}

	/**
	 * Menu positions 0 to 3 are owner-only, newest, oldest and share. Position 4 and beyond are
	 * dispatched on the item's type. The order value is re-read from prefs on each tap, so taps
	 * always see the last saved sort.
	 */
	private void initMenuItems() {
		ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
		ActionItem item = new ActionItem("只看楼主");
		item.iconRes = R.drawable.community_topic_louzhu;
		actionItems.add(item);
		ActionItem item2 = new ActionItem("最新回复");
		item2.iconRes = R.drawable.community_topic_view_xin;
		actionItems.add(item2);
		ActionItem item3 = new ActionItem("最旧回复");
		item3.iconRes = R.drawable.community_topic_view_jiu;
		actionItems.add(item3);
		ActionItem item4 = new ActionItem("分享");
		item4.iconRes = R.drawable.community_topic_share;
		actionItems.add(item4);
		ActionItem item5 = new ActionItem("举报");
		item5.iconRes = R.drawable.community_topic_report;
		item5.type = ActionItem.ActionType.REPORT;
		actionItems.add(item5);
		actionMenu = new ActionPopupWindow(getContext(), actionItems);
		actionMenu
				.setOnActionClickListener(new ActionPopupWindow.OnActionClickListener() {
					@Override
					public void onActionClick(ActionItem actionItem, int position) {
						String order = PrefsHelper.getString("key_forum_reply_order_v2");
						boolean isLatest = "1".equals(order);
						boolean isNewest = "2".equals(order);
						if (0 == position) {// 只看楼主
							// Switching to owner-only ("3") happens only from "1" or "2". Any
							// other stored value, including "3" itself, only shows a message.
							if (isLatest || isNewest) {
								isScrollToReply = true;
								PrefsHelper.put("key_forum_reply_order_v2", "3");
								topicLoader.setSortType("3");
								initHeaderAndList();
								MiscUtils
										.logMessage(MiscUtils
												.getStringResource(R.string.forum_alert_ower_reply));
								PageTracker
										.getInstance()
										.trackEvent(new String[] {
												getContext().getClass()
														.getSimpleName(),
												PageTracker.TrackEvent.FORUM_TOPIC_SORT_OWER
														.toKey() });
							} else {
								MiscUtils.logMessage("已经是只看楼主了~");
							}
						} else if (1 == position) {// 最新回复
							// Already newest-first ("1"), so the list is not reloaded and the
							// choice is handed to onTopicOrderResult. Otherwise the order is
							// saved, passed to the loader and the list reloads.
							if (isLatest) {
								onTopicOrderResult(
										isLatest,
										MiscUtils
												.getStringResource(R.string.forum_alert_new_reply));
							} else {
								isScrollToReply = true;
								PrefsHelper.put("key_forum_reply_order_v2", "1");
								topicLoader.setSortType("1");
								initHeaderAndList();
								MiscUtils
										.logMessage(MiscUtils
												.getStringResource(R.string.forum_alert_new_reply));
								PageTracker
										.getInstance()
										.trackEvent(new String[] {
												getContext().getClass()
														.getSimpleName(),
												PageTracker.TrackEvent.FORUM_TOPIC_SORT_LAST_REPLY
														.toKey() });
							}
						} else if (2 == position) {// 最旧回复
							// An unset order counts as oldest-first here, so "2" or empty skips
							// the reload. Since isLatest is false in both cases,
							// onTopicOrderResult receives true.
							if (isNewest || TextUtils.isEmpty(order)) {
								onTopicOrderResult(
										!isLatest,
										MiscUtils
												.getStringResource(R.string.forum_alert_old_reply));
							} else {
								isScrollToReply = true;
								PrefsHelper.put("key_forum_reply_order_v2", "2");
								topicLoader.setSortType("2");
								initHeaderAndList();
								MiscUtils
										.logMessage(MiscUtils
												.getStringResource(R.string.forum_alert_old_reply));
								PageTracker
										.getInstance()
										.trackEvent(new String[] {
												getContext().getClass()
														.getSimpleName(),
												PageTracker.TrackEvent.FORUM_TOPIC_SORT_FIRST_REPLY
														.toKey() });
							}
						} else if (3 == position) { // 分享
							if (null != topic) {
								shareTopic(null);
							}
						} else {
							if (null == topic) {
								return;
							}
							// Transfer opens the group picker with request code 134.
							// onActivityResult writes the picked group back into the topic.
							if (actionItem.type == ActionItem.ActionType.TRANSFER) {
								Intent intent = new Intent(
										TopicDetailActivity.this,
										TransferGroupActivity.class);
								intent.putExtra(
										"transfer_topic_id", topic.subject);
								intent.putExtra(
										"transfer_group_id", topic.category);
								intent.putExtra(
										"transfer_group_title", topic.body);
								startActivityForResult(intent, 134);
							} else {
								// Other action types go to TopicActions. A returned string
								// replaces the topic's tags and flags the menu for rebuilding.
								// Errors are ignored.
								TopicActions.applyTopicAction(actionItem.type,
										topicId, TopicDetailActivity.this,
										new DataCallback() {
											@Override
											public void onError(String errMsg) {
											}

											@Override
											public void onData(Object data) {
												applyTags((String) data);
											}

											public void applyTags(String tags) {
												topic.tags = tags;
												isTopicModified = true;
											}
										});
							}
						}
					}
				});
		// Clears the selected state that the right button got when the popup opened.
		actionMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setRightButtonSelected(0, false);
			}
		});
	}

	/**
	 * wbPath is the fallback image path for the share, replaced by the first topic picture plus a
	 * fixed suffix whenever the topic has pictures. Content is cut to 100 characters. The title is
	 * the author's nickname cut to 30 characters, or a fixed app title when the nickname is empty.
	 */
	private void shareTopic(String wbPath) {
		if (null != topic) {
			ShareIntent shareIntent = new ShareIntent(this);
			String content = topic.forumTitle;
			String link = topic.extra;
			if (TextUtils.isEmpty(link)) {
				link = "http://app.example";
			}
			shareIntent.setImgPath("");
			shareIntent.setContent(StringUtils.truncate(content, 100));
			shareIntent.setAddNumFlag("isAddNum");
			if (TextUtils.isEmpty(topic.userNickname)) {
				shareIntent.setShareTitle("示例应用");
			} else {
				shareIntent.setShareTitle(StringUtils.truncate(topic.userNickname, 30));
			}
			shareIntent.setSource("topicDetail");
			shareIntent.setShareUrl(link);

			shareIntent.setWbTitle(topic.userNickname);
			shareIntent.setWbUrl(link);
			if (topic.pictures != null && topic.pictures.size() > 0) {
				wbPath = topic.pictures.get(0).originalPic
						+ "@100w_100h_1e_1c_80Q.jpg";
			}
			shareIntent.setWbImgPath(wbPath);
			startForResult(shareIntent, 0);
			// Records share mode 2 and topic.subject parsed as a long, with 0 when parsing fails,
			// in MenuState's static fields.
			MenuState.mode = 2;
			MenuState.timeMillis = MiscUtils.parseLongOr(topic.subject, 0L);
		}
	}

	/**
	 * Builds topicReceiver, which applies topic broadcasts to this page. onDestroy unregisters it.
	 */
	@Override
	protected void updateStatusBarColor() {
		// 初始化广播接收者
		topicReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null || intent.getAction() == null) {
					return;
				}
				String topicID = intent.getStringExtra("current_topic_id");
				String ACTION = intent.getAction();

				// Broadcasts without a topic id, or for another topic, or arriving before the
				// topic loads, are dropped. The exception is action_add_group_success, which sets
				// isRefreshing when the page was opened from a group and then matches none of the
				// branches below.
				if (TextUtils.isEmpty(topicID) || null == topic
						|| !topicID.equals(topic.subject)) {
					if (!"action_add_group_success".equals(ACTION)) {
						return;
					}
					if (isFromGroup) {
						isRefreshing = true;
					}
				}
				if (ACTION.equals("action_is_top")) {
					topic.isFavorite = intent.getBooleanExtra("action_is_top",
							false);
				} else if (ACTION.equals("action_delete_topic")) {
					if (intent.getBooleanExtra("action_delete_topic", false)) {
						finish();
					}
				} else if (ACTION.equals("action_delete_topic_reply")) {
					if (intent.getBooleanExtra("action_delete_topic_reply",
							false)) {
						String replyId = intent.getStringExtra("reply_id");
						if (TextUtils.isEmpty(replyId)) {
							return;
						}
						// Only a reply with type 1 and the matching id is removed. With no match,
						// b stays null and the list is unchanged.
						ReplyBean b = null;
						for (ReplyBean reply : replies) {
							if (replyId.equals(reply.id)
									&& reply.replyType == 1) {
								b = reply;
								break;
							}
						}
						if (replies.contains(b)) {
							replies.remove(b);
							provider.notifyDataSetChanged();
						}
					}
				} else if (ACTION.equals("action_is_ban")) {
					// A ban marks the first reply with the given id, or locks the whole topic when
					// is_reply is false.
					if (intent.getBooleanExtra("action_is_ban", false)) {
						if (intent.getBooleanExtra("is_reply", false)) {
							String replyId = intent.getStringExtra("reply_id");
							if (TextUtils.isEmpty(replyId)) {
								return;
							}
							for (ReplyBean reply : replies) {
								if (replyId.equals(reply.id)) {
									reply.isBan = true;
									break;
								}
							}

						} else {
							topic.isLocked = true;
						}
					}
				} else if ("action_topic_add_reply".equals(ACTION)) {
					// A new reply to the topic also asks for a scroll to the replies. A reply to a
					// person is only inserted.
					isScrollToReply = true;
					handleReplyIntent(intent);
				} else if ("action_topic_reply_somebody".equals(ACTION)) {
					handleReplyIntent(intent);
				}
			}
		};
	}

	/**
	 * Creates the bottom action bar and pins it to the bottom of the root layout at full width.
	 */
	@Override
	protected void updateActionBarColor() {
		bottomView = new ForumBottomView(getContext(), null);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.topic_detail_root);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl.addView(bottomView, lp);
		bottomView.setListener(new ForumBottomView.OnBottomActionListener() {

			@Override
			public void onReplyClick() {
				if (null == topic) {
					MiscUtils.logResource(R.string.forum_topic_1);
				} else {
					if (PostUtil.isNickEmpty()) {
						LoginLauncher.openLogin();
					} else {
						TopicActions.startReplyTopic(TopicDetailActivity.this,
								false, topicId, topic.category, topic.content,
								null);
					}
				}
			}

			@Override
			public void onLightsClick() {
				// Toggles the stored forum skin between DARK and NORMAL. It updates the lights
				// icon, the reply bar, the title bar and its divider, calls refreshSkin, and logs
				// which way the toggle went.
				if (SkinResolver.getForumSkinStyle().equals(
						SkinResolver.SkinStyle.DARK.getStyleName())) {
					((ImageView) findViewById(R.id.ligths_iv))
							.setBackgroundResource(R.drawable.forum_close_normal);
					SkinResolver
							.saveSkinStyle(SkinResolver.SkinStyle.NORMAL);
					TopicDetailActivity.this
							.findViewById(R.id.forum_reply_ll)
							.setBackgroundResource(R.drawable.setborder_bg);
					TopicDetailActivity.this.findViewById(R.id.layout_title_bar)
							.setBackgroundColor(
									getResources().getColor(
											R.color.topic_bottom_menu_bg));
					TopicDetailActivity.this
							.findViewById(R.id.layout_title_bar_line)
							.setBackgroundColor(
									getResources().getColor(
											R.color.forum_divider_gray));
					refreshSkin();
					PageTracker
							.getInstance()
							.trackEvent(new String[] {
									TopicDetailActivity.this.getClass()
											.getSimpleName(),
									PageTracker.TrackEvent.APP_FORUM_OPEN_LIGHT.toKey() });
				} else {
					SkinResolver.saveSkinStyle(SkinResolver.SkinStyle.DARK);
					((ImageView) findViewById(R.id.ligths_iv))
							.setBackgroundResource(R.drawable.forum_close_pressed);
					TopicDetailActivity.this
							.findViewById(R.id.forum_reply_ll)
							.setBackgroundResource(R.drawable.setdark_border_bg);
					TopicDetailActivity.this.findViewById(R.id.layout_title_bar)
							.setBackgroundColor(
									getResources().getColor(
											R.color.forum_topic_header_bg));
					TopicDetailActivity.this
							.findViewById(R.id.layout_title_bar_line)
							.setBackgroundColor(
									getResources().getColor(
											R.color.dark_forum_divider_gray));
					refreshSkin();
					PageTracker
							.getInstance()
							.trackEvent(new String[] {
									TopicDetailActivity.this.getClass()
											.getSimpleName(),
									PageTracker.TrackEvent.APP_FORUM_CLOSE_LIGHT.toKey() });
				}
			}

			@Override
			public void onFavoriteClick() {
				// Users without a nickname are sent to login first. topic.isSticky serves as the
				// favorited flag here. isfav "1" adds and "0" removes, and the flag flips only
				// when the request succeeds.
				if (PostUtil.isNickEmpty()) {
					LoginLauncher.openLogin();
				} else {
					if (null != topic) {
						if (!topic.isSticky) {
							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							params.add(new BasicNameValuePair("topic_id",
									topicId));
							params.add(new BasicNameValuePair("isfav", "1"));
							ApiClient
									.getInstance()
									.requestAsync("topic@topic", "fav", params,
											new NetConfig.JsonCallback() {

												@Override
												public void onSuccess(
														JSONObject obj) {
													// Set only after the server confirms, so the bottom
													// bar never shows a state the request did not reach.
													topic.isSticky = true;
													bottomView
															.setFavorited(topic.isSticky);
													Base.postToUi(MiscUtils
															.getStringResource(R.string.other_1034));
												}

												@Override
												public void onError(
														JSONObject obj,
														ErrorInfo error) {
													Base.postToUi(MiscUtils
															.getStringResource(R.string.other_1069));
												}
											});
						} else {
							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							params.add(new BasicNameValuePair("topic_id",
									topicId));
							params.add(new BasicNameValuePair("isfav", "0"));
							ApiClient
									.getInstance()
									.requestAsync("topic@topic", "fav", params,
											new NetConfig.JsonCallback() {

												@Override
												public void onSuccess(
														JSONObject obj) {
													topic.isSticky = false;
													bottomView
															.setFavorited(topic.isSticky);
													Base.postToUi(MiscUtils
															.getStringResource(R.string.other_1033));
												}

												@Override
												public void onError(
														JSONObject obj,
														ErrorInfo error) {
													Base.postToUi(MiscUtils
															.getStringResource(R.string.other_1070));
												}
											});
						}
					}
				}
			}
		});
	}

	/**
	 * Item clicks stay off until setReplyAdapter attaches the reply adapter.
	 */
	@Override
	protected void initTopic() {
		((ListView) refreshList.getRefreshableView()).setOnItemClickListener(null);
		refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉时 触发此方法
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefreshing2 = true;
				topicLoader.reset();
			}

			// 上拉时 触发此方法
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The first pull-up after isEnabled was set reloads from the start and clears the
				// flag. Later pull-ups fetch the next page with isRefreshing2 false, so the result
				// is appended.
				if (isEnabled) {
					isRefreshing2 = true;
					isEnabled = false;
					topicLoader.reset();
				} else {
					isRefreshing2 = false;
					topicLoader.refresh();
				}
			}
		};

		refreshList.setOnRefreshListener(refreshListener);
		((ListView) refreshList.getRefreshableView())
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						if (null == topic) {
							MiscUtils
									.logResource(R.string.forum_topic_1);
							return false;
						}
						String title = MiscUtils
								.getStringResource(R.string.dialog_title_27);
						String msg = MiscUtils
								.getStringResource(R.string.other_1041);
						loadingDialog5 = new MessageDialog(title, msg,
								new DialogListener() {
									@Override
									public View getContentView() {
										return null;
									}

									@Override
									public void onCancel() {
									}

									@Override
									public void onConfirm() {
										String content = null;
										// Row 1 copies the topic text and row n (n ≥ 2) copies
										// replies[n - 2], so row 3 copies the second reply. Other
										// positions leave content null.
										if (1 == position) {
											content = topic.forumTitle;
										} else if (position > 1 && position - 2 < replies.size()) {
											content = replies
													.get(position - 2).content;
										}
										ClipboardManager cbm = (ClipboardManager) getSystemService(
												Context.CLIPBOARD_SERVICE);
										cbm.setText(content);
										Base.postToUi(MiscUtils
												.getStringResource(R.string.other_1042));
										loadingDialog5.dismiss();
									}

									@Override
									public void onDismiss() {
									}
								},
								2);
						loadingDialog5.show();
						return true;
					}
				});
	}

	/**
	 * Parses the reply JSON broadcast after a post. reply_topic true means a reply to the topic
	 * itself, otherwise it is a reply to another reply. Parse failures are only printed and leave
	 * the list unchanged.
	 */
	private void handleReplyIntent(Intent intent) {
		String result = intent.getStringExtra("reply_json_body");
		boolean isReplyTopic = intent.getBooleanExtra("reply_topic", false);
		if (isReplyTopic) {
			if (!TextUtils.isEmpty(result)) {
				try {
					// An index of -1 means the list is fully reloaded instead of the reply being
					// inserted.
					int replyIndex = getReplyIndex();
					if (replyIndex == -1) {
						// 直接刷新列表
						initHeaderAndList();
					} else {
						JSONObject js = new JSONObject(result);
						JSONObject json = js.getJSONObject("data");
						// The server timestamp is in milliseconds and is turned into seconds as a
						// string; 1500000000000 becomes "1500000000". The new reply goes in at
						// replyInsertIndex and its id goes into replyIds, so the next load removes
						// this local copy.
						String timestamp = "" + js.getLong("timestamp") / 1000;
						ReplyBean reply = topicLoader.parseReply(json,
								timestamp, 1);
						replyIds.add(reply.id);
						replies.add(replyInsertIndex, reply);
						setReplyAdapter(false);
						provider.notifyDataSetChanged();
						scrollToReply();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// The prefix from the intent is prepended to the reply text. The timestamp is passed
			// through as the raw string.
			String replyId = intent.getStringExtra("reply_id");
			String replyPrefix = intent.getStringExtra("reply_to_prefix");
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject js = new JSONObject(result);
					JSONObject json = js.getJSONObject("data");
					String timestamp = js.getString("timestamp");
					ReplyBean reply = topicLoader.parseReply(json, timestamp, 1);
					if (reply != null) {
						reply.content = replyPrefix + reply.content;
						int index = replyInsertIndex;
						int size = replies.size();
						// Inserts at the position of the replied-to reply, ignoring type 2 rows,
						// so the new reply appears just above it. For example, [A(7), B(9)] with
						// reply_id "9" becomes [A, new, B]. With no match it goes in at
						// replyInsertIndex.
						for (int i = 0; i < size; i++) {
							ReplyBean r = replies.get(i);
							if (r.replyType != 2 && !TextUtils.isEmpty(r.id)
									&& r.id.equals(replyId)) {
								index = i;
								break;
							}
						}
						replyIds.add(reply.id);
						replies.add(index, reply);
						setReplyAdapter(false);
						provider.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Scrolls so the first row after the list headers is at the top. One more row is skipped when
	 * isLoaded is set; with 1 header that gives position 2. Nothing happens when the adapter has
	 * one row or fewer.
	 */
	private void scrollToReply() {
		int adSize = ((ListView) refreshList.getRefreshableView()).getAdapter()
				.getCount();
		int headSize = ((ListView) refreshList.getRefreshableView())
				.getHeaderViewsCount();
		if (isLoaded) {
			headSize++;
		}
		if (adSize > 1) {
			((ListView) refreshList.getRefreshableView()).setSelectionFromTop(
					headSize, 0);
		}
	}

	private int getReplyIndex() {
		return -1;
	}

	/**
	 * Same as the bottom bar's reply action without the nickname check. The load callback calls it
	 * once when fromWhere is set.
	 */
	private void openTopicAction() {
		if (null == topic) {
			MiscUtils.logResource(R.string.forum_topic_1);
			return;
		} else {
			TopicActions.startReplyTopic(this, false, topicId, topic.category,
					topic.content, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 with result 8 restarts the list refresh on the UI thread.
		if (requestCode == 1 && resultCode == 8) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshList.setRefreshing();
				}
			});
		} else if (134 == requestCode && 120 == resultCode && data != null) {
			// Applies the group picked in TransferGroupActivity to the topic, marks the menu for
			// rebuilding and updates the header's origin line. Every result, whatever its code, is
			// then passed on to the SSO helper.
			String newTag = data.getStringExtra("transfer_group_identify");
			String rightTabId = data.getStringExtra("transfer_group_id");
			String rightTabName = data.getStringExtra("transfer_group_title");
			String newContent = data.getStringExtra("current_user_identity");
			String userHonor = data.getStringExtra("userHonor");
			topic.content = newContent;
			topic.tags = newTag;
			topic.source = userHonor;
			topic.body = rightTabName;
			topic.category = rightTabId;
			isTopicModified = true;
			topicDetailInfo.setTopicFrom(true, rightTabName,
					topic.source);
		}
		WeiboSsoHelper.getInstance(this).onActivityResult(requestCode,
				resultCode, data);
	}

	/**
	 * invalidateViews redraws the visible rows so they pick up the newly saved skin without a
	 * reload.
	 */
	@Override
	protected void refreshSkin() {
		super.refreshSkin();
		if (null != topicDetailInfo) {
			topicDetailInfo.applySkin();
		}
		if (null != refreshList) {
			((ListView) refreshList.getRefreshableView()).invalidateViews();
			refreshList.setSkinBackGroud(null);
		}
	}

	/**
	 * Pairs with the EventBus registration in onCreate and with the receiver built in
	 * updateStatusBarColor.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(topicReceiver);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Built once and reused for every load. The header is hidden and the pull state finished
	 * before any result code is checked, so the list never stays stuck in its refreshing state.
	 */
	private void initLoadCallback() {
		if (null == topicCallback) {
			topicCallback = new ResultCallback<TopicPost>() {
				@SuppressWarnings("unchecked")
				@Override
				public void onResult(TopicPost topic, Object data, int resultCode) {
					hideHeaderView();
					refreshList.onRefreshComplete();
					// Code 1001 is the path that stores the topic and rebuilds the list. Any other
					// code only shows a message when data is empty.
					if (resultCode == 1001) {
						if (topic != null) {
							TopicDetailActivity.this.topic = topic;
							if (null != TopicDetailActivity.this.topic) {
								StringBuilder param = new StringBuilder("|")
										.append(TopicDetailActivity.this.topic.content)
										.append("|")
										.append(TopicDetailActivity.this.topic.tags)
										.append("|");
								buildMenu(param.toString(),
										TopicDetailActivity.this.topic.topicId);
								topicDetailInfo.bindTopic(TopicDetailActivity.this.topic);
								bottomView.setFavorited(TopicDetailActivity.this.topic.isSticky);
							}
						}
						// fromWhere opens the reply screen once after the first successful load,
						// then stays false.
						if (fromWhere) {
							fromWhere = false;
							openTopicAction();
						}
						// An empty page during a refresh rebuilds the list from groups 1 to 3
						// only, and shows the empty adapter when those are also empty. An empty
						// page while paging means there is nothing more to load.
						if (data == null || ((List<ReplyBean>) data).size() == 0) {
							if (isRefreshing2) {
								replies.clear();
								replyCache.clear();
								fillReplyList();
								if (replies == null || replies.size() < 1) {
									setReplyAdapter(true);
								} else {
									setReplyAdapter(false);
									provider.notifyDataSetChanged();
								}
							} else {
								MiscUtils.logMessage(MiscUtils
										.getStringResource(R.string.public_load_finish));
							}
							return;
						}
						removeDeletedReplies();
						List<ReplyBean> list = (List<ReplyBean>) data;
						// The old key-4 list is captured before the cache is cleared and is
						// refilled in place with the new page. So key 4 always holds just the
						// latest page.
						List<ReplyBean> hotReply = replyCache.get(4);
						if (isRefreshing2) {
							replies.clear();
							replyCache.clear();
						}
						// Trace: during a refresh the cache holds only key 4 (size 1), so
						// fillReplyList re-adds groups 1 to 3 and then the page. While paging,
						// keys 1 to 4 remain (size ≥ 2), so only the new page is appended to the
						// existing replies.
						if (hotReply != null) {
							hotReply.clear();
							hotReply.addAll(list);
							replyCache.put(4, hotReply);
						} else {
							replyCache.put(4, list);
						}
						fillReplyList();
						refreshList.notifyAllOk();
						setReplyAdapter(false);
						provider.notifyDataSetChanged();
						// Arriving from the message center marks the first page-data row, at
						// replyInsertIndex, as replied-to and scrolls to it, once.
						if (fromMessageCenter) {
							fromMessageCenter = false;
							ReplyBean rpb=replies.get(replyInsertIndex);
							rpb.isOtherReplied=true;
							scrollToReply();
						}
						// Posted so the selection runs after the list has laid out the new rows.
						// The flag is cleared so later pages do not jump.
						if (isScrollToReply) {
							refreshList.post(new Runnable() {
								@Override
								public void run() {
									((ListView)refreshList.getRefreshableView()).requestFocusFromTouch();
									((ListView)refreshList.getRefreshableView()).setSelection(((ListView)refreshList.getRefreshableView()).getHeaderViewsCount());
								}
							});
							isScrollToReply = false;
						}
					} else if (data == null || TextUtils.isEmpty(data.toString())) {
						if (replies == null || replies.size() < 1) {
							MiscUtils
									.logMessage(MiscUtils
											.getStringResource(R.string.public_refresh_net_err));
						} else {
							MiscUtils.logResource(R.string.public_load_empty);
						}
					}
				}
			};
		}
	}

	/**
	 * Appends groups 1 to 3 and then the key-4 page to replies. replyInsertIndex is recomputed as
	 * the sum of the group sizes.
	 */
	private void fillReplyList() {
		List<ReplyBean> hotReply = replyCache.get(4);
		// The groups are read again only when the cache holds at most one key, which is the state
		// the load callback leaves after a refresh.
		if (replyCache.size() < 2) {
			replyInsertIndex = 0;
			List<ReplyBean> review = topicLoader.getReplyList(1);
			List<ReplyBean> master = topicLoader.getReplyList(2);
			List<ReplyBean> newReply = topicLoader.getReplyList(3);
			if (review != null) {
				replies.addAll(review);
				replyInsertIndex = replyInsertIndex + review.size();
				replyCache.put(1, review);
			}
			// Group 2 is skipped when an ad marked isAd 1 sits among the first six current
			// replies.
			if (master != null && !hasAdInTop()) {
				replies.addAll(master);
				replyInsertIndex = replyInsertIndex + master.size();
				replyCache.put(2, master);
			}
			if (newReply != null) {
				replies.addAll(newReply);
				replyInsertIndex = replyInsertIndex + newReply.size();
				replyCache.put(3, newReply);
			}
		}
		if (hotReply != null) {
			replies.addAll(hotReply);
		}
	}

	/**
	 * Scans at most the first six replies for an AdBean with isAd 1. A break leaves i below size.
	 * For example, with 3 replies and an ad at index 2, i ends at 2, not 3, so the result is true.
	 * An empty list gives false.
	 */
	private boolean hasAdInTop() {
		boolean hasAd = false;
		if (replies == null || replies.size() < 1) {
			return hasAd;
		}
		// The bound is min(replies.size(), 6), so only the first screenful of rows is checked.
		int size = 6;
		if (replies.size() > size) {
			size = 6;
		} else {
			size = replies.size();
		}
		int i = 0;
		for (; i < size; i++) {
			if (replies.get(i) instanceof AdBean
					&& ((AdBean) replies.get(i)).isAd == 1) {
				break;
			}
		}
		if (i != size) {
			hasAd = true;
		}
		return hasAd;
	}

	/**
	 * POSTING runs this on the thread that posted the event. Only the "refreshTopic" label reloads
	 * the list, and other labels are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEventMenuItemSelected(TopicTag event) {
		if (event != null) {
			if ("refreshTopic".equals(event.label)) {
				initHeaderAndList();
			}
		}
	}
}
