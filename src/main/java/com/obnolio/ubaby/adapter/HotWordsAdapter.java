/*
 * Fills a grid of hot-word cells with channel names, and can blank the text of the last cell or of
 * one chosen position while the cell itself stays in place. Each call to createItemView inflates a
 * new cell rather than reusing convertView.
 */
package com.obnolio.ubaby.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.dayima.v2.model.forum.ChannelItem;
import com.obnolio.ubaby.R;

import java.util.List;

public class HotWordsAdapter extends BaseListAdapter<ChannelItem> {

    private TextView textView;
    /** 最后一项是否可见 */
    boolean lastItemVisible = true;
    /**
     * -1 blanks no cell, since positions start at 0.
     */
    public int hiddenPosition = -1;
    /**
     * getCount and getChannelItem read this list rather than the one handed to the base class, so
     * reassigning it changes what the grid shows.
     */
    public List<ChannelItem> channelItems = null;

    @Override
    public Object getItem(int position) {
        return getChannelItem(position);
    }

    @Override
    public View createItemView(final int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.search_hotwords_gridview_item, null);
        textView = (TextView) convertView.findViewById(R.id.text_item);
        ChannelItem channel = getChannelItem(position);
        textView.setText(channel.getName());
        if (!lastItemVisible && position == channelItems.size() - 1) {
            textView.setText("");
        }
        // 如果是放下的那一项，则不显示文字
        if (hiddenPosition == position) {
            textView.setText("");
        }
        return convertView;
    }

    public HotWordsAdapter(Context context, List<ChannelItem> channelItems) {
        super(context, channelItems);
        this.channelItems = channelItems;
    }

    @Override
    public int getCount() {
        return (channelItems == null) ? 0 : channelItems.size();
    }

    public ChannelItem getChannelItem(int position) {
        // Returns null for a null or empty list; otherwise the position must be in range.
        return (channelItems != null && channelItems.size() != 0) ? channelItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
