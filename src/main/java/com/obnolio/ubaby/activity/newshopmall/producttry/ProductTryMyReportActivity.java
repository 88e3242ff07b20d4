/*
 * Shows the signed-in user's own trial reports as a paged list with pull-to-refresh and load-more.
 * onCreate builds the list and its listeners, then starts the first loadReports call. Refresh,
 * load-more and taps on the empty view all go back into loadReports, which sends a request and
 * turns the JSON response into ProductTryReportBean items for the TryListAdapter. Paging relies on
 * two shared fields: isRefresh, set by each trigger, and lastId, the cursor from the last
 * response. Tapping a report opens it by id.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.newshopmall.ProductTryReportBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的试用报告
 *
 * */
public class ProductTryMyReportActivity extends Main implements ScreenAutoTracker{
	private PullToRefreshRecycleView refreshView;
	private TryListAdapter adapter;
	/**
	 * Timestamp from the latest response, copied onto every bean built from that page.
	 */
	private String timestamp="";
	/**
	 * Cursor from the response's lastid field, sent back on load-more so the next page follows the
	 * last one shown.
	 */
	private String lastId="";
	/**
	 * Set by each trigger before loadReports runs and read again inside the asynchronous callback,
	 * so a response follows whichever trigger set it last.
	 */
	private boolean isRefresh = false;
	private List<ViewStateProvider> reportList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolbar();
		initViews();
		initListeners();
		loadReports();
	}
	private void initToolbar(){
		setTitleBar(true, "我的体验报告");
	}
	
	private void initViews(){
		refreshView = (PullToRefreshRecycleView) findViewById(R.id.prrv_view);
	}
	
	private void initListeners(){
		refreshView.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false));
		refreshView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				loadReports();
			}
		});
		refreshView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				isRefresh = false;
				loadReports();
			}
		});
		refreshView.setEmptyViewCallback(new EmptyViewCallback() {
			@Override
			public void onEmptyView(View emptyView) {
				super.onEmptyView(emptyView);
				((TextView)emptyView.findViewById(R.id.list_empty_text)).setText("暂无数据");
				emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
				emptyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isRefresh = true;
						loadReports();
					}
				});
			}
			@Override
			public void onErrorView(View errorView) {
				super.onErrorView(errorView);
				((TextView)errorView.findViewById(R.id.list_empty_text)).setText(MiscUtils.getResString(R.string.shopping_tab_empty));
			}
		});
		adapter = new TryListAdapter(getActivityContext());
		refreshView.setAdapterWithLoading(adapter);
		adapter.setOnItemClickListener(new ItemClickListener() {
			@Override
			public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, Object item, int position) {
				return false;
			}
			@Override
			public void onItemClick(View v, RecyclerView.ViewHolder holder, Object item, int position) {
				// Only report beans open a detail page; other item types and null are ignored.
				if(item != null && item instanceof ProductTryReportBean){
					ProductTryReportViewDelegate.openReprot(((ProductTryReportBean) item).getId());
				}
			}
		});
	}

	
	private void loadReports(){
		ArrayList<BasicNameValuePair> reportNameValuePairs=new ArrayList<BasicNameValuePair>();
		// A refresh omits lastid so the server starts from the first page; the first call, with
		// isRefresh still false, sends the initial lastId.
		if(!isRefresh){
			reportNameValuePairs.add(new BasicNameValuePair("lastid",lastId));
		}
		ApiClient.getInstance().requestAsync("topic@experience", "myExperienceReportList",reportNameValuePairs,
				new NetConfig.JsonCallback() {
					@Override
					public void onSuccess(JSONObject result)
							throws JSONException, SecurityException,
							IllegalArgumentException, NoSuchMethodException,
							InstantiationException, IllegalAccessException,
							InvocationTargetException {
						if(result!=null){
							// The list is emptied on every response, so it only ever holds the
							// page just received before it is handed to the adapter.
							if(reportList==null){
								reportList=new ArrayList<>();
							}else{
								reportList.clear();
							}
					           // The response is read twice: fastjson for the timestamp and cursor
					           // strings, org.json for the dataList array below.
					           com.alibaba.fastjson.JSONObject reportResult = JSON.parseObject(result.toString());
							timestamp=reportResult.getString("timestamp");
							lastId=reportResult.getString("lastid");
							JSONArray data = result.optJSONArray("dataList");
							// Only a refresh clears the adapter, so a refreshed page replaces the
							// rows while a load-more page is added after them.
							if(isRefresh){
								reportList.clear();
								adapter.clearItems();
							}
							for(int i = 0; i < data.length(); i++){
								JSONObject obj = data.getJSONObject(i);
								ProductTryReportBean reportBean=new ProductTryReportBean();
								reportBean.timestamp=timestamp;
								reportBean.setTitle(obj.optString("title"));
								reportBean.setContent(obj.optString("content"));
								reportBean.setNickName(obj.optString("nickName"));
								reportBean.setCreateDate(obj.optString("createDate"));
								reportBean.setId(obj.optString("id"));

								// Unlike the optString calls above, getJSONArray and getString
								// throw JSONException when the key is missing, so each report
								// needs a piclist whose entries have a path.
								JSONArray jsonArray=obj.getJSONArray("piclist");
								ArrayList<PictureItem> pictureItems=new ArrayList<PictureItem>();
								for(int j=0;j<jsonArray.length();j++){
									PictureItem item=new PictureItem();
									JSONObject picItem=jsonArray.getJSONObject(j);
									// The same path is used for the full picture and its
									// thumbnail.
									item.originalPic=picItem.getString("path");
									item.thumbnail=picItem.getString("path");
									pictureItems.add(item);
								}
								reportBean.setPiclist(pictureItems);
								reportList.add(reportBean);
							}
							// An empty page is passed as null rather than as an empty list, the
							// same call onError makes.
							if(data.length() == 0){
								adapter.addItems(null);
							}else{
								adapter.addItems(reportList);
							}
						}
					

					}
					@Override
					public void onError(JSONObject result, ErrorInfo error) {
						// Any failure hands null to the adapter; a toast appears only when the
						// error has a non-empty message.
						adapter.addItems(null);
						if(error != null && !TextUtils.isEmpty(error.message)){
							MiscUtils.showToast(error.message);
						}
					}
				});
	}

	/* (non-Javadoc)
	 * @see com.sensorsdata.analytics.android.sdk.ScreenAutoTracker#getScreenUrl()
	 */
	@Override
	public String getScreenUrl() {
		return "hym://page/trialProducts/selfReport";
	}

	/* (non-Javadoc)
	 * @see com.sensorsdata.analytics.android.sdk.ScreenAutoTracker#getTrackProperties()
	 */
	@Override
	public JSONObject getTrackProperties() throws JSONException {
		// No extra tracking properties are sent for this screen.
		return null;
	}
	
}
