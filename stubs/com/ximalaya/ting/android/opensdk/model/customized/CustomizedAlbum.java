/*
 * Stand-in for the Ximalaya open SDK's CustomizedAlbum (the Ximalaya open SDK is not on Maven Central): a customized column.
 */
package com.ximalaya.ting.android.opensdk.model.customized;

public class CustomizedAlbum {
	private int id;
	private String columnTitle;

	public int getId() {
		return id;
	}

	public String getColumnTitle() {
		return columnTitle;
	}
}
