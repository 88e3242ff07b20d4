/*
 * Records a feeding: its type, breast-feeding method, volume, duration in seconds, times and
 * display fields. toJson writes the upload object only when nurseType is positive. The view
 * provider is returned as set, and the state type is 0.
 */
package com.obnolio.ubaby.model.baby;

import com.obnolio.controller.adapter.ItemProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedNurseModel extends BaseFeedModel {
	/**
	 * 哺乳类型
	 */
	public int nurseType;
	/**
	 * 母乳喂养方式
	 */
	public int breastFeedType = 0;
	
	public String nurseTypeDesc;
	/**
	 * 毫升数
	 * 克数
	 */
	public int milkVolume;
	/**
	 * 时间,秒单位
	 */
	public int timeDuration = 0;
	
	public long endTime;
	
	public long dateline;
	
	public long startTime;
	
	public String dateStr;
	
	public String feedResult;
	
	public long timeKey;
	
	public int iconResid;//图片资源
	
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
		// A nurseType of 0 or less yields an empty object.
		if(nurseType > 0){
			js.put("feedWay", nurseType);
			js.put("volume", milkVolume);
			// The duration goes out as a number only when positive, otherwise as an empty string;
			// e.g. nurseType 1, milkVolume 120, timeDuration 0, breastFeedType 0 gives
			// {"feedWay":1,"volume":120,"duration":"","bfw":0}.
			if (timeDuration > 0) {
				js.put("duration", timeDuration);
			} else {
				js.put("duration", "");
			}
			js.put("bfw", breastFeedType); 
		}
		return js;
	}
	
	@Override
	public int getStateType() {
	    return 0;
	}
}
