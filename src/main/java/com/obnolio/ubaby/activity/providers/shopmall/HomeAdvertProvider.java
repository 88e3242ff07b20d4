/*
 * Binds advert items of state type 3 into a banner row: it loads the picture at a fixed 58:16
 * ratio and sets the title. On each bind it also sends an ad report and fetches the monitoring URL
 * and every impression URL through ForumApi. Because these reports run inside bindAdvert, a row
 * that is bound again after scrolling reports again.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

public class HomeAdvertProvider implements ItemDelegate {

    /**
     * Banner width in pixels: the screen width less 15 dp.
     */
    int imageWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(15.0F);

    ImageRequestOptions imageOptions;
    @Override
    public void convert(RecyclerViewHolder holder, Object o, int i) {
        ViewStateProvider data = (ViewStateProvider) o;
        bindAdvert(holder,data,i);
    }

    @Override
    public boolean isForViewType(Object o,int i) {
        ViewStateProvider data = (ViewStateProvider) o;
        return matchesStateType(data,i);
    }
    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_advert_viewprovider;
    }
    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    public boolean matchesStateType(ViewStateProvider data,int position) {

        return data.getStateType() == 3;
    }

    public void bindAdvert(RecyclerViewHolder holder, ViewStateProvider data, int position){
        if (data == null || !(data instanceof HomeGuideListBean)) {
            return ;
        }
        HomeGuideListBean bean = (HomeGuideListBean) data;


        if (imageOptions == null) {
            // The int multiplication happens before the float division. For example, a width of
            // 1035 px gives 16560 / 58 = 285.5, which is truncated to 285 px.
            int height =  (int) (imageWidth * 16/58f);
            ImageRequestOptions.ImageSize imageSizeObj = new ImageRequestOptions.ImageSize(imageWidth, height);
            imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setSize(imageSizeObj)
                    .placeholder(R.drawable.comm_icon_pic_groupbanner).error(R.drawable.comm_icon_pic_groupbanner).build();
        }

        GlideImageLoader.load((ImageView) holder.getView(R.id.rootImage), bean.pic, imageOptions, null);

        ((TextView)holder.getView(R.id.titleTxt)).setText(bean.title);

        //report一下
        ForumApi.getInstance().reportAdDetail(bean.id, "AE", bean.thirdAdId, bean.saleType);
        //移动监测
        if (!TextUtils.isEmpty(bean.monitorLink)) {
            ForumApi.getInstance().prefetchUrl(bean.monitorLink);
        }
        // Each impression tracker URL is fetched in turn; a null or empty list sends nothing.
        if (bean.imp_trackers != null && bean.imp_trackers.size() > 0) {
            for (String url : bean.imp_trackers) {
                ForumApi.getInstance().prefetchUrl(url);
            }
        }
    }
}
