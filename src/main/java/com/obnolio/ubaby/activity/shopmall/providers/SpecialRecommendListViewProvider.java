/*
 * Builds and binds one shopping-mall list row for a ProductModel, reusing inflated rows through a
 * TopicHolder kept in the view's tag. getItemView fills in the square picture, the texts, the wish
 * checkbox and a fresh ProductInfoView, and it wires the clicks. The picture and the subtitle open
 * the product detail screen, and the wish area calls updateWishStatus. That method posts an add or
 * del request and, only on success, flips the model's wishStatus and the checkbox and reports the
 * new value to the listener shared through the static field.
 */
package com.obnolio.ubaby.activity.shopmall.providers;

import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.activity.topic.logic.TopicLogic;
import com.obnolio.dayima.v2.activity.topic.views.ProductInfoView;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.productdetail.ProductNewDetailActivity;
import com.obnolio.ubaby.activity.shoppingguide.HomeGuideAdater;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialRecommendListViewProvider implements IViewProvider{
	/**
	 * Static, so one listener serves every instance of this provider; each call to
	 * setOnFavourClickListener replaces it, and null means no callback after a wish change.
	 */
	private static HomeGuideAdater.onFavourClickListener mListener = null;
	/**
	 * Read once when the provider is created and used as the picture's width, its height and the
	 * requested thumbnail size, so a 1080-pixel-wide screen gives a 1080 by 1080 picture area.
	 */
	private int screenWidth = Misc.getScreenWidth();
	public static void setOnFavourClickListener(HomeGuideAdater.onFavourClickListener listener){
		mListener = listener;
	}
	public int getStateType() {
		return 0;
	}
	/**
	 * Returns the row for data, which must be a ProductModel or null; a row is inflated only when
	 * convertView is null, otherwise its tagged holder is reused, so each branch below must reset
	 * anything an earlier item may have set.
	 */
	public View getItemView(View convertView, LayoutInflater inflater, int position,
			Object data) {
		TopicHolder holder;
		if (convertView == null) {
			ViewGroup item =    (ViewGroup) inflater.inflate(R.layout.shop_mall_special_recommend_list_item_layout, null);
			holder = new TopicHolder();
			holder.picRootView = item.findViewById(R.id.picRootView);
            holder.headerTitleTxt = (TextView) item.findViewById(R.id.tv_title);
            holder.tvIconTitle = (TextView) item.findViewById(R.id.tv_icon);
            holder.contentView = (TextView) item.findViewById(R.id.contentView);
            holder.checkDetailTxt = (TextView) item.findViewById(R.id.subTitleTxt);
            holder.priceTxt = (TextView) item.findViewById(R.id.priceTxt);
            holder.ivContent = (RecyclingImageView) item.findViewById(R.id.iv_image);
            holder.cbFavour = (CheckBox) item.findViewById(R.id.cb_favour);
            holder.tvFavourCount = (TextView) item.findViewById(R.id.tv_favour_count);
            holder.wishIcon = (CheckBox) item.findViewById(R.id.wishIcon);
            holder.wishRL = item.findViewById(R.id.wishRL);
            holder.productInfoView = (LinearLayout ) item.findViewById(R.id.productView);
            // Storing the holder in the tag lets later calls with this convertView skip the view
            // lookups.
            item.setTag(holder);
            convertView = item;
        }else{
            holder = (TopicHolder) convertView.getTag();
        }
        final ProductModel adBean = (ProductModel) data;
        // A null item leaves the row as inflated or as last bound and returns it unchanged.
        if(adBean!=null){
            if(adBean.mPictureModel!=null&&!TextUtils.isEmpty(adBean.mPictureModel.originalPic)){
            	// The picture root's params are cast to LinearLayout.LayoutParams, so its parent
            	// in the layout must be a LinearLayout.
            	LinearLayout.LayoutParams picparams = (LinearLayout.LayoutParams) holder.picRootView.getLayoutParams();
            	picparams.height = screenWidth;
            	picparams.width = screenWidth;
                holder.picRootView.setLayoutParams(picparams);
                // Copies the default Glide config and only swaps in the drawable shown when
                // loading fails.
                GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                		.setErrorResId(R.drawable.home_default_image)
                		.build();
                GlideUtils.loadStringRes(holder.ivContent, 
                		PICOSSUtils.getZoomClipThumbUrl(adBean.mPictureModel.originalPic,screenWidth,screenWidth,true), 
                		config, null);
                // A new listener is set on each bind so a click opens the item shown now, not the
                // one this recycled row held before; it logs an analytics event before starting
                // the detail screen with the product id.
                holder.ivContent.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View view) {
        				 UbabyAnalystics.getInstance().sendEvent(
         	                	new String[]{
         	                			adBean.id,
         	                			"ShowSubjectActivity",
         	                			UbabyAnalystics.KEY_EVENT.ShoppingGuide_SpecialDetails_ShowPicToProduct.getTotalEvent()});
        				Intent mIntent = new Intent();
        				mIntent.setClass(ApplicationManager.getContext(), ProductNewDetailActivity.class);
        				mIntent.putExtra("productId", adBean.id);
        				Misc.startActivity(mIntent);
        			}
        		});
            }else{
                // Clearing the image and the click listener keeps a recycled row from showing or
                // opening the previous item's product.
                holder.ivContent.setImageDrawable(null);
                holder.ivContent.setOnClickListener(null);
            }
            
            // Only a status of exactly 1 checks the box; 0 or any other value unchecks it.
            if(1==adBean.wishStatus){
			    holder.wishIcon.setChecked(true);
			}else{
			    holder.wishIcon.setChecked(false);
			}
			
            holder.headerTitleTxt.setText(adBean.title);
            holder.tvIconTitle.setText(adBean.recommendTitle);
            // Prefixes the price with a reference-price label, so a price of 99 shows as the label
            // followed by ￥99.
            holder.priceTxt.setText("参考价:￥"+adBean.productPrice);
            // Content goes from BBCode to HTML to styled text; the link movement method makes its
            // link spans respond to taps.
            CharSequence cSequence = Html.fromHtml(BBCodeUtil.bbcode(adBean.content));
 	       	holder.contentView.setText(cSequence);
 	       	holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
 	       	// When the helper returns a builder, that text replaces the plain text and touch-mode
 	       	// focus is turned off on the view.
 	       	SpannableStringBuilder style = TopicLogic.DealWithExtensibleLink(cSequence,ApplicationManager.getContext());
 	       	if(style!=null){
 	       		holder.contentView.setText(style);
 	       		holder.contentView.setFocusableInTouchMode(false); 
 	       	}
            holder.checkDetailTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(ApplicationManager.getContext(), ProductNewDetailActivity.class);
                    mIntent.putExtra("productId", adBean.id);
                    Misc.startActivity(mIntent);
                }
            });
                
                // A final copy of the holder is needed for the anonymous listener to capture it.
                final TopicHolder itemHolder=holder;
    			holder.wishRL.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					UbabyAnalystics.getInstance().sendEvent(
        	                	new String[]{
        	                			getClass().getSimpleName(),
        	                			UbabyAnalystics.KEY_EVENT.ShoppingGuide_Topic_AddtoWishlist.getTotalEvent()});
    					 // Status 0 requests an add; any other status requests a delete.
    					 if (adBean.wishStatus == 0){
    						 updateWishStatus("add",adBean,itemHolder);
    					 }else{	
    						 updateWishStatus("del",adBean,itemHolder);
    					}
    				}
    			});
    			// A new info view is built on each bind and any earlier one is removed first, so
    			// the container holds only the current item's view.
    			ProductInfoView productInfoView = new ProductInfoView(ApplicationManager.getContext(), null, adBean);
			    if (holder.productInfoView.getChildCount()>0) {
			    	 holder.productInfoView.removeAllViews();
				}
			 	holder.productInfoView.addView(productInfoView);
			 	
        }
        return convertView;
	}
	 /**
     * 更新关注、取消关注
     * 
     * @param operation
     * @param adBean
     * @param holder
     */
    private void updateWishStatus(String operation, final ProductModel adBean, final TopicHolder holder) {
        // Sends operation and productId to the mywishOperation call asynchronously; nothing
        // changes locally until the callback runs.
        final List<BasicNameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("operation", String.valueOf(operation)));
        param.add(new BasicNameValuePair("productId", String.valueOf(adBean.id)));
        PeriodAPI.getInstance().apiAsync("topic@subject", "mywishOperation", param, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
            	// The new state comes from flipping the model's current wishStatus, not from the
            	// operation sent or the response body, so a success with status 0 sets 1 and any
            	// other status sets 0.
            	if(adBean.wishStatus == 0){
            		UbabyAnalystics.getInstance().sendEvent(
   	                		new String[]{
   	                			adBean.id,
   	                			"ShowSubjectActivity",
   	                			UbabyAnalystics.KEY_EVENT.ShoppingGuide_SpecialDetails_AddWishlist.getTotalEvent()});
            		adBean.wishStatus=1;
    	        	holder.wishIcon.setChecked(true);
    	        	Misc.alert(Misc.getStrValue(R.string.product_wish_list_add));
    	        }else{
    	        	adBean.wishStatus=0;
    	        	holder.wishIcon.setChecked(false);
    	        	Misc.alert(Misc.getStrValue(R.string.product_wish_list_remove));
    	        }
            	if(mListener!=null){
                	// Reports the item's position and the new status as text, "1" after an add and
                	// "0" after a removal.
                	mListener.onFavourClick(adBean.position,adBean.wishStatus+"");
                }
            }

            @Override
            public void onError(JSONObject json, ApiModel err) {
                // Shows the network error message only when no JSON came back; an error that has a
                // JSON body shows nothing and leaves the wish state as it was.
                if (json == null) {
                    Misc.alert(Misc.getStrValue(R.string.public_refresh_net_err));
                }
            }
        });
    }

    /**
     * Caches the row's child views so rebinding skips findViewById; each inflated row holds one
     * instance in its tag.
     */
    private class TopicHolder{
    	View picRootView;
        TextView headerTitleTxt;
        TextView tvIconTitle;
        TextView contentView;
        TextView checkDetailTxt;
        TextView priceTxt;
        RecyclingImageView ivContent;
        
        CheckBox cbFavour;
        TextView tvFavourCount;
        CheckBox wishIcon;
        View wishRL;
        LinearLayout productInfoView;
    }
	
}
