/*
 * Drives a swipeable photo viewer. Each page is inflated fresh for its PictureItem and shows a
 * default image and a spinner while the original picture loads. Below the picture sits a grid of
 * tags built from idArray and nameArray. Gifs load through GlideImageLoader first and fall back to
 * a plain Glide load on error; other pictures use the plain load directly. A tapped tag goes to
 * the ResultCallback, and setPrimaryItem records the page on screen for getCurrentView and
 * getCurrentImage.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.controller.utils.glide.callback.LoadCallback;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.views.PhotoView;

import java.util.ArrayList;

//滑动翻页的图片展示
public class PhotoPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<PictureItem> pictures;
    /**
     * The page last passed to setPrimaryItem; it stays null until the pager first shows a page.
     */
    private View currentView;
    /**
     * Receives the tapped AlbumLabel from a tag grid; when it is null, taps do nothing.
     */
    private ResultCallback listener;

    public PhotoPagerAdapter(Context context, @NonNull ArrayList<PictureItem> pictureItems, ResultCallback onClickListener) {
        this.pictures = pictureItems;
        this.context = context;
        this.listener = onClickListener;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page key is the inflated view itself, because instantiateItem returns the view it
        // added.
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this as the shown page changes, which keeps currentView in step with the
        // screen.
        currentView = (View) object;
    }


    public View getCurrentView() {
        return currentView;
    }

    public ImageView getCurrentImage() {
        // Throws NullPointerException if called before any page has become primary.
        return (ImageView) currentView.findViewById(R.id.pv);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View convertView;

        // The container supplies layout params but the view is not attached here; addView below
        // attaches it.
        convertView = LayoutInflater.from(this.context).inflate(R.layout.babyalbum_photo_viewpager_item_img, container, false);
        final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.imgPd);
        final PhotoView pictureImageView = (PhotoView) convertView.findViewById(R.id.pv);

        final PictureItem pi = pictures.get(position);
        // The default drawable goes in first, so the page is not blank while the real image loads.
        resetImage(pi, pictureImageView);

        progressBar.setVisibility(View.VISIBLE);

        if (pi.isGif) {
            // small gifs are shown at double size
            if (pi.width < 600 && pi.height < 600) {
                pictureImageView.getLayoutParams().width = (int) pi.width * 2;
                pictureImageView.getLayoutParams().height = (int) pi.height * 2;
            }

            ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .asGif(true)
                    .placeholder(Integer.valueOf(R.drawable.forum_photo_default))
                    .error(Integer.valueOf(R.drawable.forum_photo_default))
                    .setCrossFade(true).build();
            GlideImageLoader.load(pictureImageView, pi.originalPic, options, new LoadCallback() {

                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // A failed gif load is retried as an ordinary image load, which also hides the
                    // spinner on both success and failure.
                    loadImage(pi, pictureImageView, progressBar);
                }
            });
        } else {
            loadImage(pi, pictureImageView, progressBar);
        }

        final GridView gridView = (GridView) convertView.findViewById(R.id.grid_view);
        // Tags appear only when idArray is set, and nameArray must hold at least as many entries,
        // or get(i) throws.
        if (pi.idArray != null) {
            gridView.setVisibility(View.VISIBLE);
            int count = pi.idArray.size();
            ArrayList<AlbumLabel> grdidLabelItems = new ArrayList<AlbumLabel>();
            for (int i = 0; i < count; i++) {
                AlbumLabel label = new AlbumLabel();
                // viewType 2000 makes LabelGridAdapter draw these as fixed, disabled tag cells.
                label.viewType = 2000;
                label.id = pi.idArray.get(i);
                label.name = pi.nameArray.get(i);
                grdidLabelItems.add(label);
            }

            LabelGridAdapter labelGridAdapter = new LabelGridAdapter(grdidLabelItems, gridView.getContext());
            gridView.setAdapter(labelGridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // The label is read back from the adapter's own list. The position parameter
                    // here is the tapped grid cell, and it shadows the page position.
                    LabelGridAdapter adapter = (LabelGridAdapter) gridView.getAdapter();
                    if (listener != null) {
                        // Sends the label as the first argument, with null and 0 for the other
                        // two.
                        listener.onResult(adapter.labels.get(position), null, 0);
                    }
                }
            });
        } else {
            gridView.setVisibility(View.GONE);
        }


        // The page must be in the container before it is returned; destroyItem later removes this
        // same view.
        container.addView(convertView);
        return convertView;
    }

    private void loadImage(final PictureItem pi, final PhotoView pictureImageView, final ProgressBar progressBar) {
        // Caches on disk with DiskCacheStrategy.ALL. Both listener methods return false, so Glide
        // still applies the error or loaded drawable itself and only the spinner is handled here.
        Glide.with(context).load(pi.originalPic).placeholder(com.obnolio.ubaby.R.drawable.forum_photo_default).error(com.obnolio.ubaby.R.drawable.forum_photo_default).diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, GlideDrawable>() {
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
        }).into(pictureImageView);
    }

    /**
     * This overload takes a plain View and casts it to ViewPager; both destroyItem overloads
     * remove the page view from its container.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    private void resetImage(PictureItem param, PhotoView pictureImageView) {
        if (0 == 0) {
            pictureImageView.setImageResource(R.drawable.forum_photo_default);
        } else {
            pictureImageView.setImageBitmap(null);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page stale after notifyDataSetChanged, so all pages are destroyed
        // and rebuilt from the current pictures list.
        return POSITION_NONE;
    }
}
