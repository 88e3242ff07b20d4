/*
 * Shows the device's image folders as a list and opens the image picker for the folder that is
 * tapped. A background thread loads all images through ActivityHelper while a loading dialog
 * shows, then builds the folder list. Each row gets its thumbnail from the first image of its
 * folder, which a shared thread pool loads and hands back to the UI thread. When the picker
 * returns result code 35209, this activity finishes too and passes the same code to its caller, so
 * one confirmation closes both screens.
 */
package com.obnolio.dayima.v2.activity.forum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.util.ActivityHelper;
import com.obnolio.libcore.util.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Description: 图片文件夹列表类
 */
public class ForumImageFoldersActivity extends Base {
	/**
	 * Extra key for the selection limit, read here from the launching intent and forwarded
	 * unchanged to ForumImageSelectActivity, which parses it as an integer.
	 */
	public static String imageSizeKey = "key_image_size";
	/**
	 * Read from the required "add_pic_num" extra in onCreate and forwarded to the picker as
	 * "add_pic_num_para".
	 */
	public int addPicNum = 0;
	private ListView folderListView;
	/**
	 * Filled from ActivityHelper.getFolderImages() in populateFolders; it maps a folder path to
	 * that folder's images.
	 */
	private Map<String, List<ActivityHelper.ImageItem>> folderImages;
	/**
	 * Row order of the adapter: position n shows folderPaths.get(n).
	 */
	private ArrayList<String> folderPaths;
	//缓存线程管理
	private static final ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(20);
	/**
	 * Static, so it is shared by every instance: 3 core threads, up to 5, and a queue of 20. Once
	 * the queue is full and 5 threads are busy, DiscardOldestPolicy drops the oldest queued
	 * thumbnail task, so rows scrolled past quickly may never get their thumbnail.
	 */
	private static final ThreadPoolExecutor thumbnailExecutor = new ThreadPoolExecutor(3, 5, 10L, TimeUnit.SECONDS, workQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
	//Loading
	private LoadingDialog loadingDialog2;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitle(MiscUtils.getStringResource(R.string.image_dir));
		updateActionBarColor();
		addPicNum = getIntent().getExtras().getInt("add_pic_num");
	}

	private void updateActionBarColor() {
		// Binds the list and loads the folders; it runs from onCreate.
		folderListView = (ListView) findViewById(R.id.localGrid);
		// The dialog is built on this activity.
		loadingDialog2 = new LoadingDialog(this);

		loadingDialog2.setMessage(MiscUtils.getStringResource(R.string.forum_home_loading));
		// Loading images runs off the UI thread, while the dialog show and dismiss calls are
		// posted back to it; populateFolders runs between them on this worker thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ForumImageFoldersActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog2.show();
					}
				});
				ActivityHelper.loadAllImages();
				populateFolders();
				ForumImageFoldersActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog2.dismiss();
					}
				});
			}

		}).start();
	}

	/**
	 * 生产文件夹数据
	 */
	private void populateFolders() {
		// Runs on the worker thread; only attaching the adapter and click listener is posted to
		// the UI thread.
		folderImages = ActivityHelper.getFolderImages();
		folderPaths = new ArrayList<>();
		for (String path : folderImages.keySet()) {
			// Only folders that hold at least one image become rows, which is what lets getView
			// read items.get(0) without an index error.
			if (folderImages.get(path).size() > 0) {
				folderPaths.add(path);
			} else {
				folderImages.remove(path);
			}
		}
		final FolderAdapter adapter = new FolderAdapter();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				folderListView.setAdapter(adapter);
				folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Intent i = new Intent();
						Intent origin = getIntent();
						// The size limit is forwarded only if the caller supplied one; otherwise
						// the picker keeps its default of 9.
						if (origin != null && (origin.getStringExtra(imageSizeKey) != null)) {
							i.putExtra(imageSizeKey, origin.getStringExtra(imageSizeKey));
						}
						i.setClass(getContext(), ForumImageSelectActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("add_pic_num_para", addPicNum);
						i.putExtras(bundle);
						i.putExtra("key_folder", folderPaths.get(position));
						// Request code 0; onActivityResult only looks at the result code.
						startActivityForResult(i, 0);
					}
				});
			}
		});
	}

	@Override
	public void finish() {
		//清空图片缓存
		ActivityHelper.clearImageCache();
		// Every exit, by back or by chaining, reports 35209, so a caller that chains on this code
		// closes as well.
		this.setResult(35209);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 35209 is what the picker sets on confirm; its back button sets no result, which leaves
		// this list open.
		if (resultCode == 35209) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 图片文件夹列表适配器
	 */
	class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folderPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return folderPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = MiscUtils.inflateView(R.layout.imgfolder_item);
				v.setTag(position);
			}
			final String path = folderPaths.get(position);
			// The row is tagged with its folder path so the async callback can tell whether a
			// recycled row now shows another folder.
			v.setTag(path);
			List<ActivityHelper.ImageItem> items = folderImages.get(path);
			final ActivityHelper.ImageItem item = items.get(0);
			final ImageView imageView = (ImageView) v.findViewById(R.id.left_scan);
			imageView.setBackgroundResource(R.drawable.advert_normal);

			final View rowView = v;
			thumbnailExecutor.submit(new Runnable() {
				@Override
				public void run() {
					if (null == item) {
						return;
					}
					if (item.path != null && !item.path.equals("")) {
						// Fetches the MediaStore micro thumbnail by image id and rotates it by the
						// angle AppResources reports for the file path.
						int rotate = AppResources.getImageRotation(item.path);
						Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(),
								item.imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
						bitmap = AppResources.rotateBitmap(rotate, bitmap);
						if (null != bitmap) {
							final BitmapDrawable drawable = new BitmapDrawable(bitmap);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Drops a stale result once the row has been rebound to a
									// different folder.
									if (!path.equals(rowView.getTag())) {
										return;
									}
									if (!(imageView.equals(null))) {
										MiscUtils.releaseBackground(imageView);
										imageView.setBackgroundDrawable(drawable);
									} else {
										MiscUtils.releaseBackground((ImageView) rowView.findViewById(R.id.left_scan));
										((ImageView) rowView.findViewById(R.id.left_scan)).setBackgroundDrawable(drawable);
									}
									//设置右箭头图标
									if (rowView != null) {
										SkinResolver.applyBackgroundResource(rowView.findViewById(R.id.right_arrow), SkinResolver.SkinTarget.FORUM_SKIN, "forum_arrow");
										File f = new File(path);
										// The label becomes the folder name plus its image count,
										// for example "Camera(12)" for a folder with 12 images; it
										// is written only after a thumbnail has loaded.
										if (f.exists() && folderImages != null) {
											List<ActivityHelper.ImageItem> item = folderImages.get(path);
											TextView cnt = (TextView) rowView.findViewById(R.id.right_text);
											cnt.setText(f.getName() + "(" + item.size() + ")");
										}
									}
								}
							});
						}
					}
				}
			});
			return v;
		}
	}
}
