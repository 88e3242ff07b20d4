/*
 * Holds the data for one message row: a type and id, two lines of text, three display flags and
 * two optional drawables. It has no logic beyond its accessors, so every value is whatever the
 * last setter or the two-string constructor stored.
 */
package com.obnolio.dayima.v2.model.notify;

import android.graphics.drawable.Drawable;

public class MessageItem {
	
	private int messageType;//消息类型
	
	private int messageId;//消息id
	
	private String firstContent = "";//消息一行内容
	
	private String secondContent = "";//消息二行内容
	
	/**
	 * The three flags are boxed Boolean, defaulting to true, true and false; the setters accept
	 * null, which throws NullPointerException once a caller unboxes it.
	 */
	private Boolean showArrow = true;//是否现实右侧三角
	
	private Boolean showIcon = true;//是否现实左侧icon
	
	private Boolean SingleLine = false;//是否单行显示
	
	/**
	 * Both drawables stay null until set, and this class applies no fallback of its own.
	 */
	private Drawable iconDrawable = null;//如果没有左侧icon，默认显示占位图片
	
	private Drawable arrowDrawable = null;//如果没有右侧三角，默认显示图片
	
	public MessageItem() {
		
	}
	
	/**
	 * Type and id stay 0 and the flags keep their defaults; a null argument replaces the ""
	 * default.
	 */
	public MessageItem(String fcontent,String scontent) {
		firstContent = fcontent;
		secondContent = scontent;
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

	public String getFirstContent() {
		return firstContent;
	}

	public void setFirstContent(String firstContent) {
		this.firstContent = firstContent;
	}

	public String getSecondContent() {
		return secondContent;
	}

	public void setSecondContent(String secondContent) {
		this.secondContent = secondContent;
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

	/**
	 * Lists only the type and both text lines, leaving out the id, the flags and the drawables.
	 */
	@Override
	public String toString() {
		return "MessageItem [messageType = " + messageType + " , firstContent = " + firstContent
				+ " , secondContent = " + secondContent + "]";
	}
	
}
