/*
 * Binds one recycler row for items whose state type is 66, read as an AdvertListModel: a square,
 * auto-scrolling banner of the model's adverts, several text fields, an optional tag view and an
 * optional evaluation button. The list adapter calls isForViewType to pick this delegate and then
 * convert, which hands the item on to bindDescribable.
 */
package com.obnolio.ubaby.activity.userservice.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.model.AdvertListModel;
import com.obnolio.ubaby.activity.userservice.views.AdvertBannerView;
import com.obnolio.ubaby.views.banner.ScrollBannerView;
import com.obnolio.ubaby.views.banner.holder.BannerViewHolder;
import com.obnolio.ubaby.views.banner.holder.ViewHolderCreator;

import org.greenrobot.eventbus.EventBus;

/**
 * 产品描述
 */
public class DescribableProductDelegate implements ItemDelegate {

    /**
     * Read once, when the delegate is constructed, and used for both sides of the banner, so on a
     * 1080-pixel-wide screen the banner is 1080 × 1080.
     */
    private int squareSize = MiscUtils.getScreenWidth();

    @Override
    public void convert(RecyclerViewHolder holder, Object item, int position) {
        bindDescribable(holder, (ViewStateProvider) item, position);
    }

    /**
     * The item must be a non-null ViewStateProvider: any other type fails in the cast, and null
     * fails when getStateType is called.
     */
    @Override
    public boolean isForViewType(Object item, int position) {
        return matchesDescribableType((ViewStateProvider) item, position);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.member_mall_product_descriable_layout;
    }

    public boolean matchesDescribableType(ViewStateProvider item, int position) {
        return item.getStateType() == 66;
    }

    /**
     * Items that pass the type-66 check must also be AdvertListModel instances, or the cast below
     * throws ClassCastException.
     */
    public void bindDescribable(RecyclerViewHolder holder, ViewStateProvider item, int position) {
        AdvertListModel model = (AdvertListModel) item;
        ScrollBannerView scrollBannerView = (ScrollBannerView) holder.getView(R.id.my_banner);
        // The layout params are replaced on every bind, so a recycled row is made square again
        // whatever size it had before.
        scrollBannerView.setLayoutParams(new LinearLayout.LayoutParams(squareSize, squareSize));
        scrollBannerView.setIndicatorVisible(true);
        scrollBannerView.setDelayedTime(6000);
        // setPages runs on every bind, so a recycled row is given this model's adverts, each page
        // backed by a new AdvertBannerView holder.
        scrollBannerView.setPages(model.adverts, new ViewHolderCreator() {
            @Override
            public BannerViewHolder createHolder() {
                return createBanner();
            }

            public AdvertBannerView createBanner() {
                return new AdvertBannerView();
            }
        });

        holder.itemView.setTag(position);
        ((TextView) holder.getView(R.id.productTitleTxt)).setText(model.imageUrl);
        ((TextView) holder.getView(R.id.productPriceTxt)).setText(model.description);
        // Both branches set visibility because a recycled row keeps whatever state the last bind
        // left. A null or empty tag hides the view with GONE, so it takes no space; any other tag
        // shows it with the tag text.
        if (TextUtils.isEmpty(model.tag)) {
            ((TextView) holder.getView(R.id.productVipPriceTxt)).setVisibility(View.GONE);
        } else {
            ((TextView) holder.getView(R.id.productVipPriceTxt)).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.productVipPriceTxt)).setText(model.tag);
        }
        ((TextView) holder.getView(R.id.productNormalPriceTxt)).setText(model.linkUrl);

        // A positive sortOrder is shown as the review count, so 12 gives "12条用户评价". A tap on the
        // button posts the plain string "vipProductEvaluation" on the default EventBus. Zero or a
        // negative value hides the button.
        if (model.sortOrder > 0) {
            holder.getView(R.id.evaluationBtn).setVisibility(View.VISIBLE);
            holder.getView(R.id.evaluationBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post("vipProductEvaluation");
                }
            });
            ((TextView) holder.getView(R.id.evaluationNumTxt)).setText(String.format("%1s条用户评价", model.sortOrder));
        } else {
            holder.getView(R.id.evaluationBtn).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing, because all binding is done in convert.
     */
    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }
}
