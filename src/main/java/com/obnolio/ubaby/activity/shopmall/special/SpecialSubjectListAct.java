/*
 * Shows a paged list of subjects of one special type and opens a subject's detail page on tap.
 * onCreate reads the title, type id and type from the intent. setupListView then binds
 * subjectBeans to a TopicListAdapter, and requestSubjects fetches the first page. Each response
 * stores the server's indexId cursor for the next page and appends parsed HomeGuideListBean rows.
 * Pull-down clears the rows and resets the cursor to "0", while pull-up requests again with the
 * stored cursor. One shared favour listener flips a row's favourite state and count in
 * subjectBeans when the row view reports a change.
 */
package com.obnolio.ubaby.activity.shopmall.special;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.shopmall.adapter.DividDetailProvider;
import com.obnolio.ubaby.activity.shopmall.adapter.ShoppingGuideSubjectItem;
import com.obnolio.ubaby.activity.shoppingguide.HomeGuideListAdapter;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 专题列表
 */
public class SpecialSubjectListAct extends Main{

	private TextView titleText; // 标题
	/**
	 * Default title, kept unless the intent carries a non-empty "special_title".
	 */
	private String title = "专题列表";
	/**
	 * Paging cursor sent as "indexId". "0" asks for the first page, and each successful response
	 * overwrites it with the server's value.
	 */
	private String indexId = "0";
	/**
	 * True while the list shows the empty notice, so the next non-empty page knows to call
	 * notifyAllOk and bring the list back.
	 */
	private boolean emptyFlag = false;
	/**
	 * Reused by every request; requestSubjects clears it before refilling, so parameters never
	 * pile up across pages.
	 */
	private List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
	private TopicListAdapter subjectAdapter = null;
	private List<Class<? extends ItemProvider>> viewProviders = null;
	/**
	 * Backing list shared with the adapter. appendSubjects adds to it, pull-down clears it, and
	 * both the item click and the favour listener index into it.
	 */
	private List<ViewStateProvider> subjectBeans = new ArrayList<ViewStateProvider>();
	/**
	 * Created on the first non-empty page and then reused for every later page.
	 */
	HomeGuideListAdapter.FavourChangeListener favourListener; // 收藏状态监听

	private String specialTypeId;
	private String specialType;
	/**
	 * dataListView and subjectListView are both looked up from R.id.datalistview, so they are the
	 * same view: one is used for scroll-to-top, the other for paging.
	 */
	private PullToRefreshListView dataListView;
	private PullToRefreshListView subjectListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String titleStr = getIntent().getStringExtra("special_title");

		if(!TextUtils.isEmpty(titleStr))title= titleStr;

		specialTypeId = getIntent().getStringExtra("special_type_id");
		specialType = getIntent().getStringExtra("special_type");

