/*
 * Deprecated FrameLayout that lists past trials (qtype "expire") inside a host activity instead of
 * a screen of its own. The constructors inflate the layout and set up the divider, load-more and
 * empty-view handling, but fetch nothing; the owner has to call loadData. Each response is turned
 * into ProductTryBean rows for a ShoppingAdapter, with the price formatted, a state type taken
 * from expType and the image swapped for a thumbnail URL. setContext attaches the view to its
 * ProductTryListActivity2 and adjusts that activity's title bar and result view.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.strings.PICOSSUtils;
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
 * 试用旧页面
 */
@Deprecated
public class ProductTryOldHomeView extends FrameLayout {
	private PullToRefreshRecycleView refreshView;
	private ShoppingAdapter adapter;
	private ProductTryListActivity2 activity;
    /**
     * Cursor from the last response, sent as lastid on load-more.
     */
    private String lastId="";
    private List<ViewStateProvider> dataList;
	/**
	 * No pull-to-refresh listener is set here, so only a tap on the empty view sets this to true.
	 */
	private boolean isRefresh = false;
	public ProductTryOldHomeView(Context context) {
		super(context);
		init();
	}

	public ProductTryOldHomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init(){
		// Attaches the inflated layout to this view, so findViewById below searches inside it.
		LayoutInflater.from(getContext()).inflate(R.layout.shopping_tab_fragment_layout, this, true);
		refreshView = (PullToRefreshRecycleView) findViewById(R.id.pullToRefreshRecycleView);
		initDivider();
		initRecycler();
	}
	private void initDivider(){
		// Puts a 3dp divider drawable between list rows.
		refreshView.addItemDecoration(new ListDividerDecoration.Builder(getContext()).setDrawable(R.drawable.recycler_divider_background).setHeight(MiscUtils.dip2px(3.0F)).build());
	}
	private void initRecycler(){
		refreshView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		refreshView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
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
		adapter = new ShoppingAdapter(getContext());
		refreshView.setAdapterWithLoading(adapter);
	}
	/**
	 * Public entry point; every request asks for expired trials, and the cursor is added unless
	 * this is a refresh.
	 */
	public void loadData(){
		ArrayList<BasicNameValuePair> productNameValuePairs=new ArrayList<BasicNameValuePair>();
		productNameValuePairs.add(new BasicNameValuePair("qtype","expire"));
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
						// Emptied on each response, so the adapter is only ever given the page
						// just received.
						dataList.clear();
					}
					com.alibaba.fastjson.JSONObject productListResult = JSON.parseObject(result.toString());
					lastId=productListResult.getString("lastid");
					JSONArray data = productListResult.getJSONArray("dataList");
					// A refresh clears the adapter so the new page replaces old rows; load-more
					// leaves them in place.
					if(isRefresh){
						dataList.clear();
						adapter.clearItems();
					}
					for(int i = 0; i < data.size(); i++){
						// fastjson maps each array entry straight onto the bean's properties.
						ProductTryBean tryBean=data.getObject(i,ProductTryBean.class);
						// Only non-empty prices are wrapped in the price format string; empty ones
						// are left unchanged.
						if(!TextUtils.isEmpty(tryBean.getPrice())){
							tryBean.setPrice(MiscUtils.formatResource(R.string.product_try_price,new Object[]{tryBean.getPrice()}));
						}
						String expType = tryBean.getExpType();
						// expType "1" becomes state type 2 and "2" becomes 5; any other value
						// keeps the state type set by deserialization.
						if("1".equals(expType)){
							tryBean.setStateType(2);
						}else if("2".equals(expType)){
							tryBean.setStateType(5);
						}
						//根据view大小动态生成图片
						tryBean.setImagePath(PICOSSUtils.getThumbUrl(tryBean.getImagePath(), MiscUtils.dip2px(108.0F)));
						dataList.add(tryBean);
					}
					// An empty page is reported with null, the same call made on error.
					if(data.size() == 0){
						adapter.addItems(null);
					}else{
						adapter.addItems(dataList);
					}
				}
			}
			@Override
			public void onError(JSONObject result, ErrorInfo error) {
				// Errors give the adapter null; a toast shows only when there is a message.
				adapter.addItems(null);
				if(error != null && !TextUtils.isEmpty(error.message)){
					MiscUtils.showToast(error.message);
				}
			}
		});
	}
	
	
	/**
	 * Keeps a reference to the host and adjusts its title bar and result view for this page.
	 */
	public void setContext(ProductTryListActivity2 activity){
		this.activity=activity;
		activity.showTitleBar(false,"往期试用");
		activity.resultView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Exposes the list's scrolling view to callers that need to track its scroll.
	 */
	public View getScrollableView() {
		return refreshView.get();
	}

}
