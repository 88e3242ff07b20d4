/*
 * Holds one expert video's id, title, video path and image path for a list; getStateType always
 * returns 0, and the view provider class is whatever the caller assigned.
 */
package com.obnolio.ubaby.model.video;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

/**
 * 专家视频
 */
public class VideoBean implements ViewStateProvider {
	public int id;
	public String title;
	public String videoPath;
	public String imagePath;
	public Class<? extends ItemProvider> viewProvider;

	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return viewProvider;
	}
}
