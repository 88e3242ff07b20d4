/*
 * Shows the topics of one collection in a pull-to-refresh list and opens a tapped topic's link in
 * the in-app web page. onCreate reads the title and collection id from the intent, wires the
 * adapter and listeners and starts the first load. loadSpecials asks the server for the
 * collection, and parseSpecials turns each entry of the "data" array into a HomeGuideListBean
 * appended to items. The isRefreshing flag, set by the pull listener, decides whether onSuccess
 * empties items before the new entries are added.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.EmptyDividerViewProvider;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题列表
 *
 */
public class NSpecialListActivity extends Main {
	private String specialId;// 专题Id
	private PullToRefreshListView listView;// 专题列表View
	private TopicListAdapter adapter;
	private ArrayList<ViewStateProvider> items = new ArrayList<>();// 专题数据列表
	private ArrayList<Class<? extends ItemProvider>> viewProviders = new ArrayList<>();// item类型
	/**
	 * Starts true, so the very first load also clears items before filling it.
	 */
	private boolean isRefreshing = true;// 记录该页是加载还是刷新

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String temp = intent.getStringExtra("title");
		// A missing or empty "title" extra falls back to the default heading.
		setTitleBar(true, TextUtils.isEmpty(temp) ? "专题列表" : temp);

		specialId = intent.getStringExtra("specialId");// 获取专题Id

		// 给item指定特定的ViewProvider类型
		listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshView);
		// Beans built by parseSpecials set their viewProvider to HomeGuideViewProvider, one of the
		// two classes registered here.
		viewProviders.add(HomeGuideViewProvider.class);
		viewProviders.add(EmptyDividerViewProvider.class);
		adapter = new TopicListAdapter(this,items, viewProviders);// 给item指定特定的ViewProvider、自定义的Adapter

		listView.setIsDark(false);
		listView.getRefreshableView().setSelector(android.R.color.transparent);
		listView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));

		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// 设置适配器
		listView.setAdapter(adapter);

		// 设置item点击事件

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count header views, so the header count is subtracted to index
				// items; for example, with one header, position 3 maps to items[2].
				int headViewCount = listView.getRefreshableView().getHeaderViewsCount();
				HomeGuideListBean bean = (HomeGuideListBean) items.get(position - headViewCount);
				Intent intent = new Intent(NSpecialListActivity.this, PubWebActivity.class);
				intent.putExtra("tag_url", bean.link_url);
				startActivity(intent);
			}
		});
		// The first load starts before the refresh listener is attached, with isRefreshing still
		// true from its initial value.
		loadSpecials();
		// 下拉刷新、上拉加载监听
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefreshing = true;
				loadSpecials();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefreshing = false;
			}
		});
	}

	/*** 获取专题列表数据 **/
	public void loadSpecials() {
		// 数据入参
		List<BasicNameValuePair> params = new ArrayList<>();
		// The specialId extra is sent under the key collectiveId.
		params.add(new BasicNameValuePair("collectiveId", specialId));

		/** 专题列表数据 **/
		ApiClient.getInstance().requestAsync("topic@indexSubject", "getCollectiveSubject", params, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				// A pull-down refresh replaces the list; otherwise new entries are appended to
				// what is already shown.
				if (isRefreshing) {
					items.clear();
				}
				listView.onRefreshComplete();
				listView.onRefreshComplete();

				// Parsing runs after the refresh indicator is reset, so a parse failure still
				// leaves the list out of its refreshing state.
				parseSpecials(result);
			}

			@Override
			public void onError(JSONObject result, ErrorInfo errorInfo) {
				listView.onRefreshComplete();
				listView.onRefreshComplete();
				// Without error details, a generic network-error string resource is shown;
				// otherwise the server's message is shown.
				if (errorInfo == null) {
					MiscUtils.logResource(R.string.public_refresh_net_err);
				} else {
					MiscUtils.logMessage(errorInfo.message);
				}
			}

		});
	}

	/*** 解析专题列表数据 **/
	public void parseSpecials(JSONObject result) {
		try {
			JSONArray array = result.getJSONArray("data");
			int size = array.length();
			// An empty data array means either the end of an existing list, reported by a
			// load-finished message, or no topics at all, shown as an empty-list notice.
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					// getString throws on any missing key, so one incomplete entry stops the loop.
					// Entries added before it stay in items, and the catch block notifies the adapter.
					JSONObject temp = array.getJSONObject(i);
					HomeGuideListBean bean = new HomeGuideListBean();
					bean.viewProvider = HomeGuideViewProvider.class;
					bean.title = temp.getString("title");
					bean.favourCount = temp.getString("fav_count");
					bean.pic = temp.getString("pic_path");
					bean.subTitle = temp.getString("subtitle");
					bean.author = temp.getString("nick");
					bean.sawNum = temp.getString("view_count");
					bean.link_url = temp.getString("link_url");
					items.add(bean);
				}
			} else {
				if (items.size() > 0) {
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
				} else {
					listView.notifyDataListEmpty("暂无专题信息");
				}
			}
			// Runs after both branches so the adapter picks up any cleared or appended entries.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			adapter.notifyDataSetChanged();
			e.printStackTrace();
		}
	}

}
