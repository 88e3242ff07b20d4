/*
 * Shows a list of topics, one row per topic with its title and content text, recycling rows
 * through a view holder kept in each row's tag.
 */
package com.obnolio.ubaby.knowledge.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.ubaby.R;

import java.util.List;

public class TopicListAdapter extends BaseAdapter {

    List<TopicBean> topics;
    Context context;

    public TopicListAdapter(List<TopicBean> topics, Context context) {
        super();
        this.topics = topics;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null topic list counts as empty and getItem then returns null, while getView reads the
        // list directly and relies on getCount keeping positions in range.
        return topics != null ? topics.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return topics != null ? topics.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.knowledge_point_knowledge_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        holder.titleView.setText(topics.get(position).title);
        // Concatenating with an empty string turns content into a String; a null content is shown
        // as the text null.
        holder.contentView.setText("" + topics.get(position).content);
        return convertView;
    }

    class ItemViewHolder {
        TextView titleView, contentView;
    }
}
