/*
 * Stand-in for the Ximalaya open SDK's AlbumList (the Ximalaya open SDK is not on Maven Central): one page of albums.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class AlbumList {
	private List<Album> albums;

	public List<Album> getAlbums() {
		return albums;
	}
}
