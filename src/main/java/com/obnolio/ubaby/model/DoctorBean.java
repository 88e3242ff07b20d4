/*
 * Holds one online doctor entry shown as a list row; its data sits in public fields, and as a
 * ViewStateProvider it always reports state type 0.
 */
package com.obnolio.ubaby.model;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

/**
 * 在线医生
 */
public class DoctorBean implements ViewStateProvider {
	public String id;
	/** 1 在线 */
	public int onlineStatus;
	public String doctorImage;
	public String dname;
	public String doctorDes;
	public String title;
	public String linkUrl;
	public String bannerImg;
	/** 在线时段, 如 "06月01日  09:00-10:30" */
	public String onLineTime;
	/**
	 * Returned as is by getViewProviderClass, so it stays null until a caller assigns it.
	 */
	public Class<? extends ItemProvider> viewProvider;

	public String getId() {
		return id;
	}

	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return viewProvider;
	}
}
