package com.obnolio.im.ctrl.conversation;

import android.util.Log;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.google.protobuf.InvalidProtocolBufferException;
import com.obnolio.im.IMEngine;
import com.obnolio.im.ctrl.IMNotifyManager;
import com.obnolio.im.ctrl.RpcIdManager;
import com.obnolio.im.ctrl.db.IMDBPool;
import com.obnolio.im.ctrl.db.tools.IMDBHelper;
import com.obnolio.im.ctrl.message.MessageService;
import com.obnolio.im.ctrl.rpc.IMConstants;
import com.obnolio.im.ctrl.user.UserService;
import com.obnolio.im.socket.TCPClient;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.im.socket.interfaces.OnResponseListener;
import com.obnolio.im.socket.interfaces.OnSyncData;
import com.obnolio.im.socket.tools.CallbackUtils;
import com.obnolio.im.socket.tools.ConversationUtil;
import com.obnolio.protobuf.im.ConversationProtos.Conversation;
import com.obnolio.protobuf.im.ConversationProtos.Conversation.ConversationType;
import com.obnolio.protobuf.im.ConversationProtos.GetConversationRequest;
import com.obnolio.protobuf.im.ConversationProtos.GetConversationResponse;
import com.obnolio.protobuf.im.ConversationProtos.ListConversationRequest;
import com.obnolio.protobuf.im.ConversationProtos.ListConversationResponse;
import com.obnolio.protobuf.im.ConversationProtos.RemoveConversationsRequest;
import com.obnolio.protobuf.im.ConversationProtos.ResetConversationUnreadRequest;
import com.obnolio.protobuf.im.ConversationProtos.ResetConversationUnreadResponse;
import com.obnolio.protobuf.im.MessageProtos.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConversationServiceImpl implements ConversationService {

	@Override
	public void addConversationChangeListener(
			ConversationChangeListener conversationChangeListener) {
		IMNotifyManager
				.registConversationChangeListener(conversationChangeListener);
	}

	@Override
	public void removeConversationChangeListener(
			ConversationChangeListener conversationChangeListener) {
		IMNotifyManager
				.removeConversationChangeListener(conversationChangeListener);
	}

	@Override
	public void addConversationListener(
			ConversationListener conversationListener) {
		IMNotifyManager.registConversationListener(conversationListener);

	}

	@Override
	public void removeConversationListener(
			ConversationListener conversationListener) {
		IMNotifyManager.removeConversationListener(conversationListener);
	}

	@Override
	public void listConversation(final Callback<List<Conversation>> callback,
			final int size, final boolean isFromPushMessage) {
		Observable.create(new Observable.OnSubscribe<List<Conversation>>() {
			@Override
			public void call(
					final Subscriber<? super List<Conversation>> subscriber) {
				if (isFromPushMessage) {
					syncConversation(200,
							ConversationType.CHAT, new OnSyncData() {
								@Override
								public void onComplete() {
									List<Conversation> conversations = IMDBHelper
											.getInstance().getConversations(
													null, size, false);
									if (conversations != null) {
										int length = conversations.size();
										for (int index = 0; index < length; index++) {
											IMEngine.getIMService(
													MessageService.class)
													.syncMessages(
															conversations
																	.get(index)
																	.getConversaionId(),
															20, true);
										}
									}
									ConversationServiceImpl.this
											.sortConversations(conversations,
													subscriber);
								}
							});
				} else {
					List<Conversation> conversations = IMDBHelper
							.getInstance()
							.getConversations(null, size, false);
					ConversationServiceImpl.this.sortConversations(
							conversations, subscriber);
				}
			}
		}).subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<Conversation>>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						if (e != null) {
							callback.onException(e.getMessage());
						}
					}

					@Override
					public void onNext(List<Conversation> list) {
						CallbackUtils.onSuccess(callback, list);
					}
				});

	}

	/** Sorts by the latest message's creation time, newest first, and emits the list. */
	private void sortConversations(
			final List<Conversation> list,
			Subscriber<? super List<Conversation>> subscriber) {
		try {
			if (list != null) {
				Collections.sort(list, new Comparator<Conversation>() {
					@Override
					public int compare(Conversation s1, Conversation s2) {
						int result = 0;
						if (s1.getLatestMessage()!=null && s2.getLatestMessage()!=null) {
							if (s1.getLatestMessage().getCreateAt() > s2.getLatestMessage().getCreateAt()) {
								result = -1;
							} else if (s1.getLatestMessage().getCreateAt() < s2.getLatestMessage().getCreateAt()) {
								result = 1;
							}
						}
						return result;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		subscriber.onNext(list);
	}

	@Override
	public void syncConversation(final int size,
			final ConversationType conversation_type,
			final OnSyncData onSyncData) {
		List<Conversation> conversations = IMDBHelper.getInstance()
				.getConversations(null, size, false);
		final ListConversationRequest.Builder builder = ListConversationRequest
				.newBuilder();
		builder.setType(conversation_type);
		if (conversations == null || conversations.size() == 0) {
			builder.setLastUpdateTime(0);
			builder.setSize(20);
		} else {
			builder.setSize(200);
			long lastUpdateTime = IMDBHelper.getInstance()
					.getLastConversationUpdateTime(conversations);
			builder.setLastUpdateTime(lastUpdateTime);
		}
		Log.e("meessage_data", "syncConversation syncConversation ");
		TCPClient.getInstance().sendMsg(builder.build(), IMConstants.HeaderType.TYPE_LISTCONVERSATION_REQUEST,
				RpcIdManager.getRpcId(null), new OnResponseListener() {
					@Override
					public void onSuccess(final TransferData transferData) {
						IMDBPool.submit(new Runnable() {
							@Override
							public void run() {
								Log.e("meessage_data", "syncConversation onSuccess"+ transferData);
								if (transferData != null) {
									try {
										ListConversationResponse response = ListConversationResponse
												.parseFrom(transferData
														.getData());
										List<Conversation> data = response
												.getListConversationsList();
										Log.e("meessage_data", "syncConversation onSuccess " +data);

										if (data.size() > 0) {
											IMDBHelper.getInstance()
													.insertConversations(data);
										}
									} catch (InvalidProtocolBufferException e) {
										e.printStackTrace();
									}
								}
								if (onSyncData != null) {
									onSyncData.onComplete();
								}
							}
						});
					}

					@Override
					public void onProgress(TransferData progressData) {

					}

					@Override
					public void onException(String exceptionString) {
						Log.e("meessage_data", "syncConversation onException "
								+ exceptionString);
						if (onSyncData != null) {
							onSyncData.onComplete();
						}
					}
				});
	}

	@Override
	public void getConverstion(final Callback<Conversation> callback,
			final String conversationId) {
		final GetConversationRequest.Builder builder = GetConversationRequest
				.newBuilder();
		builder.setConversationId(conversationId);
		IMEngine.getIMService(UserService.class).updateUserInfo(
				Long.parseLong(ConversationUtil
						.getOtherUserid(conversationId)));
		Observable.create(new Observable.OnSubscribe<Conversation>() {
			@Override
			public void call(final Subscriber<? super Conversation> subscriber) {
				Conversation conversation = IMDBHelper.getInstance()
						.getConversation(conversationId);
				if (conversation == null) {
					TCPClient.getInstance().sendMsg(builder.build(),
							IMConstants.HeaderType.TYPE_GETCONVERSATION_REQUEST, RpcIdManager.getRpcId(null),
							new OnResponseListener() {
								@Override
								public void onSuccess(TransferData transferData) {
									if (transferData != null) {
										try {
											GetConversationResponse response = GetConversationResponse
													.parseFrom(transferData
															.getData());
											if (CallbackUtils.onResponse(response.getCommonInfo())) {
												subscriber.onNext(response.getConversationInfo());
											} else {
												subscriber.onError(new Throwable(response.getCommonInfo().getErrDesc()));
											}
										} catch (InvalidProtocolBufferException e) {
											e.printStackTrace();
											callback.onException(e.getMessage());
										}
									}
								}

								@Override
								public void onProgress(TransferData progressData) {

								}

								@Override
								public void onException(String exceptionString) {
									subscriber.onError(new Throwable(exceptionString));
								}
							});
				} else {
					subscriber.onNext(conversation);
				}
			}
		}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Conversation>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						if (callback != null) {
							callback.onException("");
						}
					}

					@Override
					public void onNext(Conversation o) {
						if (callback != null) {
							callback.onSuccess(o);
						}
					}
				});
	}

	@Override
	public void removeConversation(final Callback<Object> callback,
			final ArrayList<String> conversationIds) {
		Observable.create(new Observable.OnSubscribe<List<String>>() {
			@Override
			public void call(final Subscriber<? super List<String>> subscriber) {
				RemoveConversationsRequest.Builder builder = RemoveConversationsRequest
						.newBuilder();
				for (int i = 0; i < conversationIds.size(); i++) {
					builder.addConversationId(conversationIds.get(i));
				}

				TCPClient.getInstance().sendMsg(
						builder.build(),
						IMConstants.HeaderType.TYPE_REMOVECONVERSATIONS_REQUEST,
						RpcIdManager.getRpcId(null), new OnResponseListener() {
							@Override
							public void onSuccess(TransferData transferData) {
								IMDBHelper.getInstance().removeConversations(
										conversationIds);
								if (conversationIds.size() > 0) {
									List<Message> messages = IMDBHelper
											.getInstance().getMessages(
													conversationIds.get(0),
													null, 10000, false);
									ArrayList<String> messageIds = new ArrayList<String>();
									if (messages != null) {
										for (int i = 0; i < messages.size(); i++) {
											messageIds.add(messages.get(i)
													.getMessageid() + "");
										}
									}
									IMDBHelper.getInstance().removeMessages(
											conversationIds.get(0), messageIds);
								}

								subscriber.onNext(conversationIds);
							}

							@Override
							public void onProgress(
									TransferData transferData) {
							}

							@Override
							public void onException(
									String exceptionString) {
								subscriber.onError(new Throwable(exceptionString));
							}

						});
			}
		}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<String>>() {

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						if (callback != null) {
							callback.onException("");
						}
					}

					@Override
					public void onNext(List<String> s) {
						if (callback != null) {
							callback.onSuccess(s);
						}
					}
				});
	}

	@Override
	public void resetConversationUnread(final Callback<Object> callback,
			final ArrayList<String> conversationIds) {

		Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(final Subscriber<? super Object> subscriber) {
				ResetConversationUnreadRequest.Builder builder = ResetConversationUnreadRequest
						.newBuilder();
				IMDBHelper.getInstance()
						.updateConversationUnRead(conversationIds);
				if (conversationIds != null) {
					for (int i = 0; i < conversationIds.size(); i++) {
						builder.addConversationId(conversationIds.get(i));
					}
				}
				TCPClient.getInstance().sendMsg(
						builder.build(),
						IMConstants.HeaderType.TYPE_CONVERSATION_RESET,
						RpcIdManager.getRpcId(null), new OnResponseListener() {
							@Override
							public void onSuccess(TransferData transferData) {
								if (transferData != null) {
									try {
										ResetConversationUnreadResponse response = ResetConversationUnreadResponse
												.parseFrom(transferData
														.getData());
										if (CallbackUtils.onResponse(response
												.getCommonInfo())) {
											IMDBHelper
													.getInstance()
													.updateConversationUnRead(
															conversationIds);
											subscriber
													.onNext(response
															.getCommonInfo()
															.getErrCode());
										}
									} catch (InvalidProtocolBufferException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onProgress(TransferData progressData) {
							}

							@Override
							public void onException(String exceptionString) {
								subscriber.onError(null);
							}
						});
			}
		}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Object>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}

					@Override
					public void onNext(Object o) {
						if (callback != null) {
							callback.onSuccess(o);
						}
					}
				});
	}

	@Override
	public void getTotalUnreadCount(final Callback<Integer> callback) {
		Observable.create(new Observable.OnSubscribe<Integer>() {
			@Override
			public void call(final Subscriber<? super Integer> subscriber) {
				List<Conversation> conversations = IMDBHelper.getInstance()
						.getConversations(null,
								200, false);
				if (conversations != null) {
					int total = 0;
					for (int i = 0; i < conversations.size(); i++) {
						total += conversations.get(i).getUnreadMessageCount();
					}
					subscriber.onNext(total);
				}
			}
		}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Integer>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						if (callback != null) {
							callback.onException(e.getMessage());
						}
					}

					@Override
					public void onNext(Integer total) {
						if (callback != null) {
							callback.onSuccess(total);
						}
					}
				});

	}

	@Override
	public void updateConversationState(final Callback<Object> callback,
			final Conversation conversation, final String options) {
		Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(final Subscriber<? super Object> subscriber) {
				IMDBHelper.getInstance().updateConversationState(conversation,
						options);
				subscriber.onNext(null);
			}
		}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Object>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						if (callback != null) {
							callback.onException(e.getMessage());
						}
					}

					@Override
					public void onNext(Object o) {
						if (callback != null) {
							callback.onSuccess("");
						}
					}
				});
	}

	@Override
	public void syncData() {
		Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(final Subscriber<? super Object> subscriber) {
				Log.e("meessage_data", "syncConversation");
				syncConversation(200,
						ConversationType.CHAT, new OnSyncData() {
							@Override
							public void onComplete() {
								Thread update = new Thread(new Runnable() {
									@Override
									public void run() {
										List<Conversation> conversations = IMDBHelper
												.getInstance()
												.getConversations(
														null,
														200,
														false);
										Log.e("meessage_data",
												"getConversations:"
														+ conversations);

										if (conversations != null) {
											Log.e("meessage_data",
													"size:"
															+ conversations
																	.size());
											for (int i = 0; i < conversations
													.size(); i++) {
												Log.e("meessage_data",
														"update user:"
																+ ConversationUtil
																		.getOtherUserid(conversations
																				.get(i)
																				.getConversaionId()));
												IMEngine.getIMService(
														UserService.class)
														.updateUserInfo(
																Long.parseLong(ConversationUtil
																		.getOtherUserid(conversations
																				.get(i)
																				.getConversaionId())));
												IMEngine.getIMService(
														MessageService.class)
														.syncMessages(
																conversations
																		.get(i)
																		.getConversaionId(),
																20,
																false);
											}
										}
									}
								});
								update.start();
							}
						});
				subscriber.onNext(null);
			}
		}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Object>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onNext(Object o) {
					}
				});

	}

	@Override
	public void insertConversation(List<Conversation> listConversationsList) {
		IMDBHelper.getInstance().insertConversations(listConversationsList);
	}
}
