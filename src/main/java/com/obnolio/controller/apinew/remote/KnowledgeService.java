/*
 * Singleton client for knowledge-point, question-and-answer and order endpoints. Most methods
 * build a params map and create a TopicApi, ProductCommentApi or PayNotifyApi service through
 * RetrofitFactory, against a base URL taken from ApiConfig. Each request carries the shared
 * getCommonParams() map. Raw string replies are handed to parseJson, the caller's Subscriber is
 * attached to what that returns, and request errors go to createErrorAction(subscriber).
 * setGoodAnswer instead delivers a Gson-decoded ApiResult straight to the subscriber, and the two
 * build*Call methods return an unsubscribed Observable for the caller to run.
 */
package com.obnolio.controller.apinew.remote;

import rx.Observable;
import rx.Subscriber;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obnolio.controller.apinew.ApiConfig;
import com.obnolio.controller.apinew.BaseApi;
import com.obnolio.controller.apinew.endpoints.forum.ProductCommentApi;
import com.obnolio.controller.apinew.endpoints.forum.TopicApi;
import com.obnolio.controller.apinew.endpoints.user.PayNotifyApi;
import com.obnolio.controller.apinew.http.RetrofitFactory;
import com.obnolio.controller.apinew.httpresult.ApiResult;
import com.obnolio.libcore.net.NetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 社区话题相关
 */
public class KnowledgeService extends BaseApi {

    /**
     * JVM class initialization creates INSTANCE once, the first time getInstance touches Holder,
     * with no explicit locking.
     */
    private static class Holder {
        private static final KnowledgeService INSTANCE = new KnowledgeService();
    }

    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private KnowledgeService(){
    }

