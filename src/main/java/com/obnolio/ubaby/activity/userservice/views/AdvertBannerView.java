/*
 * Renders one advert page of a banner carousel: createView inflates the item layout and keeps its
 * image and caption views in fields, and updateUI later fills those same views, so createView must
 * run first and each instance backs a single page view.
 */
package com.obnolio.ubaby.activity.userservice.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.banner.holder.BannerViewHolder;

public class AdvertBannerView implements BannerViewHolder<Advert> {
    ImageView bannerImage;
    TextView titleView;
    /**
     * The same drawable serves as placeholder and error image, so a slow or failed download shows
     * the default banner art.
     */
    ImageRequestOptions imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.comm_icon_pic_groupbanner)
            .error(R.drawable.comm_icon_pic_groupbanner).build();

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.scroll_banner_item_layout, null);
        bannerImage = (ImageView) view.findViewById(R.id.banner_image);
        titleView = (TextView) view.findViewById(R.id.advertTxt);
        return view;
    }

    @Override
    public void updateUI(Context context, int position, Advert advert) {
        // With an empty URL nothing is touched, neither the image nor the caption visibility.
        if (!TextUtils.isEmpty(advert.getUrl())) {
            GlideImageLoader.load(ApplicationManager.getContext(),bannerImage, advert.getUrl(), imageOptions, null);
            // The caption is shown only for type 2; every other type hides it.
            if(advert.getType()==2){
                titleView.setVisibility(View.VISIBLE);
            }else {
                titleView.setVisibility(View.GONE);
            }
        }

    }
}
