/*
 * Stand-in for the Ximalaya open SDK's CustomizedAlbumList (the Ximalaya open SDK is not on Maven Central): the customized columns
 * of some dimensions.
 */
package com.ximalaya.ting.android.opensdk.model.customized;

import java.util.List;

public class CustomizedAlbumList {
	private List<CustomizedAlbum> customizedAlbumList;

	public List<CustomizedAlbum> getCustomizedAlbumList() {
		return customizedAlbumList;
	}
}
