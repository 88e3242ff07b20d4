/*
 * Binds trial-box rows: isForViewType claims items whose state type is 2, and convert fills a
 * ProductMyTryBoxHolder from a ProductMyTryBean. It sets the title, apply date, shipping line,
 * apply number, a Glide-loaded image, the divider and two status labels. The image config is built
 * on the first bind and shared by every later row this delegate binds. When the status is 3 and
 * the experience type is "1", the second label becomes a button. Depending on getIsReport, it
 * opens AddTopicActivity to write a report or TopicDetailActivity to view one.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.content.Intent;
import android.text.TextUtils;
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
 * 我的试用，盒子
 */

public class ProductMyTryBoxViewDelegate implements IRecycleItemView<ViewStateProvider> {
    /**
     * Null until the first bind of a ProductMyTryBean; convert then builds it once and reuses it
     * for every row.
     */
    GlideLoadConfig config;
    /**
     * Computed once per delegate instance and used as both width and height of the image override
     * size.
     */
    int imgWidth = Misc.dip2px(108);

    @Override
    public int getItemViewLayoutId() {
        return R.layout.product_try_box;
    }

    @Override
    public boolean isForViewType(ViewStateProvider item, int position) {
        // Only items whose getStateType() is 2 match. ProductMyTryGoodViewDelegate, registered
        // beside this one in ProductTryAdatper, matches 3.
        return item.getStateType() == 2;
    }

    public void convert(RecycleViewHolder holder, ViewStateProvider iBaseBean, int position) {
        // Items of type 2 that are not a ProductMyTryBean, or are null, get no binding, and their
        // row's views are left as they were.
        if (iBaseBean != null && iBaseBean instanceof ProductMyTryBean) {
            final ProductMyTryBean productMyTryBean = (ProductMyTryBean) iBaseBean;
            // A new holder wraps the row view on every bind, so all eight id lookups run again
            // each time.
            ProductMyTryBoxHolder myHolder = new ProductMyTryBoxHolder(holder.itemView);


            myHolder.titleTv.setText(productMyTryBean.getTitle());
            myHolder.applayDataTv.setText(Misc.getString(R.string.product_try_data_single, productMyTryBean.getApplyDate()));
            // The shipping line is hidden only when both parts are empty. With company "" and code
            // "A1", it shows ": A1". A null part concatenates as the text "null".
            if (TextUtils.isEmpty(productMyTryBean.getShippingCompany()) && TextUtils.isEmpty(productMyTryBean.getShippingCode())) {
                myHolder.transportTv.setVisibility(View.GONE);
            } else {
                myHolder.transportTv.setVisibility(View.VISIBLE);
            }
            myHolder.transportTv.setText(productMyTryBean.getShippingCompany() + ": " + productMyTryBean.getShippingCode());
            myHolder.applayNumTv.setText(Misc.getString(R.string.product_try_coder, productMyTryBean.getApplyNum()));

            // The size, placeholder and error drawable are fixed, so building the config once is
            // enough for every row.
            if (config == null) {
                GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth, imgWidth);
                config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setSize(overrideSize)
                        .setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner)
                        .setErrorResId(R.drawable.comm_icon_pic_groupbanner)
                        .build();
            }
            GlideUtils.loadStringRes(myHolder.iconIv, productMyTryBean.getImagePath(), config, null);

            // Divider rule: beanStatus 2 shows it unless isLast is 1, and beanStatus 3 always
            // hides it. Any other value leaves the visibility unchanged.
            switch (productMyTryBean.beanStatus) {
                case 2:
                    if (productMyTryBean.isLast == 1) {
                        myHolder.lineView.setVisibility(View.GONE);
                    } else {
                        myHolder.lineView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    myHolder.lineView.setVisibility(View.GONE);
                    break;
            }
            String status = productMyTryBean.getStatus();
            //检测是否能继续走后续流程
            String exeType = productMyTryBean.getExpType();
            // status must be a decimal integer string. Integer.valueOf throws
            // NumberFormatException for null or non-numeric text, which aborts the bind.
            switch (Integer.valueOf(status)) {
                // Statuses 0, 1 and 2 each show only the first label with a fixed text and hide
                // the second.
                case 0:
                    myHolder.status1Tv.setText("待审核");
                    myHolder.status1Tv.setVisibility(View.VISIBLE);
                    myHolder.status2Tv.setVisibility(View.GONE);
                    break;
                case 1:
                    myHolder.status1Tv.setText("等待发货");
                    myHolder.status1Tv.setVisibility(View.VISIBLE);
                    myHolder.status2Tv.setVisibility(View.GONE);
                    break;
                case 2:
                    myHolder.status1Tv.setText("未通过");
                    myHolder.status1Tv.setVisibility(View.VISIBLE);
                    myHolder.status2Tv.setVisibility(View.GONE);
                    break;
                // For status 3, beanStatus 2 sets "通过" but hides the label, and beanStatus 3 shows
                // it. Other beanStatus values leave the first label's text and visibility as they
                // were.
                case 3:
                    //合并组件 有写报告按钮，隐藏
                    switch (productMyTryBean.beanStatus) {
                        case 2:
                            myHolder.status1Tv.setText("通过");
                            myHolder.status1Tv.setVisibility(View.GONE);
                            break;
                        case 3:
                            myHolder.status1Tv.setText("通过");
                            myHolder.status1Tv.setVisibility(View.VISIBLE);
                            break;
                    }

                    // The second label is shown only when exeType is "1" and isReport is "0" or
                    // "1"; every other combination hides it. Its click listener is replaced on
                    // each bind, so a reused row never keeps an earlier bean's target.
                    if ("1".equals(exeType)) {
                        myHolder.status2Tv.setVisibility(View.VISIBLE);
                        //检查是否写过体验报告
                        String isReport = productMyTryBean.getIsReport();
                        if ("0".equals(isReport)) {
                            myHolder.status2Tv.setText("写体验报告");
                            myHolder.status2Tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The analytics event carries the element name and product id
                                    // and is sent before navigation starts.
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("element_name","写体验报告的点击");
                                    map.put("id", productMyTryBean.getProdId());
                                    SensorsManager.getInstance().sendEvent(map,"ClickButton");
                                    openEditReport(productMyTryBean.getProdId(), productMyTryBean.getApplyNum());
                                }
                            });
                        } else if ("1".equals(isReport)) {
                            myHolder.status2Tv.setText("查看体验报告");
                            myHolder.status2Tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openReprot(productMyTryBean.getTopicId());
                                }
                            });
                        } else {
                            myHolder.status2Tv.setVisibility(View.GONE);
                        }
                    } else {
                        myHolder.status2Tv.setVisibility(View.GONE);
                    }
                    break;
                // Unknown status codes hide both labels.
                default:
                    myHolder.status1Tv.setVisibility(View.GONE);
                    myHolder.status2Tv.setVisibility(View.GONE);
                    break;
            }

        }
    }

    /**
     * Nothing is prepared when the view is created; all binding happens in convert.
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
        // Uses the application context and passes fixed extras: isEvaluating "1" and
        // group_result_category_id 7, along with the product id and apply number.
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
        // Passes only the topic id, taken from the bean at click time.
        Intent myReportIntent = new Intent(ApplicationManager.getContext(), TopicDetailActivity.class);
        myReportIntent.putExtra("topic_id", topicId);
        Misc.startActivity(myReportIntent);
    }
}
