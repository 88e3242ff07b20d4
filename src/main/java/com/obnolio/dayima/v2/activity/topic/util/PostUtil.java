/*
 * Helpers for writing a post. Three of them work on the shared selected-image list from
 * ActivityHelper.getSelectedImages. serializePictures writes that list to a JSON string,
 * restorePictures rebuilds it from the string, and buildUploadParts turns images marked needUpload
 * into compressed upload parts. The others read preferences or check text.
 */
package com.obnolio.dayima.v2.activity.topic.util;

import android.text.TextUtils;

import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.util.ActivityHelper;
import com.obnolio.dayima.v2.util.ActivityHelper.ImageItem;
import com.obnolio.libcore.cache.DrawableCache;
import com.obnolio.libcore.cache.load.BuildUtils;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.storage.prefs.PrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostUtil {
	private static final Pattern NON_WHITESPACE = Pattern.compile("\\S"); // non-whitespace

	/**
	 * 判断定义的昵称是否为空
	 */
	public static boolean isNickEmpty() {
		boolean flag = false;
		// 检查"设置"里面是否定义过昵称 "user_nick"
		String nick = PrefsHelper.getString("user_nick");
		// Only a zero-length nickname counts as empty; a nickname made of spaces does not.
		if (nick.length() == 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 判断内容是否为空或只包含空白字符
	 * 
	 * @param content
	 */
	public static boolean isBlank(String content) {
		boolean flag = false;
		Matcher isSpace = NON_WHITESPACE.matcher(content);
		// Examples: "" and " \n" give true. " a " gives false because find() sees the a.
		if (!TextUtils.isEmpty(content) && isSpace.find()) {
			// 包含非空白字符
			flag = false;
		} else {
			// 为空或只有空白字符
			flag = true;
		}
		return flag;
	}

	/**
	 * 把用户本地已选图片信息保存为字符串
	 */
	public static String serializePictures() {
		List<ImageItem> list = ActivityHelper.getSelectedImages();
		int length = list.size();
		JSONArray array = new JSONArray();
		for (int i = 0; i < length; i++) {
			try {
				JSONObject obj = new JSONObject();
				ImageItem item = list.get(i);
				obj.put("id", item.id);
				obj.put("isChecked", item.selected);
				obj.put("position", item.position);
				obj.put("path", item.path);
				obj.put("type", item.type);
				array.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An empty list yields null rather than "[]". An item that fails to serialize is left out
		// and the rest are kept.
		return array.length() > 0 ? array.toString() : null;
	}

	/**
	 * 从前面保存的字符串获取已选的图片信息
	 * 
	 * @param data
	 */
	public static void restorePictures(String data) {
		if (!TextUtils.isEmpty(data)) {
			// The list is cleared only for non-empty data, and before parsing. A malformed entry
			// therefore leaves just the items read before it.
			ActivityHelper.getSelectedImages().clear();
			try {
				JSONArray array = new JSONArray(data);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj = array.getJSONObject(i);
					ImageItem item = new ImageItem();
					item.id = obj.getInt("id");
					// isChecked was written as a boolean. getString returns it as text, so
					// comparing with "true" restores it.
					if (obj.getString("isChecked").equals("true")) {
						item.selected = true;
					} else {
						item.selected = false;
					}
					item.position = obj.getInt("position");
					item.path = obj.getString("path");
					item.type = obj.getString("type");

					// 最后判断一下,这个图片文件是否存在
					File picFile = new File(item.path);
					// Entries whose file is gone or empty are dropped, so the restored list can be
					// shorter than the saved one.
					if (picFile.exists() && picFile.length() > 0) {
						ActivityHelper.getSelectedImages().add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 为了上传图片做准备
	 * */
	public static ArrayList<NetRequest> buildUploadParts() {
		List<ImageItem> list = ActivityHelper.getSelectedImages();
		ArrayList<NetRequest> requestLst = new ArrayList<NetRequest>();
		int size = list.size();
		// 发送前主动释放图片缓存
		DrawableCache.getInstance().clearMemory();
		byte[] data = null;
		NetRequest request;
		for (int i = 0; i < size; i++) {
			ImageItem item = list.get(i);
			if (!item.needUpload) {
				continue;
			}

			request = new NetRequest();
			request.setTitle(item.path);
			// With the HD switch on, images use maxLength 1600, or 1080 on Honeycomb and later,
			// with 80 as the last argument. Otherwise they use 1080 and 40.
			if (PrefsHelper.getBoolean("key_upload_hd_picture_switch")) {
				int maxLength = 1600;// 不同精度的,tradeOff不同
				if (BuildUtils.hasHoneycomb()) {
					maxLength = 1080;
				} 
				
				data = AppResources.compressImage(item.path, maxLength, 80);
			} else {
				data = AppResources.compressImage(item.path, 1080, 40);
			}
			// A failed compression ends the loop and returns the parts built so far, so later
			// images are not sent.
			if (data == null) {
				return requestLst;
			}
			if (data != null) {
				try {
					request.setBody(data);
					request.setName("jpeg");
					request.setUrl("pic[]");
					requestLst.add(request);
				} catch (OutOfMemoryError memError) {
					memError.printStackTrace();
					System.gc();// 可能内存不足，进行一次回收
				}
			}
		}
		return requestLst;
	}

	/**
	 * 根据"ubaby_info_mode"返回记录类型: beiyun为1, huaiyun为2, 其他为3
	 * */
	public static String getUbabyMode() {
		String spinnerSelection = PrefsHelper.getString("ubaby_info_mode");
		String recordType;
		if ("beiyun".equals(spinnerSelection)) {
			recordType = "1";
		} else if ("huaiyun".equals(spinnerSelection)) {
			recordType = "2";
		} else {
			recordType = "3";
		}
		return recordType;
	}
}
