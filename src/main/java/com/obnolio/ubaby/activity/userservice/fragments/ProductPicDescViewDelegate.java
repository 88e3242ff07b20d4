/*
 * Binds rows of state type 19 to a full-width product image from a PicAndTxtBean, scaling the
 * height to keep the bean's aspect ratio and loading the image through Glide as a GIF when the
 * path's suffix is "gif". A new load config is built on each bind because the size and the GIF
 * flag depend on the item.
 */
package com.obnolio.ubaby.activity.userservice.fragments;

import android.text.TextUtils;
import android.widget.ImageView;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.beans.PicAndTxtBean;

public class ProductPicDescViewDelegate implements IRecycleItemView<IBaseBean>{

    final int screenwidth = Misc.getScreenWidth();

    @Override
    public int getItemViewLayoutId() {
        return R.layout.member_mall_product_img_layout;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        return  item.getStateType() == 19;
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {

        PicAndTxtBean item = (PicAndTxtBean) iBaseBean;

        int width = screenwidth;

        // Height follows the bean's ratio: a 1080 px screen and an 800 by 600 image give 1080 ×
        // 0.75 = 810; a width of 0 makes the float ratio infinite or NaN, which the int cast turns
        // into Integer.MAX_VALUE or 0.
        int height = (int)(width * (item.height/(item.width*1.0f)));

        boolean  isGif = false;
        // The GIF flag is set only when the path is non-empty and unqualify returns exactly
        // lowercase "gif"; an empty path loads as a static image.
        if (!TextUtils.isEmpty(item.imgPath)) {
            String suffix = StringsUtils.unqualify(item.imgPath);
            isGif = TextUtils.equals("gif", suffix);
        }

        GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                .setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner)
                .setErrorResId(R.drawable.comm_icon_pic_groupbanner)
                .setSize(new GlideLoadConfig.OverrideSize(width, height))
                .setAsGif(isGif) //加载的图片是否作为Gif
                .build();
        GlideUtils.loadStringRes((ImageView)holder.getView(R.id.item_product_iv),item.imgPath,config,null);

        holder.itemView.setTag(position);
    }
}
