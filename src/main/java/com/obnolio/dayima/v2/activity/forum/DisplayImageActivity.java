/*
 * Displays a swipeable full-screen gallery of PictureItem entries passed in the launching Intent,
 * with a row of dots marking the current page. onCreate reads the list and start index, adds one
 * dot per picture to indicatorViews, then attaches the pager adapter and page listener. Both inner
 * classes read the activity's pictures and indicatorViews lists. The listener repaints the dots on
 * every page change, while the adapter builds a FileTouchImageView per page and loads a
 * size-limited image URL through Glide. Tapping the image of the current page closes the activity.
 */
package com.obnolio.dayima.v2.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.view.BasePagerAdapter;
import com.obnolio.dayima.v2.view.GalleryViewPager;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.libui.TouchView.FileTouchImageView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DisplayImageActivity extends Base {
	/**
	 * One dot per picture, added in list order, so page i is shown by indicatorViews.get(i).
	 */
	private List<ImageView> indicatorViews = new ArrayList<ImageView>();
	private LinearLayout pointLayout;
	/**
	 * Page to open first, read from the image_list_index extra with 0 as the default.
	 */
	private int currentIndex = 0;
	ArrayList<PictureItem> pictures;
	/**
	 * Screen size is read once, when the activity object is created, and caps the width and height
	 * passed to LinkBuilder.buildPageUrl.
	 */
	final int screenWidth = MiscUtils.getScreenWidth();
	final int screenHeight = MiscUtils.getScreenHeight();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setTitleBarVisible(false);
		Intent intent = getIntent();

		// A missing extra, or one that is not an ArrayList, closes the activity at once; the start
		// index is read only when the list is present.
		Serializable arrayList = intent.getSerializableExtra("image_url_array");
		if (arrayList!=null && arrayList instanceof ArrayList<?>){
			pictures = (ArrayList<PictureItem>)arrayList;
			currentIndex = intent.getIntExtra("image_list_index", 0);
		}else {
			finish();
			return;
		}
		
		// An empty list leaves the activity open with no dots and no pager adapter.
		if(pictures==null|| pictures.size()==0){
			return ;
		}
		int count = pictures.size();
		pointLayout = (LinearLayout)findViewById(R.id.forum_welcome_point_ll);
		for (int i = 0; i < count; i++) {
			//圆圈iv的布局
			RecyclingImageView img = new RecyclingImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			img.setLayoutParams(layoutParams);
			// setPadding takes raw pixels, so the dot spacing does not scale with screen density.
			img.setPadding(6, 8, 6, 8);
			// Only the dot at the start index begins white; all others start grey.
			if (i == currentIndex) {
				img.setImageResource(R.drawable.white_spot);
			} else {
				img.setImageResource(R.drawable.grey_spot);
			}
			pointLayout.addView(img);
			indicatorViews.add(img);
		}
		
		GalleryViewPager viewPager = (GalleryViewPager)findViewById(R.id.display_viewpager);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// An out-of-range start index falls back to the first page, e.g. index 5 with 3 pictures
		// opens page 0.
		viewPager.setCurrentItem(currentIndex>=count? 0:currentIndex);
		
	}
	
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}
	
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		
		
		@Override
		public void onPageScrollStateChanged(int state) {}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageSelected(int position) {
			// A position beyond the dot list leaves all dots unchanged; otherwise exactly the
			// selected dot turns white.
			if (indicatorViews!=null && indicatorViews.size() > position) {
				for (int i = 0; i < indicatorViews.size(); i++) {
					if (position == i) {
						indicatorViews.get(i).setImageResource(R.drawable.white_spot);
					} else {
						indicatorViews.get(i).setImageResource(R.drawable.grey_spot);
					}
				}
			}
		}
	}
	
	class ImagePagerAdapter extends BasePagerAdapter {
		
		@Override
		public int getCount() {
			return pictures.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its FileTouchImageView itself, as returned by
			// instantiateItem.
			return view == (View) object;
		}
		
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager treat every page as stale when the data set changes,
			// so all pages are rebuilt.
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(View view, int position, Object object) {
			// Recycles the page view through MiscUtils, then removes it from the pager; a null
			// object is skipped.
			if (object != null) {
				MiscUtils.recycleView((View) object);
				((ViewPager) view).removeView((View) object);
			}
		}
		
		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			
			final FileTouchImageView v = new FileTouchImageView(getContext());
			final PictureItem item = pictures.get(position);

			// A width or height below 1 in the PictureItem counts as unknown and selects the
			// two-step load below.
			float w = item.width;
			float h = item.height;
			// Unknown size: the original picture is fetched first just to learn its real width,
			// then a resized copy is requested into the page's ImageView.
			if (w <1 || h <1 ) {
				// 尺寸未知时先取原图，再按实际宽度请求缩略图
				Glide.with(DisplayImageActivity.this).load(item.originalPic).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(new SimpleTarget<android.graphics.Bitmap>() {
					@Override
					public void onResourceReady(Bitmap realBitmap, GlideAnimation<? super Bitmap> animation) {
						if (realBitmap != null) {
							ImageView imageView = v.getImageView();
							imageView.setBackgroundResource(0);
							int height = screenHeight;
							int width = screenWidth;
							int orignialWidth = realBitmap.getWidth();
							int orignialHeight = realBitmap.getHeight();
		        	        // Requested width is the screen width, lowered to the original width
		        	        // when that is smaller; e.g. screen 1080 with original 640 asks for
		        	        // 640, while original 2000 asks for 1080. Height is always the screen
		        	        // height, and 70 is the last buildPageUrl argument.
		        	        if (orignialWidth<=width) {
							width = orignialWidth;
		        	        }
		        	        
							String url_pic = LinkBuilder.buildPageUrl(item.originalPic,width,height,70);
							
							if(imageView !=null){
								imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
								// MATRIX scaling leaves sizing to the touch view; the second
								// request shows forum_photo_default if it fails.
								imageView.setScaleType(ImageView.ScaleType.MATRIX);
								Glide.with(DisplayImageActivity.this).load(url_pic)
								.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).error(R.drawable.forum_photo_default)
								.into(imageView);
							}else {
								imageView.setBackgroundResource(R.drawable.forum_photo_default);
							}
							imageView.setVisibility(View.VISIBLE);
						}
					}
				});
			}else {
				// Known size: the requested width is the item width, capped at the screen width
				// minus 67.2dp. For example, if that margin were 200px on a 1080px screen, a
				// 1200px picture is asked for at 880 and a 600px one at 600.
				int imagewidth = (int)w;
				int width = screenWidth;
				int height = screenHeight;

				// maxHeight is final because the callback below uses it to centre the bitmap
				// vertically.
				final int maxHeight = height-MiscUtils.dpToPx(67.2);
				int maxWidth = width-MiscUtils.dpToPx(67.2);
				// 宽度不超过屏宽减去边距
				if (w > maxWidth) {
					width = maxWidth;
				}else {
					width = imagewidth;
				}
				String url_pic = LinkBuilder.buildPageUrl(item.originalPic,width,height,70);
				
				final ImageView imageView = v.getImageView();
				if (imageView != null) {
					imageView.setScaleType(ImageView.ScaleType.MATRIX);
					Glide.with(DisplayImageActivity.this).load(url_pic).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(new SimpleTarget<android.graphics.Bitmap>() {
						@Override
						public void onResourceReady(Bitmap realBitmap, GlideAnimation<? super Bitmap> animation) {
							imageView.setVisibility(View.VISIBLE);
							if (realBitmap != null) {
								imageView.setBackgroundResource(0);
								// The bitmap is laid out at its own pixel size and centred: e.g.
								// an 880px-wide bitmap on a 1080px screen gets a 100px left
								// margin, and the top margin centres it within maxHeight rather
								// than the full screen height.
								int realWidth =  realBitmap.getWidth();
								int realHeight =  realBitmap.getHeight();
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realWidth, realHeight);
					            layoutParams.leftMargin = (screenWidth-realWidth)/2;
					            layoutParams.topMargin = (maxHeight-realHeight)/2;
					            imageView.setLayoutParams(layoutParams);
					            imageView.setImageBitmap(realBitmap);
					            
							}else {
								imageView.setBackgroundResource(R.drawable.forum_photo_default);
							}
						}
					});
				}
			}
			
			// The page fills the pager and is inserted at child index 0; the returned view is the
			// key later checked by isViewFromObject and removed by destroyItem.
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			view.addView(v, 0);
			
			return v;
		}
		
		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState ignores what it receives, so pages are
			// rebuilt from pictures after recreation.
			return null;
		}
		
		@Override
		public void startUpdate(View container) {
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		
		@Override
		public void finishUpdate(View container) {
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// On each primary-item change, the current page's inner ImageView is stored in
			// GalleryViewPager.imageView and given a click listener that closes the activity.
			GalleryViewPager mViewPager = (GalleryViewPager) container;
			mViewPager.imageView = ((FileTouchImageView)object).getImageView();
			mViewPager.imageView.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					finish();
				}
			});
		}
	}
}
