/*
 * Shows a grid of picked photos, each with a delete badge, plus an "add" cell for any item with an
 * empty path. getView fills only the cell whose position equals the parent's current child count.
 * For that cell it fetches a MediaStore micro thumbnail on a one-thread executor and applies the
 * result on the UI thread. loadedPositions records which cells have finished. onClick uses that
 * record to allow a delete only once every cell is done, then passes the tapped item to the
 * ItemCallback.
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

import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.util.ActivityHelper.ImageItem;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PostPicAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	private List<ImageItem> items = new ArrayList<ImageItem>();
	/**
	 * Cached size that getCount returns, so the list only changes size through the constructor or
	 * updateItems.
	 */
	private int count = 0;
	private ImageLoader imageLoader;
	/**
	 * Target width and height for URL images, passed to displayImageResized.
	 */
	private int imageSize = MiscUtils.dpToPx(66.666666667);
	/**
	 * Despite the name, photo cells are keyed by item.id. The add cell uses one fixed key, so the
	 * size counts finished cells.
	 */
	private LinkedHashMap<Integer, Integer> loadedPositions = new LinkedHashMap<Integer, Integer>();
	private PostRelativeLayout.ItemCallback listener;
	private Context context;
	/**
	 * Single worker, so thumbnail fetches run one at a time in the order they were submitted.
	 */
	private  ExecutorService executor ;
	
	public PostPicAdapter(Context c, List<ImageItem> list, PostRelativeLayout.ItemCallback listener) {
		imageLoader = new ImageLoader(c);
		inflater = LayoutInflater.from(c);
		items.clear();
		items.addAll(list);
		count = items.size();
		this.listener = listener;
		this.context = c;
		executor = Executors.newFixedThreadPool(1);
	}

	/**
	 * Clearing loadedPositions restarts the delete gate in onClick. Nothing here calls
	 * notifyDataSetChanged, so a caller that wants the grid redrawn must trigger that.
	 */
	public synchronized void updateItems(List<ImageItem> list) {
		items.clear();
		items.addAll(list);
		loadedPositions.clear();
		count = items.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ImageItem item = items.get(position);
		if (convertView == null) {
			ViewHolder newHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.post_pic_item, null);
			newHolder.image = (RecyclingImageView) convertView.findViewById(R.id.custom_addimg_view);
			newHolder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_addimg_delete);
			convertView.setTag(newHolder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		// Binds only when the requested position is the next child to be added; for any other call
		// the view is returned as it is.
		if (parent != null && parent.getChildCount() == position) {
			// 异步加载
			if (item != null && !TextUtils.isEmpty(item.path)) {
				// The image tag is what onClick later reads as the adapter position.
				holder.image.setTag(position);
				executor.submit(new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs on the executor thread and looks up the micro thumbnail by item.id;
						// the result may be null.
						final Bitmap thumbnail = MediaStore.Images.Thumbnails
								.getThumbnail(ApplicationManager.getContext().getContentResolver(), item.id,
										MediaStore.Images.Thumbnails.MICRO_KIND, null);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Falls back in order: local thumbnail, then item.url through the
								// image loader, then an empty cell with no delete badge. Only the
								// first two mark the cell as loaded.
								if (thumbnail != null) {
									loadedPositions.put(item.id, item.id);
									MiscUtils.releaseBackground(holder.image);
									holder.image.setBackgroundResource(0);
									holder.image.setImageBitmap(null);
									// Rounds the corners with an 8-pixel radius before showing the
									// thumbnail.
									holder.image.setImageBitmap(roundBitmap(thumbnail, 8));
									holder.deleteButton.setVisibility(View.VISIBLE);
								} else if (!StringUtils.isEmpty(item.url)) {
									loadedPositions.put(item.id, item.id);
									imageLoader.displayImageResized(item.url, holder.image,
											IconEffect.PhotoIconEffect, imageSize, imageSize);
									holder.deleteButton.setVisibility(View.VISIBLE);
								} else {
									holder.image.setBackgroundResource(0);
									holder.image.setImageBitmap(null);
									holder.image.setImageDrawable(null);
									holder.image.setBackgroundDrawable(null);
									holder.image.setImageResource(0);
									holder.deleteButton.setVisibility(View.GONE);
								}
							} 
						}); 
					} 
				}));		
 
				holder.deleteButton.setTag(position);
				holder.deleteButton.setOnClickListener(this);
				// Photo cells react only through their delete badge; the image itself is made
				// non-clickable.
				holder.image.setOnClickListener(null);
				holder.image.setClickable(false);
			} else if (item != null && TextUtils.isEmpty(item.path)) {
				/**
				 * 增加视图
				 */
				holder.image.setClickable(true);
				holder.deleteButton.setVisibility(View.GONE);
				holder.image.setTag(position);
				// The fixed key counts the add cell toward loadedPositions. For example, with 3
				// photos plus the add cell there are 4 items, so delete works only after 3 ids
				// plus this key make 4 entries.
				getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        loadedPositions.put(10010, 10010);
                        MiscUtils.releaseBackground(holder.image);
                        holder.image.setBackgroundResource(0);
                        holder.image.setImageBitmap(null);
                        holder.image.setImageDrawable(null);
                        holder.image.setBackgroundDrawable(null);
                        holder.image.setImageResource(0);
                        SkinResolver.applyImageResource(holder.image, SkinResolver.SkinTarget.FORUM_SKIN, "add_img_grid_plus_selector");
                    } 
                });
                holder.image.setOnClickListener(this);
			}
		}
		return convertView;
	}

	/**
	 * Paints an opaque rounded rectangle the size of the source, radius p pixels. It then draws
	 * the bitmap with SRC_IN, so only pixels inside the rectangle remain and the corners stay
	 * transparent.
	 */
	private Bitmap roundBitmap(Bitmap bitmap, int p) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(src);
		float pixelsRadius = p;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// 画圆角矩形
		canvas.drawRoundRect(rectF, pixelsRadius, pixelsRadius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, src, paint);
		return output;
	}

	class ViewHolder {
		RecyclingImageView image;
		ImageView deleteButton;
	}
	
	/**
	 * Casts the stored context to Activity, using ApplicationManager's context if none was given.
	 */
	private Activity getActivity(){
		if (context == null) {
			 context = ApplicationManager.getContext();
		}
		return (Activity) context;
	}
	
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.iv_addimg_delete && v.getTag() != null && v.getTag() instanceof Integer) {
			// A delete is forwarded only when every item has an entry in loadedPositions, so taps
			// during loading are ignored.
			if (loadedPositions.size() == items.size()) {
				int position = (Integer) v.getTag();
				if (listener != null) {
					listener.onAction(position, items.get(position));
				}
			}
		} else if (v.getId() == R.id.custom_addimg_view) {
			int position = (Integer) v.getTag();
			if (listener != null) {
				// The add cell reports the item's own position field rather than its adapter
				// index.
				listener.onAction(items.get(position).position, items.get(position));
			}
		}
	}

}
