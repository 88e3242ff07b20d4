/*
 * Shows the photos in PhotoSelection.selectedPhotos as a swipeable pager of zoomable views with a
 * row of position dots below, and lets the user delete the photo on screen. onCreate reads the
 * start index from the "position" string extra, then setupGallery builds one TouchImageView and
 * one dot per selected photo in list order, so pages, dots, views and selectedPhotos share the
 * same indexes. The page listener records currentPage and recolors the dots. The delete listener
 * removes currentPage from the shared list, the dot row and the page list, then rebinds the
 * adapter, and deleting the only remaining photo clears the selection and closes the screen.
 */
package com.obnolio.dayima.v2.activity.photo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.util.ImageManager.ImageInfo;
import com.obnolio.dayima.v2.util.photo.AsyncImageLoader;
import com.obnolio.dayima.v2.util.photo.PhotoSelection;
import com.obnolio.libcore.libui.TouchView.TouchImageView;
import com.obnolio.libcore.util.Misc;

import java.util.ArrayList;

/**
 * 图片预览
 */
public class PreviewActivity extends Base {
    private ViewPager gallery;// 滑动图片
    private LinearLayout pointContainer;// 滑动图片位置

    private PreviewPagerAdapter adapter;
    private AsyncImageLoader photoLoader;

    /**
     * Index of the first page shown, parsed from the intent; it is also the dot drawn white during
     * setup.
     */
    private int startPosition;

    /**
     * Index of the visible page, updated by onPageSelected; the delete button removes this index
     * from every parallel list.
     */
    private int currentPage = 0;

    AsyncImageLoader.ImageLoadCallback imageCallback = new AsyncImageLoader.ImageLoadCallback() {
        @Override
        public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Dots are recolored only when there are more dots than startPosition; the dot at
            // currentPage turns white and all others grey.
            currentPage = arg0;

            if (pointContainer != null && pointContainer.getChildCount() > startPosition) {
                for (int i = 0; i < pointContainer.getChildCount(); i++) {
                    if (currentPage == i) {
                        ((ImageView) pointContainer.getChildAt(i)).setImageResource(R.drawable.white_spot);
                    } else {
                        ((ImageView) pointContainer.getChildAt(i)).setImageResource(R.drawable.grey_spot);
                    }
                }
            }
        }

    };

    /**
     * Pages in the same order as PhotoSelection.selectedPhotos; the adapter holds this same list
     * object.
     */
    private ArrayList<View> views = new ArrayList<View>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("图片预览");
        // getStringExtra returns null when the extra is absent, and parseInt then throws
        // NumberFormatException, so callers must pass a numeric string.
        this.startPosition = Integer.parseInt(getIntent().getStringExtra("position"));
        photoLoader = new AsyncImageLoader();
        setupGallery();
    }

    private void setupGallery() {
        findViews();
        setRightText("删除", new DeleteClickListener());

        // Each pass adds a page and a dot for the same index, keeping views and pointContainer
        // aligned with selectedPhotos.
        for (int i = 0; i < PhotoSelection.selectedPhotos.size(); i++) {
            ImageInfo item = PhotoSelection.selectedPhotos.get(i);
            addPhotoView(item);

            ImageView imageView = new ImageView(PreviewActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setPadding(6, 8, 6, 8);

            if (i == startPosition) {
                imageView.setImageResource(R.drawable.white_spot);
            } else {
                imageView.setImageResource(R.drawable.grey_spot);
            }
            pointContainer.addView(imageView);
        }
        // The listener is attached before the adapter and the starting page are set.
        gallery.setOnPageChangeListener(pageChangeListener);
        adapter = new PreviewPagerAdapter(views);
        gallery.setAdapter(adapter);
        // Opens at startPosition when it is not above the list size, else at the first page; with
        // 3 photos, position 2 opens the third page.
        gallery.setCurrentItem(startPosition <= PhotoSelection.selectedPhotos.size() ? startPosition : 0);
    }

    private void addPhotoView(ImageInfo item) {
        if (views == null) {
            views = new ArrayList<View>();
        }
        TouchImageView photoView = new TouchImageView(getContext());
        photoView.setBackgroundColor(Color.BLACK);
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Loads the full image, with thumbnailPath as its companion. The callback sets the bitmap only
        // when both view and bitmap are non-null.
        photoLoader.display(photoView, item.path, item.thumbnailPath, imageCallback);

        views.add(photoView);
    }

    private void findViews() {
        gallery = (ViewPager) findViewById(R.id.previewGallery);
        pointContainer = (LinearLayout) findViewById(R.id.welcome_point_ll);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Misc.releaseView(gallery);
    }

    private class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // With one page left, deleting it empties the shared selection and closes the preview
            // instead of leaving an empty pager.
            if (views.size() == 1) {
                PhotoSelection.selectedPhotos.clear();
                PhotoSelection.selectedCount = 0;
                PreviewActivity.this.finish();
            } else {
                // The same currentPage index is removed from the shared selection, the dot row and
                // the page list, and selectedCount is decremented alongside.
                PhotoSelection.selectedPhotos.remove(currentPage);
                PhotoSelection.selectedCount--;
                // Every page is detached from the pager before the list changes. Because
                // getItemPosition returns POSITION_NONE, notifyDataSetChanged then makes the pager
                // rebuild each page from the new list.
                gallery.removeAllViews();
                pointContainer.removeViewAt(currentPage);
                views.remove(currentPage);
                adapter.setViews(views);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Serves pages from a list of views. count is cached from the list size, so setViews must run
     * after the list changes and before notifyDataSetChanged.
     */
    class PreviewPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;
        private int count;

        public PreviewPagerAdapter(ArrayList<View> views) {
            this.views = views;
            count = (views == null) ? 0 : views.size();
        }

        public void setViews(ArrayList<View> views) {
            this.views = views;
            count = (views == null) ? 0 : views.size();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position % count));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        /**
         * position % count maps the pager position onto a list index, e.g. count 3 and position 4
         * give index 1; any addView exception is swallowed and the view is still returned.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            try {
                ((ViewPager) container).addView(views.get(position % count), 0);
            } catch (Exception ex) {

            }
            return views.get(position % count);
        }

        /**
         * Each page object is the view itself, so an identity check matches a page to its view.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
