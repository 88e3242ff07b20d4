/*
 * Binds product-trial rows, claiming items whose state type is 5 and filling only those that are
 * ProductTryBean instances. It sets the title, the date range, an optional condition line, the
 * applicant count and a square cover image. For the bean whose position is 0, it hides the type
 * title and makes the whole row open the bean's detail URL. The image options are built on the
 * first bind and then reused for later rows bound by the same provider.
 */
package com.obnolio.ubaby.views.tabs.shopping.providers;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.producttry.ApplyViewHolder;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.newshopmall.ProductTryBean;
import com.obnolio.ubaby.views.tabs.shopping.adapter.VideoPlaybackItem;

public class ProductTryProvider implements ItemDelegate {

    /**
     * Side length of the square cover image: 108dp converted to pixels per instance, e.g. 324px at
     * density 3.
     */
    int imageSize=MiscUtils.dpToPx(108.0F);
    /**
     * Built lazily on the first bind and reused by each later bind of this provider.
     */
    ImageRequestOptions glideOptions;


    @Override
    public void convert(RecyclerViewHolder holder, Object o, int position) {
        bindItem(holder, (VideoPlaybackItem) o, position);
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        // Items must be VideoPlaybackItem instances, since they are cast before their state type
        // is read.
        return isTryState((VideoPlaybackItem) item, position);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_try_box_providers;
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    public boolean isTryState(VideoPlaybackItem item, int position) {
        return item.getStateType() == 5;
    }

    public void bindItem(RecyclerViewHolder holder, VideoPlaybackItem item, int position) {
        // A state-5 item that is not a ProductTryBean passes isForViewType but is left unbound
        // here.
        if (item!=null
                && item instanceof ProductTryBean){
            final ProductTryBean bean=(ProductTryBean)item;
            ApplyViewHolder applyViewHolder=ApplyViewHolder.from(holder);

            applyViewHolder.titleText.setText(bean.getTitle());
            applyViewHolder.subTitleText.setText(MiscUtils.formatResource(R.string.product_try_data,
                    bean.getBeginDate(),bean.getEndDate()));

            // A null or empty condition removes the line with GONE, so it takes no space.
            if(TextUtils.isEmpty(bean.getConditionStr())){
                applyViewHolder.applyConditionText.setVisibility(View.GONE);
            }else {
                applyViewHolder.applyConditionText.setVisibility(View.VISIBLE);
                applyViewHolder.applyConditionText.setText(MiscUtils.formatResource(R.string.product_try_condition
                ,bean.getConditionStr()));
            }
            applyViewHolder.applyNumberText.setText(MiscUtils.formatResource(R.string.product_try_person_number,
                    bean.getApplyNum()));


            if(glideOptions==null){
                ImageRequestOptions.ImageSize size=new ImageRequestOptions.ImageSize(imageSize,imageSize);
                glideOptions= ImageRequestOptions
                        .toBuilder(GlideImageLoader.defaultOptions)
                        .setSize(size)
                        .placeholder(R.drawable.forum_icon_dayima)
                        .error(R.drawable.comm_icon_pic_groupbanner)
                        .build();
            }

            GlideImageLoader.load(applyViewHolder.rootImage,bean.getImagePath(),glideOptions,null);
            if(bean.position==0){
                // INVISIBLE keeps the type title's space, so the first row keeps the same layout
                // height as the rest. Only this branch sets a click listener; in the other branch
                // itemView keeps whatever listener it already had.
                holder.getView(R.id.typeTitle).setVisibility(ImageView.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The web intent is built with the application context, not the row's view
                        // context.
                        WebIntent intent=new WebIntent(ApplicationManager.getContext());
                        intent.setTagUrl(bean.getDetailUrl());
                        MiscUtils.startNewTask(intent);
                    }
                });
            }else {
                holder.getView(R.id.typeTitle).setVisibility(ImageView.VISIBLE);
            }
        }
    }
}
