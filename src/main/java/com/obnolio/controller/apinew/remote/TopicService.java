/*
 * Singleton client for topic, topic-group, chatroom broadcast and photo upload endpoints. Its
 * methods follow three patterns. Rx calls hand the raw string to parseJson for a JSONObject
 * Subscriber. Retrofit Call.enqueue requests report to a JsonResultCallback or DataCallback. Other
 * calls build their own Retrofit with a custom Gson or scalars converter and pass the typed result
 * straight to a Subscriber. Every request carries getCommonParams(). Explicitly scheduled chains
 * run the call on io and, except for submitFlag, deliver on the Android main thread.
 */
package com.obnolio.controller.apinew.remote;

import android.text.TextUtils;

import rx.Subscriber;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obnolio.controller.R;
import com.obnolio.controller.apinew.ApiConfig;
import com.obnolio.controller.apinew.BaseApi;
import com.obnolio.controller.apinew.a.DataCallback;
import com.obnolio.controller.apinew.a.JsonResultCallback;
import com.obnolio.controller.apinew.endpoints.forum.BabyPhotoApi;
import com.obnolio.controller.apinew.endpoints.forum.BroadcastApi;
import com.obnolio.controller.apinew.endpoints.forum.DynamicCallApi;
import com.obnolio.controller.apinew.endpoints.forum.TopicApi;
import com.obnolio.controller.apinew.http.RetrofitFactory;
import com.obnolio.controller.apinew.httpresult.ArrayResult;
import com.obnolio.controller.apinew.httpresult.deserializer.forum.ArrayResultDeserializer;
import com.obnolio.controller.apinew.httpresult.deserializer.forum.chatroom.BroadcastInfoDeserializer;
import com.obnolio.controller.apinew.httpresult.deserializer.forum.group.GroupListDeserializer;
import com.obnolio.controller.apinew.httpresult.deserializer.forum.group.TopicDetailGroupDeserializer;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastInfo;
import com.obnolio.controller.apinew.httpresult.forum.group.GroupListResultBean;
import com.obnolio.controller.apinew.httpresult.forum.group.TopicDetailGroupBean;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.util.MiscUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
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

/**
 * 社区话题相关
 */
public class TopicService extends BaseApi {

    /**
     * JVM class initialization creates INSTANCE once, on the first getInstance call.
     */
    private static class Holder {
        private static final TopicService INSTANCE = new TopicService();
    }

    private TopicService(){
    }

