/*
 * Builds an operation banner card straight on a plain item view. bind sets the title, sizes and
 * loads the first picture, and fires the show-tracking URLs. It then installs a click listener
 * that fires the click-tracking URLs and tries the ad deeplink. If the deeplink is missing or not
 * handled, the listener falls back to opening targetUrl in the web page.
 */
package com.obnolio.ubaby.views.home.model;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.ad.AdLauncher;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

/**
 *  运营位模块
 */
public class TodayOperationModel extends BaseCardModel<View> {

    private ArticleBean dataBean;
    /**
     * Center-crop options that use the group-banner image as both placeholder and error image.
     */
    private final ImageRequestOptions iconConfig;

    public TodayOperationModel(ArticleBean bean) {
        this.dataBean = bean;
        this.iconConfig = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .centerCrop(true)
                .error(R.drawable.comm_icon_pic_groupbanner)
                .placeholder(R.drawable.comm_icon_pic_groupbanner)
                .build();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.home_index_model_operation_layout;
    }

    /**
     * Set per instance: the screen width less 20dp, measured when the model is built.
     */
    int imgWidth = MiscUtils.getScreenWidth() - MiscUtils.dip2px(20.0f);
    @Override
    public void bind(View itemView) {

        TextView timeTxt = (TextView) itemView.findViewById(R.id.title);
        ImageView iconPic = (ImageView) itemView.findViewById(R.id.pic);

        timeTxt.setText(dataBean.title);
        // Keeps a 58:16 width-to-height ratio. imgWidth*16 is an int product that is then divided
        // as a float and truncated; for example, imgWidth 1020 gives 16320/58f = 281.37, so the
        // height is 281.
        int imgHeight=(int)(imgWidth*16/58f);
        // With no pictures the image view keeps its current size and content.
        if(dataBean.pictureItems!=null&&dataBean.pictureItems.size()>=1) {
            ViewGroup.LayoutParams params=iconPic.getLayoutParams();
            params.height=imgHeight;
            params.width=imgWidth;
            iconPic.setLayoutParams(params);

            // Loads the first picture scaled to exactly the size just set on the view.
            GlideImageLoader.load(itemView.getContext(), iconPic, LinkBuilder.getScaledUrl(dataBean.pictureItems.get(0).originalPic, imgWidth, imgHeight, true), iconConfig, null);
        }

        // 运营位曝光时统计
        if (dataBean.showTrackUrls != null && dataBean.showTrackUrls.size() > 0) {
            for (String url : dataBean.showTrackUrls) {
                ForumApi.getInstance().prefetchUrl(url);
            }
        }

        // 运营位点击事件
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click tracking is sent before any navigation happens.
                if (dataBean.clickTrackUrls != null && dataBean.clickTrackUrls.size() > 0) {
                    for (String url : dataBean.clickTrackUrls) {
                        ForumApi.getInstance().prefetchUrl(url);
                    }
                }
                boolean handled = false;
                // A deeplink is tried only when adDeeplink is non-empty; its type, package and
                // trackers are copied onto a fresh Advert.
                if (!TextUtils.isEmpty( dataBean.adDeeplink)) {
                    Advert advert = Advert.obtain("");
                    advert.dpAdType = dataBean.adType;
                    advert.deeplink = dataBean.adDeeplink;
                    advert.packageName = dataBean.adPackageName;
                    advert.dp_trackers = dataBean.adTrackers;
                    // 尝试通过deeplink跳转
                    if(AdLauncher.handleAdClick(advert,v.getContext())){
                        handled = true;
                    }
                }

                // Falls back to the web page when there is no deeplink or when
                // AdLauncher.handleAdClick returns false.
                if( !handled ){
                    Intent intent = new Intent(v.getContext(), PubWebActivity.class);
                    intent.putExtra("tag_url", dataBean.targetUrl);
                    MiscUtils.startActivity(intent);
                }
            }
        });
    }
}
