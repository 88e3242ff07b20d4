/*
 * Loads group listings from the "groups" endpoint and turns the JSON into a flat list of view
 * beans, each tagged with the provider class that renders it. execute() starts a worker thread
 * that calls runTask(), and the fetching flag stops a second request while one is pending. On
 * success the response is parsed twice: parseGroups() builds the display list (recommended block,
 * "my groups" header, groups, and their topics when groupType is "0"), and parseGroupMap() builds
 * a lookup of recommended groups keyed by numeric id. reset() and refresh() rebuild params from
 * pageModel and groupType before fetching again.
 */
package com.obnolio.dayima.v2.provider.impl.topic;

import android.text.TextUtils;
import android.util.SparseArray;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.impl.view.GroupInfoProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupNewInfoProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupRecommendProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicItemProvider;
import com.obnolio.dayima.v2.provider.impl.view.HeaderBarViewProvider;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 小组列表
 */
public class GroupListProvider extends BaseProvider<GroupBean> {
	/**
	 * Receives the parsed list and map on success, or two nulls on error.
	 */
	protected ResultCallback<List<ViewStateProvider>> callback = null;
	private Thread worker = null;
	/**
	 * 1 while a request is pending, 0 otherwise; volatile because the response callback clears it,
	 * possibly on another thread than the one that set it.
	 */
	private volatile int fetching = 0;	
	/**
	 * "0" selects the full layout: recommended block, header bar, 58dp icons and inline topics.
	 * Any other value gives a plain list with 44dp icons. setPage() can overwrite it.
	 */
	private String groupType = "0";	
	/**
	 * Makes the "my groups" header appear once per listing. parseGroups() clears it after adding
	 * the header, and reset() sets it again.
	 */
	private boolean  showMyGroupHeader = true;
	
	public GroupListProvider(List<BasicNameValuePair> params,ResultCallback<List<ViewStateProvider>> callback){
		this.params = params;
		this.callback = callback;
	}
	
	public GroupListProvider(List<BasicNameValuePair> params,ResultCallback<List<ViewStateProvider>> callback,String groupType){
		this.params = params;
		this.callback = callback;
		this.groupType = groupType;
	}
	
