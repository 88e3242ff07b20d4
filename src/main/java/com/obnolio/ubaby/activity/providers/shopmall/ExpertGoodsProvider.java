/*
 * Binds expert goods items whose state type is 11 into the nspecial_live_viewprovider layout.
 * isForViewType selects these items, and convert casts each one and fills in its image, name, sale
 * price and original price.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.live.model.ExpertOnlineGoodsBean;

public class ExpertGoodsProvider implements ItemDelegate {

    /**
     * A square 108 dp target for the product image, converted to pixels once when the provider is
     * created.
     */
    int imageSize = MiscUtils.dpToPx(108.0F);

    /**
     * Built lazily on the first bind, then shared by every row this provider binds.
     */
    ImageRequestOptions imageOptions;
    @Override
    public void convert(RecyclerViewHolder holder, Object o, int i) {
        ViewStateProvider data = (ViewStateProvider) o;
        bindExpertGoods(holder,data,i);
    }

    @Override
    public boolean isForViewType(Object o,int i) {
        // Every item passed in must implement ViewStateProvider, or this cast throws
        // ClassCastException.
        ViewStateProvider data = (ViewStateProvider) o;
        return matchesStateType(data,i);
    }
    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_live_viewprovider;
    }
    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    public boolean matchesStateType(ViewStateProvider data,int position) {

        return data.getStateType() == 11;
    }

    public void bindExpertGoods(RecyclerViewHolder holder, ViewStateProvider data, int position){
        // A state-type-11 item that is not an ExpertOnlineGoodsBean is skipped, so the recycled
        // row keeps its earlier content.
        if (data == null || !(data instanceof ExpertOnlineGoodsBean)) {
            return ;
        }
        ExpertOnlineGoodsBean bean = (ExpertOnlineGoodsBean) data;

        if (imageOptions == null) {
            ImageRequestOptions.ImageSize imageSizeObj = new ImageRequestOptions.ImageSize(imageSize, imageSize);
            imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setSize(imageSizeObj)
                    .placeholder(R.drawable.forum_icon_dayima)
                    .error(R.drawable.comm_icon_pic_groupbanner).build();
        }

        GlideImageLoader.load((ImageView) holder.getView(R.id.rootImage), bean.getPic(), imageOptions, null);

        ((TextView)holder.getView(R.id.titleTxt)).setText(bean.getName());
        ((TextView)holder.getView(R.id.goods_price)).setText("￥"+bean.getSalePrice());
        ((TextView)holder.getView(R.id.goods_origin_price)).setText("￥"+bean.getOriginPrice());
    }
}
