/*
 * Binds one shopping-guide list row from a HomeGuideListBean: a 108dp thumbnail, a title, either a
 * price row or a subtitle, author, view and favourite counts, a channel name and, on the home
 * page, a category label. getView inflates the row once and caches its child views in a
 * GuideViewHolder stored as the view's tag, so recycled rows skip the lookups. Every later call
 * rewrites the fields from the bean. Because rows are reused, each branch sets both the shown and
 * hidden state of the views it touches. The image options are built on first use and then shared
 * by all rows of this provider.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

public class HomeGuideViewProvider implements ItemProvider {
    /**
     * Built lazily on the first non-null item and reused afterwards, so every thumbnail request
     * carries the same square size, placeholder and error drawable.
     */
    ImageRequestOptions imageOptions;
    /**
     * Thumbnail edge in pixels, converted once from 108dp when the provider is created.
     */
    int imageSize = MiscUtils.dpToPx(108.0F);

    /**
     * Caches the row's child views so a recycled row does not repeat findViewById; there is one
     * instance per inflated row, kept in the row's tag.
     */
    class GuideViewHolder {
        RelativeLayout topicInfoLayout;
        ImageView rootImage;
        TextView typeTitle;
        TextView titleTxt;
        TextView subTitle;
        TextView firstBrowseTxt;
        TextView repliesTxt;
        TextView postTimeTxt;
        View spaceView;
        TextView freeShippTxt;
        TextView priceTxt;
        TextView channelTxt;
        View priceRoot;
    }

    @Override
    public int getViewType() {
        // Every item served by this provider reports the same view type, 1.
        return 1;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int viewType, Object data) {
        GuideViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so the row is inflated and the
        // holder filled. Otherwise the holder saved in the tag is reused, so a recycled view must
        // have been built by this method.
        if (convertView == null) {
            viewHolder = new GuideViewHolder();
            convertView = inflater.inflate(R.layout.nspecial_tab_viewprovider, null);

            viewHolder.topicInfoLayout = (RelativeLayout) convertView.findViewById(R.id.re_topic_info_list);
            viewHolder.rootImage = (ImageView) convertView.findViewById(R.id.rootImage);
            viewHolder.typeTitle = (TextView) convertView.findViewById(R.id.typeTitle);
            viewHolder.titleTxt = (TextView) convertView.findViewById(R.id.titleTxt);
            viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
            viewHolder.firstBrowseTxt = (TextView) convertView.findViewById(R.id.group_topic_first_browse);
            viewHolder.repliesTxt = (TextView) convertView.findViewById(R.id.group_topic_replies);
            viewHolder.postTimeTxt = (TextView) convertView.findViewById(R.id.group_topic_post_time);

            viewHolder.spaceView = convertView.findViewById(R.id.spaceIV);
            viewHolder.freeShippTxt = (TextView) convertView.findViewById(R.id.freeShippTxt);
            viewHolder.channelTxt = (TextView) convertView.findViewById(R.id.product_channel_txt);
            viewHolder.priceTxt = (TextView) convertView.findViewById(R.id.productPriceTxt);
            viewHolder.priceRoot = convertView.findViewById(R.id.priceRoot);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GuideViewHolder) convertView.getTag();
        }
        // With null data the row is returned as inflated or recycled, with no field changed.
        if (data != null) {
            viewHolder.spaceView.setVisibility(View.VISIBLE);
            HomeGuideListBean infomationBean = (HomeGuideListBean) data;
            if (imageOptions == null) {
                ImageRequestOptions.ImageSize imageSize1 = new ImageRequestOptions.ImageSize(imageSize, imageSize);
                imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setSize(imageSize1).placeholder(R.drawable.forum_icon_dayima).error(R.drawable.comm_icon_pic_groupbanner).build();
            }
            GlideImageLoader.load(viewHolder.rootImage, infomationBean.pic, imageOptions, null);
            viewHolder.titleTxt.setText(infomationBean.title);
            // Items with prod_type "4", or prod_type "1" with category_id "4", show the price row
            // instead of the subtitle. For example, prod_type "1" with category_id "2" takes the
            // subtitle branch.
            if (("1".equals(infomationBean.prod_type) && "4".equals(infomationBean.category_id)) || "4".equals(infomationBean.prod_type)) {
                viewHolder.priceRoot.setVisibility(View.VISIBLE);
                viewHolder.subTitle.setVisibility(View.GONE);
                // With a positive freeFlag, the subtitle text goes to the free-shipping label and
                // the price is blanked. Otherwise the subtitle text becomes the price and the
                // label is hidden.
                if (infomationBean.freeFlag > 0) {
                    viewHolder.freeShippTxt.setVisibility(View.VISIBLE);
                    viewHolder.priceTxt.setText("");
                    viewHolder.freeShippTxt.setText(infomationBean.subTitle);
                } else {
                    viewHolder.freeShippTxt.setVisibility(View.GONE);
                    viewHolder.priceTxt.setText(infomationBean.subTitle);
                }

            } else {
                viewHolder.priceRoot.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(infomationBean.subTitle)) {
                    viewHolder.subTitle.setVisibility(View.VISIBLE);
                    viewHolder.subTitle.setText(infomationBean.subTitle);
                } else {
                    viewHolder.subTitle.setVisibility(View.GONE);
                }
            }
            // This hides typeTitle, but the isHomePage check below sets its visibility again, so
            // that later check decides whether the label shows.
            if (infomationBean.isSeatch) {
                viewHolder.typeTitle.setVisibility(View.GONE);
                viewHolder.topicInfoLayout.setVisibility(View.GONE);
            } else {
                viewHolder.topicInfoLayout.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(infomationBean.author)) {
                viewHolder.firstBrowseTxt.setVisibility(View.VISIBLE);
                viewHolder.firstBrowseTxt.setText(infomationBean.author);
            } else {
                viewHolder.firstBrowseTxt.setVisibility(View.GONE);
            }
            // Missing counts show as "0" rather than leaving a recycled row's old number.
            if (!TextUtils.isEmpty(infomationBean.sawNum)) {
                viewHolder.repliesTxt.setText(infomationBean.sawNum);
            } else {
                viewHolder.repliesTxt.setText("0");
            }
            if (!TextUtils.isEmpty(infomationBean.favourCount)) {
                viewHolder.postTimeTxt.setText(infomationBean.favourCount);
            } else {
                viewHolder.postTimeTxt.setText("0");
            }
            // Cleared explicitly so a recycled row never keeps another item's channel.
            if (!TextUtils.isEmpty(infomationBean.channelName)) {
                viewHolder.channelTxt.setText(infomationBean.channelName);
            } else {
                viewHolder.channelTxt.setText("");
            }

            // Runs last, so it overrides the visibility chosen for typeTitle in the search branch
            // above.
            if(infomationBean.isHomePage){
                viewHolder.typeTitle.setVisibility(View.VISIBLE);
                bindTypeTitle(viewHolder, infomationBean);
            }else{
                viewHolder.typeTitle.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * Maps prod_type, and for type "1" also category_id, to a fixed label. Type "2" gives the same
     * label as type "1" with category "1", and type "4" the same as type "1" with category "4".
     * Type "1" with a category other than "1" to "4" sets no text, so the view keeps whatever it
     * showed before. Any other type clears the label.
     */
    private void bindTypeTitle(GuideViewHolder viewHolder, HomeGuideListBean infomationBean) {
        String typeValue = infomationBean.prod_type;
        String typeSubValue = infomationBean.category_id;

        if("1".equals(typeValue)){
            if("1".equals(typeSubValue)){
                viewHolder.typeTitle.setText("囤货攻略");
            } else if("2".equals(typeSubValue)) {
                viewHolder.typeTitle.setText("试用");
            } else if("3".equals(typeSubValue)){
                viewHolder.typeTitle.setText("妈妈经验");
            }else if("4".equals(typeSubValue)){
                viewHolder.typeTitle.setText("商品");
            }
        }else if("2".equals(typeValue)){
            viewHolder.typeTitle.setText("囤货攻略");
        } else if("3".equals(typeValue)){
            viewHolder.typeTitle.setText("广告");
        }else if("4".equals(typeValue)){
            viewHolder.typeTitle.setText("商品");
        } else {
            viewHolder.typeTitle.setText("");
        }

    }
}
