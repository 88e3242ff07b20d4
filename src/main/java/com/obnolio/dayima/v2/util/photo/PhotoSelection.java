/*
 * Static alias of the list ImageManager.getCheckedImages returned at class initialization, plus a
 * separate counter.
 */
package com.obnolio.dayima.v2.util.photo;

import com.obnolio.dayima.v2.util.ImageManager;

import java.util.List;

/**
 * 选图页面之间共享的已选图片，即 ImageManager 的已选列表
 */
public class PhotoSelection {
	public static List<ImageManager.ImageInfo> selectedPhotos = ImageManager.getCheckedImages();
	public static int selectedCount = 0;
}
