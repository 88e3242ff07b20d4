/*
 * Stand-in for the Ximalaya open SDK's TrackList (the Ximalaya open SDK is not on Maven Central): one page of an album's tracks
 * and the album they belong to.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class TrackList {
	private int albumId;
	private String albumTitle;
	private String albumIntro;
	private String coverUrlLarge;
	private String coverUrlMiddle;
	private int totalCount;
	private List<Track> tracks;

	public int getAlbumId() {
		return albumId;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public String getAlbumIntro() {
		return albumIntro;
	}

	public String getCoverUrlLarge() {
		return coverUrlLarge;
	}

	public String getCoverUrlMiddle() {
		return coverUrlMiddle;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<Track> getTracks() {
		return tracks;
	}
}
