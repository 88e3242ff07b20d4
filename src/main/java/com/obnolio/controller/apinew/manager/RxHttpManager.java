/*
 * Sends generic requests, selected by service and method strings, and file uploads through
 * ApiRxHttpService, and delivers each result to an RxJava subscriber as a JSONObject. Each
 * doHttpDeal overload fills the arguments it lacks with null and forwards to the six-argument
 * version. That version adds the public parameters, ties the request to the optional RxActivity
 * lifecycle and flattens the text reply with flatStrResponse. Request errors reach the subscriber
 * through newErrorAction.
 */
package com.obnolio.controller.apinew.manager;

import com.trello.rxlifecycle.components.RxActivity;
import com.obnolio.controller.api.builder.PostFormBuilder;
import com.obnolio.controller.apinew.ClientAPI;
import com.obnolio.controller.apinew.RetrofitAPIManager;
import com.obnolio.controller.apinew.netservices.ApiRxHttpService;
import com.obnolio.controller.apinew.http.RetrofitServiceFactory;
import com.obnolio.controller.apinew.http.RxLifecycleTransformers;
import com.obnolio.controller.apinew.http.TokenInvocationHandler;
import com.obnolio.controller.apinew.utils.RetrofitUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Retrofit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class RxHttpManager extends RetrofitAPIManager {

    /**
     * volatile makes the instance written inside the lock visible to threads that read it without
     * taking the lock.
     */
    private static volatile RxHttpManager INSTANCE;

    private RxHttpManager() {
    }

    /**
     * This is double-checked locking: the second null test inside the lock stops two threads that
     * both saw null from creating two instances.
     */
    public static RxHttpManager getInstance() {
        if (INSTANCE == null) {
            synchronized (RxHttpManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RxHttpManager();
                }
            }
        }
        return INSTANCE;
    }

    public void doHttpDeal(String service, String method, String baseUrl, Subscriber<JSONObject> subscriber) {
        doHttpDeal(service, method, baseUrl, null, subscriber, null);
    }

    public void doHttpDeal(String service, String method, String baseUrl, Map<String, String> params, Subscriber<JSONObject> subscriber) {
        doHttpDeal(service, method, baseUrl, params, subscriber, null);
    }

    public void doHttpDeal(String service, String method, String baseUrl, Subscriber<JSONObject> subscriber, RxActivity ctx) {
        doHttpDeal(service, method, baseUrl, null, subscriber, ctx);
    }

    public void doHttpDeal(String service, String method, String baseUrl, Map<String, String> params, Subscriber<JSONObject> subscriber, RxActivity ctx) {
        // When there are no caller parameters, a one-entry map pip=pip is sent instead of an empty
        // map.
        if (null == params) {
            params = new HashMap<>();
            params.put("pip", "pip");
        }

        //请求接口
        ApiRxHttpService apiService = RetrofitUtils.getInstance().getAPIService(ApiRxHttpService.class, baseUrl);
        // ctx can be null, as the shorter overloads pass it; the lifecycle transformer receives it
        // unchanged.
        Observable<String> observable = apiService.apiWrapStrService(service, method, getPublicParams(), params).compose(new RxLifecycleTransformers<String>().lifecycleTransformer(ctx));
        observable.subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                flatStrResponse(s).subscribe(subscriber);
            }
        }, newErrorAction(subscriber));
    }

    /**
     * Goes through RetrofitServiceFactory and the JSON service. Values reach the subscriber only while it
     * is still subscribed.
     */
    public void test(Subscriber<JSONObject> subscriber) {
        // The value 1 is passed to getRetrofit as given, and the service is then created through a
        // proxy factory that uses TokenInvocationHandler.
        Retrofit retrofit = RetrofitUtils.getInstance().getRetrofit(ClientAPI.getInstance().getTopicEndPoint(), 1);
        RetrofitServiceFactory proxy = new RetrofitServiceFactory(retrofit, new TokenInvocationHandler());
        Map<String, String> params = new HashMap<>();
        params.put("refreshtime", "0");
        ApiRxHttpService apiRxHttpService = proxy.createService(ApiRxHttpService.class);
        // A null lifecycle is passed, so this request is not tied to any activity.
        Observable<JSONObject> observable = apiRxHttpService.apiWrapJsonService("topicAnswer", "allQuestion", getPublicParams(), params).compose(new RxLifecycleTransformers<JSONObject>().lifecycleTransformer(null));
        observable.subscribe(new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                if (null != subscriber && !subscriber.isUnsubscribed()) {
                    subscriber.onNext(jsonObject);
                }
            }
        }, newErrorAction(subscriber));
    }

    /**
     * 上传文件
     *
     * @param service
     * @param method
     * @param baseUrl
     * @param params
     * @param files
     * @param uploadType
     * @param subscriber
     * @param ctx
     */
    public void upLoadFiles(String service, String method, String baseUrl, Map<String, String> params, List<PostFormBuilder.FileInput> files, int uploadType, Subscriber<JSONObject> subscriber, RxActivity ctx) {
        //请求上传文件
        ApiRxHttpService apiService = RetrofitUtils.getInstance().getAPIService(ApiRxHttpService.class, baseUrl);
        // When files is null, nothing is sent and the subscriber is never called.
        if (null != files) {
            Map<String, String> mPublicParams = getPublicParams();
            if (null != params) {
                // Caller parameters are added after the public ones, so a caller key replaces a
                // public key with the same name.
                mPublicParams.putAll(params);
            }
            // An uploadType of 0 sends each file as its own multipart part, 1 sends all files as
            // one multipart body, and any other value sends nothing and leaves the subscriber
            // uncalled.
            switch (uploadType) {
                case 0:
                    apiService.uploadFilesWithParts(service, method, mPublicParams, RetrofitUtils.getInstance().filesToMultipartBodyParts(files)).compose(new RxLifecycleTransformers<String>().lifecycleTransformer(ctx)).subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            flatStrResponse(s).subscribe(subscriber);
                        }
                    }, newErrorAction(subscriber));
                    break;
                case 1:
                    apiService.uploadFileWithRequestBody(service, method, mPublicParams, RetrofitUtils.getInstance().filesToMultipartBody(files)).compose(new RxLifecycleTransformers<String>().lifecycleTransformer(ctx)).subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            flatStrResponse(s).subscribe(subscriber);
                        }
                    }, newErrorAction(subscriber));
                    break;
                default:
                    break;
            }
        }

    }

}
