/*
 * Shows a group's info screen: it finds its views, sets the title bar, inflates an info block into
 * a container, fills the member list through an inner adapter, and wires the exit button to close
 * the screen. The calls in onCreate must run in their given order, because the later steps
 * dereference the view fields that the first step assigns.
 */
package com.obnolio.dayima.v2.activity.group;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.util.MiscUtils;

/**
 * 小组信息界面
 */
public class TeamDetailActivity extends Base {
	private FrameLayout infoContainer;
	private ListView memberList;
	private TextView exitButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateStatusBarColor();
		updateActionBarColor();
		// Runs after updateStatusBarColor because it uses infoContainer and memberList, which are
		// null before that call.
		setupContent();
		setupListeners();
	}

	/**
	 * Looks up the three views that setupContent and setupListeners depend on; it sets no colors.
	 */
	private void updateStatusBarColor() {
		infoContainer = (FrameLayout)findViewById(R.id.fl_group_info);
		memberList = (ListView)findViewById(R.id.team_list);
		exitButton = (TextView)findViewById(R.id.tv_exit_team);
	}
	
	private void updateActionBarColor() {
		// Makes the title bar visible with a fixed title.
		setTitleBarVisible(true);
		setTitle("小组信息");
	}
	
	/**
	 * 设置内容 
	 */
	private void setupContent() {
		// Inflates the info layout and places it inside the frame container.
		infoContainer.addView(MiscUtils.inflateView(R.layout.item_team_info));
		memberList.setAdapter(new MemberAdapter());
	}
   
	/**
	 * 设置监听 
	 */
	private void setupListeners() {
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this activity and does nothing else.
				finish();
			}
		});
	}
	
	/** 成员列表适配器 */
	private class MemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Always reports exactly four rows, whatever data exists.
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built for every row and convertView is never reused, so each row
			// shows the same fixed text.
			TextView tv = new TextView(TeamDetailActivity.this);
			tv.setText("hello");
			return tv;
		}
	}
}
