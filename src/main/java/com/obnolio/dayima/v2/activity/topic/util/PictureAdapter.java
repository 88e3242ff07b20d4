/*
 * Feeds a grid of the images chosen for a post, in which an entry with an empty type stands for
 * the add-picture cell. The adapter keeps its own copy of the list plus a cached count, both
 * refreshed by the constructors and updateData. getView queues each image's thumbnail lookup on a
 * single background thread, applies the result on the UI thread, and records each finished entry
 * in completeImgs. onClick reports taps to the OnItemClickResult callback, and it reports a delete
 * only after every entry has finished loading.
 */
package com.obnolio.dayima.v2.activity.topic.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnolio.controller.skin.SkinManager;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.dayima.v2.util.ImageManager;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.StringsUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PictureAdapter extends BaseAdapter implements View.OnClickListener {
	private ImageLoader imageLoader;

	private LayoutInflater inflater;

	private List<ImageManager.ImageInfo> data = new ArrayList<ImageManager.ImageInfo>();

	/**
	 * Cached copy of data.size() returned by getCount. It is refreshed wherever data is replaced.
	 */
	private int size = 0;

	/**
	 * Target size for images loaded from a path: 200/3, about 66.7 dp, converted to pixels and
	 * used for both width and height.
	 */
	private int picWidth = Misc.dip2px(200D / 3D);

	private PostRelativeLayout.OnItemClickResult myResultCallBack;

	private Context mContext;

	/**
	 * Keys of entries that finished loading: image ids for pictures and 10010 for the add cell.
	 * onClick compares its size with data.size(), so two images sharing an id count once and keep
	 * delete from being reported.
	 */
	private LinkedHashMap<Integer, Integer> completeImgs = new LinkedHashMap<Integer, Integer>();

	/**
	 * One worker thread, so thumbnail lookups run one at a time, in the order getView submits
	 * them.
	 */
	private ExecutorService pool;

	/**
	 * The list is copied, so later changes to the caller's list are not seen until updateData.
	 * This constructor leaves the callback null, so onClick reports nothing.
	 */
	public PictureAdapter(Context context, List<ImageManager.ImageInfo> list) {
		imageLoader = new ImageLoader(context);
		inflater = LayoutInflater.from(context);
		this.data.clear();
		this.data.addAll(list);
		this.size = this.data.size();
		this.mContext = context;
		pool = Executors.newFixedThreadPool(1);

	}

	public PictureAdapter(Context context, List<ImageManager.ImageInfo> list,
			PostRelativeLayout.OnItemClickResult myResultCallBack) {
		imageLoader = new ImageLoader(context);
		inflater = LayoutInflater.from(context);
		this.data.clear();
		this.data.addAll(list);
		this.size = this.data.size();
		this.myResultCallBack = myResultCallBack;
		this.mContext = context;
		pool = Executors.newFixedThreadPool(1);
	}

	/** 更新数据 **/
	public synchronized void updateData(List<ImageManager.ImageInfo> list) {
		this.data.clear();
		this.data.addAll(list);

		// Clearing completeImgs holds back delete reports until every new cell has loaded again.
		completeImgs.clear();
		this.size = this.data.size();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ImageManager.ImageInfo imageInfo = data.get(position);
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.post_pic_item, null);
			viewHolder.pictureView = (RecyclingImageView) convertView
					.findViewById(R.id.custom_addimg_view);

			viewHolder.deleteView = (ImageView) convertView
					.findViewById(R.id.iv_addimg_delete);

			convertView.setTag(viewHolder);
		}

		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		/*** GridView主要重用的是一个屏幕显示的数目，所以当前显示现来过滤其他覆盖的 **/
		if (parent == null || parent.getChildCount() != position) {
			return convertView;
		}

		// 当为图片信息时.也就是在PostRelativeLayout中其他项为def
		if (imageInfo != null && !TextUtils.isEmpty(imageInfo.type)) {
			// A picture entry. Its position goes into the image view's tag, and the thumbnail is
			// fetched off the UI thread.
			viewHolder.pictureView.setTag(position);

			pool.submit(new Thread(new Runnable() {
				@Override
				public void run() {
					// Asks MediaStore for the micro thumbnail by imageInfo.id. If that gives null,
					// the UI step loads from the path instead; with no path, it blanks the cell
					// and hides delete.
					final Bitmap currbitmap = MediaStore.Images.Thumbnails
							.getThumbnail(ApplicationManager.getContext()
									.getContentResolver(), imageInfo.id,
									MediaStore.Images.Thumbnails.MICRO_KIND,
									null);
					getCurrContext().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (currbitmap != null) {
								completeImgs.put(imageInfo.id, imageInfo.id);

								// The old bitmap is recycled and the background cleared before the
								// thumbnail, rounded with radius 8, is set.
								Misc.recycleViewBitmap(viewHolder.pictureView);
								viewHolder.pictureView
										.setBackgroundResource(0);
								viewHolder.pictureView
										.setImageBitmap(null);

								viewHolder.pictureView
										.setImageBitmap(toRoundCorner(
												currbitmap, 8));
								viewHolder.deleteView.setVisibility(View.VISIBLE);
							} else if (!StringsUtils.isEmpty(imageInfo.path)) {

								completeImgs.put(imageInfo.id, imageInfo.id);
								imageLoader.loadImage(
										imageInfo.path, viewHolder.pictureView,
										BitmapEffects.PhotoIconEffect,
										picWidth, picWidth);
								viewHolder.deleteView.setVisibility(View.VISIBLE);
							} else {
								viewHolder.pictureView
										.setBackgroundResource(0);
								viewHolder.pictureView.setImageBitmap(null);
								viewHolder.pictureView.setImageDrawable(null);
								viewHolder.pictureView.setBackgroundDrawable(null);
								viewHolder.pictureView.setImageResource(0);
								viewHolder.deleteView
										.setVisibility(View.GONE);
							}
						}
					});
				}
			}));
			// The delete button's tag is the list position that onClick passes to the callback.
			// The picture itself is made non-clickable.
			viewHolder.deleteView.setTag(position);
			viewHolder.deleteView.setOnClickListener(this);
			viewHolder.pictureView.setOnClickListener(null);
			viewHolder.pictureView.setClickable(false);
		} else if (imageInfo != null && TextUtils.isEmpty(imageInfo.type)) {
			// The add cell is clickable with delete hidden, and is drawn with the skin's plus
			// selector after any previous image is cleared.
			viewHolder.pictureView.setClickable(true);
			viewHolder.deleteView.setVisibility(View.GONE);
			viewHolder.pictureView.setTag(position);

			getCurrContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The fixed key 10010 counts the add cell as loaded, so completeImgs can reach
					// data.size().
					completeImgs.put(10010, 10010);
					Misc.recycleViewBitmap(viewHolder.pictureView);
					viewHolder.pictureView.setBackgroundResource(0);
					viewHolder.pictureView.setImageBitmap(null);
					viewHolder.pictureView.setImageDrawable(null);
					viewHolder.pictureView.setBackgroundDrawable(null);
					viewHolder.pictureView.setImageResource(0);

					SkinManager.setSkinResource(viewHolder.pictureView,
							SkinManager.SKIN_TYPE.FORUM_SKIN,
							"add_img_grid_plus_selector");
				}
			});

			viewHolder.pictureView.setOnClickListener(this);
		}

		return convertView;
	}

	/**
	 * 处理图片圆角
	 * 
	 * @param bitmap
	 * @param pixels
	 * @return Bitmap
	 */

	private Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// The output matches the source size and uses ARGB_8888, so the clipped corners can be
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN paints the bitmap only where the rounded rectangle already has pixels, which cuts
		// corners of radius pixels.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	private Activity getCurrContext() {
		// The runOnUiThread calls in getView rely on this returning an Activity. The cast fails
		// for any other context.
		if (mContext == null) {
			mContext = ApplicationManager.getContext();
		}
		return (Activity) mContext;
	}

	class ViewHolder {
		RecyclingImageView pictureView;
		ImageView deleteView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_addimg_delete) {
			if (v.getTag() == null || !(v.getTag() instanceof Integer)) {
				return;
			}

			// Delete is reported only once every entry is in completeImgs. With three pictures and
			// the add cell, that means four keys against four entries.
			if (completeImgs.size() == data.size()) {
				// The tag is the list position, so the callback gets that index and the matching
				// item.
				int deleteId = (Integer) v.getTag();
				if (myResultCallBack != null) {
					myResultCallBack.onResult(deleteId, data.get(deleteId));
				}
			}

		} else if (v.getId() == R.id.custom_addimg_view) {
			// For the add cell, the callback gets the item's own position field rather than the
			// list index.
			int currentPicPostion = (Integer) v.getTag();
			if (myResultCallBack != null) {
				myResultCallBack.onResult(
						data.get(currentPicPostion).position, data
								.get(currentPicPostion));

			}
		}
	}
}
