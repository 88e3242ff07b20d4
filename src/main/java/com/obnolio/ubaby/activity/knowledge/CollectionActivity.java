/*
 * Shows the user's favorites on four swipeable pages under a tab strip: knowledge posts, topics,
 * favorited subjects and a video page. The first three pages are pull-to-refresh lists built in
 * code. Each list has its own ArrayList, adapter and async ApiClient request, and each request's
 * callback appends parsed JSON rows and notifies the adapter. Paging state is kept per list:
 * lastId for knowledge, nowPage plus timestamp for topics, subjectIndexId for subjects. isLoadMore
 * is shared by the knowledge and subject lists, and loadedOnce is shared by the knowledge and
 * topic callbacks. The video page loads only when its tab is first selected.
 */
package com.obnolio.ubaby.activity.knowledge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicProvider;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.tabs.UserKnowledgeVideoPage;
import com.obnolio.ubaby.activity.shopmall.special.ShowSubjectActivity;
import com.obnolio.ubaby.activity.shoppingguide.HomeGuideListAdapter;
import com.obnolio.ubaby.model.knowledge.KnowledgeAdapter;
import com.obnolio.ubaby.model.knowledge.KnowledgeModel;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏界面 总收藏界面，包含知识贴，圈子回复，商品收藏
 */
public class CollectionActivity extends Main implements android.view.View.OnClickListener{
	/**
	 * Set to true the first time page index 3 is selected, so videoPage.loadFavorites() runs at
	 * most once per activity instance.
	 */
	private boolean videoLoaded=false;//界面是否已加载过

	/**
	 * Shared by the knowledge and topic callbacks: the first callback to complete only sets it,
	 * and every later completion calls finishLoading().
	 */
	private boolean loadedOnce=false;
	private PullToRefreshListView knowledgeListView;//知识贴列表
	private PullToRefreshListView topicListView;//圈子和回复列表
	private PullToRefreshListView shopListView;
	private PagerSlidTabStrip tabStrip;//table 指示器
	private ViewPager viewPager;//table切换视图控制器
	private ArrayList<View> pages;//页面集合
	private PagesAdapter pagerAdapter;//页面适配器
	private int screenWidth;//屏幕宽度
	
	
	/***************** 知识贴 ************************/
	private ArrayList<KnowledgeModel> knowledgeItems;//知识贴列表数据
	private KnowledgeAdapter knowledgeAdapter;
	/**
	 * Paging cursor sent as "lastid"; each knowledge response replaces it, and a pull-down puts it
	 * back to "0".
	 */
	private String lastId="0";//请求中最后id
	
	
	/***************** 我的回复reply 圈子topic ************/
	private TopicListAdapter topicAdapter;
	/**
	 * Page number sent with the topic request; parseTopicList sets it to 1 after a refresh or adds
	 * one after a load-more.
	 */
	private int nowPage = 0;
	/**
	 * Backs topicAdapter directly, so parsed TopicBeans added here show once the adapter is
	 * notified; it is cleared only when a refresh returns at least one entry.
	 */
	private ArrayList<ViewStateProvider> topics = new ArrayList<ViewStateProvider>();
	/**
	 * Row provider classes handed to TopicListAdapter; parsed topics name GroupTopicProvider as
	 * their provider.
	 */
	private List<Class<? extends ItemProvider>> viewProviders;
	
	/**
	 * Index into knowledgeItems of the post last opened, read back in onActivityResult; -1 until a
	 * post is opened.
	 */
	private int selectedPosition=-1;//当前选中的项
	
	
	
	/***************** 我的收藏 - 商品Mall ******************/
	private String subjectIndexId="";
	/**
	 * Backs subjectAdapter; the favour listener and the click handler both index into it by
	 * adapter position.
	 */
	private ArrayList<HomeGuideListBean> subjectItems;//商品列表数据
	private HomeGuideListAdapter subjectAdapter;

	
	/**
	 * Fourth page; its favorites are requested lazily from onPageSelected.
	 */
	private UserKnowledgeVideoPage videoPage;//我的视频
	
	
	
	/**
	 * Shared by the knowledge and subject lists: true after a pull-up, false after a pull-down or
	 * in onResume. When a response brings no rows, it chooses between a "load finished" message
	 * (true) and the empty-list view (false).
	 */
	private boolean isLoadMore=false;
	/*************** Table控制 ***************/
	private String [] tabTitles={"","","",""};
	
