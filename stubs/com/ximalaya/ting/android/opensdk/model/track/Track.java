/*
 * Stand-in for the Ximalaya open SDK's Track (the Ximalaya open SDK is not on Maven Central): a sound of an album, with the URL
 * it plays from.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import com.google.gson.annotations.SerializedName;

/**
 * Holds only a few fields, unlike the Ximalaya SDK's Track, which also carries the track's album
 * and announcer.
 */
public class Track {
	/** the catalogue's id of the track */
	@SerializedName("id")
	private long dataId;
	private String trackTitle;
	private String trackIntro;
	private String coverUrlSmall;
	private String coverUrlMiddle;
	private String playUrl64;
	private int duration;
	private int playCount;
	private long updatedAt;

	public long getDataId() {
		return dataId;
	}

	public void setDataId(long dataId) {
		this.dataId = dataId;
	}

	public String getTrackTitle() {
		return trackTitle;
	}

	public void setTrackTitle(String trackTitle) {
		this.trackTitle = trackTitle;
	}

	public String getTrackIntro() {
		return trackIntro;
	}

	public void setTrackIntro(String trackIntro) {
		this.trackIntro = trackIntro;
	}

	public String getCoverUrlSmall() {
		return coverUrlSmall;
	}

	public void setCoverUrlSmall(String coverUrlSmall) {
		this.coverUrlSmall = coverUrlSmall;
	}

	public String getCoverUrlMiddle() {
		return coverUrlMiddle;
	}

	public void setCoverUrlMiddle(String coverUrlMiddle) {
		this.coverUrlMiddle = coverUrlMiddle;
	}

	public String getPlayUrl64() {
		return playUrl64;
	}

	public void setPlayUrl64(String playUrl64) {
		this.playUrl64 = playUrl64;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}
}
