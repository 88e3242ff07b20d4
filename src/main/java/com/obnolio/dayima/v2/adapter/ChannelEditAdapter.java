/*
 * Backs an editable channel grid: each ChannelItem name is drawn in a TextView, and the methods
 * that change the list edit the shared items list, set dirty and call notifyDataSetChanged so the
 * grid redraws. Drawing reads state that the other methods leave behind. moveChannel records
 * movePosition and arms selectOnNext, setSelectedPosition and setLastItemVisible mark a slot to
 * draw blank, and setSkipSelect suppresses the highlight after a move. removeSelected needs a
 * position set by setSelectedPosition first.
 */
package com.obnolio.dayima.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.dayima.v2.model.forum.ChannelItem;

import java.util.List;

public class ChannelEditAdapter extends BaseListAdapter<ChannelItem> {
	private Context context;
	/**
	 * Same list reference the constructor received, so addChannel, moveChannel and removeSelected
	 * also change the caller's list.
	 */
	public List<ChannelItem> items;
	private TextView itemText;
	private boolean skipSelect = false;
	/**
	 * Armed by moveChannel and cleared by the first createItemView call for movePosition, so only
	 * one redraw highlights the moved slot.
	 */
	private boolean selectOnNext = false;
	private int movePosition;
	private boolean dirty = false;
	boolean lastItemVisible = true;
	public int selectedPosition = -1;

	@Override
	public Object getItem(int position) {
		return this.getChannel(position);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param channelList
	 */
	public ChannelEditAdapter(Context context, List<ChannelItem> channelList) {
		super(context, channelList);
		this.context = context;
		items = channelList;
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, so no state from another row carries over.
		convertView = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
		itemText = (TextView) convertView.findViewById(R.id.text_item);
		ChannelItem channel = getChannel(position);
		itemText.setText(channel.getName());
		// 设置背景
		if (position == 0 || position == 1) {
			itemText.setEnabled(false);
		}
		if (selectOnNext && position == movePosition && !skipSelect) {
			itemText.setText("");
			itemText.setSelected(true);
			itemText.setEnabled(true);
			selectOnNext = false;
		}
		// With lastItemVisible false, the last slot is drawn blank, selected and enabled.
		if (!lastItemVisible && position == items.size() - 1) {
			itemText.setText("");
			itemText.setSelected(true);
			itemText.setEnabled(true);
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
		dirty = true;
		notifyDataSetChanged();

	}

	/**
	 * 移动频道
	 * 
	 * @param from
	 * @param to
	 */
	public void moveChannel(int from, int to) {
		// The channel is inserted before the original is removed, and the offsets keep it at index
		// to; e.g. [a,b,c,d,e,f,g] with from 2, to 5 adds c at 6 and removes index 2, leaving c at
		// 5, while from 5, to 2 adds f at 2 and removes index 6, leaving f at 2.
		movePosition = to;
		ChannelItem channel = getChannel(from);
		if (from < to) {
			items.add(to + 1, channel);
			items.remove(from);

		} else {
			items.add(to, channel);
			items.remove(from + 1);
		}
		selectOnNext = true;
		dirty = true;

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
		// Needs a position from setSelectedPosition; with the default -1, List.remove(int) throws
		// IndexOutOfBoundsException.
		items.remove(selectedPosition);
		selectedPosition = -1;
		dirty = true;
		notifyDataSetChanged();
	}

	/**
	 * No redraw is triggered here; the flag takes effect on the next notifyDataSetChanged or
	 * layout pass.
	 */
	public void setLastItemVisible(boolean lastItemVisible) {
		this.lastItemVisible = lastItemVisible;
	}

	public void setSkipSelect(boolean skipSelect) {
		this.skipSelect = skipSelect;
	}
}
