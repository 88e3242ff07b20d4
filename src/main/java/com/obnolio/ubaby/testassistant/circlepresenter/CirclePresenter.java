/*
 * Presenter for the circle topic list that passes all topic loading to the provider held by
 * TopicRepository.getInstance(). requestTopics must run first, because refreshTopics, both page
 * loaders and getCurrentPage use the provider it creates. Each page loader either rebuilds the
 * provider's params from the group id or updates the given page model, and then refreshes the
 * provider.
 */
package com.obnolio.ubaby.testassistant.circlepresenter;

import android.os.Bundle;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.smartmvp.presenters.SmartPresenter;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.impl.topic.CircleTopicProvider;
import com.obnolio.ubaby.testassistant.CircleListActivity;
import com.obnolio.ubaby.testassistant.topicstore.TopicRepository;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CirclePresenter extends SmartPresenter<CircleListActivity> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Replaces any earlier provider in the repository; results reach the given callback.
     */
    public void requestTopics(List<BasicNameValuePair> params,ResultCallback<List<ViewStateProvider>> callback){
        //实际请求 provider
        TopicRepository.getInstance().initProvider(params,callback);
    }

    public void refreshTopics() {
        // Needs a provider from requestTopics, or the call fails on a null provider.
        TopicRepository.getInstance().startLoading();
    }


    //加载分页
    public PageModel loadFirstPage(PageModel pageModel, String gid) {
        //首先获取provider
        CircleTopicProvider circleTopicProvider = TopicRepository.getInstance().getProvider();
        // With no page model, params are rebuilt from gid with "-1" and the current mode, and null
        // is returned. Otherwise tmp_last_id becomes gid and max_update_time is reset to "-1", so
        // loading starts again from the top.
        if (pageModel == null) {
            circleTopicProvider.updateParams(CircleTopicProvider.buildCircleParams(gid, "-1", PostUtil.getUbabyMode()));
        } else {
            pageModel.setTmp_last_id(gid);
            pageModel.setMax_update_time("-1");
            circleTopicProvider.setPageModel(pageModel);
        }
        circleTopicProvider.refresh();
        return pageModel;
    }

    //加载分页
    public PageModel loadNextPage(PageModel pageModel, String gid) {
        //首先获取provider
        CircleTopicProvider circleTopicProvider = TopicRepository.getInstance().getProvider();
        // Same as loadFirstPage except that max_update_time is left as the model holds it, so
        // paging goes on from there instead of restarting at "-1".
        if (pageModel == null) {
            circleTopicProvider.updateParams(CircleTopicProvider.buildCircleParams(gid, "-1", PostUtil.getUbabyMode()));
        } else {
            pageModel.setTmp_last_id(gid);
            circleTopicProvider.setPageModel(pageModel);
        }
        circleTopicProvider.refresh();
        return pageModel;
    }

    //获取当前pageModel
    public PageModel getCurrentPage() {
        // Returns whatever page model the current provider holds; it needs a provider from
        // requestTopics.
        return TopicRepository.getInstance().getProvider().getPageModel();
    }


    @Override
    protected void onResume() {
        super.onResume();
        TopicRepository.getInstance().release();
    }
}
