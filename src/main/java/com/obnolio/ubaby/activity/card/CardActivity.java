/*
 * Lets the user choose and reorder home-page modules in a drag list split by a divider row: rows
 * above the divider are shown, rows below it are unselected. initViews rebuilds the list from the
 * '#'-joined titles stored under "cardSaveAdd" in the "cardSave" preferences, or from the default
 * array for the current mode. It hands that same list object to CardAdapter, which edits it in
 * place. finish writes the list back only when this activity or the adapter marked a change, and
 * returns the flag to the caller under result code 120.
 */
package com.obnolio.ubaby.activity.card;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.draglistview.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class CardActivity extends Main {
	CardAdapter adapter;
	DragSortListView listView;

	private StringBuffer cardOrderBuffer = new StringBuffer();
	private StringBuffer addedBuffer = new StringBuffer();
	private boolean changed = false;
	private boolean loaded = false;
	private String mode; 

	/**
	 * Default lists per mode, each ordered as selected titles, then the divider title 添加更多模块, then
	 * unselected titles; loadDefaultCards relies on these exact indexes.
	 */
	private String[] huaiyunCards = { "今日须知", "能不能吃", "知识库", "今日热议", "囤货小助手", "专家在线", "好孕头条",
			"添加更多模块", "孕期食谱", "宝宝喂养", "宝宝发育", "宝宝疫苗", "辅食食谱" };
	private String[] beiyunCards = { "知识库", "今日热议", "囤货小助手", "专家在线", "好孕头条", "添加更多模块",
			"孕期食谱", "宝宝喂养", "宝宝发育", "宝宝疫苗", "能不能吃", "辅食食谱" };

	private String[] chanhouCards = { "今日须知", "知识库", "今日热议", "囤货小助手", "专家在线", "好孕头条",
			"添加更多模块", "宝宝喂养", "宝宝发育", "宝宝疫苗", "能不能吃", "孕期食谱", "辅食食谱" };

	List<CardItem> cards = new ArrayList<CardItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle(true, "主页模块管理");
		initViews();
	}

	@Override
	public void finish() {
		SharedPreferences preferences = this.getSharedPreferences("cardSave", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Folds in the adapter's own flag, which its add and delete taps set.
		if (adapter.changed || changed)
			changed = true;
		if (changed) {
			int dividerPosition = 0;
			// In beiyun mode 今日须知 is kept out of the list on load, so it is put back at the front
			// of both saved strings here.
			if (!TextUtils.isEmpty(mode)) {
				if ("beiyun".equals(mode)) {
					cardOrderBuffer.append("今日须知#");
					addedBuffer.append("今日须知#");
				}
			}

			// Takes the index of the last divider row; with no divider it stays 0 and no titles go
			// into cardOrderBuffer.
			for (int i = 0; i < cards.size(); i++) {
				if (cards.get(i).isDivider) {
					dividerPosition = i;
				}
			}

			// Joins titles with '#' and no trailing separator, e.g. [A, B, divider, C] gives
			// dividerPosition 2 and "A#B", or "今日须知#A#B" in beiyun mode.
			for (int i = 0; i < dividerPosition; i++) {
				if (i < dividerPosition - 1) {
					cardOrderBuffer.append(cards.get(i).title + "#");
				} else if (i == dividerPosition - 1) {
					cardOrderBuffer.append(cards.get(i).title);
				}
			}

			// Saves every title including the divider, e.g. "A#B#添加更多模块#C", so the split point
			// survives the next load.
			for (int i = 0; i < cards.size(); i++) {
				if (i == cards.size() - 1) {
					addedBuffer.append(cards.get(i).title);
				} else {
					addedBuffer.append(cards.get(i).title + "#");
				}
			}

			editor.putString("cardOrder", String.valueOf(cardOrderBuffer)).apply();
			editor.putString("cardSaveAdd", String.valueOf(addedBuffer)).apply();
		}
		Intent i = new Intent();
		i.putExtra("cardIsChange", changed);
		this.setResult(120, i);
		super.finish();
	}

	/**
	 * Accepts a drop only when it lands above the divider, moving the item inside the list shared
	 * with the adapter; other drops leave the list unchanged.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			if (from != to && to < adapter.dividerPosition) {
				CardItem item = (CardItem) adapter.getItem(from);
				adapter.removeItem(from);
				adapter.insertItem(to, item);
				changed = true;
			}
		}
	};

	public void initViews() {
		mode = PrefsHelper.getString("ubaby_info_mode");
		LayoutInflater inflater = LayoutInflater.from(this);
		View headerView = inflater.inflate(R.layout.cardoneview, null);
		listView = (DragSortListView) this.findViewById(R.id.dragList);
		String[] items = null;
		SharedPreferences preferences = getSharedPreferences("cardSave",
				Context.MODE_PRIVATE);
		String temp = null;
		if (preferences != null) {
			temp = preferences.getString("cardSaveAdd", null);
		}
		if (temp != null) {
			items = temp.split("#");
			// Older saved lists lack the newer modules; pad them to the full set
			if (items.length < 13) {
				String[] tempAdd = new String[13];
				// A 9-entry list keeps indexes 0 to 8 and gets four titles at 9 to 12; a 10-entry
				// list gets three at 10 to 12. When the saved list holds the divider, the appended
				// titles follow it and load as unselected.
				if (items.length == 9) {
					for (int i = 0; i < tempAdd.length; i++) {
						if (i==9) {
							tempAdd[9] = "辅食食谱";
						} else if (i == 10) {
							tempAdd[10] = "今日热议";
						} else if (i == 11) {
							tempAdd[11] = "专家在线";
						} else if (i == 12) {
							tempAdd[12] = "囤货小助手";
						} else {
							tempAdd[i] = items[i];
						}
					}
				} else if (items.length == 10) {
					for (int i = 0; i < tempAdd.length; i++) {
						if (i == 10) {
							tempAdd[10] = "今日热议";
						} else if (i == 11) {
							tempAdd[11] = "专家在线";
						} else if (i == 12) {
							tempAdd[12] = "囤货小助手";
						} else {
							tempAdd[i] = items[i];
						}
					}
				}
				if (items.length == 9 || items.length == 10) {
					items = tempAdd;
				}
			}
			// Lists of any other short length stay short here and are dropped in favour of the
			// defaults.
			if (items.length < 13) {
				loaded = false;
			} else {
				// Latches on the divider row, so the divider and every row after it load as
				// unselected.
				boolean unselected = false;
				for (int i = 0; i < items.length; i++) {
					CardItem item = new CardItem();
					item.title = items[i];
					if (items[i].equals("今日须知") || items[i].equals("好孕头条")) {
						item.deletable = false;
					}

					if (items[i].equals("添加更多模块")) {
						item.isDivider = true;
						unselected = true;
					}

					if (unselected) {
						item.unselected = true;
					}

					if (!TextUtils.isEmpty(mode)) {
						if ("beiyun".equals(mode)) {
							if (!items[i].equals("今日须知")) {
								cards.add(item);
							}
						} else {
							cards.add(item);
						}
					} else {
						cards.add(item);
					}
					loaded = true;
				}
			}
		}

		if (!loaded) {
			loadDefaultCards();
		}

		listView.setVerticalScrollBarEnabled(false);
		listView.addHeaderView(headerView);
		adapter = new CardAdapter(cards, CardActivity.this);
		listView.setDropListener(dropListener);
		listView.setAdapter(adapter);
		listView.setDragEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			RelativeLayout relativeLayout;
			View deleteView;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				relativeLayout = (RelativeLayout) view
						.findViewById(R.id.relative);
				deleteView = view.findViewById(R.id.deleteItem);
				// Position 0 is the header view, so row n maps to cards index n-1; tapping an
				// expanded row slides it back and clears expanded so later binds keep it closed.
				if (position-0 > 0) {
					if (cards.get(position -0-1).expanded) {
						relativeLayout.scrollTo(0, 0);
						deleteView.setVisibility(View.GONE);
						cards.get(position -0-1).expanded = false;
					}
				}
			}
		});

	}

	/**
	 * Fills cards from the array for the current mode, marking the non-deletable titles, the
	 * divider, and every title from the divider on as unselected; an unknown or empty mode leaves
	 * cards empty.
	 */
	public void loadDefaultCards() {
		if ("beiyun".equals(mode)) {
			for (int i = 0; i < beiyunCards.length; i++) {
				CardItem item = new CardItem();
				item.title = beiyunCards[i];
				// Index 4 is 好孕头条 and index 5 is the divider; the beiyun array has no 今日须知 entry.
				if (i == 4) {
					item.deletable = false;
				}
				if (i > 4) {
					item.unselected = true;
				}
				if (i == 5) {
					item.isDivider = true;
				}

				cards.add(item);
			}
		} else if ("huaiyun".equals(mode)) {
			for (int i = 0; i < huaiyunCards.length; i++) {
				CardItem item = new CardItem();
				item.title = huaiyunCards[i];
				if (i == 0 || i == 6) {
					item.deletable = false;
				}
				if (i > 6) {
					item.unselected = true;
				}
				if (i==7) {
					item.isDivider = true;
				}
				cards.add(item);
			}

		} else if("chanhou".equals(mode)){
			for (int i = 0; i < chanhouCards.length; i++) {
				CardItem item = new CardItem();
				item.title = chanhouCards[i];
				if (i == 0 || i == 5) {
					item.deletable = false;
				}
				if (i > 5) {
					item.unselected = true;
				}
				if (i==6) {
					item.isDivider = true;
				}
				
				cards.add(item);
			}
		}
	}

}
