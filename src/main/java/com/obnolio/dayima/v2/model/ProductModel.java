/*
 * Holds one product entry for a list, with its title, link, prices, image, wish and free-shipping
 * flags and an optional attached PictureModel. getStateType returns whatever stateType holds, so
 * callers can tag rows. clone gives a copy whose picture is separate from the original's.
 */
package com.obnolio.dayima.v2.model;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

import java.io.Serializable;

public class ProductModel implements ViewStateProvider, Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public PictureModel mPictureModel;
	
	public Class<? extends ItemProvider> viewProvider = null;
	//id
	public String id = "";
	
	//标题
	public String title;
	
	public int txtColor = 0;
	
	//跳转地址
	public String linkUrl;
	
	//位置
	public int position = 0;
	
	//状态
	public int stateType = 0;
	
	//推荐理由
	public String recommendTitle;
	
	//图片地址
	public String productImg;
	
	public String saveNum;
	
	public String productPrice;
	
	public String productBand;
	
	//是否想要
	public int wishStatus;
	
	//描述
	public String content;
	
	//包邮状态
	public int isFreeshipping = 0;
	
	@Override
	public int getStateType() {
		return stateType;
	}

	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return viewProvider;
	}	
	
	@Override
	public ProductModel clone(){
		ProductModel productmodel = null;
		try{
			productmodel = (ProductModel)super.clone();
		}catch (CloneNotSupportedException e) {
			System.out.println(e.toString());
		}
		
		if(productmodel != null && mPictureModel != null){
			productmodel.mPictureModel = (PictureModel)mPictureModel.clone();
		}
		
		return productmodel;
	}

}
