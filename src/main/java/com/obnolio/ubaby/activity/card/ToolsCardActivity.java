/*
 * Lets the user pick and order up to 10 tools. The starting selection comes from the
 * "toolsNativeList" extra. loadMoreTools then asks the server for offline tool codes and for the
 * extra tools available in the current mode, and builds allItems as the selection, a "更多工具"
 * divider, and the remaining extras. CardAdapter edits allItems in place. finish stores the
 * selected rows as a JSON array under "indexCardToolsNew" in the "indexTools" preferences and
 * returns the change flag under result code 33.
 */
package com.obnolio.ubaby.activity.card;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.draglistview.DragSortListView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolsCardActivity extends Main {

	CardAdapter adapter;
	DragSortListView listView;
	boolean changed;
	String moduleCode;
	View headView;
	TextView countView;
	ArrayList<CardItem> allItems = new ArrayList<CardItem>();
	ArrayList<CardItem> selectedItems = new ArrayList<CardItem>();
	ArrayList<CardItem> moreItems = new ArrayList<CardItem>();
	ArrayList<CardItem> offlineItems = new ArrayList<CardItem>();
	
	JSONArray savedJson = new JSONArray();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle(true, "工具管理");
		initViews();
	}

	public void initViews() {
		showLoading();
		moduleCode = PostUtil.getUbabyMode();
		selectedItems = (ArrayList<CardItem>) getIntent().getSerializableExtra("toolsNativeList");
		headView = LayoutInflater.from(this).inflate(R.layout.index_card_tools_headview, null);
		countView = (TextView) headView.findViewById(R.id.toolsNum);
		// Shows the incoming count until the adapter recounts from the divider on its first bind.
		countView.setText("(" + selectedItems.size() + "/10)");
		listView = (DragSortListView) this.findViewById(R.id.dragList);
		listView.setVerticalScrollBarEnabled(false);
		// Bound to the still-empty allItems; rows appear only once the request callback fills it.
		adapter = new CardAdapter(allItems, this, countView);
		listView.setDropListener(dropListener);
		listView.addHeaderView(headView);
		listView.setAdapter(adapter);
		listView.setDragEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			RelativeLayout relativeLayout;
			View deleteView;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				relativeLayout = (RelativeLayout) view.findViewById(R.id.relative);
				deleteView = view.findViewById(R.id.deleteItem);
				int headerCount = listView.getHeaderViewsCount();
				// Header rows are skipped, and their count is subtracted to get the allItems
				// index.
				if (position > headerCount - 1) {
					if (allItems.get(position - headerCount).expanded) {
						relativeLayout.scrollTo(0, 0);
						deleteView.setVisibility(View.GONE);
						allItems.get(position - headerCount).expanded = false;
					}
				}
			}
		});
		
		loadMoreTools();
	}
	
	public void loadMoreTools() {
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("module",moduleCode));
		ApiClient.getInstance().requestAsync("user@h5", "selectMoreTools", params,new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				dismissLoading();
				parseTools(json);
				// A selection that lost offline tools must be rewritten, so the flag is forced on.
				if (offlineItems.size()>0) {
					changed = true;
				}
				
				// removeAll matches by hcode via CardItem.equals: selected a, b, c with b offline
				// leaves a, c, and extras a, d then shrink to d.
				selectedItems.removeAll(offlineItems);
				moreItems.removeAll(selectedItems);
				
				allItems.addAll(selectedItems);
				allItems.add(createMoreItem());
				allItems.addAll(moreItems);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(JSONObject json, ErrorInfo errorInfo) {
				dismissLoading();
				if (errorInfo != null) {
					MiscUtils.logMessage(errorInfo.message);
				}
				// On failure the selection is shown unfiltered, with the divider but no extras.
				allItems.addAll(selectedItems);
				allItems.add(createMoreItem());
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	public void parseTools(JSONObject json) {
		// Both arrays share one try block: a missing or malformed key stops parsing there, keeping
		// only the items added before it.
		try {
			JSONArray offLine = json.getJSONArray("offlineList");
			if (offLine.length()>0) {
				for (int i = 0; i < offLine.length(); i++) {
					CardItem offlineItem = new CardItem();
					JSONObject cObj = offLine.getJSONObject(i);
					offlineItem.hcode = cObj.getString("hcode");
					offlineItems.add(offlineItem);
				}
			}
			
			JSONArray more = json.getJSONArray("moreTools");
			if (more.length()>0) {
				for (int i = 0; i < more.length(); i++) {
					CardItem moreItem = new CardItem();
					JSONObject cObj = more.getJSONObject(i);
					moreItem.title = cObj.getString("title");
					moreItem.icon = cObj.getString("img_url");
					moreItem.url = cObj.getString("url");
					moreItem.hcode = cObj.getString("hcode");
					// Extras start below the divider, so they are bound as unselected rows with an
					// add icon.
					moreItem.unselected = true;
					moreItems.add(moreItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public CardItem createMoreItem() {
		CardItem item = new CardItem();
		item.isDivider = true;
		item.title = "更多工具";
		return item;
	}

	@Override
	public void finish() {
		SharedPreferences preferences = this.getSharedPreferences("indexTools", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (adapter.changed || changed) {
			changed = true;
		}
		if (changed) {
			int size = allItems.size();
			selectedItems.clear();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					CardItem cardItem = allItems.get(i);
					// Keeps rows that are deletable, selected and not the divider; their order in
					// allItems becomes the saved order.
					if (cardItem.deletable && !cardItem.unselected && !cardItem.isDivider) {
						selectedItems.add(cardItem);
					}
				}
			}

			for (int i = 0; i < selectedItems.size(); i++) {
				JSONObject item = selectedItems.get(i).toJson();
				try {
					savedJson.put(i, item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// isNull(0) is true for an empty array, so an empty selection writes nothing and the
			// previously stored list remains.
			if (!savedJson.isNull(0) && savedJson.length() != 0) {
				editor.putString("indexCardToolsNew", savedJson.toString()).apply();
			}

		}
		Intent i = new Intent();
		i.putExtra("isChange", changed);
		this.setResult(33, i);
		super.finish();
	}

	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			// Besides rejecting drops at or below the divider, drops onto index 0 are ignored, so
			// nothing can be moved into the first row.
			if (from != to && to < adapter.dividerPosition && to != 0) {
				CardItem item = (CardItem) adapter.getItem(from);
				adapter.removeItem(from);
				adapter.insertItem(to, item);
				changed = true;
			}
		}
	};
}
