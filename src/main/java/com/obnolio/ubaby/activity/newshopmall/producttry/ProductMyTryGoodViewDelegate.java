/*
 * Binds trial-product rows, meaning items with state type 3, from a ProductMyTryBean. It sets the
 * title from getProdTitle, the description from the des field and a Glide image, using a config
 * built once per delegate. It also sets a report button and the divider. When getIsReport is "0",
 * the button sends a ClickButton analytics event and opens AddTopicActivity to write a report;
 * when it is "1", it opens TopicDetailActivity. This code never changes the button's visibility.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.content.Intent;
import android.view.View;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.dayima.v2.activity.topic.AddTopicActivity;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.libcore.Analystics.SensorsManager;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.newshopmall.ProductMyTryBean;

import java.util.HashMap;

/**
 * 我的 试用。商品
 */

public class ProductMyTryGoodViewDelegate implements IRecycleItemView<ViewStateProvider> {

    /**
     * Built on the first bind of a ProductMyTryBean and reused for all later rows.
     */
    GlideLoadConfig config;
    int imgWidth = Misc.dip2px(108);

    @Override
    public int getItemViewLayoutId() {
        return R.layout.product_try_good;
    }

    @Override
    public boolean isForViewType(ViewStateProvider item, int position) {
        // Only state type 3 matches; type 2 belongs to ProductMyTryBoxViewDelegate.
        return item.getStateType() == 3;
    }

    public void convert(RecycleViewHolder holder, ViewStateProvider iBaseBean, int position) {
        // Non-ProductMyTryBean or null items leave the row untouched.
        if (iBaseBean != null && iBaseBean instanceof ProductMyTryBean) {
            final ProductMyTryBean productMyTryBean = (ProductMyTryBean) iBaseBean;
            ProductMyTryGoodHolder myHolder = new ProductMyTryGoodHolder(holder.itemView);


            myHolder.titleTv.setText(productMyTryBean.getProdTitle());
            // The description is read directly from the public des field, not through a getter.
            myHolder.desTv.setText(productMyTryBean.des);

            if (config == null) {
                GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth, imgWidth);
                config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setSize(overrideSize)
                        .setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner)
                        .setErrorResId(R.drawable.comm_icon_pic_groupbanner)
                        .build();

            }
            GlideUtils.loadStringRes(myHolder.iconIv, productMyTryBean.getImagePath(), config, null);


            String isReport = productMyTryBean.getIsReport();
            // For any isReport value other than "0" or "1", neither text nor listener is set, so
            // the button keeps whatever the row view last had.
            if ("0".equals(isReport)) {
                myHolder.editReportTv.setText("写体验报告");
                myHolder.editReportTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("element_name","写体验报告的点击");
                        map.put("id", productMyTryBean.getProdId());
                        SensorsManager.getInstance().sendEvent(map,"ClickButton");
                        openEditReport(productMyTryBean.getProdId(), productMyTryBean.getApplyNum());
                    }
                });
            } else if ("1".equals(isReport)) {
                myHolder.editReportTv.setText("查看体验报告");
                myHolder.editReportTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openReprot(productMyTryBean.getTopicId());
                    }
                });
            }
            // The divider shows only for beanStatus 4 with isLast not equal to 1. For example, 4
            // with isLast 0 shows it, 4 with isLast 1 hides it, and any other beanStatus hides it.
            if(productMyTryBean.beanStatus == 4){
                if(productMyTryBean.isLast == 1) {
                    myHolder.line.setVisibility(View.GONE);
                }else{
                    myHolder.line.setVisibility(View.VISIBLE);
                }
            }else{
                myHolder.line.setVisibility(View.GONE);
            }
        }
    }

    /**
     * No setup at view creation; convert does all the work.
     */
    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }


    /**
     * 写体验报告
     *
     * @param prodId               商品ID
     * @param experienceApplyNum   优惠码
     */
    private void openEditReport(String prodId, String experienceApplyNum) {
        // The extras match the box delegate's: fixed isEvaluating "1" and group_result_category_id
        // 7, plus the product id and apply number.
        Intent intent = new Intent(ApplicationManager.getContext(), AddTopicActivity.class);
        intent.putExtra("productId", prodId);
        intent.putExtra("experienceApplyNum", experienceApplyNum);
        intent.putExtra("isEvaluating", "1");
        intent.putExtra("group_result_category_id", 7);
        Misc.startActivity(intent);
    }

    /**
     * 查看体验报告
     */
    private void openReprot(String topicId) {
        // Only the topic id is passed to the detail screen.
        Intent myReportIntent=new Intent(ApplicationManager.getContext(), TopicDetailActivity.class);
        myReportIntent.putExtra("topic_id", topicId);
        Misc.startActivity(myReportIntent);
    }
}
