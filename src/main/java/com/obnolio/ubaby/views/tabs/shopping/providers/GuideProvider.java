/*
 * Binds list items whose state type is 1 as guide or product rows: a square thumbnail, a title, an
 * optional price block, author and channel text, and a type label. convert forwards to bindItem,
 * which ignores anything but a HomeGuideListBean. Text and visibility are set on both sides of
 * most branches so a reused holder shows no leftover state. The type label's final visibility
 * comes from the isHomePage step, which runs after the isSeatch step. bindTypeLabel turns the
 * prod_type and category_id codes into the label text.
 */
package com.obnolio.ubaby.views.tabs.shopping.providers;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;
import com.obnolio.ubaby.views.tabs.shopping.adapter.VideoPlaybackItem;

public class GuideProvider implements ItemDelegate {
    ImageRequestOptions glideOptions;
    /**
     * Thumbnail side length in pixels; images are requested as a 108dp square.
     */
    int imageSize = MiscUtils.dpToPx(108.0f);

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    @Override
    public void convert(RecyclerViewHolder holder, Object o, int i) {
        bindItem(holder, (VideoPlaybackItem) o, i);
    }

    @Override
    public boolean isForViewType(Object model, int position) {
        return matchesState((VideoPlaybackItem) model, position);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_tab_viewprovider;
    }

    public boolean matchesState(VideoPlaybackItem item, int position) {
        return item.getStateType() == 1;
    }

    public void bindItem(RecyclerViewHolder holder, VideoPlaybackItem item, int position) {
        if (item == null || !(item instanceof HomeGuideListBean)) {
            return;
        }
        HomeGuideListBean bean = (HomeGuideListBean) item;
        // Built on the first bind and reused afterwards; its placeholder differs from its error
        // image.
        if (glideOptions == null) {
            ImageRequestOptions.ImageSize size = new ImageRequestOptions.ImageSize(imageSize, imageSize);
            glideOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .setSize(size)
                    .placeholder(R.drawable.forum_icon_dayima)
                    .error(R.drawable.comm_icon_pic_groupbanner)
                    .build();
        }
        GlideImageLoader.load((ImageView) holder.getView(R.id.rootImage), bean.pic, glideOptions, null);
        ((TextView) holder.getView(R.id.titleTxt)).setText(bean.title);
        // The price block applies to prod_type "4", or to prod_type "1" with category_id "4". For
        // example, prod_type "1" with category "2" takes the else branch and shows subTitle as
        // plain text.
        if(("1".equals(bean.prod_type)&&"4".equals(bean.category_id))
                || "4".equals(bean.prod_type)) {
            holder.getView(R.id.priceRoot).setVisibility(View.VISIBLE);
        	((TextView)holder.getView(R.id.subTitle)).setText("");
        	// When freeFlag is positive, subTitle fills the free-shipping text and the price text
        	// is blanked. Otherwise subTitle becomes the price and the free-shipping view is
        	// removed.
        	if(bean.freeFlag > 0) {
        		((TextView)holder.getView(R.id.productPriceTxt)).setText("");
        		((TextView)holder.getView(R.id.freeShippTxt)).setVisibility(View.VISIBLE);
        		((TextView)holder.getView(R.id.freeShippTxt)).setText(bean.subTitle);
        	} else {
        		((TextView)holder.getView(R.id.productPriceTxt)).setText(bean.subTitle);
        		((TextView)holder.getView(R.id.freeShippTxt)).setVisibility(View.GONE);
        	}
        } else {
            holder.getView(R.id.priceRoot).setVisibility(View.GONE);
        	if (!TextUtils.isEmpty(bean.subTitle)) {
                ((TextView)holder.getView(R.id.subTitle)).setText(bean.subTitle);
            } else {
                ((TextView)holder.getView(R.id.subTitle)).setText("");
            }
        }

        // Hides the type label and the topic info row for search results. The type label's
        // visibility is then set again by the isHomePage step below.
        if(bean.isSeatch){
        	holder.getView(R.id.typeTitle).setVisibility(View.GONE);
            holder.getView(R.id.re_topic_info_list).setVisibility(View.GONE);
        }
        // The channel name moves between two slots. With an author, it goes to product_channel_txt
        // and product_channel_txt2 is cleared. Without one, the author view is removed and the
        // name goes to product_channel_txt2.
        if(!TextUtils.isEmpty(bean.author)) {
        	((TextView)holder.getView(R.id.group_topic_first_browse)).setVisibility(View.VISIBLE);
        	((TextView)holder.getView(R.id.group_topic_first_browse)).setText(bean.author);
            ((TextView)holder.getView(R.id.product_channel_txt2)).setText("");
        	if(!TextUtils.isEmpty(bean.channelName)) {
	        	((TextView)holder.getView(R.id.product_channel_txt)).setText(bean.channelName);
        	} else {
	        	((TextView)holder.getView(R.id.product_channel_txt)).setText("");
        	}
        } else {
        	((TextView)holder.getView(R.id.group_topic_first_browse)).setVisibility(View.GONE);
        	((TextView)holder.getView(R.id.product_channel_txt)).setText("");
        	if(!TextUtils.isEmpty(bean.channelName)) {
	        	((TextView)holder.getView(R.id.product_channel_txt2)).setText(bean.channelName);
        	} else {
	        	((TextView)holder.getView(R.id.product_channel_txt2)).setText("");
        	}
        }
        if (bean.isHomePage) {
        	holder.getView(R.id.typeTitle).setVisibility(View.VISIBLE);
            bindTypeLabel(holder, bean);
        } else {
        	holder.getView(R.id.typeTitle).setVisibility(View.GONE);
        }
    }

    /**
     * Sets the label from the codes alone. prod_type "1" uses category_id to choose, and any
     * prod_type other than 1 to 4 clears the label. A prod_type "1" whose category is not 1 to 4
     * leaves the current text untouched.
     */
    private void bindTypeLabel(RecyclerViewHolder holder, HomeGuideListBean bean) {
        String prodType = bean.prod_type;
        String categoryId = bean.category_id;
        if ("1".equals(prodType)) {
            if ("1".equals(categoryId)) { // 攻略
            	((TextView)holder.getView(R.id.typeTitle)).setText("攻略");
            } else if ("2".equals(categoryId)) { // 试用
            	((TextView)holder.getView(R.id.typeTitle)).setText("试用");
            } else if ("3".equals(categoryId)) { // 妈妈经验
            	((TextView)holder.getView(R.id.typeTitle)).setText("妈妈经验");
            } else if ("4".equals(categoryId)) { // 商品
            	((TextView)holder.getView(R.id.typeTitle)).setText("商品");
            }
        } else if ("2".equals(prodType)) { // 攻略
        	((TextView)holder.getView(R.id.typeTitle)).setText("攻略");
        } else if ("3".equals(prodType)) { // 广告
        	((TextView)holder.getView(R.id.typeTitle)).setText("广告");
        } else if ("4".equals(prodType)) { // 商品
        	((TextView)holder.getView(R.id.typeTitle)).setText("商品");
        } else {
        	((TextView)holder.getView(R.id.typeTitle)).setText("");
		}
    }

}
