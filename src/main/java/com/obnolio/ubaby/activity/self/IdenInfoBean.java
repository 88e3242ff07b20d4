/*
 * Holds one user's identity-info data in public fields filled by callers, and reports state type 0
 * and whatever view provider class is stored in viewProvider.
 */
package com.obnolio.ubaby.activity.self;

import android.graphics.drawable.Drawable;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.view.vote.KnowledgePointModel;

import java.util.ArrayList;

public class IdenInfoBean implements IBaseBean {
    /**
     * Stays null until a caller assigns it, and getViewProviderClass returns it unchanged.
     */
    public Class<? extends IViewProvider> viewProvider = null;
    public String userUid;

    public String pic;

    public String nick;

    public String levelTxt;

    public String userStatusTxt;

    public Drawable textimage;

    public int textColor;

    public IdentifyInformationActivity.CenteredImageSpan myIm;

    public String idenInformation;

    public String information;

    public String introduction;

    public String phone;

    public ArrayList<KnowledgePointModel> keyWords;

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return viewProvider;
    }
}