	/**
	 * Taken from the last topic response that had entries, copied onto each parsed TopicBean, and
	 * sent as "refreshtime" on later topic requests once non-empty.
	 */
	private String timestamp = "";
	/**
	 * Read by parseTopicList to decide whether to clear topics and restart paging at page 1, or to
	 * append and advance the page.
	 */
	private boolean isRefresh = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, MiscUtils.getStringResource(R.string.activity_collection_titile));
		screenWidth=MiscUtils.getScreenWidth();//获取屏幕宽度
		// Provider classes are registered before the adapter is built, because TopicListAdapter
		// receives this list in its constructor.
		viewProviders = new ArrayList<Class<? extends ItemProvider>>();
		viewProviders.add(GroupTopicProvider.class);
		viewProviders.add(DividerViewProvider.class);
		topicAdapter = new TopicListAdapter(getContext(), topics,viewProviders);
		viewPager= (ViewPager) findViewById(R.id.vp_pager);
		
		
		//我的知识贴
		knowledgeListView = new PullToRefreshListView(this);	
		// Divider height 0 removes the ListView's own separators between rows.
		knowledgeListView.getRefreshableView().setDividerHeight(0);		
		knowledgeItems = new ArrayList<KnowledgeModel>();
		knowledgeAdapter = new KnowledgeAdapter(knowledgeItems, this);
		knowledgeListView.setIsDark(false);
		// PULL_FROM_END sets the pull gesture to the end of the list, which is the load-more
		// direction.
		knowledgeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		knowledgeListView.setSkinBackGroud();
		knowledgeListView.setAdapter(knowledgeAdapter);
		knowledgeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
				// Header rows shift adapter positions: with one header, a tap at position 3 maps
				// to knowledgeItems index 2.
				int itemNo = knowledgeListView.getRefreshableView().getHeaderViewsCount();//获取头部数量
				
				Intent intent = new Intent(CollectionActivity.this,KnowledgeActivity.class);				
				int currentPos = position - itemNo;
				int dataCount = (knowledgeItems == null ? 0 : knowledgeItems.size());
				// Taps on headers, on footers or on an empty list give an index outside 0..size-1
				// and do nothing.
				if(currentPos <= -1 || dataCount <= 0 || currentPos>=dataCount){
					
				}else{
					KnowledgeModel model = knowledgeItems.get(currentPos);
					intent.putExtra("url",model.getUrl() );
					intent.putExtra("isfav",model.getIs_fav() );
					intent.putExtra("title",model.getTitle() );
					intent.putExtra("knowledge_id",model.getId()+"" );
					// Stored before launching so the result handler knows which row's favourite
					// state to update.
					selectedPosition = currentPos;
					// Request code 100; onActivityResult acts on the result code the detail screen
					// returns.
					MiscUtils.startActivityForResultSafe(intent,100);
				}
			}		
		});
		knowledgeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down only resets the cursor and flag, so the next knowledge request starts
				// again from "0".
				isLoadMore = false;
				lastId="0";
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The request is issued before isLoadMore is set; the async callback reads the
				// flag when it runs.
				loadKnowledge();
				isLoadMore = true;
			}
		});
		
		
		//我的圈子
		topicListView = new PullToRefreshListView(this);	
		topicListView.getRefreshableView().setDividerHeight(0);
		topicListView.setIsDark(false);
		topicListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		topicListView.setAdapter(topicAdapter);
		topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	

				int totle=topicListView.getRefreshableView().getHeaderViewsCount();//获取头部数量
				// Returns when the adapter holds fewer items than there are header rows; otherwise
				// the header count is subtracted to get the item index.
				if(topicAdapter == null || topicAdapter.getCount() < totle){
					return;
				}
				TopicBean item = (TopicBean) topicAdapter.getItem(position - totle);
				// getItem can give null for an index outside the data, and such a tap is ignored.
				if(item == null) return;

				Intent intent = new Intent();
				intent.setClass(CollectionActivity.this, TopicDetailActivity.class);
				intent.putExtra("topic_id", item.id);
				intent.putExtra("topic_content", item.content);
				intent.putExtra("topic_NICK", item.nick);
				intent.putExtra("topic_title", item.title);
				intent.putExtra("group_name",item.groupTitle);
				startActivity(intent);					
			}		

		});
		topicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Restarting at page 0 with isRefresh true makes parseTopicList clear the list and
				// set nowPage to 1.
				nowPage = 0;
				loadTopics();
				isRefresh = true;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTopics();	
				// isRefresh false makes the parse step append entries and increment nowPage.
				isRefresh = false;
			}
		});
		
		//我的商品
		shopListView = new PullToRefreshListView(this);	
		shopListView.getRefreshableView().setDividerHeight(0);
		shopListView.setIsDark(false);
		shopListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		subjectItems=new ArrayList<HomeGuideListBean>();
		subjectAdapter=new HomeGuideListAdapter(this, subjectItems);
		shopListView.setAdapter(subjectAdapter);
		shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
				int totle=shopListView.getRefreshableView().getHeaderViewsCount();//获取头部数量
				int dataCount = (subjectItems == null ? 0 : subjectItems.size());
				int currentPos = position - totle;
				// Same header-offset and range check as the knowledge list; only in-range taps are
				// tracked and open the subject page.
				if(currentPos > -1 && dataCount > 0 && currentPos < dataCount){
					PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(),
							PageTracker.TrackEvent.Me_MyFav_FavTopic.toKey()});			
					String subjectId = subjectItems.get(position-totle).id;
					Intent intents = new Intent(getContext(), ShowSubjectActivity.class);
					intents.putExtra("subjectId", subjectId);
					startActivity(intents);
				}
			}		

		});
		shopListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Unlike the knowledge list, both gestures here issue a request, and the flag only
				// changes how an empty response is reported.
				isLoadMore=false;	
				loadSubjects();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isLoadMore=true;
				loadSubjects();
			}
		});
		//商品收藏变化监听
		subjectAdapter.setFavourChangeListener(new HomeGuideListAdapter.FavourChangeListener() {
			@Override
			public void onFavourChanged(int position, String count) {
				// The message is chosen from the state before the toggle: a row that was favoured
				// logs "removed", otherwise "added". The flag is then flipped and the count
				// reported by the adapter is stored.
				if(subjectItems.get(position).isClickFavour){
					MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.product_fav_list_remove));
				}else{
					MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.product_fav_list_add));
				}
				
				subjectItems.get(position).isClickFavour = !subjectItems.get(position).isClickFavour;
				subjectItems.get(position).favourCount = count;
				subjectAdapter.notifyDataSetChanged();
			}
		});
		
		
		
		//我的视频
		videoPage= new UserKnowledgeVideoPage(this);
		
		
		// Page order fixes the tab indices: 0 knowledge, 1 topics, 2 subjects, 3 video.
		// onPageSelected's check for 3 and tabTitles both depend on this order.
		pages= new ArrayList<View>();
		pages.add(knowledgeListView);
		pages.add(topicListView);		
		pages.add(shopListView);		
		pages.add(videoPage);
		//压入数据
		loadKnowledge();
		loadTopics();
		loadSubjects();
		pagerAdapter = new PagesAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		// A limit of 4 keeps every one of the four prebuilt pages attached, so destroyItem is not
		// reached during normal swiping.
		viewPager.setOffscreenPageLimit(4);
		
		//初始化Table
		tabStrip = (PagerSlidTabStrip) findViewById(R.id.pst_tabs);
		// Colours are ARGB ints: grey tab text and a teal indicator.
		tabStrip.setTextColor(0xff666666);
		tabStrip.setScrollOffset(30);	
		tabStrip.setTabPaddingLeftRight(18);
		tabStrip.setShouldExpand(true);	
		tabStrip.setIndicatorColor(0xff40d9df);
		tabStrip.setIndicatorHeight(4);
		
		// Binding the pager first lets the strip build one tab per page from getPageTitle.
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The video favorites load only on the first visit to page 3, guarded by
				// videoLoaded.
				if(3==position && videoLoaded==false){
					videoPage.loadFavorites();
					videoLoaded=true;
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}



	/**
	 * 加载帖子列表
	 */
	private void loadTopics(){
		List<BasicNameValuePair> requests = new ArrayList<BasicNameValuePair>();
		requests.add(new BasicNameValuePair("nowPage", nowPage + ""));
		// refreshtime is added only when the stored timestamp passes both emptiness checks, so the
		// first request carries only nowPage.
		if(!StringUtils.isNotEmpty2(timestamp) || StringUtils.equalsSafe(timestamp, "")){
		}else{
			requests.add(new BasicNameValuePair("refreshtime", timestamp));
		}
		topicListView.notifyAllOk();
		ApiClient.getInstance().requestAsync("", "", requests, new NetConfig.JsonCallback(){
			@Override
			public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				parseTopicList(result);
				topicListView.onRefreshComplete();
				// Completion is counted the same way on success and error, so a failed request
				// still moves the loadedOnce handshake forward.
				if(loadedOnce==true){
					finishLoading();
				}
				loadedOnce=true;
			}
			@Override
			public void onError(JSONObject result, ErrorInfo err) {
				// The network-error message appears only when no JSON body came back at all.
				if(result == null){
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));				
				}
				topicListView.onRefreshComplete();
				if(loadedOnce==true){
					finishLoading();
				}
				loadedOnce=true;
			}									
		});
	}
	
	@SuppressLint("SimpleDateFormat")
	private String formatTime(long sec, String formatStr) {
		String date;
		if (0 == sec) {
			date = "";
		} else {
			Date dt = new Date(sec * 1000);
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
			date = sdf.format(dt);
		}
		return date;
	}
	
	private void parseTopicList(JSONObject result) throws JSONException{
		// A null response shows the empty-list view; a response without "list" returns early and
		// leaves nowPage and the list unchanged.
		if(result == null) {
			topicListView.notifyDataListEmpty(MiscUtils.getStringResource(R.string.list_no_data_tip_5));
			return;
		}
		if(!result.has("list"))
			return;
		
		topicListView.notifyAllOk();
		JSONArray topicArr = result.getJSONArray("list");
		int len = topicArr.length();	
		if(len > 0){	
			// Only a refresh that actually returns entries clears the old topics, so an empty
			// refresh keeps what was shown.
			if(isRefresh){
				topics.clear();
			}
			timestamp = result.getString("timestamp");
			TopicBean topicBean;
			JSONObject topicNode;
			JSONArray jPicList;
			for(int i = 0; i < len; i++){
				topicNode = topicArr.getJSONObject(i);
				if(topicNode.has("") && topicNode.getInt("") != 0)
					continue;
				topicBean = new TopicBean();
				// org.json getJSONArray throws when "piclist" is absent; the JSONException then
				// leaves onSuccess before onRefreshComplete runs.
				jPicList = topicNode.getJSONArray("piclist");

				// Each picture entry becomes a PictureItem whose thumbnail comes from "path".
				if (jPicList != null && jPicList.length() > 0){
					for (int j = 0; j < jPicList.length(); j++){
						JSONObject item = jPicList.getJSONObject(j);
						PictureItem picInfo = new PictureItem();
						
						picInfo.originalPic = item.getString("");
						picInfo.thumbnail = item.getString("path");
						topicBean.pictures.add(picInfo);
					}
				}
				topicBean.bgColor = 1;
				
				topicBean.id = topicNode.getString("");
				topicBean.title = topicNode.getString("title");
				topicBean.nick = topicNode.getString("nickName");
				topicBean.lastreply = topicNode.getString("lastAnswerTime");
				if (topicNode.has("isalltop")) {
					topicBean.settop = topicNode.getString("isalltop");
				}
				topicBean.content = topicNode.getString("content");
				
				//白名单字段
				if(topicNode.has("is_on_whitelist")){
					topicBean.isOnWhitelist = topicNode.getInt("is_on_whitelist") != 0;
				}
				
				// Content is converted through MarkupUtils.toHtml only for entries whose
				// is_on_whitelist value is non-zero.
				if (topicBean.isOnWhitelist) {
					topicBean.content = MarkupUtils.toHtml(topicBean.content);
				}
				
				
				topicBean.timestamp = timestamp;
				// These flags are true only when the JSON value is exactly 1.
				topicBean.isessence = ( topicNode.getInt("isessence")==1);
				topicBean.isevent = ( topicNode.getInt("isevent")==1);
				topicBean.ismedical = ( topicNode.getInt("ismedical")==1);
				topicBean.viewProvider = GroupTopicProvider.class;
				topicBean.isGroup = true;
				topicBean.dateline = topicNode.getString("createDate");
				// createDate arrives in milliseconds and is divided by 1000 because formatTime
				// expects seconds: 1500000000123 becomes 1500000000.
				topicBean.createtime = this.formatTime(topicNode.getLong("createDate")/1000, "");
				topicBean.bgColor = -1;
				if (topicNode.has("topicTypeId")) {
					topicBean.topicCategoryId = topicNode.getString("topicTypeId");
				}
				topics.add(topicBean);
			}
		}
		// Page bookkeeping runs even when the list is empty: a refresh sets it to 1, and each
		// following load-more makes it 2, 3 and so on.
		if(!isRefresh){
			nowPage ++;
		}else{
			nowPage = 1;
		}
		
		if (topics.size() == 0){
			topicListView.notifyDataListEmpty(MiscUtils.getStringResource(R.string.list_no_data_tip_5));
		}else{
			// When older topics remain but this page added none, a "load finished" message is
			// shown.
			if(len == 0){
				MiscUtils.logResource(R.string.public_load_finish);	
			}
			topicAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 加载知识贴
	 */
	private void loadKnowledge(){
		ArrayList<BasicNameValuePair> requests = new ArrayList<BasicNameValuePair>();
		// lastId is "0" on the first load and afterwards the cursor returned by the previous
		// response.
		requests.add(new BasicNameValuePair("lastid", lastId));
		
		ApiClient.getInstance().requestAsync("", "myfav_knowledge", requests, new NetConfig.JsonCallback(){
			@Override
			public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				JSONArray tipsArray = new JSONArray();
				// The cursor is replaced before the rows are parsed, so the next pull-up asks for
				// the following batch.
				lastId=result.getString("lastid");
				JSONArray title = new JSONArray();
				if(result!=null&&result.has("knowledgelist")){
					// Knowledge entries take their text from "des" and their time from
					// "update_time" and are appended, never replacing earlier rows.
					title = result.getJSONArray("knowledgelist");
					int len = title.length();
					for(int i = 0; i < len; i ++){
						JSONObject tmp=title.getJSONObject(i);
						KnowledgeModel model=new KnowledgeModel();
						model.setId(tmp.getInt(""));
						model.setCategory_id(tmp.getInt("knowledge_type_id"));
						model.setTitle(tmp.getString("title"));
						model.setContent(tmp.getString("des"));
						model.setIs_fav(tmp.getInt(""));
						model.setFav_num(tmp.getInt(""));
						model.setUrl(tmp.getString("link_url"));
						model.createTime = tmp.getString("update_time");
						knowledgeItems.add(model);
					}
				}
				if(result!=null&result.has("tiplist")) {
					// Tip entries go into the same knowledgeItems list after the knowledge
					// entries, with text from "content" and time from "create_time".
					tipsArray = result.getJSONArray("tiplist");
					if (tipsArray.length() > 0) {
						for(int i = 0; i < tipsArray.length(); i ++){
							JSONObject tmp=tipsArray.getJSONObject(i);
							KnowledgeModel model=new KnowledgeModel();
							model.setId(tmp.getInt(""));
							model.setCategory_id(tmp.getInt("knowledge_type_id"));
							model.setTitle(tmp.getString("title"));
							model.setContent(tmp.getString("content"));
							model.setIs_fav(tmp.getInt(""));
							model.setFav_num(tmp.getInt(""));
							model.setUrl(tmp.getString("link_url"));
							model.createTime = tmp.getString("create_time");
							knowledgeItems.add(model);
						}
					}
				}
				// Either array having rows is enough to refresh; otherwise isLoadMore decides
				// between a "no more" message and the empty-list view.
				if(title.length() > 0||tipsArray.length() > 0){
					knowledgeAdapter.notifyDataSetChanged();
				}else{
					if(isLoadMore == true){
						MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
					}else{
						knowledgeListView.notifyDataListEmpty(MiscUtils.getStringResource(R.string.list_no_data_tip_6));
					}
				}
				knowledgeListView.onRefreshComplete();
				if(loadedOnce == true){
					finishLoading();
				}
				loadedOnce = true;				
			}
			@Override
			public void onError(JSONObject result, ErrorInfo err) {
				if(result == null){
					MiscUtils.logResourceDetail(R.string.setubaby_69);					
				}
				knowledgeListView.onRefreshComplete();
				if(loadedOnce == true){
					finishLoading();
				}
				loadedOnce = true;				
			}
		});
	}
	
	public void loadSubjects(){
		ArrayList<BasicNameValuePair> requests = new ArrayList<BasicNameValuePair>();
		// subjectIndexId starts empty and afterwards holds the "indexId" from the last response.
		requests.add(new BasicNameValuePair("indexId", subjectIndexId));
		ApiClient.getInstance().requestAsync("", "subjectFavList", requests, new NetConfig.JsonCallback(){
			@Override
			public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				// Rows are always appended to subjectItems; neither gesture clears the list first.
				JSONArray subjects = result.getJSONArray("subjectList");
				subjectIndexId = result.getString("indexId");
				if(subjects.length() > 0){
					for(int i = 0; i < subjects.length(); i ++){
						HomeGuideListBean mBean=new HomeGuideListBean();
						JSONObject tmp = subjects.getJSONObject(i);
						mBean.id= tmp.getString("");
						mBean.id= tmp.getString("");
						mBean.picture.originalPic= tmp.getString("imagePath");
						mBean.title= tmp.getString("title");
						mBean.favourCount=tmp.getString("fav_count");
						// isClickFavour is true only when the flag equals 1; the favour listener
						// later flips it on the client.
						mBean.isClickFavour=(tmp.getInt("")==1);
						mBean.isNew=(tmp.getInt("isNew")==1);
						subjectItems.add(mBean);
					}
					subjectAdapter.notifyDataSetChanged();
				}else{
					// With no rows, a first load or pull-down shows the empty view, while a
					// pull-up just reports that loading is finished.
					if(isLoadMore == false){
						shopListView.notifyDataListEmpty(MiscUtils.getStringResource(R.string.list_no_data_tip_17));
					}else{
						MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
					}
				}
				shopListView.onRefreshComplete();
			}
			@Override
			public void onError(JSONObject result, ErrorInfo err) {
				if(result == null){
					MiscUtils.logResourceDetail(R.string.other_1061);			
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Serves the four prebuilt views: instantiateItem adds the view at index 0 and returns the
	 * view itself as the page key, isViewFromObject compares by identity, and destroyItem detaches
	 * it.
	 */
	class PagesAdapter extends PagerAdapter
	{
		public List<View> pages;
		
		public PagesAdapter(ArrayList<View> pages){
			this.pages=pages;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// tabTitles has four entries, one per page, and is indexed by the same position.
			return tabTitles[position];
		}
				
		@Override
		public int getCount() {
			return pages.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
			super.destroyItem(container, position, object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {			
			return view==object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position),0);			
			return pages.get(position);
		}		
	}	
	

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Result code 100 means the opened post was unfavourited: its flag goes to 0 and its
			// count down by one. Result code 101 sets the flag to 1 and adds one.
			if(100==resultCode){
				int sum=knowledgeItems.size();
				// Returns for negative positions, including the initial -1, and for positions
				// above the list size.
				if(selectedPosition>sum || selectedPosition<0)
					return;
				KnowledgeModel item=knowledgeItems.get(selectedPosition);
				item.setIs_fav(0);
				item.setFav_num(item.getFav_num()-1);
				knowledgeItems.set(selectedPosition, item);
				knowledgeAdapter.notifyDataSetChanged();
				
			}else if(101==resultCode){
				int sum=knowledgeItems.size();
				if(selectedPosition>sum || selectedPosition<0)
					return;
				KnowledgeModel item=knowledgeItems.get(selectedPosition);
				item.setIs_fav(1);
				item.setFav_num(item.getFav_num()+1);
				knowledgeItems.set(selectedPosition, item);
				knowledgeAdapter.notifyDataSetChanged();
			}
				
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		
		
		@Override
		protected void onResume() {
			super.onResume();
			// Returning to the screen resets the flag, so a later empty response counts as a first
			// load rather than a load-more.
			isLoadMore=false;
		}
		
		
}
