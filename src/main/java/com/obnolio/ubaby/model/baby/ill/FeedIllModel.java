/*
 * Selectable illness record in a feed list, holding an id, a name, timestamps and a checked flag
 * that starts false. It always reports state type 0 and returns whatever provider class a caller
 * put into viewProvider, which is null by default.
 */
package com.obnolio.ubaby.model.baby.ill;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.ubaby.model.baby.BaseFeedModel;

import java.io.Serializable;

public class FeedIllModel extends BaseFeedModel implements ViewStateProvider,Serializable{

    /**
     * Java serialization matches stored objects by the field with exactly this name.
     */
    private static final long serialVersionUID = 1l;

    private static final long serialVersionUID_uid = 2l;

    public long timeStamp;
    public String illID;//病历的标识id
    public String illName;//病历的名字
    public long dateline;
    public long dateLineStr;
    /**
     * Starts unchecked, so a new record is not selected until code sets it.
     */
    public boolean ischecked = false;//是否勾选

    public Class<? extends ItemProvider> viewProvider;

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProvider;
    }

    @Override
    public int getStateType() {
        return 0;
    }

}
