/*
 * Shopping-guide home screen: a pull-to-refresh list with three headers (banner, shortcut row,
 * horizontal topic strip) above a paged list of topics. Each page comes from getIndexPage, which
 * is sent the cursor indexId and returns the next cursor, the topic titles for the strip and the
 * list entries. Pulling down resets the cursor and replaces the data. Pulling up appends the next
 * page. The refreshing flag tells the response handlers which of the two to do. Topic favourites
 * are toggled by the adapter, which calls back here to update the shared guideList.
 */
package com.obnolio.ubaby.activity.shoppingguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.order.MyOrderActivity;
import com.obnolio.ubaby.activity.shopmall.special.ShowSubjectActivity;
import com.obnolio.ubaby.activity.shoppingguide.categroy.ShoppingCategoryActivity;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideSubjectTitleBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明: 购物指南首页 
 *
 */
public class ShoppingGuideHomeAct extends Main {
	private View titleText, leftButton;
	private ShoppingGuideBannerView bannerView; // 轮播图
	private PullToRefreshListView refreshList;
	/**
	 * The same list object is given to the adapter, so edits here show after notifyDataSetChanged.
	 */
	private ArrayList<HomeGuideListBean> guideList = new ArrayList<HomeGuideListBean>();
	private HomeGuideListAdapter adapter;
	private ShoppingGuideHomeSubjectScrollView subjectScrollView;
	private ArrayList<HomeGuideSubjectTitleBean> subjectList = new ArrayList<HomeGuideSubjectTitleBean>(); // 横向列表（专题）
	private View synthesisView, orderLayout, wishLayout, classifyLayout; // 综合View（订单，愿望单，分类）
	
