/*
 * Holds the photo picker's settings (limit, selection mode, camera button, preselected images,
 * type) in an object with no setters, built only through the nested Builder. The private
 * constructor copies every builder field. parseBuilder turns an existing config back into a
 * Builder so a caller can change a few values and build again. getDefaultConfig builds a preset.
 */
package com.obnolio.controller.photochoser.takephoto;

import com.obnolio.controller.photochoser.model.ImageInfo;

import java.util.ArrayList;

/**
 * 相册选择器 扩展点 配置文件
 * 
 * 1.可多选，可单选 2.可以带回默认选的图片， 3.可以显示拍照的图标
 */

public class TakePhotoConfig {
	private int limit = 9;// 选择最大图片数量
	private int selectmodel = 1;// 选择模式, 1单选 0多选
	private boolean showcarema = false;// 是否显示拍照按钮
	private ArrayList<ImageInfo> defaultSelectedList = null;// 默认透传选择的图片
	private int type = 0;//选择的类型  0图片   1视频
	 /**
	  * Every field is overwritten here, so the initializers above never survive: an untouched
	  * Builder yields limit 0 and selectmodel 0, not 9 and 1.
	  */
	 private TakePhotoConfig(Builder builder){
		 this.limit = builder.limit;
		 this.selectmodel = builder.selectmodel;
		 this.showcarema = builder.showcarema;
		 this.defaultSelectedList = builder.defaultSelectedList;
		 this.type = builder.type;
	 }
	 
	 public static Builder parseBuilder(TakePhotoConfig tph){
		 Builder buid = new Builder();
		 buid.limit = tph.getLimit();
		 buid.selectmodel = tph.getSelectmodel();
		 buid.showcarema = tph.isShowcarema();
		 // The same list reference is handed over, so the new builder and the source config share
		 // one list object.
		 buid.defaultSelectedList = tph.getDefaultSelectedList();
		 buid.type = tph.getType();
		 return buid;
	 }
	 
	 /**
	  * 获取最大可选择数
	  * @return 默认限制为 9
	  */
	public int getLimit() {
		return limit;
	}
	
	 /**
	  * 获取选取模式
	  * @return 默认单选
	  */
	public int getSelectmodel() {
		return selectmodel;
	}
	
	 /**
	  * 获取显示拍照功能
	  * @return 默认不显示拍照功能
	  */
	public boolean isShowcarema() {
		return showcarema;
	}
	
	 /**
	  * 获取默认选择的图片
	  * @return 默认为 null
	  */
	public ArrayList<ImageInfo> getDefaultSelectedList() {
		return defaultSelectedList;
	}
	 public int getType() {
		return type;
	}

	public static TakePhotoConfig getDefaultConfig(){
		// type is never set here, so it stays at the Builder's default of 0.
		return new Builder().setLimit(9).setSelectmodel(1).setShowcarema(false).setDefaultSelectedList(null).build();
	}
	 
	/**
	 * Fields start at Java defaults (0, false, null). Each setter returns this, so calls can be
	 * chained.
	 */
	public static class Builder{
		private int limit;// 选择最大图片数量
		private int selectmodel;// 选择模式, 1单选 0多选
		private boolean showcarema = false;// 是否显示拍照按钮
		private ArrayList<ImageInfo> defaultSelectedList;// 默认透传选择的图片
		private int type;
		
		 public Builder setLimit(int limit) {
			this.limit = limit;
			return this;
		}
		
		public Builder setSelectmodel(int selectmodel) {
			this.selectmodel = selectmodel;
			return this;
		}
		
		public Builder setShowcarema(boolean showcarema) {
			this.showcarema = showcarema;
			return this;
		}
		
		public Builder setDefaultSelectedList(ArrayList<ImageInfo> defaultSelectedList) {
			this.defaultSelectedList = defaultSelectedList;
			return this;
		}
		
		 public Builder setType(int type) {
			this.type = type;
			return this;
		}

		/**
		 * Each call makes a new config from the builder's current values, so one builder can
		 * produce several configs.
		 */
		public TakePhotoConfig  build(){
			return new TakePhotoConfig(this);
		}
	}
}
