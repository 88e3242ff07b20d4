/*
 * Feeds a ViewPager with one full-screen photo page per PictureItem. Each page is inflated in
 * instantiateItem, which shows a placeholder and a progress bar. It then loads the image: a GIF
 * path goes through GlideUtils and falls back to a plain Glide load if that fails. Items with tag
 * ids get a tappable tag grid, and a tapped tag is reported through the optional callback.
 * setPrimaryItem records the page being shown, so callers can reach its image view.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.utils.glide.listener.ImgLoadListener;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.provider.IResultCallBack;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.views.PhotoView;

import java.util.ArrayList;

public class ImageViewPagerAdapter extends PagerAdapter {


    /**
     * The list is held, not copied, so changes by the caller show up on the next getCount and
     * instantiateItem.
     */
    private ArrayList<PictureItem> imageInfo;
    private Context context;
    /**
     * Null when the two-argument constructor is used; tag taps are then ignored.
     */
    private IResultCallBack resultCallBack;
    private View currentView;

    public ImageViewPagerAdapter(Context con, @NonNull ArrayList<PictureItem> imageInfo) {
        this.imageInfo = imageInfo;
        this.context = con;
    }

    public ImageViewPagerAdapter(Context con, @NonNull ArrayList<PictureItem> imageInfo, IResultCallBack callBack) {
        this.imageInfo = imageInfo;
        this.context = con;
        this.resultCallBack = callBack;
    }


    @Override
    public int getCount() {
        return imageInfo.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager passes back the object returned by instantiateItem, which is the inflated page
        // view, so this cast holds.
        currentView = (View) object;//强制类型转换
    }


    /**
     * 得到当前的View
     */
    public View getPrimaryItem() {
        return currentView;
    }


    /**
     * Only valid once the pager has set a primary item; until then currentView is null.
     */
    public ImageView getPrimaryImageView() {
        return (ImageView) currentView.findViewById(R.id.pv);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.babyalbum_photo_viewpager_item_img, container, false);
        final ProgressBar pb = (ProgressBar) inflate.findViewById(R.id.imgPd);
        final PhotoView imageView = (PhotoView) inflate.findViewById(R.id.pv);
        final PictureItem info = imageInfo.get(position);
        showExcessPic(info, imageView);
        pb.setVisibility(View.VISIBLE);
        if (info.isGif) {
            // Small GIFs are shown at double size. For example, a 300x200 GIF gets a 600x400 view,
            // while a 700x200 one keeps its layout size because the width check fails.
            if (info.width < 600 && info.height < 600) {
                imageView.getLayoutParams().width = (int) info.width * 2;
                imageView.getLayoutParams().height = (int) info.height * 2;
            }

            GlideLoadConfig build = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setSkipMemoryCache(true).setPlaceHolderResId(R.drawable.forum_photo_default)
                    .setErrorResId(R.drawable.forum_photo_default).setAsGif(true).build();

            // If the GIF load fails, the same URL is retried as a normal image. That path also
            // hides the progress bar on success or error.
            GlideUtils.loadStringRes(imageView, info.originalPic, build, new ImgLoadListener() {
                @Override
                public void onSuccess() {
                    pb.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    showNormalPic(info, imageView, pb);
                }
            });
        } else {
            showNormalPic(info, imageView, pb);
        }
        final GridView tagGridView = (GridView) inflate.findViewById(R.id.grid_view);
        // nameArray is read at the same indexes as idArray, so it must be at least as long.
        if (info.idArray != null) {
            tagGridView.setVisibility(View.VISIBLE);
            int size = info.idArray.size();
            ArrayList<ThemeLabelItem> labelArrray = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                ThemeLabelItem themeLabelItem = new ThemeLabelItem();
                // The 2000 marker makes LabelCategoryAdapter draw these tags in its fixed,
                // selected, disabled style.
                themeLabelItem.position = 2000;
                themeLabelItem.id = info.idArray.get(i);
                themeLabelItem.title = info.nameArray.get(i);
                labelArrray.add(themeLabelItem);
            }
            LabelCategoryAdapter adapter = new LabelCategoryAdapter(labelArrray, tagGridView.getContext());
            tagGridView.setAdapter(adapter);
            tagGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter is read from the grid at click time, and the tapped
                    // ThemeLabelItem is passed to the callback as the first argument.
                    LabelCategoryAdapter mAdapter = (LabelCategoryAdapter) tagGridView.getAdapter();
                    if (resultCallBack != null) {
                        resultCallBack.onResult(mAdapter.list.get(position), null, 0);
                    }
                }
            });
        } else {
            tagGridView.setVisibility(View.GONE);
        }
        // Adding the view before returning it is what makes isViewFromObject match, because the
        // page object is the view itself.
        container.addView(inflate);
        return inflate;
    }

    /**
     * Plain Glide load of the original picture. It caches on disk and uses the default photo
     * drawable both as placeholder and on error.
     */
    private void showNormalPic(final PictureItem info, final PhotoView imageView, final ProgressBar pb) {
        //普通图片加载
        Glide.with(context)
                .load(info.originalPic)
                .placeholder(R.drawable.forum_photo_default)
                .error(R.drawable.forum_photo_default)//占位图和错误显示
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                               Target<GlideDrawable> target, boolean isFirstResource) {
                        pb.setVisibility(View.GONE);
                        // Returning false lets Glide go on and show the error drawable; the
                        // listener only hides the progress bar.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource,
                                                   String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        pb.setVisibility(View.GONE);

                        // Returning false lets Glide set the loaded drawable into the view itself.
                        return false;
                    }
                })
                .into(imageView);

    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    private void showExcessPic(PictureItem url, PhotoView imageView) {
        boolean imageBitmap = false;
        Bitmap cacheImage = null;

        if (!imageBitmap) {
            imageView.setImageResource(R.drawable.forum_photo_default);
        } else {
            imageView.setImageBitmap(cacheImage);
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * ViewPager中Item数量发生改变后调用此方法更新当前显示的ViewPager, 此方法必须重写， 否则无效
     */
    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and recreate all pages on
        // notifyDataSetChanged, so a removed or replaced picture is redrawn.
        return POSITION_NONE;
    }


}
