/*
 * Binds the product header row of state type 66 from a VipProductBean: a square auto-scrolling
 * banner, the title, the prices and an evaluation entry. The banner is resized and refilled with
 * the bean's adverts on each bind, each page built by a new MissBannerViewHolder. Tapping the
 * evaluation button posts the string "vipProductEvaluation" on the default EventBus, so the
 * reaction comes from a String subscriber elsewhere rather than from this delegate.
 */
package com.obnolio.ubaby.activity.userservice.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.beans.VipProductBean;
import com.obnolio.ubaby.activity.userservice.views.MissBannerViewHolder;
import com.obnolio.ubaby.views.banner.ScrollBannerView;
import com.obnolio.ubaby.views.banner.holder.BannerHolderCreator;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProductHeaderViewDelegate implements IRecycleItemView<IBaseBean>{

    /**
     * Read once at construction and used for both the banner's width and height.
     */
    private  int screen_width = Misc.getScreenWidth();
    @Override
    public int getItemViewLayoutId() {
        return R.layout.member_mall_product_descriable_layout;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        return  item.getStateType() == 66;
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {

        VipProductBean item = (VipProductBean) iBaseBean;

        ScrollBannerView mScrollBannerView= (ScrollBannerView) holder.getView(R.id.my_banner);
        //调整高度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screen_width,screen_width);
        mScrollBannerView.setLayoutParams(params);

        mScrollBannerView.setIndicatorVisible(true);
        mScrollBannerView.setDelayedTime(6000);
        List<Advert> bannerList = item.bannerList;
        mScrollBannerView.setPages(bannerList, new BannerHolderCreator<MissBannerViewHolder>() {
            @Override
            public MissBannerViewHolder createViewHolder() {
                return new MissBannerViewHolder();
            }
        });

       holder.itemView.setTag(position);
      ((TextView)holder.getView(R.id.productTitleTxt)).setText(item.title);
      ((TextView)holder.getView(R.id.productPriceTxt)).setText(item.productPrice);

        // A null or empty VIP price hides that label instead of leaving a blank gap.
        if (TextUtils.isEmpty(item.vipProductPrice)){
            ((TextView)holder.getView(R.id.productVipPriceTxt)).setVisibility(View.GONE);
        }else {
            ((TextView)holder.getView(R.id.productVipPriceTxt)).setVisibility(View.VISIBLE);
            ((TextView)holder.getView(R.id.productVipPriceTxt)).setText(item.vipProductPrice);
        }
      ((TextView)holder.getView(R.id.productNormalPriceTxt)).setText(item.originPrice);

      // With no comments the evaluation button is hidden; otherwise "%1s" formats the count as
      // plain text, so 12 shows as "12条用户评价".
      if (item.commentsNum>0){
          holder.getView(R.id.evaluationBtn).setVisibility(View.VISIBLE);
          holder.getView(R.id.evaluationBtn).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                  // The posted string is the only link to the screen that opens the evaluations,
                  // so a subscriber has to match this exact text.
                  EventBus.getDefault().post("vipProductEvaluation");
              }
          });
          ((TextView)holder.getView(R.id.evaluationNumTxt)).setText(String.format("%1s条用户评价",item.commentsNum));
      }else {
          holder.getView(R.id.evaluationBtn).setVisibility(View.GONE);
      }


    }
}
