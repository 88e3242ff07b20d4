/*
 * Wraps Retrofit requests for forum topics, knowledge-point tags, question lists, replies,
 * payment-failure reports and hot or recommended feeds behind one lazily created singleton. Most
 * methods follow one path: get a service interface for an endpoint from ClientAPI through
 * RetrofitUtils, call it with getPublicParams() plus request-specific parameters, apply the shared
 * scheduler setup, and pass each raw String response to the inherited flatStrResponse, whose
 * result the caller's Subscriber<JSONObject> subscribes to. Errors reach the same subscriber
 * through newErrorAction or onError. adpotTheBestAnswer instead delivers a typed HttpResponse
 * directly, and the last two public methods return unsubscribed Observables so callers can combine
 * them.
 */
package com.obnolio.controller.apinew.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obnolio.controller.apinew.ClientAPI;
import com.obnolio.controller.apinew.RetrofitAPIManager;
import com.obnolio.controller.apinew.httpresult.HttpResponse;
import com.obnolio.controller.apinew.netservices.forum.IProductService;
import com.obnolio.controller.apinew.netservices.forum.ITopicService;
import com.obnolio.controller.apinew.netservices.user.IPayService;
import com.obnolio.controller.apinew.utils.RetrofitUtils;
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

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Extends RetrofitAPIManager to inherit getPublicParams, applySchedulers, flatStrResponse,
 * newErrorAction and genericClient, which the requests here rely on.
 */
public class TopicApiWrapManager extends RetrofitAPIManager {


    /**
     * Private so the only instance is the one created in SingletonHolder.
     */
    private TopicApiWrapManager() {
    }

    public static final TopicApiWrapManager getInstance(){
        // The holder class is loaded only on the first call here, so the instance is created
        // lazily, and JVM class initialization ensures it is created once even if several threads
        // make that first call together.
        return TopicApiWrapManager.SingletonHolder.INSTANCE;
    }

    /**
     * 帖子知识点标签接口
     * @param subscriber
     * @param kid
     */
    public void getTopicKnowledgePoint(final Subscriber<JSONObject> subscriber, String kid){
        Map<String,String> params = new HashMap<>();
        // The knowledge id goes under the key knowLedgeId, spelled exactly as shown.
        params.put("knowLedgeId", kid);
        ITopicService service = RetrofitUtils.getInstance().getAPIService(ITopicService.class, ClientAPI.getInstance().getKnowledgeEndPoint());
        Observable<String> stringObservable =  service.topicLabelRelatedService("knowledgeNew", "getKnowledgeTag", getPublicParams(),params).compose(applySchedulers());
        stringObservable.subscribe(new Action1<String>() {
            @Override
            public void call(String s) {

                // flatStrResponse is subscribed inside the outer callback for each response, so
                // the caller's subscriber receives the parsed result, never the raw string.
                flatStrResponse(s).subscribe(subscriber);

            }
        }, newErrorAction(subscriber));
    }


    /**
     * 标签搜索接口
     * @param subscriber
     * @param keyword
     */
    public void searchTopicKnowledgePoint(final Subscriber<JSONObject> subscriber , String keyword){
        Map<String,String> params = new HashMap<>();
        params.put("tagName", keyword);

        // The tag search goes to the topic endpoint, while getTopicKnowledgePoint goes to the
        // knowledge endpoint, although both call topicLabelRelatedService with different leading
        // string pairs.
        ITopicService service = RetrofitUtils.getInstance().getAPIService(ITopicService.class, ClientAPI.getInstance().getTopicEndPoint());
        Observable<String> stringObservable = service.topicLabelRelatedService("knowledgePoint", "queryKnowledgePoint", getPublicParams(), params).compose(applySchedulers());

        stringObservable.subscribe(new Action1<String>() {
            @Override
            public void call(String s) {

                flatStrResponse(s).subscribe(subscriber);
            }
        }, newErrorAction(subscriber));
    }

    /**
     * 全部话题（包含我关注的话题）
     * @param subscriber
     * @param params
     * @param type 1：我关注的问题
     */
    public void getAllQuestionTopic(final Subscriber<JSONObject> subscriber , Map<String,String> params,int type) {

        String method="allQuestion";

        // Any type other than 1 falls back to allQuestion; for example type 1 requests
        // focusQuestion, while type 0 or 2 requests allQuestion.
        if(type == 1){
            method="focusQuestion";
        }

        ITopicService service = RetrofitUtils.getInstance().getAPIService(ITopicService.class, ClientAPI.getInstance().getTopicEndPoint());
        // The caller's params map is sent unchanged; this method adds nothing to it.
        Observable<String> stringObservable = service.topicLabelRelatedService("topicAnswer", method, getPublicParams(), params).compose(applySchedulers());

        stringObservable.subscribe(new Action1<String>() {
            @Override
            public void call(String s) {

                flatStrResponse(s).subscribe(subscriber);
            }
        }, newErrorAction(subscriber));

    }

