/*
 * Binds theme-label items in a recycler list as square image tiles. Each tile has a side of half
 * the screen width minus 30 dp. convert loads the tile image from a local resource or a thumbnail
 * URL through one lazily built Glide config, then sizes the image and its mask views. Depending on
 * the item's position it either shows or hides the caption and mask. Items that are not
 * ThemeLabelItem are left unbound.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.adapter.ThemeLabelItem;

public class AlbumThemeListViewDelegate implements IRecycleItemView<IBaseBean> {
    /**
     * This is the tile side in pixels, computed once per delegate. For example, if the screen
     * width is 1080 and dip2px(30) gives 90, the side is (1080 - 90) / 2 = 495. It is used for the
     * Glide override size, the thumbnail request and both view sizes.
     */
    int height = (Misc.getScreenWidth() - Misc.dip2px(30)) / 2;

    @Override
    public int getItemViewLayoutId() {
        return R.layout.album_them_item_viewprovider;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        // Only items whose state type is 10 are rendered by this delegate.
        return item.getStateType() == 10;
    }

    /**
     * Built on the first convert call and then reused for every later item, so its size and
     * corners stay fixed.
     */
    GlideLoadConfig config;

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean item, int position) {

        // A null item or another IBaseBean type passes this check as false and leaves the holder
        // untouched.
        if (item != null && item instanceof ThemeLabelItem) {
            ThemeLabelItem mProductModel = (ThemeLabelItem) item;
            if (config == null) {
                config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setSize(new GlideLoadConfig.OverrideSize(height, height))
                        .setErrorResId(R.drawable.forum_icon_dayima)
                        .setRoundedCorners(true)
                        .setCornerValue(6)
                        .build();
            }
            // An empty or null iconPath falls back to the local resId. Otherwise a thumbnail of
            // height by height is requested from the path.
            if (TextUtils.isEmpty(mProductModel.iconPath)) {
                GlideUtils.loadResId((ImageView) holder.getView(R.id.productImg), mProductModel.resId, config, null);
            } else {
                String path = PICOSSUtils.getThumbUrl(mProductModel.iconPath, height, height, true);
                GlideUtils.loadStringRes((ImageView) holder.getView(R.id.productImg), path, config, null);
            }

            // These casts require that the mask and image views sit in a RelativeLayout. Both
            // views are forced to the same square size as the loaded image.
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) ((ImageView) holder.getView(R.id.img_mask)).getLayoutParams();
            layoutParams2.width = height;
            layoutParams2.height = height;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ImageView) holder.getView(R.id.productImg)).getLayoutParams();
            layoutParams.width = height;
            layoutParams.height = height;

            // A position of -1 hides the caption and mask so only the image shows. Any other value
            // shows them and fills in the title and picture count.
            if (mProductModel.position == -1) {
                holder.getView(R.id.descView).setVisibility(View.GONE);
                holder.getView(R.id.img_mask).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.descView).setVisibility(View.VISIBLE);
                holder.getView(R.id.img_mask).setVisibility(View.VISIBLE);
                ((TextView) holder.getView(R.id.productTxt)).setText(mProductModel.title);
                ((TextView) holder.getView(R.id.txtSave)).setText(mProductModel.picCount);
            }

        }
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
