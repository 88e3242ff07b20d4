/*
 * Wraps local message storage and the server's message-list call behind MessageService. Listener
 * registration is forwarded to IMNotifyManager. removeMessages, listMessages and
 * resetMessageUnReadCount do their IMDBHelper work on the RxJava io scheduler and pass the outcome
 * to the Callback on the Android main thread. syncMessages instead reads the database on the
 * caller's thread, sends a ListMessagesRequest through TCPClient and stores whatever messages the
 * response carries, reporting nothing back. insertMessage writes straight to the database on the
 * calling thread.
 */
package com.obnolio.im.ctrl.message;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;

import com.google.protobuf.InvalidProtocolBufferException;
import com.obnolio.im.ctrl.IMNotifyManager;
import com.obnolio.im.ctrl.RpcIdManager;
import com.obnolio.im.ctrl.db.tools.IMDBHelper;
import com.obnolio.im.ctrl.rpc.IMConstants;
import com.obnolio.im.socket.TCPClient;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.im.socket.interfaces.OnResponseListener;
import com.obnolio.im.socket.tools.CallbackUtils;
import com.obnolio.protobuf.im.ConversationProtos;
import com.obnolio.protobuf.im.MessageProtos.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageServiceImpl implements MessageService {

    @Override
    public void addMessageListener(MessageListener listener) {
        IMNotifyManager.registMessageListener(listener);
    }

    @Override
    public void removeMessageListener(MessageListener listener) {
        IMNotifyManager.removeMessageListener(listener);
    }

    @Override
    public void removeMessages(final Callback<List<Message>> callback, final String cid, final List<String> messagesIds) {
        // The delete runs on an io thread, and onNext(null) is its only signal; the subscriber
        // turns that into a success callback with a null list on the main thread.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                IMDBHelper.getInstance().removeMessages(cid, messagesIds);
                subscriber.onNext(null);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object s) {
                        CallbackUtils.onSuccess(callback, null);
                    }
                });
    }

    @Override
    public void listMessages(final Callback<List<Message>> callback,final String cid,final  int limit,final Message message,final boolean isHistory) {
        Observable.create(new Observable.OnSubscribe<List<Message>>() {
            @Override
            public void call(Subscriber<? super List<Message>> subscriber) {

                // message, limit and isHistory are passed through unchanged; which rows they
                // select is decided inside IMDBHelper.
                List<Message> messages = IMDBHelper.getInstance().getMessages(cid, message, limit, isHistory);

                // A null result emits nothing, and no completion or error follows, so the callback
                // is not called in that case.
                if (messages != null) {
                    // Reverses in place, so the callback gets the rows in the opposite order to
                    // what getMessages returned: [m3, m2, m1] becomes [m1, m2, m3].
                    Collections.reverse(messages);
                    subscriber.onNext(messages);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Message>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A throwable from the database work reaches the callback as its message,
                        // and a null throwable maps to an empty string.
                        if (callback != null) {
                            if (e != null) {
                                callback.onException(e.getMessage());
                            } else {
                                callback.onException("");
                            }
                        }
                    }

                    @Override
                    public void onNext(List<Message> messages) {
                        if (callback != null) {
                            CallbackUtils.onSuccess(callback, messages);
                        }
                    }
                });
    }

    @Override
    public void syncMessages(final String cid, final int limit, final boolean isHistory) {
        // Unlike the other methods, this reads the database synchronously on the calling thread,
        // only to pick the request's starting point.
        final List<Message> messages = IMDBHelper.getInstance().getMessages(cid, null, limit, isHistory);

        final ConversationProtos.ListMessagesRequest.Builder builder =
                ConversationProtos.ListMessagesRequest.newBuilder();
        builder.setConversationId(cid);
        // With local messages, the request starts at the first returned message's id, sets isNext
        // to the inverse of isHistory and uses size 500. With none, it starts at id 0, sets isNext
        // equal to isHistory and uses size 50. Example: isHistory false and no stored rows gives
        // isNext false, messageId 0, size 50.
        if (messages != null && messages.size() != 0) {
            builder.setIsNext(!isHistory);
            builder.setMessageId(messages.get(0).getMessageid());
            builder.setSize(500);
        } else {
            builder.setIsNext(isHistory);
            builder.setMessageId(0);
            builder.setSize(50);
        }

        TCPClient.getInstance().sendMsg(builder.build(), IMConstants.HeaderType.TYPE_LISTMESSAGES_REQUEST,
                RpcIdManager.getRpcId(null), new OnResponseListener() {
                    @Override
                    public void onSuccess(TransferData data) {
                        // A parse failure is only printed and server exceptions are ignored, so
                        // syncMessages gives its caller no result or error.
                        if (data != null) {
                            ConversationProtos.ListMessagesResponse response;
                            try {
                                response = ConversationProtos.ListMessagesResponse.parseFrom(data.getData());
                                if (response != null) {
                                    List<Message> list = response.getMessagesList();
                                    // Only a non-empty list is written, and it is stored under the
                                    // requested conversation id cid.
                                    if (list.size() > 0) {
                                        IMDBHelper.getInstance().insertMessages(cid, list);
                                    }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onProgress(TransferData data) {

                    }

                    @Override
                    public void onException(String message) {

                    }
                });

    }

    @Override
    public void resetMessageUnReadCount(final Callback<Object> callback,final String cid,final ArrayList<Message> messages) {
        // Clears unread state for the given messages on an io thread. Success is reported with an
        // empty string as the payload, and any error as onException("") without the throwable's
        // message.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                IMDBHelper.getInstance().resetMessageUnRead(cid, messages);
                subscriber.onNext(null);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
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
                    public void onNext(Object s) {
                        if (callback != null) {
                            callback.onSuccess("");
                        }
                    }
                });
    }

    @Override
    public void insertMessage(String conversationId, List<Message> list) {
        // Runs on the caller's thread with no scheduler, so calling it from the main thread does
        // the database work there.
        IMDBHelper.getInstance().insertMessages(conversationId, list);
    }
}
