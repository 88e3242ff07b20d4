/*
 * Holds one forum advert: its media url, link and topic fields, optional video data, source and
 * ad-type codes, tracker url lists and touch coordinates. It serves as a ForumMedia, so getUrl
 * returns the media url, getType returns sourceType, and isVideo is true whenever videoUrl is set.
 * Private fields go through getters and setters, while the newer public fields are read and
 * written directly.
 */
package com.obnolio.dayima.v2.model.forum;

import android.text.TextUtils;

import java.util.List;

/**
 * 论坛广告
 */
public class Advert implements ForumMedia {
    /**
     * 分类ID
     */
    private String cat_id;

    /**
     * 广告媒体url
     */
    private String url;

    /**
     * 位置
     */
    private String position;

    /**
     * ID
     */
    private String id;

    /**
     * 标题
     */
    private String title;

    /**
     * 链接
     */
    private String linkurl;

    /**
     * 链接的话题ID
     */
    private String topic_id;

    /**
     * 链接类型
     */
    private String linktype;

    /**
     * 视频url
     */
    public String videoUrl;
    
    /**
     * 视频标题
     */
    public String videoTitle;
    
    /**
     * 缩略图
     */
    public String thumbImage;
    
    public String saleType;
    public String stsType = "CK";//默认 "CK"
    
    /**
     * 广告来源
     */
    public int sourceType = 0;
    
    /**
     * 广告类型
     */
    public int dpAdType = 1;
    
    /**
     * 应用包名
     */
    public String packageName;
    
    public String thirdAdId;
    
    /**
     * 点击tracker
     */
    public List<String> click_trackers;
    
    public List<String> dp_trackers;
    
    /**
     * 展示tracker
     */
    public List<String> imp_trackers;
    
    
    public String deeplink;
    public String ts;
    public String downX;
    public String downY;
    public String upX;
    public String upY;
    public String monitorLink;
    
    /**
     * Creates a bare advert with only the media url filled in. Every other field keeps its
     * default, for example sourceType 0, dpAdType 1 and stsType "CK".
     */
    public static final Advert obtain(String url) {
	Advert advert = new Advert();
	advert.url = url;
	return advert;
    }
    /**
     * @return 广告媒体url
     */
    @Override
    public String getUrl() {
	return url;
    }

    @Override
    public int getType() {
	return sourceType;
    }

    @Override
    public boolean isVideo() {
	return !TextUtils.isEmpty(videoUrl);
    }

    public String getCat_id() {
	return cat_id;
    }

    public void setCat_id(String cat_id) {
	this.cat_id = cat_id;
    }

    public String getPosition() {
	return position;
    }

    public void setPosition(String position) {
	this.position = position;
    }

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    public String getTitle() {
	return title;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public String getLinkurl() {
	return linkurl;
    }

    public void setLinkurl(String linkurl) {
	this.linkurl = linkurl;
    }

    public String getTopic_id() {
	return topic_id;
    }

    public void setTopic_id(String topic_id) {
	this.topic_id = topic_id;
    }

    public String getLinktype() {
	return linktype;
    }

    public void setLinktype(String linktype) {
	this.linktype = linktype;
    }

    @Override
    public String toString() {
	return "Advert [cat_id=" + cat_id + ", url=" + url + ", position=" + position + ", id=" + id + ", title=" + title + ", linkurl=" + linkurl
		+ ", topic_id=" + topic_id + ", linktype=" + linktype + "]";
    }

}
