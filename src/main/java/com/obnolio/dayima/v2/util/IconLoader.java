/*
 * Loads avatar bitmaps into ImageViews off the UI thread. setIcon first shows a default icon, then
 * queues a task on a shared pool. The task waits until startLoading has set the loading flag and
 * looks for a scaled bitmap stored under "icon" plus the URL in MemoryCache. If none is found, it
 * asks MemoryCache for the raw bitmap, scales it, stores it under the prefixed key and removes the
 * raw entry. Every view update is posted to the current activity's UI thread, where the view's
 * Integer tag is compared with the caller's position to decide whether the result still belongs to
 * that view.
 */
package com.obnolio.dayima.v2.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.R;
import com.obnolio.libcore.cache.MemoryCache;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.download.callback.NotifyCallback;
import com.obnolio.libcore.util.Misc;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IconLoader {
	/**
	 * Holds at most 10 waiting tasks. When it is full and all 5 threads are busy,
	 * DiscardOldestPolicy drops the oldest queued task to admit the new one, and that task's
	 * Future never completes.
	 */
	private static final ArrayBlockingQueue<Runnable> sWorkQueue = new ArrayBlockingQueue<Runnable>(
			10);
	/**
	 * Keeps 3 core threads and grows to 5 only once the queue is full; threads above the core
	 * count end after 8 seconds idle.
	 */
	private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(
			3, 5, 8, TimeUnit.SECONDS, sWorkQueue,
			new ThreadPoolExecutor.DiscardOldestPolicy());

	private static Bitmap defaultIcon_group = null;
	private static Bitmap defaultIcon_user = null;

	/**
	 * Gate for setIcon tasks, false until startLoading is called, so no icon loads before that and
	 * each queued task keeps its pool thread while it waits.
	 */
	private static boolean isLoading = false;

	/**
	 * Compares the width exactly with the head_icon_width dimension in pixels. A match returns a
	 * bitmap scaled to dip2px(width), otherwise the unscaled drawable bitmap is returned. Each
	 * result is built on first use and reused afterwards.
	 */
	public static Bitmap getDefaultIcon(final float width) {
		if (width == Misc.getResources().getDimension(R.dimen.head_icon_width)) {
			if (defaultIcon_group == null) {
				Drawable x = Misc.getResources().getDrawable(
						R.drawable.group_default_avatar);
				defaultIcon_group = AppResources
						.scaleBitmap(((BitmapDrawable) x).getBitmap(),
								Misc.dip2px(width));
			}
			return defaultIcon_group;
		} else {
			if (defaultIcon_user == null) {
				Drawable x = Misc.getResources().getDrawable(
						R.drawable.group_default_avatar);
				BitmapDrawable bitmapDrawable = (BitmapDrawable) x;
				defaultIcon_user = bitmapDrawable.getBitmap();
			}
			return defaultIcon_user;
		}
	}

	public static void stopLoading() {
		isLoading = false;
	}

	public static void startLoading() {
		isLoading = true;
	}

	public static void setIcon(final ImageView imageview,
			final String iconUrl, final float width, final int position) {

		setBitmapdefaultSync(imageview, width);

		sExecutor.submit(new Runnable() {
			@Override
			public void run() {
				// Polls every millisecond while stopLoading is in effect, so paused tasks resume
				// as soon as startLoading runs.
				while (!isLoading) {
					try {
						Thread.sleep(1L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The prefixed key holds the already scaled copy written by loadSDImage, so a hit
				// skips scaling.
				Object bitCache = MemoryCache.getInstance().getIconCache(
						"icon" + iconUrl);
				if (bitCache != null) {
					loadNativeImage(imageview, bitCache,position);
				} else {
					loadSDImage(iconUrl, width, imageview,position);
				}
			}
		});
	}

	public static void setIcon(final ImageView imageview,
			final String iconUrl, final float width) {
		// Uses position 0, which matches untagged views and views tagged 0, and in the MemoryCache
		// load path any non-positive tag.
		setIcon(imageview, iconUrl, width,0);
	}

	private static void loadSDImage(final String iconUrl, final float width,
			final ImageView imageview,final int position) {
		MemoryCache.getInstance().getBitmapFromMemCache(iconUrl,
				new NotifyCallback() {
					@Override
					public void notifySuccess(final Object result) {
						if (result != null) {
							final Bitmap bitmap = AppResources
									.scaleBitmap((Bitmap) result,
											Misc.dip2px(width));
							MemoryCache.getInstance().addBitmapToCache(
									"icon" + iconUrl, bitmap);
							// Once the scaled copy is stored, the raw entry under the plain URL is
							// dropped, so the next request is served from the prefixed key.
							MemoryCache.getInstance().removeCache(iconUrl);
							ApplicationManager.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Object object = imageview.getTag();
									if(null == object){
										imageview.setImageBitmap(bitmap);
									}else{
										int tag = (Integer)object;
										// Example: a view tagged 5 receives a bitmap requested
										// with position 5 but skips one requested with 7, while a
										// tag of 0 or less accepts any position.
										if(position == tag || tag <= 0){
											imageview.setImageBitmap(bitmap);
										}
									}
								}
							});
						}
					}

					@Override
					public void notifyStart() {
					}

					@Override
					public void notifyProgress(int completeSize, int totalSize) {
					}

					@Override
					public void notifyError(int eCode) {
					}

				});
	}

	/**
	 * Unlike loadSDImage, a tagged view is updated only when its tag equals position exactly; a
	 * tag of 0 or less gets no special case here.
	 */
	private static void loadNativeImage(final ImageView imageview,
			final Object bitCache,final int position) {
		ApplicationManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Object object = imageview.getTag();
				if(null == object){
					imageview.setImageBitmap(((BitmapDrawable) bitCache)
							.getBitmap());
				}else{
					
					int tag = (Integer)object;
					if(tag == position){
						imageview.setImageBitmap(((BitmapDrawable) bitCache)
								.getBitmap());
					}
				}
				
			}
		});
	}

	public static void setBitmapdefaultSync(final ImageView imageView,
			final float width) {
		// Build the cached default icon before switching to the UI thread
		getDefaultIcon(width);
		ApplicationManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageView.setImageBitmap(getDefaultIcon(width));
			}
		});
	}

	/**
	 * The whole setBitmapdefaultSync call, including first-time creation of the default bitmap,
	 * runs on a pool thread.
	 */
	public static void setBitmapdefaultAsync(final ImageView imageView,
			final float width) {
		sExecutor.submit(new Runnable() {
			@Override
			public void run() {
				setBitmapdefaultSync(imageView, width);
			}
		});

	}

	public static void setBitmapAsync(final ImageView imageView,
			final Bitmap bitmap, final float width) {
		sExecutor.submit(new Runnable() {
			@Override
			public void run() {
				// Scaling runs on the pool thread, so only setImageBitmap reaches the UI thread.
				final Bitmap imagBit = AppResources.scaleBitmap(bitmap,
						Misc.dip2px(width));
				ApplicationManager.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(imagBit);
					}
				});
			}
		});
	}

}
