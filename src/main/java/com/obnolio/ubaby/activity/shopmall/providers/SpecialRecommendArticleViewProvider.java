/*
 * Renders a recommended article row as a category label followed by the article title, and makes
 * the whole row open the article's link through PageUrlLogic. getItemView reuses a cached
 * TopicHolder and hands the text setup to setGloableTopicLayout.
 */
package com.obnolio.ubaby.activity.shopmall.providers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.view.txtview.MixtureTextView;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PageUrlLogic;

public class SpecialRecommendArticleViewProvider implements IViewProvider{

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater vi, int position, Object data) {
        TopicHolder holder = null;
        if (convertView == null) {
            ViewGroup item = (ViewGroup) vi.inflate(R.layout.product_special_recommend_article_item, null);
            holder = new TopicHolder();
            holder.subTitle = (TextView) item.findViewById(R.id.iv_label_topic);
            holder.topicTitle = (MixtureTextView) item.findViewById(R.id.group_topic_topic_title);
            item.setTag(holder);
            convertView = item;
        }else {
            holder = (TopicHolder) convertView.getTag();
        }
        // With null data the row keeps whatever it showed before and gets no new click listener.
        if(data != null){
            final TopicBean topic = (TopicBean) data;
            setGloableTopicLayout(holder, topic);
            // The listener captures this row's topic, so rebinding a recycled view replaces it
            // with one for the new topic.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PageUrlLogic.getInstance().turnToPubWebActivity(Base.getInstance(), topic.linkurl);
                }
            });
        }
        return convertView;
    }

    private void setGloableTopicLayout(TopicHolder topicHolder, TopicBean mtopic) {
        if (topicHolder == null) {
            return;
        }
        synchronized (mtopic) {
            if (mtopic == null) {

            } else {
                // Title size and colour are set again on every bind, so a recycled row takes this
                // style whatever it showed before.
                topicHolder.topicTitle.setTextSize(Misc.dip2px(16));
                topicHolder.topicTitle.setTextColor(0xFF333333);
                topicHolder.topicTitle.setText(mtopic.title);
                // label prefix by topic category; category 2 gets none
                int topicCategoryId = Misc.parseInt(mtopic.topicCategoryId, 0);
                // The parse falls back to 0 here; 0 and any id without a branch below leave the
                // label text as it was.
                if (1 == topicCategoryId) {
                    topicHolder.subTitle.setText("[知识]");
                } else if (2 == topicCategoryId) {

                } else if (3 == topicCategoryId) {
                    topicHolder.subTitle.setText("[其它]");
                } else if (4 == topicCategoryId) {
                    topicHolder.subTitle.setText("[工具]");
                } else if (8 == topicCategoryId) {
                    topicHolder.subTitle.setText("[话题]");
                } else if (6 == topicCategoryId) {
                    topicHolder.subTitle.setText("[问答]");
                } else if (7 == topicCategoryId) {
                    topicHolder.subTitle.setText("[经验]");
                }
                // The label colour is applied whatever the category, including when no text was
                // set.
                topicHolder.subTitle.setTextColor(0xFF3cd3db);
            }

        }
    }

    /**
     * Holds the two text views looked up once at inflation.
     */
    private class TopicHolder{
        TextView subTitle;
        MixtureTextView topicTitle;
    }
}
