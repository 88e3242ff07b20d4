/*
 * Manages channels with two grids backed by ChannelManager's user list and other list. A tap in
 * the top grid moves the channel down with selected set to 0. A tap in the bottom grid moves it up
 * with selected set to 1. Each move removes the channel from its source adapter through
 * setSelectedPosition and removeSelected before the other adapter adds it.
 */
package com.obnolio.dayima.v2.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.adapter.ChannelEditAdapter;
import com.obnolio.dayima.v2.adapter.ChannelListAdapter;
import com.obnolio.dayima.v2.logic.topic.ChannelManager;
import com.obnolio.dayima.v2.model.forum.ChannelItem;
import com.obnolio.dayima.v2.view.selfview.DragGridView;

/**
 * 频道管理：上面是我的频道（长按拖动排序，点击移到下面），下面是其他频道（点击加入我的频道）
 */
public class ChannelActivity extends Base {

	private DragGridView userGridView;
	private GridView otherGridView;
	private ChannelEditAdapter userAdapter;
	private ChannelListAdapter otherAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.channel_manage_title));

		userGridView = (DragGridView) findViewById(R.id.userGridView);
		otherGridView = (GridView) findViewById(R.id.otherGridView);
		userAdapter = new ChannelEditAdapter(this, ChannelManager.getInstance().getUserChannel());
		otherAdapter = new ChannelListAdapter(this, ChannelManager.getInstance().getOtherChannel());
		userGridView.setAdapter(userAdapter);
		otherGridView.setAdapter(otherAdapter);

		userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first two channels are fixed; their rows are drawn disabled.
				if (position < 2) {
					return;
				}
				// The channel is read before removal because removeSelected drops it from this
				// adapter.
				ChannelItem channel = userAdapter.getChannel(position);
				userAdapter.setSelectedPosition(position);
				userAdapter.removeSelected();
				// selected records which list the channel belongs to: 1 for the user's channels, 0
				// for the others.
				channel.selected = 0;
				otherAdapter.addChannel(channel);
			}
		});
		otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChannelItem channel = otherAdapter.getChannel(position);
				otherAdapter.setSelectedPosition(position);
				otherAdapter.removeSelected();
				channel.selected = 1;
				userAdapter.addChannel(channel);
			}
		});
	}
}
