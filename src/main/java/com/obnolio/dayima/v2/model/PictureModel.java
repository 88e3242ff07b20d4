/*
 * Holds one picture entry for a list: its thumbnail and original image, the original size and
 * ratio, a link, related topics and a description. It reports a fixed state type of 0 and the item
 * provider class set in viewProvider, and it can make copies of itself.
 */
package com.obnolio.dayima.v2.model;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.impl.TopicBean;

import java.util.ArrayList;

public class PictureModel implements ViewStateProvider, Cloneable{
	//图片路径
	public String thumbnail;
	
	//原图高
	public float height;
	
	//原图宽
	public float width;
	
	//链接
	public String linkUrl;
	
	//原图地址
	public String originalPic;
	
	//宽高比
	public float proportion = 1;
	
	//是否是标题
	public boolean isTitle = false;
	
	//在列表中的位置
	public int position = 0;
	
	//是否被点击过
	public boolean isclick = false;
	
	//相关话题
	public ArrayList<TopicBean> topics;
	
	//描述
	public String memo;
	
	/**
	 * The row-rendering class that getViewProviderClass hands to the list; it stays null until a
	 * caller assigns it.
	 */
	public Class<? extends ItemProvider> viewProvider;

	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return viewProvider;
	}
	
	@Override
	public Object clone(){
		PictureModel picmodel = null;
		try{
			picmodel = (PictureModel)super.clone();
		}catch (CloneNotSupportedException e) {
			System.out.println(e.toString());
		}
		
		return picmodel;
	}

}
