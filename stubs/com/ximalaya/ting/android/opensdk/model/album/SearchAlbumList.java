/*
 * Stand-in for the Ximalaya open SDK's SearchAlbumList (the Ximalaya open SDK is not on Maven Central): one page of albums found.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class SearchAlbumList {
	private List<Album> albums;

	public List<Album> getAlbums() {
		return albums;
	}
}
