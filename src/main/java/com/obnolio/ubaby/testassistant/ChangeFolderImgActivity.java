/*
 * Lets the user pick images from the device media store. It starts with only images whose path
 * contains a fixed album folder under DCIM, and offers folder switching through a popup and an
 * optional camera cell. onCreate reads the launch extras, starts loader 1 and restores any
 * preselected images; the shared loaderCallbacks object builds the query, fills the grid adapter
 * and, on the first load, groups images into folders for the popup. Each finished load also
 * rewrites the EXIF date fields and file modification time of images whose display name carries a
 * numeric timestamp. Selection state lives in two parallel lists, selectedPaths and
 * selectedImages, and results go back either as a path list in mode 0 or as the ImageInfo list
 * through returnSelection.
 */
package com.obnolio.ubaby.testassistant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.ListPopupWindow;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obnolio.controller.activity.UbabyBaseActivity;
import com.obnolio.controller.photochoser.adapter.FolderAdapter;
import com.obnolio.controller.photochoser.adapter.SectionedImageAdapter;
import com.obnolio.controller.photochoser.constant.PhotoExceptionType;
import com.obnolio.controller.photochoser.exception.CameraException;
import com.obnolio.controller.photochoser.model.ImageConfig;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.photochoser.model.PhotoFolder;
import com.obnolio.controller.photochoser.takephoto.TIntentWap;
import com.obnolio.controller.photochoser.views.TrustyGridGridView;
import com.obnolio.controller.topbar.MultipleTopBar;
import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChangeFolderImgActivity extends UbabyBaseActivity {
	private MultipleTopBar topBar;
	private TrustyGridGridView gridView;
	private RelativeLayout footerView;
	private Button albumButton;

	private ImageConfig imageConfig;
	private SectionedImageAdapter imageAdapter;
	private FolderAdapter folderAdapter;
	private ListPopupWindow folderPopup;
	/**
	 * Paths of chosen images, kept alongside selectedImages; updateActionBarColor derives the
	 * top-bar count from its size, and the adapter receives it to draw checkmarks.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<>();
	/**
	 * Folders found on the first load; filled only while foldersLoaded is false, so later reloads
	 * reuse this list for the popup.
	 */
	private ArrayList<PhotoFolder> folders = new ArrayList<>();

	private boolean foldersLoaded = false;
	private boolean showCamera = false;
	/**
	 * Output location handed to the camera app; created in onCreate when show_camera is set,
	 * recreated on tap if still null, and cleared after a successful capture so each capture gets
	 * a fresh one.
	 */
	private Uri cameraUri = null;
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectedimg_whd);
		initViews();
		// May be null; onCreateLoader then adds no size or type filters.
		imageConfig = getIntent().getParcelableExtra("image_config");

		//只显示指定文件夹下的图片		
		File rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// Matched later with a SQL LIKE '%...%' against the DATA column, so any image whose stored
		// path contains this folder path is loaded.
		String src = rootDir+"/MyAlbums/与你快乐前行/";
		uyuyDir = rootDir+"/uyuy/";
		
		// 图片加载条件
		Bundle bundle = new Bundle();
		bundle.putString("path", src);
		// Loader 1 is the folder-restricted query; loader 0, started from the popup's first row,
		// queries all images.
		getSupportLoaderManager().initLoader(1, bundle, loaderCallbacks);
		
		// 最大选取数量
		maxCount = getIntent().getIntExtra("max_select_count", 9);
		// 选取模式
		int mode = getIntent().getIntExtra("select_count_mode", 0);

		if (mode == 1) {
			ArrayList<ImageInfo> tmp = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("default_result");
			// Preselected images are copied into both lists, so tapping one again removes it and
			// the top-bar label shows the count immediately.
			if (tmp != null && tmp.size() > 0) {
				for (ImageInfo imageInfo : tmp) {
					selectedPaths.add(imageInfo.imagePath);
				}
				selectedImages.addAll(tmp);
				updateActionBarColor(); 
			}
		}
		showCamera = getIntent().getBooleanExtra("show_camera", false);
		if (showCamera) {
			try {
				// A failure here leaves cameraUri null; the camera cell retries creation when
				// tapped.
				cameraUri = FileUriUtils.createImageUri(this);
			} catch (CameraException e) {
				e.printStackTrace();
			}
		}
		setupGrid(mode);

	}

	private void setupGrid(final int mode) {
		// Column width comes from calcColumnWidth, which uses the same calcColumnCount result that
		// sets the grid's column count below.
		imageAdapter = new SectionedImageAdapter(ChangeFolderImgActivity.this, showCamera, calcColumnWidth());
		imageAdapter.setShowCheckmark(mode == 1);
		gridView.setAdapter(imageAdapter);

		folderAdapter = new FolderAdapter(ChangeFolderImgActivity.this);

		albumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// updateStatusBarColor builds the folder popup, so it is created on the first
				// click and its height is sized from the folder count at that moment.
				if (folderPopup == null) {
					updateStatusBarColor();
				}
				if (folderPopup.isShowing()) {
					folderPopup.dismiss();
				} else {
					folderPopup.show();
					int index = folderAdapter.getSelectedIndex();
					// Scrolls the list to the row before the selected folder, e.g. 3 gives 2;
					// index 0 stays 0 so the value never goes negative.
					index = index == 0 ? index : index - 1;
					folderPopup.getListView().setSelection(index);

				}
			}
		});

		gridView.setNumColumns(calcColumnCount());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When the camera cell is shown it occupies position 0, so other positions are
				// image items from the adapter.
				if (imageAdapter.isShowCamera()) {
					if (position == 0) {// 点击拍照
						// In mode 1 a full selection blocks the camera too, because
						// onActivityResult adds the capture to the selection.
						if (mode == 1 && maxCount <= selectedPaths.size()) {
							MiscUtils.logMessage("已经达到最大选择数量了!!!");
						} else {
							try {
								if (cameraUri == null) {
									cameraUri = FileUriUtils.createImageUri(ChangeFolderImgActivity.this);
								}
								// REQUEST_CAMERA ties the result back to onActivityResult; a
								// CameraException, such as having no camera app, is only logged.
								startCameraCapture(ChangeFolderImgActivity.this, new TIntentWap(buildCameraIntent(cameraUri), REQUEST_CAMERA));
							} catch (CameraException ce) {
								MiscUtils.logMessage(ce.getDetailMessage());
								ce.printStackTrace();
							}
						}
					}else{
						ImageInfo imageInfo = (ImageInfo) parent.getAdapter().getItem(position);
						onImageSelected(imageInfo, mode);
					}
				} else {
					ImageInfo imageInfo = (ImageInfo) parent.getAdapter().getItem(position);
					onImageSelected(imageInfo, mode);
				}
			}
		});
	}
	

	private void onImageSelected(ImageInfo imageInfo, int mode) {
		if (imageInfo != null) {
			if (mode == 1) {
				// Toggling is keyed on the path; selectedImages.remove relies on ImageInfo
				// equality to drop the matching entry.
				if (selectedPaths.contains(imageInfo.imagePath)) {
					selectedPaths.remove(imageInfo.imagePath);
					selectedImages.remove(imageInfo);
					// The path is already removed here, so removeSelectedPath only refreshes the
					// top-bar label.
					removeSelectedPath(imageInfo.imagePath);
				} else {
					// At the limit a new image is refused with a log message and the adapter is
					// not toggled.
					if (maxCount == selectedPaths.size()) {
						MiscUtils.logMessage("已经达到最大选择数量了!!!");
						return;
					}
					selectedPaths.add(imageInfo.imagePath);
					selectedImages.add(imageInfo);
					// addSelectedPath finds the path already present and only updates the label.
					addSelectedPath(imageInfo.imagePath);
				}
				imageAdapter.toggleSelection(imageInfo);
			} else if (mode == 0) {
				// Mode 0 ends the screen with this one path; other mode values ignore the tap.
				finishWithResult(imageInfo.imagePath);// 直接返回文件地址
			}
		}
	}
	
	
	public void finishWithResult(String path) {
		Intent data = new Intent();
		// Appended to whatever selectedPaths already holds and returned as a string list under
		// select_result, unlike returnSelection, which returns ImageInfo objects under the same
		// key.
		selectedPaths.add(path);
		data.putStringArrayListExtra("select_result", selectedPaths);
		setResult(RESULT_OK, data);
		finish();
	}

	// 添加已选图片路径
	public void addSelectedPath(String imagePath) {
		// Guarding against duplicates keeps the label count equal to the number of distinct paths.
		if (!selectedPaths.contains(imagePath)) {
			selectedPaths.add(imagePath);
		}
		updateActionBarColor();
	}

	// 移除已选图片路径
	public void removeSelectedPath(String imagePath) {
		if (selectedPaths.contains(imagePath)) {
			selectedPaths.remove(imagePath);
		}
		updateActionBarColor();
	}

	/**
	 * EXTRA_OUTPUT tells the camera app to write the full image to uri; the read-permission flag
	 * is set alongside.
	 */
	public static Intent buildCameraIntent(Uri uri) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		return intent;
	}

	/**
	 * 启动拍照
	 */
	public void startCameraCapture(Activity activity, TIntentWap tIntentWap) throws CameraException {
		// 判断是否有相机
		final List<ResolveInfo> cameraActs = activity.getPackageManager().queryIntentActivities(tIntentWap.getIntent(), PackageManager.GET_RESOLVED_FILTER);
		// queryIntentActivities lists activities able to handle the capture intent; an empty list
		// means none is installed, reported as TYPE_NO_CAMERA.
		if (cameraActs.isEmpty()) {
			throw new CameraException(PhotoExceptionType.TYPE_NO_CAMERA);
		}
		startCaptureActivity(activity, tIntentWap);
	}

	public void startCaptureActivity(Activity activity, TIntentWap tIntentWap) {
		if (activity != null) {
			// A null activity skips the launch without error.
			activity.startActivityForResult(tIntentWap.getIntent(), tIntentWap.getRequestCode());
		}
	}
	
	private LoaderCallbacks<Cursor> loaderCallbacks = new LoaderCallbacks<Cursor>() {
		// Indices 0 to 2 are read by loadImages and referenced by onCreateLoader; DATE_ADDED also
		// orders results newest first.
		private final String[] projection = { Images.Media.DATA, Images.Media.DISPLAY_NAME, Images.Media.DATE_ADDED, MediaStore.Images.Media._ID };

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			loadImages(loader, cursor);

		}

		/**
		 * 自定义查询
		 */
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			
			//只加载图集中的照片
			StringBuilder selection = new StringBuilder();
			// Builds an SQL selection from the optional config; e.g. minWidth 100 and mimeType
			// {"image/jpeg","image/png"} give width >= 100 and (mime_type = 'image/jpeg' or
			// mime_type = 'image/png'). Zero limits and a null type list add nothing.
			if (imageConfig != null) {
				if (imageConfig.minWidth != 0) {
					selection.append("width >= " + imageConfig.minWidth);
				}
				if (imageConfig.minHeight != 0) {
					// Joins with " and " only when an earlier condition was written.
					selection.append("".equals(selection.toString()) ? "" : " and ");
					selection.append("height >= " + imageConfig.minHeight);
				}
				if (imageConfig.minSize != 0) {
					selection.append("".equals(selection.toString()) ? "" : " and ");
					selection.append("_size >= " + imageConfig.minSize);
				}
				if (imageConfig.mimeType != null) {
					selection.append("".equals(selection.toString()) ? "(" : " and (");
					int length = imageConfig.mimeType.length;
					for (int i = 0; i < length; i++) {
						if (i != 0) {
							selection.append(" or ");
						}
						selection.append("mime_type = '" + imageConfig.mimeType[i] + "'");
					}
					selection.append(")");
				}

			}
			
			CursorLoader cursorLoader = null;
			// Loader 0 uses only the config filters, so an empty selection string queries every
			// external image.
			if (id==0) {
				cursorLoader = new CursorLoader(ChangeFolderImgActivity.this, Images.Media.EXTERNAL_CONTENT_URI, projection, selection.toString(), null, projection[2] + " DESC");
			}else if (id ==1) {
				
				String tmp = selection.toString();
				if (!"".equals(tmp)) {
					// Prefixing " and " lets the config filters follow the path condition; with no
					// filters the path condition stands alone.
					selection.insert(0, " and ");
				}
				// The path is placed as text inside LIKE '%...%', so the condition matches any
				// DATA value containing it.
				cursorLoader = new CursorLoader(ChangeFolderImgActivity.this, Images.Media.EXTERNAL_CONTENT_URI, projection, projection[0]+" like '%" +args.getString("path") + "%'" + selection.toString(), null,	projection[2] + " DESC");
			}

			// Ids other than 0 and 1 return null.
			return cursorLoader;
		}

		/**
		 * 加载图片
		 * 
		 * @param loader
		 * @param cursor
		 */
		public void loadImages(Loader<Cursor> loader, Cursor cursor) {
			// A null or empty cursor leaves the adapter and folders unchanged.
			if (cursor != null) {
				List<ImageInfo> images = new ArrayList<>();
				// 扫描文件夹 列出其中文件
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						// 获取信息
						String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
						String name = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
						long dateTime = cursor.getLong(cursor.getColumnIndexOrThrow(projection[2]));

						// 组装图片实体
						ImageInfo image = new ImageInfo(path);
						image.dateTime = dateTime;
						image.photoName = name;

						// Folders are grouped only on the first load; later loads, such as loader
						// 0 after picking the first popup row, skip this and leave photoTitle
						// unset.
						if (!foldersLoaded) {
							// 组装文件夹
							File parentFile = new File(path).getParentFile();
							// A new folder object is made per row; its cover is the first image
							// seen, which is the newest because of the DESC order.
							PhotoFolder folder = new PhotoFolder();
							folder.name = parentFile.getName();
							folder.path = parentFile.getAbsolutePath();
							folder.cover = image;
							// contains and indexOf depend on PhotoFolder equality; a match appends
							// the image to the folder already stored, and the new object is
							// discarded.
							if (!folders.contains(folder)) {
								List<ImageInfo> imageList = new ArrayList<>();
								imageList.add(image);
								folder.images = imageList;
								folders.add(folder);
							} else {
								// 更新
								PhotoFolder f = folders.get(folders.indexOf(folder));
								f.images.add(image);
							}
							image.photoTitle = parentFile.getName();
						}
						images.add(image);
					} while (cursor.moveToNext());

					imageAdapter.setImages(images);
					// Reapplies the selection so checkmarks survive a reload.
					if (selectedPaths != null && selectedPaths.size() > 0) {
						imageAdapter.setSelectedPaths(selectedPaths);
					}
					folderAdapter.setFolders(folders);
					// Set after the loop so the whole first result is grouped.
					foldersLoaded = true;
					
					// Runs on every finished load, not just the first. Each image whose display
					// name passes the check below gets its EXIF dates and file modification time
					// set from that name; e.g. a name of three prefix characters, thirteen digits
					// and an extension has its digits taken as milliseconds.
					int all = images.size();
					int index = 999999;
					for (int i = 0; i < all; i++) {
						ImageInfo result = images.get(i);
						String tmpPath = result.imagePath;
						
						String oldname = result.photoName;
						// Names shorter than 16 characters or without a numeric timestamp at
						// characters 3 to 15 are skipped.
						if (oldname.length() < 16 || MiscUtils.parseLongOr(oldname.substring(3, 16), 0L) == 0L) {
							continue;
						}
						String extraName = oldname.substring(oldname.lastIndexOf("."),oldname.length());

						MiscUtils.parseLongOr(result.photoTitle, 0L);

						index = index + (36842 + index);
						Log.e("tag_kkl", "oldname = " + oldname);
						// Characters 3 to 15 of the display name are read as a millisecond
						// timestamp.
						long time  = MiscUtils.parseLongOr( oldname.substring(3, 16), 0L);
						Log.e("tag_kkl", "oldname sub = " + oldname.substring(3, 16));
						
						// Writes the parsed time into the EXIF DateTime tag, and also into
						// DateTimeOriginal on API 23 and later, then saves; an IOException is
						// logged and the loop still updates the modification time below.
						try {
							ExifInterface exif = new ExifInterface(tmpPath);
							exif.setAttribute(ExifInterface.TAG_DATETIME, formatDateTime(time));
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				            	exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, formatDateTime(time));
							}
			            	
			            	exif.saveAttributes();
						} catch (IOException e) {
							e.printStackTrace();
							Log.e("tag_kkl", "ExifInterface IOException ");
						}
						
						// Reads the file back to log the stored tags after the write.
						logExifInfo(tmpPath);
						
						File file = new File (tmpPath);
						// before and before2 only feed log lines showing the modification time
						// around the change.
						long before = file.lastModified();
	
						String result2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(before); //格式化（格式根据需要自行编写）
						Log.e("tag_kkl", "result = "+result2);
						
						//修改文件的修改时间
						file.setLastModified(time);
						
						// Read back after setLastModified, whose boolean result is not checked, to
						// log the new value.
						long before2 = file.lastModified();
						String result22 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(before2); //格式化（格式根据需要自行编写）
						Log.e("tag_kkl", "result22 = "+result22);
			            

						
					}
				}
			}

		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}
	};
	
	
	/**
	 * Opens the file's EXIF data and logs a fixed set of tags; any exception, including a missing
	 * or unreadable file, is caught and printed.
	 */
	public void logExifInfo(String path){
		
		
		try {
			ExifInterface exifInterface = new ExifInterface(path );
			String Orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
			String DateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
			String Make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
			String Model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
			String Flash = exifInterface.getAttribute(ExifInterface.TAG_FLASH);
			String ImageWidth = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
			String ImageLength = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
			String ExposureTime = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
			String FNumber = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER);
			String ISOSpeedRatings = exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);


			// Tags absent from the file come back null and are logged as the text "null".
			String log_kkl = "路径---"+path+"\n";
			log_kkl +=  "方向---"+Orientation+"\n";
			log_kkl +=  "时间日期---"+DateTime+"\n";
			log_kkl +=  "设备制造商---"+Make+"\n";
			log_kkl +=  "设备型号---"+Model+"\n";
			log_kkl +=  "闪光灯---"+Flash+"\n";
			log_kkl +=  "图片宽---"+ImageWidth+"\n";
			log_kkl +=  "图片长---"+ImageLength+"\n";
			log_kkl +=  "曝光时间---"+ExposureTime+"\n";
			log_kkl +=  "光圈值---"+FNumber+"\n";
			log_kkl +=  "ISOSpeedRatings---"+ISOSpeedRatings+"\n";

			Log.e("tag_kkl", "ExifInterface"+" = "+log_kkl);
			
		} catch ( Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 格式化为 EXIF 日期格式 yyyy:MM:dd HH:mm:ss
	 */
	  public String formatDateTime(long time) {
		  Log.e("tag_kkl", "time = "+time);
		  // Calendar.getInstance uses the default time zone, so the same millis yield different
		  // strings on devices set to different zones.
		  Calendar mCalendar = Calendar.getInstance();
		  mCalendar.setTimeInMillis(time);
		  int year = mCalendar.get(Calendar.YEAR);
		  // MONTH is zero-based, hence +1; e.g. month index 0 becomes "01".
		  int month = mCalendar.get(Calendar.MONTH) + 1;
		  int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		  int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		  int minute = mCalendar.get(Calendar.MINUTE);
		  int second = mCalendar.get(Calendar.SECOND);
		  
		  // Produces year:MM:dd HH:mm:ss; the year is not padded, while month, day, hour, minute
		  // and second go through padTwoDigits.
		  String dateTime = year+":"+padTwoDigits(month)+":"+padTwoDigits(day)+" "+padTwoDigits(hour)+":"+padTwoDigits(minute)+":"+padTwoDigits(second);
		  Log.e("tag_kkl", "dateString = "+dateTime);
		   return dateTime;
	  }
	  
	  /**
	   * 不足两位时补零
	   */
	  private String padTwoDigits(int num) {
	        // e.g. 7 becomes "07" and 12 stays "12".
	        if (num < 10) {
	            return "0" + num;
	        }
	        
	        return "" + num;
	    }


	/**
	 * Builds the folder popup: transparent, full width, anchored to the footer, modal, with the
	 * folder adapter as its list.
	 */
	private void updateStatusBarColor() {
		
		folderPopup = new ListPopupWindow(this);
		folderPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		folderPopup.setAdapter(folderAdapter);
		folderPopup.setContentWidth(ListPopupWindow.MATCH_PARENT);
		folderPopup.setWidth(ListPopupWindow.MATCH_PARENT);

		// One row is the cover size plus padding on both sides, times the folder count; e.g. 200
		// px rows and 12 folders on a 2000 px screen give 2400, capped to 1200 px (60%), while
		// fewer rows wrap content.
		int height = (getResources().getDimensionPixelOffset(R.dimen.folder_cover_size) + getResources().getDimensionPixelOffset(R.dimen.folder_padding) + getResources()
				.getDimensionPixelOffset(R.dimen.folder_padding)) * folderAdapter.getCount();

		int maxHeight = getResources().getDisplayMetrics().heightPixels;
		if (height >= maxHeight) {
			folderPopup.setHeight(Math.round(maxHeight * 0.6f));
		} else {
			folderPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
		}

		folderPopup.setAnchorView(footerView);
		folderPopup.setModal(true);
		folderPopup.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);

		folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
				// Marks the row immediately; the dismiss and grid change run 100 ms later on a
				// Handler created on the UI thread.
				folderAdapter.setSelectedIndex(position);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						folderPopup.dismiss();
						
						if (position == 0) {
							// Row 0 is all images: loader 0 queries again and the camera cell
							// returns if it was enabled.
							getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
							albumButton.setText("全部图片");
							imageAdapter.setShowCamera(showCamera);
						} else {
							PhotoFolder folder = (PhotoFolder) parent.getAdapter().getItem(position);
							if (folder != null) {
								// Other rows use the folder's cached image list from the first
								// load without a new query, and the camera cell is hidden.
								imageAdapter.setImages(folder.images);
								albumButton.setText(folder.name);
								if (selectedPaths != null && selectedPaths.size() > 0) {
									imageAdapter.setSelectedPaths(selectedPaths);
								}
							}
							imageAdapter.setShowCamera(false);
						}

						// 滑动到最初始位置
						gridView.smoothScrollToPosition(0);
					}
				}, 100);

			}
		});
	}

	/**
	 * Set from max_select_count in onCreate and also shown in the top-bar label.
	 */
	private int maxCount;

	private void updateActionBarColor() {
		if (topBar != null) {
			
			// The "newpicflag" entry is a marker removed before counting; ArrayList.remove drops
			// only its first occurrence.
			if (selectedPaths.contains("newpicflag")) {
				selectedPaths.remove("newpicflag");
			}
			
			boolean visible = selectedPaths.size() > 0;
			if (visible) {	
				// e.g. 2 selected with maxCount 9 formats done_with_count with 2 and 9; an empty
				// list shows the plain confirm label.
				String text = getString(R.string.done_with_count, selectedPaths.size(), maxCount);
				topBar.getRightTxtView().setText(text);
			} else {
				topBar.getRightTxtView().setText("确定");
			}
			
		}
	}
	
	/**
	 * 设置九宫格允许展示的列数
	 */
	private int calcColumnCount() {
		// Divides pixels by dots per inch, giving the screen width in whole inches; e.g. 1080 px
		// at 480 dpi gives 2, raised to the minimum of 3.
		int widthDP = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().densityDpi;
		return widthDP >= 3 ? widthDP : 3;
	}
	
	private int calcColumnWidth() {
		int columnCount = calcColumnCount();
		// Subtracts the gaps between columns and splits the rest; e.g. 1080 px, 3 columns and a 4
		// px space give (1080 - 8) / 3 = 357.
		return (getResources().getDisplayMetrics().widthPixels - (getResources().getDimensionPixelOffset(R.dimen.space_size) * (columnCount - 1))) / columnCount;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CAMERA:
			// A cancelled capture leaves cameraUri and the selection as they were, and the screen
			// stays open.
			if (resultCode == Activity.RESULT_OK) {
				try {
					if (cameraUri != null) {
						// 刷新照相图库
						String imgPath = FileUriUtils.getFilePath(cameraUri, this);
						// Broadcasts a media scan so the new photo enters the media store.
						scanMediaFile(imgPath);
						selectedPaths.add(imgPath);
						selectedImages.add(new ImageInfo(imgPath));
					}
					cameraUri = null;// 重置为空
					// A capture ends the screen at once, returning all selected images plus the
					// new one.
					returnSelection();					
				} catch (CameraException e) {
					e.printStackTrace();
				}
			} 
			break;
		
		default:
			break;
		}
	}
	
	public void scanMediaFile(String path) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(path);
		Uri contentUri;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			contentUri = FileUriUtils.getUriForFile(ApplicationManager.getContext(), file);
		} else {
			contentUri = Uri.fromFile(file);
		}
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}
	
	private static final int REQUEST_CAMERA = 1003;
	private String uyuyDir;
	/**
	 * Parallel to selectedPaths, holding the ImageInfo objects that returnSelection sends back.
	 */
	ArrayList<ImageInfo> selectedImages = new ArrayList<>();

	// 返回图片选择集合
	private void returnSelection(){
		//组装要返回的图片结果集合
		Intent intent = new Intent();
		// The ArrayList is passed as a Serializable extra, so its ImageInfo elements are
		// serialized with it.
		intent.putExtra("select_result", selectedImages);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Column count and item width are recomputed for the new screen width.
		gridView.setNumColumns(calcColumnCount());
		imageAdapter.setItemSize(calcColumnWidth());
		if (folderPopup != null) {
			if (folderPopup.isShowing()) {
				folderPopup.dismiss();
			}
			int w = getResources().getDisplayMetrics().heightPixels;
			// After rotation the popup height is set to 60% of the new screen height regardless of
			// folder count.
			folderPopup.setHeight(Math.round(w * 0.6f));
		}
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("WrongViewCast")
	private void initViews() {
		
		// Views are looked up by id in the content view, so this must run after setContentView.
		topBar = (MultipleTopBar) findViewById(R.id.multipleTopBar);
		gridView = (TrustyGridGridView) findViewById(R.id.grid);
		footerView = (RelativeLayout) findViewById(R.id.photo_picker_footer);
		albumButton = (Button) findViewById(R.id.btnAlbum);
		
		// 标题
		topBar.getTitleView().setText("图片选择");
		// 返回
		topBar.getLeftView().setVisibility(View.VISIBLE);
		topBar.getLeftView().setBackgroundResource(R.drawable.common_back);
		topBar.getLeftView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back reports RESULT_OK with no data, so callers receive no select_result extra.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		topBar.getRightTxtView().setTextColor(Color.parseColor("#3cd3db"));
		topBar.getRightTxtView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm returns the ImageInfo list, which may be empty.
				returnSelection();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open folder popup and consumes the key; otherwise default handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (folderPopup != null) {
				if (folderPopup.isShowing()) {
					folderPopup.dismiss();
				} else {
					return super.onKeyDown(keyCode, event);
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
