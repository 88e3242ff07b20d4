/*
 * Holds the data of one topic detail as public mutable fields with no behaviour. Some strings
 * start as "" and the two picture lists start empty, so those can be read before filling without a
 * null check.
 */
package com.obnolio.dayima.v2.activity.topic.domain;

import com.obnolio.controller.apinew.httpresult.forum.VoteInfo;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.view.vote.KnowledgePointModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 随身帖Bean
 */
public class TopicDetailInfoBean {

	/**
	 * 随身帖ID
	 */
	public String id = "";

	/**
	 * 随身帖标题
	 */
	public String title;

	/**
	 * 随身帖楼主昵称
	 */
	public String nick;

	/**
	 * 随身帖内容
	 */
	public String content;

	/**
	 * 分享内容
	 */
	public String shareContent;

	/**
	 * 是否被管理员屏蔽
	 */
	public boolean isBan;

	/**
	 * 楼主Id
	 */
	public String uid;

	/**
	 * 用户组Id
	 */
	public int userGroupId;

	/**
	 * 种子群名称
	 */
	public String groupTitle = "";
	/**
	 * 种子群ID
	 */
	public String groupId;
	/**
	 * 姐妹版最新帖子id
	 */
	public String lastId;

	/**
	 * 发帖日期
	 */
	public String createtime;

	/**
	 * 楼主头像url
	 */
	public String icon;

	/**
	 * 是否置顶贴
	 */
	public String settop = "";

	/**
	 * 姐妹圈链接
	 */
	public String linkurl = "";

	/**
	 * 该贴浏览量
	 */
	public String viewnum;

	/**
	 * 该贴回复量
	 */
	public String replynum;

	/**
	 * 该贴被赞量
	 */
	public String likecount;

	/**
	 * 楼主是否赞过
	 */
	public boolean islike;
	/**
	 * 楼主是否收藏过
	 */
	public boolean isFav;

	/**
	 * 最后回复时间
	 */
	public String dateline;

	/**
	 * 最后回复时间
	 */
	public String lastreply;

	/**
	 * 贴子标签
	 */
	public String desc;

	/**
	 * 用户当前身份
	 */
	public String groupIdentity;

	/**
	 * 用户头像边框
	 */
	public String userIconFrameUrl;

	/**
	 * 楼主头衔
	 */
	public String userHonor = "";

	/**
	 * 是否是种子群的贴子
	 */
	public boolean isGroup = false;

	/**
	 * 是否是图文帖 默认是文字贴
	 */
	public boolean isPicAndText = false;

	/**
	 * 是否是白名单的成员
	 */
	public boolean isOnWhitelist = false;

	/**
	 * 随身帖图片集合
	 */
	public ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();

	/**
	 * 随身帖图文贴集合
	 */
	public ArrayList<PictureItem> picAndTextArrayList = new ArrayList<PictureItem>();

	/**
	 * 随身帖内容中的产品
	 */
	public ProductModel mProductModel;

	/**
	 * 是否是种子群的标识
	 */
	public String groupType = "0";
	/**
	 * 是否保存到手机上
	 */
	public String isSave;

	// 以下为调用分享所需的参数
	public boolean canShare = false;// 是否取得分享允许

	/**
	 * Stays null until a sharing caller assigns it, unlike the string fields above that default to
	 * "".
	 */
	public String shareUrl = null;

	/**
	 * An int flag defaulting to 0, separate from the boolean flags above.
	 */
	public int isanonymous = 0;

	public int bgColor = 0;

	public String stepInfo;

	public int relation;

	public String is_show_auth;
	public String auth_info;
	/**
	 * isInit and isAuthenticate are ints that default to 0, not booleans.
	 */
	public int isInit = 0;
	public int isAuthenticate = 0;
	public boolean isTop = false;
	public boolean isVip = false;
	/**
	 * These two lists are null until assigned, unlike pictures and picAndTextArrayList, which
	 * start as empty lists.
	 */
	public List<TopicBean> relation_knowledge_list;
	public ArrayList<KnowledgePointModel> knowledge_list;
	/**
	 * An int count field, separate from the pictures list above.
	 */
	public int pictrues;
	
	/**
	 * Null until assigned; there is no default here.
	 */
	public String topicCategoryId;
	
	/**
	 * 投票信息
	 */
	public VoteInfo voteInfo;
}
