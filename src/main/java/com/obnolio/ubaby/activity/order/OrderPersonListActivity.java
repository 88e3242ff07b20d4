/*
 * Lists the user's saved contacts for an appointment and returns a chosen one, after marking it as
 * the default. loadData fetches every entry, rebuilds addressList and records which row is marked
 * default. The first successful non-empty load creates the adapter and a footer whose button
 * passes the selected row's id to updateDefaultAddress when that row differs from the default.
 * updateDefaultAddress returns result code 20, with name and phone only on success, and closes the
 * screen. The title bar's add button opens AddAddressActivity with request code 17, and a reply of
 * 18 triggers a reload.
 */
package com.obnolio.ubaby.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.libcore.config.AppConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.adapter.OrderPersonAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类介绍 : 预约人
 */
public class OrderPersonListActivity extends Main implements View.OnClickListener {
	private PullToRefreshListView listView;
	private OrderPersonAdapter adapter;
	private List<BasicNameValuePair> requestParams;
	/**
	 * Passed to the adapter once; each later load clears and refills this same list before
	 * notifyDataSetChanged.
	 */
	private List<AddressItem2> addressList = new ArrayList<AddressItem2>();
	private TextView emptyView;
	/**
	 * Stays true until the first non-empty load, so the adapter and footer are created exactly
	 * once.
	 */
	private boolean firstLoad = true;
	/**
	 * Index of the last row whose isDefault was non-zero in the latest load. It starts at 0 and is
	 * never reset, so a load with no default row keeps the earlier value.
	 */
	private int defaultIndex;
	private int selectedId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, "预约人列表");
		setRightButton("新增", 0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(OrderPersonListActivity.this, AddAddressActivity.class);
				OrderPersonListActivity.this.startActivityForResult(intent, 17);
			}
		});
		initViews();
	}

	/**
	 * 功能：页面初始化
	 */
	public void initViews() {
		showLoading();//显示加载动画
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Only pull-down is allowed, which is why onPullUpToRefresh is left empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Fast scroll is turned on when the preference under AppConfig.fastScrollKey is false.
		listView.getRefreshableView().setFastScrollEnabled(!PrefsHelper.getBoolean(AppConfig.fastScrollKey));
		listView.getRefreshableView().setSelector(android.R.color.transparent);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//请求网络,加载数据
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		emptyView = (TextView) findViewById(R.id.defaultEmpty);
		loadData();
	}

	/**
	 * 功能：请求网络,加载数据
	 */
	public void loadData() {
		// The request carries no parameters.
		requestParams = new ArrayList<BasicNameValuePair>();
		ApiClient.getInstance().requestAsync("user@userAddressInfo", "getAddressInfoAllByUId", requestParams, new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException,
					SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException,
					IllegalAccessException, InvocationTargetException {
				// Cleared before the response is checked, so a reply without addressInfoList
				// leaves the list empty, and then neither the views nor the refresh indicator are
				// updated.
				addressList.clear();
				if (json.has("addressInfoList")) {
					listView.setVisibility(View.VISIBLE);
					JSONArray jsonArray = json.getJSONArray("addressInfoList");
					if (jsonArray != null && jsonArray.length() > 0) {
						emptyView.setVisibility(View.GONE);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json2 = (JSONObject) jsonArray.get(i);
							AddressItem2 item = new AddressItem2();
							item.userName = json2.getString("userName");
							item.phone = json2.getString("phone");
							item.id = json2.getInt("id");
							// Any non-zero isDefault counts as default. Example: flags 0,1,0,1
							// leave defaultIndex at 3.
							if (json2.getInt("isDefault") == 0) {
								item.isDefault = false;
							} else {
								item.isDefault = true;
								defaultIndex = i;
							}
							addressList.add(item);
						}
						// An empty first response skips this block and leaves firstLoad true, so
						// setup waits for the first load that has rows.
						if (firstLoad) {
							adapter = new OrderPersonAdapter(addressList, OrderPersonListActivity.this);
							listView.setAdapter(adapter);
							firstLoad = false;
							View footerView = LayoutInflater.from(OrderPersonListActivity.this).inflate(R.layout.address_foot_view, null);
							footerView.findViewById(R.id.userInfo).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									// The adapter's selected row is read at click time; picking
									// the row already at defaultIndex sends no request and keeps
									// the screen open.
									selectedId = addressList.get(adapter.getSelectedIndex()).id;

									if (adapter.getSelectedIndex() != defaultIndex) {
										updateDefaultAddress();
									}
								}
							});
							listView.getRefreshableView().addFooterView(footerView);
						}
						adapter.notifyDataSetChanged();
					} else {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					listView.onRefreshComplete();
				}
				hideLoading();//隐藏加载动画
			}

			@Override
			public void onError(JSONObject json, ErrorInfo errorInfo) {
				hideLoading();//隐藏加载动画
			}
		});

	}

	/**
	 * This switch has only a default case, so any click routed here does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	/**
	 * 功能：使用新地址
	 */
	public void updateDefaultAddress() {
		requestParams = new ArrayList<BasicNameValuePair>();
		// Sends only the id, so selectedId has to be set by the footer click before this runs.
		requestParams.add(new BasicNameValuePair("id", "" + selectedId));
		ApiClient.getInstance().requestAsync("user@userAddressInfo", "updateIsDefault", requestParams, new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException,
					SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException,
					IllegalAccessException, InvocationTargetException {
				MiscUtils.logMessage("使用成功");
				Intent intent = new Intent();
				// Name and phone come from the row still selected in the adapter when the request
				// returns.
				intent.putExtra("name", addressList.get(adapter.getSelectedIndex()).userName);
				intent.putExtra("phone", addressList.get(adapter.getSelectedIndex()).phone);
				setResult(20, intent);
				finish();
			}

			@Override
			public void onError(JSONObject json, ErrorInfo errorInfo) {
				// On failure, result 20 comes back without an intent, so the receiver has to allow
				// for null data.
				setResult(20);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when AddAddressActivity answers the add request (17) with 18.
		if (requestCode == 17 && resultCode == 18) {
			loadData();
		}
	}
}
