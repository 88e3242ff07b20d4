/*
 * Full-screen list of past trials (qtype "expire") with pull-to-refresh and load-more. onCreate
 * sets the title, adds a row divider, wires the listeners and adapter, then runs the first
 * loadData. Every trigger sets the shared isRefresh flag and calls loadData, which sends the
 * lastId cursor unless it is refreshing. Each response is mapped into ProductTryBean rows for a
 * ShoppingAdapter, with prices formatted, a state type derived from expType and thumbnail image
 * URLs.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.newshopmall.ProductTryBean;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 往期试用页
 */
public class ProductTryOldListActivity extends Main implements ScreenAutoTracker{
	private PullToRefreshRecycleView refreshView;
	private ShoppingAdapter adapter;
    /**
     * Paging cursor from the latest response's lastid field.
     */
    private String lastId="";
    private List<ViewStateProvider> dataList;
	/**
	 * Read both when building the request and again in the asynchronous response, so it reflects
	 * the most recent trigger.
	 */
	private boolean isRefresh = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolbar();
		initViews();
		initListeners();
		// The adapter must exist before this call, because the response callbacks write to it.
		loadData();
	}
	private void initToolbar(){
		setTitleBar(true, "往期试用");
	}
	
	private void initViews(){
		refreshView = (PullToRefreshRecycleView) findViewById(R.id.prrv_view);
		// Adds a 3dp divider drawable between rows.
		refreshView.addItemDecoration(new ListDividerDecoration.Builder(getActivityContext()).setDrawable(R.drawable.recycler_divider_background).setHeight(MiscUtils.dip2px(3.0F)).build());
	}
	
	private void initListeners(){
		refreshView.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false));
		refreshView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh drops the cursor and replaces the rows.
				isRefresh = true;
				loadData();
			}
		});
		refreshView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load-more sends the cursor and keeps the existing rows.
				isRefresh = false;
				loadData();
			}
		});
		refreshView.setEmptyViewCallback(new EmptyViewCallback() {
			@Override
			public void onEmptyView(View emptyView) {
				super.onEmptyView(emptyView);
				((TextView)emptyView.findViewById(R.id.list_empty_text)).setText(MiscUtils.getResString(R.string.shopping_tab_empty));
				emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
				emptyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the empty view retries as a refresh.
						isRefresh = true;
						loadData();
					}
				});
			}
			@Override
			public void onErrorView(View errorView) {
				super.onErrorView(errorView);
				((TextView)errorView.findViewById(R.id.list_empty_text)).setText(MiscUtils.getResString(R.string.shopping_tab_empty));
			}
		});
		adapter = new ShoppingAdapter(getActivityContext());
		refreshView.setAdapterWithLoading(adapter);
	}
	
	private void loadData(){
		ArrayList<BasicNameValuePair> productNameValuePairs=new ArrayList<BasicNameValuePair>();
		productNameValuePairs.add(new BasicNameValuePair("qtype","expire"));
		// The very first call also sends the cursor, because isRefresh starts out false.
		if(!isRefresh){
		   productNameValuePairs.add(new BasicNameValuePair("lastid",lastId));
		}
		ApiClient.getInstance().requestAsync("topic@experience", "getExperienceList",productNameValuePairs,
			new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject result)
					throws JSONException, SecurityException,
					IllegalArgumentException, NoSuchMethodException,
					InstantiationException, IllegalAccessException,
					InvocationTargetException {
				if(result!=null){
					if(dataList==null){
						dataList=new ArrayList<>();
					}else{
						// The page list is rebuilt on every response and holds only the items just
						// received.
						dataList.clear();
					}
					com.alibaba.fastjson.JSONObject productListResult = JSON.parseObject(result.toString());
					lastId=productListResult.getString("lastid");
					JSONArray data = productListResult.getJSONArray("dataList");
					// Existing rows are cleared only on refresh.
					if(isRefresh){
						dataList.clear();
						adapter.clearItems();
					}
					for(int i = 0; i < data.size(); i++){
						// fastjson fills each bean from the matching array entry.
						ProductTryBean tryBean=data.getObject(i,ProductTryBean.class);
						// Empty prices are skipped; others are formatted through the
						// product_try_price string resource.
						if(!TextUtils.isEmpty(tryBean.getPrice())){
							tryBean.setPrice(MiscUtils.formatResource(R.string.product_try_price,new Object[]{tryBean.getPrice()}));
						}
						String expType = tryBean.getExpType();
						// expType "1" gives state type 2 and "2" gives 5; other values leave it as
						// parsed.
						if("1".equals(expType)){
							tryBean.setStateType(2);
						}else if("2".equals(expType)){
							tryBean.setStateType(5);
						}
						//根据view大小动态生成图片
						tryBean.setImagePath(PICOSSUtils.getThumbUrl(tryBean.getImagePath(), MiscUtils.dip2px(108.0F)));
						dataList.add(tryBean);
					}
					// No items on the page means null is given to the adapter instead of an empty
					// list.
					if(data.size() == 0){
						adapter.addItems(null);
					}else{
						adapter.addItems(dataList);
					}
				}
			}
			@Override
			public void onError(JSONObject result, ErrorInfo error) {
				// On failure the adapter gets null, and a toast appears only if the error has
				// text.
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
		return "hym://page/trialProducts/overdue";
	}

	/* (non-Javadoc)
	 * @see com.sensorsdata.analytics.android.sdk.ScreenAutoTracker#getTrackProperties()
	 */
	@Override
	public JSONObject getTrackProperties() throws JSONException {
		// No extra tracking properties for this screen.
		return null;
	}
	
}
