/*
 * Stand-in for the Ximalaya open SDK's ColumnAlbumItem (the Ximalaya open SDK is not on Maven Central): an album listed in a
 * customized column.
 */
package com.ximalaya.ting.android.opensdk.model.customized;

public class ColumnAlbumItem {
	private int id;
	private String title;
	private String intro;
	private String coverUrlLarge;
	private String coverUrlMiddle;
	private int includeTrackCount;
	private int playCount;
	private int contentType;
	private int orderNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getCoverUrlLarge() {
		return coverUrlLarge;
	}

	public String getCoverUrlMiddle() {
		return coverUrlMiddle;
	}

	public void setCoverUrlMiddle(String coverUrlMiddle) {
		this.coverUrlMiddle = coverUrlMiddle;
	}

	public int getIncludeTrackCount() {
		return includeTrackCount;
	}

	public void setIncludeTrackCount(int includeTrackCount) {
		this.includeTrackCount = includeTrackCount;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
}
