/*
 * Binds rows of state type 2 into one layout that holds two alternative blocks, ll_ and ll_old;
 * bindView shows the block that matches the model's class and fills it. A ProductTryBean fills the
 * trial block through TopicViewHolder with a colored count line, title, subtitle, price and image,
 * and can make the row open its detail URL. A HomeGuideListBean fills the other block with image,
 * stage label, subtitle, view count and title. Both branches share one lazily built image options
 * object.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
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

public class ProductTryProvider implements ItemDelegate {

    /**
     * Square image side: 108 dp in pixels.
     */
    int imageSize = MiscUtils.dpToPx(108);
    /**
     * The options are never rebuilt, so whichever branch binds first fixes the placeholder used
     * afterwards.
     */
    ImageRequestOptions glideOptions;

    @Override
    public void convert(RecyclerViewHolder holder, Object data, int position) {
        bindView(holder,(ViewStateProvider)data, position);
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return matchesViewType((ViewStateProvider) item, position);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_try_product_providers;
    }



    public boolean matchesViewType(ViewStateProvider viewState, int position) {
        return viewState.getStateType() == 2;
    }



    public void bindView(RecyclerViewHolder holder, ViewStateProvider infoModel, int position) {
        // Null, or any other model class, leaves the holder as it was.
        if(infoModel !=null && infoModel instanceof ProductTryBean){

            // Hiding the other block first means a holder last used for a HomeGuideListBean ends
            // up showing only the trial block.
            holder.getView(R.id.ll_old).setVisibility(View.GONE);
            holder.getView(R.id.ll_).setVisibility(View.VISIBLE);
            final ProductTryBean itemBean=(ProductTryBean) infoModel;
            TopicViewHolder topicViewHolder=TopicViewHolder.from(holder);
            //-----------------赋值开始------------------------------------------
            String expNum = itemBean.getExpNum();
            // The expected-number value fills the placeholder of the product_try_number_limit
            // resource.
            String string = MiscUtils.getResources2().getString(R.string.product_try_number_limit, expNum);
            SpannableString ss = new SpannableString(string);
            // The span is used only to recolor text, and its onClick does nothing.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Paints the spanned text in this fixed opaque color.
                    ds.setColor(0xffff5252);
                }
            };
            // Colors from index 2 up to, but not including, the last character; for a 10-character
            // string that is characters 2 through 8. The formatted string must be at least 3
            // characters long, or the end index falls before the start and setSpan throws.
            ss.setSpan(clickableSpan, 2,string.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            topicViewHolder.groupTopicFirstBrowseText.setText(ss);
            topicViewHolder.titleText.setText(itemBean.getTitle());
            topicViewHolder.subTitleText.setText(itemBean.getSubTitle());
            topicViewHolder.txtNumText.setText(itemBean.getPrice());

            //----------------结束--------------------------------------------
            if(glideOptions==null){
                ImageRequestOptions.ImageSize imageSizeGlide = new ImageRequestOptions.ImageSize(imageSize,imageSize);
                glideOptions=ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setSize(imageSizeGlide).placeholder(R.drawable.comm_icon_pic_groupbanner).error(R.drawable.comm_icon_pic_groupbanner).build();
            }
            GlideImageLoader.load(topicViewHolder. rootImage,itemBean.getImagePath(),glideOptions,null);
            // Uses the bean's position field. Only the bean at 0 gets a hidden label that keeps
            // its space, plus a click handler that opens the detail URL.
            if(itemBean.position==0){
                holder.getView(R.id.typeTitle).setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebIntent webIntent = new WebIntent(ApplicationManager.getContext());
                        webIntent.setTagUrl(itemBean.getDetailUrl());
                        MiscUtils.startNewTask(webIntent);
                    }
                });
            }else{
                holder.getView(R.id.typeTitle).setVisibility(View.VISIBLE);
            }
        }else if(infoModel !=null && infoModel instanceof HomeGuideListBean){
            HomeGuideListBean itemBean=(HomeGuideListBean) infoModel;
            // INVISIBLE rather than GONE, so the trial block still takes its space in the layout.
            holder.getView(R.id.ll_).setVisibility(View.INVISIBLE);
            holder.getView(R.id.ll_old).setVisibility(View.VISIBLE);
            // When the options already exist, this branch reuses them, so this placeholder applies
            // only if this branch binds first.
            if(glideOptions==null){
                ImageRequestOptions.ImageSize imageSizeGlide = new ImageRequestOptions.ImageSize(imageSize,imageSize);
                glideOptions=ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setSize(imageSizeGlide).placeholder(R.drawable.forum_icon_dayima).error(R.drawable.comm_icon_pic_groupbanner).build();
            }
            GlideImageLoader.load((ImageView) holder.getView(R.id.rootImage),itemBean.pic,glideOptions,null);
            if(!TextUtils.isEmpty(itemBean.stage)){
                ((TextView)holder.getView(R.id.titleType2)).setVisibility(View.VISIBLE);
                // Each of the three known stage strings sets its own text and color. Any other
                // non-empty stage makes the view visible without changing its text or color.
                if(itemBean.stage.equals("进行中")){
                    ((TextView)holder.getView(R.id.titleType2)).setTextColor(0xffff5858);
                    ((TextView)holder.getView(R.id.titleType2)).setText("进行中");
                }else  if(itemBean.stage.equals("已结束")){
                    ((TextView)holder.getView(R.id.titleType2)).setTextColor(0xff999999);
                    ((TextView)holder.getView(R.id.titleType2)).setText("已结束");
                }else  if(itemBean.stage.equals("未开始")){
                    ((TextView)holder.getView(R.id.titleType2)).setTextColor(0xff666666);
                    ((TextView)holder.getView(R.id.titleType2)).setText("未开始");
                }
            }else{
                ((TextView)holder.getView(R.id.titleType2)).setVisibility(View.INVISIBLE);
            }
            if(!TextUtils.isEmpty(itemBean.subTitle)){
                ((TextView)holder.getView(R.id.subTitle)).setText(itemBean.subTitle);
            }else{
                ((TextView)holder.getView(R.id.subTitle)).setText("");
            }
            // Both branches hide the author view, and the author text is set but not shown.
            if(!TextUtils.isEmpty(itemBean.author)){
                ((TextView)holder.getView(R.id.group_topic_first_browse2)).setVisibility(View.GONE);
                ((TextView)holder.getView(R.id.group_topic_first_browse2)).setText(itemBean.author);
            }else{
                ((TextView)holder.getView(R.id.group_topic_first_browse2)).setVisibility(View.GONE);
            }
            if(itemBean.isHomePage){
                holder.getView(R.id.typeTitle).setVisibility(View.VISIBLE);

            }else{
                holder.getView(R.id.typeTitle).setVisibility(View.INVISIBLE);
            }
            // An empty view count displays "0" instead of a blank.
            if(!TextUtils.isEmpty(itemBean.sawNum)){
                ((TextView)holder.getView(R.id.txtNum2)).setText(itemBean.sawNum);
            }else{
                ((TextView)holder.getView(R.id.txtNum2)).setText("0");
            }
            // An empty title removes the title view from the layout with GONE.
            if(!TextUtils.isEmpty(itemBean.title)){
                ((TextView)holder.getView(R.id.titleTxt)).setVisibility(View.VISIBLE);
                ((TextView)holder.getView(R.id.titleTxt)).setText(itemBean.title);
            }else{
                ((TextView)holder.getView(R.id.titleTxt)).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }


}
