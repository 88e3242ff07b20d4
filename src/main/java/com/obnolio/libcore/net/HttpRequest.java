/*
 * Defines the callback for an HTTP response: one method for success and one for error.
 */
package com.obnolio.libcore.net;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求回调
 */
public class HttpRequest {

	/**
	 * 返回成功时onSuccess，失败时onError（带服务端返回的内容，没有时为null）
	 */
	public interface ResponseCallback {

		/**
		 * The wide throws list lets implementations parse JSON or use reflection without catching;
		 * whoever calls onSuccess must handle these exceptions.
		 */
		void onSuccess(JSONObject response) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
				InvocationTargetException;

		void onError(JSONObject response);
	}
}
