/*
 * Abstract base for topic detail screens: it reads the launch extras, logs a page event, builds
 * the pull-to-refresh reply list with a topic header, then hands off to subclass hooks for loading
 * the topic, receiver registration and bar colors. Taps on reply rows are mapped back into the
 * shared replies list. Ad rows open a deeplink or web page, and ordinary replies open
 * ReplyTopicActivity. buildMenu fills the shared actionMenu from a pipe-delimited operations
 * string, and the topic header offers a long-press dialog that copies the title. The fields topic,
 * replies, refreshList and loadingView are shared between these paths and the subclasses.
 */
package com.obnolio.dayima.v2.activity.topic.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.topic.ReplyTopicActivity;
import com.obnolio.dayima.v2.activity.topic.model.TopicPost;
import com.obnolio.dayima.v2.activity.topic.views.TopicOfDetailInfo;
import com.obnolio.dayima.v2.ad.AdLauncher;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.model.forum.NoDataAdapter;
import com.obnolio.dayima.v2.model.forum.TopicContentAdapter;
import com.obnolio.dayima.v2.model.impl.AdBean;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.AdBigViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.ReplyItemRenderer;
import com.obnolio.dayima.v2.provider.impl.view.TopicRelationProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicReplyTitleViewProvider;
import com.obnolio.dayima.v2.util.exview.ActionPopupWindow;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.dayima.v2.view.selfview.ForumBottomView;
import com.obnolio.libcore.config.AppConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTopicDetailAct extends Base {

	protected BroadcastReceiver topicReceiver;
	protected TopicOfDetailInfo topicDetailInfo;
	protected ForumBottomView bottomView;
	protected TopicPost topic;
	protected ActionPopupWindow actionMenu;
	protected PullToRefreshListView refreshList;
	protected String topicId;
	/**
	 * Handles a tap on a list row, but does nothing past a notice until a subclass has set topic.
	 */
	protected AdapterView.OnItemClickListener onReplyItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int realPosition, long id) {
			if (topic == null) {
				MiscUtils.logResource(R.string.forum_topic_1);
				return;
			}
			Intent i = new Intent(getContext(), ReplyTopicActivity.class);
			// ListView positions count header rows, so they are subtracted before indexing
			// replies; for example, with 2 headers a tap at realPosition 2 gives index 0, the
			// first reply.
			final int position = realPosition - refreshList.getRefreshableView().getHeaderViewsCount();
			// Header taps give a negative index and footer taps an index at or past size, so both
			// are ignored here.
			if (replies != null && position > -1 && position < replies.size()) {
				ViewStateProvider provider = replies.get(position);
				// Entries are typed as ViewStateProvider and are dispatched by their runtime
				// class: ad rows first, then ordinary replies.
				if (provider instanceof AdBean) {
					AdBean adBean = (AdBean) provider;
					// Only ads flagged with 1 react to a tap; any other ad row does nothing.
					if (adBean.isAd == 1) {
						// A deeplink is tried first by copying the bean's link and tracking fields
						// into an Advert; only if AdLauncher reports the click as handled does the
						// method stop here.
						if (!TextUtils.isEmpty(adBean.deeplink)) {
							Advert advert = Advert.obtain("");
							advert.setLinkurl(adBean.linkUrl);
							advert.deeplink = adBean.deeplink;
							advert.dp_trackers = adBean.dp_trackers;
							advert.dpAdType = adBean.dpAdType;
							advert.packageName = adBean.packageName;
							if (AdLauncher.handleAdClick(advert, view.getContext())) {
								return;
							}
						}

						// Fallback when there is no deeplink or it was not handled: open linkUrl
						// through the web activity's implicit action in a new task.
						Intent intent = new Intent();
						intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra("banner_id", "-1");
						intent.putExtra("tag_url", adBean.linkUrl);
						intent.putExtra("com.obnolio.dayima.action.from_type", "");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MiscUtils.startNewTask(intent);
					}

				} else if (provider instanceof ReplyBean) {

					ReplyBean replyBean = (ReplyBean) provider;
					// Reply rows whose replyType is 2 are not tappable.
					if (replyBean == null || 2 == replyBean.replyType) {
						return;
					}

					// These extras tell ReplyTopicActivity to reply to this reply inside the
					// group, naming the author, floor and reply id.
					i.putExtra("is_reply_topic", false);
					i.putExtra("is_in_group", true);
					i.putExtra("group_id", topic.category);
					i.putExtra("topic_id", topicId);
					i.putExtra("reply_who", replyBean.nick);

					String floor = replyBean.floor;
					// The floor extra is sent only when the floor is neither null nor empty.
					if (floor != null && !floor.equals("")) {
						i.putExtra("forum_reply_floor", floor);
					}
					i.putExtra("reply_id", replyBean.id);

					startActivity(i);
				}
			}
		}
	};

	/**
	 * Created lazily on the first header long-press and reused after that.
	 */
	private MessageDialog moreDialog = null;
	/**
	 * The single placeholder row returned by the adapter set in initHeaderAndList; hideHeaderView
	 * hides it and sets this back to null.
	 */
	protected View loadingView = null;
	protected TopicListAdapter provider = null;
	/**
	 * Filled in initHeaderAndList with four row provider classes: big ad, reply title, reply item
	 * and topic relation.
	 */
	protected List<Class<? extends ItemProvider>> viewClasses = null;
	protected NoDataAdapter noDataAdapter = new NoDataAdapter(MiscUtils.getStringResource(R.string.other_1075));
	/**
	 * Backing list for the rows; the click listener indexes it after removing the header offset.
	 */
	protected List<ReplyBean> replies = new ArrayList<ReplyBean>();
	protected List<String> replyIds = new ArrayList<>();
	/**
	 * Set only when the intent carries reply_id and message_center_toforum together.
	 */
	protected String targetReplyId = null; // 消息中心回复进来使用
	protected String forumGroupCategory = null;
	protected boolean isLoaded = false;
	protected boolean isRefreshing = false;
	protected boolean isEnabled = false;
	/**
	 * True whenever a from_where extra is present, whatever its value.
	 */
	protected boolean fromWhere = false;
	protected boolean fromMessageCenter = false; // 消息中心回复进来
	protected boolean isFromGroup = false; // 是否从小组来

	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras must be read first, because the tracking call below uses topicId, converted
		// to a long with -1 as its fallback.
		readIntentExtras();
        //统计
        PageTracker.getInstance().trackEvent(MiscUtils.parseLongOr((Object) topicId, -1L), new String[]{"TopicListActivity", PageTracker.TrackEvent.APP_FORUM_TOPICNUM.toKey()});


		// Runs before initAll so that refreshList and topicDetailInfo already exist when the
		// subclass hooks run.
		initHeaderAndList();
		initAll();
	}

	/**
	 * Order matters: initTopic runs first, so a topicReceiver it assigns is there to be
	 * registered, and the action bar color is set last.
	 */
	protected void initAll() {
		initTopic();
		registerActionReceivers();
		updateActionBarColor();
	}

	@SuppressWarnings("deprecation")
	protected void hideHeaderView() {
		// Clearing loadingView makes repeated calls do nothing; invalidate redraws the list
		// without the placeholder.
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
			loadingView = null;
			refreshList.getRefreshableView().invalidate();
		}
	}

	protected abstract void updateStatusBarColor();

	protected abstract void initTopic();

	/**
	 * Updates the status bar color every time, but registers the receiver for the seven topic
	 * actions only if a subclass has already set topicReceiver.
	 */
	protected void registerActionReceivers() {
		updateStatusBarColor();
		if (topicReceiver != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action_is_top");
			intentFilter.addAction("action_is_ban");
			intentFilter.addAction("action_delete_topic");
			intentFilter.addAction("action_topic_add_reply");
			intentFilter.addAction("action_delete_topic_reply");
			intentFilter.addAction("action_topic_reply_somebody");
			intentFilter.addAction("action_add_group_success");
			registerReceiver(topicReceiver, intentFilter);
		}
	}

	protected abstract void updateActionBarColor();

	/**
	 * 组建弹出菜单
	 * 
	 * @param operations
	 */
	protected void buildMenu(String operations, String uid) {
		// isOwn is true only when uid is non-empty and equals the stored user_id. With no
		// operations the menu offers delete to the owner and report to everyone else. Tokens are
		// matched with their pipes, so "|1|" cannot match inside "|10|". For example, "|1|5|3|"
		// gives report, delete and set-essence items. Any string without the |1| token falls to
		// the last branch, which behaves like the empty case.
		String user_id = PrefsHelper.getString("user_id");
		boolean isOwn = false;
		if (!TextUtils.isEmpty(uid)) {
			isOwn = uid.equals(user_id);
		}
		if (TextUtils.isEmpty(operations)) {
			if (isOwn) {
				actionMenu.truncateItems(4);
				ActionItem item = new ActionItem("删除帖子");
				item.type = ActionItem.ActionType.DELETETOPIC;
				item.iconRes = R.drawable.community_topic_delete;
				actionMenu.addItem(item);
			} else {
				// 没有操作的时候默认显示为举报
				ActionItem item = new ActionItem("举报");
				item.iconRes = R.drawable.community_topic_report;
				item.type = ActionItem.ActionType.REPORT;
				actionMenu.addItem(item);
			}
		} else if (operations.contains("|1|")) {
			actionMenu.truncateItems(4);

			// 默认显示举报
			ActionItem item = new ActionItem("举报");
			item.iconRes = R.drawable.community_topic_report;
			item.type = ActionItem.ActionType.REPORT;
			actionMenu.addItem(item);

			// 是否可删除帖子
			if (operations.contains("|5|")) {
				item = new ActionItem("删除帖子");
				item.type = ActionItem.ActionType.DELETETOPIC;
				item.iconRes = R.drawable.community_topic_delete;
				actionMenu.addItem(item);
			}

			// 是否加精华
			if (operations.contains("|3|")) {
				item = new ActionItem("加为精华");
				item.type = ActionItem.ActionType.SETESS;
				item.iconRes = R.drawable.community_topic_jing;
				actionMenu.addItem(item);
			} else if (operations.contains("|4|")) {
				item = new ActionItem("取消精华");
				item.type = ActionItem.ActionType.CANCLESETESS;
				item.iconRes = R.drawable.community_topic_jing_cancel;
				actionMenu.addItem(item);
			}

			// 是否顶置帖子
			if (operations.contains("|6|")) {

				item = new ActionItem("小组置顶");
				item.type = ActionItem.ActionType.SETTOP;
				item.iconRes = R.drawable.community_topic_top;
				actionMenu.addItem(item);

			} else if (operations.contains("|7|")) {

				item = new ActionItem("取消置顶");
				item.type = ActionItem.ActionType.CANCLESETTOP;
				item.iconRes = R.drawable.community_topic_top_cancel;
				actionMenu.addItem(item);

			}

			// 转移主题
			if (operations.contains("|8|")) {
				item = new ActionItem("转移小组");
				item.iconRes = R.drawable.community_topic_transfer_btn;
				item.type = ActionItem.ActionType.TRANSFER;
				actionMenu.addItem(item);
			}

		} else {
			if (isOwn) {
				actionMenu.truncateItems(4);
				ActionItem item = new ActionItem("删除帖子");
				item.type = ActionItem.ActionType.DELETETOPIC;
				item.iconRes = R.drawable.community_topic_delete;
				actionMenu.addItem(item);
			} else {
				actionMenu.truncateItems(4);
				ActionItem item = new ActionItem("举报");
				item.iconRes = R.drawable.community_topic_report;
				item.type = ActionItem.ActionType.REPORT;
				actionMenu.addItem(item);
			}
		}
	}

	/**
	 * 帖子顶置或取消顶置后的结果处理
	 * 
	 * @param isTop
	 */
	protected void onTopicOrderResult(boolean isTop, String message) {
		// fromMessageCenter is cleared on every result, but the prompt with the server message
		// appears only when isTop is true.
		fromMessageCenter = false;
		if (isTop) {
			MiscUtils.logMessage(MiscUtils.getStringResource(R.string.topic_order_prompt) + message);
		}
	}

	private void readIntentExtras() {

		topicId = this.getIntent().getStringExtra("topic_id");

		// fromMessageCenter must be set before the reply_id check below, because the target reply
		// is read only for launches from the message center.
		if (this.getIntent().hasExtra("message_center_toforum")) {
			fromMessageCenter = true;
		}

		if (this.getIntent().hasExtra("from_where")) {
			fromWhere = true;
		}

		if (this.getIntent().hasExtra("reply_id") && fromMessageCenter) {
			targetReplyId = this.getIntent().getStringExtra("reply_id");
		}

		// Defaults to false when the extra is missing.
		isFromGroup = this.getIntent().getBooleanExtra("is_from_group", false);

		if (this.getIntent().hasExtra("forum_group_category")) {
			forumGroupCategory = this.getIntent().getStringExtra("forum_group_category");
		}
	}

	/**
	 * The list can load from both ends. Fast scroll follows the stored preference, and the
	 * selector is made transparent. The header is added before setAdapter, because older ListView
	 * versions reject addHeaderView after an adapter is set.
	 */
	@SuppressWarnings("deprecation")
	private void initHeaderAndList() {
		View headerView = MiscUtils.inflateView(R.layout.topic_detail_header_info);
		topicDetailInfo = (TopicOfDetailInfo) headerView.findViewById(R.id.topic_detail_info);
		refreshList = (PullToRefreshListView) this.findViewById(R.id.group_topic_detail_replies);
		refreshList.setMode(PullToRefreshBase.Mode.BOTH);
		refreshList.getRefreshableView().setFastScrollEnabled(!PrefsHelper.getBoolean(AppConfig.FAST_SCROLL_DISABLED));
		refreshList.getRefreshableView().setSelector(android.R.color.transparent);
		refreshList.setSkinBackGroud(null);

		refreshList.getRefreshableView().addHeaderView(headerView);

		// Placeholder adapter that builds its row once from super.getView and returns that same
		// cached view for every position until hideHeaderView clears it.
		refreshList.setAdapter(new TopicContentAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (loadingView == null) {
					loadingView = super.getView(position, convertView, parent);
				}
				return loadingView;
			}

		});

		viewClasses = new ArrayList<>();
		viewClasses.add(AdBigViewProvider.class);
		viewClasses.add(TopicReplyTitleViewProvider.class);
		viewClasses.add(ReplyItemRenderer.class);
		viewClasses.add(TopicRelationProvider.class);

		// Long-pressing the topic header offers to copy the topic title. It returns true to
		// consume the press only when the dialog is shown.
		topicDetailInfo.setHeaderViewLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (topic == null) {
					MiscUtils.logResource(R.string.forum_topic_1);
					return false;
				}
				if (moreDialog == null) {
					moreDialog = new MessageDialog(MiscUtils.getStringResource(R.string.dialog_title_27), MiscUtils.getStringResource(R.string.other_1041),
							new DialogListener() {

						@Override
						public void onCancel() {
						}

						@Override
						public void onConfirm() {
							// topic is read when the user confirms, not when the dialog was built,
							// so the title copied is the current one.
							String copyStr = topic.forumTitle;
							// This is the deprecated android.text ClipboardManager, which is why
							// the enclosing method suppresses deprecation warnings.
							ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clip.setText(copyStr);
							Base.postToUi(MiscUtils.getStringResource(R.string.other_1042));
							moreDialog.dismiss();
						}

						@Override
						public void onDismiss() {
						}

						@Override
						public View getContentView() {
							return null;
						}
					}, 2);
				}
				moreDialog.show();
				return true;
			}
		});

	}

}
