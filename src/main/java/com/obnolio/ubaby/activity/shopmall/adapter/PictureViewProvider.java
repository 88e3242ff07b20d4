/*
 * Displays one picture of a detail page. It sizes the image view from maxWidth and the picture's
 * height-to-width proportion, then loads the image through GlideImageLoader. Static images follow
 * one of two paths: very tall pictures are capped and requested through LinkBuilder.buildSizedUrl,
 * and the rest go through buildImageUrl. Clickable static images open DisplayImageActivity. GIFs
 * skip the sizing and load at wrap_content. Both size fields are computed once per provider
 * instance from MiscUtils screen metrics.
 */
package com.obnolio.ubaby.activity.shopmall.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.forum.DisplayImageActivity;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.PictureModel;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;

import java.util.ArrayList;

/**
 * 商品详情中的图片
 */
public class PictureViewProvider implements ItemProvider {
    // 最大宽度，是屏幕宽亮
    private int maxWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(32) < 0 ? MiscUtils.doubleDpToPx(301.333333333)
            : MiscUtils.getScreenWidth() - MiscUtils.dpToPx(32);
    // 手机设备的分辨率
    final float screenWidth = MiscUtils.getScreenHeight() * 1.0f;

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View view, LayoutInflater inflater, int position, Object data) {
        ViewGroup viewGroup = null;
        ViewHolder holder = null;
        if (view == null) {
            viewGroup = (ViewGroup) inflater.inflate(R.layout.shop_mall_product_detail_pic_item_layout, null);
            holder = new ViewHolder();

            holder.picRoot = viewGroup.findViewById(R.id.picRootView);
            holder.topSquareView = viewGroup.findViewById(R.id.topSquare);
            holder.picImage = (RecyclingImageView) viewGroup.findViewById(R.id.pic_area_img);
            view = viewGroup;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

        }

        final PictureModel pictureModel = (PictureModel) data;
        // Rows without a picture URL return early, so the view is returned as it was.
        if (pictureModel == null || TextUtils.isEmpty(pictureModel.originalPic)) {
            return view;
        }

        // The top spacer is shown only for the first picture, at position 0 or below.
        if (pictureModel.position > 0) {
            holder.topSquareView.setVisibility(View.GONE);
        } else {
            holder.topSquareView.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.picImage.getLayoutParams();

        int imageWidth = maxWidth;
        // The starting size is the full maxWidth, with the height scaled by proportion. For
        // example, maxWidth 984 and proportion 1.5 give 984 wide by 1476 high.
        int imageHeight = (int) (maxWidth * pictureModel.proportion);

        boolean isGif = false;
        if (!TextUtils.isEmpty(pictureModel.originalPic)) {
            isGif = TextUtils.equals("gif", StringUtils.getSimpleName(pictureModel.originalPic));
        }

        // The click handler is cleared on every bind so a reused view does not keep the tap action
        // of an earlier picture. It is set again below only for clickable static images.
        holder.picImage.setOnClickListener(null);
        holder.picImage.setClickable(false);
        if (!isGif) {
            ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .placeholder(Integer.valueOf(R.drawable.comm_bottom_popupbox_bg)).setSkipDisk(true).build();

            // proportion为高:宽的比值
            boolean isLongPic = false;
            // When the model carries no height (below 1), the proportion alone decides. Otherwise
            // the height divided by the screenWidth field must exceed 4.
            if (pictureModel.height < 1) {
                isLongPic = pictureModel.proportion > 4;
            } else {
                isLongPic = pictureModel.height / screenWidth > 4.0f;
            }
            if (isLongPic) {

                // A long picture's height is pinned at four times maxWidth, and the width follows
                // the proportion. For example, maxWidth 984 and proportion 5 give 3936 high by 787
                // wide.
                imageHeight = maxWidth * 4;
                imageWidth = (int) (maxWidth * 4 / pictureModel.proportion);

                // Continuing the example, 3936 exceeds 3000, so the size becomes 3000 high by 600
                // wide.
                if (imageHeight > 3000) {
                    // 若高度大于3000，则按3000显示
                    imageHeight = 3000;
                    imageWidth = (int) (3000 / pictureModel.proportion);
                }
            }
            params.width = imageWidth;

            if (isLongPic) {
                // 长图不用gif
                params.height = imageHeight;
                GlideImageLoader.load(holder.picImage,
                        LinkBuilder.buildSizedUrl(pictureModel.originalPic, imageWidth, imageHeight, 70, 1, 1), options,
                        null);
            } else {
                // Heights up to 3998 are laid out exactly. Taller ones let the view wrap its
                // content, and the image is requested at 4000 high with the computed width.
                if (imageHeight < 3999) {
                    params.height = imageHeight;
                    GlideImageLoader.load(holder.picImage,
                            LinkBuilder.buildImageUrl(pictureModel.originalPic, imageWidth, imageHeight, true), options,
                            null);
                } else {
                    // 过高的图片按4000的高度请求
                    params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    GlideImageLoader.load(holder.picImage,
                            LinkBuilder.buildImageUrl(pictureModel.originalPic, imageWidth, 4000, true), options, null);
                }
            }
            holder.picImage.setLayoutParams(params);

            if (pictureModel.isclick) {
                holder.picImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a one-item list for the viewer, records the image's window
                        // position on that item and selects index 0.
                        Intent intent = new Intent();
                        intent.setClass(ApplicationManager.getContext(), DisplayImageActivity.class);
                        ArrayList<PictureItem> imageURLList = new ArrayList<PictureItem>();

                        PictureItem pictureItem = new PictureItem();
                        pictureItem.originalPic = pictureModel.originalPic;
                        pictureItem.height = pictureModel.height;
                        pictureItem.width = pictureModel.width;
                        imageURLList.add(pictureItem);// 需要展示图片的URL
                        intent.putExtra("image_url_array", imageURLList);
                        int[] location = new int[2];
                        // The position is read at click time, so it reflects where the tapped
                        // image sits in its window at that moment.
                        v.getLocationInWindow(location);
                        pictureItem.imageViewX = location[0];
                        pictureItem.imageViewY = location[1];
                        intent.putExtra("image_list_index", 0);
                        MiscUtils.startNewTask(intent);
                    }
                });
            }

        } else {
            // 加载gif
            ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .placeholder(Integer.valueOf(R.drawable.comm_bottom_popupbox_bg)).asGif(isGif)
                    .setSize(new ImageRequestOptions.ImageSize(imageWidth, imageHeight))
                    .setDiskCacheStrategy(ImageRequestOptions.DiskCacheStrategy.SOURCE).build();

            // GIFs are laid out at wrap_content in both directions. The computed width and height
            // reach the loader only as the requested size, and the disk cache strategy is set to
            // SOURCE.
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            holder.picImage.setLayoutParams(params);
            GlideImageLoader.load(holder.picImage, pictureModel.originalPic, options, null);
        }

        return view;
    }

    private class ViewHolder {
        View picRoot;
        View topSquareView;
        RecyclingImageView picImage;
    }
}
