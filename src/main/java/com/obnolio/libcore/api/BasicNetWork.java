/*
 * Groups the callback interfaces for JSON requests and progress reporting with a debug-mode check
 * read from a string resource.
 */
package com.obnolio.libcore.api;

import com.obnolio.libcore.R;
import com.obnolio.libcore.util.Misc;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicNetWork {
	public static interface JsonCallBack {
		/**
		 * 请求成功回调
		 */
		public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException;
		/**
		 * onSuccess may throw JSON and reflection exceptions, so whoever invokes it must handle
		 * them.
		 */
		public void onError(JSONObject json, ApiModel apiModel);
	}
	
	public static boolean isDebug(){
		// Debug mode is on only when the configOnline string is exactly "0"; any other value,
		// including null, leaves it off.
		boolean DEBUG = false;
		if("0".equals(Misc.getStrValue(R.string.configOnline))){
			DEBUG = true;
		}
		return DEBUG;
	}
	
	public static interface ProgressCallBack{
		public void setProgress(long curr , long all);
	}
}
