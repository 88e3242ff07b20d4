/*
 * Pages through a list of PictureItems, one zoomable PhotoImageView per page. instantiateItem
 * inflates a page, shows a progress bar and the default placeholder, and lets Glide load the
 * original picture, hiding the bar when the load succeeds or fails; destroyItem removes the page.
 * The pager reports the page in front through setPrimaryItem, and getCurrentView and
 * getCurrentImageView read that. Taps on a photo are forwarded to the hosting
 * DisplayImageActivity.
 */
package com.obnolio.dayima.v2.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.photo.DisplayImageActivity;
import com.obnolio.dayima.v2.activity.photo.photoview.PhotoAttacher;
import com.obnolio.dayima.v2.activity.photo.photoview.PhotoImageView;
import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;

/**
 * PhotoView的ViewPager
 */
public class PhotoPagerAdapter extends PagerAdapter implements PhotoAttacher.PhotoTapListener {

	private ArrayList<PictureItem> pictures;
	private Context context;
	private View currentView;
	
	public PhotoPagerAdapter(Context context, @NonNull ArrayList<PictureItem> pictures) {
		this.pictures = pictures;
		this.context = context;
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page View itself as its key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Updated each time the pager settles on a page, and null until the first call.
		currentView = (View)object;
	}
	
	public View getCurrentView() {
		return currentView;
	}
	
	public ImageView getCurrentImageView(){
		// Needs setPrimaryItem to have run first, because currentView starts null.
		return (ImageView)currentView.findViewById(R.id.pv);
	}

	/**
	 * 取得单个View
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with attachToRoot false and added to the container explicitly below, which is
		// how PagerAdapter expects instantiateItem to attach its page.
		View view = LayoutInflater.from(context).inflate(R.layout.photo_viewpager_item_img, container, false);
		final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.imgPd);
		PhotoImageView photoView = (PhotoImageView)view.findViewById(R.id.pv);
		
		PictureItem item = pictures.get(position);

		photoView.setOnPhotoTapListener(this);
		setPlaceholder(item, photoView);
		progressBar.setVisibility(View.VISIBLE);
		// Both listener callbacks return false, so Glide still delivers the picture or the error
		// drawable to photoView; DiskCacheStrategy.ALL keeps both the source and the resized
		// copies on disk.
		Glide.with(context).load(item.originalPic).placeholder(R.drawable.forum_photo_default).error(R.drawable.forum_photo_default).diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, GlideDrawable>() {
			@Override
			public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
				progressBar.setVisibility(View.GONE);
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
				progressBar.setVisibility(View.GONE);
				return false;
			}
		}).into(photoView);
		
		container.addView(view);

		return view;
	}

	/**
	 * 处理placeholder
	 * @param photoItem
	 * @param photoView
     */
	private void setPlaceholder(PictureItem photoItem, PhotoImageView photoView) {
		// enableAnim is a constant false, so every page starts with the default drawable.
		final boolean enableAnim = false;
		if (enableAnim) {
			photoView.setImageBitmap(null);
		} else {
			photoView.setImageResource(R.drawable.forum_photo_default);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * The constructor's context must be a DisplayImageActivity, or the cast in this method throws
	 * ClassCastException.
	 */
	@Override
	public void onPhotoTap(View view, float x, float y) {
		((DisplayImageActivity)context).updateStatusBarColor();
	}

	@Override
	public void onOutsideTap() {

	}
}
