/*
 * Binds a shopping-guide list entry from a HomeGuideListBean: a square thumbnail, the title,
 * either a price block or a subtitle, an author and channel line, and an optional type label.
 * prod_type, category_id, freeFlag, author, channelName, isSeatch and isHomePage decide which
 * texts appear. Most branches write every text they cover, so a recycled row does not keep stale
 * values. setType turns the prod_type and category_id pair into the label text.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

public class NSpecialTabViewDelegate implements IRecycleItemView<IBaseBean> {

    GlideLoadConfig config;
    /**
     * Thumbnail edge in pixels, converted from 108dp, used for both sides of the decode size.
     */
    int imgWidth = Misc.dip2px(108);

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_tab_viewprovider;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        // Claims items whose state type is 1.
        return item.getStateType() == 1;
    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {
        if (iBaseBean != null && iBaseBean instanceof HomeGuideListBean) {
            HomeGuideListBean listBean = (HomeGuideListBean) iBaseBean;
            // Built once on the first bind and reused for every later row.
            if (config == null) {
                GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth, imgWidth);
                config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setSize(overrideSize)
                        .setPlaceHolderResId(R.drawable.forum_icon_dayima)
                        .setErrorResId(R.drawable.comm_icon_pic_groupbanner)
                        .build();
            }
            GlideUtils.loadStringRes((ImageView) holder.getView(R.id.rootImage), listBean.pic, config, null);
            ((TextView) holder.getView(R.id.titleTxt)).setText(listBean.title);
            // The price block is shown for goods, meaning prod_type "1" with category "4", or
            // prod_type "4"; for example, prod_type "1" with category "2" goes to the subtitle
            // branch instead.
            if (("1".equals(listBean.prod_type) && "4".equals(listBean.category_id)) || "4".equals(listBean.prod_type)) {
                holder.getView(R.id.priceRoot).setVisibility(View.VISIBLE);
                ((TextView) holder.getView(R.id.subTitle)).setText("");
                // A positive freeFlag moves subTitle into the free-shipping text and blanks the
                // price, while zero or a negative value shows subTitle as the price and hides the
                // free-shipping text.
                if (listBean.freeFlag > 0) {
                    ((TextView) holder.getView(R.id.productPriceTxt)).setText("");
                    ((TextView) holder.getView(R.id.freeShippTxt)).setVisibility(View.VISIBLE);
                    ((TextView) holder.getView(R.id.freeShippTxt)).setText(listBean.subTitle);
                } else {
                    ((TextView) holder.getView(R.id.productPriceTxt)).setText(listBean.subTitle);
                    ((TextView) holder.getView(R.id.freeShippTxt)).setVisibility(View.GONE);
                }
            } else {
                // Non-goods entries hide the price block and show the subtitle, writing an empty
                // string when there is none.
                holder.getView(R.id.priceRoot).setVisibility(View.GONE);
                if (!TextUtils.isEmpty(listBean.subTitle)) {
                    ((TextView) holder.getView(R.id.subTitle)).setText(listBean.subTitle);
                } else {
                    ((TextView) holder.getView(R.id.subTitle)).setText("");
                }
            }
            // Search rows hide the type label and the topic info block; the label's visibility is
            // set again by the isHomePage check below, so only the topic info change carries
            // through.
            boolean isSearch = listBean.isSeatch;
            if (isSearch) {
                holder.getView(R.id.typeTitle).setVisibility(View.GONE);
                holder.getView(R.id.re_topic_info_list).setVisibility(View.GONE);
            }
            // With an author, the channel goes in the first channel view next to the author;
            // without one, the author view is hidden and the channel moves to the second view. In
            // both cases the unused channel view is blanked.
            if (!TextUtils.isEmpty(listBean.author)) {
                ((TextView) holder.getView(R.id.group_topic_first_browse)).setVisibility(View.VISIBLE);
                ((TextView) holder.getView(R.id.group_topic_first_browse)).setText(listBean.author);
                ((TextView) holder.getView(R.id.product_channel_txt2)).setText("");
                if (!TextUtils.isEmpty(listBean.channelName)) {
                    ((TextView) holder.getView(R.id.product_channel_txt)).setText(listBean.channelName);
                } else {
                    ((TextView) holder.getView(R.id.product_channel_txt)).setText("");
                }
            } else {
                ((TextView) holder.getView(R.id.group_topic_first_browse)).setVisibility(View.GONE);
                ((TextView) holder.getView(R.id.product_channel_txt)).setText("");
                if (!TextUtils.isEmpty(listBean.channelName)) {
                    ((TextView) holder.getView(R.id.product_channel_txt2)).setText(listBean.channelName);
                } else {
                    ((TextView) holder.getView(R.id.product_channel_txt2)).setText("");
                }
            }
            // This check runs last, so it alone decides whether the type label is visible, even
            // for search rows.
            if (listBean.isHomePage) {
                holder.getView(R.id.typeTitle).setVisibility(View.VISIBLE);
                setType(holder, listBean);
            } else {
                holder.getView(R.id.typeTitle).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateView(RecycleViewHolder viewHolder) {

    }

    /**
     * Sets the label from prod_type and, for prod_type "1", from category_id "1" to "4"; prod_type
     * "2", "3" and "4" have fixed labels, and any other prod_type blanks the label. Category "1"
     * and prod_type "2" share the same text, as do category "4" and prod_type "4".
     */
    private void setType(RecycleViewHolder holder, HomeGuideListBean listBean) {
        String prod_type = listBean.prod_type;
        String category_id = listBean.category_id;
        if ("1".equals(prod_type)) {
            if ("1".equals(category_id)) {
                ((TextView) holder.getView(R.id.typeTitle)).setText("攻略");
            } else if ("2".equals(category_id)) {
                ((TextView) holder.getView(R.id.typeTitle)).setText("试用");
            } else if ("3".equals(category_id)) {
                ((TextView) holder.getView(R.id.typeTitle)).setText("妈妈经验");
            } else if ("4".equals(category_id)) {
                ((TextView) holder.getView(R.id.typeTitle)).setText("商品");
            }
        } else if ("2".equals(prod_type)) {
            ((TextView) holder.getView(R.id.typeTitle)).setText("攻略");
        } else if ("3".equals(prod_type)) {
            ((TextView) holder.getView(R.id.typeTitle)).setText("广告");
        } else if ("4".equals(prod_type)) {
            ((TextView) holder.getView(R.id.typeTitle)).setText("商品");
        } else {
            ((TextView) holder.getView(R.id.typeTitle)).setText("");
        }
    }

}
