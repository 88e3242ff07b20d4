/*
 * Shows one tab of paged search results in a pull-to-refresh list. It posts the keyword and a type
 * code to the "search@search" API and appends each accepted item to a list that the adapter
 * shares. The fragment's arguments give the keyword and the tab position, and onCreate turns the
 * position into the type code. onViewCreated builds the list and runs the first request, and each
 * pull-up requests the next page with the same keyword. Items carrying an ad object become Advert
 * records, which report impressions as soon as they are parsed and send clicks through trackers, a
 * deeplink or a web page.
 */
package com.obnolio.ubaby.activity.knowledge.viewprovider;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.manager.UserAPIManager;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.ad.AdLinkLogic;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicViewProvider;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.SearchResultFloatView;
import com.obnolio.ubaby.activity.shoppingguide.categroy.StatusView;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.async.TaskExecutor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSearchDataFragment extends Fragment {
	/**
	 * Argument keys written by getFragment and read back in onCreate, so both sides must use these
	 * same constants.
	 */
	public static  final String POSITION_STR="positionstring";
	public static final String CONTENT_STR="contentstring";
	private PullToRefreshListView pullToRefreshListView;
	private TopicListAdapter mAdapter;
	private StatusView statusView;
	private int position;
	private String content;
	/**
	 * Backing list of parsed results, held by reference by mAdapter: search callbacks append to it
	 * and then notify the adapter, and clickItem reads it by list position.
	 */
	private ArrayList<TopicBean> mArrayList3 = new ArrayList<TopicBean>();
	public  ArrayList<Class<? extends IViewProvider>> providers = new ArrayList<Class<? extends IViewProvider>>();
	/**
	 * Type code sent as the "type" parameter: "4" for position 0, "3" for position 1, and left
	 * null for any other position.
	 */
	private String mObj_type;
	private boolean isPullUp;
	/**
	 * Token returned with each page and sent back with the next request only when non-empty, so
	 * the first request omits it.
	 */
	private String filterStr = "";
	/**
	 * Page number sent as "nowPage"; it starts at 0 and moves up by one only when a response
	 * brings at least one item, so an empty page is requested again on the next pull.
	 */
	private int mCurrentPage = 0;
	private SearchResultFloatView mSearchResultFloatView;

	/**
	 * Packs the position and keyword into the arguments Bundle, where onCreate reads them, instead
	 * of passing them through a constructor.
	 */
	public static GlobalSearchDataFragment getFragment(int position,String content){

		GlobalSearchDataFragment dataFragment=new GlobalSearchDataFragment();
		Bundle bundle=new Bundle();
		bundle.putInt(POSITION_STR,position);
		bundle.putString(CONTENT_STR,content);
		dataFragment.setArguments(bundle);
		return dataFragment;
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getArguments();
		if(bundle!=null){
			position=bundle.getInt(POSITION_STR);
			content=bundle.getString(CONTENT_STR);
			switch (position) {
				case 0:
					mObj_type = "4";
					break;
				case 1:
					mObj_type = "3";
					break;
                default:
                	break;
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.globalsearchdatafragment, container, false);
		pullToRefreshListView= (PullToRefreshListView)view.findViewById(R.id.prlv_search);
		statusView=(StatusView)view.findViewById(R.id.status_view);
		mSearchResultFloatView = (SearchResultFloatView) view.findViewById(R.id.searchBottomView);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// initView must run before loadData, because it creates mAdapter and the listeners that
		// the search callback uses.
		initView();
		loadData();
	}



	private void initView() {
		providers.add(GroupTopicViewProvider.class);
		addAdatper();
		// Only pulling from the end is enabled, which is why onPullDownToRefresh below has nothing
		// to do.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshListView.setIsDark(false);
		pullToRefreshListView.getRefreshableView().setSelector(android.R.color.transparent);
		pullToRefreshListView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
		pullToRefreshListView.setAdapter(mAdapter);
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickItem(position);
			}
		});
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isPullUp = true;
				search(content);
			}
		});
	}

	/**
	 * Runs the first page only for a non-empty keyword; otherwise no request is made and no status
	 * is shown.
	 */
	private void loadData() {
		if(!TextUtils.isEmpty(content)){
			statusView.showState(1);
			search(content);
		}
	}

	/**
	 * Builds the request from the keyword, the type code, the optional filterStr and the current
	 * page, then handles the reply asynchronously; the paging state (filterStr, mCurrentPage)
	 * changes only in the success path.
	 */
	private void search(String content) {
		ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("content", content));
		param.add(new BasicNameValuePair("type", mObj_type));
		if (!TextUtils.isEmpty(filterStr)) {
			param.add(new BasicNameValuePair("filterStr", filterStr));
		}
		param.add(new BasicNameValuePair("nowPage", String.valueOf(mCurrentPage)));
		pullToRefreshListView.notifyAllOk();
		PeriodAPI.getInstance().apiAsync("search@search", "wiki", param, new BasicNetWork.JsonCallBack() {
			@Override
			public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				Misc.log_e("json:"+data);
				if (null != data && data.has("list")) {
					// The new token replaces the previous one; optString yields an empty string
					// when the key is absent, which leaves it out of the next request.
					filterStr = data.optString("filterStr");
					JSONArray array = data.getJSONArray("list");
					int totalCount = array.length();
					if (totalCount > 0) {
						mCurrentPage++;
						for (int i = 0; i < totalCount; i++) {
							JSONObject object = array.getJSONObject(i);
							int obj_type = object.getInt("obj_type");
							// Only items whose obj_type is one of these five codes are kept, and
							// skipping one does not disturb the order of later items; every kept
							// item renders with GroupTopicViewProvider.
							if (obj_type == 4 || obj_type == 3 || obj_type == 1 || obj_type == 6 || obj_type == 7) {
								TopicBean model = new TopicBean();
								model.viewProvider = GroupTopicViewProvider.class;
								setData3(model, object, obj_type);
							}
						}
					}else if(totalCount == 0){
						// An empty page after a pull-up means there is nothing more to load; on
						// the first load the list shows the empty-result message instead.
						if(isPullUp){
							Misc.logResource(R.string.public_load_finish);
						}else {
							pullToRefreshListView.notifyDataListEmpty("没有找到相关内容，换个关键词重新搜索吧");
						}
					}
					mAdapter.notifyDataSetChanged();
					statusView.hide();
					// The bottom float view is revealed once, and its ask link comes from the
					// first successful response only, since later responses find it already
					// visible.
					if(mSearchResultFloatView.getVisibility() == View.GONE){
						mSearchResultFloatView.setVisibility(View.VISIBLE);
						mSearchResultFloatView.setAskLinkUrl(data.getString("askDoctorUrl"));
					}
				}
				// Runs for every success reply, including one without a "list" key, so the pull-up
				// indicator is always stopped.
				pullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void onError(JSONObject data, ApiModel error) {
				pullToRefreshListView.onRefreshComplete();
				statusView.hide();
				// A null payload is handled as a network failure with a stock message; otherwise
				// the server's errdesc text is shown.
				if (data == null) {
					Misc.logResource(R.string.network_4);
				} else {
					Misc.alert(data.optString("errdesc"));
				}
			}
		});
	}

	/**
	 * Copies the display fields and any ad into the bean and appends it, so list order follows the
	 * accepted response items; obj_type is passed in but not read here.
	 */
	private void setData3(TopicBean model, JSONObject item, int obj_type) throws JSONException {
		model.title = item.optString("title");
		model.content = item.optString("content");
		model.linkUrl = item.optString("link_url");
		model.id = item.optString("obj_id");
		model.advert = parseAdvert(item.optJSONObject("adObj"));
		mArrayList3.add(model);
	}
	/**
	 * Returns null when item is null or lacks linkUrl, and clickItem then treats the row as a
	 * plain topic; otherwise it builds the Advert and starts its impression reporting immediately.
	 */
	private Advert parseAdvert(JSONObject item) {
		Advert advert = null;
		if (item != null && item.has("linkUrl")) {
			advert = Advert.obtain("");
			advert.setId(item.optString("id"));
			advert.setLinkurl(item.optString("linkUrl"));
			advert.setPosition(item.optString("adSort"));
			if (item.has("topic_id")) {
				advert.setTopic_id(item.optString("topic_id"));
			}
			if (item.has("monitorLink")) {
				advert.monitorLink = item.optString("monitorLink");
			}
			if (item.has("click_trackers")) {
				JSONArray typeArr = item.optJSONArray("click_trackers");
				int len = typeArr.length();
				advert.click_trackers = new ArrayList<String>();
				for (int i = 0; i < len; i++) {
					advert.click_trackers.add(String.valueOf(typeArr.opt(i)));
				}
			}
			if (item.has("imp_trackers")) {
				JSONArray typeArr = item.optJSONArray("imp_trackers");
				int len = typeArr.length();
				advert.imp_trackers = new ArrayList<String>();
				for (int i = 0; i < len; i++) {
					advert.imp_trackers.add(String.valueOf(typeArr.opt(i)));
				}
			}
			// An explicit sourceType wins; without one, saleType "self" gives 0 and anything else,
			// including a missing saleType, gives 2.
			if (item.has("sourceType")) {
				advert.sourceType = item.optInt("sourceType", 0);
			}else {
				if(TextUtils.equals(item.optString("saleType"),"self")){
					advert.sourceType = 0;
				}else {
					advert.sourceType = 2;
				}

			}
			advert.thirdAdId=item.optString("thirdAdId");
			advert.saleType=item.optString("saleType");
			// Impression URLs (monitorLink and each imp_trackers entry) are queued at parse time,
			// once per parse, so fetching the same page again reports them again.
			if (!TextUtils.isEmpty(advert.monitorLink)) {
				UserAPIManager.getInstance().addThirdPartStatistics(advert.monitorLink);
			}
			if (advert.imp_trackers != null && advert.imp_trackers.size() > 0) {
				for (String str : advert.imp_trackers) {
					UserAPIManager.getInstance().addThirdPartStatistics(str);
				}
			}
			JSONObject deeplink = item.optJSONObject("deeplinkObj");
			if (deeplink != null) {
				if (deeplink.has("deeplinkurl")) {
					advert.deeplink = deeplink.optString("deeplinkurl");
					advert.dpAdType = deeplink.optInt("adtype");
					advert.packageName = deeplink.optString("packagename");
					if (deeplink.has("dptrackers")) {
						JSONArray typeArr = deeplink.optJSONArray("dptrackers");
						int len = typeArr.length();
						advert.dp_trackers = new ArrayList<String>();
						for (int i = 0; i < len; i++) {
							advert.dp_trackers.add(String.valueOf(typeArr.opt(i)));
						}
					}
					// A non-empty clkurl inside the deeplink object replaces linkUrl, so the web
					// fallback in clickItem opens that URL.
					if (!TextUtils.isEmpty(deeplink.optString("clkurl"))) {
						advert.setLinkurl(deeplink.optString("clkurl"));
					}
				}
			}
			// Copied into finals so the background Runnable can capture them; the exposure report
			// then runs on TaskExecutor because the API call inside it is synchronous.
			final String adId = item.optString("id");
			final String saleType = item.optString("saleType");
			final String thirdAdId = item.optString("thirdAdId");
			//广告曝光统计
			TaskExecutor.start(new Runnable() {
				@Override
				public void run() {
					List<BasicNameValuePair> data = new ArrayList<>();
					data.add(new BasicNameValuePair("adId", adId));
					data.add(new BasicNameValuePair("stsType", "AE"));
					if (!TextUtils.isEmpty(saleType)) {
						data.add(new BasicNameValuePair("saleType", saleType));
					}
					if (!TextUtils.isEmpty(thirdAdId)) {
						data.add(new BasicNameValuePair("thirdAdId", thirdAdId));
					}
					// A CacheException from the exposure report is dropped, so it does not
					// affect the list.
					try {
						PeriodAPI.getInstance().api("ad@ubabyAD", "statistc", data);
					}catch (CacheException se){}
				}
			});
		}
		return advert;
	}

	/**
	 * List position p maps to entry p-1, and position 0 or any position past the list does
	 * nothing. For example, tapping position 3 reads index 2 and needs at least three entries.
	 */
	private void clickItem(int position){
		if(mArrayList3.size()>position-1&&position>0){
			TopicBean model= mArrayList3.get(position-1);
			Advert advert=model.advert;
			if(advert!=null){
				//第三方广告点击统计
				if (advert.click_trackers != null && advert.click_trackers.size() > 0) {
					for (String str : advert.click_trackers) {
						UserAPIManager.getInstance().addThirdPartStatistics(str);
					}
				}
				//广告的点击统计
				UserAPIManager.getInstance().addSelfNormalStatistics(advert.getId(), "CK", advert.thirdAdId,advert.saleType);
				// openUrl is tried only when a deeplink exists, because the empty check
				// short-circuits; if the check fails or openUrl returns false, the ad's link opens
				// in PubWebActivity.
				if (TextUtils.isEmpty(advert.deeplink) || !AdLinkLogic.openUrl(advert, ApplicationManager.getContext())) {//如果deeplink为空，或者跳转失败
					Intent intent = new Intent(getContext(), PubWebActivity.class);
					intent.putExtra("tag_url", advert.getLinkurl());
					startActivity(intent);
				}
			}else {
				Intent intent = new Intent(getContext(), PubWebActivity.class);
				intent.putExtra("tag_url", model.linkUrl);
				startActivity(intent);
			}
		}
	}

	/**
	 * Needs providers filled first; initView adds GroupTopicViewProvider before calling this.
	 */
	private void addAdatper(){
		mAdapter = new TopicListAdapter(getContext(), mArrayList3, providers);
	}
}
