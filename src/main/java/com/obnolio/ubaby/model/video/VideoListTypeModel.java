/*
 * Names one video category by its numeric id and display name.
 */
package com.obnolio.ubaby.model.video;

/**
 * 专家视频的分类
 */
public class VideoListTypeModel {
	public int id;
	public String typeName;
}
