/*
 * Binds the box rows of the my-try list, the items MyTryFragment marks with state type 2: title,
 * apply date, shipping, apply number and thumbnail, then a divider and up to two status controls.
 * The divider and status controls depend on beanStatus, which the fragment sets to 2 for a box
 * shown alone and 3 for a box followed by its product rows. Passed boxes of experience type "1"
 * get a button that opens either the report editor or the existing report, based on the isReport
 * value copied from the box's product. Both actions start a new task from the application context.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.topic.AddTopicActivity;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.newshopmall.ProductMyTryBean;

import java.util.HashMap;

public class TryBoxDelegate implements ItemDelegate {
    /**
     * Built on the first bind and reused for every later row bound by this delegate instance.
     */
    ImageRequestOptions imageRequest;
    /**
     * Thumbnail edge in pixels, matching the 108 dp the fragment requests in thumbnail URLs.
     */
    int imageSize = MiscUtils.dpToPx(108.0F);
    @Override
    public void convert(RecyclerViewHolder viewHolder, Object item, int i) {
        bindItem(viewHolder, (ViewStateProvider) item, i);
    }

    @Override
    public boolean isForViewType(Object item, int i) {
        return matchesState((ViewStateProvider) item, i);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.product_try_box;
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }


    public boolean matchesState(ViewStateProvider state, int position) {
        return state.getStateType() == 2;
    }

    public void bindItem(RecyclerViewHolder holder, final ViewStateProvider state, int position) {
        if (null == state || !(state instanceof ProductMyTryBean)) {
            return;
        }
        final ProductMyTryBean bean = (ProductMyTryBean) state;
        // A new holder is built on each bind, so the views are looked up by id every time.
        ReportItemHolder viewHolder = new ReportItemHolder(holder.itemView);

        // 设置标题
        viewHolder.titleText.setText(bean.getTitle());
        // 设置申请时间
        viewHolder.applyDateText.setText(MiscUtils.formatResource(R.string.product_try_data_single, bean.getApplyDate()));
        //设置物流信息
        if (TextUtils.isEmpty(bean.getShippingCompany()) && TextUtils.isEmpty(bean.getShippingCode())) {
            // The shipping line is hidden only when both company and code are empty.
            viewHolder.transportText.setVisibility(View.GONE);
        } else {
            viewHolder.transportText.setVisibility(View.VISIBLE);
        }
        viewHolder.transportText.setText(bean.getShippingCompany() + ": " + bean.getShippingCode());
        // 设置申请编号
        viewHolder.applyNumText.setText(MiscUtils.formatResource(R.string.product_try_coder, bean.getApplyNum()));
         // 设置图片
         if (null == imageRequest) {
             // Square request at imageSize, using the same drawable as placeholder and error
             // image.
             ImageRequestOptions.ImageSize size = new ImageRequestOptions.ImageSize(imageSize,  imageSize);
             this.imageRequest = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setSize(size).placeholder(R.drawable.comm_icon_pic_groupbanner).error(R.drawable.comm_icon_pic_groupbanner).build();
         }

        GlideImageLoader.load(viewHolder.rootImage, bean.getImagePath(), imageRequest, null);

        // 设置分割线显示
        switch (bean.beanStatus) {
            // A box shown alone hides its divider only when it is the last row in the list; a box
            // with product rows below it (3) always hides it, leaving the divider to its last
            // product.
            case 2:
                if (bean.isLast == 1) {
                    viewHolder.lineView.setVisibility(View.GONE);
                } else {
                    viewHolder.lineView.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                viewHolder.lineView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // 设置按钮显示，以及显示内容和点击写体验报告或查看体验报告
        String status = bean.getStatus();
        final String expType = bean.getExpType();

        // status is a numeric string parsed by Integer.valueOf; for example, "3" selects the
        // passed branch.
        switch (Integer.valueOf(status)) {
            //待审核中
            case 0:
                viewHolder.statusOneText.setText("待审核");
                viewHolder.statusOneText.setVisibility(View.VISIBLE);
                viewHolder.statusTwoText.setVisibility(View.GONE);
                break;
            //等待发货
            case 1:
                viewHolder.statusOneText.setText("等待发货");
                viewHolder.statusOneText.setVisibility(View.VISIBLE);
                viewHolder.statusTwoText.setVisibility(View.GONE);
                break;
            //未通过
            case 2:
                viewHolder.statusOneText.setText("未通过");
                viewHolder.statusOneText.setVisibility(View.VISIBLE);
                viewHolder.statusTwoText.setVisibility(View.GONE);
                break;
            //通过 两部分显示按钮
            case 3:
                // For a passed box, the pass label shows only when product rows follow it
                // (beanStatus 3); a box shown alone hides the label.
                switch (bean.beanStatus) {
                    case 2:
                        viewHolder.statusOneText.setText("通过");
                        viewHolder.statusOneText.setVisibility(View.GONE);
                        break;
                    case 3:
                        viewHolder.statusOneText.setText("通过");
                        viewHolder.statusOneText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                // Only experience type "1" boxes get a report button, because the fragment copies
                // their product's prodId, isReport and topicId onto the box.
                if ("1".equals(expType)) {
                    viewHolder.statusTwoText.setVisibility(View.VISIBLE);
                    String isReport = bean.getIsReport();
                    // isReport "0" offers writing a report and "1" offers viewing it; any other
                    // value hides the button.
                    if ("0".equals(isReport)) {
                        // 写体验报告
                        viewHolder.statusTwoText.setText("写体验报告");
                        viewHolder.statusTwoText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Records the click with the product id before opening the editor.
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("element_name", "写体验报告的点击");
                                map.put("id", bean.getProdId());
                                SensorsTracker.getInstance().track2(map, "ClickButton");
                                openAddTopic(bean.getProdId(), bean.getApplyNum());
                            }
                        });
                    } else if ("1".equals(isReport)) {
                        // 查看体验报告
                        viewHolder.statusTwoText.setText("查看体验报告");
                        viewHolder.statusTwoText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openReportPage(bean.getTopicId());
                            }
                        });

                    } else {
                        viewHolder.statusTwoText.setVisibility(View.GONE);
                    }

                } else {
                    viewHolder.statusTwoText.setVisibility(View.GONE);
                }

                break;
            default:
                // Status values other than 0 to 3 show neither control.
                viewHolder.statusOneText.setVisibility(View.GONE);
                viewHolder.statusTwoText.setVisibility(View.GONE);
                break;
        }


    }


    /**
     * Opens the topic editor as a new task with the product id, the apply number, an evaluating
     * flag of "1" and category id 7.
     */
    private void openAddTopic(String prodId, String applyNum) {
        Intent intent = new Intent(ApplicationManager.getContext(), AddTopicActivity.class);
        intent.putExtra("productId", prodId);
        intent.putExtra("experienceApplyNum", applyNum);
        intent.putExtra("isEvaluating", "1");
        intent.putExtra("group_result_category_id",  7);
        MiscUtils.startNewTask(intent);
    }

    /**
     * Opens the topic detail page for the report with the given topic id, as a new task.
     */
    private void openReportPage(String id) {
        MiscUtils.startNewTask(new Intent(ApplicationManager.getContext(),TopicDetailActivity.class).putExtra("topic_id", id));
    }
}
