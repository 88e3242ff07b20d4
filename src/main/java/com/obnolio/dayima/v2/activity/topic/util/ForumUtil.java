/*
 * Helpers for the forum posting screen. They read user settings, test text for visible content,
 * and turn the shared list from ImageManager.getCheckedImages() into other forms. imgToJson and
 * jsonToImg convert that list to a JSON string and back, so a selection can be saved and rebuilt
 * later. getFileInfo, getFileInfoList and getFileInfoList2 each compress the listed images with
 * the same settings-driven arguments and package the bytes for upload under the type "pic[]". All
 * of them read or rewrite that one shared list, so a jsonToImg call changes what a later upload
 * call sees.
 */
package com.obnolio.dayima.v2.activity.topic.util;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.util.ImageManager;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.cache.BitmapCacheManager;
import com.obnolio.libcore.cache.load.BuildUtils;
import com.obnolio.libcore.database.child.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumUtil {

	/**
	 * Matches any single non-whitespace character, so isEmpty needs only one find() to learn
	 * whether a string holds visible content.
	 */
	private static final Pattern p = Pattern.compile("\\S");

	/**
	 * 判断是否匿名(未设置昵称时返回true)
	 */
	public static boolean isAnonymouse() {
		boolean append = false;
		if (Settings.get("user_nick").length() == 0) {
			append = true;
		}
		return append;
	}

	/**
	 * 判读是否含有有效的字符
	 * 
	 * @param str
	 */
	public static boolean isEmpty(String str) {
		// Null and "" return here. Otherwise a string such as "  \t" has no match for p and also
		// counts as empty, while " a " returns false.
		if (TextUtils.isEmpty(str)) {
			return true;
		}
		Matcher m = p.matcher(str);
		if (!m.find()) {
			return true;
		}
		return false;
	}

	/**
	 * 将数据装成JSON
	 */
	public static String imgToJson() {

		List<ImageManager.ImageInfo> mapSeleted = ImageManager.getCheckedImages();
		int size = mapSeleted.size();
		JSONArray jsonArray = new JSONArray();

		for (int i = 0; i < size; i++) {
			// The try wraps each entry, so a JSONException on one image drops only that entry and
			// the rest are still written.
			try {
				JSONObject jsonObject = new JSONObject();
				ImageManager.ImageInfo imgInfo = mapSeleted.get(i);
				jsonObject.put("id", imgInfo.id);
				jsonObject.put("isChecked", imgInfo.isChecked);
				jsonObject.put("position", imgInfo.position);
				jsonObject.put("path", imgInfo.path);
				jsonObject.put("type", imgInfo.type);

				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An empty selection yields null, not "[]", so callers see null rather than an empty
		// array.
		if (jsonArray.length() > 0) {
			return jsonArray.toString();
		} else {
			return null;
		}
	}

	/**
	 * 将数据解析成JSON还原
	 * 
	 * @param imgStr
	 */
	public static void jsonToImg(String imgStr) {

		// Null or empty input returns before the shared list is cleared, so the current selection
		// is kept.
		if (TextUtils.isEmpty(imgStr)) {
			return;
		}
		// The shared list is emptied first. If parsing fails midway, the entries added before the
		// failure stay and the rest are lost.
		ImageManager.getCheckedImages().clear();
		JSONArray jsonArr;
		try {
			jsonArr = new JSONArray(imgStr);
			final int size = jsonArr.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObject = jsonArr.getJSONObject(i);
				ImageManager.ImageInfo imgInfo = new ImageManager.ImageInfo();

				imgInfo.id = jsonObject.getInt("id");
				// getString turns a boolean written by imgToJson into "true" or "false", so both
				// boolean and string values are read. Any value other than "true" counts as
				// unchecked.
				if (jsonObject.getString("isChecked").equals("true")) {
					imgInfo.isChecked = true;
				} else {
					imgInfo.isChecked = false;
				}
				imgInfo.position = jsonObject.getInt("position");
				imgInfo.path = jsonObject.getString("path");
				imgInfo.type = jsonObject.getString("type");
				// 还原时判断下file 是否存在
				File file = new File(imgInfo.path);
				// A missing or zero-length file is skipped without notice, so the rebuilt list can
				// be shorter than the JSON array.
				if (file.exists() && file.length() > 0) {
					ImageManager.getCheckedImages().add(imgInfo);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 计算ScrollView的最大高度,
	 * @param context
	 */
	public static int  getHeight(Activity context){
		int h=0;
		// Half the default display height minus 100 pixels. For a display 1920 pixels tall this
		// gives 960 - 100 = 860.
		h = context.getWindow().getWindowManager().getDefaultDisplay().getHeight() / 2 - 100;
		return h;
		
	}

	public static Map<String, List<Pair<String, byte[]>>> getFileInfo() {
		List<ImageManager.ImageInfo> mapSeleted = ImageManager.getCheckedImages();
		Map<String, List<Pair<String, byte[]>>> fileInfo = new HashMap<String, List<Pair<String, byte[]>>>();

		byte[] value;
		List<Pair<String, byte[]>> listData = new ArrayList<Pair<String, byte[]>>();
		Pair<String, byte[]> data;
		int size = mapSeleted.size();

		BitmapCacheManager.getInstance().clearMemoryCache();
		for (int i = 0; i < size; i++) {
			ImageManager.ImageInfo imaInfo = mapSeleted.get(i);
			// The HD switch picks the compressImage arguments. When on, it gets width 1600 and 80,
			// or width 1080 below Honeycomb. When off, it gets 1080 and 40.
			if (Settings.getBoolean("key_upload_hd_picture_switch")) {
				int widthSetting = 1600;
				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					widthSetting = 1080;
				}
				value = AppResources.compressImage(
						imaInfo.path,widthSetting, 80);
			} else {
				value = AppResources.compressImage(
						imaInfo.path, 1080, 40);
			}

			// A null result stops the loop. Images before it are kept, while that image and every
			// later one are left out.
			if (value == null) {
				break;
			}
			data = new Pair<String, byte[]>("jpeg", value);
			listData.add(data);
		}
		// With no compressed image the map is returned empty, rather than holding an empty "pic[]"
		// list.
		if (listData.size() > 0) {
			fileInfo.put("pic[]", listData);
		}
		return fileInfo;
	}

	/**
	 * 获取待上传的图片集合
	 */
	public static ArrayList<NetRequest> getFileInfoList() {
		List<ImageManager.ImageInfo> mapSeleted = ImageManager.getCheckedImages();

		ArrayList<NetRequest> fileInfo = new ArrayList<NetRequest>();

		byte[] value;
		int size = mapSeleted.size();

		BitmapCacheManager.getInstance().clearMemoryCache();
		for (int i = 0; i < size; i++) {
			ImageManager.ImageInfo imaInfo = mapSeleted.get(i);
			// 只处理需要转换为流的图片
			if (!imaInfo.isChangeToStream)
				continue;

			// Each request carries the file path, the compressed bytes, the extension "jpeg" and
			// the type "pic[]".
			NetRequest file = new NetRequest();
			file.setFilePath(imaInfo.path);
			if (Settings.getBoolean("key_upload_hd_picture_switch")) {
				int widthSetting = 1600;
				// Here the width is 1080 when hasHoneycomb() is false, and 1600 otherwise.
				if (!BuildUtils.hasHoneycomb()) {
					widthSetting = 1080;
				}
				value = AppResources.compressImage(
						imaInfo.path,widthSetting, 80);
			} else {
				value = AppResources.compressImage(
						imaInfo.path, 1080, 40);
			}

			// As in getFileInfo, a null result ends the loop and later images are dropped. The
			// returned list is empty, never null, when nothing qualifies.
			if (value == null) {
				break;
			}
			try {
				if (value != null) {
					file.setContent(value);
					file.setExtension("jpeg");
					file.setType("pic[]");

					fileInfo.add(file);
				}
			} catch (OutOfMemoryError e) {
				// An OutOfMemoryError here skips that image, requests a garbage collection and
				// goes on with the next one.
				e.printStackTrace();
				System.gc();
			}
		}
		return fileInfo;
	}
	
	public static ArrayList<NetRequest> getFileInfoList2(){
		ArrayList<NetRequest> fileInfo2 = null;
		byte[] value;
		List<ImageManager.ImageInfo> mapSeleted = ImageManager.getCheckedImages();
		int size = mapSeleted.size();
		// Unlike getFileInfoList, this returns null rather than an empty list when nothing is
		// selected. It also takes every image, whatever its isChangeToStream value.
		if (size >= 1) {
			fileInfo2 = new ArrayList<NetRequest>();
			for (int i = 0; i < size; i++) {
				ImageManager.ImageInfo imaInfo = mapSeleted.get(i);
				NetRequest file = new NetRequest();
				if (Settings.getBoolean("key_upload_hd_picture_switch")) {
					int widthSetting = 1600;
					if (!BuildUtils.hasHoneycomb()) {
						widthSetting = 1080;
					}
					value = AppResources.compressImage(imaInfo.path, widthSetting, 80);
				} else {
					value = AppResources.compressImage(imaInfo.path, 1080, 40);
				}
				if (value == null) {
					break;
				}
				if (value != null) {
					file.setContent(value);
				}
				// No extension is set on these requests, unlike in getFileInfoList.
				file.setType("pic[]");
				file.setFilePath(imaInfo.path);
				file.setFileName(imaInfo.photoName);
				// Without a photoName, the name is the text after the last '/'. For example,
				// "/sdcard/DCIM/a.jpg" gives "a.jpg". A path with no '/' gives the whole path,
				// since lastIndexOf returns -1 and substring(0) keeps everything.
				if(TextUtils.isEmpty(imaInfo.photoName)){
					int slashIndex = imaInfo.path.lastIndexOf("/");
					String name = imaInfo.path.substring(slashIndex+1);
					file.setFileName(name);
				}
				fileInfo2.add(file);
			}
			
		}
		return fileInfo2;
	}

	/**
	 * 获取用户当前状态
	 */
	public static String getUserStatus() {
		String userStatus = "";
		String mode = Settings.get("ubaby_info_mode");
		// "beiyun" maps to "1" and "huaiyun" to "2". Any other value, including an empty or null
		// setting, maps to "3"; the constant-first equals cannot throw on null.
		if ("beiyun".equals(mode)) {
			userStatus = "1";
		} else if ("huaiyun".equals(mode)) {
			userStatus = "2";
		} else {
			userStatus = "3";
		}

		return userStatus;
	}

}
