/*
 * Serializable record for one image in the photo chooser. It holds the path, identifiers, display
 * metadata, selection state, and flags for GIF, cropping and compression. Two instances are equal
 * when their imagePath values match.
 */
package com.obnolio.controller.photochoser.model;

import android.text.TextUtils;

import java.io.Serializable;

public class ImageInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String imagePath;
	public String imageId;
	public String photoName;// 图片名称
	public String photoTitle;// 图片标题
	public String photoSize;// 图片大小
	public long dateTime;// 图片时间
	public String thumbnailPath;// 图片缩略图路径
	public boolean isSelected;

	public String picasaIdIndex;
	public boolean isGif = false;// 是否是GIF
	public int sourType = 0;
	private boolean cropped;// 是否裁剪过
	private boolean compressed;// 是否压缩过

	/**
	 * A new instance is unselected, has an empty name, is not a GIF and has sourType 0. Every
	 * other field keeps its Java default: null, 0 or false.
	 */
	public ImageInfo(String imagePath) {
		this.isSelected = false;
		this.photoName = "";
		this.imagePath = imagePath;
		this.isGif = false;
		this.sourType = 0;
	}


	public boolean isCropped() {
		return cropped;
	}

	public void setCropped(boolean cropped) {
		this.cropped = cropped;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}



	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Subclasses of ImageInfo also pass this check and are compared by path alone.
		if (!(o instanceof ImageInfo)) {
			return false;
		}
		ImageInfo f = (ImageInfo) o;

		// TextUtils.equals treats two null paths as equal, so two path-less images match.
		return TextUtils.equals(imagePath, f.imagePath);
	}
}
