/*
 * Binds rows whose state type is 1 and whose bean is a HomeGuideListBean. Each bind sets the image
 * and title, then either a price block or a plain subtitle, then the author and channel lines,
 * then a category label. The label's text comes from setType, which runs only for home-page items.
 * One GlideLoadConfig for 108dp square images is built on the first bind and reused by later rows.
 */
package com.obnolio.ubaby.views.tabs.shopping.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;
import com.obnolio.ubaby.views.tabs.shopping.adapters.BaseListVideoBean;

public class NSpecialVieoTabViewDelegate implements IRecycleItemView<BaseListVideoBean> {

    /**
     * Side of the square thumbnail in pixels.
     */
    int imgWidth = Misc.dip2px(108);
    GlideLoadConfig config;

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_tab_viewprovider;
    }

    @Override
    public boolean isForViewType(BaseListVideoBean item, int position) {
        return item.getStateType() == 1;
    }

    @Override
    public void convert(RecycleViewHolder holder, BaseListVideoBean iBaseBean, int position) {
        if (iBaseBean != null && iBaseBean instanceof HomeGuideListBean) {
            HomeGuideListBean listBean = (HomeGuideListBean) iBaseBean;

            if (config == null) {
                GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth, imgWidth);
                config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setSize(overrideSize)
                        .setPlaceHolderResId(R.drawable.forum_icon_dayima)
                        .setErrorResId(R.drawable.comm_icon_pic_groupbanner).build();


            }
            GlideUtils.loadStringRes((ImageView) holder.getView(R.id.rootImage), listBean.pic, config, null);
            ((TextView) holder.getView(R.id.titleTxt)).setText(listBean.title);


            // Product rows are those with prod_type "4", or with prod_type "1" and category_id
            // "4". For them the subtitle field holds the price text, and the plain subtitle view
            // is blanked.
            if (("1".equals(listBean.prod_type) && "4".equals(listBean.category_id)) || "4".equals(listBean.prod_type)) {
                holder.getView(R.id.priceRoot).setVisibility(View.VISIBLE);
                ((TextView) holder.getView(R.id.subTitle)).setText("");
                // A positive freeFlag moves that text into freeShippTxt and empties the price.
                // Otherwise the text goes into productPriceTxt and freeShippTxt is hidden.
                if (listBean.freeFlag > 0) {
                    ((TextView) holder.getView(R.id.productPriceTxt)).setText("");
                    ((TextView) holder.getView(R.id.freeShippTxt)).setVisibility(View.VISIBLE);
                    ((TextView) holder.getView(R.id.freeShippTxt)).setText(listBean.subTitle);
                } else {
                    ((TextView) holder.getView(R.id.productPriceTxt)).setText(listBean.subTitle);
                    ((TextView) holder.getView(R.id.freeShippTxt)).setVisibility(View.GONE);
                }
            } else {
                holder.getView(R.id.priceRoot).setVisibility(View.GONE);
                if (!TextUtils.isEmpty(listBean.subTitle)) {
                    ((TextView) holder.getView(R.id.subTitle)).setText(listBean.subTitle);
                } else {
                    ((TextView) holder.getView(R.id.subTitle)).setText("");

                }
            }

            // Search rows hide the type label and the topic-info block. The isHomePage check below
            // runs after this, so for home-page rows it shows the type label again.
            boolean isSearch = listBean.isSeatch;
            if (isSearch) {
                holder.getView(R.id.typeTitle).setVisibility(View.GONE);
                holder.getView(R.id.re_topic_info_list).setVisibility(View.GONE);
            }

            // The channel name goes to product_channel_txt when an author is shown and to
            // product_channel_txt2 when not. The other of the two is set empty, so the name
            // appears in only one place.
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
            // Only home-page rows get a visible, filled-in type label; others hide it with GONE.
            if (listBean.isHomePage) {
                holder.getView(R.id.typeTitle).setVisibility(View.VISIBLE);
                setType(holder, listBean);
            } else {
                holder.getView(R.id.typeTitle).setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }

    /**
     * Maps prod_type, and for prod_type "1" also category_id, to a fixed label. For example,
     * prod_type "2" gets the same label as prod_type "1" with category "1", and prod_type "4" the
     * same as "1" with "4". An unknown prod_type clears the label, but prod_type "1" with a
     * category outside "1" to "4" leaves the label's text as it was.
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
