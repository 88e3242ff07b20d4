/*
 * Shows a pull-to-refresh product list for one section, filtered through four condition tabs.
 * Tapping a tab records its index, disables it and opens ShoppingConditionActivity with request
 * code 101. onActivityResult re-enables the tab, stores the chosen filter ids and name, moves the
 * title highlight and reloads. setFirstTypeId, refreshData and loadMore all go through
 * loadConditionList, which sends the section id, module, filter and, when paging, the page index.
 * The reply overwrites those same fields, and parseProductList turns its list into ProductTryBean
 * or HomeGuideListBean items, clearing the adapter first only on a refresh.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.newshopmall.ProductTryBean;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingTabFragment extends ShoppingTabBaseFragment implements View.OnClickListener, ScrollableHelper.ScrollableContainer {
    /**
     * When true, the next reply replaces the list. When false, it is appended. It starts true, so
     * the first load replaces the list.
     */
    private boolean isRefresh = true;
    /**
     * This stays empty until a reply arrives. It is sent only with load-more requests and holds
     * whatever page index the last reply returned.
     */
    private String pageIndex = "";
    /**
     * selectedPosition is the last tapped tab, 0 to 3. lastSelectedPosition is the tab whose title
     * is highlighted, with -1 or -2 meaning none.
     */
    private int selectedPosition = -1, lastSelectedPosition = -1;
    /**
     * typeIds and typeName form the current filter sent with every request, and empty means no
     * filter. firstTypeId comes from setFirstTypeId but is overwritten by each reply. module is
     * read once in onCreate.
     */
    private String typeName = "", typeIds = "", firstTypeId, module;

    /**
     * Layouts 1 to 4 are the tappable tabs for positions 0 to 3. conditionLayout5 is only
     * measured, to tell the condition screen where the bar sits.
     */
    private LinearLayout conditionLayout1, conditionLayout2,
				 conditionLayout3, conditionLayout4, conditionLayout5;
    private TextView conditionTitle1,conditionTitle2,
			 conditionTitle3,conditionTitle4;
    private HeaderViewPager headerPager;

    public static ShoppingTabFragment newInstance() {
	return new ShoppingTabFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Requests sent before onCreate runs carry a null module.
	module = PostUtil.getUbabyMode();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			     @Nullable Bundle savedInstanceState) {
	View rootView = inflater.inflate(R.layout.shopping_tab_other_fragment_layout, container, false);
	pullToRefreshView = (PullToRefreshRecycleView) rootView.findViewById(R.id.pullToRefreshRecycleView);
	headerPager = (HeaderViewPager) rootView.findViewById(R.id.scrollableLayout);
	conditionLayout5 = (LinearLayout) rootView.findViewById(R.id.ll_condition);
	conditionLayout1 = (LinearLayout) rootView.findViewById(R.id.ll_condition1);
	conditionLayout2 = (LinearLayout) rootView.findViewById(R.id.ll_condition2);
	conditionLayout3 = (LinearLayout) rootView.findViewById(R.id.ll_condition3);
	conditionLayout4 = (LinearLayout) rootView.findViewById(R.id.ll_condition4);
	conditionTitle1 = (TextView) rootView.findViewById(R.id.tv_condition_title1);
	conditionTitle2 = (TextView) rootView.findViewById(R.id.tv_condition_title2);
	conditionTitle3 = (TextView) rootView.findViewById(R.id.tv_condition_title3);
	conditionTitle4 = (TextView) rootView.findViewById(R.id.tv_condition_title4);
	conditionLayout1.setOnClickListener(this);
	conditionLayout2.setOnClickListener(this);
	conditionLayout3.setOnClickListener(this);
	conditionLayout4.setOnClickListener(this);

	// This must come after pullToRefreshView is assigned above, since initRecyclerView
	// dereferences it.
	initRecyclerView();
	// The pager later asks this fragment for getScrollableView, which returns recyclerView. That
	// field exists only after initRecyclerView, hence this order.
	headerPager.setCurrentScrollableContainer(ShoppingTabFragment.this);
	// A second listener is registered after the one set in initRecyclerView. This one also tracks
	// guide clicks and handles ProductTryBean items.
	adapter.setOnItemClickListener(new ItemClickListener() {
	    @Override
	    public void onItemClick(View view, RecyclerView.ViewHolder holder, Object object, int location) {
		if (object != null) {
		    if (object instanceof HomeGuideListBean) {
			// The guide id string is parsed with 0L as the fallback value. The event key pairs the
			// host context's class name with the pick-list event.
			PageTracker.getInstance().trackWithId(MiscUtils.parseLongOr(((HomeGuideListBean) object).id, 0L),
						    new String[]{getContext().getClass().getSimpleName(),
							    PageTracker.TrackEvent.ShoppingGuide_PickList_ID.toKey()});
			WebIntent webIntent = new WebIntent(view.getContext());
			webIntent.setTagUrl(((HomeGuideListBean) object).link_url);
			MiscUtils.startNewTask(webIntent);
		    } else if (object instanceof ProductTryBean) {
			//免费试用详情
			WebIntent webIntent = new WebIntent(ApplicationManager.getContext());
			webIntent.setTagUrl(((ProductTryBean) object).getDetailUrl());
			MiscUtils.startNewTask(webIntent);
		    }
		}
	    }
	    @Override
	    public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object o, int i) {
		return false;
	    }
	});
	return rootView;
    }
    @Override
    public void onClick(View view) {
	switch (view.getId()) {
	    case R.id.ll_condition1:
	        // Positions 0 to 3 follow conditionLayout1 to conditionLayout4. The same index is
	        // later sent to the condition screen and used to pick the title to highlight.
	        selectedPosition = 0;
		PageTracker.getInstance().track(new String[]{getClass().getSimpleName(),
					    PageTracker.TrackEvent.ShoppingGuide_Navigation_Brand.toKey()});
		break;
	    case R.id.ll_condition2:
		selectedPosition = 1;
		PageTracker.getInstance().track(new String[]{getClass().getSimpleName(),
					    PageTracker.TrackEvent.ShoppingGuide_Navigation_type.toKey()});
		break;
	    case R.id.ll_condition3:
		selectedPosition = 2;
		PageTracker.getInstance().track(new String[]{getClass().getSimpleName(),
					    PageTracker.TrackEvent.ShoppingGuide_Navigation_Channel.toKey()});
		break;
	    case R.id.ll_condition4:
		selectedPosition = 3;
		PageTracker.getInstance().track(new String[]{getClass().getSimpleName(),
					    PageTracker.TrackEvent.ShoppingGuide_Navigation_Category.toKey()});
		break;
	    default:
		break;
	}

	// The tapped tab stays unclickable until onActivityResult re-enables it, so repeated taps
	// cannot stack more condition screens.
	setConditionClickable(selectedPosition, false);
	openConditionActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	switch (requestCode) {
	    // 101 is the request code used in openConditionActivity. Other codes are ignored.
	    case 101:
		// This has to run before handleActivityResult, because it re-enables the tab at
		// selectedPosition before that field is overwritten.
		refreshConditions();
		handleActivityResult(data);
		break;
	    default:
		break;
	}
    }

    private void handleActivityResult(Intent data) {
	// The tapped tab index is saved here because selectedPosition is replaced by the returned
	// extra just below, and this tab still needs re-enabling.
	int lastState = selectedPosition;
	if (data == null) {
	    setConditionClickable(lastState, true);
	    return;
	}

	// A missing extra yields -1, which is treated like a cancel: the tab is re-enabled and nothing
	// else changes.
	selectedPosition = data.getIntExtra("positionstrkey", -1);
	if (selectedPosition < 0) {
	    setConditionClickable(lastState, true);
	    // -2 clears the filter. For example, with lastSelectedPosition 1, title 2 loses its
	    // highlight, the filter becomes empty, lastSelectedPosition becomes -2 and the list
	    // reloads.
	    if (selectedPosition == -2) {
		typeIds = "";
		typeName = "";
		setTitleSelected(lastSelectedPosition, false);
		lastSelectedPosition = selectedPosition;
		refreshData();
	    }
	    return;
	}
	// A missing extra leaves these null rather than empty, and null is then sent as the filter
	// value.
	typeIds = data.getStringExtra("conditonid_selected");
	typeName = data.getStringExtra("conditontype_selected");
	// The highlight moves only when ids came back non-empty. For example, with
	// lastSelectedPosition 0, a result of position 2 and ids "7" plain-colors title 1, highlights
	// title 3 and sets lastSelectedPosition to 2. With empty ids the highlight stays put, but the
	// list still reloads.
	if (!TextUtils.isEmpty(typeIds)) {
	    setTitleSelected(lastSelectedPosition, false);
	    setTitleSelected(selectedPosition, true);
	    lastSelectedPosition = selectedPosition;
	}
	setConditionClickable(lastState, true);
	refreshData();
    }

    private void setTitleSelected(int position, boolean isSelected) {
	// Any position outside 0 to 3, including -1 and -2, matches no title and is ignored.
	switch (position) {
	    case 0:
		setTextColorState(conditionTitle1,isSelected);
		break;
	    case 1:
		setTextColorState(conditionTitle2,isSelected);
		break;
	    case 2:
		setTextColorState(conditionTitle3,isSelected);
		break;
	    case 3:
		setTextColorState(conditionTitle4,isSelected);
		break;
	    default:
		break;
	}
    }
    private void setTextColorState(TextView text,boolean state) {
	if (state) {
	    // The highlight and the plain color both come from color resources loaded as
	    // ColorStateLists, so this needs the fragment to be attached.
	    text.setTextColor(getResources().getColorStateList(R.color.ubaby_3cd3db));
	} else {
	    text.setTextColor(getResources().getColorStateList(R.color.gray_3));
	}
    }

    /**
     * 刷新筛选条件View
     */
    private void refreshConditions() {
	setConditionClickable(selectedPosition, true);
    }

    private void openConditionActivity() {
	Intent intent = new Intent(getContext(), ShoppingConditionActivity.class);
	// The bar's offset is taken relative to the top of the visible window frame. For example, a
	// bar at screen y 400 with a frame top of 60 sends 340.
	int[] loc_int = new int[2];
	conditionLayout5.getLocationOnScreen(loc_int);
	Rect rect = new Rect();
	getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
	intent.putExtra("ystringkey", loc_int[1] - rect.top);
	// These extra keys must match the ones read back in handleActivityResult, so the condition
	// screen opens on the current tab and filter and returns values under the same names.
	intent.putExtra("positionstrkey", selectedPosition);
	intent.putExtra("first_type_id_key", firstTypeId);
	intent.putExtra("conditonid_selected", typeIds);
	intent.putExtra("conditontype_selected", typeName);
	startActivityForResult(intent, 101);
	// The transition override is applied right after the start, giving the condition screen the
	// enter_alpha and exit_alpha_null animations.
	getActivity().overridePendingTransition(R.anim.enter_alpha, R.anim.exit_alpha_null);
    }

    /**
     * 设置条件容器可否点击状态
     * @param position 条件容器的位置 (0、1、2、3)
     * @param isClickable 是否可点击
     */
    private void setConditionClickable(int position,boolean isClickable) {
	switch (position) {
	    case 0:
		conditionLayout1.setClickable(isClickable);
		break;
	    case 1:
		conditionLayout2.setClickable(isClickable);
		break;
	    case 2:
		conditionLayout3.setClickable(isClickable);
		break;
	    case 3:
		conditionLayout4.setClickable(isClickable);
		break;
	    default:
		break;
	}
    }

    @Override
    public void setFirstTypeId(String firstTypeId) {
	// The load uses whatever isRefresh currently holds. It stays true until the first loadMore
	// call sets it false.
	this.firstTypeId = firstTypeId;
	loadConditionList(this.firstTypeId);
    }

    @Override
    public void refreshData() {
	// Setting the flag before the request makes the reply clear the adapter. On refresh no page
	// index is sent.
	isRefresh = true;
	loadConditionList(firstTypeId);
    }

    @Override
    public void loadMore() {
	// With the flag false, pageIndex from the last reply is sent and the results are appended.
	isRefresh = false;
	loadConditionList(firstTypeId);
    }

    /**
     * 获取专区下的条件列表
     */
    public void loadConditionList(String id) {
	// The current filter fields go with every request, so a refresh or load more keeps the active
	// filter.
	List<BasicNameValuePair> data = new ArrayList<>();
	data.add(new BasicNameValuePair("firstTypeId", id));
	data.add(new BasicNameValuePair("module", module));
	data.add(new BasicNameValuePair("typeIds", typeIds));
	data.add(new BasicNameValuePair("typeName", typeName));
	if (!isRefresh) {
	    data.add(new BasicNameValuePair("pageIndex", pageIndex));
	}

	// The request is asynchronous. Both callbacks use adapter, which initRecyclerView creates
	// during onCreateView.
	ApiClient.getInstance().requestAsync("topic@indexSubjectNew", "getConditionList", data, new NetConfig.JsonCallback() {
	    @Override
	    public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, Fragment.InstantiationException, IllegalAccessException, InvocationTargetException {
		// The condition fields are stored before the list is read. A reply without "list" makes
		// getJSONArray throw only after pageIndex and the filter have already been updated.
		parseConditionInfo(json);

		if (json != null) {
		    JSONArray array = json.getJSONArray("list");
		    if (array != null && array.length() >= 0) {
			parseProductList(array);
		    } else {
			adapter.addItems(null);
		    }
		}
	    }

	    @Override
	    public void onError(JSONObject json, ErrorInfo error) {
		// The null check covers a reply arriving when adapter was never created. addItems gets
		// null, as parseProductList passes for an empty list, and any non-empty error message is
		// logged.
		if (adapter != null){
		    adapter.addItems(null);
		    if (error != null && !TextUtils.isEmpty(error.message)) {
			MiscUtils.logMessage(error.message);
		    }
		}
	    }
	});
    }

    /**
     * 提取条件信息
     */
    private void parseConditionInfo(JSONObject json) {
	if (json != null) {
	    // optString returns an empty string for a missing key. A reply without typeIds therefore
	    // clears the filter for later requests, and one without pageIndex makes the next load more
	    // send an empty index.
	    pageIndex = json.optString("pageIndex");
	    typeName = json.optString("typeName");
	    typeIds = json.optString("typeIds");
	    firstTypeId = json.optString("firstTypeId");
	}
    }

    /**
     * 提取商品信息
     *
     * @throws JSONException
     */
    private void parseProductList(JSONArray items) throws JSONException {
	ArrayList<ViewStateProvider> list = new ArrayList<>();
	int size = items.length();
	// An empty array becomes a null list, which is still passed to addItems after the optional
	// clear.
	if (size > 0) {
	    for (int i = 0; i < size; i++) {
		JSONObject temp = items.getJSONObject(i);

		String prod_type = temp.optString("prod_type");
		String category_id = temp.optString("category_id");

		// Category "5" becomes a ProductTryBean with state type 2 and position 1, and its price
		// gets a fixed text prefix.
		if ("5".equals(category_id)) {
		    ProductTryBean bean = new ProductTryBean();
		    bean.setDetailUrl(temp.optString("link_url"));
		    bean.setSubTitle(temp.optString("subtitle"));
		    bean.setExpNum(temp.optString("exp_num"));
		    bean.setTitle(temp.optString("title"));
		    bean.setStateType(2);
		    bean.position=1;
		    bean.setPrice("参考价"+temp.optString("price"));
		    // Product images ask for itemImageSize and half of it, while guide images below ask
		    // for itemImageSize twice.
		    bean.setImagePath(LinkBuilder.buildImageUrl(temp.optString("pic_path"), itemImageSize,
								itemImageSize / 2, true));
		    list.add(bean);
		} else if ("6".equals(category_id)) {
		    ProductTryBean bean = new ProductTryBean();
		    bean.setDetailUrl(temp.optString("link_url"));
		    bean.setSubTitle(temp.optString("subtitle"));
		    bean.setExpNum(temp.optString("exp_num"));
		    bean.setTitle(temp.optString("title"));
		    bean.setStateType(5);
		    bean.position=1;
		    bean.setPrice(temp.optString("price"));
		    // optLong returns 0 for a missing date, and that 0 is formatted like any other value.
		    bean.setBeginDate(MiscUtils.formatDateWith(temp.optLong("begin_date"), "MM.dd"));
		    bean.setEndDate(MiscUtils.formatDateWith(temp.optLong("end_date"), "MM.dd"));
		    bean.setApplyNum(temp.optString("exp_persion_num"));
		    bean.setConditionStr(temp.optString("exp_rule"));
		    bean.setImagePath(LinkBuilder.buildImageUrl(temp.optString("pic_path"), itemImageSize,
								itemImageSize / 2, true));
		    list.add(bean);
		} else {
		    HomeGuideListBean guideItemBean = new HomeGuideListBean();

		    // type_id is 2 only for prod_type "1" with category "2", and 3 for any item with
		    // prod_type "3". Everything else is 1, so prod_type "1" with category "4" gives 1.
		    if ("1".equals(prod_type) && "2".equals(category_id)) {
			guideItemBean.type_id = 2;
		    } else if ("3".equals(prod_type)) {
			guideItemBean.type_id = 3;
		    } else {
			guideItemBean.type_id = 1;
		    }
		    guideItemBean.isHomePage = true;
		    guideItemBean.prod_type = prod_type;
		    guideItemBean.category_id = category_id;

		    guideItemBean.link_url = temp.optString("link_url");
		    guideItemBean.sawNum = temp.optString("view_count");
		    guideItemBean.title = temp.optString("title");
		    guideItemBean.subTitle = temp.optString("subtitle");
		    guideItemBean.author = temp.optString("nick");
		    guideItemBean.favourCount = temp.optString("fav_count");
		    guideItemBean.stage = temp.optString("stage");
		    guideItemBean.id = temp.optString("uid");
		    guideItemBean.pic = LinkBuilder.buildImageUrl(temp.optString("pic_path"), itemImageSize, itemImageSize, true);
		    guideItemBean.user_img = temp.optString("user_img");
		    guideItemBean.channelName = temp.optString("channelName");
		    // optInt gives 0 when isFreeShipping is missing.
		    guideItemBean.freeFlag = temp.optInt("isFreeShipping");
		    list.add(guideItemBean);
		}
	    }
	}else {
	    list=null;
	}
	// Only a refresh clears old rows. A load more keeps them and appends the new page.
	if (isRefresh) {
	    adapter.clearItems();
	}
	adapter.addItems(list);
    }

    @Override
    public View getScrollableView() {
	return recyclerView;
    }

}
