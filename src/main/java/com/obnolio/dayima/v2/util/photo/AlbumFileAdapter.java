/*
 * Lists the device's image folders with a cover, name and count. Clicking a folder hands its
 * images to ShowAllPhotoActivity. The folder list is fetched once from ImageManager in the
 * constructor, so later changes on disk need a new adapter.
 */
package com.obnolio.dayima.v2.util.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.photo.ShowAllPhotoActivity;
import com.obnolio.dayima.v2.util.ImageManager;
import com.obnolio.dayima.v2.util.ImageManager.ImageBucket;
import com.obnolio.dayima.v2.util.ImageManager.ImageInfo;

import java.util.List;

/**
 * 本机图片文件夹列表，点击一个文件夹打开其中的图片(请求码24)
 */
public class AlbumFileAdapter extends BaseAdapter {

	private Context context;
	private List<ImageBucket> folders;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();

	private AsyncImageLoader.ImageLoadCallback loadCallback = new AsyncImageLoader.ImageLoadCallback() {
		@Override
		public void onImageLoaded(ImageView view, Bitmap bmp, Object... tag) {
			// Applies the bitmap only if tag[0] equals the view's current tag, which getView sets
			// to the cover path just before loading; a recycled row that has moved on ignores the
			// late result.
			if (view != null && bmp != null && tag[0] != null && tag[0].equals(view.getTag())) {
				view.setImageBitmap(bmp);
			}
		}
	};

	public AlbumFileAdapter(Context context) {
		this.context = context;
		ImageManager manager = ImageManager.getHelper();
		manager.init(context);
		folders = manager.getImagesBucketList(false);
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_album_item, parent, false);
		}
		ImageView coverView = (ImageView) convertView.findViewById(R.id.cover);
		TextView nameView = (TextView) convertView.findViewById(R.id.name);
		TextView countView = (TextView) convertView.findViewById(R.id.count);

		final ImageBucket folder = folders.get(position);
		nameView.setText(folder.bucketName);
		// Shows the count followed by the unit character, e.g. "12张".
		countView.setText(folder.count + "张");
		// Folders with a null or empty image list start no cover load.
		if (folder.imageList != null && folder.imageList.size() > 0) {
			ImageInfo cover = folder.imageList.get(0);
			coverView.setTag(cover.path);
			imageLoader.display(coverView, cover.thumbnailPath, cover.path, loadCallback);
		}
		// A new listener on each bind captures this position's folder, so a recycled row opens the
		// folder it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fills the static list the next page reads before starting it; clear first so
				// images of a previously opened folder do not remain.
				ShowAllPhotoActivity.allPhotos.clear();
				ShowAllPhotoActivity.allPhotos.addAll(folder.imageList);
				// context must be an Activity for the cast below, and the result returns to it
				// with request code 24.
				Intent intent = new Intent(context, ShowAllPhotoActivity.class);
				intent.putExtra("folderName", folder.bucketName);
				((Activity) context).startActivityForResult(intent, 24);
			}
		});
		return convertView;
	}
}
