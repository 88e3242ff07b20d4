/*
 * Renders a block of topic entries from the topics list of a PictureModel, building one child row
 * per TopicBean inside a single LinearLayout. The rows are rebuilt from scratch on every bind that
 * has topics. Each row has an optional icon, a title, a second title and a divider that the last
 * row omits. Tapping a row opens that topic's subject detail link through WebUrlChecker.
 */
package com.obnolio.ubaby.activity.shopmall.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.model.PictureModel;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebUrlChecker;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;

import java.util.ArrayList;

/**
 * 精品特辑中的专题
 */
public class TopicListProvider implements ItemProvider {

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View view, LayoutInflater inflater, int position, Object data) {
        ViewHolder holder;
        if (view == null) {
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.shop_mall_special_interest_item, null);
            holder = new ViewHolder();
            holder.container = (LinearLayout) viewGroup.findViewById(R.id.ll_index_reading_widget);
            view = viewGroup;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final PictureModel model = (PictureModel) data;
        if (model != null) {
            ArrayList<TopicBean> topicList = model.topics;
            // The container is emptied only when there are topics to show, so a null or empty list
            // leaves the earlier child rows in place.
            if (topicList != null && topicList.size() > 0) {
                holder.container.removeAllViews();
                int size = topicList.size();
                int tempIndex = 0;
                for (final TopicBean topic : topicList) {
                    // Each child is inflated fresh rather than reused, so the work grows with the
                    // number of topics on every bind.
                    View childView = MiscUtils.inflateView(R.layout.shop_mall_special_interest_child_item);
                    ViewGroup viewGroup = (ViewGroup) childView.findViewById(R.id.topic_text_root);
                    TextView titleTxt = (TextView) viewGroup.findViewById(R.id.txtTitle);
                    TextView sebTitleTxt = (TextView) viewGroup.findViewById(R.id.txtSubTitle);
                    RecyclingImageView iconImage = (RecyclingImageView) viewGroup.findViewById(R.id.readingindexHead);
                    View itemLine = childView.findViewById(R.id.itemLine);
                    // Writes the row index into the topic bean itself, so binding changes the
                    // shared model object.
                    topic.pictrues = tempIndex;// 列表标志
                    if (TextUtils.isEmpty(topic.icon)) {
                        iconImage.setVisibility(View.GONE);
                    } else {
                        // The icon is made visible if the layout starts it hidden. It is then
                        // requested at 72dp in both dimensions, with the home default image as
                        // placeholder.
                        if(iconImage.getVisibility() == View.GONE){
                            iconImage.setVisibility(View.VISIBLE);
                        }
                        ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                                .placeholder(Integer.valueOf(R.drawable.home_default_image)).build();
                        GlideImageLoader.load(iconImage, LinkBuilder.buildImageUrlPlain(topic.icon, MiscUtils.dpToPx(72),
                                MiscUtils.dpToPx(72), false), options, null);
                    }
                    // Only the last row hides its divider: with three topics, indexes 0 and 1 show
                    // the line and index 2 does not.
                    if (tempIndex == size - 1) {
                        // 最后一个的时候
                        itemLine.setVisibility(View.GONE);
                    } else {
                        itemLine.setVisibility(View.VISIBLE);
                    }
                    titleTxt.setText(topic.title);
                    sebTitleTxt.setText(topic.groupTitle2);
                    // The row root is tagged with its topic, and its click handler captures that
                    // same topic's id.
                    viewGroup.setTag(topic);
                    viewGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The link is built by appending topic.id to a fixed subject detail
                            // address.
                            WebUrlChecker.getInstance().openPubWeb(Base.getAppContext(), "ubaby://subjectDetails/new?subjectId=" + topic.id);
                        }
                    });
                    holder.container.addView(childView);
                    tempIndex++;
                }
            }
        }
        return view;
    }

    private class ViewHolder {
        LinearLayout container;
    }
}
