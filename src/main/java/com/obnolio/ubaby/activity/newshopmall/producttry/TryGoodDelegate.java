/*
 * Binds the product rows that MyTryFragment adds under a box, the items with state type 3: the
 * product title, the box title as description, a thumbnail and a report button. The button writes
 * or views a report depending on isReport. The divider shows only under the last product of a box
 * (beanStatus 4), and only if that product is not the list's final row. Image options are built
 * once per delegate instance and reused.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.content.Intent;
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

public class TryGoodDelegate implements ItemDelegate {
    ImageRequestOptions imageRequest;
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
        return R.layout.product_try_good;
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }


    public boolean matchesState(ViewStateProvider state, int position) {
        return state.getStateType() == 3;
    }

    public void bindItem(RecyclerViewHolder holder, final ViewStateProvider state, int position) {
        if (null == state || !(state instanceof ProductMyTryBean)) {
            return;
        }
        final ProductMyTryBean bean = (ProductMyTryBean) state;
        // The holder is rebuilt on each bind over the item view, so lookups repeat every time.
        TryGoodViewHolder viewHolder = new TryGoodViewHolder(holder.itemView);
        // 设置标题
        viewHolder.titleText.setText(bean.getProdTitle());
        // 设置描述
        viewHolder.subTitleText.setText(bean.des);

         // 设置图片
        if (null == imageRequest) {
            ImageRequestOptions.ImageSize size = new ImageRequestOptions.ImageSize(imageSize,  imageSize);
            this.imageRequest = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setSize(size).placeholder(R.drawable.comm_icon_pic_groupbanner).error(R.drawable.comm_icon_pic_groupbanner).build();
        }

        GlideImageLoader.load(viewHolder.rootImage, bean.getImagePath(), imageRequest, null);

        // 设置按钮显示，以及显示内容和点击写体验报告或查看体验报告
         String str = bean.getIsReport();
        // Only "0" and "1" set the text and listener; any other value leaves the button's text and
        // listener as they were.
        if ("0".equals(str)) {
            // 写体验报告
            viewHolder.editReportText.setText("写体验报告");
            viewHolder.editReportText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("element_name", "写体验报告的点击");
                    map.put("id", bean.getProdId());
                    SensorsTracker.getInstance().track2(map,"ClickButton");
                    openAddTopic(bean.getProdId(), bean.getApplyNum());
                }
            });
        } else if ("1".equals(str)) {
            // 查看体验报告
            viewHolder.editReportText.setText("查看体验报告");
            viewHolder.editReportText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openReportPage(bean.getTopicId());
                }
            });

        }
        // 设置分割线显示
        if (bean.beanStatus == 4) {
            if (bean.isLast == 1) {
                viewHolder.lineView.setVisibility(View.GONE);
            } else {
                viewHolder.lineView.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.lineView.setVisibility(View.GONE);
        }
    }


    /**
     * Same editor launch as in TryBoxDelegate: product id, apply number, evaluating flag "1" and
     * category id 7, started as a new task.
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
     * Opens the topic detail page for the given topic id, as a new task.
     */
    private void openReportPage(String id) {
        MiscUtils.startNewTask(new Intent(ApplicationManager.getContext(),TopicDetailActivity.class).putExtra("topic_id", id));
    }
}
