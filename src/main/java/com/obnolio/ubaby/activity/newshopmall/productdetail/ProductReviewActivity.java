/*
 * Shows a product's user review topics in a pull-to-refresh list and lets the user post a new
 * review. initViews reads the intent extras, wires the header buttons and the adapter over the
 * shared topics list, then starts the first load. Pulling down calls refresh, which clears lastId
 * so the first page is fetched again and replaces the list. Pulling up keeps lastId so the next
 * page is appended. A successful post, reported back through onActivityResult, resets the page and
 * reloads.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.activity.topic.AddTopicActivity;
import com.obnolio.dayima.v2.activity.topic.KnowledgeAddTopicAct;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.EmptyDividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicItemProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.LoginAndReg;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品用户点评
 *
 */
public class ProductReviewActivity extends Main implements View.OnClickListener{
	
    private PullToRefreshListView listView;
    private ImageView leftButton;
    private TextView subTitleView;
    private TextView subTitle2View;
    /**
     * Paging cursor taken from the last successful response. While it is null or empty, loadTopics
     * sends no lastid, which asks for the first page.
     */
    private String lastId;
    private TopicListAdapter adapter;
    private String title;
    private String productId;
    String timestamp;
	/**
	 * Provider classes handed to TopicListAdapter; they are filled once in initViews, before the
	 * adapter is built.
	 */
	private ArrayList<Class<? extends ItemProvider>> viewProviderClasses = new ArrayList<Class<? extends ItemProvider>>();
	/**
	 * Shared by the adapter, parseTopics and the item click listener. Each review takes two
	 * entries: a divider bean followed by the topic.
	 */
	private ArrayList<TopicBean> topics = new ArrayList<TopicBean>();
	/**
	 * When true, the next successful response clears topics before parsing. It starts true for the
	 * first load, and a pull-up sets it false until refresh sets it true again.
	 */
	private boolean refreshing = true;
	private boolean fromShoppingPage = false;
	private boolean loading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	public void initViews(){
    	this.resetPage();
    	Intent intent = this.getIntent();
    	this.title = intent.getStringExtra("title");
    	this.productId = intent.getStringExtra("productId");
    	this.fromShoppingPage = intent.getBooleanExtra("fromShoppingPage", false);
    	
    	this.leftButton = (ImageView) findViewById(R.id.shop_LeftButton);
    	this.leftButton.setOnClickListener(this);
    	this.subTitle2View = (TextView) findViewById(R.id.subTitle2);
    	this.subTitleView = (TextView) findViewById(R.id.subTitle);
    	this.subTitleView.setOnClickListener(this);
    	this.subTitle2View.setOnClickListener(this);

    	// Two post buttons exist, and only one is shown. Both go to the same case in onClick,
    	// which then picks the compose screen by fromShoppingPage.
    	if(this.fromShoppingPage){
    		this.subTitleView.setVisibility(View.GONE);
    		this.subTitle2View.setVisibility(View.VISIBLE);
    	} else {
    		this.subTitleView.setVisibility(View.VISIBLE);
    		this.subTitle2View.setVisibility(View.GONE);
    	}
    	
    	this.viewProviderClasses.add(GroupTopicItemProvider.class);	
		this.viewProviderClasses.add(EmptyDividerViewProvider.class);
		
		this.listView = (PullToRefreshListView) this.findViewById(R.id.listView);
		this.listView.setIsDark(false);
		listView.getRefreshableView().setSelector(android.R.color.transparent);
		listView.getRefreshableView().setDivider(this.getResources().getDrawable(android.R.color.transparent));
        // BOTH enables pull-down (refresh) and pull-up (next page).
        this.listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter gets the same topics list object, so changes made in parseTopics appear
        // after notifyDataSetChanged.
        this.adapter = new TopicListAdapter(this, this.topics, this.viewProviderClasses);
        this.listView.setAdapter(adapter);
        // The first load runs with refreshing true and lastId unset, so it fetches page one.
        loadTopics();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// lastId is kept, so this request continues after the last loaded page, and its
            	// results are appended.
            	refreshing = false;
                loadTopics();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The position counts the ListView's header views, so the header count is
            	// subtracted to index into topics. For example, with one header, position 3 maps
            	// to topics[2].
            	TopicBean topic = (TopicBean) topics.get(position - listView.getRefreshableView().getHeaderViewsCount());
            	Intent intent = new Intent(getAppContext(),TopicDetailActivity.class);   
            	intent.putExtra("topic_id", "" + topic.id);
            	intent.putExtra("topic_content", topic.content);       	
            	intent.putExtra("topic_NICK", topic.nick);
            	intent.putExtra("topic_title", topic.title);
            	MiscUtils.startNewTask(intent);
            }
        });
	}
	
	private void refresh(){
		// Clearing the cursor makes loadTopics leave out lastid.
		lastId = "";
		refreshing = true;
		loadTopics();
	}
	
	/**
	 * 加载话题列表
	 */
	public void loadTopics() {
		ArrayList<BasicNameValuePair> listValuePairs = new ArrayList<BasicNameValuePair>();
		// prodId is sent only when the intent supplied a non-empty productId.
		if (!TextUtils.isEmpty(this.productId)) {
			listValuePairs.add(new BasicNameValuePair("prodId", productId));
		}
		listValuePairs.add(new BasicNameValuePair("uid", PrefsHelper.getString("user_id")));
		if (!TextUtils.isEmpty(lastId)) {
			listValuePairs.add(new BasicNameValuePair("lastid", lastId));
		}
		
		ApiClient.getInstance().requestAsync("topic@topic", "appEvaluateTopicList", listValuePairs,
				new NetConfig.JsonCallback() {
					@Override
					public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
						hideLoading();
						// Clearing happens inside the callback, just before parsing, so the old
						// rows stay visible until the new page arrives.
						if (refreshing) {
							topics.clear();
						}
						listView.notifyAllOk();
						listView.onRefreshComplete();
						parseTopics(json);
					}

					@Override
					public void onError(JSONObject json, ErrorInfo error) {
						// On error, topics and lastId are left unchanged, so the next pull-up asks
						// for the same page again.
						hideLoading();
						listView.notifyAllOk();
						listView.onRefreshComplete();
						if (error != null) {
							MiscUtils.logMessage(error.message);
						}else{
							MiscUtils.logResource(R.string.public_refresh_net_err);
						}
					}
				});
	}
	
	public void parseTopics(JSONObject json){
        try {
        	JSONArray data = json.getJSONArray("data");
			// The cursor is updated before the empty check, so it advances even when data is
			// empty.
			this.lastId = json.getString("lastid");
			int size = data.length();
			this.timestamp = json.getString("timestamp");
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					// The divider bean is added before the topic's own fields are read. Three
					// reviews therefore append six entries, alternating divider and topic.
					TopicBean topic = new TopicBean();
					topic.viewProvider = EmptyDividerViewProvider.class;
					topics.add(topic);
					
					JSONObject jtopic = data.getJSONObject(i);
					topic = new TopicBean();
					topic.title = jtopic.getString("title");
					topic.content = jtopic.getString("content");
					topic.nick = jtopic.getString("nick");
					topic.dateline = jtopic.getString("createDate");
					topic.id = jtopic.getString("id");
					topic.topicCategoryId = jtopic.getString("topicTypeId");
					topic.timestamp = timestamp;
					topic.showDivid = true;
					topic.isOnWhitelist = true;
					topic.viewProvider = GroupTopicItemProvider.class;
					topic.settop = "1";
					// A missing key throws a JSONException, which jumps to the catch. Entries
					// added before that point stay in topics, and notifyDataSetChanged is not
					// reached.
					JSONArray jImages = jtopic.getJSONArray("picList");
					int isize = jImages.length();
					if (isize > 0) {
						for (int j = 0; j < isize; j++) {
							JSONObject jImage = jImages.getJSONObject(j);
							PictureItem item = new PictureItem();
							item.originalPic = jImage.getString("ori_pic");
							item.thumbnail = jImage.getString("path");
							topic.pictures.add(item);
						}
					}
					topics.add(topic);
				}
			} else {
				// An empty page after earlier results shows a load-finished message. An empty
				// first result switches the list to its empty state instead.
				if (topics.size() > 0) {
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
				} else {
					// 暂无数据
					listView.notifyDataListEmpty();
				}
			}
			this.adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_LeftButton:
			finish();
			break;
		case R.id.subTitle2:
		case R.id.subTitle:
			// Users without a nickname are sent to login instead of the compose screen.
			if (PostUtil.isNickEmpty()) {
				Intent intent = new Intent(ApplicationManager.getContext(),LoginAndReg.class);
				MiscUtils.startNewTask(intent);
			} else {
				PageTracker.getInstance().logEvent(new String[] { this.getAppContext().getClass().getSimpleName(),
						PageTracker.TrackEvent.ShoppingGuide_TopicList_AddTopic.toKey() });
				// From the shopping page the review is composed in AddTopicActivity with fixed
				// category and group ids. Otherwise it is composed in KnowledgeAddTopicAct, which
				// also receives the product title and id when they are present.
				if (this.fromShoppingPage) {
					Intent intent = new Intent(this, AddTopicActivity.class);
					intent.putExtra("group_result_category_id", 7);
					intent.putExtra("interest_group_groupid", "83");
					intent.putExtra("isEvaluating", "1");
					// Request code 33 is the one onActivityResult checks before reloading.
					this.startActivityForResult(intent, 33);
				} else {
					Intent intent = new Intent(this, KnowledgeAddTopicAct.class);
					intent.putExtra("k_g_type", "7");
					intent.putExtra("isEvaluating", "1");
					if (!TextUtils.isEmpty(this.title)) {
						intent.putExtra("related_title", this.title);
					}
					if (!TextUtils.isEmpty(this.productId)) {
						intent.putExtra("product_id", this.productId);
					}
					this.startActivityForResult(intent, 33);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result codes 153 or 4 for request 33 trigger a reload from the first page.
		if(requestCode == 33 && (resultCode == 153 || resultCode == 4)){
			this.resetPage();
			refresh();
		}
	}

}
