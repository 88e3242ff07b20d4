/*
 * Binds list items whose state type is 2 as trial rows, using one of two layouts chosen by the
 * item's class. A ProductTryBean fills the ll_ layout through a TopicViewHolder with a partly
 * colored quota line, a price and an image. A HomeGuideListBean fills the ll_old layout with a
 * stage, subtitle, view count and title. Each branch hides the other layout, so a reused holder
 * does not show both. Items of any other class are left untouched, and one lazily built set of
 * image options serves both branches.
 */
package com.obnolio.ubaby.views.tabs.shopping.providers;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.producttry.TopicViewHolder;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.newshopmall.ProductTryBean;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;
import com.obnolio.ubaby.views.tabs.shopping.adapter.VideoPlaybackItem;

public class TryProductProvider implements ItemDelegate {
    ImageRequestOptions glideOptions;
    /**
     * Thumbnail side in pixels, a 108dp square.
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
        return R.layout.nspecial_try_product_providers;
    }

    public boolean matchesState(VideoPlaybackItem item, int position) {
        return item.getStateType() == 2;
    }

    public void bindItem(RecyclerViewHolder holder, VideoPlaybackItem item, int position) {
        if (item == null) {
            return;
        }
        if(item instanceof ProductTryBean){
            holder.getView(R.id.ll_old).setVisibility(View.GONE);
            holder.getView(R.id.ll_).setVisibility(View.VISIBLE);
            final ProductTryBean product = (ProductTryBean) item;
            TopicViewHolder topic=TopicViewHolder.from(holder);
            String status = MiscUtils.getResources2().getString(R.string.product_try_number_limit, product.getExpNum());
            SpannableString spanText = new SpannableString(status);
            // The span only recolors text. It covers index 2 up to, but not including, the last
            // character, so a 10-character string colors indices 2 to 8. The string must be at
            // least 3 characters long, since setSpan rejects an end before the start.
            spanText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                }
    
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(0xFFFF5252);
                }
            }, 2, status.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            topic.groupTopicFirstBrowseText.setText(spanText);
            topic.titleText.setText(product.getTitle());
            topic.subTitleText.setText(product.getSubTitle());
            topic.txtNumText.setText(product.getPrice());
    
            // Shared with the HomeGuideListBean branch, so whichever item type binds first fixes
            // the placeholder that both use.
            if (glideOptions == null) {
                ImageRequestOptions.ImageSize size = new ImageRequestOptions.ImageSize(imageSize, imageSize);
                glideOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                        .setSize(size)
                        .placeholder(R.drawable.comm_icon_pic_groupbanner)
                        .error(R.drawable.comm_icon_pic_groupbanner)
                        .build();
            }
            GlideImageLoader.load(topic.rootImage, product.getImagePath(), glideOptions, null);
			// Checks the bean's own position field, not the adapter position argument. Only at 0
			// is a click listener installed; it opens the detail URL in a WebIntent started as a
			// new task.
			if(product.position == 0){
				holder.getView(R.id.typeTitle).setVisibility(View.INVISIBLE);
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						WebIntent webIntent = new WebIntent(ApplicationManager.getContext());
						webIntent.setTagUrl(product.getDetailUrl());
						MiscUtils.startNewTask(webIntent);
					}
				});
			}else{
				holder.getView(R.id.typeTitle).setVisibility(View.VISIBLE);
			}
        }else if(item instanceof HomeGuideListBean){
			HomeGuideListBean bean=(HomeGuideListBean)item;
			// INVISIBLE rather than GONE, so the unused layout still takes up its space.
			holder.getView(R.id.ll_).setVisibility(View.INVISIBLE);
        	holder.getView(R.id.ll_old).setVisibility(View.VISIBLE);
						
			if (glideOptions == null) {
				ImageRequestOptions.ImageSize size = new ImageRequestOptions.ImageSize(imageSize, imageSize);
				glideOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
						.setSize(size)
						.placeholder(R.drawable.forum_icon_dayima)
						.error(R.drawable.comm_icon_pic_groupbanner)
						.build();
			}
			GlideImageLoader.load((ImageView) holder.getView(R.id.rootImage), bean.pic, glideOptions, null);
			if (!TextUtils.isEmpty(bean.stage)) {
				((TextView) holder.getView(R.id.titleType2)).setVisibility(View.VISIBLE);
				
				// Only these three stage values set text and color. Any other non-empty stage
				// shows the view with whatever text and color it last held.
				if (bean.stage.equals("进行中")) {
					((TextView) holder.getView(R.id.titleType2)).setTextColor(0xFFFF5858);
					((TextView) holder.getView(R.id.titleType2)).setText("进行中");
				} else if (bean.stage.equals("已结束")) {
					((TextView) holder.getView(R.id.titleType2)).setTextColor(0xFF999999);
					((TextView) holder.getView(R.id.titleType2)).setText("已结束");
				} else if (bean.stage.equals("未开始")) {
					((TextView) holder.getView(R.id.titleType2)).setTextColor(0xFF666666);
					((TextView) holder.getView(R.id.titleType2)).setText("未开始");
				}
			} else {
				((TextView) holder.getView(R.id.titleType2)).setVisibility(View.INVISIBLE);
				
			}
			if (!TextUtils.isEmpty(bean.subTitle)) {
				((TextView) holder.getView(R.id.subTitle)).setText(bean.subTitle);
			} else {
				((TextView) holder.getView(R.id.subTitle)).setText("");
			}
			// The author view ends hidden in both branches; when there is an author, its text is
			// still set.
			if (!TextUtils.isEmpty(bean.author)){
				((TextView) holder.getView(R.id.group_topic_first_browse2)).setVisibility(View.GONE);
				((TextView) holder.getView(R.id.group_topic_first_browse2)).setText(bean.author);
			}else 
				((TextView) holder.getView(R.id.group_topic_first_browse2)).setVisibility(View.GONE);
			if (bean.isHomePage) {
				holder.getView(R.id.typeTitle).setVisibility(View.VISIBLE);
			} else {
				holder.getView(R.id.typeTitle).setVisibility(View.INVISIBLE);
			}
			// An empty or null view count shows "0".
			if (!TextUtils.isEmpty(bean.sawNum)) {
				((TextView) holder.getView(R.id.txtNum2)).setText(bean.sawNum);
			} else {
				((TextView) holder.getView(R.id.txtNum2)).setText("0");
			}
			// Without a title, the title view is removed entirely.
			if (!TextUtils.isEmpty(bean.title)) {
				((TextView) holder.getView(R.id.titleTxt)).setVisibility(View.VISIBLE);
				((TextView) holder.getView(R.id.titleTxt)).setText(bean.title);
			} else {
				((TextView) holder.getView(R.id.titleTxt)).setVisibility(View.GONE);
				
			}
		}
    }
}
