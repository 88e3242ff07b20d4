/*
 * Binds one recycler row whose item reports state type 1, filling it from a HomeGuideListBean with
 * a picture, title, subtitle, price or free-shipping text, author, channel name and an optional
 * type label. The adapter calls isForViewType to pick this delegate and inflates the layout from
 * getItemViewLayoutId. It then calls convert, which casts the item and forwards it to bindView.
 * bindView sets the text fields in order and ends by handing off to bindTypeTitle, which maps the
 * prod_type and category_id codes to a label. The only state kept across rows is the image
 * options, which are built lazily.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

/**
 * 父标签
 *
 */
public class HomeGuideItemProvider implements ItemDelegate {

    /**
     * Side length in pixels of the square image request: 108 dp, converted once when the provider
     * is created.
     */
    int imageSize = MiscUtils.dpToPx(108);
    /**
     * Built on the first bind, then reused for every later row this instance binds.
     */
    ImageRequestOptions glideOptions;

    @Override
    public void convert(RecyclerViewHolder holder, Object data, int position) {
        // An item that does not implement ViewStateProvider throws ClassCastException here. Items
        // of other model classes pass the cast and are then ignored inside bindView.
        bindView(holder,(ViewStateProvider)data, position);
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        // Only the state type decides, and position is ignored.
        return matchesViewType((ViewStateProvider) item, position);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_tab_viewprovider;
    }



    public boolean matchesViewType(ViewStateProvider viewState, int position) {
        return viewState.getStateType() == 1;
    }



    public void bindView(RecyclerViewHolder holder, ViewStateProvider infoModel, int position) {
        // A null model, or a model of another class, leaves the holder untouched.
        if(infoModel !=null && infoModel instanceof HomeGuideListBean){
            HomeGuideListBean itemBean=(HomeGuideListBean) infoModel;
            if(glideOptions==null){
                ImageRequestOptions.ImageSize imageSizeGlide = new ImageRequestOptions.ImageSize(imageSize,imageSize);
                glideOptions=ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setSize(imageSizeGlide).placeholder(R.drawable.forum_icon_dayima).error(R.drawable.comm_icon_pic_groupbanner).build();
            }
            GlideImageLoader.load((ImageView) holder.getView(R.id.rootImage),itemBean.pic,glideOptions,null);
            ((TextView)holder.getView(R.id.titleTxt)).setText(itemBean.title);
            // && binds tighter than ||, so this reads (prod_type "1" and category_id "4") or
            // prod_type "4", which are the two cases bindTypeTitle labels as goods. For example,
            // prod_type "1" with category_id "2" takes the else branch and hides the price row.
            if("1".equals(itemBean.prod_type)&&"4".equals(itemBean.category_id)||"4".equals(itemBean.prod_type)){
                holder.getView(R.id.priceRoot).setVisibility(View.VISIBLE);
                ((TextView)holder.getView(R.id.subTitle)).setText("");
                // A positive freeFlag puts subTitle in the free-shipping view and clears the
                // price. Zero or a negative value puts subTitle in the price view and hides the
                // free-shipping view.
                if(itemBean.freeFlag>0){
                    ((TextView)holder.getView(R.id.productPriceTxt)).setText("");
                    ((TextView)holder.getView(R.id.freeShippTxt)).setVisibility(View.VISIBLE);
                    ((TextView)holder.getView(R.id.freeShippTxt)).setText(itemBean.subTitle);
                }else{
                    ((TextView)holder.getView(R.id.productPriceTxt)).setText(itemBean.subTitle);
                    ((TextView)holder.getView(R.id.freeShippTxt)).setVisibility(View.GONE);
                }
            }else{
                holder.getView(R.id.priceRoot).setVisibility(View.GONE);
                // Both branches write the subtitle, so its text never depends on what the holder
                // showed before.
                if(!TextUtils.isEmpty(itemBean.subTitle)){
                    ((TextView)holder.getView(R.id.subTitle)).setText(itemBean.subTitle);
                }else{
                    ((TextView)holder.getView(R.id.subTitle)).setText("");
                }
            }
            if(itemBean.isSeatch){
                holder.getView(R.id.typeTitle).setVisibility(View.GONE);
                holder.getView(R.id.re_topic_info_list).setVisibility(View.GONE);
            }
            // Only one of product_channel_txt and product_channel_txt2 receives the channel name,
            // and the other is cleared. The first gets it when an author is shown, the second when
            // the author view is hidden.
            if(!TextUtils.isEmpty(itemBean.author)){
                ((TextView)holder.getView(R.id.group_topic_first_browse)).setVisibility(View.VISIBLE);
                ((TextView)holder.getView(R.id.group_topic_first_browse)).setText(itemBean.author);
                ((TextView)holder.getView(R.id.product_channel_txt2)).setText("");
                if(!TextUtils.isEmpty(itemBean.channelName)){
                    ((TextView)holder.getView(R.id.product_channel_txt)).setText(itemBean.channelName);
                }else{
                    ((TextView)holder.getView(R.id.product_channel_txt)).setText("");
                }
            }else{
                ((TextView)holder.getView(R.id.group_topic_first_browse)).setVisibility(View.GONE);
                ((TextView)holder.getView(R.id.product_channel_txt)).setText("");
                if(!TextUtils.isEmpty(itemBean.channelName)){
                    ((TextView)holder.getView(R.id.product_channel_txt2)).setText(itemBean.channelName);
                }else{
                    ((TextView)holder.getView(R.id.product_channel_txt2)).setText("");
                }
            }
            // This runs after the isSeatch check, so the final visibility of typeTitle is decided
            // by isHomePage.
            if(itemBean.isHomePage){
                holder.getView(R.id.typeTitle).setVisibility(View.VISIBLE);
                bindTypeTitle(holder, itemBean);
            }else{
                holder.getView(R.id.typeTitle).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    /**
     * The label follows prod_type first, and for "1" it further depends on category_id "1" to "4".
     * An unknown prod_type clears the label. prod_type "1" with any other category_id sets no
     * text.
     */
    private void bindTypeTitle(RecyclerViewHolder holder, HomeGuideListBean itemBean) {
        String prod_type = itemBean.prod_type;
        String category_id = itemBean.category_id;
        if("1".equals(prod_type)){
            if("1".equals(category_id)){
                //攻略
                ((TextView)holder.getView(R.id.typeTitle)).setText("攻略");
            }else if("2".equals(category_id)){
                //试用
                ((TextView)holder.getView(R.id.typeTitle)).setText("试用");
            }else if("3".equals(category_id)){
                //妈妈经验
                ((TextView)holder.getView(R.id.typeTitle)).setText("妈妈经验");
            }else if("4".equals(category_id)){
                ((TextView)holder.getView(R.id.typeTitle)).setText("商品");
            }
        }else if("2".equals(prod_type)){
            //攻略
            ((TextView)holder.getView(R.id.typeTitle)).setText("攻略");
        }else if("3".equals(prod_type)){
            //广告
            ((TextView)holder.getView(R.id.typeTitle)).setText("广告");
        }else if("4".equals(prod_type)){
            //商品
            ((TextView)holder.getView(R.id.typeTitle)).setText("商品");
        }else{
            ((TextView)holder.getView(R.id.typeTitle)).setText("");
        }
    }
}
