/*
 * Renders a TopicBean into an item_topic_info row that shows its title, creation time and reply
 * count, with one of two divider lines chosen by the topic's isOnWhitelist flag.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.impl.TopicBean;

public class TopicInfoViewProvider implements ItemProvider {
    /**
     * Holds the last topic bound; each getView call with a non-null item overwrites it.
     */
    private TopicBean topic;
    public class TopicInfoHolder {
        TextView title;
        TextView postTime;
        TextView replyCount;
        TextView dividerTop;
        TextView dividerBottom;
    }

    @Override
    public View getView(View view, LayoutInflater layoutInflater, int position, Object o) {

        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_topic_info, null);
            TopicInfoHolder holder = new TopicInfoHolder();
            holder.title = (TextView) view.findViewById(R.id.topic_titile);
            holder.postTime = (TextView) view.findViewById(R.id.group_topic_post_time);
            holder.replyCount = (TextView) view.findViewById(R.id.group_topic_replies);
            holder.dividerTop = (TextView) view.findViewById(R.id.item_line);
            holder.dividerBottom = (TextView) view.findViewById(R.id.item_line2);
            view.setTag(holder);
        }
        TopicInfoHolder holder = (TopicInfoHolder) view.getTag();
        // A null item leaves the recycled row's old content in place.
        if(o!=null){
            topic = (TopicBean) o;
            holder.title.setText(topic.title);
            holder.postTime.setText(topic.createtime);
            // Example: a replynum of 8 is shown as 8人回应.
            holder.replyCount.setText(topic.replynum + "人回应");
            // The two settings are always opposite: a whitelisted topic shows only the bottom
            // line, and any other topic shows only the top one.
            holder.dividerTop.setVisibility(topic.isOnWhitelist ? View.GONE : View.VISIBLE);
            holder.dividerBottom.setVisibility(topic.isOnWhitelist ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    @Override
    public int getViewType() {

        return 0;
    }

}
