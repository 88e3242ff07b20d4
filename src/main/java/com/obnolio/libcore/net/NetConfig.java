/*
 * Holds the online-build check and the callback interfaces for JSON responses and upload progress.
 */
package com.obnolio.libcore.net;

import com.obnolio.libcore.R;
import com.obnolio.libcore.util.MiscUtils;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetConfig {

	/**
	 * 判断是否为在线版本
	 */
	public static boolean isOnline() {
		// Only the exact string "0" in configOnline counts as online.
		return "0".equals(MiscUtils.getStringResource(R.string.configOnline));
	}
	public interface JsonCallback {

		/**
		 * May throw JSON and reflection exceptions, which whoever calls onSuccess must handle.
		 */
		void onSuccess(JSONObject response) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
				InvocationTargetException;

		void onError(JSONObject response, ErrorInfo errorInfo);

	}

	public interface ProgressListener {

		void onProgress(long uploadSend, long totalSend);

	}

}
