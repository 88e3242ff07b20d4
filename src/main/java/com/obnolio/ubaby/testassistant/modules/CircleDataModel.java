/*
 * Keeps one MomentsDataProvider for the circle list. Each createDataModel call replaces it with a
 * provider built from the given request pairs and result callback. getDataProvider hands out
 * whichever provider was built last.
 */
package com.obnolio.ubaby.testassistant.modules;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.smartmvp.model.SmartModel;
import com.obnolio.dayima.v2.provider.IResultCallBack;
import com.obnolio.dayima.v2.provider.impl.data.MomentsDataProvider;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CircleDataModel extends SmartModel {

    private MomentsDataProvider dataProvider = null;
    private IResultCallBack<List<ViewStateProvider>> myCallBack = null;


    public static CircleDataModel getInstance() {
        return obtain(CircleDataModel.class);
    }

    public void createDataModel(List<BasicNameValuePair> valuePairs, IResultCallBack<List<ViewStateProvider>> callBack) {
        dataProvider = new MomentsDataProvider(valuePairs, callBack);
    }

    /**
     * createDataModel must run before this, or dataProvider is still null.
     */
    public void loadData() {
        dataProvider.loadData();
    }

    public MomentsDataProvider getDataProvider() {
        return dataProvider;
    }

    public void clear() {

    }
}
