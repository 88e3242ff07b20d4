/*
 * Resolves UserInfo records from three layers: the static UserCache, the local database through
 * IMDBHelper, and a UserInfoRequest sent through TCPClient. Every server reply is handed to
 * IMDBPool, parsed there and written to the database with updateUserInfo. It is then emitted to an
 * RxJava subscriber or, in updateUserInfo, only stored. The Callback-based methods subscribe on
 * the io scheduler and observe on the Android main thread, so results reach callbacks on the main
 * thread. The Observable-returning getUserInfo leaves scheduling to its caller.
 */
package com.obnolio.im.ctrl.user;

import android.util.Log;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;

import com.google.protobuf.InvalidProtocolBufferException;
import com.obnolio.im.ctrl.RpcIdManager;
import com.obnolio.im.ctrl.db.IMDBPool;
import com.obnolio.im.ctrl.db.tools.IMDBHelper;
import com.obnolio.im.ctrl.rpc.IMConstants;
import com.obnolio.im.socket.TCPClient;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.im.socket.interfaces.OnResponseListener;
import com.obnolio.protobuf.im.IMUserProtos.UserInfo;
import com.obnolio.protobuf.im.IMUserProtos.UserInfoRequest;
import com.obnolio.protobuf.im.IMUserProtos.UserInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class UserServiceImpl implements UserService {


    @Override
    public Observable<UserInfo> getUserInfo(final long userId) {
        final UserInfo cachedUser = UserCache.getUser(String.valueOf(userId));
        if (cachedUser != null) {
            // cached entry is ignored; the user is always requested from the server
        }
        final UserInfo userInfo = IMDBHelper.getInstance().getUserInfo(String.valueOf(userId));

        final UserInfoRequest.Builder builder = UserInfoRequest.newBuilder();
        // addOpenids takes the long userId directly, while the cache and database are keyed by its
        // decimal string, e.g. 42 becomes "42".
        builder.addOpenids(userId);

        // Nothing is sent until subscription, and call runs again for every subscriber, so each
        // subscription sends its own request.
        return Observable.create(new Observable.OnSubscribe<UserInfo>() {
            @Override
            public void call(final Subscriber<? super UserInfo> subscriber) {
                TCPClient.getInstance().sendMsg(
                        builder.build(),
                        IMConstants.HeaderType.TYPE_USERINFO_REQUEST,
                        RpcIdManager.getRpcId(null), new OnResponseListener() {
                            @Override
                            public void onSuccess(final TransferData data) {
                                // Parsing and the database write move off the TCPClient callback
                                // onto IMDBPool, so onNext and onCompleted are emitted from that
                                // pool's thread.
                                IMDBPool.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(data!=null){
                                            UserInfoResponse response;
                                            try {
                                                response = UserInfoResponse.parseFrom(data.getData());
                                                // Only the first UserInfo in the reply is used. An
                                                // empty list still completes, so subscribers see
                                                // onCompleted alone, while a null reply neither
                                                // emits nor terminates.
                                                if(response.getListUserInfosList().size() >0){
                                                    UserInfo info = response.getListUserInfos(0);
                                                    if(info!=null){
                                                        IMDBHelper.getInstance().updateUserInfo(info);
                                                        // Keyed by the requested userId, not by the openid
                                                        // inside the reply.
                                                        UserCache.putUser(String.valueOf(userId),info);
                                                        subscriber.onNext(info);
                                                    }
                                                }
                                                subscriber.onCompleted();
                                            } catch (InvalidProtocolBufferException e) {
                                                e.printStackTrace();
                                                // A malformed reply is printed and then delivered to
                                                // the subscriber as onError.
                                                subscriber.onError(e);
                                            }
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onProgress(TransferData data) {

                            }

                            @Override
                            public void onException(String message) {
                                // Server or transport failures arrive as a message string and are
                                // wrapped in a plain Throwable.
                                subscriber.onError(new Throwable(message));
                            }
                        });
            }
        });
    }

    @Override
    public void getUserInfo(final Callback<UserInfo> callback,final long userId) {
        // Memory cache first: a hit with a non-null callback is answered synchronously on the
        // caller's thread and returns. With a null callback, a hit is ignored and the lookup
        // continues.
        final UserInfo cachedUser = UserCache.getUser(String.valueOf(userId));
        if (cachedUser != null) {
            Log.e("meessage_data","cache user:" + cachedUser +"     uid:" + userId );
            if(callback != null){
                callback.onSuccess(cachedUser);
                return;
            }
        }
        // The Observable is subscribed immediately below; the lookup runs on an io thread, and
        // results are observed on the main thread.
        Observable.create(new Observable.OnSubscribe<UserInfo>() {
            @Override
            public void call(final Subscriber<? super UserInfo> subscriber) {
                final UserInfoRequest.Builder builder = UserInfoRequest.newBuilder();
                builder.addOpenids(userId);
                // Second layer: a database hit is emitted and copied into UserCache, so the next
                // call is answered from memory.
                final UserInfo userInfo = IMDBHelper.getInstance().getUserInfo(String.valueOf(userId));
                Log.e("meessage_data","userInfo:" + userInfo + "     uid:" + userId);
                if(userInfo!=null){
                    subscriber.onNext(userInfo);
                    UserCache.putUser(String.valueOf(userId),userInfo);
                }else {
                    // Third layer, reached only on a database miss: the server is asked for this
                    // one id.
                    TCPClient.getInstance().sendMsg(
                            builder.build(),
                            IMConstants.HeaderType.TYPE_USERINFO_REQUEST,
                            RpcIdManager.getRpcId(null), new OnResponseListener() {
                                @Override
                                public void onSuccess(final TransferData data) {
                                    IMDBPool.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(data!=null){
                                                UserInfoResponse response;
                                                try {
                                                    response = UserInfoResponse.parseFrom(data.getData());
                                                    // As in the Observable form, only the first reply
                                                    // entry is used, but no onCompleted is sent here; an
                                                    // empty or null reply leaves the callback uncalled.
                                                    if(response.getListUserInfosList().size() >0){
                                                        UserInfo info = response.getListUserInfos(0);
                                                        if(info!=null){
                                                            IMDBHelper.getInstance().updateUserInfo(info);
                                                            UserCache.putUser(String.valueOf(userId),info);
                                                            subscriber.onNext(info);
                                                        }
                                                    }
                                                } catch (InvalidProtocolBufferException e) {
                                                    e.printStackTrace();
                                                    subscriber.onError(e);
                                                }
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onProgress(TransferData data) {

                                }

                                @Override
                                public void onException(String message) {
                                    subscriber.onError(new Throwable(message));
                                }
                            });
                }

            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Parse failures and server exceptions both reach the callback as their
                        // message, and a null throwable maps to an empty string.
                        if (callback != null) {
                            if (e != null) {
                                callback.onException(e.getMessage());
                            } else {
                                callback.onException("");
                            }

                        }


                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        if (callback != null) {
                            callback.onSuccess(userInfo);
                        }

                    }
                });
    }

    @Override
    public void listUserInfos(final Callback<List<UserInfo>> callback,final ArrayList<Long> userIds) {

        Observable.create(new Observable.OnSubscribe<List<UserInfo>>() {
            @Override
            public void call(final Subscriber<? super List<UserInfo>> subscriber) {
                final UserInfoRequest.Builder builder = UserInfoRequest.newBuilder();
                // userIds is dereferenced here and in the size check below, so it must be
                // non-null.
                builder.addAllOpenids(userIds);
                final List<UserInfo> list = IMDBHelper.getInstance().listUserInfos(userIds);
                // The database answer is used only when it has exactly as many entries as ids were
                // requested; any shortfall refetches the whole list. Example: ids [1, 2, 3] with
                // only 1 and 2 stored returns 2 rows, so all three are requested from the server.
                if(list != null && list.size() == userIds.size()){
                    subscriber.onNext(list);
                }else {
                    TCPClient.getInstance().sendMsg(
                            builder.build(),
                            IMConstants.HeaderType.TYPE_USERINFO_REQUEST,
                            RpcIdManager.getRpcId(null), new OnResponseListener() {
                                @Override
                                public void onSuccess(final TransferData data) {
                                    IMDBPool.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(data!=null){
                                                UserInfoResponse response;
                                                try {
                                                    response = UserInfoResponse.parseFrom(data.getData());
                                                    // Every returned entry is written to the database,
                                                    // but unlike the single-user paths none is put into
                                                    // UserCache, and the list is emitted as the reply
                                                    // holds it.
                                                    if(response.getListUserInfosList().size() >0){
                                                        List<UserInfo> listInfo = response.getListUserInfosList();
                                                        if(listInfo!=null){
                                                            for (int i=0;i<listInfo.size();i++){
                                                                // The writes run one by one on the IMDBPool thread
                                                                // before the list is emitted, so the callback only
                                                                // sees data that is already stored.
                                                                IMDBHelper.getInstance().updateUserInfo(listInfo.get(i));
                                                            }
                                                            subscriber.onNext(listInfo);

                                                        }
                                                    }
                                                } catch (InvalidProtocolBufferException e) {
                                                    e.printStackTrace();
                                                    subscriber.onError(e);
                                                }
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onProgress(TransferData data) {

                                }

                                @Override
                                public void onException(String message) {
                                    subscriber.onError(new Throwable(message));
                                }
                            });
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<UserInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            if (e != null) {
                                callback.onException(e.getMessage());
                            } else {
                                callback.onException("");
                            }

                        }


                    }

                    @Override
                    public void onNext(List<UserInfo> list) {
                        if (callback != null) {
                            callback.onSuccess(list);
                        }
                    }
                });
    }

    @Override
    public void updateUserInfo(long userId) {
        // A refresh that returns nothing: parse failures are only printed, and server exceptions
        // are ignored.
        final UserInfoRequest.Builder builder = UserInfoRequest.newBuilder();
        builder.addOpenids(userId);
        TCPClient.getInstance().sendMsg(
                builder.build(),
                IMConstants.HeaderType.TYPE_USERINFO_REQUEST,
                RpcIdManager.getRpcId(null), new OnResponseListener() {
                    @Override
                    public void onSuccess(final TransferData data) {
                        IMDBPool.submit(new Runnable() {
                            @Override
                            public void run() {
                                // A null reply is dropped without any write.
                                if(data!=null){
                                    UserInfoResponse response;
                                    try {
                                        response = UserInfoResponse.parseFrom(data.getData());
                                        if(response.getListUserInfosList().size() >0){
                                            // Every entry in the reply is stored and cached, each
                                            // under String.valueOf of its own openid rather than
                                            // the requested userId.
                                            for (int i=0;i<response.getListUserInfosList().size();i++){
                                                UserInfo info = response.getListUserInfos(i);
                                                if(info!=null){
                                                    IMDBHelper.getInstance().updateUserInfo(info);
                                                    UserCache.putUser(String.valueOf(info.getOpenid()),info);
                                                }
                                            }
                                        }
                                    } catch (InvalidProtocolBufferException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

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
    public void insertUser(UserInfo userInfo) {
        // Writes on the caller's thread and only to the database; UserCache is left unchanged, so
        // an entry already cached for the same user stays in place.
        IMDBHelper.getInstance().updateUserInfo(userInfo);

    }
}
