/*
 * Holds one category of the knowledge column. formDB fills it from a database Row, and list code
 * reads it through ViewStateProvider. getStateType always returns 0. getViewProviderClass returns
 * whatever was assigned to viewProvider, which is null by default.
 */
package com.obnolio.ubaby.model.knowledge;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.libcore.database.Row;

/**
 * 育儿知识-知识专栏model
 */
public class KnowledgeCategoryModel implements ViewStateProvider {
    public int userModel; //用户模式
    public int categoryId; //分类id
    public String categoryName;//类名
    public long beginDate = 0L; //开始时间
    public long endDate = 0L; //结束时间
    public String isfav;//是否收藏，
    public String linkUrl;

    @Override
    public int getStateType() {
        return 0;
    }

    public boolean canOpen = false; //是否开启
    public int srcId;
    public int grade;
    public int priority; //优先级
    public String shareUrl;//分享出去的url
    public String shareContent; //分享出去的内容
    public boolean isPressed = false; //是否按下效果
    public boolean isFirst = true;
    public Class<? extends ItemProvider> viewProvider = null;

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return this.viewProvider;
    }

    /**
     * A null record leaves every field unchanged. Column id maps to categoryId, label to
     * categoryName and model to userModel. The begin and end dates are read with getInt and
     * widened to long. isfav, linkUrl, the share fields, grade, priority and the flags are not set
     * here.
     */
    public void formDB(Row record) {
        if (record != null) {
            categoryId = record.getInt("id");
            categoryName = record.getString("label");
            srcId = record.getInt("src_id");
            beginDate = record.getInt("begin_date");
            endDate = record.getInt("end_date");
            userModel = record.getInt("model");
        }
    }
}
