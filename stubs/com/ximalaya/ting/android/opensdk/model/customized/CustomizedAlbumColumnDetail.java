/*
 * Stand-in for the Ximalaya open SDK's CustomizedAlbumColumnDetail (the Ximalaya open SDK is not on Maven Central): one page of a
 * customized column's albums.
 */
package com.ximalaya.ting.android.opensdk.model.customized;

import java.util.List;

public class CustomizedAlbumColumnDetail {
	private List<ColumnAlbumItem> columnItemses;

	public List<ColumnAlbumItem> getColumnItemses() {
		return columnItemses;
	}
}
