/*
 * Binds state-type-2 rows of the shop mall trial list, and one delegate serves two bean types that
 * share one layout. A ProductTryBean shows the ll_ container and hides ll_old, filling a
 * ProductTryGoodHolder with a red-tinted quota line, title, subtitle, price and image. A
 * HomeGuideListBean reverses the two containers and fills the guide views directly by id: image,
 * stage label, subtitle, type title, view count and title. Both branches share one lazily built
 * Glide config, so whichever branch runs first decides its placeholder image.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.producttry.ProductTryGoodHolder;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.newshopmall.ProductTryBean;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

/**
 * 商城新品试用列表
 */

public class NSpecialTryViewDelegate implements IRecycleItemView<IBaseBean> {

    /**
     * Created by whichever branch binds first and reused after that, whatever the bean type.
     */
    GlideLoadConfig config;
    /**
     * Side length in pixels of the square image override used by both branches.
     */
    int imgWidth = Misc.dip2px(108);

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_try_product_providers;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        return item.getStateType() == 2;

    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {
        // The instanceof test already rejects null, so the explicit null check changes nothing.
        if (iBaseBean != null && iBaseBean instanceof ProductTryBean) {
            // The layout holds both containers, so each branch has to set both visibilities to
            // undo whatever a recycled view last showed.
            holder.getView(R.id.ll_old).setVisibility(View.GONE);
            holder.getView(R.id.ll_).setVisibility(View.VISIBLE);
            final ProductTryBean productTryBean = (ProductTryBean) iBaseBean;
            ProductTryGoodHolder myHolder = ProductTryGoodHolder.load(holder);

            // The quota count is formatted into a string resource, and the span below colors part
            // of that result.
            String numberLimite = Misc.getResources().getString(R.string.product_try_number_limit, productTryBean.getExpNum());
            SpannableString spannableString = new SpannableString(numberLimite);
            // The ClickableSpan is used only for its updateDrawState hook, which recolors the
            // text; its onClick does nothing.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Opaque ARGB red, set as the paint color for the spanned characters only.
                    int red = 0xffff5252;
                    ds.setColor(red);
                }
            }, 2, numberLimite.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            myHolder.numberTv.setText(spannableString);
            myHolder.titleTv.setText(productTryBean.getTitle());
            myHolder.subTitleTv.setText(productTryBean.getSubTitle());
            myHolder.priceTv.setText(productTryBean.getPrice());
            // Builds the shared config only if neither branch has built it yet.
            if (config == null) {
                GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth, imgWidth);
                config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setSize(overrideSize)
                        .setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner)
                        .setErrorResId(R.drawable.comm_icon_pic_groupbanner)
                        .build();
            }
            GlideUtils.loadStringRes(myHolder.iconIv, productTryBean.getImagePath(), config, null);

            // Only the bean at position 0 hides the type title with INVISIBLE, which keeps its
            // space, and only it gets the click listener that opens its detail URL.
            if (productTryBean.position == 0) {
                holder.getView(R.id.typeTitle).setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebIntent intent = new WebIntent(ApplicationManager.getContext());
                        intent.setTagUrl(productTryBean.getDetailUrl());
                        Misc.startActivity(intent);
                    }
                });
            } else {
                holder.getView(R.id.typeTitle).setVisibility(View.VISIBLE);
            }

        } else if (iBaseBean != null && iBaseBean instanceof HomeGuideListBean) {
            HomeGuideListBean listBean = (HomeGuideListBean) iBaseBean;
            // INVISIBLE keeps the space of the trial container while the old-style guide container
            // is shown.
            holder.getView(R.id.ll_).setVisibility(View.INVISIBLE);
            holder.getView(R.id.ll_old).setVisibility(View.VISIBLE);
            if (config == null) {
                GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth, imgWidth);
                config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setSize(overrideSize)
                        .setPlaceHolderResId(R.drawable.forum_icon_dayima)
                        .setErrorResId(R.drawable.comm_icon_pic_groupbanner)
                        .build();
            }
            GlideUtils.loadStringRes((ImageView) holder.getView(R.id.rootImage), listBean.pic, config, null);


            // An empty or null stage hides the label; the three known stage values each set their
            // own text and color.
            if (!TextUtils.isEmpty(listBean.stage)) {
                ((TextView) holder.getView(R.id.titleType2)).setVisibility(View.VISIBLE);

                // A non-empty stage that matches none of the three values leaves the label visible
                // with whatever text and color it already had.
                if (listBean.stage.equals("进行中")) {
                    ((TextView) holder.getView(R.id.titleType2)).setTextColor(0xffff5858);
                    ((TextView) holder.getView(R.id.titleType2)).setText("进行中");
                } else if (listBean.stage.equals("已结束")) {
                    ((TextView) holder.getView(R.id.titleType2)).setTextColor(0xff999999);
                    ((TextView) holder.getView(R.id.titleType2)).setText("已结束");
                } else if (listBean.stage.equals("未开始")) {
                    ((TextView) holder.getView(R.id.titleType2)).setTextColor(0xff666666);
                    ((TextView) holder.getView(R.id.titleType2)).setText("未开始");
                }
            } else {
                ((TextView) holder.getView(R.id.titleType2)).setVisibility(View.INVISIBLE);
            }

            // A missing subtitle is written as an empty string, so text from a recycled row does
            // not stay behind.
            if (!TextUtils.isEmpty(listBean.subTitle)) {
                ((TextView) holder.getView(R.id.subTitle)).setText(listBean.subTitle + "");
            } else {
                ((TextView) holder.getView(R.id.subTitle)).setText("");
            }
            // The author view is hidden with GONE in both branches; the non-empty branch still
            // writes the author text into it.
            if (!TextUtils.isEmpty(listBean.author)) {
                ((TextView) holder.getView(R.id.group_topic_first_browse2)).setVisibility(View.GONE);
                ((TextView) holder.getView(R.id.group_topic_first_browse2)).setText(listBean.author + "");
            } else {
                ((TextView) holder.getView(R.id.group_topic_first_browse2)).setVisibility(View.GONE);
            }

            // Here the type title follows the bean's isHomePage flag instead of its position.
            if (listBean.isHomePage) {
                holder.getView(R.id.typeTitle).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.typeTitle).setVisibility(View.INVISIBLE);
            }
            // A missing view count is shown as "0" instead of being left blank.
            if (!TextUtils.isEmpty(listBean.sawNum)) {
                ((TextView) holder.getView(R.id.txtNum2)).setText(listBean.sawNum + "");
            } else {
                ((TextView) holder.getView(R.id.txtNum2)).setText("0");
            }

            // A missing title removes the title view with GONE so it takes no layout space.
            if( !TextUtils.isEmpty(listBean.title)){
                ((TextView) holder.getView(R.id.titleTxt)).setVisibility(View.VISIBLE);
                ((TextView) holder.getView(R.id.titleTxt)).setText(listBean.title);
            }else{
                ((TextView) holder.getView(R.id.titleTxt)).setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
