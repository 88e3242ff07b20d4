/*
 * Fragment for a brand street tab with three parts: a banner ad carousel, a horizontal strip of
 * recommended shops and a list of brand entries. Two async requests fill these parts. Both run the
 * first time the fragment becomes visible and again on every pull-to-refresh. Each success and
 * error callback calls setRefreshFinish to stop the spinner. Scrolling the header layout turns
 * pull-to-refresh on only at the very top. Banner autoplay is paused and resumed as the fragment's
 * visibility changes.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.utils.StatusBarUtil;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideSubjectTitleBean;
import com.obnolio.ubaby.views.tabs.shopping.ScrollableHelper;
import com.obnolio.ubaby.views.tabs.shopping.HeaderViewPager;
import com.obnolio.ubaby.ximalaya.XimaLaYaBaseFragment;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandStreetFragment extends XimaLaYaBaseFragment implements ScrollableHelper.ScrollableContainer {
	private BrandBannerAdWidget mBrandBannerAdWidget;
	private View hProductListView;
	private RecyclerView hBrandRecyclerView;
	private View emptyView;
	/**
	 * The brand list view. It receives the parsed shop entries and the lastid value, and it is
	 * registered as the header layout's scrollable container.
	 */
	protected BrandMallFragmentView mHotProjectFragmentView;
	private HeaderViewPager scrollableLayout;
	private SwipeRefreshLayout mSwipeRefreshLayout;


	public static BrandStreetFragment newInstance() {
		BrandStreetFragment fragment = new BrandStreetFragment();
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_shopping_assistantview_fragment2, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// On API 23 and above, the bar is made as tall as the status bar plus 45dp so that its
		// content sits below the status bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				View tab_bar = view.findViewById(R.id.bnbn);
				tab_bar.getLayoutParams().height = StatusBarUtil.getStatusBarHeight(getContext()) + Misc.dip2px(45);
		}
		//处理顶部图片bg
		View topMainBgView = view.findViewById(R.id.topMainBgView);
		// Keeps a 720:816 aspect ratio. Multiplying before dividing avoids integer truncation, so
		// a 1080px-wide screen gives 1080*816/720 = 1224px.
		topMainBgView.getLayoutParams().height = Misc.getScreenWidth() * 816/720;

		mHotProjectFragmentView  = view.findViewById(R.id.mHotBrandFragmentView) ;
		scrollableLayout = view.findViewById(R.id.scrollableLayout2);
		// The list view is passed to the header layout directly, because this fragment's own
		// getScrollableView returns null.
		scrollableLayout.setCurrentScrollableContainer(mHotProjectFragmentView);
		mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh2);
		mSwipeRefreshLayout.setColorSchemeColors(0xff3cd3db);
		mSwipeRefreshLayout.setEnabled(true);


		// A refresh reissues both requests. Whichever request finishes first clears the spinner,
		// because setRefreshFinish only checks isRefreshing.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadBannerData();
				loadSubjectData();

			}
		});
		scrollableLayout.setOnScrollListener(new HeaderViewPager.OnScrollListener() {
			@Override
			public void onScroll(int currentY, int maxY) {
				// The fraction of the header scrolled away. Refresh is enabled only at exactly 0,
				// so currentY 0 enables it and 10 of 200 disables it, which keeps the swipe
				// gesture from fighting the header scroll.
				float alpha = 1f * currentY / maxY;
				if(0.0f == alpha){
					mSwipeRefreshLayout.setEnabled(true);
				}else{
					mSwipeRefreshLayout.setEnabled(false);
				}
			}
		});
		hBrandRecyclerView = view.findViewById(R.id.recycler_view);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		// The recommended-shop strip scrolls sideways.
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		hBrandRecyclerView.setLayoutManager(linearLayoutManager);
		mBrandBannerAdWidget = view.findViewById(R.id.shopping_banner);
		hProductListView = view.findViewById(R.id.hProductListView) ;
		emptyView = view.findViewById(R.id.emptyView);
	}

	@Override
	protected void onFragmentFirstVisible() {
		loadBannerData();
		loadSubjectData();
	}

	@Override
	protected void onFragmentVisibleChange(boolean isVisible) {
		// The null check covers visibility callbacks that arrive before initView has assigned the
		// widget.
		if (null != mBrandBannerAdWidget) {
			if (isVisible) {
				mBrandBannerAdWidget.resumeAutoPlay();
			} else {
				mBrandBannerAdWidget.pauseAutoPlay();
			}
		}
	}

	/**
	 * Asks for ads in the "mall_index" space, using the user's status as the module. On success
	 * the banner is shown and given the "list" array, which is null if the response has no such
	 * key. On error the banner is hidden.
	 */
	private void loadBannerData() {
		HashMap<String, String> params = new HashMap<>();
		params.put("adspace", "mall_index");
		params.put("module", ForumUtil.getUserStatus());
		PeriodAPI.getInstance().apiAsync("ad@ubabyAD", "getAD", params, new BasicNetWork.JsonCallBack() {
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, java.lang.InstantiationException, IllegalAccessException, InvocationTargetException {
				mBrandBannerAdWidget.setVisibility(View.VISIBLE);
				mBrandBannerAdWidget.loadAds(json.optJSONArray("list"));
				setRefreshFinish();
			}

			@Override
			public void onError(JSONObject json, ApiModel err) {
				mBrandBannerAdWidget.setVisibility(View.GONE);
				setRefreshFinish();
			}
		});
	}

	/**
	 * Public hooks that let a host resume or pause the carousel outside the visibility callbacks.
	 */
	public void onActivate() {
		if (null != mBrandBannerAdWidget) {
			mBrandBannerAdWidget.resumeAutoPlay();
		}
	}

	public void onPageStop() {
		if (null != mBrandBannerAdWidget) {
			mBrandBannerAdWidget.pauseAutoPlay();
		}
	}

	/**
	 * Returns null; the header layout instead uses the list view registered in initView.
	 */
	@Override
	public View getScrollableView() {
		return null;
	}

	/**
	 * Does nothing; this fragment loads only through onFragmentFirstVisible and pull-to-refresh.
	 */
	@Override
	public void loadData(long id) {

	}


	/**
	 * Sends no parameters. Only the "data" object is parsed, and if it is missing the views keep
	 * their earlier content.
	 */
	private void loadSubjectData() {
		PeriodAPI.getInstance().apiAsync("topic@mall", "index", new BasicNetWork.JsonCallBack() {
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, java.lang.InstantiationException, IllegalAccessException, InvocationTargetException {
				JSONObject dataJson = json.optJSONObject("data");
				if (null != dataJson) {
					parseSubjectCollective(dataJson);
				}
				setRefreshFinish();
			}

			@Override
			public void onError(JSONObject json, ApiModel err) {
				setRefreshFinish();
			}
		});
	}
	/**
	 * Guarded so that callbacks from the first load, which shows no spinner, leave it alone, and
	 * so that the second of two callbacks does nothing.
	 */
	private void setRefreshFinish(){
		if (mSwipeRefreshLayout.isRefreshing()) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}
	/**
	 * Fills two independent sections from one response: the recommended-shop strip and the brand
	 * list.
	 */
	private void parseSubjectCollective(JSONObject dataJson) throws JSONException {
		JSONArray arr = dataJson.optJSONArray("recommendShopList");

		// If the array is missing or empty, the strip is hidden.
		if (null != arr && arr.length() > 0) {
			hProductListView.setVisibility(View.VISIBLE);
			int length = arr.length();
			ArrayList<HomeGuideSubjectTitleBean> subjectTitleList = new ArrayList<>();
			for (int i = 0; i < length; i++) {
				// getJSONObject throws JSONException for an entry that is not an object, and that
				// exception propagates out of onSuccess.
				JSONObject obj = arr.getJSONObject(i);
				HomeGuideSubjectTitleBean item = new HomeGuideSubjectTitleBean();
				item.linkUrl = obj.optString("linkUrl");
				item.title = obj.optString("des");
				item.pic = obj.optString("image");
				subjectTitleList.add(item);
			}
			// Each parse builds a new adapter, which replaces the items from the previous load.
			HBrandProductListAdapter adapter = new HBrandProductListAdapter();
			adapter.setDataList(subjectTitleList);
			hBrandRecyclerView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			// Tapping a shop opens its linkUrl in the in-app web activity.
			adapter.setmOnItemClickListener(new HBrandProductListAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, HomeGuideSubjectTitleBean item) {
					WebIntent webIntent = new WebIntent(view.getContext());
					webIntent.setTagUrl(item.linkUrl);
					Misc.startActivity(webIntent);

				}
			});
		} else {
			hProductListView.setVisibility(View.GONE);
		}

		JSONArray shopListArr = dataJson.optJSONArray("shopList");
		// If this array is missing or empty, the empty view is shown and the list is cleared with
		// null and an empty lastid.
		if (null != shopListArr && shopListArr.length() > 0) {
			emptyView.setVisibility(View.GONE);
			String lastid = dataJson.optString("lastid");
			int length = shopListArr.length();
			ArrayList<BrandDataItem> dataItems = new ArrayList<>();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = shopListArr.optJSONObject(i);
				BrandDataItem dataItem = new BrandDataItem();
				dataItem.banner = jsonObject.optString("mallHeadImage");
				dataItem.shopId = jsonObject.optString("shop_id");
				dataItem.desc = jsonObject.optString("desc");
				dataItem.enTitle = jsonObject.optString("nameUs");
				dataItem.zhTitle = jsonObject.optString("nameCn");
				// Only an isFollow value of 1 counts as followed; a missing key reads as 0.
				dataItem.isFocus = jsonObject.optInt("isFollow") == 1;
				JSONArray prodListArr = jsonObject.optJSONArray("prodList");
				// Products take priority, so an entry with products is type 91 and its topicList
				// is never read. At most 3 items are kept, so 5 products become 3 and 2 stay 2.
				if (null != prodListArr && prodListArr.length() > 0) {
					int size;
					if (prodListArr.length() > 3) {
						size = 3;
					} else {
						size = prodListArr.length();
					}
					dataItem.type = 91;
					for (int j = 0; j < size; j++) {
						JSONObject itemObject = prodListArr.optJSONObject(j);
						BrandItem brandItem = new BrandItem();
						brandItem.pic = itemObject.optString("prodImage");
						brandItem.linkUrl = itemObject.optString("prodLinkUrl");
						brandItem.title = itemObject.optString("prodDesc");
						brandItem.prodSalePrice = itemObject.optString("prodSalePrice");
						// Both the link and the deeplink come from prodLinkUrl.
						brandItem.deeplink = itemObject.optString("prodLinkUrl");
						dataItem.brandItemList.add(brandItem);
					}
					dataItems.add(dataItem);
				} else {
					JSONArray topicListtArr = jsonObject.optJSONArray("topicList");
					if (null != topicListtArr && topicListtArr.length() > 0) {
						int size;
						if (topicListtArr.length() > 3) {
							size = 3;
						} else {
							size = topicListtArr.length();
						}
						dataItem.type = 92;
						for (int j = 0; j < size; j++) {
							JSONObject itemObject = topicListtArr.optJSONObject(j);
							BrandItem brandItem = new BrandItem();
							JSONArray picListArr = itemObject.optJSONArray("picList");
							// Uses the first picture. The result is "" when picList is absent, and
							// optString(0) also returns "" for an empty array.
							brandItem.pic = null != picListArr ? picListArr.optString(0) : "";
							brandItem.linkUrl = String.format("ubaby://topic/new?id=%s", itemObject.optString("topicId"));
							brandItem.title = itemObject.optString("title");
							brandItem.nick = itemObject.optString("nick");
							brandItem.number = itemObject.optString("likeCount");
							brandItem.headIcon = itemObject.optString("icon");
							dataItem.brandItemList.add(brandItem);
						}
						dataItems.add(dataItem);
					}
				}
			}
			// The lastid value is passed along with the list.
			mHotProjectFragmentView.setDataList(dataItems, lastid);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			mHotProjectFragmentView.setDataList(null, "");
		}
	}

}
