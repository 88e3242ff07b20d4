/*
 * Plain data holder for one knowledge video list item, filled with public fields and read by the
 * horizontal video adapter. It reports its display state through getStateType and supplies no view
 * provider class.
 */
package com.obnolio.ubaby.activity.knowledge.bean;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;

import java.util.ArrayList;

/**
 * 知识视频列表item
 */
public class KnowledgeBean implements IBaseBean {
    public String id;
    public String title;
    public String imagePath; // 图片url地址
    public String linkUrl; // 跳到外部链接地址

    public String videoUrl;

    public String playNum;//播放数
    public String viewNum;//查看数
    public String likeNum;//点赞数
    public String favNum;//收藏数
    public String sourceName; //来源名称
    public int sourceType; //来源类型
    /**
     * The adapter shows contentTxt with the duration when this is 0, and playDurationTxt for any
     * other value.
     */
    public int fileType; //文件类型

    public ArrayList<TagBean> tagList;
    public boolean isFav = false;

    public boolean isLike = false;

    /**
     * Default state value 24, returned unchanged by getStateType unless a caller reassigns it.
     */
    public int stateType = 24;

    /**
     * 视频时长
     */
    public String duration;
    /**
     * The adapter treats 100 as a marker that gives this item extra right padding; any other value
     * gets the plain layout.
     */
    public int position = 0;

    @Override
    public int getStateType() {
        return stateType;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return null;
    }
}
