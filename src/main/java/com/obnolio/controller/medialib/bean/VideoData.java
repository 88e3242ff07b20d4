/*
 * Holds one video advert as public fields: display data, touch coordinates stored as strings, and
 * lists of tracker strings for autoplay, start, pause, completion, impression, click and deeplink
 * events.
 */
package com.obnolio.controller.medialib.bean;

import android.content.res.AssetFileDescriptor;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;

import java.util.List;

/**
 * 视频广告数据
 */
public class VideoData implements IBaseBean {

    // 广告数据
    public String mDirectUrl;
    public String mTitle;
    public AssetFileDescriptor mAssetFileDescriptor;// 视频文件描述
    public int mImageResource;

    public String id;//广告id
    public String thirdAdId;//广告id
    public String saleType;
    public String picPath;//广告图片地址(imgUrl)
    public String videoLinkUrl;//视频播放地址(resourceFullPath)
    public String packageName;// 包名
    public String deeplink;// 落地页
    public String downX;//文本框按下位置x
    public String downY;// 文本框按下位置y
    public String upX;// 文本框抬起位置x
    public String upY;// 文本框抬起位置y
    public String ts;

    // 视频数据追踪
    public int videoAutoPlay = 0;
    public List<String> dp_videoAutoPlay;
    public List<String> dp_videoStart;
    public List<String> dp_videoPause;
    public List<String> dp_videoComplete;

    public List<String> imp_trackers;// 曝光
    public List<String> click_trackers;// 点击
    public List<String> dp_trackers;// 落地页

    public int needAE = 0;
    public int dpAdType = 1;// 区别广告类型
    @Override
    public int getStateType() {
        // As an IBaseBean, it always reports state type 0.
        return 0;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        // Returns null, so callers asking this bean for a view provider class get none.
        return null;
    }
}
