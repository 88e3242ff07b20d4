/*
 * Binds rows whose state type is 2, which can hold either of two bean kinds in one layout. A
 * ProductTryBean fills the ll_ block through a ProductTryGoodHolder, while a HomeGuideListBean
 * fills the ll_old block directly on the holder's views. Each branch first hides the other block,
 * because a recycled row may last have shown the other kind. Both branches share one lazily built
 * 108dp square GlideLoadConfig, so whichever branch binds first decides its placeholder drawable
 * and the other reuses it. Any other bean type leaves the row unchanged.
 */
package com.obnolio.ubaby.views.tabs.shopping.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.obnolio.ubaby.views.tabs.shopping.adapters.BaseListVideoBean;

public class NSpecialVideoTryViewDelegate implements IRecycleItemView<BaseListVideoBean> {

    /**
     * Side of the square thumbnail in pixels, shared by both bean branches.
     */
    int imgWidth = Misc.dip2px(108);
    GlideLoadConfig config;

    @Override
    public int getItemViewLayoutId() {

        return R.layout.nspecial_try_product_providers;
    }

    @Override
    public boolean isForViewType(BaseListVideoBean item, int position) {
        return item.getStateType() == 2;
    }

    @Override
    public void convert(RecycleViewHolder holder, BaseListVideoBean iBaseBean, int position) {
        if (iBaseBean != null && iBaseBean instanceof ProductTryBean) {
            holder.getView(R.id.ll_old).setVisibility(View.GONE);
            holder.getView(R.id.ll_).setVisibility(View.VISIBLE);
            final ProductTryBean productTryBean = (ProductTryBean) iBaseBean;
            ProductTryGoodHolder myHolder = ProductTryGoodHolder.load(holder);
            // The limit text is formatted from a string resource, using the trial's expected count
            // as its argument.
            String numberLimite = Misc.getResources().getString(R.string.product_try_number_limit,productTryBean.getExpNum());
            SpannableString spannableString = new SpannableString(numberLimite);
            // The span colours the text from index 2 up to, but not including, the last character;
            // for a 6-character string that is indices 2 to 4. The string needs at least 3
            // characters, because otherwise the end falls before the start and setSpan throws.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState( TextPaint ds) {
                    int red = 0xFFFF5252;
                    ds.setColor(red);
                }
            }, 2, numberLimite.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            myHolder.numberTv.setText(spannableString);
            myHolder.titleTv.setText(productTryBean.getTitle());
            myHolder.subTitleTv.setText(productTryBean.getSubTitle());
            myHolder.priceTv.setText(productTryBean.getPrice());

            if(config==null){
                GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth, imgWidth);
                config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setSize(overrideSize)
                        .setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner)
                        .setErrorResId(R.drawable.comm_icon_pic_groupbanner).build();
            }

            GlideUtils.loadStringRes(myHolder.iconIv, productTryBean.getImagePath(), config,null);

            // The bean's own position field decides this, not the adapter position argument. Only
            // at 0 is the type label hidden and a click listener set that opens the detail URL in
            // a web screen.
            if(productTryBean.position==0){
                holder.getView(R.id.typeTitle).setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebIntent intent = new WebIntent(ApplicationManager.getContext());
                        intent.setTagUrl(productTryBean.getDetailUrl());
                        Misc.startActivity(intent);
                    }
                });
            }else{
                holder.getView(R.id.typeTitle).setVisibility(View.VISIBLE);
            }
        }else if(iBaseBean != null && iBaseBean instanceof HomeGuideListBean){

            HomeGuideListBean listBean = (HomeGuideListBean) iBaseBean;

            // INVISIBLE keeps the ll_ block's space in the layout, unlike the GONE used in the
            // other branch.
            holder.getView(R.id.ll_).setVisibility(View.INVISIBLE);
            holder.getView(R.id.ll_old).setVisibility(View.VISIBLE);

            if(config==null){
                GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth, imgWidth);
                config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setSize(overrideSize)
                        .setPlaceHolderResId(R.drawable.forum_icon_dayima)
                        .setErrorResId(R.drawable.comm_icon_pic_groupbanner).build();
            }

            GlideUtils.loadStringRes((ImageView) holder.getView(R.id.rootImage), listBean.pic, config,null);

            // A non-empty stage shows the label. Only the three known stage strings set its text
            // and colour; any other value keeps whatever the recycled view last showed.
            if(!TextUtils.isEmpty(listBean.stage)){
                ((TextView) holder.getView(R.id.titleType2)).setVisibility(View.VISIBLE);
                if("进行中".equals(listBean.stage)){
                    ((TextView) holder.getView(R.id.titleType2)).setTextColor(0xffff5858);
                    ((TextView) holder.getView(R.id.titleType2)).setText("进行中");
                }else if("已结束".equals(listBean.stage)){
                    ((TextView) holder.getView(R.id.titleType2)).setTextColor(0xff999999);
                    ((TextView) holder.getView(R.id.titleType2)).setText("已结束");
                }else if("未开始".equals(listBean.stage)){
                    ((TextView) holder.getView(R.id.titleType2)).setTextColor(0xff666666);
                    ((TextView) holder.getView(R.id.titleType2)).setText("未开始");
                }
            }else{
                ((TextView) holder.getView(R.id.titleType2)).setVisibility(View.INVISIBLE);
            }

            // An empty subtitle is written as an empty string, so a recycled row does not keep an
            // earlier one.
            if(!TextUtils.isEmpty(listBean.subTitle)){
                ((TextView) holder.getView(R.id.subTitle)).setText(listBean.subTitle);
            }else{
                ((TextView) holder.getView(R.id.subTitle)).setText("");
            }
            // The author line stays GONE whether or not an author is present; only its text
            // changes.
            if(!TextUtils.isEmpty(listBean.author)){

                ((TextView) holder.getView(R.id.group_topic_first_browse2)).setVisibility(View.GONE);
                ((TextView) holder.getView(R.id.group_topic_first_browse2)).setText(listBean.author);

            }else{
                ((TextView) holder.getView(R.id.group_topic_first_browse2)).setVisibility(View.GONE);
            }

            // The type label is shown only for home-page items and kept INVISIBLE otherwise, so
            // the row height does not change.
            if (listBean.isHomePage) {
                holder.getView(R.id.typeTitle).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.typeTitle).setVisibility(View.INVISIBLE);
            }


            // A missing view count is shown as "0".
            if(!TextUtils.isEmpty(listBean.sawNum)){
                ((TextView) holder.getView(R.id.txtNum2)).setText(listBean.sawNum);
            }else{
                ((TextView) holder.getView(R.id.txtNum2)).setText("0");
            }

            // An empty title removes titleTxt with GONE instead of leaving a blank line.
            if(!TextUtils.isEmpty(listBean.title)){
                ((TextView) holder.getView(R.id.titleTxt)).setVisibility(View.VISIBLE);
                ((TextView) holder.getView(R.id.titleTxt)).setText(listBean.title);
            } else {
                ((TextView) holder.getView(R.id.titleTxt)).setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
