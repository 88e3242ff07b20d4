/*
 * Grid adapter for picking photos: each cell loads a thumbnail and shows a toggle with a check
 * mark. The check mark reflects whether selectedPhotos contains the cell's photo. A click is only
 * forwarded to the toggle listener, which decides what the new state means. The adapter itself
 * never changes selectedPhotos.
 */
package com.obnolio.dayima.v2.util.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.util.ImageManager.ImageInfo;

import java.util.List;

/**
 * 选图网格：每格一张图片，点击切换选中，是否接受由 OnPhotoToggleListener 决定
 */
public class PhotoGridAdapter extends BaseAdapter {

	public interface OnPhotoToggleListener {
		void onToggle(ToggleButton toggleButton, int position, boolean isChecked, ImageView checkedView);
	}

	private Context context;
	private List<ImageInfo> photos;
	private List<ImageInfo> selectedPhotos;
	private OnPhotoToggleListener toggleListener;
	/**
	 * Public so callers can reach the loader that serves this grid's thumbnails.
	 */
	public AsyncImageLoader imageLoader = new AsyncImageLoader();

	private AsyncImageLoader.ImageLoadCallback loadCallback = new AsyncImageLoader.ImageLoadCallback() {
		@Override
		public void onImageLoaded(ImageView view, Bitmap bmp, Object... tag) {
			// The view may have been reused for another photo while loading.
			if (view != null && bmp != null && tag[0] != null && tag[0].equals(view.getTag())) {
				view.setImageBitmap(bmp);
			}
		}
	};

	/**
	 * Both lists are kept by reference; changes made elsewhere appear once the grid rebinds.
	 */
	public PhotoGridAdapter(Context context, List<ImageInfo> photos, List<ImageInfo> selectedPhotos) {
		this.context = context;
		this.photos = photos;
		this.selectedPhotos = selectedPhotos;
	}

	public void setOnPhotoToggleListener(OnPhotoToggleListener listener) {
		this.toggleListener = listener;
	}

	@Override
	public int getCount() {
		// A null photo list shows an empty grid.
		return photos == null ? 0 : photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_grid_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_photo);
		final ToggleButton toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
		final ImageView checkedView = (ImageView) convertView.findViewById(R.id.iv_selected);

		ImageInfo item = photos.get(position);
		// Tagged before loading so loadCallback can tell whether the bitmap still belongs to this
		// cell.
		imageView.setTag(item.path);
		imageLoader.display(imageView, item.thumbnailPath, item.path, loadCallback);

		// contains relies on ImageInfo's equals; with a null selection every cell starts
		// unchecked.
		boolean checked = selectedPhotos != null && selectedPhotos.contains(item);
		// Set on every bind so a recycled cell drops the previous photo's checked state.
		toggleButton.setChecked(checked);
		checkedView.setVisibility(checked ? View.VISIBLE : View.GONE);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toggleListener != null) {
					// ToggleButton flips its state before the click listener runs, so isChecked()
					// here is the new state; toggleButton and checkedView are passed so the
					// listener can update or revert them.
					toggleListener.onToggle(toggleButton, position, toggleButton.isChecked(), checkedView);
				}
			}
		});
		return convertView;
	}
}
