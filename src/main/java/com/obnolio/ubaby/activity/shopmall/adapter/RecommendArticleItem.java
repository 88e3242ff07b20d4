/*
 * Builds and binds list rows for recommended articles. Each row shows a category label and a title
 * taken from a TopicBean, and tapping the row opens the bean's linkurl through WebUrlChecker.
 * getView inflates the row once and caches its two text views in a RecommendArticleHolder stored
 * as the view tag. It then hands the binding to bindTopicView, and recycled rows reuse the cached
 * holder.
 */
package com.obnolio.ubaby.activity.shopmall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.view.txtview.MixtureTextView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebUrlChecker;

/**
 * 推荐相关文章item.
 *
 */
public class RecommendArticleItem implements ItemProvider {

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater parent, int position,
                         Object itemObject) {
        RecommendArticleHolder holder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once. Otherwise the holder saved in the tag is reused.
        if (null == convertView) {
            convertView = (ViewGroup) parent.inflate(R.layout.product_special_recommend_article_item, null);
            holder = new RecommendArticleHolder();
            holder.categoryText = (TextView) convertView.findViewById(R.id.iv_label_topic);
            holder.titleText = (MixtureTextView) convertView.findViewById(R.id.group_topic_topic_title);
            convertView.setTag(holder);
        } else {
            holder = (RecommendArticleHolder) convertView.getTag();
        }

        if (null != itemObject) {
            final TopicBean item = (TopicBean) itemObject;
            bindTopicView(holder, item);
            // The listener is replaced on every bind, so a recycled row opens the link of the item
            // it now shows rather than the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    WebUrlChecker.getInstance().openPubWeb(Base.getAppContext(), item.linkurl);
                }
            });

        }

        return convertView;
    }

    private void bindTopicView(RecommendArticleHolder holder, TopicBean bean) {
        if (null == holder) {
            return;
        }
        synchronized (bean) {
            if (null == bean) {
                return;
            }
            holder.titleText.setTextSize(MiscUtils.dpToPx(16.0F));
            holder.titleText.setTextColor(0xFF333333);
            holder.titleText.setText(bean.title);
            // topicCategoryId is parsed with 0 as the fallback. For example, "4" gives 4 and the
            // label "[工具]". A missing or non-numeric id gives 0, matches no branch and leaves the
            // label text as it was, which on a recycled row is the previous item's label.
            int categoryId = MiscUtils.parseIntOr(bean.topicCategoryId, 0);

            if (1 == categoryId) {
                holder.categoryText.setText("[知识]");
            } else if (2 == categoryId) {

            } else if (3 == categoryId) {
                holder.categoryText.setText("[其它]");
            } else if (4 == categoryId) {
                holder.categoryText.setText("[工具]");
            } else if (8 == categoryId) {
                holder.categoryText.setText("[话题]");
            } else if (categoryId == 6) {
                holder.categoryText.setText("[问答]");
            } else if (categoryId == 7) {
                holder.categoryText.setText("[经验]");
            }


            // The label colour is set on every bind, whichever branch ran.
            holder.categoryText.setTextColor(0xFF3CD3DB);
        }
    }

    /**
     * Caches the row's two text views so recycled rows skip findViewById.
     */
    private class RecommendArticleHolder {
        TextView categoryText;
        MixtureTextView titleText;
    }
}
