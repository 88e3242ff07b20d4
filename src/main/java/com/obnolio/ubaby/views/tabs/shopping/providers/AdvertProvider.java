/*
 * Binds list items whose state type is 3 as a wide banner advert: an image nearly as wide as the
 * screen, a title, and ad reporting. isForViewType claims an item when its state type is 3, and
 * convert hands the item to bindItem. bindItem only acts on HomeGuideListBean items. Image options
 * are built on the first bind and reused for every later row.
 */
package com.obnolio.ubaby.views.tabs.shopping.providers;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;
import com.obnolio.ubaby.views.tabs.shopping.adapter.VideoPlaybackItem;

public class AdvertProvider implements ItemDelegate {
    ImageRequestOptions glideOptions;
    /**
     * Screen width minus 15dp; the banner image is requested at this width.
     */
    int contentWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(15.0f);

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    @Override
    public void convert(RecyclerViewHolder holder, Object o, int i) {
        bindItem(holder, (VideoPlaybackItem) o, i);
    }

    @Override
    public boolean isForViewType(Object model, int position) {
        return matchesState((VideoPlaybackItem) model, position);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_advert_viewprovider;
    }

    public boolean matchesState(VideoPlaybackItem item, int position) {
        return item.getStateType() == 3;
    }

    public void bindItem(RecyclerViewHolder holder, VideoPlaybackItem item, int position) {

        if (item == null || !(item instanceof HomeGuideListBean)) {
            return;
        }
        HomeGuideListBean bean = (HomeGuideListBean) item;
        if (glideOptions == null) {
            // Height keeps a 58:16 width-to-height ratio. The product is computed as an int, then
            // divided as a float and truncated: a width of 1000 gives 16000 / 58 = 275.86, so 275.
            final int imageHeight = (int) (contentWidth * 16 / 58f);
            ImageRequestOptions.ImageSize size = new ImageRequestOptions.ImageSize(contentWidth, imageHeight);
            glideOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .setSize(size).placeholder(R.drawable.comm_icon_pic_groupbanner)
                    .error(R.drawable.comm_icon_pic_groupbanner).build();
        }


        GlideImageLoader.load((ImageView) holder.getView(R.id.rootImage), bean.pic, glideOptions, null);

        ((TextView) holder.getView(R.id.titleTxt)).setText(bean.title);
        // Reporting and tracker prefetches run on every bind, so a row that is bound again reports
        // again.
        ForumApi.getInstance().reportAdDetail(bean.id, "AE", bean.thirdAdId,bean.saleType);
        if (!TextUtils.isEmpty(bean.monitorLink)) {
            ForumApi.getInstance().prefetchUrl(bean.monitorLink);
        }
        // Each impression tracker URL is prefetched; a null or empty list skips this step.
        if (bean.imp_trackers != null && bean.imp_trackers.size() > 0) {
            for (String url : bean.imp_trackers) {
                ForumApi.getInstance().prefetchUrl(url);
            }
        }
    }

}
