/*
 * Holds one knowledge article's data, such as title, content, ids, favourite counts and read
 * state, as an IBaseBean. Besides plain getters and setters, it reports a fixed state type and
 * returns whatever view provider class was stored in the public viewprovider field.
 */
package com.obnolio.ubaby.model.knowledge;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;

import java.util.ArrayList;

public class KnowledgeModel implements IBaseBean {
	public String price;
	public ArrayList<String> path;
	int category_id;
    /**
     * Starts at 1 rather than 0 whichever constructor is used, since neither constructor assigns
     * it.
     */
    int is_fav = 1;
    /**
     * Public and set by no constructor, so getViewProviderClass returns null until a caller
     * assigns it.
     */
    public Class<? extends IViewProvider> viewprovider;
    public String createTime;
    public int freeFlag = 0;
    /**
     * 编号
     */
	private int num;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 更新时间
	 */
	private long update_time;
	/**
	 * 是否已读：
	 * true :已读，false:未读
	 */
	private boolean isRead;
	
	/**
	 * 文章ID
	 */
	int id;
	/**
	 * 被收藏次数
	 */
	int fav_num;
	
	/**
	 * 文章url
	 */
	private String url;
	
	public KnowledgeModel() {}
	
	/**
	 * Fills only the listed fields; url, update_time, isRead and category_id keep Java defaults
	 * (null, 0, false, 0).
	 */
	public KnowledgeModel(int num, String title, String content, int id, int fav_num) {
		super();
		this.num = num;
		this.title = title;
		this.content = content;
		this.id = id;
		this.fav_num = fav_num;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIs_fav() {
		return is_fav;
	}

	public void setIs_fav(int is_fav) {
		this.is_fav = is_fav;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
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

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFav_num() {
		return fav_num;
	}

	public void setFav_num(int fav_num) {
		this.fav_num = fav_num;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	@Override
	public String toString() {
		// Leaves out price, path, createTime, freeFlag and viewprovider.
		return "KnowledgeModel [num=" + num + ", title=" + title + ", content=" + content + ", update_time=" + update_time + ", isRead=" + isRead + ", id=" + id + ", fav_num=" + fav_num + ", is_fav=" + is_fav + ", url=" + url + ", category_id=" + category_id + "]";
	}

	@Override
	public int getStateType() {
		// Returns 0 whatever the fields hold.
		return 0;
	}

	@Override
	public Class<? extends IViewProvider> getViewProviderClass() {
		return viewprovider;
	}
	
}
