/*
 * Records a sleep entry with start and end times, status and display fields. toJson sends both
 * times when a start is set. The state type is 1, and records sort by timeKey through compareTo.
 */
package com.obnolio.ubaby.model.baby;

import com.obnolio.controller.adapter.ItemProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedSleepModel extends BaseFeedModel implements Comparable<FeedSleepModel>{


	public long startTime;

	/**
	 * Starts at -1 and is sent as-is whenever startTime is positive, so the upload can carry
	 * endTime -1.
	 */
	public long endTime = -1;
	
	public long dateline;
	
	public String dateStr;
	
	public long timeKey;
	
	public String feedResult;
	
	public int sleepStatus = 0;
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
		// A startTime of 0 or less produces an empty object.
		if(startTime > 0){
			js.put("startTime", startTime);
			js.put("endTime", endTime);
		}
		return js;
	}
	
	@Override
	public int getStateType() {
	    return 1;
	}

	// newest timeKey first
	@Override
	public int compareTo(FeedSleepModel another) {
		// timeKey 200 against 100 returns -1, so the record with 200 sorts ahead; equal keys
		// compare as 0.
		if(another.timeKey < timeKey){
			return -1;
		}else if(another.timeKey > timeKey){
			return 1;
		}
		return 0;
	}
}
