/*
 * Dispatches broadcast actions to app tasks. The notice action runs on a thread pool: it fetches
 * the user's notices, stores them in a local table inside one transaction, and counts reply-type
 * notices separately from the rest. It then posts up to two grouped status-bar notifications and
 * reports the stored ids back to the server. The other actions clear the settings cache, open the
 * login screen, relaunch the app through a blank activity, or register an IM message listener.
 * Notifications pass through notifyQueue, keyed by type, which popNotifyQueue drains under its
 * lock. All system calls use the application-wide context from getContext rather than the
 * receiver's own context.
 */
package com.obnolio.ubaby.service.lisa;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.context.HeadsUp;
import com.obnolio.controller.context.HeadsUpManager;
import com.obnolio.controller.utils.bitmap.BitmapUtils;
import com.obnolio.dayima.v2.model.notify.NoticeItem;
import com.obnolio.dayima.v2.model.notify.NoticeNotify;
import com.obnolio.dayima.v2.util.database.ForumDB;
import com.obnolio.im.ctrl.message.MessageListener;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.cache.load.BuildUtils;
import com.obnolio.libcore.config.SettingsConfig;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.protobuf.im.ConversationProtos.Conversation;
import com.obnolio.protobuf.im.MessageProtos.Message;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.message.MessageCenterActivity;
import com.obnolio.ubaby.activity.message.TurnToMessageActivity;
import com.obnolio.ubaby.activity.message.TurnToMessageActivity2;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.logic.chat.EMChatManager;
import com.obnolio.ubaby.logic.myservices.MyServices;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.receiver.NotificationBarManager;
import com.obnolio.ubaby.receiver.NotificationBarManager.TYPE;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceLogicReceiver extends BroadcastReceiver {

	public static final String ACTION_LOGIC_NOTICE = "com.obnolio.ubaby.logic.notice";
	public static final String ACTION_CLEAR_CACHE = "com.obnolio.ubaby.logic.clear";
	public static final String ACTION_EM_MESSAGE_NOTICE = "com.obnolio.ubaby.message.notice";
	public static final String MSG_RESET_MODULE_APP = "com.obnolio.ubaby.resetapp";

	/**
	 * Overwritten with the incoming intent at the start of every onReceive call.
	 */
	protected Intent pIntent;

	/**
	 * Comma-terminated list of the ids inserted during the current poll, e.g. "12,15,". It is
	 * reset before each request and after a failed transaction, and sent to the server only when
	 * non-empty.
	 */
	private String noticeIds = "";
	/**
	 * Holds at most one pending item per TYPE, because a later put for the same type replaces the
	 * earlier one. popNotifyQueue also locks this map while it iterates.
	 */
	private Map<NotificationBarManager.TYPE, NotifyItem> notifyQueue = Collections
			.synchronizedMap(new HashMap<NotificationBarManager.TYPE, NotifyItem>());
	private NotificationManager notificationManager = null;
	private boolean isBusy = false;
	/**
	 * Static, so registration happens once per process even though each broadcast may reach a new
	 * receiver instance.
	 */
	private static MessageListener mMessageListener = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		pIntent = intent;
		String action = intent.getAction();
		// Only the notice poll moves to another thread; every other action runs inline on the
		// broadcast thread.
		if (action.equals(ACTION_LOGIC_NOTICE)) {
			MyServices.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					updateNotice();
				}
			});
		} else if (action.equals(ACTION_CLEAR_CACHE)) {
			Settings.clearCache();
		} else if (action.equals("com.obnolio.ubaby.logic.register")) {
			Misc.alert("loginandreg");
			turnToSetInfo();
		} else if (action.equals(MSG_RESET_MODULE_APP)) {
			startAppByModule();
		} else if (action.equals(ACTION_EM_MESSAGE_NOTICE)) {
			updateEMMessage();
		}
	}

	/**
	 * 转入登录页面
	 */
	private void turnToSetInfo() {
		// The application context is not an activity, so the FLAG_ACTIVITY_NEW_TASK added below is
		// required for startActivity to succeed.
		Intent intent = new Intent(getContext(), LoginAndReg.class);
		intent.putExtra("login_page_show_reg", "");
		intent.putExtra("need_show_back_btn", true);
		intent.putExtra("login_page_source", "la");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	/**
	 * 向服务器获取提醒
	 */
	private void updateNotice() {
		// Anonymous users are never polled, so neither the notice level nor the stored notices
		// change for them.
		if (!User.isAnonymouse()) {
			/** 提醒 */
			checkNoticeNotify("all", 10);
		}
	}

	/**
	 * 检查我的提醒
	 */
	private void checkNoticeNotify(String type, int num) {
		// Keyed by notice id in server order, so a duplicate id collapses into one entry. Entries
		// are added even when the insert fails, so the key set can be larger than the set of
		// inserted ids.
		final LinkedHashMap<Integer, NoticeNotify> notifies = new LinkedHashMap<Integer, NoticeNotify>();
		ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		noticeIds = "";
		// The request carries no parameters. The callback runs asynchronously, after
		// checkNoticeNotify has already returned.
		PeriodAPI.getInstance().apiAsync("user@app", "mynotice", param, new BasicNetWork.JsonCallBack() {

			@Override
			public void onSuccess(JSONObject jsonObj) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				JSONArray data = jsonObj.getJSONArray("list");
				if (data == null) {
					return;
				}
				// The last id is saved before the list is examined, so it is stored even when the
				// list is empty.
				if (jsonObj.has("last_id")) {
					Settings.set("message_last_id", jsonObj.get("last_id"));
				}
				int size = data.length();
				int insertCount = 0;
				int repNum = 0;
				int noticeNum = 0;
				if (size > 0) {
					ForumDB forumDb = null;
					try {
						forumDb = new ForumDB("notification", ForumDB.WRITABLE);
						forumDb.beginTransaction();
						for (int i = 0; i < size; i++) {
							// The server's millisecond timestamp is stored in seconds, e.g.
							// 1500000000123 becomes 1500000000.
							long time = data.getJSONObject(i).getLong("dateline") / 1000;
							int readed = 0;// 默认设置成0
							int msgId = data.getJSONObject(i).getInt("id");
							JSONObject msg = data.getJSONObject(i);
							String noticeType = msg.getString("type");
							// Notices processed before a type "19" entry in the same loop are
							// still committed.
							if (noticeType.equals("19")) {
								// 遇到类型19时不再处理后续提醒
								break;
							}
							HashMap<String, String> cv = new HashMap<String, String>();
							cv.put("type", noticeType);
							cv.put("isread", "" + readed);
							cv.put("dateline", "" + time);
							cv.put("content", msg.getString("content"));
							cv.put("id", "" + msg.getInt("id"));

							NoticeNotify n = new NoticeNotify();
							n.fromJSON(msg);
							notifies.put(msg.getInt("id"), n);

							// Only rows with a positive insert result are counted. Types "1" and
							// "2" count as replies and all others as system notices, e.g. types 1,
							// 5, 2 give repNum 2, noticeNum 1 and insertCount 3.
							long l = forumDb.insert(cv);
							if (l > 0) {
								if (noticeType.equals("1") || noticeType.equals("2")) {
									repNum++;
								} else {
									noticeNum++;
								}
								insertCount++;
								// 已经提交成功的提醒
								noticeIds = noticeIds + msgId + ",";
							}
						}
						// Reached only when the loop ends normally, including through the type
						// "19" break.
						forumDb.setTransactionSuccessful();
					} catch (Exception e) {
						repNum = 0;
						noticeNum = 0;
						insertCount = 0;
						noticeIds = "";
					} finally {
						if (forumDb != null) {
							forumDb.endTransaction();
							forumDb.close();
						}
					}
					// The level is raised whenever the list is non-empty, even if every insert
					// failed. An empty list lowers it instead.
					UbabyLisaLocal.upperNoticeLevel(getContext());
					// Returning here also skips the acknowledgement below, so the server is not
					// told that these ids were pulled.
					if (Settings.getBoolean(SettingsConfig.KEY_BACKGROUND_NOTIFY_DISABLE)) {
						return;
					}
					// 提醒本地桌面
					String repNoticeMsg = "";
					String noticeNoticeMsg = "";

					ArrayList<Integer> tids = new ArrayList<Integer>();

					if (repNum > 0) {
						// The count is placed between two resource strings.
						repNoticeMsg = Misc.concat(Misc.getStrValue(R.string.text_concat_56), repNum,
								Misc.getStrValue(R.string.text_concat_99));
					}
					if (noticeNum > 0) {
						noticeNoticeMsg = Misc.concat(Misc.getStrValue(R.string.text_concat_56), noticeNum,
								Misc.getStrValue(R.string.text_concat_98));
					}
					String tickerContent = Misc.getStrValue(R.string.other_265);

					tids.addAll(notifies.keySet());

					// insertCount guards the posting; tids is always non-null at this point.
					if (tids != null && insertCount > 0) {
						// 提示中心提示
						if (repNum > 0) {
							Intent jumpIntent = new Intent();
							jumpIntent.putExtra("notifycation", "notifycation");
							jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							jumpIntent.setClass(getContext(), TurnToMessageActivity.class);
							// The message is passed as both ticker and title, and the shared
							// tickerContent becomes the notification body.
							pushNormalNotify(TYPE.TOPIC, repNoticeMsg, repNoticeMsg, tickerContent, jumpIntent);
						}
						// 系统提醒
						if (noticeNum > 0) {
							Intent jumpIntent = new Intent();
							jumpIntent.putExtra("notifycation", "notifycation");
							jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// System notices open a different activity from replies, so the two
							// PendingIntents do not collapse into one.
							jumpIntent.setClass(getContext(), TurnToMessageActivity2.class);
							pushNormalNotify(TYPE.MSG_NOTICE, noticeNoticeMsg, noticeNoticeMsg, tickerContent,
									jumpIntent);
						}
					}
				} else {
					UbabyLisaLocal.lowerNoticeLevel(getContext());
				}
				// Runs only on the success path that passed the settings check, or on the
				// empty-list path, where noticeIds is empty.
				if (noticeIds != null && noticeIds.length() > 0) {
					markNoticeHavePullSuccess(noticeIds);
				}
			}

			// Errors are ignored; the next poll simply issues a fresh request.
			@Override
			public void onError(JSONObject jsonObj, ApiModel errData) {

			}
		});
	}

	/**
	 * 告诉服务器这条提醒已经拉过了
	 * 
	 * @param ids
	 */
	private void markNoticeHavePullSuccess(String ids) {
		ArrayList<BasicNameValuePair> parm = new ArrayList<BasicNameValuePair>();

		// The ids are sent as built, trailing comma included.
		parm.add(new BasicNameValuePair("ids", ids));

		PeriodAPI.getInstance().apiAsync("user@app", "noticehasread", parm, new BasicNetWork.JsonCallBack() {

			@Override
			public void onSuccess(JSONObject jsonObj) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {

			}

			@Override
			public void onError(JSONObject jsonObj, ApiModel errData) {

			}
		});
	}

	/**
	 * Queues the item and drains the queue straight away. Only MSG_NOTICE intents get the extra
	 * "notice" flag.
	 */
	private void pushNormalNotify(TYPE type, CharSequence ticker, String title, CharSequence content, Intent intent) {
		NotifyItem item = new NotifyItem();
		item.type = type;
		item.ticker = ticker;
		item.title = title;
		item.content = content;
		if (type == TYPE.MSG_NOTICE) {
			intent.putExtra("notice", "notice");
		}
		item.intent = intent;
		notifyQueue.put(type, item);
		popNotifyQueue();
	}

	private NotificationManager getNotificationManager() {
		if (notificationManager == null) {
			String ns = Context.NOTIFICATION_SERVICE;
			notificationManager = (NotificationManager) this.getContext().getSystemService(ns);
		}
		return notificationManager;
	}

	private void setContent(Notification notification, CharSequence title, CharSequence content, Intent intent) {
		PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.defaults = Notification.FLAG_INSISTENT;
	}

	/**
	 * Cancels the SECRET notification, posts every queued item, and clears the queue, all under
	 * one lock. Items put by other threads meanwhile wait until the queue is cleared.
	 */
	private void popNotifyQueue() {
		synchronized (notifyQueue) {
			secrectNotifyHide();
			for (NotifyItem item : notifyQueue.values()) {
				item.doNotify();
			}
			notifyQueue.clear();
		}
	}

	private void mute(TYPE type) {
		mute(type.getId());
	}

	/**
	 * Cancels the notification with this id; any exception is printed rather than propagated.
	 */
	private void mute(int id) {
		try {
			getNotificationManager().cancel(id);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void secrectNotifyHide() {
		mute(TYPE.SECRET);
	}

	/**
	 * Snapshot of one notification waiting in notifyQueue.
	 */
	private class NotifyItem {
		TYPE type;
		CharSequence ticker;
		String title;
		CharSequence content;
		Intent intent;

		/**
		 * Every item uses request code 0 with FLAG_UPDATE_CURRENT. Intents that are equal under
		 * Intent.filterEquals therefore share one PendingIntent, and the latest extras win.
		 */
		public void doNotify() {
			intent.putExtra(ServiceLogicReceiver.TAG_FROM_NOTIFY, true);
			PendingIntent pi = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				Notification notification = buildNotification(Base.getInstance(), ticker, title, content.toString(), pi);
				// The type id is used as the notification id, so a new post replaces the previous
				// one of the same type.
				getNotificationManager().notify(type.getId(), notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Context getContext() {
		return ApplicationManager.getInstance();
	}

	/**
	 * Boolean extra marking an activity launch that came from a notification tap.
	 */
	private static final String TAG_FROM_NOTIFY = "FROM_NOTIFY";

	/**
	 * Relaunches through an implicit intent matched by action string and the default category, in
	 * a new task.
	 */
	private void startAppByModule() {
		Intent intent = new Intent();
		intent.setAction("com.obnolio.ubaby.activity.other.blankActivity");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("resetModel", "resetModel");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Misc.startActivity(intent);
	}

	/**
	 * Registers the listener only once, and only while the application instance exists. If IM is
	 * not logged in, it starts a login instead, and a later ACTION_EM_MESSAGE_NOTICE broadcast
	 * retries the registration.
	 */
	private void updateEMMessage() {
		// 添加IM相关
		if (mMessageListener == null && Base.getInstance() != null) {
			if (EMChatManager.getInstance().provideAuthService().isLogin()) {
				mMessageListener = new MessageListener() {

					@Override
					public void onRemoved(List<Message> arg0) {
					}

					@Override
					public void onAdded(List<Message> messages) {
						final long user_uid = Settings.getLong("user_id");
						boolean isRunning = Base.getInstance() != null && UbabyLisaLocal.isBackgroundRunning(Base
								.getInstance());
						if (messages != null && messages != null) {
							int size = messages.size();
							// isBusy makes a batch that arrives during a scan get skipped
							// entirely.
							if (size > 0 && !isBusy) {
								isBusy = true;
								for (int i = 0; i < size; i++) {
									Message result = messages.get(i);
									// Messages from the current user are ignored. For any other
									// message, while MessageCenterActivity is inactive,
									// cache_notify_count is set to 1 as a flag, not incremented.
									if (result != null && result.getSenderId() != user_uid) {
										if (!MessageCenterActivity.isActive) {
											Settings.set("cache_notify_count", 1);
										}
									}
								}
								isBusy = false;
							}
						}

					}
				};
				EMChatManager.getInstance().provideMessageService().addMessageListener(mMessageListener);
			} else {
				EMChatManager.getInstance().imAuthLogin();
			}
		}
	}

	/**
	 * The runnable waits one second and proceeds only while the app is in the background-running
	 * state. Tags 2, 3 and 4 post fixed texts; tag 1 computes an unread private-message count.
	 */
	private void createNotify(final Message mMessage) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (Base.getInstance() != null && UbabyLisaLocal.isBackgroundRunning(Base.getInstance())
						&& mMessage != null) {
					final int tag = mMessage.getConversationTag();
					if (tag == 2) {
						if (Settings.getBoolean(SettingsConfig.KEY_BACKGROUND_NOTIFY_DISABLE, true)) {
							createPushNotification(NotificationBarManager.TYPE.MSG_NOTICE, "你有新的系统通知", null);
						}
					} else if (tag == 3) {
						if (Settings.getBoolean(SettingsConfig.KEY_BACKGROUND_NOTIFY_DISABLE, true)) {
							createPushNotification(NotificationBarManager.TYPE.TOPIC, "你有新的回帖", null);
						}
					} else if (tag == 4) {
						if (Settings.getBoolean(SettingsConfig.KEY_BACKGROUND_NOTIFY_DISABLE, true)) {
							createPushNotification(NotificationBarManager.TYPE.TOPIC, "你有新的赞", null);
						}
					} else if (tag == 1) {
						if (!SettingsConfig.isInSleepTime() && Settings.getBoolean("im_notice_msg", true)) {
							EMChatManager.getInstance().provideConversationService()
									.getTotalUnreadCount(new Callback<Integer>() {

										@Override
										public void onSuccess(final Integer totalUnread) {
											EMChatManager.getInstance().provideConversationService()
													.listConversation(new Callback<List<Conversation>>() {

														@Override
														public void onSuccess(List<Conversation> conversations) {
															int totalMsgMessage = 0;
															if (conversations != null) {
																int size = conversations.size();
																if (size > 0) {
																	for (int i = 0; i < size; i++) {
																		if (conversations.get(i) != null
																				&& conversations.get(i).getTag() != 1) {
																			// Takes the unread count of the first conversation
																			// whose tag is not 1 and subtracts it from the
																			// total. For example, a total of 7 with 3 unread
																			// there gives "4 unread private messages".
																			totalMsgMessage = conversations.get(i)
																					.getUnreadMessageCount();
																			break;
																		}
																	}
																}
															}
															if (Settings.getBoolean("im_notice_msg", true)
																	&& totalUnread - totalMsgMessage > 0) {
																createPushNotification(
																		NotificationBarManager.TYPE.IM_MESSAGE, "你有"
																				+ (totalUnread - totalMsgMessage)
																				+ "条未读私信", null);
															}
														}

														@Override
														public void onProgress(TransferData transferData) {
														}

														@Override
														public void onException(String erroMessage) {
														}
													}, 500, false);
										}

										@Override
										public void onProgress(TransferData transferData) {
										}

										@Override
										public void onException(String erroMessage) {
										}
									});
						}

					}
				}
			}
		});
	}

	private void createPushNotification(TYPE type, String titleContext, NoticeItem noticeItem) {
		String phoneModel = Build.MODEL;
		Intent intent = new Intent();
		// Adds the launcher category for device models whose name contains "SM".
		if (phoneModel.contains("SM")) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		// noticeItem is only checked for null. Null opens TurnToMessageActivity with from=8; any
		// other value opens MessageCenterActivity.
		if (noticeItem == null) {
			intent.putExtra("notifycation", "notifycation");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setClass(getContext(), TurnToMessageActivity.class);
			intent.putExtra("from", 8);
		} else {
			intent.setClass(getContext(), MessageCenterActivity.class);
			intent.putExtra("fromPush", "true");
		}

		// Request code 11 keeps this PendingIntent separate from the code-0 ones built in
		// doNotify.
		PendingIntent pendingintent = PendingIntent.getActivity(Base.getInstance(), 11, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// On Lollipop and later a sticky heads-up is shown through HeadsUpManager, keyed by the
		// type id; older systems go through NotificationBarManager.
		if (BuildUtils.hasLOLLIPOP()) {
			HeadsUpManager manage = HeadsUpManager.getInstant(ApplicationManager.getContext());
			HeadsUp.Builder builder = new HeadsUp.Builder(Base.getInstance());
			builder.setContentTitle("好孕妈").setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
					.setSmallIcon(R.drawable.logo).setContentIntent(pendingintent).setContentText(titleContext);
			HeadsUp headsUp = builder.buildHeadUp();
			headsUp.setSticky(true);
			manage.notify(type.getId(), headsUp);
		} else {
			NotificationBarManager.getInstance().pushNormalNotify(type, "好孕妈", "好孕妈", titleContext, pendingintent);
		}
	}

	/**
	 * Auto-cancels on tap and stamps the current time. Sound and vibration settings are applied
	 * only outside sleep time.
	 */
	@TargetApi(17)
	private Notification buildNotification(Context context, CharSequence ticker, String title, String contentTxt,
			PendingIntent contentIntent) {
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.logo_notify);
		builder.setLargeIcon(BitmapUtils.decodeResource(context, R.drawable.logo));
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setDefaults(Notification.FLAG_INSISTENT);

		if (!SettingsConfig.isInSleepTime()) {
			// When this flag is false, the ring stored under "defineselfring" is used, with the
			// pattern wait 0, vibrate 100, pause 200, vibrate 300 ms.
			if (!Settings.getBoolean(SettingsConfig.KEY_BACKGROUND_SOUND)) {
				final String defSelfRing = Settings.get("defineselfring");
				Uri soundUri = Uri.parse(defSelfRing);
				builder.setSound(soundUri);
				builder.setVibrate(new long[] { 0, 100, 200, 300 });
			}
			if (!Settings.getBoolean(SettingsConfig.KEY_BACKGROUND_VIBRATE)) {
				// setDefaults replaces the value set earlier rather than adding to it.
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			}
		}
		builder.setContentText(contentTxt);
		builder.setContentTitle(title);
		builder.setContentIntent(contentIntent);
		Notification notification;
		// Uses builder.build on newer systems and the older getNotification otherwise.
		if (BuildUtils.hasJellyBeanMR1()) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}
		return notification;
	}
}
