/*
 * Wraps the doctor-question endpoints for a single DoctorApiCallback listener.
 * fetchConversationDetail and sendFollowMessage make asynchronous ApiClient JSON requests to the
 * "openapi@askDoctor" service and hand the resulting JSONObject to the listener.
 * uploadFollowMessage builds a multipart Retrofit call through BroadcastApi and delivers its raw
 * string to a Subscriber that the caller supplies. The listener is set once in the constructor,
 * and every JSON callback dereferences it, so it must be non-null before any request completes.
 */
package com.obnolio.ubaby.activity.doctor;

import android.text.TextUtils;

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

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.ApiConfig;
import com.obnolio.controller.apinew.BaseApi;
import com.obnolio.controller.apinew.endpoints.forum.BroadcastApi;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

public class DoctorApi extends BaseApi {

    /**
     * Receives detail results, detail failures and text follow-up results; the multipart upload
     * reports to its own Subscriber instead.
     */
    public DoctorApiCallback listener;

    public DoctorApi(DoctorApiCallback listener) {
        this.listener = listener;
    }

    /**
     * Requests the conversation page for a question; the result arrives later through
     * onDetailLoaded or onLoadFailed on the listener.
     */
    public void fetchConversationDetail(String conversationId, String questionId) {

        List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
        parameters.add(new BasicNameValuePair("questionId", questionId));
        // The conversation id is sent under the key "matchId" and is left out entirely when null
        // or empty, so a detail request can be made with only the question id.
        if (!TextUtils.isEmpty(conversationId)) {
            parameters.add(new BasicNameValuePair("matchId", conversationId));
        }

        ApiClient.getInstance().requestAsync("openapi@askDoctor", "getDetailConversationPage", parameters, new JsonCallback() {
            
            @Override
            public void onSuccess(JSONObject resultJson) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                listener.onDetailLoaded(resultJson);
            }
            
            @Override
            public void onError(JSONObject resultJson, ErrorInfo errorInfo) {
                listener.onLoadFailed(resultJson);
            }
            
        });
    }

    /**
     * Posts a text follow-up question; success goes to onFollowSent, while errors are only logged
     * and never reach the listener.
     */
    public void sendFollowMessage(String conversationId, String type, String message, String doctorId, String questionId) {

        List<BasicNameValuePair> paramNet = new ArrayList<>();
        paramNet.add(new BasicNameValuePair("conversationId", conversationId));
        paramNet.add(new BasicNameValuePair("messageType", type));
        
        paramNet.add(new BasicNameValuePair("doctorId", doctorId));
        paramNet.add(new BasicNameValuePair("questionId", questionId));

        // The extension value is a small JSON object built by hand around the current time in
        // milliseconds, e.g. {"fakeMessageKey":1234567890123}, so each send carries a distinct
        // key.
        paramNet.add(new BasicNameValuePair("extension", "{\"fakeMessageKey\":" + System.currentTimeMillis() + "}"));

        paramNet.add(new BasicNameValuePair("message", message));

        ApiClient.getInstance().requestAsync("openapi@askDoctor", "followAsk", paramNet, new JsonCallback() {

            @Override
            public void onSuccess(JSONObject resultJson) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                listener.onFollowSent(resultJson);
            }

            @Override
            public void onError(JSONObject resultJson, ErrorInfo errorInfo) {
                // A null body means there was no server reply to read, so a generic network-error
                // string resource is logged. Otherwise the server's "errdesc" text is logged, and
                // a body without that key only prints the JSONException.
                if (resultJson == null) {
                    MiscUtils.logResource(R.string.public_refresh_net_err);
                } else {
                    try {
                        MiscUtils.logMessage(resultJson.getString("errdesc"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Replaced with a fresh map on every uploadFollowMessage call and handed to followAsk, so it
     * holds only the values of the most recent upload.
     */
    public HashMap<String, String> params;

    /**
     * Sends a follow-up that may carry text, one image and one audio file as a multipart request;
     * the subscriber receives the raw response string or the error.
     */
    public void uploadFollowMessage(Subscriber<String> subscriber, String conversationId, String messageType, String imagePath, String audioPath, String messagee, String doctorId, String questionId) {

        // A new Retrofit instance is built on each call. The scalars converter lets the response
        // come back as a plain String, and the RxJava adapter makes followAsk return an
        // Observable.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiConfig.getInstance().getBaseUrl()).addConverterFactory(ScalarsConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).client(getHttpClient()).build();

        params = new HashMap<String, String>();
        params.put("extension", "{\"fakeMessageKey\":" + System.currentTimeMillis() + "}");
        params.put("doctorId", doctorId);
        params.put("questionId", questionId);

        BroadcastApi broadcastApi = retrofit.create(BroadcastApi.class);

        RequestBody conversationIdPart = null;
        RequestBody messageTypePart = null;
        RequestBody messagePart = null;

        MultipartBody.Part imagePart = null;
        MultipartBody.Part audioPart = null;

        // Each text part is created only when its input is non-empty and otherwise stays null;
        // these parts are created with a null media type.
        if (!TextUtils.isEmpty(conversationId)) {
            conversationIdPart = RequestBody.create(null, conversationId);
        }
        if (!TextUtils.isEmpty(messageType)) {
            messageTypePart = RequestBody.create(null, messageType);

        }

        if (!TextUtils.isEmpty(messagee)) {
            messagePart = RequestBody.create(null, messagee);

        }
        if (!TextUtils.isEmpty(imagePath)) {
            File file1 = new File(imagePath);
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file1);
            imagePart = MultipartBody.Part.createFormData("pic[]", file1.getName(), requestFile);
        }
        // The audio file is sent under the field "audio" with a "multipart/form-data" type.
        if (!TextUtils.isEmpty(audioPath)) {
            File file2 = new File(audioPath);
            RequestBody requestFile2 = RequestBody.create(MediaType.parse("multipart/form-data"), file2);
            audioPart = MultipartBody.Part.createFormData("audio", file2.getName(), requestFile2);
        }

        Observable<String> observable = broadcastApi.followAsk(getCommonParams(), params, conversationIdPart, messageTypePart, messagePart, imagePart, audioPart);
        // The request runs on RxJava's io scheduler and results are delivered on the Android main
        // thread, so the subscriber may update views directly.
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }
}
