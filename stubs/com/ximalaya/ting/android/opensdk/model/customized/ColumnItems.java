/*
 * Stand-in for the Ximalaya open SDK's ColumnItems (the Ximalaya open SDK is not on Maven Central): a sound listed in a customized
 * column, with the URL it plays from.
 */
package com.ximalaya.ting.android.opensdk.model.customized;

public class ColumnItems {
	private int id;
	private String title;
	private String intro;
	private String coverUrlSmall;
	private String coverUrlMiddle;
	private String playUrl64;
	private int duration;
	private int playCount;
	private int includeTrackCount;
	private int contentType;
	private long updatedAt;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIntro() {
		return intro;
	}

	public String getCoverUrlSmall() {
		return coverUrlSmall;
	}

	public String getCoverUrlMiddle() {
		return coverUrlMiddle;
	}

	public String getPlayUrl64() {
		return playUrl64;
	}

	public int getDuration() {
		return duration;
	}

	public int getPlayCount() {
		return playCount;
	}

	public int getIncludeTrackCount() {
		return includeTrackCount;
	}

	public int getContentType() {
		return contentType;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}
}