    public static final KnowledgeService getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * 根据知识点id获取知识点下的标签
     */
    public void fetchKnowledgeTags(final Subscriber<JSONObject> subscriber, String knowledgeId){
        // The server receives the key exactly as written here, so changing its spelling changes
        // the request.
        Map<String,String> params = new HashMap<>();
        params.put("knowLedgeId",knowledgeId);
        // Posts to namespace "knowledgeNew", method "getKnowledgeTag", on the knowledge base URL,
        // while the other topic calls in this class use the topic or photo base URL.
        RetrofitFactory.getInstance()
                .createService(TopicApi.class, ApiConfig.getInstance().getKnowledgeBaseUrl())
                .postNamespacedRaw("knowledgeNew", "getKnowledgeTag",getCommonParams(),params)
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String resultStr) {
                        // Hands the raw body to parseJson and subscribes the caller to what it
                        // returns. The same subscriber is the one createErrorAction reports
                        // request errors to.
                        parseJson(resultStr).subscribe(subscriber);
                    }
                }, createErrorAction(subscriber));
    }

    /**
     * 根据标签名获取知识点数据
     */
    public void queryKnowledgePoints(final Subscriber<JSONObject> subscriber, String tagName){
        Map<String,String> params = new HashMap<>();
        params.put("tagName",tagName);
        RetrofitFactory.getInstance()
                .createService(TopicApi.class, ApiConfig.getInstance().getTopicBaseUrl())
                .postNamespacedRaw("knowledgePoint", "queryKnowledgePoint",getCommonParams(),params)
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String resultStr) {
                        parseJson(resultStr).subscribe(subscriber);
                    }
                }, createErrorAction(subscriber));
    }


    /**
     * 获取用户关注和推荐的知识点问题
     */
    public void fetchQuestions(final Subscriber<JSONObject> subscriber , Map<String,String> params,int type){
        // Only type 1 selects "focusQuestion"; every other value, for example 0 or 2, keeps
        // "allQuestion". The caller's params map is sent as given.
        String method = "allQuestion";
        if(type == 1){
            method = "focusQuestion";
        }
        RetrofitFactory.getInstance()
                .createService(TopicApi.class, ApiConfig.getInstance().getTopicBaseUrl())
                .postNamespacedRaw("topicAnswer", method,getCommonParams(),params)
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String resultStr) {
                        parseJson(resultStr).subscribe(subscriber);
                    }
                }, createErrorAction(subscriber));

    }

    /**
     * 设置问答标记采纳
     */
    public void setGoodAnswer(final Subscriber<ApiResult> subscriber ,String topicId,String answerId){
        Map<String,String> params = new HashMap<>();
        params.put("topicId",topicId);
        params.put("answerId",answerId);
        // With excludeFieldsWithoutExposeAnnotation, only ApiResult fields marked @Expose are
        // filled from the response, and unmarked fields keep their defaults.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        RetrofitFactory.getInstance()
                .createServiceWithGson(TopicApi.class, ApiConfig.getInstance().getTopicBaseUrl(),gson)
                .postNamespacedResult("topic", "setGoodAnswer",getCommonParams(),params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void postAnswerWithImages(final Subscriber<JSONObject> subscriber,Map<String,String> params,ArrayList<NetRequest> picRequests,String topicId,String content){
        // Builds a dedicated Retrofit with a scalars converter so the response arrives as a plain
        // String, reusing the HTTP client from getHttpClient.
        TopicApi api = new Retrofit.Builder()
                .baseUrl(ApiConfig.getInstance().getTopicBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(getHttpClient())
                .build()
                .create(TopicApi.class);
        // topicId and content travel as text/plain multipart bodies.
        RequestBody idBody = RequestBody.create(MediaType.parse("text/plain"),topicId);
        RequestBody contentBody = RequestBody.create(MediaType.parse("text/plain"),content);
        Observable<String> observable;
        // A null picRequests sends a text-only addTopic. Any non-null list, even an empty one,
        // goes through addTopicWithImages with the parts from buildImagePartsWithNames.
        if(picRequests == null){
            observable = api.addTopic(getCommonParams(),params,idBody,contentBody);
        }else {
            List<MultipartBody.Part> requestBodyMap = RetrofitFactory.getInstance().buildImagePartsWithNames(picRequests);
            observable = api.addTopicWithImages(getCommonParams(), params, idBody, contentBody, requestBodyMap);
        }
        // Schedulers are set explicitly here rather than through getSchedulerTransformer: io for
        // the call, the main thread for delivery.
        observable.subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String resultStr) {
                        parseJson(resultStr).subscribe(subscriber);
                    }
                },createErrorAction(subscriber));
    }

    public void postAnswerPic(final Subscriber<JSONObject> subscriber, Map<String, String> params, String content, String image){
        // Sends the content as a text body and the single image at the given local path as a file
        // part named "pic[]" through replyTopic.
        RetrofitFactory.getInstance()
                .createService(TopicApi.class, ApiConfig.getInstance().getTopicBaseUrl())
                .replyTopic(getCommonParams(),params
                    ,RetrofitFactory.getInstance().createTextBody(content)
                    ,RetrofitFactory.getInstance().createFilePart(image,"pic[]"))
                .compose(getSchedulerTransformer())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String resultStr) {
                        parseJson(resultStr).subscribe(subscriber);
                    }
                }, createErrorAction(subscriber));
    }

    public void postAnswerPicAlt(final Subscriber<JSONObject> subscriber, Map<String, String> params, String content, String image){
        // Same request shape as postAnswerPic, but sent through
        // ProductCommentApi.replyProductComment on the comment base URL.
        RetrofitFactory.getInstance()
                .createService(ProductCommentApi.class, ApiConfig.getInstance().getCommentBaseUrl())
                .replyProductComment(getCommonParams(),params
                            ,RetrofitFactory.getInstance().createTextBody(content)
                            ,RetrofitFactory.getInstance().createFilePart(image,"pic[]"))
                .compose(getSchedulerTransformer())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String resultStr) {
                        parseJson(resultStr).subscribe(subscriber);
                    }
                }, createErrorAction(subscriber));
    }

    /**
     * 获取订单
     */
    public void fetchOrder(final Subscriber<JSONObject> subscriber,String orderId){
        // The pay endpoint receives the order id under the key "order_id".
        Map<String,String> params = new HashMap<>();
        params.put("order_id",orderId);
        RetrofitFactory.getInstance()
                .createService(PayNotifyApi.class, ApiConfig.getInstance().getPayBaseUrl())
                .queryOrder(getCommonParams(), params)
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String resultStr) {
                        parseJson(resultStr).subscribe(subscriber);
                    }
                }, createErrorAction(subscriber));
    }

    /**
     * Returns the queryRecommendedConcerned Observable with no schedulers or subscriber attached.
     * Retrofit's RxJava adapter sends nothing until the caller subscribes, so the caller also
     * chooses the threads. This call targets the photo base URL.
     */
    public Observable<String> buildQuestionCall(Map<String, String> params){
        return RetrofitFactory.getInstance().createService(TopicApi.class, ApiConfig.getInstance().getPhotoBaseUrl()).queryRecommendedConcerned(getCommonParams(),params);
    }

    /**
     * Same as buildQuestionCall, but for getHotTopics on the topic base URL.
     */
    public Observable<String> buildAnswerCall(Map<String, String> params){
        return RetrofitFactory.getInstance().createService(TopicApi.class, ApiConfig.getInstance().getTopicBaseUrl()).getHotTopics(getCommonParams(),params);
    }
}
