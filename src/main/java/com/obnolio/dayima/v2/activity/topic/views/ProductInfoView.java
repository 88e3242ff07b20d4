/*
 * Builds a product card from a ProductModel entirely in the constructor. It inflates the layout,
 * loads the picture through Glide with a placeholder, and fills the text fields in one of three
 * ways chosen by stateType. The title gets a bracketed brand prefix when a brand is set. A tap
 * records a tracking event and opens either the product detail screen or a web page. Skin colours
 * are applied only when setSkinChanged is called.
 */
package com.obnolio.dayima.v2.activity.topic.views;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.util.MiscUtils;

public class ProductInfoView extends LinearLayout {
    private View rootView;
    private TextView titleText;
    private TextView subTitleText;
    private TextView subTitleText2;
    private TextView priceText;
    private ImageView productImage;
    private RelativeLayout rootLayout;

    public ProductInfoView(Context context,AttributeSet attributeSet, final ProductModel model){
        super(context,attributeSet);
        rootView = LayoutInflater.from(context).inflate(R.layout.product_info_view,this,true);
        productImage = (ImageView) rootView.findViewById(R.id.productImg);
        titleText = (TextView) rootView.findViewById(R.id.productTxt);
        priceText = (TextView) rootView.findViewById(R.id.productPrice);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.productRoot);
        subTitleText = (TextView) rootView.findViewById(R.id.subTitleText);
        subTitleText2 = (TextView) rootView.findViewById(R.id.subTitleText2);

        ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .placeholder(R.drawable.group_default_avatar).build();
        // model.mPictureModel must be non-null; the placeholder shows until originalPic loads or
        // if it fails.
        GlideImageLoader.load(context,productImage,model.mPictureModel.originalPic,options,null);

        // stateType 0 shows only the price, prefixed with a yuan sign or left blank, and hides the
        // subtitle. State 1 shows saveNum with a coloured run and puts the price in the second
        // subtitle. Any other value uses a single-line title with recommendTitle below it.
        if(model.stateType == 0){
            titleText.setSingleLine(false);
            if(!TextUtils.isEmpty(model.productPrice)){
                priceText.setText("￥"+model.productPrice);
            }else{
                priceText.setText("");
            }
            subTitleText.setVisibility(View.GONE);
        }else if(model.stateType == 1){
            subTitleText.setVisibility(View.VISIBLE);
            titleText.setSingleLine(false);
            String subTitleStr = model.saveNum;
            SpannableString spannableString = new SpannableString(subTitleStr);
            // The span only colours text red; its onClick does nothing.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(0xFFFF5252);
                }
            };
            // Colours the characters from index 2 up to the second-to-last, so saveNum must be
            // non-null and at least 3 characters long. For example, in a 6-character string,
            // characters 2 to 4 are red and the first two and the last stay plain.
            spannableString.setSpan(clickableSpan,2,subTitleStr.length()-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            subTitleText.setText(spannableString);

            subTitleText2.setText(model.productPrice);
        }else{
            subTitleText.setVisibility(View.VISIBLE);
            titleText.setSingleLine(true);
            priceText.setText(model.productPrice);

            // Clears the second subtitle, which only state 1 fills.
            subTitleText2.setText("");
            subTitleText.setText(model.recommendTitle);
        }

        if(!TextUtils.isEmpty(model.productBand)){
            titleText.setText("【"+ model.productBand + "】"+model.title);
        }else{
            titleText.setText(model.title);
        }



        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is tagged with the simple class name of the hosting context.
                PageTracker.getInstance().track(new String[]{ProductInfoView.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Topic_Topic_Goods.toKey()});
                // The detail screen opens only when id is set and linkUrl is empty. Otherwise the
                // web page opens with linkUrl, which may be empty if id is empty too.
                if(!TextUtils.isEmpty(model.id) && TextUtils.isEmpty(model.linkUrl)){
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.ProductNewDetailActivity");
                    intent.putExtra("productId", model.id);
                    MiscUtils.startNewTask(intent);
                }else{
                    Intent intent = new Intent();
                    intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
                    intent.putExtra("tag_url", model.linkUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MiscUtils.startNewTask(intent);
                }

            }
        });
    }

    public void setSkinChanged(){
        SkinResolver.applyBackgroundResource(rootView.findViewById(R.id.rootLinear), SkinResolver.SkinTarget.FORUM_SKIN, "forum_contents_txt");
        SkinResolver.applyTextColor(titleText, SkinResolver.SkinTarget.FORUM_SKIN, "forum_topic_header_text");

        // Dark forum skin gives the card a dark grey background; any other style gives a light
        // one.
        if (SkinResolver.getForumSkinStyle().equals(SkinResolver.SkinStyle.DARK.getStyleName())) {
            rootLayout.setBackgroundColor(0xFF333333);
        }else{
            rootLayout.setBackgroundColor(0xFFF7F5F5);
        }
    }
}
