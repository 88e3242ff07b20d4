/*
 * Plain data holder for one forum topic: public mutable fields with defaults and no behavior. The
 * counters start at 0 and several strings start at "" or "0". The two picture lists start empty,
 * while every other reference starts null, so readers must null-check those.
 */
package com.obnolio.dayima.v2.activity.topic.model;

import com.obnolio.controller.apinew.httpresult.forum.VoteInfo;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.view.vote.VoteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @Name：TopicPost
 */
public class TopicPost {

    public String topicId;

    public String userId;

    public String userNickname;

    public String forumId;

    public String forumTitle;

    public String createTime;

    public String category;

    public String authorName;

    /**
     * thumbnails and pictures start as empty lists, so callers can append without a null check.
     */
    public ArrayList<PictureItem> thumbnails = new ArrayList<PictureItem>();

    public ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();

    public String subject = "";

    public String body;

    public boolean hasImage;

    public boolean isSticky;

    /**
     * status is a String whose default is "0", not a number.
     */
    public String status = "0";

    public boolean isEssence;

    public boolean isDraft = false;

    public List<TopicBean> relatedTopics;

    // 投票相关
    public VoteInfo voteInfo;

    public boolean isVoted;

    public boolean isAnonymous;

    public String extra = null;

    public int likeCount = 0;

    public int viewCount = 0;

    public int replyCount = 0;

    public String lastReplytime = "";

    public String lastReplyer = "";

    public String tags = "";

    public String tagsSource = "";

    public int favoriteCount = 0;

    public int shareCount = 0;

    public int commentCount = 0;

    public boolean isFavorite = false;

    public boolean isLiked = false;

    public boolean isLocked;

    public String source;

    public String remark;

    /**
     * voteOptions has no initializer and stays null until assigned, unlike the picture lists.
     */
    public ArrayList<VoteItem> voteOptions;

    public String location;

    public String authorAvatar;

    public String pageUrl;

    public String summary;

    public String lastReplier;

    public String userAvatar;
    
    public ProductModel product;
    /** 阶段信息 */
    public String forumName;
    /** 头像框图片地址 */
    public String avatarFrameUrl;
    /** 所在小组ID */
    public String groupId;
    /** 当前用户在小组中的身份 */
    public String content;

    
}