    /**
     * 采纳最佳答案
     * @param subscriber
     * @param topicId
     * @param answerId
     */
    public void adpotTheBestAnswer(final Subscriber<HttpResponse> subscriber,String topicId,String answerId) {
        Map<String,String> params = new HashMap<>();

        params.put("topicId", topicId);
        params.put("answerId", answerId);

        // With this Gson only fields annotated with @Expose are read or written, so unannotated
        // fields of the response type stay at their defaults.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        ITopicService mService = RetrofitUtils.getInstance().getAPIService(ITopicService.class, ClientAPI.getInstance().getTopicEndPoint(),gson);

        // There is no flatStrResponse step here: the service already yields the typed result,
        // which goes straight to the subscriber after the network work runs on io and delivery
        // switches to the Android main thread.
        mService.setGoodAnswer("topic","setGoodAnswer",getPublicParams(),params)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 发帖子
     * @param subscriber
     * @param params
     * @param fileArray
     * @param content
     */
    public void postTopic(final Subscriber<JSONObject> subscriber, Map<String,String> params, ArrayList<NetRequest> fileArray,String content){
           ITopicService apiService = RetrofitUtils.getInstance().getAPIService(ITopicService.class,ClientAPI.getInstance().getTopicEndPoint());
            Observable<String> mObservable = null;
            // Only a null fileArray selects the text-only form body; an empty but non-null list
            // still takes the multipart picture branch.
            if (fileArray == null){
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                builder.addFormDataPart("pip","pip");
                builder.addFormDataPart("content", content);
                mObservable = apiService.addTopicService(getPublicParams(), params, builder.build());
            } else {
                // The null argument fills the title slot of addPicTopic, the same position where
                // addTopic passes a real title body.
                mObservable = apiService.addPicTopic(getPublicParams(), params, RequestBody.create(MediaType.parse("text/plain"), content), null, RetrofitUtils.getInstance().filesToMultipartBody(fileArray));
            }
            // Explicit schedulers replace applySchedulers here: the request runs and unsubscribes
            // on io, and results arrive on the Android main thread.
            mObservable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                // Completion of the raw request is not forwarded, so the caller learns of
                // completion only through the flatStrResponse stream it subscribes to.
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Network and conversion errors are passed straight to the caller's
                    // subscriber.
                    subscriber.onError(e);

                }

                @Override
                public void onNext(String jsonElements) {
                    flatStrResponse(jsonElements).subscribe(subscriber);

                }
            });

    }

    public void addTopic(final Subscriber<JSONObject> subscriber, Map<String,String> params, ArrayList<NetRequest> fileArray,String content,String title){
        // Builds a fresh Retrofit for each call, with scalar conversion so responses arrive as raw
        // strings and with the inherited genericClient, instead of getting the service from
        // RetrofitUtils.
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(ClientAPI.getInstance().getTopicEndPoint())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(genericClient())
                .build();

        ITopicService iTopicService = mRetrofit.create(ITopicService.class);
        // Content and title are sent as text/plain parts in both branches.
        RequestBody contentBody = RequestBody.create(MediaType.parse("text/plain"), content);
        RequestBody titleBody = RequestBody.create(MediaType.parse("text/plain"), title);
        Observable<String> stringObservable = null;
        if(fileArray == null){
            stringObservable = iTopicService.addTopic(getPublicParams(),params,contentBody,titleBody);

        } else {
            // Uses filesNewToMultipartBody, not the filesToMultipartBody used by postTopic, to
            // build the picture parts.
            List<MultipartBody.Part> body =  RetrofitUtils.getInstance().filesNewToMultipartBody(fileArray);
            stringObservable = iTopicService.addPicTopic(getPublicParams(),params,contentBody,titleBody,body);
        }
        stringObservable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                flatStrResponse(s).subscribe(subscriber);

            }
        }, newErrorAction(subscriber));
    }


    /**
     * 回复帖子
     * @param subscriber
     * @param params
     * @param topic_id
     * @param picUrl
     */
    public void replyTopic (final Subscriber<JSONObject> subscriber, Map<String,String> params, String topic_id, String picUrl){
        ITopicService service = RetrofitUtils.getInstance().getAPIService(ITopicService.class,ClientAPI.getInstance().getTopicEndPoint());

        // topic_id is sent as a string body and picUrl as a part under the field name pic[], both
        // built by RetrofitUtils.
        service.replyTopicService(getPublicParams(),params, RetrofitUtils.getInstance().createStrRequestBody(topic_id), RetrofitUtils.getInstance().createPicRequestBody(picUrl,"pic[]")).compose(applySchedulers())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        flatStrResponse(s).subscribe(subscriber);

                    }
                },newErrorAction(subscriber));
    }

    /**
     * 回复单品
     * @param subscriber
     * @param params
     * @param product_id
     * @param picUrl
     */
    public void replyProduct(final Subscriber<JSONObject> subscriber, Map<String,String> params, String product_id, String picUrl) {

        // Same shape as replyTopic, but it calls the product service on the business endpoint.
        IProductService service = RetrofitUtils.getInstance().getAPIService(IProductService.class, ClientAPI.getInstance().getBusinessEndPoint());
        service.replyProductService(getPublicParams(), params, RetrofitUtils.getInstance().createStrRequestBody(product_id), RetrofitUtils.getInstance().createPicRequestBody(picUrl, "pic[]")).compose(applySchedulers())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        flatStrResponse(s).subscribe(subscriber);
                    }
                },newErrorAction(subscriber));
    }


    /**
     * 支付失败上报
     * @param subscriber
     * @param traceId
     */
    public void payFailedNotify(final Subscriber<JSONObject> subscriber, String traceId){

        Map<String, String> params = new HashMap<>();
        // The trace id is sent under the key order_id, and the request goes to the payment
        // endpoint from ClientAPI.
        params.put("order_id",traceId);
        IPayService service = RetrofitUtils.getInstance().getAPIService(IPayService.class, ClientAPI.getInstance().getMeiYuePayEndPoint());
        Observable<String> stringObservable = service.traceFailedService(getPublicParams(), params).compose(applySchedulers());
        stringObservable.subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                flatStrResponse(s).subscribe(subscriber);


            }
        },newErrorAction(subscriber));
    }


    /**
     * 梅花岛圈子的热门帖子tab数据接口
     * @param subscriber
     * @param params
     */
    public void getHotTopicListOnForum(final Subscriber<JSONObject> subscriber , Map<String,String> params){

        ITopicService service = RetrofitUtils.getInstance().getAPIService(ITopicService.class, ClientAPI.getInstance().getTopicEndPoint());
        service.queryHotTopicList(getPublicParams(), params).compose(applySchedulers())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        flatStrResponse(s).subscribe(subscriber);
                    }
                }, newErrorAction(subscriber));

    }


    /**
     * 梅花岛圈子的推荐关注的tab数据接口
     * @param subscriber
     * @param params
     */
    public void getRecommendConcernedOnForum(final Subscriber<JSONObject> subscriber, Map<String,String> params){

        ITopicService service = RetrofitUtils.getInstance().getAPIService(ITopicService.class, ClientAPI.getInstance().getTopicEndPoint());
        service.queryRecommendConcerned(getPublicParams(), params).compose(applySchedulers())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        flatStrResponse(s).subscribe(subscriber);
                    }
                }, newErrorAction(subscriber));

    }

    /**
     * 梅花岛圈子的全部关注tab数据接口
     * @param subscriber
     * @param params
     * @param concernedParams
     */
    public void getHotTopicAndConcernedOnForum(final Subscriber<JSONObject> subscriber, Map<String,String> params,Map<String,String> concernedParams){

        ITopicService topicService = RetrofitUtils.getInstance().getAPIService(ITopicService.class, ClientAPI.getInstance().getTopicEndPoint());
        // Here the recommended-concerned request goes to the user endpoint, whereas
        // getRecommendConcernedOnForum sends the same call to the topic endpoint.
        ITopicService concernedService = RetrofitUtils.getInstance().getAPIService(ITopicService.class, ClientAPI.getInstance().getUserEndPoint());

        Observable<String> concernedStr = concernedService.queryRecommendConcerned(getPublicParams(),concernedParams);
        Observable<String> topicStr =  topicService.queryHotTopicList(getPublicParams(), params);

        // merge subscribes to both requests at once and emits each response as it arrives, so
        // their order is not fixed; each string is parsed separately by flatStrResponse and the
        // same subscriber is subscribed once per response. An error from either request ends the
        // merged stream and goes to newErrorAction.
        Observable<String> merge = Observable.merge(concernedStr, topicStr);

        merge.compose(applySchedulers())
               .subscribe(new Action1<String>() {
                   @Override
                   public void call(String s) {

                       flatStrResponse(s).subscribe(subscriber);

                   }
               }, newErrorAction(subscriber));

    }



    /**
     * Returns the request without subscribing or applying schedulers, so nothing is sent until the
     * caller subscribes and chooses threads.
     */
    public Observable<String> getConcernedService( Map<String,String> params){

        ITopicService concernedService = RetrofitUtils.getInstance().getAPIService(ITopicService.class, ClientAPI.getInstance().getUserEndPoint());
        return concernedService.queryRecommendConcerned(getPublicParams(), params);

    }

    /**
     * Topic-endpoint counterpart of getConcernedService, also returned unsubscribed and without
     * schedulers.
     */
    public Observable<String> getHotTopicService(  Map<String,String> params){
        ITopicService topicService = RetrofitUtils.getInstance().getAPIService(ITopicService.class, ClientAPI.getInstance().getTopicEndPoint());
        return topicService.queryHotTopicList(getPublicParams(), params);
    }

    /**
     * Nested so INSTANCE is built when this holder first loads, which happens on the first
     * getInstance call, not when TopicApiWrapManager itself loads.
     */
    private static class SingletonHolder {
        private static final TopicApiWrapManager INSTANCE = new TopicApiWrapManager();
    }

}
