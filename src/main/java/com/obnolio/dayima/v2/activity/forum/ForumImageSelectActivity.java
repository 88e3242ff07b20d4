/*
 * Lets the user pick up to maxSelect images from one folder, shown as a four-column grid, while a
 * horizontal strip mirrors the current choice. Selection state lives in three places that are kept
 * in step: ActivityHelper.getSelectedImages(), each ImageItem's selected flag, and the strip's
 * child views tagged with the image id. Because the selected list belongs to ActivityHelper,
 * choices made in earlier folders survive, and restoreSelected rebuilds the strip when the screen
 * opens. Thumbnails load on a shared thread pool and are applied on the UI thread only if the cell
 * still shows the same item. Confirming, or any tap when maxSelect is 1, sets result 35209 and
 * finishes.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.util.ActivityHelper;
import com.obnolio.libcore.cache.DrawableCache;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.libui.gridview.DraggableDynamicGridView;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Description: 图片选择类
 */
public class ForumImageSelectActivity extends Base {
	//缓存线程管理
	private static final ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(30);
	/**
	 * Static and shared by all instances: 3 to 5 threads and 30 queued tasks. When it is
	 * saturated, the oldest pending cell load is discarded, so cells scrolled past quickly may
	 * stay on the placeholder.
	 */
	private static final ThreadPoolExecutor thumbnailExecutor = new ThreadPoolExecutor(3, 5, 10L, TimeUnit.SECONDS, workQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
	// 当前文件夹
	private String currentFolder = "";
	//最大可选图片数量
	private int maxSelect = 9;
	//缩略图尺寸
	private int thumbSize = MiscUtils.dpToPx(60.0F);
	/**
	 * Created in onCreate before the views are bound, because restoreSelected can reach
	 * addSelected's fallback path that uses it.
	 */
	private ImageLoader imageLoader;
	private LinearLayout selectedContainer;
	private DraggableDynamicGridView gridView;
	private Button okButton;
	private CheckBox hdCheckBox;
	/**
	 * Replaced by the chosen folder's list from ActivityHelper, so the items and their selected
	 * flags are the shared ones and not copies.
	 */
	List<ActivityHelper.ImageItem> images = new ArrayList<>();
	private com.obnolio.libcore.libui.gridview.DraggableGridAdapter gridAdapter = new com.obnolio.libcore.libui.gridview.DraggableGridAdapter() {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public int getVerticalSpacing() {
			return MiscUtils.dpToPx(2.0F);
		}

		@Override
		public int getColumnCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getHorizontalSpacing() {
			return MiscUtils.dpToPx(2.0F);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			if (itemView == null) {
				itemView = MiscUtils.inflateView(R.layout.selectimage_item_v2);
			}
			final ActivityHelper.ImageItem item = images.get(position);
			// Records the current grid position on the shared item each time its cell is bound.
			item.position = position;
			final ImageView imageView = (ImageView) itemView.findViewById(R.id.grid_img);
			// The item is tagged on the cell's image so the strip's click handler can find this
			// cell in the grid.
			imageView.setTag(R.id.grid_img, item);
			//Todo 换成loading
			imageView.setBackgroundResource(R.drawable.advert_normal);
			//保证加载过程中选中项正确
			if (!isSelected(item.imageId)) {
				item.selected = false;
			}
			itemView.findViewById(R.id.grid_select).setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);

			final View itemView2 = itemView;

			//防止线程过多，卡顿
			thumbnailExecutor.submit(new Runnable() {

				@Override
				public void run() {
					if (item.path != null && !item.path.equals("")) {
						int rotate = AppResources.getImageRotation(item.path);
						Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(),
								item.imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
						bitmap = AppResources.rotateBitmap(rotate, bitmap);
						if (null != bitmap) {
							final BitmapDrawable drawable = new BitmapDrawable(bitmap);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The cell may have been recycled for another item while the
									// thumbnail loaded, so the bitmap is applied only if the tag
									// still matches.
									if (imageView.getTag(R.id.grid_img) != item) {
										return;
									}
									imageView.setBackgroundDrawable(drawable);
									if (item.selected) {
										itemView2.findViewById(R.id.grid_select).setVisibility(View.VISIBLE);
									} else {
										itemView2.findViewById(R.id.grid_select).setVisibility(View.INVISIBLE);
									}
								}
							});
						}
					}
				}
			});
			return itemView;
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		//只清空图片缓存
		DrawableCache.getInstance().clearMemory();
		setTitleBarVisible(false);
		imageLoader = new ImageLoader(this);
		updateActionBarColor();
	}

	private void updateActionBarColor() {
		hdCheckBox = (CheckBox) findViewById(R.id.checkbox);
		// The listener is attached before setChecked below, so restoring the box also writes the
		// same value back to the preference.
		hdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefsHelper.putBoolean("key_upload_hd_picture_switch", hdCheckBox.isChecked());
			}
		});
		if (PrefsHelper.getBoolean("key_upload_hd_picture_switch")) {
			hdCheckBox.setChecked(true);
		} else {
			hdCheckBox.setChecked(false);
		}
		selectedContainer = (LinearLayout) findViewById(R.id.selected_list);
		okButton = (Button) findViewById(R.id.btn_ok);
		gridView = (DraggableDynamicGridView) findViewById(R.id.localGrid);

		Intent i = getIntent();
		if (i != null && (i.getStringExtra(ForumImageFoldersActivity.imageSizeKey) != null)) {
			// Only a positive value replaces the default limit of 9; for example "3" allows three
			// picks, while "0" keeps 9.
			int maxinput = Integer.parseInt(i.getStringExtra(ForumImageFoldersActivity.imageSizeKey));
			if (maxinput > 0) {
				maxSelect = maxinput;
			}
		}
		// With a single pick a tap finishes at once, so the bottom part with the strip and OK
		// button is hidden.
		if (this.maxSelect == 1) {
			findViewById(R.id.bottom_part).setVisibility(View.GONE);
		}

		// The folder comes from the "key_folder" extra; without it the grid gets no adapter and
		// only the back, OK and strip controls work.
		if (i != null && (currentFolder = i.getStringExtra("key_folder")) != null) {
			images = ActivityHelper.getFolderImages().get(currentFolder);
			gridView.setAdapter(gridAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
										int position, long id) {

					//已经选择满了
					int selectedCount = selectedContainer.getChildCount();

					ActivityHelper.ImageItem item = images.get(position);
					// Refused only when the limit is reached, the item is not yet chosen, and the
					// case is not maxSelect 1 with one already chosen. With a limit of 9 and 9
					// chosen, tapping a chosen image still deselects it. With a limit of 1, a new
					// pick is let through and first clears the shared list.
					if (selectedCount >= maxSelect && !item.selected && (maxSelect != 1 || selectedCount != 1)) {
						if (selectedCount >= maxSelect) {
							MiscUtils.logMessage(MiscUtils.getStringResource(R.string.forum_topic_picture_limit));
						}
					} else {
						View selectMark = itemView.findViewById(R.id.grid_select);
						if (!item.selected) {
							if (maxSelect == 1) {
								ActivityHelper.getSelectedImages().clear();
								gridAdapter.notifyDataSetChanged();
							}
							selectMark.setVisibility(View.VISIBLE);
							item.selected = true;
							ActivityHelper.getSelectedImages().add(item);
							addSelected(item);
						} else {
							selectMark.setVisibility(View.INVISIBLE);
							item.selected = false;
							ActivityHelper.getSelectedImages().remove(item);
							removeSelected(item);
						}
						// The label shows count and limit on two lines, for example the OK string,
						// then "3/9".
						okButton.setText(MiscUtils.getStringResource(R.string.btn_ok)
								+ "\n"
								+ selectedContainer.getChildCount()
								+ "/"
								+ maxSelect);
					}
					//只有一个图片时直接上传
					if (maxSelect == 1) {
						setResult(35209);
						finish();
					}
				}

			});
		}
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(35209);
				finish();
			}
		});

		restoreSelected();
	}

	private void restoreSelected() {
		//已经预选的图片
		List<ActivityHelper.ImageItem> selectedImg = ActivityHelper.getSelectedImages();
		for (int i = 0; i < selectedImg.size(); i++) {
			addSelected(selectedImg.get(i));
		}
		okButton.setText(MiscUtils.getStringResource(R.string.btn_ok) + "\n" + selectedContainer.getChildCount() + "/" + maxSelect);//Todo 多语言
	}

	/**
	 * 添加到选中列表中
	 */
	private void addSelected(final ActivityHelper.ImageItem item) {
		// Inflated and added to the strip at once; the background thread only fills in its picture
		// later.
		final View itemView = MiscUtils.inflateView(R.layout.selectimage_item_v2);
		//添加选中图片
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (item.path != null && !item.path.equals("")) {
					int rotate = AppResources.getImageRotation(item.path);
					Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(),
							item.imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
					// If the MediaStore thumbnail is missing, the ImageLoader loads a thumbSize
					// square from the file path instead; rotation applies only to the MediaStore
					// path.
					if (bitmap != null) {
						bitmap = AppResources.rotateBitmap(rotate, bitmap);
						final Bitmap finalBitmap = bitmap;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((ImageView) itemView.findViewById(R.id.grid_img)).setImageBitmap(finalBitmap);
								((ImageView) itemView.findViewById(R.id.grid_img)).setBackgroundResource(0);
							}
						});
					} else {
						imageLoader.displayImageResized(item.path, (RecyclingImageView) itemView.findViewById(R.id.grid_img), IconEffect.PhotoIconEffect, thumbSize, thumbSize);
					}
				}
			}
		}).start();
		// The image id tag is how removeSelected finds this strip view again.
		itemView.setTag(item.imageId);
		int size = MiscUtils.dpToPx(60.0F);
		itemView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		selectedContainer.addView(itemView);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The grid cell needs clearing only when the item belongs to the open folder;
					// other folders rebind from isSelected when shown.
					if (currentFolder.equals(item.folder)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The grid reuses its cells, so the cell is the one whose image is tagged with the item.
								for (int i = 0; i < gridView.getChildCount(); i++) {
									View child = gridView.getChildAt(i);
									if (child.findViewById(R.id.grid_img).getTag(R.id.grid_img) == item) {
										child.findViewById(R.id.grid_select).setVisibility(View.INVISIBLE);
									}
								}
							}
						});
					}
					removeSelected(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 从选中框删除
	 */
	private void removeSelected(ActivityHelper.ImageItem item) {
		for (int i = 0; i < selectedContainer.getChildCount(); i++) {

			View itemView = selectedContainer.getChildAt(i);
			// The Integer tag is unboxed, so this compares image ids by value.
			if (((Integer) itemView.getTag()) == item.imageId) {
				selectedContainer.removeView(itemView);
				break;
			}
		}
		List<ActivityHelper.ImageItem> selectedImg = ActivityHelper.getSelectedImages();
		// Only the first entry with a matching id is removed, and the flag is cleared on the item
		// passed in.
		for (int i = 0; i < selectedImg.size(); i++) {
			if (selectedImg.get(i).imageId == item.imageId) {
				item.selected = false;
				selectedImg.remove(i);
				break;
			}
		}
		// Redraws the grid only when the removed item belongs to the folder on screen.
		if (this.currentFolder.equals(item.folder)) {
			gridView.invalidate();
		}
		//Todo 多语言
		okButton.setText(MiscUtils.getStringResource(R.string.btn_ok) + "\n" + selectedContainer.getChildCount() + "/" + maxSelect);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 判断图片是否已经被选中
	 */
	private boolean isSelected(int imageId) {
		List<ActivityHelper.ImageItem> selectedImg = ActivityHelper.getSelectedImages();
		for (int i = 0; i < selectedImg.size(); i++) {
			if (selectedImg.get(i).imageId == imageId) {
				return true;
			}
		}
		return false;
	}
}
