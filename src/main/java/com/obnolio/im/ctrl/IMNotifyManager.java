/*
 * Routes server pushes from the TCP client to in-app listeners. registNotifyListener gives
 * TCPClient a response listener that acts on the header type. After a login response it starts a
 * conversation sync. For message and conversation notifications it parses the protobuf payload,
 * writes the changes to the local database in a task given to IMDBPool.submit, and then calls the
 * registered listeners. Three static listener lists are shared by every caller, and registration
 * skips any listener already present by equals. Conversation listeners are called through
 * CallbackUtils.runOnUiThread, while message listeners are called from the database task itself.
 */
package com.obnolio.im.ctrl;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.obnolio.im.IMEngine;
import com.obnolio.im.ctrl.conversation.ConversationChangeListener;
import com.obnolio.im.ctrl.conversation.ConversationListener;
import com.obnolio.im.ctrl.conversation.ConversationService;
import com.obnolio.im.ctrl.db.IMDBPool;
import com.obnolio.im.ctrl.db.tools.IMDBHelper;
import com.obnolio.im.ctrl.message.MessageListener;
import com.obnolio.im.ctrl.rpc.IMConstants;
import com.obnolio.im.socket.TCPClient;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.OnResponseListener;
import com.obnolio.im.socket.tools.CallbackUtils;
import com.obnolio.protobuf.im.ConversationProtos;
import com.obnolio.protobuf.im.MessageProtos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class IMNotifyManager {
	private static final String TAG = "IMNotifyManager";
	/**
	 * Called after changed conversations are saved; the list is read on the UI-thread callback
	 * without being copied.
	 */
	private static ArrayList<ConversationChangeListener> mConversationChangeListeners = new ArrayList<ConversationChangeListener>();
	/**
	 * Guarded by the class lock: register, remove and the snapshot in onMessageNofity all
	 * synchronize on IMNotifyManager.class.
	 */
	private static ArrayList<MessageListener> mMessageListeners = new ArrayList<MessageListener>();
	/**
	 * Receives added and removed conversations after onConversationNofity has written them to the
	 * database.
	 */
	private static ArrayList<ConversationListener> mConversationListeners = new ArrayList<ConversationListener>();

	/**
	 * A linear scan with equals keeps duplicates out, so registering the same listener twice adds
	 * it only once.
	 */
	public static synchronized void registMessageListener(MessageListener listener) {
		boolean isContent = false;
		for (MessageListener temp : mMessageListeners) {
			if (temp.equals(listener)) {
				isContent = true;
				break;
			}
		}
		if (!isContent) {
			mMessageListeners.add(listener);
		}
	}

	/**
	 * Same equals-based duplicate check as for message listeners, so each listener is held at most
	 * once.
	 */
	public static void registConversationListener(ConversationListener listener) {
		boolean isContent = false;
		for (ConversationListener temp : mConversationListeners) {
			if (temp.equals(listener)) {
				isContent = true;
				break;
			}
		}
		if (!isContent) {
			mConversationListeners.add(listener);
		}
	}

	/**
	 * Adds the listener only when no equal one is already in the list.
	 */
	public static void registConversationChangeListener(ConversationChangeListener listener) {
		boolean isContent = false;
		for (ConversationChangeListener temp : mConversationChangeListeners) {
			if (temp.equals(listener)) {
				isContent = true;
				break;
			}
		}
		if (!isContent) {
			mConversationChangeListeners.add(listener);
		}
	}

	/**
	 * Removes the first equal entry; because registration prevents duplicates, one call fully
	 * unregisters, and an unknown listener is a no-op.
	 */
	public static synchronized void removeMessageListener(MessageListener listener) {
		mMessageListeners.remove(listener);
	}

	public static void removeConversationListener(ConversationListener listener) {
		mConversationListeners.remove(listener);
	}

	public static void removeConversationChangeListener(ConversationChangeListener listener) {
		mConversationChangeListeners.remove(listener);
	}

	/**
	 * AuthServiceImpl calls this on each successful connect, so every call passes a new anonymous
	 * listener to TCPClient.
	 */
	public static void registNotifyListener() {
		Log.e("meessage_data", "registNotifyListener");
		TCPClient.getInstance().registNotifyLitener(new OnResponseListener() {

			@Override
			public void onSuccess(TransferData data) {

				// Header types not listed here are ignored.
				switch (data.getType()) {
					// A login response pulls the initial conversation data through
					// ConversationService.syncData.
					case IMConstants.HeaderType.TYPE_LOGIN_RESPONSE: {
						Log.e("meessage_data", "TYPE_LOGIN_RESPONSE");
						//初次登录获取会话
						IMEngine.getIMService(ConversationService.class).syncData();

					}
					break;
					case IMConstants.HeaderType.TYPE_MESSAGE_NOTIFICATION: {//新的消息
						// 处理新增消息
						onMessageNofity(data.getData());
						Log.e("meessage_data", "TYPE_MESSAGE_NOTIFICATION");
					}
					break;
					case IMConstants.HeaderType.TYPE_CONVERSATION_NOTIFICATION: {//会话通知
						// 处理新增及删除会话消息
						onConversationNofity(data.getData());
						Log.e("meessage_data", "TYPE_CONVERSATION_NOTIFICATION");
					}
					break;
					case IMConstants.HeaderType.TYPE_CONVERSATION_CHANGENOTIFICATION: {
						// 处理会话变化
						onConversationChange(data.getData());
						Log.e("meessage_data", "TYPE_CONVERSATION_CHANGENOTIFICATION");

					}
					break;
				}
			}

			// Progress and exception callbacks for pushes are intentionally empty, so push errors
			// are not reported anywhere.
			@Override
			public void onProgress(TransferData data) {

			}

			@Override
			public void onException(String e) {

			}
		});
	}

	/**
	 * Parses a change notification and does nothing when the changed list is empty. Bytes that
	 * fail to parse only print a stack trace and are dropped.
	 */
	private static void onConversationChange(byte[] data) {
		try {
			final ConversationProtos.ConversationChangeNotification conversationChangeNotification = ConversationProtos.ConversationChangeNotification.parseFrom(data);
			if (conversationChangeNotification.getChangedListCount() > 0) {
				IMDBPool.submit(new Runnable() {
					@Override
					public void run() {
						// Captured as final so the nested UI runnable can pass the same list to
						// every listener.
						final List<ConversationProtos.Conversation> conversations = conversationChangeNotification.getChangedListList();
						IMDBHelper.getInstance().insertConversations(conversations);
						// Listener notification is posted only after insertConversations returns
						// inside the database task.
						CallbackUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								for (final ConversationChangeListener service : mConversationChangeListeners) {
									service.onConversationChange(conversations);
									Log.v(TAG, "会话变更　" + conversations.size());
								}
							}
						});

					}
				});

			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike onConversationChange, a database task is always submitted, even when both lists are
	 * empty. The two flags record which lists had entries so listeners get only the matching
	 * callbacks. For example, 2 added and 0 removed gives one insert and only onAdded.
	 */
	private static void onConversationNofity(byte[] data) {
		try {
			final ConversationProtos.ConversationNotification conversationNotification = ConversationProtos.ConversationNotification.parseFrom(data);
			IMDBPool.submit(new Runnable() {
				@Override
				public void run() {
					boolean adList = false;
					boolean rmList = false;
					if (conversationNotification.getAddedListCount() > 0) {
						adList = true;
						IMDBHelper.getInstance().insertConversations(conversationNotification.getAddedListList());
					}

					if (conversationNotification.getRemovedListCount() > 0) {
						rmList = true;
						// Removal works by conversation id, so only the ids of the removed
						// conversations are collected.
						List<String> ids = new ArrayList<String>();
						for (int i = 0; i < conversationNotification.getRemovedListCount(); i++) {
							ids.add(conversationNotification.getRemovedListList().get(i).getConversaionId());
						}
						IMDBHelper.getInstance().removeConversations(ids);
					}
					// The flags are reassigned above, so they are not effectively final; these
					// copies are what the anonymous runnable can capture.
					final boolean finaAdList = adList;
					final boolean finalRmList = rmList;
					CallbackUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (final ConversationListener service : mConversationListeners) {
								if (finaAdList) {
									service.onAdded(conversationNotification.getAddedListList());
								}
								if (finalRmList) {
									service.onRemoved(conversationNotification.getRemovedListList());
								}
							}
						}
					});
					// Logged on the database task thread, possibly before the posted UI callback
					// has run.
					Log.v(TAG, "新增或者删除会话");
				}
			});

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Groups added and removed messages by conversation id so the database is updated with one
	 * call per conversation. For example, messages A(c1), B(c2), C(c1) become {c1:[A,C], c2:[B]}
	 * and give two insertMessages calls. HashMap key order is unspecified, so the order across
	 * conversations is not fixed, but within a conversation the original message order is kept.
	 */
	private static void onMessageNofity(byte[] data) {
		try {
			final MessageProtos.MessageNotification messageNotification = MessageProtos.MessageNotification.parseFrom(data);
			IMDBPool.submit(new Runnable() {
				@Override
				public void run() {
					boolean adList = false;
					boolean rmList = false;
					if (messageNotification.getAddedListCount() > 0) {
						adList = true;
						List<MessageProtos.Message> messages = messageNotification.getAddedListList();
						int len = messages.size();
						HashMap<String, List<MessageProtos.Message>> map = new HashMap<String, List<MessageProtos.Message>>();
						for (int i = 0; i < len; i++) {
							MessageProtos.Message message = messages.get(i);
							String conversationId = message.getConversationId();
							// Creates the bucket the first time a conversation id appears; later
							// messages append to it.
							if (!map.containsKey(conversationId))
								map.put(conversationId, new ArrayList<MessageProtos.Message>());
							map.get(conversationId).add(message);
						}

						Set<String> keys = map.keySet();
						for (String key : keys) {
							IMDBHelper.getInstance().insertMessages(key, map.get(key));
						}
					}

					// Removed messages are grouped the same way, and only their ids are passed to
					// removeMessages.
					if (messageNotification.getRemovedListCount() > 0) {
						rmList = true;
						List<MessageProtos.Message> messages = messageNotification.getRemovedListList();
						int len = messages.size();
						HashMap<String, List<MessageProtos.Message>> map = new HashMap<String, List<MessageProtos.Message>>();
						for (int i = 0; i < len; i++) {
							MessageProtos.Message message = messages.get(i);
							String conversationId = message.getConversationId();
							if (!map.containsKey(conversationId))
								map.put(conversationId, new ArrayList<MessageProtos.Message>());
							map.get(conversationId).add(message);
						}
						Set<String> keys = map.keySet();
						for (String key : keys) {
							List<MessageProtos.Message> conversationMessages = map.get(key);
							ArrayList<String> ids = new ArrayList<String>();
							for (int j = 0; j < conversationMessages.size(); j++) {
								// Concatenating with an empty string turns the message id into the
								// String form that removeMessages takes.
								ids.add(conversationMessages.get(j).getMessageid() + "");
							}
							IMDBHelper.getInstance().removeMessages(key, ids);
						}
					}
					// Copies the list under the same class lock used by register and remove.
					// Listeners added or removed during the loop therefore do not modify the list
					// being iterated.
					final List<MessageListener> listeners;
					synchronized (IMNotifyManager.class) {
						listeners = new ArrayList<MessageListener>(mMessageListeners);
					}
					// Message listeners run on the database task thread, not through
					// runOnUiThread, and receive the full ungrouped lists.
					for (final MessageListener service : listeners) {
						if (adList) {
							service.onAdded(messageNotification.getAddedListList());
						}
						if (rmList) {
							service.onRemoved(messageNotification.getRemovedListList());
						}
					}
				}
			});

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
}
