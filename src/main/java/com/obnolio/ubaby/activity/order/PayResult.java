/*
 * Splits the raw text on ';' and keeps only the value of the part that starts with resultStatus;
 * null, empty or malformed input leaves it empty.
 */
package com.obnolio.ubaby.activity.order;

import android.text.TextUtils;

/**
 * 支付结果：解析支付 SDK 返回的 "resultStatus={9000};memo={...};result={...}" 字符串
 */
public class PayResult {
	private String resultStatus = "";

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// The value runs to the part's last '}', so "resultStatus={9000}" gives 9000.
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return "";
		}
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
