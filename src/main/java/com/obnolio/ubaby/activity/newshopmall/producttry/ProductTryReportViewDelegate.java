/*
 * Binds trial-report items into a recycler row. The delegate claims items whose state type is 1.
 * Its convert method fills the row's picture grid, title, content, nickname and display time from
 * a ProductTryReportBean. A static helper opens the topic detail screen for a given topic id.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.adapter.TopicListPicAdapter;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.newshopmall.ProductTryReportBean;

public class ProductTryReportViewDelegate implements ItemDelegate<ViewStateProvider> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.product_try_report;
    }

    @Override
    public boolean isForViewType(ViewStateProvider item, int position) {
        // Routing here is by state type alone; convert still checks the concrete class before
        // binding anything.
        return item.getStateType() == 1;
    }

    @Override
    public void convert(RecyclerViewHolder holder, ViewStateProvider iBaseBean, int position) {
        if (iBaseBean != null && iBaseBean instanceof ProductTryReportBean) {
            final ProductTryReportBean productTryReportBean = (ProductTryReportBean) iBaseBean;
            ProductTryReportHolder myHolder = ProductTryReportHolder.load(holder);
            // A new adapter is built on every bind, so the grid shows only this item's picture
            // list.
            myHolder.gridView.setAdapter(new TopicListPicAdapter(productTryReportBean.getPiclist()));
            myHolder.titleTv.setText(productTryReportBean.getTitle());
            myHolder.desTv.setText(productTryReportBean.getContent());
            if (TextUtils.isEmpty(productTryReportBean.getNickName())) {
                // INVISIBLE rather than GONE keeps the name's space in the layout, so neighbouring
                // views do not shift when the nickname is null or empty.
                myHolder.userTv.setVisibility(View.INVISIBLE);
            } else {
                myHolder.userTv.setVisibility(View.VISIBLE);
                myHolder.userTv.setText(productTryReportBean.getNickName());
            }
            // The shown time is derived from both the creation date and the bean's timestamp
            // field; the formatting rule lives in BaseDataProvider.
            String displayTime = BaseDataProvider.getDisplayTime(productTryReportBean.getCreateDate(), productTryReportBean.timestamp);
            myHolder.dateTv.setText(displayTime);
        }
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    /**
     * 打开试用报告
     *
     * @param topicId
     */
    public static void openReprot(String topicId) {
        Intent intent = new Intent(ApplicationManager.getContext(), TopicDetailActivity.class);
        // The id travels under the "topic_id" extra key on an intent built from the application
        // context.
        intent.putExtra("topic_id", topicId);
        Misc.startActivity(intent);
    }
}