		setTitleBar(true, title);
		// initViews must run before initListeners, because the click listener is attached to
		// titleText, which is null until initViews looks it up.
		initViews();
		initListeners();
		init();
	}

	@Override
	protected View initContentView(View v) {
		return super.initContentView(MiscUtils.inflateView(R.layout.showsubjectactivity));
	}

	private void initViews() {
		// title_text is searched inside title_root rather than the whole window.
		titleText = (TextView) findViewById(R.id.title_root).findViewById(R.id.title_text);
		dataListView = (PullToRefreshListView) findViewById(R.id.datalistview);

	}

	private void initListeners() {
		// 点击标题回到列表顶部
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts row 0 at the very top with no pixel offset.
				dataListView.getRefreshableView().setSelectionFromTop(0, 0);
			}
		});
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void init() {
		// setupListView must run before the first request, because the response callbacks use
		// subjectListView and subjectAdapter, which it creates.
		setupListView();
		requestSubjects();
	}

	private void requestSubjects() {
		requestParams.clear();
		requestParams.add(new BasicNameValuePair("type", specialType));
		// An empty cursor is left out. For example, if a response returned "" as indexId, the next
		// pull-up is sent without that parameter.
		if (!TextUtils.isEmpty(indexId)) {
			requestParams.add(new BasicNameValuePair("indexId", indexId));
		}
		requestParams.add(new BasicNameValuePair("id", specialTypeId));
		ApiClient.getInstance().requestAsync("topic@subject", "conditionSubject", requestParams, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
					InstantiationException, IllegalAccessException, InvocationTargetException {

				// The cursor is stored before the rows are read, so the next pull-up asks for the
				// page after this one.
				indexId = result.getString("indexId");
				JSONArray jsonArray = result.getJSONArray("subjectList");

				if (jsonArray != null && jsonArray.length() > 0) {
					appendSubjects(jsonArray);
				} else {
					// An empty page while rows are already shown means the end was reached. Only a
					// load-finished message is shown, and the list is left as is.
					if (subjectBeans.size() > 0) {// 如果不是第一页，显示全部加载完毕
						MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
					} else {// 如果第一页就没显示空界面
						emptyFlag = true;
						subjectListView.notifyDataListEmpty(MiscUtils.getStringResource(R.string.special_subject_empty));
					}
				}
				// Reached on success and on error alike, so the pull indicator always stops.
				subjectListView.onRefreshComplete();// 一定要调此方法关闭下拉刷新view
				subjectAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(JSONObject errorResult, ErrorInfo e) {
				// A null errorResult is treated as a network failure. When the server sent an
				// error body, no message is shown.
				if (errorResult == null) {
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
				}
				subjectListView.onRefreshComplete();
				subjectAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 把专题数据追加到列表上
	 *
	 * @param jsonArray
	 * @throws JSONException
	 */
	private void appendSubjects(JSONArray jsonArray) throws JSONException {
		int size = jsonArray.length();
		// Leaving the empty state happens only here, on the first non-empty page after an empty
		// first page.
		if (emptyFlag) {
			emptyFlag = false;
			subjectListView.notifyAllOk();
		}

		if (favourListener == null) {
			favourListener = new HomeGuideListAdapter.FavourChangeListener() {
				@Override
				public void onFavourChanged(int index, String num) {
					// 消息处理
					HomeGuideListBean bean = (HomeGuideListBean) subjectBeans.get(index);
					if (bean.isClickFavour) {
						MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.product_fav_list_remove));
					} else {
						MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.product_fav_list_add));
					}
					// 数据处理
					((HomeGuideListBean) subjectBeans.get(index)).isClickFavour = !bean.isClickFavour;
					((HomeGuideListBean) subjectBeans.get(index)).favourCount = num;
				}
			};
		}
		// getString and getInt throw JSONException on a missing key. That ends the append, and
		// rows parsed before it stay in subjectBeans.
		for (int i = 0; i < size; i++) {
			JSONObject subjectObj = jsonArray.getJSONObject(i);
			HomeGuideListBean homeGuideListBean = new HomeGuideListBean();
			homeGuideListBean.viewProvider = ShoppingGuideSubjectItem.class;// 设置条目布局
			homeGuideListBean.title = subjectObj.getString("title");
			homeGuideListBean.favourCount = subjectObj.getString("fav_count");
			// Only the value 1 counts as true; 0 or any other number is false.
			homeGuideListBean.isClickFavour = subjectObj.getInt("isFav") == 1 ? true : false;
			homeGuideListBean.isNew = subjectObj.getInt("isNew") == 1 ? true : false;
			homeGuideListBean.id = subjectObj.getString("id");
			homeGuideListBean.picture.originalPic = subjectObj.getString("imagePath");
			subjectBeans.add(homeGuideListBean);
		}
		ShoppingGuideSubjectItem.setFavourListener(favourListener);
	}

	private void setupListView() {
		subjectListView = (PullToRefreshListView) findViewById(R.id.datalistview);

		// Item provider classes for the adapter: the subject row and a divider row.
		viewProviders = new ArrayList<Class<? extends ItemProvider>>();// 构造布局ITEM
		viewProviders.add(ShoppingGuideSubjectItem.class);
		viewProviders.add(DividDetailProvider.class);
		subjectAdapter = new TopicListAdapter(this, subjectBeans, viewProviders);
		subjectListView.setIsDark(false);
		subjectListView.setSkinBackGroud();
		subjectListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing first and resetting the cursor makes the reply replace the list instead
				// of being appended after the old rows.
				subjectBeans.clear();
				indexId = "0";
				requestSubjects();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Keeps both the rows and the cursor, so the reply is appended.
				requestSubjects();
			}
		});
		// BOTH turns on pull-down refresh and pull-up load-more, which map to onPullDownToRefresh and
		// onPullUpToRefresh.
		subjectListView.setMode(PullToRefreshBase.Mode.BOTH);
		subjectListView.setAdapter(subjectAdapter);
		subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
				ListView listView = subjectListView.getRefreshableView();
				int headerCount = listView.getHeaderViewsCount();
				// index counts header views too. For example, with one header, tapping the first
				// subject row gives index 1, which maps to subjectBeans.get(0).
				String subjectId = ((HomeGuideListBean) subjectBeans.get(index - headerCount)).id;

				Intent intent = new Intent(getContext(), ShowSubjectActivity.class);
				intent.putExtra("subjectId", subjectId);
				startActivity(intent);

			}
		});

	}

}
