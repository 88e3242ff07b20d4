/*
 * Stand-in for the Weibo SDK's ImageObject (the Weibo SDK is not on Maven Central): a shared
 * image, as a bitmap or a file path.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	public String imagePath;
	public Bitmap image;

	public void setImageObject(Bitmap bitmap) {
		this.image = bitmap;
	}
}
