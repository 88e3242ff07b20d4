/*
 * Issues forum, live-room and baby-album requests through Retrofit and hands the results to
 * callers through callbacks or RxJava subscribers. Every request carries getPublicParams() from
 * the base class along with the caller's parameters or parts. Some methods get their service from
 * RetrofitUtils. Methods that need custom JSON parsing or scalar responses build their own
 * Retrofit on each call, using genericClient(). The Rx paths subscribe on the io scheduler and,
 * except when leaving a live room, deliver on the Android main thread; string results pass through
 * flatStrResponse to become JSONObject values for the subscriber.
 */
package com.obnolio.controller.apinew.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obnolio.controller.apinew.ClientAPI;
import com.obnolio.controller.apinew.RetrofitAPIManager;
import com.obnolio.controller.apinew.callback.HttpResultCallBack;
import com.obnolio.controller.apinew.callback.HttpResultCallBack2;
import com.obnolio.controller.apinew.httpresult.HttpResultJsonArr;
import com.obnolio.controller.apinew.httpresult.deserializer.forum.HttpResultJsonArrDataDeserializer;
import com.obnolio.controller.apinew.httpresult.deserializer.forum.chatroom.BroadcastInfoDataDeserializer;
import com.obnolio.controller.apinew.httpresult.deserializer.forum.group.GroupInfoDataDeserializer;
import com.obnolio.controller.apinew.httpresult.deserializer.forum.group.GroupListDeserializer;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastInfo;
import com.obnolio.controller.apinew.httpresult.forum.group.GroupListResultBean;
import com.obnolio.controller.apinew.httpresult.forum.group.TopicDetailGroupBean;
import com.obnolio.controller.apinew.netservices.forum.IBabyAlbumService;
import com.obnolio.controller.apinew.netservices.forum.IChatRoomService;
import com.obnolio.controller.apinew.netservices.forum.IGroupListService;
import com.obnolio.controller.apinew.netservices.forum.ITopicService;
import com.obnolio.controller.apinew.utils.RetrofitUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.util.Misc;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 论坛API直接管理类.
 *
 * @Package com.obnolio.controller.apinew.manager
 */

public class ForumAPIManager extends RetrofitAPIManager {

    /**
     * The constructor is private, so the only instance comes from the holder class below.
     */
    private ForumAPIManager() {
    }

    /**
     * The holder class is loaded on the first getInstance() call, so the instance is created
     * lazily, and JVM class initialization ensures it is created once without explicit locking.
     */
    private static class SingletonHolder {
        private static final ForumAPIManager INSTANCE = new ForumAPIManager();
    }

    public static final ForumAPIManager getInstance() {
        return ForumAPIManager.SingletonHolder.INSTANCE;
    }

    /**
     * 根据帖子id获取帖子信息（使用rxjava）
     *
     * @param subscriber
     * @param params
     */
    public void queryTopicDetailInfoById(Subscriber<JSONObject> subscriber, Map<String, String> params) {
        ITopicService topicService = RetrofitUtils.getInstance().getAPIService(ITopicService.class, ClientAPI.getInstance().getTopicEndPoint());
        // The response arrives as a raw string, and applySchedulers() from the base class sets the
        // threading for the request.
        Observable stringObservable = topicService.queryTopicDetailInfo("topic", "detail", getPublicParams(), params).compose(applySchedulers());
        stringObservable.subscribe(new Action1<String>() {
            @Override
            public void call(String result) {
                // Each string result is flattened into a JSONObject stream that the caller's
                // subscriber subscribes to, so the subscriber receives the parsed value, not the
                // text; request errors reach the same subscriber through newErrorAction.
                flatStrResponse(result).subscribe(subscriber);
            }
        }, newErrorAction(subscriber));
    }

