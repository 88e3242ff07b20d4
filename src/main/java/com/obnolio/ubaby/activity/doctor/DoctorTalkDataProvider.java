/*
 * Sends doctor-chat requests and hands the results back to the caller. Loading a conversation and
 * sending a text message both go through PeriodAPI.apiAsync with name-value params. Their results
 * reach the TalkVToPInterface stored at construction, though text-send errors are shown to the
 * user directly. Image and voice messages instead build a new Retrofit client per call and send
 * multipart parts. Their String response reaches a Subscriber the caller supplies, on the Android
 * main thread. The callbacks call talkVToPInterface with no null check, so it must be set before
 * any request finishes.
 */
package com.obnolio.ubaby.activity.doctor;

import android.text.TextUtils;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.ClientAPI;
import com.obnolio.controller.apinew.RetrofitAPIManager;
import com.obnolio.controller.apinew.netservices.forum.IChatRoomService;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.util.Misc;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 集合所有的医生沟通数据
 */
public class DoctorTalkDataProvider extends RetrofitAPIManager {

    /**
     * Gets every result of loadDoctorData and the success result of sendTextMessage;
     * sendImgMessage reports to its own subscriber instead.
     */
    public TalkVToPInterface talkVToPInterface;

    public DoctorTalkDataProvider(TalkVToPInterface talkVToPInterface) {
        this.talkVToPInterface = talkVToPInterface;
    }

    /**
     * 获取医生对话详情数据
     */
    public void loadDoctorData(final String matchId, final String questionId) {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("questionId", questionId));
        // matchId is optional, so null or empty leaves it out, while questionId is added even when
        // null or empty.
        if (!TextUtils.isEmpty(matchId)) {
            params.add(new BasicNameValuePair("matchId", matchId));
        }
        PeriodAPI.getInstance().apiAsync("openapi@askDoctor", "getDetailConversationPage", params, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // The whole response JSON is forwarded unparsed for the view side to read.
                talkVToPInterface.successResult(json);
            }

            @Override
            public void onError(JSONObject json, ApiModel err) {
                // Only the JSON reaches the interface; the ApiModel error is dropped here.
                talkVToPInterface.errorResult(json);
            }
        });
    }

    /**
     * 发送文字消息
     */
    public void sendTextMessage(String conversationId, String type, String messageContent, String doctorId, String questionId) {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("conversationId", conversationId));
        params.add(new BasicNameValuePair("messageType", type));
        params.add(new BasicNameValuePair("doctorId", doctorId));
        params.add(new BasicNameValuePair("questionId", questionId));
        // fakeMessageKey is the send time in epoch milliseconds, so each send carries its own key
        // inside a small JSON object, e.g. {"fakeMessageKey":12345}.
        params.add(new BasicNameValuePair("extension", "{\"fakeMessageKey\":" + System.currentTimeMillis() + "}"));
        params.add(new BasicNameValuePair("message", messageContent));
        PeriodAPI.getInstance().apiAsync("openapi@askDoctor", "followAsk", params, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                talkVToPInterface.messageSuccessResult(json);
            }

            @Override
            public void onError(JSONObject json, ApiModel err) {
                // Errors bypass talkVToPInterface. A null json logs the network-error string
                // resource; otherwise the server's errdesc is alerted, and if errdesc is absent
                // the JSONException is only printed.
                if (json == null) {
                    Misc.logResource(com.obnolio.ubaby.R.string.public_refresh_net_err);
                } else {
                    try {
                        Misc.alert(json.getString("errdesc"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Holds the form fields of the latest sendImgMessage call; each call replaces it with a new
     * map.
     */
    public HashMap<String, String> doctorMap;

    /**
     * 发送图片或语音消息
     */
    public void sendImgMessage(Subscriber<String> subscriber, String conversationId,
                               String type, String picPath, String audioPath,
                               String duration, String doctorId,
                               String questionId) {

        // The scalars converter makes the response a raw String, matching Subscriber<String>;
        // genericClient() supplies the HTTP client.
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(ClientAPI.getInstance().getDoctorTalkEndPoint())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(genericClient()).build();

        doctorMap = new HashMap<>();
        doctorMap.put("extension", "{\"fakeMessageKey\":" + System.currentTimeMillis() + "}");
        doctorMap.put("doctorId", doctorId);
        doctorMap.put("questionId", questionId);
        IChatRoomService mService = mRetrofit.create(IChatRoomService.class);

        // Each part stays null when its input string is null or empty and is passed to
        // sendToMessage as null.
        RequestBody converIdBody = null, messageTypeBody = null, durationBody = null;
        MultipartBody.Part picbody = null, audiobody = null;
        if (!TextUtils.isEmpty(conversationId)) {
            // A null media type sends the value as a part with no content type.
            converIdBody = RequestBody.create(null, conversationId);

        }
        if (!TextUtils.isEmpty(type)) {
            messageTypeBody = RequestBody.create(null, type);
        }
        if (!TextUtils.isEmpty(duration)) {
            durationBody = RequestBody.create(null, duration);
        }
        if (!TextUtils.isEmpty(picPath)) {
            File picFile = new File(picPath);
            RequestBody picRequestBody = RequestBody.create(MediaType.parse("image/*"), picFile);
            // The picture goes under the field name "pic[]" with the file's own name; OkHttp reads
            // the file only when the request body is written.
            picbody = MultipartBody.Part.createFormData("pic[]", picFile.getName(), picRequestBody);
        }
        if (!TextUtils.isEmpty(audioPath)) {
            File audioFile = new File(audioPath);
            // The voice file goes under "audio" with multipart/form-data as its media type.
            RequestBody audioRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), audioFile);
            audiobody = MultipartBody.Part.createFormData("audio", audioFile.getName(), audioRequestBody);
        }

        // Subscribing and unsubscribing run on io threads, and results arrive on the main thread
        // so the subscriber may update the UI.
        mService.sendToMessage(getPublicParams(), doctorMap, converIdBody, messageTypeBody, durationBody, picbody, audiobody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
