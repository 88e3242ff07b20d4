/*
 * Holds the data for one notice row. It mirrors the fields of MessageItem, with the two text lines
 * named title and content, and adds reply text, a floor number, topic and author details, two time
 * fields, string ids, a link and some extra public fields. Apart from its accessors it has no
 * logic, and only the two-string constructor sets more than one value at once. Some fields are
 * reached through getters and setters; others are reached only directly, the package-private ones
 * from this package and the public ones from anywhere.
 */
package com.obnolio.dayima.v2.model.notify;

import android.graphics.drawable.Drawable;

import com.obnolio.dayima.v2.model.user.UserDoman;

public class NoticeItem{
	
	private int messageType;//消息类型
	
	private int messageId;//消息id
	
	private String title = "";//消息一行内容
	
	/**
	 * Starts empty and is set only by setReplyContent; the two-string constructor fills title and
	 * content but not this field.
	 */
	private String replyContent = "";
	
	private String content = "";//消息二行内容
	
	private Boolean showArrow = true;//是否现实右侧三角
	
	private Boolean showIcon = true;//是否现实左侧icon
	
	private Boolean SingleLine = false;//是否单行显示
	
	private Drawable iconDrawable = null;//如果没有左侧icon，默认显示占位图片
	
	private Drawable arrowDrawable = null;//如果没有右侧三角，默认显示图片
	
	private int floor = 0;
	
	/**
	 * Boxed and true by default; a null passed to setIsGentie throws NullPointerException once a
	 * caller unboxes it.
	 */
	private Boolean isGentie = true; //是否帖子
	
	/**
	 * These fields have package access, so code in the same package can bypass the accessors; the
	 * ints and datetime start at 0, including id, which has no initializer.
	 */
	int id;
	int replyId = 0;
	int topicId = 0;
	int authorUid = 0;
	/**
	 * datetime is a long while messageTime is a String; nothing here converts one into the other
	 * or keeps the two in step.
	 */
	long datetime = 0;
	String authorNick = "";
	String topicTitile = "";
	/**
	 * Unlike the other strings, myContent has no initializer, so it is null until setMyContent
	 * runs.
	 */
	String myContent;
	String messageTime = "";
	String transferId = "";
	String groupId = "";
	
	private String linkURL = "";

    private String itemTitle = "";

	/**
	 * These are public and have no accessors, so callers read and write them directly; userInfo is
	 * null until assigned.
	 */
	public String liveurl  = "";
	public String userHeadIcon  = "";
	public UserDoman userInfo;
	
	public NoticeItem() {
		
	}
	
	/**
	 * The first argument becomes title and the second becomes content; every other field keeps its
	 * default.
	 */
	public NoticeItem(String fcontent,String scontent) {
		title = fcontent;
		content = scontent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Drawable getIconDrawable() {
		return iconDrawable;
	}

	public void setIconDrawable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
	}

	public Drawable getArrowDrawable() {
		return arrowDrawable;
	}

	public void setArrowDrawable(Drawable arrowDrawable) {
		this.arrowDrawable = arrowDrawable;
	}


	public Boolean getSingleLine() {
		return SingleLine;
	}

	public void setSingleLine(Boolean singleLine) {
		SingleLine = singleLine;
	}

	public Boolean getShowArrow() {
		return showArrow;
	}

	public void setShowArrow(Boolean showArrow) {
		this.showArrow = showArrow;
	}

	public Boolean getShowIcon() {
		return showIcon;
	}

	public void setShowIcon(Boolean showIcon) {
		this.showIcon = showIcon;
	}
	
	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	
	public int getReplyId() {
		return replyId;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public int getAuthorUid() {
		return authorUid;
	}

	public void setAuthorUid(int authorUid) {
		this.authorUid = authorUid;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public String getAuthorNick() {
		return authorNick;
	}

	public void setAuthorNick(String authorNick) {
		this.authorNick = authorNick;
	}

	public String getTopicTitile() {
		return topicTitile;
	}

	public void setTopicTitile(String topicTitile) {
		this.topicTitile = topicTitile;
	}
	public String getMyContent() {
		return myContent;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public void setMyContent(String myContent) {
		this.myContent = myContent;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public Boolean getIsGentie() {
		return isGentie;
	}

	public void setIsGentie(Boolean isGentie) {
		this.isGentie = isGentie;
	}
	
	public String getTransferId() {
		return transferId;
	}

	public void setTransferId(String transferId) {
		this.transferId = transferId;
	}
	
	public String getLinkURL() {
		return linkURL;
	}

	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    /**
     * Uses the MessageItem label and lists only type, title and content, so ids, flags and author
     * fields never appear.
     */
    @Override
	public String toString() {
		return "MessageItem [messageType = " + messageType + " , title = " + title
				+ " , content = " + content + "]";
	}
	
}
