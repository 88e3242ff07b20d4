/*
 * Scans the device's external MediaStore images and tracks which ones the user has selected. The
 * static allImages map groups ImageInfo records by parent directory, and checkedImages holds the
 * selection, which saveCheckedJson stores as a JSON array under the "key_topic_images" setting and
 * initChecked restores. The singleton from getHelper needs init to set its ContentResolver before
 * buildImagesBucketList or getImagesBucketList runs. Those methods group images into ImageBucket
 * objects by bucket id, attach thumbnail paths, and also register each new bucket's list in
 * allImages. Both scans mark an image checked by matching its id against checkedImages, so
 * initChecked must run first for saved selections to show.
 */
package com.obnolio.dayima.v2.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Log;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageManager {
	public static final int SOURCE_LOCAL = 1;
	public static final int SOURCE_NET = 2;
	private static ImageManager instance;
	/**
	 * Keyed by parent directory path; the getter returns this same map, so callers share and can
	 * modify it.
	 */
	private static Map<String, List<ImageInfo>> allImages = new HashMap<String, List<ImageInfo>>();
	private static List<ImageInfo> checkedImages = new ArrayList<ImageInfo>();

	public static Map<String, List<ImageInfo>> getAllImages() {
		return allImages;
	}

	public static List<ImageInfo> getCheckedImages() {
		return checkedImages;
	}

	public static void clearAllImages() {
		allImages.clear();
	}

	public static void clearCheckedImages() {
		checkedImages.clear();
	}

	/**
	 * Unlike buildImagesBucketList, keeps only _ID and DATA and needs no init call because it uses
	 * the app context. moveToFirst is not checked, so on an empty cursor the single pass throws
	 * inside the try and is only logged.
	 */
	public static void updateAllImages() {
		String[] projection = new String[] { ImageColumns._ID,
				ImageColumns.DATA };
		Cursor cursor = Base
				.getAppContext()
				.getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, "", null, "");
		if (cursor != null) {
			cursor.moveToFirst();
			do {
				try {
					int fileIdColumn = cursor
							.getColumnIndex(MediaStore.Images.Media._ID);
					int pathColumn = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					
					String path = cursor.getString(pathColumn);
					String idstr = cursor.getString(fileIdColumn);
					File file = new File(path);
					if (file.exists() && file.length() > 0
							&& file.canRead()) {
						String key = file.getParent();
						List<ImageInfo> imageInfos ;
						ImageInfo imageInfo = new ImageInfo();
						imageInfo.id = Integer.parseInt(idstr);
						imageInfo.path = path;
						// Holds the number of directories in the map at that moment, not an index
						// in the list. Example: with 2 directories mapped, the first image of a
						// new directory gets 2 and the next image in any directory gets 3.
						imageInfo.position = allImages.size();
						imageInfo.type = key;
						if(allImages.containsKey(key)){
							imageInfos =  allImages.get(key);
						}else{
							imageInfos = new ArrayList<ImageInfo>();
						}
						
						// Duplicate paths are skipped, so repeated calls add only images not
						// already listed.
						boolean isContain = checkListContain(imageInfos,imageInfo);
						if(!isContain){
							for (int i = 0; i < checkedImages.size(); i++) {
								if (imageInfo.id == checkedImages.get(i).id) {
									imageInfo.isChecked = true;
								}
							}
							// Inserting at index 0 keeps each directory's list in reverse cursor
							// order.
							imageInfos.add(0, imageInfo);
							allImages.put(key, imageInfos);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
			cursor.close();
		}
	}

	private static boolean checkListContain(List<ImageInfo> imageInfos,ImageInfo imageInfo) {
		boolean isContain = false;
		int size = imageInfos.size();
		for(int i =0;i<size;i++){
			ImageInfo imageInfo2 = imageInfos.get(i);
			if(imageInfo2.path.equals(imageInfo.path)){
				isContain = true;
				break;
			}
		}
		return isContain;
	}

	public static void addCheckedImage(ImageInfo imageInfo) {
		checkedImages.add(imageInfo);
	}

	/**
	 * Clears the selection, then rebuilds it from the stored JSON. Entries whose file is missing
	 * or empty are dropped. An empty or malformed string, or a bad entry, raises JSONException,
	 * which is only logged; entries added before the failure are kept.
	 */
	public static void initChecked() {
		String imageJson = Settings.get("key_topic_images");
		getCheckedImages().clear();
		try {
			JSONArray jsonArray = new JSONArray(imageJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				ImageInfo imageInfo = new ImageInfo();
				imageInfo.id = object.getInt("id");
				// saveCheckedJson stores a boolean, which is read back here as text and compared
				// with "true".
				if (object.getString("isChecked").equals("true")) {
					imageInfo.isChecked = true;
				} else {
					imageInfo.isChecked = false;
				}
				imageInfo.position = object.getInt("position");
				imageInfo.path = object.getString("path");
				imageInfo.type = object.getString("type");
				
				File file = new File(imageInfo.path);
				if (file.exists() && file.length() > 0 ) {
					getCheckedImages().add(imageInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Writes nothing when the selection is empty, so the previously stored value remains; the
	 * overload taking a list writes an empty string in that case.
	 */
	public static void saveCheckedJson() {
		List<ImageInfo> images = getCheckedImages();
		int size = images.size();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < size; i++) {
			try {
				JSONObject object = new JSONObject();
				ImageInfo imageInfo = images.get(i);
				object.put("id", imageInfo.id);
				object.put("isChecked", imageInfo.isChecked);
				object.put("position", imageInfo.position);
				object.put("path", imageInfo.path);
				object.put("type", imageInfo.type);
				jsonArray.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(jsonArray.length()>0){
			Settings.set("key_topic_images", jsonArray.toString());
		}
	}

	public static void saveCheckedJson(List<ImageInfo> images) {
		int size = images.size();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < size; i++) {
			try {
				JSONObject object = new JSONObject();
				ImageInfo imageInfo = images.get(i);
				object.put("id", imageInfo.id);
				object.put("isChecked", imageInfo.isChecked);
				object.put("position", imageInfo.position);
				object.put("path", imageInfo.path);
				object.put("type", imageInfo.type);
				jsonArray.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (jsonArray.length() > 0) {
			Settings.set("key_topic_images", jsonArray.toString());
		} else {
			Settings.set("key_topic_images", "");
		}
	}

	/**
	 * Per-instance scan state used by buildImagesBucketList; cr stays null until init runs.
	 */
	ContentResolver cr;
	boolean hasBuildImagesBucketList = false;
	HashMap<String, ImageBucket> bucketList = new HashMap<String, ImageBucket>();
	HashMap<String, String> thumbnailList = new HashMap<String, String>();

	/**
	 * One media bucket; count is incremented each time an image is added to imageList, so the two
	 * stay equal.
	 */
	public class ImageBucket {
		public int count = 0;
		public String bucketName;
		public String photoPath;
		public List<ImageInfo> imageList;
	}

	public static class ImageInfo {
		public int id = 0;
		public String path = "";
		public boolean isChecked = false;
		public int position = 0;
		public String type = "";
		public String thumbnailPath = "";
		public String photoName = "";
		public int picSorce = -1;// 判断图片来源
		public boolean isChangeToStream = true;
	}

	private ImageManager() {

	}

	/**
	 * Creates the single instance lazily inside a class lock; init must still be called on it.
	 */
	public static ImageManager getHelper() {
		if (instance == null) {
			synchronized (ImageManager.class) {
				if (instance == null) {
					instance = new ImageManager();
				}
			}

		}
		return instance;

	}

	/**
	 * Falls back to the application context when none is given.
	 */
	public void init(Context context) {
		if (null != context) {
			cr = context.getContentResolver();
		} else {
			cr = Base.getAppContext().getContentResolver();
		}
	}

	public void buildImagesBucketList() {
		long startTime = System.currentTimeMillis();

		// Thumbnails load first so each image row can look up its thumbnail path by id.
		getThumbnail();
		// 构造缩略图索引
		String columns[] = new String[] { Media._ID, Media.BUCKET_ID,
				Media.PICASA_ID, Media.DATA, Media.DISPLAY_NAME, Media.TITLE,
				Media.SIZE, Media.BUCKET_DISPLAY_NAME };

		// 得到一个游标
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null,
				null);
		// With no rows or no cursor the loop is skipped, but the list is still marked built.
		if (cur != null && cur.moveToFirst()) {
			// 获取指定列的索引
			int photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
			int photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);
			cur.getColumnIndexOrThrow(Media.DISPLAY_NAME);
			int bucketDisplayNameIndex = cur
					.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
			int bucketIdIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID);

			do {
				// 获取图片的ID
				String _id = cur.getString(photoIDIndex);
				// 获取图片的路径名
				String path = cur.getString(photoPathIndex);
				File file = new File(path);
				if (file.exists() && file.length() > 0 && file.canRead()) {
					String key = file.getParent();
					String bucketName = cur.getString(bucketDisplayNameIndex);
					String bucketId = cur.getString(bucketIdIndex);
					String name = file.getName();

					ImageBucket bucket = bucketList.get(bucketId);
					ImageInfo imageItem = new ImageInfo();
					imageItem.id = Misc.parseInt(_id, 0);
					if (bucket == null) {

						bucket = new ImageBucket();
						bucketList.put(bucketId, bucket);
						bucket.imageList = new ArrayList<ImageInfo>();
						bucket.bucketName = bucketName;
						bucket.photoPath = key;
						// Each new bucket's list replaces any allImages entry for that directory,
						// so both maps share one list per bucket.
						allImages.put(key, bucket.imageList);
					}
					for (int i = 0; i < checkedImages.size(); i++) {
						if (imageItem.id == checkedImages.get(i).id) {
							imageItem.isChecked = true;
						}
					}
					bucket.count++;
					imageItem.path = path;
					// Counts buckets created so far, including this one. Example: the first image
					// of the second bucket gets 2.
					imageItem.position = bucketList.size();
					// Null when MediaStore lists no thumbnail for this id.
					imageItem.thumbnailPath = thumbnailList.get(_id);
					imageItem.type = key;
					imageItem.photoName = name;
					bucket.imageList.add(imageItem);
				}
			} while (cur.moveToNext());
		}

		if (null != cur) {
			cur.close();
		}
		hasBuildImagesBucketList = true;

		long endTime = System.currentTimeMillis();
		if (PeriodAPI.isDebug()) {
			Log.e("tag_lv", "use time: " + (endTime - startTime) + " ms");
		}
	}

	/**
	 * 
	 * @param refresh
	 *            true 强制刷新图片映射
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// Rebuilds when refresh is true or no build has happened yet. clear() empties bucketList
		// and thumbnailList but not allImages, whose directory entries are replaced by the rebuilt
		// buckets.
		if (refresh || (!refresh && !hasBuildImagesBucketList)) {
			clear();
			buildImagesBucketList();
		}
		// Returns a fresh list in HashMap iteration order, so bucket order is not stable.
		List<ImageBucket> tmpList = new ArrayList<ImageBucket>();

		Iterator<Map.Entry<String, ImageBucket>> itr = bucketList.entrySet()
				.iterator();
		while (itr.hasNext()) {
			Map.Entry<String, ImageBucket> entry = itr.next();
			tmpList.add(entry.getValue());
		}

		return tmpList;
	}

	// 得到缩略图
	private void getThumbnail() {
		String[] projection = { Thumbnails._ID, Thumbnails.IMAGE_ID,
				Thumbnails.DATA };
		// Requires init, since cr is used directly; the cursor is passed on without a null check.
		Cursor cursor = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, projection,
				null, null, null);
		getThumbnailColumnData(cursor);
	}

	private void getThumbnailColumnData(Cursor cur) {
		if (cur.moveToFirst()) {
			int image_idColumn = cur.getColumnIndex(Thumbnails.IMAGE_ID);
			int dataColumn = cur.getColumnIndex(Thumbnails.DATA);
			do {
				int image_id = cur.getInt(image_idColumn);
				String image_path = cur.getString(dataColumn);

				// The string form of the id matches the _ID string read in buildImagesBucketList;
				// if one image has several thumbnails, the last row wins.
				thumbnailList.put("" + image_id, image_path);
			} while (cur.moveToNext());
		}

	}

	/**
	 * Emptying both maps makes the next build start from scratch; checkedImages and allImages are
	 * not touched.
	 */
	public void clear() {
		bucketList.clear();
		thumbnailList.clear();
	}
}
