package com.obnolio.controller.apinew.httpresult.forum;

/**
 * 图片显示<br>
 */
public class Piclist {
	/** 图片原始链接 */
	public String oriPic;
	/**
	 * 图片显示路径
	 */
	public String path;
	/**
	 * 图片点击跳转
	 */
	public String linkUrl;
	/**
	 * 显示顺序
	 */
	public Integer orderNum;
	/**
	 * 图片宽度
	 */
	public Integer width;
	/**
	 * 图片高度
	 */
	public Integer height;

}