	/**
	 * Paging cursor sent with each request. "0" asks for the first page, and each successful
	 * response replaces it with the server's next value.
	 */
	private String indexId = "0";
	/**
	 * True when the next response should replace the list rather than append to it. It starts true
	 * so the first load fills an empty list, and bindSubjectList sets it back to false once it has
	 * replaced the data.
	 */
	boolean refreshing = true;
	private ArrayList<BasicNameValuePair> requestParams;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initListView must run before bindListeners, because it creates the adapter and finds the
		// header views that bindListeners attaches handlers to.
		initViews();
		initListView();
		bindListeners();
		loadData();
	}

	private void initViews() {
		
	}
	
	private void initListView() {
		adapter = new HomeGuideListAdapter(ShoppingGuideHomeAct.this, guideList);
		refreshList = (PullToRefreshListView) findViewById(R.id.guide_list);
		refreshList.setIsDark(false);
		refreshList.getRefreshableView().setSelector(android.R.color.transparent);
		refreshList.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
		// BOTH enables the pull-down (reload) and pull-up (next page) handlers below.
		refreshList.setMode(PullToRefreshBase.Mode.BOTH);
		refreshList.setAdapter(adapter);
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Resetting the cursor and setting refreshing makes the next response replace the
				// whole list, and the banner is reloaded as well.
				indexId = "0";
				refreshing = true;
				
				bannerView.reloadBanner();
				
				//埋点
				PageTracker.getInstance().trackEvent(new String[]{getCurrentActivity().getClass().getSimpleName(),
						PageTracker.TrackEvent.Discovery_BUY_SHOWBANNER.toKey()});
				
				requestIndexPage();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Keeps the current cursor so the response is appended as the next page.
				refreshing = false;
				requestIndexPage();
			}
		});
		
		refreshList.setOnItemClickListener(itemClickListener);
		leftButton = findViewById(R.id.title_left_btn);
		titleText = findViewById(R.id.tv_title_text);
		
		// 添加轮播图
		bannerView = new ShoppingGuideBannerView(ShoppingGuideHomeAct.this);
		// Headers are added in the order banner, shortcut row, topic strip. The item-click handler
		// subtracts the header count to reach guideList indexes.
		refreshList.getRefreshableView().addHeaderView(bannerView);
		
		// 添加综合View
		synthesisView = LayoutInflater.from(ShoppingGuideHomeAct.this).inflate(R.layout.shopping_guide_home_synthesis_view, null);
		// Hidden until the first response, success or error, so the shortcuts do not appear over
		// an empty page.
		synthesisView.setVisibility(View.INVISIBLE);
		refreshList.getRefreshableView().addHeaderView(synthesisView);
		orderLayout = synthesisView.findViewById(R.id.ll_order_list);			// 我的订单
		wishLayout = synthesisView.findViewById(R.id.ll_wish_list);				// 愿望单
		classifyLayout = synthesisView.findViewById(R.id.ll_classify_list);		// 商品分类
		
		// 添加横向ScrollView
		subjectScrollView = new ShoppingGuideHomeSubjectScrollView(ShoppingGuideHomeAct.this);
		refreshList.getRefreshableView().addHeaderView(subjectScrollView);
	}
	
	private void bindListeners() {
		orderLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 埋点
				PageTracker.getInstance().trackEvent(new String[]{getCurrentActivity().getClass().getSimpleName(),
						PageTracker.TrackEvent.Tools_ShoppingGuide_MyOrder.toKey()});
				
				Intent intent = new Intent(getCurrentActivity(), MyOrderActivity.class);
				MiscUtils.startNewTask(intent);
			}
		});
		
		wishLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 埋点
				PageTracker.getInstance().trackEvent(new String[]{getCurrentActivity().getClass().getSimpleName(),
						PageTracker.TrackEvent.Tools_ShoppingGuide_Wishlist.toKey()});
				
				Intent intent = new Intent(getCurrentActivity(), HeartOrderActivity.class);
				MiscUtils.startNewTask(intent);
			}
		});
		
		classifyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 埋点
				PageTracker.getInstance().trackEvent(new String[]{getCurrentActivity().getClass().getSimpleName(),
						PageTracker.TrackEvent.Tools_ShoppingGuide_Category.toKey()});
				
				Intent intent = new Intent(getCurrentActivity(), ShoppingCategoryActivity.class);
				MiscUtils.startNewTask(intent);
			}
		});
		
		// Called by the adapter after a successful favourite request, with the row position and
		// the server's new count as a string.
		adapter.setFavourChangeListener(new HomeGuideListAdapter.FavourChangeListener() {

			@Override
			public void onFavourChanged(int position, String favourCount) {
				HomeGuideListBean homeGuideListBean = guideList.get(position);
				
				// 埋点
				PageTracker.getInstance().trackEventWithId(
						MiscUtils.parseLongOr(homeGuideListBean.id, 0L),
						new String[]{getCurrentActivity().getClass().getSimpleName(),
						PageTracker.TrackEvent.Tools_ShoppingGuide_FavTopic.toKey()});
				// The message is chosen from the state before the toggle: a row that was
				// favourited shows the removal message.
				if (homeGuideListBean.isClickFavour) {
					// 取消收藏
					MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.product_fav_list_remove));
				} else {
					// 收藏
					MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.product_fav_list_add));
				}
				// Flips the stored flag and stores the new count. The adapter calls
				// notifyDataSetChanged right after this returns.
				guideList.get(position).isClickFavour = !homeGuideListBean.isClickFavour;
				guideList.get(position).favourCount = favourCount;
			}
		});
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title scrolls the list back to its first item, header included.
				refreshList.getRefreshableView().setSelectionFromTop(0, 0);
			}
		});
	}
	
	private void loadData() {
		requestIndexPage();
	}
	
	private void requestIndexPage() {
		requestParams = new ArrayList<BasicNameValuePair>();
        requestParams.add(new BasicNameValuePair("indexId", indexId));
        ApiClient.getInstance().requestAsync("topic@subject", "getIndexPage", requestParams, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // onDestroy nulls subjectScrollView and adapter, so a response that arrives after
                // the screen is destroyed is ignored here.
                if(jsonObject != null && subjectScrollView != null && adapter != null){
	                handleIndexResponse(jsonObject);
	                synthesisView.setVisibility(View.VISIBLE);
	                refreshList.onRefreshComplete();
            	}
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
                synthesisView.setVisibility(View.VISIBLE);
            	refreshList.onRefreshComplete();
            	// Without a JSON body it is treated as a network failure. The list's error state
            	// is shown only when nothing has loaded yet, so an existing page stays visible.
            	if (jsonObject == null) {
        			if (guideList.size() == 0) {
        				refreshList.notifyNetError();
        			}
        			MiscUtils.logResourceDetail(R.string.other_1061);
        		} else {
        			try {
						MiscUtils.logObjectDetail(jsonObject.getString("errdesc"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
        		}
            }
        });
	}
	
	/**
	 * Titles are bound before the list on purpose: bindSubjectList clears refreshing, and
	 * bindSubjectTitles reads it to decide whether to hide an empty strip.
	 */
	private void handleIndexResponse(JSONObject response) throws JSONException {
		refreshList.notifyAllOk();
		// Stores the server's cursor so the next pull-up continues from where this page ended.
		indexId = response.getString("indexId");
		
		bindSubjectTitles(response);
		bindSubjectList(response);
	}
	
	private void bindSubjectTitles(JSONObject response) throws JSONException {
		JSONArray transverseList = response.getJSONArray("transverseList");
		int length = transverseList.length();
		// An empty title array keeps the previous strip on a pull-up. On a reload it hides the
		// strip.
		if (length > 0) {
			subjectScrollView.setVisibility(View.VISIBLE);
			subjectList.clear();
			JSONObject jsonObj = new JSONObject();
			for (int i = 0; i < length; i++) {
				jsonObj = (JSONObject) transverseList.get(i);
				HomeGuideSubjectTitleBean guideSubjectTitleBean = new HomeGuideSubjectTitleBean();
				guideSubjectTitleBean.id = jsonObj.getInt("id");
				guideSubjectTitleBean.title = jsonObj.getString("title");
				guideSubjectTitleBean.picture.originalPic = jsonObj.getString("imagePath");
				subjectList.add(guideSubjectTitleBean);
			}
			subjectScrollView.setSubjects(subjectList);
		} else {
			if (refreshing) {
				subjectScrollView.setVisibility(View.GONE);
				// The negative top padding pulls the hidden header up by its own measured height.
				// A height of 0 means it was never laid out, so nothing is changed.
				if (subjectScrollView.getHeight() != 0) {
					subjectScrollView.setPadding(0, -subjectScrollView.getHeight(), 0, 0);
				}
			}
		}
	}
	
	private void bindSubjectList(JSONObject response) throws JSONException {
		JSONArray subjectList = response.getJSONArray("subjectList");
		// An empty page leaves the list and the refreshing flag unchanged and only shows the
		// finished-loading message.
		if (subjectList.length() > 0) {
			boolean setLine = false;
			// On a reload, the old rows are dropped, and the first new row is marked for the top
			// divider.
			if (refreshing) {
				guideList.clear();
				refreshing = false;
				setLine = true;
			}
			JSONObject jsonObj = new JSONObject();
			for (int i = 0, length = subjectList.length(); i < length; i++) {
				jsonObj = (JSONObject) subjectList.get(i);
				HomeGuideListBean guideListBean = new HomeGuideListBean();
				guideListBean.id = jsonObj.getString("id");
				guideListBean.picture.originalPic =  jsonObj.getString("imagePath");
				guideListBean.title =  jsonObj.getString("title");
				guideListBean.favourCount = jsonObj.getString("fav_count");
				guideListBean.isClickFavour = (jsonObj.getInt("isFav") == 1) ? true : false;
				guideListBean.isNew = (jsonObj.getInt("isNew") == 1) ? true : false;
				// Only element 0 of a reloaded page gets -1. Rows from pull-up pages always get 0.
				if (setLine && i == 0) {
					guideListBean.position = -1;// topline显示
				} else {
					guideListBean.position = 0;// topline不显示
				}
				guideList.add(guideListBean);
			}
			adapter.notifyDataSetChanged();
		} else {
			MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
		}
	}
	
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// 埋点
				PageTracker.getInstance().trackEvent(new String[]{getCurrentActivity().getClass().getSimpleName(),
						PageTracker.TrackEvent.ShoppingGuide_Topic_Details.toKey()});
				// The click position counts header views. With three headers, position 3 maps to
				// guideList index 0.
				int headerCount = refreshList.getRefreshableView().getHeaderViewsCount();
				String subjectId = guideList.get(position - headerCount).id;
				Intent intent = new Intent(getCurrentActivity(), ShowSubjectActivity.class);
				intent.putExtra("subjectId", subjectId);
				startActivity(intent);
			} catch (Exception e) {
				
			}
		}
	};
	@Override
	protected void onDestroy() {
		// Nulling these makes late network callbacks skip their UI work through the null checks in
		// onSuccess.
		subjectScrollView = null;
		bannerView = null;
		adapter = null;
		super.onDestroy();
	}
}
