/*
 * Holds one recommended album's id, title and link as strings. Because it is Serializable, all
 * three fields go along when it is written with Java serialization.
 */
package com.obnolio.ubaby.model.ximalaya;

import java.io.Serializable;

/**
 * 推荐专辑
 */
public class XimalayaRecomDimmenBean implements Serializable {
	private String id;
	private String title;
	private String linkurl;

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
}
