/*
 * Shows a paged, pull-to-refresh list of recommended groups loaded from the "group/group" API, and
 * opens a group's screen when a row is tapped. onCreate finds the list view, attaches listeners
 * and the adapter, then init requests the first page. getData sends page and perpage parameters,
 * and its async callback turns the reply into GroupBean items with parseGroupJson. Those items go
 * into dataList, which the adapter was built from and is notified about. Pull-down reloads page 1
 * and replaces the items, while pull-up appends the next page until a short page marks the end.
 */
package com.obnolio.dayima.v2.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.progressdialog.LoadingDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicListActivity;
import com.obnolio.dayima.v2.adapter.SpecialGroupAdapter;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.util.Misc;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialGroupListActivity extends Base {
	private PullToRefreshListView listView;
	private ArrayList<GroupBean> dataList = new ArrayList<>();
	private SpecialGroupAdapter adapter = new SpecialGroupAdapter(dataList);
	/**
	 * Set to true once a page returns fewer than PER_PAGE items, and cleared only by pull-down, so
	 * pull-up then just reports that loading is finished.
	 */
	private boolean isTotalLoaded = false;
	/**
	 * Next page to request; it starts at 1 and is incremented after every successful non-empty
	 * reply, so a pull-down reload leaves it at 2.
	 */
	private int currentpage = 1;
	private LoadingDialog loadingDialog;
	private static final int PER_PAGE = 20;
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener2;
	private AdapterView.OnItemClickListener itemClickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setText(Misc.getStrValue(R.string.public_net_bar_prompt));
		loadingDialog.show();

		setLeftButtonVisibility(View.VISIBLE);
		this.setTitle(Misc.getStrValue(R.string.other_1019));

		getViews();
		setListeners();
		init();
	}

	private void setListeners() {
		refreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isTotalLoaded = false;
				getData(null, 1, PER_PAGE, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isTotalLoaded) {
					postToUi(Misc.getStrValue(R.string.public_load_finish));
					listView.onRefreshComplete();
				} else {
					getData(null, currentpage, PER_PAGE, false);
				}
			}
		};

		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SpecialGroupListActivity.this, TabFactoryGroupicListActivity.class);
				// list positions are offset by one for the pull-to-refresh header
				intent.putExtra("interest_group_groupid", ((GroupBean) adapter.getItem(position - 1)).id);
				intent.putExtra("interest_group_type", ((GroupBean) adapter.getItem(position - 1)).type);
				startActivity(intent);
			}
		};

		listView.setIsDark(true);
		// BOTH enables both gestures, which reach onPullDownToRefresh and onPullUpToRefresh below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(refreshListener2);
		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
	}

	private void init() {
		loadingDialog.show();
		getData(null, currentpage, PER_PAGE, false);
		// position stays PER_PAGE unless dataList already holds between 1 and 19 items at this
		// point, e.g. 7 items gives position 7.
		int position = PER_PAGE;
		if (dataList != null && !dataList.isEmpty() && dataList.size() < PER_PAGE) {
			position = dataList.size();
		}
		resetPosition(position);
		loadingDialog.dismiss();
	}

	private void resetPosition(final int position) {
		// Posting defers setSelection until the list view has handled its pending layout.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.getRefreshableView().setSelection(position);
			}
		});
	}

	private void getData(String type, int page, int perpage, final boolean isPulldown) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Values are sent as strings, e.g. page 3 becomes "3".
		params.add(new BasicNameValuePair("page", page + ""));
		params.add(new BasicNameValuePair("perpage", perpage + ""));

		PeriodAPI.getInstance().apiAsync("group/group", "group_recommend_history_ubaby", params, new BasicNetWork.JsonCallBack() {
			@Override
			public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				loadingDialog.dismiss();
				listView.notifyAllOk();

				List<GroupBean> list = parseGroupJson(result);
				// A null list means the reply could not be parsed. An empty pull-down page also
				// lands here and keeps the current items; an empty pull-up page falls through to
				// the else branch instead.
				if (list == null || (isPulldown && list.isEmpty())) {
					listView.onRefreshComplete();
					if (dataList == null || dataList.isEmpty()) {
						listView.notifyDataListEmpty();
						Misc.alert(Misc.getStrValue(R.string.group_search_empty));
					}
				} else {
					// A full page of 20 leaves more to load, while e.g. 7 items, or 0 from a
					// pull-up, marks the end.
					if (list.size() < PER_PAGE) {
						isTotalLoaded = true;
					}
					if (isPulldown) {
						currentpage = 1;
						// Pull-down replaces the shown items rather than appending to them.
						dataList.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						dataList.addAll(list);
					} else {
						dataList.addAll(list);
					}
					// The counter advances after every successful non-empty page, so after a
					// pull-down it points at page 2.
					currentpage++;
					if (adapter != null) {
						listView.notifyAllOk();
						listView.onRefreshComplete();

						adapter.notifyDataSetChanged();
					} else {
						adapter = new SpecialGroupAdapter(dataList);
						listView.setAdapter(adapter);
					}
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onError(JSONObject result, ApiModel api) {
				loadingDialog.dismiss();
				listView.onRefreshComplete();
				// With no reply and nothing shown, the list shows its network-error state. With no
				// reply and items already shown, only a message appears. An error that carries a
				// reply shows nothing extra.
				if (result == null && (dataList == null || dataList.isEmpty())) {
					if (listView != null) {
						listView.notifyNetError();
					}
				} else if (result == null) {
					Misc.alert(Misc.getStrValue(R.string.public_refresh_net_err));
				}
			}
		});
	}

	private List<GroupBean> parseGroupJson(JSONObject json) {
		List<GroupBean> list = new ArrayList<GroupBean>();
		try {
			// getJSONArray throws if "list" is absent or not an array, and the catch below then
			// returns null.
			JSONArray grouplist = json.getJSONArray("list");
			if (grouplist == null || grouplist.length() < 0) {
				list = null;
			} else {
				for (int i = 0; i < grouplist.length(); i++) {
					JSONObject tmpJson = (JSONObject) grouplist.get(i);
					GroupBean g = new GroupBean();
					// getString and getInt throw when a key is missing, so one incomplete entry
					// makes the whole page null.
					g.id = tmpJson.getString("group_id");
					g.title = tmpJson.getString("group_title");
					g.descs = tmpJson.getString("group_descs");
					g.team_type = tmpJson.getString("team_type");
					g.membernum = tmpJson.getString("group_membernum");
					g.pic = tmpJson.getString("group_pic");
					g.currentUserIdentify = tmpJson.getInt("current_user_indentify");
					list.add(g);
				}
			}

		} catch (JSONException e) {
			list = null;
		}
		return list;
	}

	private void getViews() {
		listView = (PullToRefreshListView) findViewById(R.id.group_list);
	}

	@Override
	protected void refreshSkin() {
		super.refreshSkin();
		if (this.listView != null) {
			// invalidateViews redraws the visible rows so they pick up the current skin.
			listView.getRefreshableView().invalidateViews();
			listView.setSkinBackGroud();
		}
	}

	private void setPageBackground() {
		findViewById(R.id.title_root).setBackgroundResource(R.drawable.comm_titlebar_bg);
		findViewById(R.id.mainFrame).setBackgroundResource(R.drawable.forum_bg);
	}
}
