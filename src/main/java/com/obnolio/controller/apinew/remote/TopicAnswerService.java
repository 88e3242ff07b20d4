/*
 * Lazily created singleton that loads the question list from namespace "topicAnswer", method
 * "allQuestion", on the topic base URL. fetchAnswers builds a Retrofit through RetrofitFactory and
 * creates the service through RetrofitServiceFactory with a TokenInvocationHandler. The reply
 * arrives as a JSONObject, is passed to the caller's Subscriber through onNext, and errors go
 * through createErrorAction.
 */
package com.obnolio.controller.apinew.remote;

import rx.Subscriber;

import com.obnolio.controller.apinew.ApiConfig;
import com.obnolio.controller.apinew.BaseApi;
import com.obnolio.controller.apinew.endpoints.GenericJsonApi;
import com.obnolio.controller.apinew.http.RetrofitFactory;
import com.obnolio.controller.apinew.http.RetrofitServiceFactory;
import com.obnolio.controller.apinew.http.RxLifecycleTransformers;
import com.obnolio.controller.apinew.http.TokenInvocationHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * 话题问答相关
 */
public class TopicAnswerService extends BaseApi{

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees the
     * reference before the constructor has finished.
     */
    private volatile static TopicAnswerService instance;
    private TopicAnswerService(){

    }

    public static TopicAnswerService getInstance(){
        if (null == instance) {
            synchronized (TopicAnswerService.class) {
                if (null == instance) {
                    instance = new TopicAnswerService();
                }
            }
        }
        return instance;
    }

    public void fetchAnswers(final Subscriber<JSONObject> subscriber) {
        Retrofit retrofit =RetrofitFactory
                .getInstance()
                .createRetrofitWithGsonOption(ApiConfig.getInstance().getTopicBaseUrl(),1);
        Map<String, String> params = new HashMap<>();
        // refreshtime is always sent as "0", and the caller cannot add other params.
        params.put("refreshtime", "0");
        GenericJsonApi topicApi = new RetrofitServiceFactory(retrofit,new TokenInvocationHandler())
                .createService(GenericJsonApi.class);
        topicApi.postRawJson("topicAnswer", "allQuestion",getCommonParams(),params)
                .compose(new RxLifecycleTransformers<JSONObject>()
                        .lifecycleTransformer(null))
                .subscribe(new rx.functions.Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject s) {
                        deliver(s);
                    }

                    private void deliver(JSONObject object) {
                        // Results are dropped when the subscriber is null or already unsubscribed.
                        // Only onNext is called, never onCompleted.
                        if(subscriber!=null && !subscriber.isUnsubscribed()){
                            subscriber.onNext(object);
                        }
                    }
                }, createErrorAction(subscriber));


    }
}
