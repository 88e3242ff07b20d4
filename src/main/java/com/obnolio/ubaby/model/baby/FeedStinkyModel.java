/*
 * Records a stinky entry by shape id, color and time, with display fields. toJson writes shape and
 * color only when a shape is set. The view provider is returned as set, and the state type is 1.
 */
package com.obnolio.ubaby.model.baby;

import com.obnolio.controller.adapter.ItemProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 臭臭
 */
public class FeedStinkyModel extends BaseFeedModel {
	/**
	 * 形状id
	 */
	public int stinkyShape;
	public int stinkyColor;
	public long startTime;
	public long dateline;
	public String dateStr;
	
	public long timeKey;
	
	public String feedResult;
	
	public Class<? extends ItemProvider> viewProvider = null;
	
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
		// A shape of 0 or less produces an empty object; e.g. shape 2 and color 5 give
		// {"shape":2,"color":5}.
		if(stinkyShape > 0){
			js.put("shape", stinkyShape);
			js.put("color", stinkyColor);
		}
		return js;
	}
	
	@Override
	public int getStateType() {
	    return 1;
	}
}
