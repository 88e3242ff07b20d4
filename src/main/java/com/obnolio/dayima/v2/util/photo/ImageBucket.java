/*
 * Groups image items under one folder name, with a count kept separately from the list.
 */
package com.obnolio.dayima.v2.util.photo;

import com.obnolio.dayima.v2.util.ActivityHelper.ImageItem;

import java.util.List;

public class ImageBucket {
	/** 图片数量 */
	public int count = 0;
	/** 图片文件夹名称 */
	public String bucketName;
	/** 文件夹里面的图片文件 */
	public List<ImageItem> imageList;
}
