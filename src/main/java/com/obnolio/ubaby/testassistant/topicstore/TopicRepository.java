/*
 * Keeps the one CircleTopicProvider that the presenter works through, reached via the instance
 * SmartModel.obtain gives for this class. The provider starts null, so initProvider must run
 * before startLoading, or before callers of getProvider use the result.
 */
package com.obnolio.ubaby.testassistant.topicstore;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.smartmvp.model.SmartModel;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.impl.topic.CircleTopicProvider;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class TopicRepository extends SmartModel {

    private  CircleTopicProvider provider=null;
    private ResultCallback<List<ViewStateProvider>> callback=null;


    public static TopicRepository getInstance(){
        return obtain(TopicRepository.class);
    }


    public void initProvider(List<BasicNameValuePair> pairs,ResultCallback<List<ViewStateProvider>> callback) {
        // Each call drops the earlier provider; the new one reports to the given callback.
        provider = new CircleTopicProvider(pairs,callback);
    }


    public void startLoading(){
        // Starts a load on the current provider.
        provider.execute();
    }

    public CircleTopicProvider getProvider() {
        return provider;
    }

    public void release() {

    }
}
