/*
 * Binds a product-trial row (state type 5) from a ProductTryBean: title, a date range, an optional
 * entry condition, the applicant count and a square image. bindView reaches the views through
 * ApplyViewHolder and formats each text line from a string resource. For a bean whose position
 * field is 0, it also makes the whole row open the trial's detail URL in a web screen.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.text.TextUtils;
import android.view.View;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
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

public class ProductTryBoxProvider implements ItemDelegate {

    /**
     * 108 dp in pixels, used for both the width and the height of the image request.
     */
    int imageSize = MiscUtils.dpToPx(108);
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
        return R.layout.nspecial_try_box_providers;
    }



    public boolean matchesViewType(ViewStateProvider viewState, int position) {
        // Position is ignored, so the state type alone selects this delegate.
        return viewState.getStateType() == 5;
    }

    public void bindView(RecyclerViewHolder holder, ViewStateProvider infoModel, int position) {
        if(infoModel !=null && infoModel instanceof ProductTryBean){
           // Declared final so the click listener below can capture it.
           final ProductTryBean itemBean=(ProductTryBean) infoModel;
            ApplyViewHolder applyViewHolder=ApplyViewHolder.from(holder);
            //-----------------赋值开始------------------------------------------
            applyViewHolder.titleText.setText(itemBean.getTitle());
            // The begin and end dates fill the two placeholders of the product_try_data resource.
            applyViewHolder.subTitleText.setText(MiscUtils.formatResource(R.string.product_try_data,itemBean.getBeginDate(),itemBean.getEndDate()));
            // An empty or null condition hides the line instead of showing the resource text with
            // a blank value.
            if(TextUtils.isEmpty(itemBean.getConditionStr())){
                applyViewHolder.applyConditionText.setVisibility(View.GONE);
            }else{
                applyViewHolder.applyConditionText.setVisibility(View.VISIBLE);
                applyViewHolder.applyConditionText.setText(MiscUtils.formatResource(R.string.product_try_condition,itemBean.getConditionStr()));
            }
            applyViewHolder.applyNumberText.setText(MiscUtils.formatResource(R.string.product_try_person_number,itemBean.getApplyNum()));

            //----------------结束--------------------------------------------
            if(glideOptions==null){
                // Built once per provider on the first bind, then shared by later rows.
                ImageRequestOptions.ImageSize imageSizeGlide = new ImageRequestOptions.ImageSize(imageSize,imageSize);
                glideOptions=ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setSize(imageSizeGlide).placeholder(R.drawable.forum_icon_dayima).error(R.drawable.comm_icon_pic_groupbanner).build();
            }
            GlideImageLoader.load(applyViewHolder. rootImage,itemBean.getImagePath(),glideOptions,null);
            // Tests the bean's own position field, not the adapter position passed in.
            if(itemBean.position==0){
                // INVISIBLE keeps the label's space in the layout, unlike GONE.
                holder.getView(R.id.typeTitle).setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail URL is read from the captured bean when the row is tapped,
                        // not at bind time.
                        WebIntent webIntent = new WebIntent(ApplicationManager.getContext());
                        webIntent.setTagUrl(itemBean.getDetailUrl());
                        MiscUtils.startNewTask(webIntent);
                    }
                });
            }else{
                // Other rows show the label and get no click listener from this method.
                holder.getView(R.id.typeTitle).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

}