    /**
     * 给某一个投票帖投票,或取消投票
     *
     * @param callback
     * @param map
     */
    public void sendVoteResult(final HttpResultCallBack callback, Map<String, String> map) {
        IGroupListService topicService = RetrofitUtils.getInstance().getAPIService(IGroupListService.class,
                ClientAPI.getInstance().getTopicEndPoint());
        // The vote is sent through the group-list service interface against the topic endpoint,
        // with voteTopic as the method string.
        Call<String> call = topicService.addVoteTopic("topic", "voteTopic", getPublicParams(), map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (null != callback && null != callback) {
                    String result = null;
                    try {
                        result = response.body();
                        // A null or empty body is reported as success with an empty JSONObject,
                        // not as an error.
                        if (TextUtils.isEmpty(result)) {
                            callback.onSuccess(new JSONObject());
                        } else {
                            callback.onSuccess(new JSONObject(result));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (null != callback) {
                    // On network failure, onError gets null, and a centered error message from a
                    // string resource is also shown.
                    callback.onError(null);
                }
                Misc.alertCenter(com.obnolio.controller.R.string.lib_core_ui_net_error_3);
            }
        });
    }

    /**
     * 获取主贴转移分组列表
     *
     * @param callback
     * @param map
     */
    public void getTopicGroupList(final HttpResultCallBack2 callback, Map<String, String> map, Class<? extends IViewProvider> viewProviderClass) {
        // Builds a dedicated Gson and Retrofit on each call so the list bean and the group bean
        // use their own deserializers. viewProviderClass is passed to the group deserializer.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(GroupListResultBean.class, new GroupListDeserializer());
        gsonBuilder.registerTypeAdapter(TopicDetailGroupBean.class, new GroupInfoDataDeserializer(viewProviderClass));
        Gson gson = gsonBuilder.create();
        // This Retrofit uses the custom Gson, so its converter produces GroupListResultBean
        // directly from the response.
        Retrofit mRetrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(ClientAPI.getInstance().getTopicEndPoint())
                .client(genericClient())
                .build();
        IGroupListService groupListService = mRetrofit.create(IGroupListService.class);

        // The call is enqueued, so it runs off the calling thread, and Retrofit on Android
        // delivers the callback methods on the main thread.
        Call<GroupListResultBean> call = groupListService.loadGroupListByType("topicGroup", "groups", getPublicParams(), map);
        call.enqueue(new Callback<GroupListResultBean>() {
            @Override
            public void onResponse(Call<GroupListResultBean> call, Response<GroupListResultBean> response) {
                if (callback != null) {
                    // Retrofit gives a null body for HTTP error codes, so onResult can receive
                    // null.
                    callback.onResult(response.body());
                }
            }

            @Override
            public void onFailure(Call<GroupListResultBean> call, Throwable t) {
                if (callback != null) {
                    // Unlike the string-based calls, a failure here shows no alert; only
                    // onFailure(null) is called.
                    callback.onFailure(null);
                }

            }
        });
    }

    /**
     * 转移主贴和分组
     *
     * @param callback
     * @param map
     */
    public void transferTopicToGroup(final HttpResultCallBack callback, Map<String, String> map) {
        IGroupListService groupListService = RetrofitUtils.getInstance().getAPIService(IGroupListService.class, ClientAPI.getInstance().getTopicEndPoint());
        // The transfer goes through loadGroupTopicList, with topic and topicTransferGroup as its
        // first two arguments.
        Call<String> topicListCall = groupListService.loadGroupTopicList("topic", "topicTransferGroup", getPublicParams(), map);
        topicListCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (null != callback) {
                    // Results are handled as in sendVoteResult: an empty body gives an empty
                    // JSONObject, and a parse failure only prints its stack trace.
                    String result = "";
                    try {
                        result = response.body();
                        if (TextUtils.isEmpty(result)) {
                            callback.onSuccess(new JSONObject());
                        } else {
                            callback.onSuccess(new JSONObject(result));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (null != callback) {
                    callback.onError(null);
                }
                Misc.alertCenter(com.obnolio.controller.R.string.lib_core_ui_net_error_3);
            }
        });
    }


    /**
     * 拿到进入直播间的必要信息
     *
     * @param subscriber
     * @param params
     */
    public void getLiveRoomServiceByInfo(Subscriber<BroadcastInfo> subscriber, Map<String, String> params) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // BroadcastInfo is built by its registered deserializer, and the Observable return type
        // comes from the RxJava call adapter.
        gsonBuilder.registerTypeAdapter(BroadcastInfo.class, new BroadcastInfoDataDeserializer());
        Gson gson = gsonBuilder.create();
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(ClientAPI.getInstance().getDYMLiveEndPoint())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(genericClient())
                .build();
        IChatRoomService mService = mRetrofit.create(IChatRoomService.class);
        Observable<BroadcastInfo> observable = mService.getBroadcastInfo(getPublicParams(), params);
        // The request runs on io, unsubscription also happens on io, and the subscriber's methods
        // run on the main thread.
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * 拉取直播课堂消息列表
     *
     * @param subscriber
     * @param params
     */
    public void getBroadcastMsgList(Subscriber<HttpResultJsonArr> subscriber, Map<String, String> params) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // HttpResultJsonArr is parsed by a deserializer configured with the keys rows, lastId and
        // time.
        gsonBuilder.registerTypeAdapter(HttpResultJsonArr.class, new HttpResultJsonArrDataDeserializer("rows", "lastId", "time"));
        Gson gson = gsonBuilder.create();
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(ClientAPI.getInstance().getDYMLiveEndPoint())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(genericClient())
                .build();
        IChatRoomService mService = mRetrofit.create(IChatRoomService.class);
        Observable<HttpResultJsonArr> observable = mService.getBroadcastMsgList(getPublicParams(), params);
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * 拉取专家直播消息列表
     *
     * @param subscriber
     * @param params
     */
    public void getBroadcastExpertMsgList(Subscriber<HttpResultJsonArr> subscriber, Map<String, String> params) {
        // This is built the same way as getBroadcastMsgList; only the service method called
        // differs.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(HttpResultJsonArr.class, new HttpResultJsonArrDataDeserializer("rows", "lastId", "time"));
        Gson gson = gsonBuilder.create();
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(ClientAPI.getInstance().getDYMLiveEndPoint())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(genericClient())
                .build();
        IChatRoomService mService = mRetrofit.create(IChatRoomService.class);
        Observable<HttpResultJsonArr> observable = mService.getBroadcastExpertMsgList(getPublicParams(), params);
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * 发送直播间消息
     *
     * @param broadcastId      直播间唯一id
     * @param messageContent   消息内容（可不传）
     * @param messageType      消息类型
     * @param repliedMessageId 回复某条消息的唯一id（可不传）
     * @param pic              图片路径
     * @param audio            录音路径
     * @param duration         音频时长
     */
    public void sendBroadcastMessage(Subscriber<String> subscriber, String sign, String broadcastId, String messageContent, String messageType, String repliedMessageId, String pic, String audio, String duration) {
        // The scalars converter hands the raw response text to the subscriber as a String.
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(ClientAPI.getInstance().getDYMLiveEndPoint())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(genericClient())
                .build();
        IChatRoomService mService = mRetrofit.create(IChatRoomService.class);

        RequestBody messageContentBody = null;
        RequestBody repliedMessageIdBody = null;
        RequestBody durationBody = null;
        // The sign, broadcast id and message type are always sent, as parts with no media type.
        RequestBody signBody = RequestBody.create(null, sign);
        RequestBody broadcastIdBody = RequestBody.create(null, broadcastId);
        RequestBody messageTypeBody = RequestBody.create(null, messageType);
        // Optional text parts stay null when empty, and Retrofit skips null part arguments, so
        // those fields are left out of the form.
        if (!TextUtils.isEmpty(messageContent)) {
            messageContentBody = RequestBody.create(null, messageContent);
        }
        if (!TextUtils.isEmpty(repliedMessageId)) {
            repliedMessageIdBody = RequestBody.create(null, repliedMessageId);
        }
        MultipartBody.Part picbody = null;
        MultipartBody.Part audiobody = null;
        if (!TextUtils.isEmpty(pic)) { // 图片
            File picfile = new File(pic);
            RequestBody picRequestBody = RequestBody.create(MediaType.parse("image/*"), picfile);
            picbody = MultipartBody.Part.createFormData("pic", picfile.getName(), picRequestBody);
        }
        if (!TextUtils.isEmpty(audio)) { // 音频
            // The duration is sent only together with an audio file; without audio it stays null
            // even if a value was passed.
            durationBody = RequestBody.create(null, duration);
            File audiofile = new File(audio);
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("multipart/form-data"), audiofile);
            audiobody = MultipartBody.Part.createFormData("audio", audiofile.getName(), requestFile);
        }
        Observable<String> observable = mService.sendMessageToNet(getPublicParams(), signBody, broadcastIdBody, messageTypeBody, messageContentBody, repliedMessageIdBody, durationBody, picbody, audiobody);
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * 举报用户
     *
     * @param broadcastId   直播间唯一id
     * @param MessageId     唯一消息id
     * @param bereportedUid 被举报用户id
     */
    public void reportBroadcastMessageByUid(Subscriber<String> subscriber, String broadcastId, String MessageId, String bereportedUid) {
        // The client is set up as in sendBroadcastMessage, and the three ids are sent as untyped
        // parts.
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(ClientAPI.getInstance().getDYMLiveEndPoint())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(genericClient())
                .build();
        IChatRoomService mService = mRetrofit.create(IChatRoomService.class);

        RequestBody broadcastIdBody = RequestBody.create(null, broadcastId);
        RequestBody MessageIdBody = RequestBody.create(null, MessageId);
        RequestBody bereportedUidBody = RequestBody.create(null, bereportedUid);

        Observable<String> observable = mService.reportLiveMessage(getPublicParams(), broadcastIdBody, MessageIdBody, bereportedUidBody);
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);

    }

    /**
     * 删除消息
     *
     * @param subscriber
     * @param broadcastId
     * @param MessageId
     */
    public void deleteBroadcastMessageById(Subscriber<String> subscriber, String broadcastId, String MessageId) {
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(ClientAPI.getInstance().getDYMLiveEndPoint())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(genericClient())
                .build();
        IChatRoomService mService = mRetrofit.create(IChatRoomService.class);

        RequestBody broadcastIdBody = RequestBody.create(null, broadcastId);
        RequestBody MessageIdBody = RequestBody.create(null, MessageId);

        // The setup matches reportBroadcastMessageByUid, but only the broadcast id and message id
        // are sent, to withdrawLiveMessage.
        Observable<String> observable = mService.withdrawLiveMessage(getPublicParams(), broadcastIdBody, MessageIdBody);
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);

    }

