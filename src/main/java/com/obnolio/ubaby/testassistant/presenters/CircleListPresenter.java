/*
 * Lets the circle list screen drive topic loading through CircleDataModel.getInstance(), which
 * each method looks up again instead of keeping a reference. request must run first, since it
 * builds the MomentsDataProvider that loadData, refresh, loadMoreRefresh and getPageModel all use.
 * refresh and loadMoreRefresh work the same way. When there is no page model, they reset the
 * provider's request pairs. Otherwise they update the given page model and put it on the provider.
 * Both then call onLoadMore and return the same page model they received, so a null input returns
 * null. onDestroy calls clear on the model after the base teardown.
 */
package com.obnolio.ubaby.testassistant.presenters;

import android.os.Bundle;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.smartmvp.presenters.RxPresenter;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.provider.IResultCallBack;
import com.obnolio.dayima.v2.provider.impl.data.MomentsDataProvider;
import com.obnolio.ubaby.testassistant.CircleListActivity;
import com.obnolio.ubaby.testassistant.modules.CircleDataModel;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CircleListPresenter extends RxPresenter<CircleListActivity> {


    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    public void request(List<BasicNameValuePair> valuePairs, IResultCallBack<List<ViewStateProvider>> callBack) {
        CircleDataModel.getInstance().createDataModel(valuePairs, callBack);
    }

    public void loadData() {
        CircleDataModel.getInstance().loadData();
    }

    /**
     * topicType is written into tmp_last_id, or passed as initParams' first argument when there is
     * no page model. Unlike loadMoreRefresh, this also resets max_update_time to "-1", the same
     * value initParams receives in the null case.
     */
    public PageModel refresh(PageModel mPageModel, String topicType) {
        MomentsDataProvider momentsDataProvider = CircleDataModel.getInstance().getDataProvider();
        if (mPageModel == null) {
            momentsDataProvider.updateValuePairs(MomentsDataProvider.initParams(topicType, "-1", ForumUtil.getUserStatus()));
        } else {
            mPageModel.setTmp_last_id(topicType);
            mPageModel.setMax_update_time("-1");
            momentsDataProvider.setPageModel(mPageModel);
        }
        momentsDataProvider.onLoadMore();
        return mPageModel;
    }

    /**
     * Same steps as refresh, except that max_update_time on an existing page model is kept. With a
     * null page model the two methods do exactly the same thing.
     */
    public PageModel loadMoreRefresh(PageModel mPageModel, String topicType) {
        MomentsDataProvider momentsDataProvider = CircleDataModel.getInstance().getDataProvider();
        if (mPageModel == null) {
            momentsDataProvider.updateValuePairs(MomentsDataProvider.initParams(topicType, "-1", ForumUtil.getUserStatus()));
        } else {
            mPageModel.setTmp_last_id(topicType);
            momentsDataProvider.setPageModel(mPageModel);
        }
        momentsDataProvider.onLoadMore();
        return mPageModel;
    }

    public PageModel getPageModel() {
        return CircleDataModel.getInstance().getDataProvider().getPageModel();
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CircleDataModel.getInstance().clear();
    }

}
