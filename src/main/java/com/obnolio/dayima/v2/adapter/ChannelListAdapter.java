/*
 * Read-only counterpart of the channel grid adapter: each ChannelItem name is drawn in a freshly
 * inflated channel_item view. addChannel, setSelectedPosition and removeSelected change the shared
 * list or the selection and then call notifyDataSetChanged. A slot chosen by setSelectedPosition,
 * or the last slot when lastItemVisible is false, is drawn with empty text.
 */
package com.obnolio.dayima.v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.dayima.v2.model.forum.ChannelItem;

import java.util.List;

/**
 * 频道适配器
 * 
 */
public class ChannelListAdapter extends BaseListAdapter<ChannelItem> {
	public List<ChannelItem> items;
	private TextView itemText;
	boolean lastItemVisible = true;
	public int selectedPosition = -1;

	@Override
	public Object getItem(int position) {
		return this.getChannel(position);
	}

	/**
	 * 初始化
	 * 
	 * @param channelList
	 */
	public ChannelListAdapter(Context context, List<ChannelItem> channelList) {
		super(context, channelList);
		// Keeps the constructor's list reference, so addChannel and removeSelected modify the
		// caller's list.
		items = channelList;
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		// inflater comes from BaseListAdapter; convertView is not reused, so each call starts from
		// a clean layout.
		convertView = inflater.inflate(R.layout.channel_item, null);
		itemText = (TextView) convertView.findViewById(R.id.text_item);
		ChannelItem channel = getChannel(position);
		itemText.setText(channel.getName());
		if (!lastItemVisible && position == items.size() - 1) {
			itemText.setText("");
		}
		if (selectedPosition == position) {
			itemText.setText("");
		}
		return convertView;
	}

	/**
	 * 获取数量
	 */
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * 获取频道
	 * 
	 * @param position
	 * @return
	 */
	public ChannelItem getChannel(int position) {
		if (items == null || items.size() == 0)
			return null;
		return ((ChannelItem) items.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 添加频道
	 * 
	 * @param channel
	 */
	public void addChannel(ChannelItem channel) {
		items.add(channel);
		notifyDataSetChanged();

	}

	/**
	 * 设置当前选中的position
	 * 
	 * @param position
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * 删除频道列表中的offItem
	 */
	public void removeSelected() {
		// Needs a position from setSelectedPosition; the default -1 makes List.remove(int) throw
		// IndexOutOfBoundsException.
		items.remove(selectedPosition);
		selectedPosition = -1;
		notifyDataSetChanged();
	}

	/**
	 * No redraw is triggered here; the flag applies from the next notifyDataSetChanged or layout
	 * pass.
	 */
	public void setLastItemVisible(boolean lastItemVisible) {
		this.lastItemVisible = lastItemVisible;
	}

}
