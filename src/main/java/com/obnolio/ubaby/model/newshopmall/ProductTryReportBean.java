/*
 * Holds one trial report entry for a list: text fields, an author nickname, a creation date and a
 * picture list. As a ViewStateProvider it always reports state type 1 and no view provider class.
 */
package com.obnolio.ubaby.model.newshopmall;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;

/**
 * 试用报告
 */
public class ProductTryReportBean implements ViewStateProvider {
	/** 服务器返回列表时的时间, 用来显示相对时间 */
	public String timestamp;
	/**
	 * Plain string accessors; none of them check or convert what they store.
	 */
	private String id;
	private String title;
	private String content;
	private String nickName;
	private String createDate;
	/**
	 * Stays null until setPiclist is called, so readers must allow for a null list as well as an
	 * empty one.
	 */
	private ArrayList<PictureItem> piclist;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public ArrayList<PictureItem> getPiclist() {
		return piclist;
	}

	public void setPiclist(ArrayList<PictureItem> piclist) {
		this.piclist = piclist;
	}

	@Override
	public int getStateType() {
		// Fixed at 1, so every report row has the same kind whatever its content.
		return 1;
	}

	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		// Always null; the row layout is picked elsewhere.
		return null;
	}
}