    /**
     * 退出直播间
     *
     * @param broadcastId
     */
    public void quitLiveRoom(String broadcastId) {
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(ClientAPI.getInstance().getDYMLiveEndPoint())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(genericClient())
                .build();
        IChatRoomService mService = mRetrofit.create(IChatRoomService.class);

        RequestBody broadcastIdBody = RequestBody.create(null, broadcastId);

        Observable<String> observable = mService.quitLive(getPublicParams(), broadcastIdBody);
        // The request is fire-and-forget: there is no observeOn because the result is ignored, and
        // errors are only printed.
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }


    /**
     * Sends the map's fields plus the NetRequest files, joined into one multipart body, to the
     * user endpoint; the text result is flattened into a JSONObject for the subscriber.
     */
    public void uploadBabyPhotos(Subscriber<JSONObject> subscriber, Map<String, String> map, ArrayList<NetRequest> fileArray) {
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(ClientAPI.getInstance().getUserEndPoint())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(genericClient())
                .build();
        IBabyAlbumService iTopicService = mRetrofit.create(IBabyAlbumService.class);
        Observable<String> stringObservable = iTopicService.addBabyAlbum(getPublicParams(), map, RetrofitUtils.getInstance().filesToMultipartBody(fileArray));
        stringObservable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                flatStrResponse(s).subscribe(subscriber);
            }
        }, newErrorAction(subscriber));

    }
}
