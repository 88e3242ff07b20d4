/*
 * Plain data holder for one subject detail entry (title, author, image, view and favourite counts,
 * optional video, jump link) that reports a fixed state type and hands back whatever view provider
 * class has been assigned to it.
 */
package com.obnolio.ubaby.activity.shopmall.special;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.apinew.httpresult.forum.Piclist;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.viewprovider.IViewProvider;

/**
 * 专题明细DTO
 */
public class SubjectInfoDTO implements IBaseBean {

    /**
     * 专题详情标题
     */
    public String title;
    /**
     * 用户信息
     */
    public ChatUserInfo userInfo;
    /**
     * 图片信息
     */
    public Piclist picInfo;
    /**
     * 浏览量
     */
    public String browseNum;
    /**
     * 收藏数
     */
    public String collectNum;
    /**
     * 是否有视频
     */
    public boolean isVideo = false;
    /**
     * 视频链接
     */
    public String videoUrl;
    /**
     * Video title.
     */
    public String videoTitle;
    /**
     * 视频缩略图
     */
    public String thumbImage;
    /**
     * 跳转链接url
     */
    public String linkUrl;

    @Override
    public int getStateType() {
        // Fixed at 0, so every instance reports the same state type whatever its content.
        return 0;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        // Returns the public field as assigned, which is null until a caller sets it.
        return viewProvider;
    }

    public Class<? extends IViewProvider> viewProvider;

}
