/*
 * Records a hush entry with a start time, a color and display fields. toJson builds the upload
 * object from startTime and hushColor only. The view provider is returned as set, and the state
 * type is 0.
 */
package com.obnolio.ubaby.model.baby;

import com.obnolio.controller.adapter.ItemProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedHushModel extends BaseFeedModel {

	public long startTime;
	
	public long dateline;
	public String dateStr;
	public long timeKey;
	public String feedResult;
	public int colorResId;

	public Class<? extends ItemProvider > viewProvider = null;
	
	public int hushColor;
	
	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return viewProvider;
	}
	
	/**
	 * 生成上传服务端所需要的json格式数据
	 * @throws JSONException
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject js = new JSONObject();
		// With startTime 0 or less the result is an empty object; otherwise it holds startTime and
		// color, e.g. startTime 1000 and hushColor 3 give {"startTime":1000,"color":3}.
		if(startTime > 0){
			js.put("startTime", startTime);
			// The "color" key is filled from hushColor, not colorResId.
			js.put("color", hushColor);
		}
		return js;
	}
	
	@Override
	public int getStateType() {
	    return 0;
	}
}
