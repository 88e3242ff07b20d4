/*
 * Holds one reply row and is Serializable. Callers set it field by field, since the only
 * constructor does nothing. It reports the constant state type 0 and whatever renderer
 * viewProvider holds, which is null by default.
 */
package com.obnolio.dayima.v2.model.impl;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.PictureItem;

import java.io.Serializable;
import java.util.ArrayList;

public class ReplyBean implements ViewStateProvider, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Most text fields start as "", but emotion, replied_emotion, likecount, stepInfo, auth_info
	 * and userFrameIconUrl start null, so those need null checks before use.
	 */
	public String bbcode = "";
	public String emotion;
	public String icon = "";
	public String nick = "";
	public boolean isBan;
	public String dateline = "";
	public String content = "";
	public String replied_emotion;
	public String id = "";
	public String uid = "";
	public String floor = "";
	public String group_id = "";
	public String topic_id = "";
	public String status = "";
	public String flag = "";
	public String reply_id = "";
	public String likecount;
	public boolean islike;
	public String contentExtra = "";
	public String extraNick = "";
	public String is_owner = "";
	public String isNewReply = "";
	public String stepInfo;
	public boolean isShowMore = true;

	/**
	 * Class implements Serializable, so holding a provider class here does not by itself stop the
	 * bean from being serialized.
	 */
	public Class<? extends ItemProvider> viewProvider = null;
	public String groupIdentity = null;// 小组身份：创建者1，超级管理员2；普通管理员3，一般会员0
	public int userGroupId;
	public String groupType = "";
	public String user_id = "";
	/**
	 * Each instance gets its own empty picture lists, which stay non-null unless a caller
	 * reassigns them.
	 */
	public ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();
	public ArrayList<PictureItem> replied_pic = new ArrayList<PictureItem>();
	public boolean isOtherReplied = false;
	public int isanonymous = 0;// 是否是匿名 1是，0不是
	public String userHonor = "";

	/**
	 * Starts at 0, as do isAuthenticate, isanonymous and isAd, while replyType starts at 1 and
	 * isShowMore at true.
	 */
	public int size = 0;
	public String objType = "";
	public String linkUrl = "";
	public int isAuthenticate = 0;
	public long is_show_auth;
	public String auth_info;
	public boolean hasGoodAnswer = false;// 是否在大家都在回复中已被采纳回复。
	
	public String userFrameIconUrl;//用户头像框
	public int isAd = 0;
	public int replyType = 1;
	public boolean isVip = false;

	public ReplyBean() {

	}

	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return viewProvider;
	}

}