	@Override
	public void execute() {
		// While a request is in flight, further calls are ignored rather than queued.
		if (fetching == 0) {
			fetching = 1;

			if (worker != null) {
				worker.interrupt();
			}

			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					runTask();
				}
			});

			worker.start();
		}
	}

	@Override
	protected void runTask() {
		ApiClient.getInstance().requestAsync("","groups", params, new NetConfig.JsonCallback() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				//save refreshtime
				saveRefreshTime(json);
				// Cleared before the callback runs, so the callback can call execute() again
				// straight away.
				fetching = 0;
				if(callback != null){
					// The list and the map are both built from the same response. Either one is
					// null when it would be empty.
					callback.onResult(parseGroups(json), parseGroupMap(json), 1001);
				}
			}
			
			@SuppressWarnings("rawtypes")
			@Override
			public void onError(JSONObject json, ErrorInfo error) {
				fetching = 0;
				if(callback != null){
					callback.onResult(null, null, 1004);
				}
			}
		});
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private List<ViewStateProvider> parseGroups(JSONObject object) throws JSONException {
		// Raw list so GroupBean, DividBean and TopicBean can share it as ViewStateProvider
		// entries.
		List list = new ArrayList();
		if("0".equals(groupType) && object.has("recommend_list")){
			//推荐小组
			JSONArray recommendArray = object.getJSONArray("recommend_list");
			int recommendCount = 0;
			// At most four recommended groups are shown. With 6 entries, recommendCount is 4 and
			// topBean.num is "4".
			if(recommendArray.length() > 4){
				recommendCount = 4;
			}else{
				recommendCount = recommendArray.length();
			}
			if(recommendCount > 0){
				// A single bean carries the whole recommended block, rendered by
				// GroupRecommendProvider.
				GroupBean topBean = new GroupBean();
				topBean.viewProvider = GroupRecommendProvider.class;
				topBean.num = recommendCount + "";
				int curLength = 0;
				for(int i = 0;i < recommendCount;i++){
					JSONObject jsonObj = recommendArray.getJSONObject(i);
					GroupBean gb = new GroupBean();
					gb.num = "-1";
					//加入当前人员关系值	
					if(jsonObj.has("current_user_status")){
						gb.currentUserIdentify = jsonObj.getInt("current_user_status");
					}else{
						// A missing status gives -1 here, while ordinary list entries below
						// default to 1.
						gb.currentUserIdentify = -1;
					}
					
					gb.id = jsonObj.getString("");
					gb.title = jsonObj.getString("group_name");
					gb.type = jsonObj.getString("type");
					gb.pic = jsonObj.getString("");
					// 标题最长的小组排在最前
					if(i == 0){
						curLength =gb.title.length();
						topBean.recommendList.add(gb);
					}else if(gb.title.length() > curLength){
						curLength =gb.title.length();
						topBean.recommendList.add(0, gb);
					}else{
						topBean.recommendList.add(gb);
					}
				}
	
				list.add(topBean);
			}
		}
		//我加入的或是加入的更多小组
		if (object.has("list")) {
			JSONArray categories = object.getJSONArray("list");
			int size = categories.length();
			if (size > 0){
				// On later pages this flag is already false, so the header is not repeated.
				if("0".equals(groupType)&&showMyGroupHeader){
					DividBean db=new DividBean("我加入的小组");
					db.viewProvider=HeaderBarViewProvider.class;
					list.add(db);
					showMyGroupHeader=false;
				}
				for (int i = 0; i < size; i++) {
					JSONObject obj = categories.getJSONObject(i);
					// 'id','title','pic','type','num','membernum','currentUserIdentify'
					GroupBean item = new GroupBean();
					item.id = obj.getString("");
					item.title = obj.getString("group_name");
					
					item.type = obj.getString("type");
					// team_type
					if (obj.has("team_type"))
						item.team_type = obj.getString("team_type");
					// 成员
					if (obj.has("memberNumStr"))
						item.membernum = obj.getString("memberNumStr");
					else
						item.membernum = obj.getString("member_num");
					// 话题
					if (obj.has("topicNumStr"))
						item.num = obj.getString("topicNumStr");
					else
						item.num = obj.getString("topic_num");
					
					//status
					if (obj.has("current_user_status")){
						item.currentUserIdentify = obj.getInt("current_user_status");
					}else{
						item.currentUserIdentify = 1;
					}
					
					// The icon URL is sized to the pixel equivalent of the dp size used by each
					// layout.
					if("0".equals(groupType)){
						item.pic = LinkBuilder.buildPageUrlWithSuffix(obj.getString(""), MiscUtils.dpToPx(58.0F), MiscUtils.dpToPx(58.0F), 100, "");
						item.viewProvider = GroupInfoProvider.class;
					}else{
						item.pic = LinkBuilder.buildPageUrlWithSuffix(obj.getString(""), MiscUtils.dpToPx(44.0F), MiscUtils.dpToPx(44.0F), 100, "");
						item.showDivid = false;
						item.viewProvider = GroupNewInfoProvider.class;
					}
					
					list.add(item);
					
					//微话题数据解析
					if("0".equals(groupType) && obj.has("topicList")){
						JSONArray topicList = obj.getJSONArray("topicList");
						int topicSize = topicList.length();
						if(topicSize > 0){
							// Every topic gets the response-level timestamp; the top-level
							// "timestamp" key is required once any group has topics.
							long timestamp = object.getLong("timestamp");
							for(int j=0;j<topicSize;j++){
							    JSONObject bodyJson = topicList.getJSONObject(j);
							    TopicBean bean = new TopicBean();
							    bean.viewProvider = GroupTopicItemProvider.class;
							    bean.title = bodyJson.getString("title");
							    bean.dateline = bodyJson.getLong("dateline") + "";
							    bean.timestamp = timestamp + "";
							    bean.nick = bodyJson.getString("nickName");
							    bean.id = bodyJson.getString("");
							    bean.topicCategoryId = bodyJson.getString("topicTypeId");
								// Only the last topic of a group keeps its divider, which visually
								// closes that group's block.
								if(j != topicSize- 1){ 
									bean.showDivid = false;
								} 
							    list.add(bean);
							}
						}
					}
					
				}
			}
		}
		// An empty result becomes null, so callers must check for null rather than for an empty
		// list.
		return list.size() < 1 ? null:list;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private SparseArray<ViewStateProvider> parseGroupMap(JSONObject object) throws JSONException{
		SparseArray map = new SparseArray();
		if("0".equals(groupType) && object.has("recommend_list")){
			//推荐小组
			JSONArray recommendArray = object.getJSONArray("recommend_list");
			// Unlike parseGroups(), this map is not capped at four and covers every recommended
			// entry.
			int recommendCount = recommendArray.length();
		
			if(recommendCount > 0){
				// Converts the timestamp to seconds, e.g. 1700000000123 becomes 1700000000.
				long time = object.getLong("timestamp") / 1000;//秒
				for(int i = 0;i < recommendCount;i++){
					JSONObject jsonObj = recommendArray.getJSONObject(i);
					GroupBean gb = new GroupBean();
					gb.id = jsonObj.getString("");
					// Keeps the whole raw JSON of the entry as a string.
					gb.descs = jsonObj.toString();
					gb.dateline = time + "";
					//微话题数据解析
					if(jsonObj.has("topicList")){
						JSONArray topicList = jsonObj.getJSONArray("topicList");
						int topicSize = topicList.length();
						if(topicSize > 0){
							String topicCatId = gb.id;
							for(int j=0;j<topicSize;j++){
							 JSONObject bodyJson = topicList.getJSONObject(j);
							 // Builds an '@'-joined chain starting with the group id and followed
							 // by one value per topic, e.g. "12@a@b" for two topics.
							 topicCatId +=  "@" + bodyJson.getString("");
							}
							 gb.cat_id = topicCatId ;
						}
					}		
					// Ids that do not parse as int map to key 0, and put() replaces any earlier
					// entry with the same key.
					map.put(MiscUtils.parseIntOr(gb.id, 0), gb);
				}
			}
		}
	
		return map.size() == 0 ? null:map;
	}
	
	/**
	 * Expects at least four arguments in order: page, refresh time, step id and group type. Null
	 * or empty values are skipped, and fewer than four arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static List<BasicNameValuePair> buildParams(String... objects) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if (!TextUtils.isEmpty(objects[0])) {
			params.add(new BasicNameValuePair("nowPage", objects[0]));
		}
		if (!TextUtils.isEmpty(objects[1])) {
			params.add(new BasicNameValuePair("refreshtime", objects[1]));
		}
		if(!TextUtils.isEmpty(objects[2])){
			params.add(new BasicNameValuePair("step_id",objects[2]));
		}
		if(!TextUtils.isEmpty(objects[3])){
			params.add(new BasicNameValuePair("",objects[3]));
			// A group type of "0" also requests inline topics, matching what parseGroups() reads
			// for that type.
			if("0".equals(objects[3])){
				params.add(new BasicNameValuePair("isneedtopic","1"));
			}
		}
		
		params.add(new BasicNameValuePair("",PrefsHelper.getValue("info_yuchan")));
		
		return params;
	}

	@Override
	public void setParams(List<BasicNameValuePair> params) {
		
	}

	@Override
	public void updateParams(List<BasicNameValuePair> params) {
		
	}

	/**
	 * 保存 refreshtime
	 * @param jsonObject
	 * @throws JSONException 
	 */
	private void saveRefreshTime(JSONObject jsonObject) throws JSONException {
		// Created lazily so that refresh() has a page model after the first successful response.
		if(pageModel == null)
			pageModel = new PageModel();
		// A refresh time of "0" is ignored, so the last stored non-zero value survives.
		if(jsonObject.has("refreshtime") && 
				jsonObject.getString("refreshtime") != null &&
				!jsonObject.getString("refreshtime").equals("0")){
			pageModel.setMax_update_time(jsonObject.getString("refreshtime"));
		}
	}
	
	/**
	 * @param params first is nowPage,the sencond is refreshtime
	 * @return
	 */
	private List<BasicNameValuePair> buildPageParams(String... params) {
		List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();
		if (!TextUtils.isEmpty(params[0])) {
			params1.add(new BasicNameValuePair("nowPage", params[0]));
		}
		if (!TextUtils.isEmpty(params[1])) {
			params1.add(new BasicNameValuePair("refreshtime", params[1]));
		}
		// Unlike the static buildParams(), the step id and group type come from PostUtil and the
		// current groupType, not from the caller.
		params1.add(new BasicNameValuePair("step_id",PostUtil.getUbabyMode()));
		params1.add(new BasicNameValuePair("",groupType));
		if("0".equals(groupType)){
			params1.add(new BasicNameValuePair("isneedtopic","1"));
		}
		params1.add(new BasicNameValuePair("",PrefsHelper.getValue("info_yuchan")));
		
		return params1;
	}
	
	@Override
	public void reset() {
		// Page "0" with an empty refresh time, so no refreshtime parameter is sent.
		params = buildPageParams("0","");
		showMyGroupHeader = true;
		execute();
	}

	@Override
	public void refresh() {
		// Without a page model, the previous params are sent again unchanged.
		if(pageModel!=null){
			params = buildPageParams(pageModel.getCurrent_page_num()+"",pageModel.getMax_update_time());
		}
		execute();
	}


	public void setPage(PageModel current) {
		pageModel = current;
		// The page model's value replaces groupType, so it changes which layout the next parse
		// produces.
		if(pageModel!=null)
			groupType = pageModel.getTmp_last_id();
	}

	public PageModel getPage() {
		return pageModel;
	}

}
