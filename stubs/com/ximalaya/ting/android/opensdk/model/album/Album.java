/*
 * Stand-in for the Ximalaya open SDK's Album (the Ximalaya open SDK is not on Maven Central): an album as the catalogue server
 * describes it (JSON keys in snake_case, e.g. album_title).
 */
package com.ximalaya.ting.android.opensdk.model.album;

public class Album {
	private int id;
	private String albumTitle;
	private String albumIntro;
	private String coverUrlLarge;
	private String coverUrlMiddle;
	private int includeTrackCount;
	private int freeTrackCount;
	private int playCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

	public String getAlbumIntro() {
		return albumIntro;
	}

	public void setAlbumIntro(String albumIntro) {
		this.albumIntro = albumIntro;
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

	public void setFreeTrackCount(int freeTrackCount) {
		this.freeTrackCount = freeTrackCount;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
}
