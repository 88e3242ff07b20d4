/*
 * Shows a paged, pull-to-refresh list of knowledge articles fetched through the
 * "wiki@knowledgeNew" service's "getMyKnowledgeByPage" method. A uid passed in the starting intent
 * adds a filter when it is present. onCreate sets up the list and then requests the first page.
 * Pulling down clears the rows and resets lastId before reloading, while pulling up asks for the
 * next page using the lastId from the previous response. Each successful response is parsed into
 * KnowledgeBean rows appended to knowledgeItems, and tapping a row opens KnowledgeActivity with
 * that row's id.
 */
package com.obnolio.ubaby.activity.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.userself.KnowledgeBean;
import com.obnolio.ubaby.views.userself.KnowledgeViewProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyKnowledgeListActivity extends Main {
	private PullToRefreshListView refreshListView;
	private TopicListAdapter adapter;
	/** Header view count of the list view. */
	public int headerViewCount;
	/**
	 * Provider classes handed to the adapter; initListView registers only KnowledgeViewProvider,
	 * the same class parseKnowledgeList sets on every bean.
	 */
	private List<Class<? extends ItemProvider>> itemTypes = new ArrayList<Class<? extends ItemProvider>>();
	/**
	 * Rows shown by the list; the pull-down handler and parseKnowledgeList change it and then call
	 * notifyDataSetChanged so the list redraws.
	 */
	private List<KnowledgeBean> knowledgeItems = new ArrayList<KnowledgeBean>();
	public boolean refreshing;
	/**
	 * Read from the starting intent; when null or empty, loadKnowledgeList sends no uid parameter
	 * at all.
	 */
	private String uid;
	/**
	 * 当前的lastId
	 */
	public String lastId = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, "知识");
		// initListView must run before the first load, because the load callbacks use
		// refreshListView and the adapter it creates.
		initListView();
		loadKnowledgeList();
	}

	/**
	 * Init the list view.
	 */
	public void initListView() {
		Intent intent = getIntent();
		uid = intent.getStringExtra(UserInfoKeys.receiverUidKey);
		refreshListView = (PullToRefreshListView) findViewById(R.id.knowledgeListContainer);
		itemTypes.add(KnowledgeViewProvider.class);
		refreshListView.setIsDark(false);
		// BOTH enables pull-down, which reloads from the start, and pull-up, which fetches the
		// next page.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.getRefreshableView().setSelector(android.R.color.transparent);
		adapter = new TopicListAdapter(this, knowledgeItems, itemTypes);
		refreshListView.setAdapter(adapter);
		// Read after setAdapter so it counts the header views the list already has; onItemClick
		// subtracts it from the clicked position.
		headerViewCount = refreshListView.getRefreshableView().getHeaderViewsCount();
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = true;
				// Clearing the rows and resetting lastId to empty makes the next request start at
				// the first page instead of appending after the old cursor.
				knowledgeItems.clear();
				adapter.notifyDataSetChanged();
				lastId="";
				loadKnowledgeList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Keeps knowledgeItems and lastId as they are, so the response is appended as the
				// following page.
				refreshing = false;
				loadKnowledgeList();
			}
		});

		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include header views: with one header, a tap at position 1 maps to
				// knowledgeItems index 0.
				KnowledgeBean bean = knowledgeItems.get(position - headerViewCount);
				Intent in=new Intent(ApplicationManager.getContext(),KnowledgeActivity.class);
				in.putExtra("knowledge_id", bean.id+"");
				MiscUtils.startNewTask(in);
				
			}
		});
	}

	public void loadKnowledgeList() {		
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// A null or empty uid leaves the parameter out rather than sending an empty value.
		if(!TextUtils.isEmpty(uid)) {
			paramList.add(new BasicNameValuePair("uid", uid ));
		}		
		// lastId is always sent and is empty for the first page.
		paramList.add(new BasicNameValuePair("lastId", lastId));		
		ApiClient.getInstance().requestAsync("wiki@knowledgeNew", "getMyKnowledgeByPage", paramList, new NetConfig.JsonCallback(){
			@Override
			public void onSuccess(JSONObject jsonobject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {	
				// Ends the refresh indicator before parsing, so it stops even if parsing fails.
				refreshListView.onRefreshComplete();
				refreshListView.notifyAllOk();
				parseKnowledgeList(jsonobject);
			}			
			@Override
			public void onError(JSONObject jsonobject, ErrorInfo error) {
				refreshListView.onRefreshComplete();
				// Only a missing response body is treated as a network failure; an error that
				// carries a JSON body just ends the refresh.
				if (null == jsonobject) {
					refreshListView.notifyNetError();
					MiscUtils.logResourceDetail(R.string.public_refresh_net_err);					
				} 
			}});
	}

	/**
	 * Parse the knowledge list response.
	 *
	 * @param response
	 */
	public void parseKnowledgeList(JSONObject response) {		
		try {
			// getJSONArray and getString throw JSONException when a key is missing or has the
			// wrong type, and the catch below then skips the rest. If only a key after lastId is
			// missing, the cursor has already advanced while no rows are added.
			JSONArray knowledgeArray = response.getJSONArray("list");
			// Stored as the cursor for the next pull-up request.
			lastId = response.getString("lastId");			
			String timeStamp = response.getString("timestamp");
			List<KnowledgeBean> list = new ArrayList<KnowledgeBean>();
			if (knowledgeArray != null && knowledgeArray.length() > 0) {
				for(int i = 0; i < knowledgeArray.length(); i++){
					KnowledgeBean bean = new KnowledgeBean();
					JSONObject obj = knowledgeArray.getJSONObject(i);
					bean.title = obj.getString("title");
					bean.typeId = obj.getString("typeId");
					bean.des=obj.getString("des");
					bean.indexPic=obj.getString("indexPic");
					
					bean.lookNum=obj.getString("lookNum");
					bean.favNum=obj.getString("favNum");
					bean.updateTime=obj.getString("updateTime");
					
					// Every bean in a page gets the same timestamp from the response.
					bean.timestamp = timeStamp;
					bean.id=obj.getString("id");
					bean.viewProvider = KnowledgeViewProvider.class;
					list.add(bean);
				}
				
				// Rows are built in a separate list and added in one step, so a JSONException
				// partway through leaves knowledgeItems unchanged.
				knowledgeItems.addAll(list);
				adapter.notifyDataSetChanged();
			}
			//数据
			if(this.knowledgeItems.size()==0){
				// Nothing has loaded across all pages, so the empty-state message is shown.
				this.refreshListView.notifyDataListEmpty(MiscUtils.getStringResource(R.string.self_knowledge_empty));
			}else if(list.size()==0){
				// Earlier pages exist but this page was empty, so the finished-loading message is
				// shown.
				MiscUtils.logResource(R.string.public_load_finish);
			}
			
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
}