    public static final TopicService getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * 话题详情
     */
    public void fetchTopicDetail(final Subscriber<JSONObject> subscriber, Map<String, String> params){
        // Posts to namespace "topic", method "detail". The raw string goes through parseJson to
        // the subscriber, and request errors go to createErrorAction.
        RetrofitFactory.getInstance()
                .createService(TopicApi.class, ApiConfig.getInstance().getTopicBaseUrl())
                .postNamespacedString("topic", "detail", getCommonParams(),params)
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String resultStr) {
                        parseJson(resultStr).subscribe(subscriber);
                    }
                }, createErrorAction(subscriber));

    }

    /**
     * Uses a Retrofit Call with enqueue instead of Rx, so results reach a JsonResultCallback
     * rather than a Subscriber.
     */
    public void voteTopic(final JsonResultCallback callback, Map<String, String> params){
        RetrofitFactory.getInstance()
                .createService(DynamicCallApi.class, ApiConfig.getInstance().getTopicBaseUrl())
                .postCallText("topic", "voteTopic",getCommonParams(),params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                        if (callback != null && callback!=null) {
                            // response.body() is null for non-2xx responses, and TextUtils.isEmpty
                            // treats null and "" alike. Either case gives the callback an empty
                            // JSONObject rather than an error.
                            String responseStr = response.body();
                            try {
                                if (TextUtils.isEmpty(responseStr)) {
                                    callback.onSuccess(new JSONObject());
                                } else {
                                    callback.onSuccess(new JSONObject(responseStr));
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
                        if (callback != null) {
                            callback.onResponse(null);
                        }
                        MiscUtils.logResourceDetail(R.string.lib_core_ui_net_error_3);
                    }
                });
    }

    /**
     * 获取话题分组列表
     */
    public void fetchGroups(final DataCallback<GroupListResultBean> callback, Map<String, String> params, Class<? extends ItemProvider> itemProviderCls) {
        // Two type adapters drive parsing: GroupListDeserializer for the list result, and
        // TopicDetailGroupDeserializer, given itemProviderCls, for TopicDetailGroupBean values.
        Gson jsonObject = new GsonBuilder()
                .registerTypeAdapter(GroupListResultBean.class, new GroupListDeserializer())
                .registerTypeAdapter(TopicDetailGroupBean.class, new TopicDetailGroupDeserializer(itemProviderCls))
                .create();
        // A new Retrofit is built on each call because its Gson converter depends on
        // itemProviderCls, which the caller passes per request.
        new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(jsonObject))
                .baseUrl(ApiConfig.getInstance().getTopicBaseUrl())
                .client(getHttpClient())
                .build()
                .create(DynamicCallApi.class)
                .postCallGroupList("topicGroup", "groups", getCommonParams(), params)
                .enqueue(new Callback<GroupListResultBean>() {
                    @Override
                    public void onResponse(Call<GroupListResultBean> call, retrofit2.Response<GroupListResultBean> response) {
                        // A non-2xx response leaves body() null, so onData(null) covers both HTTP
                        // errors here and network failures in onFailure.
                        if (callback != null) {
                            callback.onData(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<GroupListResultBean> call, Throwable t) {
                        if (callback!=null){
                            callback.onData(null);
                        }

                    }
                });
    }


    /**
     * Same pattern as voteTopic, using postCallString for namespace "topic", method
     * "topicTransferGroup".
     */
    public void transferTopicToGroup(final JsonResultCallback callback, Map<String, String> params){
        RetrofitFactory.getInstance()
                .createService(DynamicCallApi.class, ApiConfig.getInstance().getTopicBaseUrl())
                .postCallString("topic", "topicTransferGroup",getCommonParams(),params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                        if (callback != null) {
                            // Null or empty bodies become an empty JSONObject, and parse or
                            // reflective exceptions are only printed, as in voteTopic.
                            String responseStr = response.body();
                            try {
                                if (TextUtils.isEmpty(responseStr)) {
                                    callback.onSuccess(new JSONObject());
                                } else {
                                    callback.onSuccess(new JSONObject(responseStr));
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
                        if (callback != null) {
                            callback.onResponse(null);
                        }
                        MiscUtils.logResourceDetail(R.string.lib_core_ui_net_error_3);
                    }
                });
    }


    /**
     * Decodes the chatroom broadcast info with BroadcastInfoDeserializer and emits the typed
     * BroadcastInfo to the subscriber, without parseJson.
     */
    public void fetchBroadcast(final Subscriber<BroadcastInfo> subscriber, Map<String,String> params){
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(BroadcastInfo.class, new BroadcastInfoDeserializer());
        Gson gson = builder.create();
        // Retrofit is rebuilt on every call because the converter carries this method's Gson, and
        // the chatroom base URL is used.
        final BroadcastApi api = new Retrofit.Builder()
                .baseUrl(ApiConfig.getInstance().getChatroomBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(getHttpClient())
                .build()
                .create(BroadcastApi.class);
        api.getBroadcastInfo(getCommonParams(),params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void fetchRows(final Subscriber<ArrayResult> subscriber,Map<String,String> params){
        GsonBuilder builder = new GsonBuilder();
        // ArrayResultDeserializer is given the JSON key names "rows", "lastId" and "time" that it
        // reads.
        builder.registerTypeAdapter(ArrayResult.class, new ArrayResultDeserializer("rows","lastId","time"));
        Gson gson = builder.create();
        final BroadcastApi api = new Retrofit.Builder()
                .baseUrl(ApiConfig.getInstance().getChatroomBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(getHttpClient())
                .build()
                .create(BroadcastApi.class);
        api.listBroadcastMessages(getCommonParams(),params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same setup as fetchRows; only the endpoint differs, listSpecialistMessages instead of
     * listBroadcastMessages.
     */
    public void fetchTimeline(final Subscriber<ArrayResult> subscriber,Map<String,String> params){
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(ArrayResult.class, new ArrayResultDeserializer("rows","lastId","time"));
        Gson gson = builder.create();
        final BroadcastApi api = new Retrofit.Builder()
                .baseUrl(ApiConfig.getInstance().getChatroomBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(getHttpClient())
                .build()
                .create(BroadcastApi.class);
        api.listSpecialistMessages(getCommonParams(),params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends one broadcast message as multipart parts. Topic id, content and type id are always
     * sent. Picture URL, related, the image file, and the audio file with its duration are each
     * added only when their string is non-empty.
     */
    public void uploadTopicMedia(final Subscriber<String> subscriber, String topicId,String content, String picUrl,String typeId,String related,String imagePath,String audio,String audioTime){
        final BroadcastApi api = new Retrofit.Builder()
                .baseUrl(ApiConfig.getInstance().getChatroomBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(getHttpClient())
                .build()
                .create(BroadcastApi.class);
        // Optional parts stay null when their input is empty and are passed to
        // sendBroadcastMessage as null.
        RequestBody _topic_id = null, _content = null, _type_id = null, _pic_url = null, _related = null, _audio_time = null;
        MultipartBody.Part _pic = null, _audioFile = null;
        // The three required text bodies are created with no media type.
        _topic_id = RequestBody.create(null, topicId);
        _content = RequestBody.create(null, content);
        _type_id = RequestBody.create(null, typeId);
        if(!TextUtils.isEmpty(picUrl)) {
            _pic_url = RequestBody.create(null, picUrl);
        }
        if(!TextUtils.isEmpty(related)) {
            _related = RequestBody.create(null, related);
        }
        if(!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
            _pic = MultipartBody.Part.createFormData("pic", file.getName(), requestFile);
        }
        // audioTime is attached only together with the audio file. A non-empty audioTime with an
        // empty audio path is not sent.
        if(!TextUtils.isEmpty(audio)){
            _audio_time = RequestBody.create(null, audioTime);
            File file = new File(audio);
            // The audio file goes out with media type multipart/form-data in a part named "audio",
            // under its own file name.
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            _audioFile = MultipartBody.Part.createFormData("audio",file.getName(),body);
        }
        api.sendBroadcastMessage(getCommonParams(),_topic_id,_content,_type_id,_pic_url,_related,_audio_time,_pic,_audioFile)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    /**
     * flag, content and type id become text bodies with no media type for reportBroadcastMessage.
     * The scalars converter passes the raw String reply to the subscriber on the main thread.
     */
    public void postTopicFields(final Subscriber<String> subscriber, String flag, String content, String typeId){
        final BroadcastApi api = new Retrofit.Builder()
                .baseUrl(ApiConfig.getInstance().getChatroomBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(getHttpClient())
                .build()
                .create(BroadcastApi.class);
        RequestBody _flag = RequestBody.create(null, flag);
        RequestBody _content = RequestBody.create(null, content);
        RequestBody _typeId = RequestBody.create(null, typeId);
        api.reportBroadcastMessage(getCommonParams(),_flag,_content,_typeId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Calls withdrawBroadcastMessage with flag and type id as text bodies. The subscriber gets the
     * raw String result on the main thread.
     */
    public void postTopicPair(final Subscriber<String> subscriber, String flag, String typeId){
        final BroadcastApi api = new Retrofit.Builder()
                .baseUrl(ApiConfig.getInstance().getChatroomBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(getHttpClient())
                .build()
                .create(BroadcastApi.class);
        RequestBody _flag = RequestBody.create(null, flag);
        RequestBody _typeId = RequestBody.create(null, typeId);
        api.withdrawBroadcastMessage(getCommonParams(),_flag,_typeId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    /**
     * Fire-and-forget call: the typeId argument is sent as the only body part to
     * withdrawBroadcast. The result is ignored and errors are only printed. With no observeOn,
     * neither callback is moved to the main thread.
     */
    public void submitFlag(String typeId){
        final BroadcastApi api = new Retrofit.Builder()
                .baseUrl(ApiConfig.getInstance().getChatroomBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(getHttpClient())
                .build()
                .create(BroadcastApi.class);
        RequestBody _flag = RequestBody.create(null, typeId);
        api.withdrawBroadcast(getCommonParams(),_flag)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object result) {
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Uploads photos to the photo base URL. buildImageParts turns picRequests into multipart parts
     * sent with params through uploadBabyPhotos, and the raw string reply goes through parseJson
     * to the subscriber.
     */
    public void sendWithImages(final Subscriber<JSONObject> subscriber, Map<String, String> params,  ArrayList<NetRequest> picRequests){
        final BabyPhotoApi api = new Retrofit.Builder()
                .baseUrl(ApiConfig.getInstance().getPhotoBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(getHttpClient())
                .build()
                .create(BabyPhotoApi.class);
        List<MultipartBody.Part> parts = RetrofitFactory.getInstance().buildImageParts(picRequests);
        api.uploadBabyPhotos(getCommonParams(),params,parts)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String result) {
                        parseJson(result).subscribe(subscriber);
                    }
                },createErrorAction(subscriber));
    }
}
