/*
 * Loads one page of forum groups from the "topic@topicGroup"/"groups" API on a background thread
 * and turns the JSON into view-state rows for a list screen. The shared volatile state lets only
 * one load run at a time; the network callback sets it back to idle before reporting rows to
 * resultcallback. When categoryId is "0", the rows are an optional recommend block, a one-time
 * divider, then each joined group followed by its topics. The same response also yields a
 * SparseArray of recommended groups. onRefresh and onLoadMore rebuild currentParams and then call
 * loadData.
 */
package com.obnolio.dayima.v2.provider.impl.data;

import android.text.TextUtils;
import android.util.SparseArray;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.provider.IResultCallBack;
import com.obnolio.dayima.v2.provider.impl.view.BasicItemViewHProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupInfoViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupItemViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupRecommendViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicViewProvider;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDataProvider extends BaseDataProvider<GroupBean>{
    public interface RemoveListener{
    	public void removeItem(int index);
    }
    /**
     * Receives the parsed rows, the recommend-group SparseArray and a status code (1001 on
     * success, 1004 on error), all on the network callback's thread.
     */
    protected IResultCallBack<List<ViewStateProvider>> resultcallback=null;
    /**
     * 当前执行网络请求的线程
     */
    private Thread executeThread = null;
    /**空闲状态*/
    public static final int STATE_IDLE = 0x00000000;
    /**网络请求中*/
    public static final int STATE_LOADING = 0x00000001;
    /**结束*/
    public static final int STATE_CANCEL = 0x00000002;
    /**执行状态*/
    private volatile int state = STATE_IDLE;
    /**分类ID*/
    private String categoryId = "0";
    /**
     * Lets the divider row be added only once across pages; onRefresh sets it back to true before
     * reloading page 0.
     */
    private boolean isFirst =true;
    /**
     * categoryId stays "0" here, so parsing takes the joined-groups layout until setPageModel
     * replaces it.
     */
    public GroupDataProvider(List<BasicNameValuePair> arrayList, IResultCallBack<List<ViewStateProvider>> resultcallback) {
        currentParams = arrayList;
        this.resultcallback = resultcallback;
    }
    public GroupDataProvider(List<BasicNameValuePair> arrayList, IResultCallBack<List<ViewStateProvider>> resultcallback,String categoryId) {
        currentParams = arrayList;
        this.resultcallback = resultcallback;
        this.categoryId = categoryId;
    }

    @Override
    public void initValuePairs(List<BasicNameValuePair> currentParams) {
    }

    @Override
    public void updateValuePairs(List<BasicNameValuePair> currentParams) {
    }

    @Override
    public void loadData() {
        // While a request is in flight, calls are dropped rather than queued; only the callbacks
        // in request() return state to STATE_IDLE.
        if (state != STATE_IDLE) {
            return;
        }
        state = STATE_LOADING;
        
        // Interrupts the previous worker thread, if any, before a new one replaces it in
        // executeThread.
        if(executeThread != null){
        	executeThread.interrupt();
        }
        
        executeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                request();
            }
        });
        executeThread.start();
    }

    @Override
    protected void request() {
    	
    	// Sends whatever currentParams holds at this moment, so onRefresh and onLoadMore must
    	// assign it before calling loadData.
    	PeriodAPI.getInstance().apiAsync("topic@topicGroup", "groups", currentParams, new BasicNetWork.JsonCallBack() {
			
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				// Runs before the rows are built so pageModel's refresh time is already updated
				// when the caller reacts to the result.
				parsePageModelJson(json);
                // Marks the provider idle before the callback, so the callback itself may start
                // the next load.
                state = STATE_IDLE;
                if (resultcallback!=null) {
					resultcallback.onResult(parseDetailJson(json),parseRemindGroupJson(json), 1001);
				}
			}
			
			@Override
			public void onError(JSONObject json, ApiModel err) {
				 // On failure the provider still returns to idle, so a later refresh or load-more
				 // can retry, and the callback gets nulls with code 1004.
				 state = STATE_IDLE;
				 if (resultcallback!=null) {
						resultcallback.onResult(null,null, 1004);
					}
			}
		});
    }
    
    /**
     * Builds rows in display order and returns null instead of an empty list; a missing required
     * key such as "id" or "group_name" makes org.json throw JSONException, which aborts the whole
     * parse.
     */
    private List<ViewStateProvider> parseDetailJson(JSONObject json) throws JSONException{
        List<ViewStateProvider> resultList=new ArrayList<ViewStateProvider>();
      //我加入的小组专用的推荐小组
        if("0".equals(categoryId)){
            if(json.has("recommend_list")){
            	JSONArray array = json.getJSONArray("recommend_list");
                // At most the first four recommendations are shown, e.g. a 7-item array yields
                // alen 4.
                int alen = array.length()>4?4:array.length();
                if(alen>0){
                	GroupBean groupTotal=new GroupBean();
                	groupTotal.viewProvider=GroupRecommendViewProvider.class;
                	// The container row records how many child groups it holds, as a string.
                	groupTotal.num=alen+"";
                	// Tracks the longest title seen so far; a longer title is inserted at the
                	// front. For title lengths 3,5,4,6 the list grows A, then B,A, then B,A,C,
                	// then D,B,A,C.
                	int lastHeight=0;
                	for(int ai=0;ai<alen;ai++){
                		JSONObject object=array.getJSONObject(ai);                		
                		GroupBean group= new GroupBean();
                		group.num="-1";
                		if(object.has("current_user_status")){
                			group.currentUserIdentify=object.getInt("current_user_status");
                		}else{
                			// Recommendations without a status get -1, unlike joined groups below,
                			// which default to 1.
                			group.currentUserIdentify=-1;
                		}                	
                		group.id=object.getString("id");
                		group.title=object.getString("group_name");
                		group.type=object.getString("type");
                		group.pic=object.getString("picPng");
                		//标题比之前都长的小组放到最前面
                		if(ai==0){
                			lastHeight=group.title.length();
                			groupTotal.recommendList.add(group);
                		}else{
                			int nowHeight=group.title.length();
                			if(nowHeight>lastHeight){
                				lastHeight=nowHeight;
                				groupTotal.recommendList.add(0, group);
                			}else{
                				groupTotal.recommendList.add(group);
                			}
                		}
                	}
                	// The recommend block is one row carrying its children in recommendList, not
                	// one row per group.
                	resultList.add(groupTotal);
                }
            }
        }
        if(json.has("list")){
        	JSONArray array = json.getJSONArray("list");
            int alen = array.length();
            if(alen>0){
            	// The divider is only emitted when the page has at least one group, and isFirst
            	// keeps later pages from repeating it.
            	if("0".equals(categoryId)&&isFirst){
            		DividBean divid=new DividBean("我加入的小组");
            		divid.viewProvider=BasicItemViewHProvider.class;
            		resultList.add(divid);
            		isFirst=false;
            	}
            	for(int ai=0;ai<alen;ai++){
            		JSONObject object=array.getJSONObject(ai);
            		GroupBean group = new GroupBean();          
            		group.id=object.getString("id");
            		group.title=object.getString("group_name");
            		group.type=object.getString("type");
            		if (object.has("team_type")) {
            			group.team_type =object.getString("team_type");
            		}            		
            		// Display strings memberNumStr/topicNumStr are preferred, with raw
            		// member_num/topic_num as fallbacks that must exist or parsing throws.
            		if(object.has("memberNumStr")){
            			group.membernum=object.getString("memberNumStr");
            		}else{
            			group.membernum=object.getString("member_num");
            		}
            		if(object.has("topicNumStr")){
            			group.num=object.getString("topicNumStr");
            		}else{
            			group.num=object.getString("topic_num");
            		}
            		if(object.has("current_user_status")){
            			group.currentUserIdentify=object.getInt("current_user_status");
            		}else{
            			// A group without current_user_status counts as status 1 in this list.
            			group.currentUserIdentify=1;
            		}
            		
            		if("0".equals(categoryId)){
            			// The joined-groups layout requests a 58 dp thumbnail, converted with
            			// Misc.dip2px, and uses GroupItemViewProvider; other categories use 44 dp
            			// and GroupInfoViewProvider.
            			group.pic=PICOSSUtils.getThumbUrl(object.getString("picPng"),Misc.dip2px(58), Misc.dip2px(58),100,"png");
            			group.viewProvider=GroupItemViewProvider.class;
            		}else{
            			group.pic=PICOSSUtils.getThumbUrl(object.getString("picPng"),Misc.dip2px(44), Misc.dip2px(44),100,"png");
            			group.showDivid=false;
            			group.viewProvider=GroupInfoViewProvider.class;
            		}
            		resultList.add(group);
            		if("0".equals(categoryId)){
            			//添加帖子数据bean
            			if(object.has("topicList")){
            				JSONArray topicArray = object.getJSONArray("topicList");
            				int tlen = topicArray.length();
            				if(tlen>0){
            					// The top-level timestamp is read only when a group has topics,
            					// and every topic row is stamped with it.
            					long timestamp=json.getLong("timestamp");
            					for(int bi=0;bi<tlen;bi++){
            						JSONObject tobject=topicArray.getJSONObject(bi);
            						TopicBean topic=new TopicBean();
            						topic.viewProvider=GroupTopicViewProvider.class;
            						topic.title=tobject.getString("title");
            						topic.dateline=tobject.getLong("dateline")+"";
            						topic.timestamp=timestamp+"";
            						topic.nick=tobject.getString("nickName");
            						topic.id=tobject.getString("id");
            						topic.topicCategoryId=tobject.getString("topicTypeId");
            						// Only the last topic under each group keeps its divider,
            						// visually closing that group's block.
            						if(bi!=tlen-1){
            							topic.showDivid=false;
            						}
            						resultList.add(topic);
            					}	
            				}
            			}            			
            		}
                }
            }
        }
        // Callers must treat null as "no rows", including when only unknown keys were present.
        if(resultList.size()<1){
        	resultList=null;
        }
        return resultList;
    }
    /**
     * Indexes every recommended group, without the four-item cap, by integer id for lookup by the
     * caller; it returns null outside category "0" or when nothing was found.
     */
    private SparseArray<ViewStateProvider> parseRemindGroupJson(JSONObject json) throws JSONException{
    	SparseArray<ViewStateProvider> resultList=new SparseArray<ViewStateProvider>();
        //我加入的小组专用的推荐小组
        if("0".equals(categoryId)){
            if(json.has("recommend_list")){
            	JSONArray array = json.getJSONArray("recommend_list");
                int alen = array.length();
                if(alen>0){   
                	// The server timestamp is divided by 1000 here, e.g. 1700000000123 becomes
                	// 1700000000, unlike parseDetailJson, which keeps the raw value.
                	long timestamp=json.getLong("timestamp")/1000;//时间戳处理
                	for(int ai=0;ai<alen;ai++){
                		JSONObject object=array.getJSONObject(ai);                		
                		GroupBean group= new GroupBean();                 			
                		group.id=object.getString("id");
                		// The whole recommendation object is kept as its JSON text.
                		group.descs=object.toString();
                		group.dateline=timestamp+"";                	
                		if(object.has("topicList")){
                			JSONArray topicArray = object.getJSONArray("topicList");
            				int tlen = topicArray.length();
            				if(tlen>0){           					
            					// Joins group and topic ids, e.g. group 12 with topics 34 and 56
            					// gives "12@34@56"; groups without topics leave cat_id unset.
            					String relevanceId=group.id;//相关数据格式拼接为 groupId+@+topicId
            					for(int bi=0;bi<tlen;bi++){
            						JSONObject tobject=topicArray.getJSONObject(bi);
            						relevanceId+="@"+tobject.getString("id");
            					}
            					group.cat_id=relevanceId;
            				}
                		}
                		// The key comes from Misc.parseInt(group.id, 0); entries whose ids map to
                		// the same key replace each other, as SparseArray.put does.
                		resultList.put(Misc.parseInt(group.id,0), group);
                	}
                }
            }
        }
        if (resultList.size()==0) {
			resultList =null;
		}
        return resultList;
    }
    /**
     * Public helper for the first request; callers must pass at least four values (page,
     * refreshtime, step_id, id) or indexing fails, and empty values are left out.
     */
    public static List<BasicNameValuePair> initParams(String... params){
        List<BasicNameValuePair> tmp = new ArrayList<BasicNameValuePair>();
        // 参数为nowPage:页码 refreshtime:上次的时间戳 step_id:状态码 id:分类ID（0为我加入的小组） due_date:孕产
        if (!TextUtils.isEmpty(params[0])) {
            tmp.add(new BasicNameValuePair("nowPage",params[0]));
        }
        if (!TextUtils.isEmpty(params[1])) {
            tmp.add(new BasicNameValuePair("refreshtime",params[1]));
        }
        if (!TextUtils.isEmpty(params[2])) {
            tmp.add(new BasicNameValuePair("step_id",params[2]));
        }
        if (!TextUtils.isEmpty(params[3])) {
            tmp.add(new BasicNameValuePair("id",params[3]));
            if("0".equals(params[3])){
            	tmp.add(new BasicNameValuePair("isneedtopic","1"));
            }
        }
        // due_date is always sent, read from the "info_yuchan" setting.
        tmp.add(new BasicNameValuePair("due_date", Settings.get("info_yuchan")));
        return tmp;
    }

	@Override
	public void onRefresh() {
		// Restarts at page "0" with no refreshtime; step_id and id come from ForumUtil and the
		// current categoryId in createParams.
		List<BasicNameValuePair> temp = createParams("0","");
        currentParams =temp;
        // Resets the divider flag so a refreshed first page shows the divider again.
        isFirst=true;
        loadData();
	}

	@Override
	public void onLoadMore() {
		// Without a pageModel, loadData resends the previous currentParams. Within this class,
		// parsePageModelJson only updates max_update_time, so the page number is whatever the
		// pageModel already holds.
		PageModel tPageModel=pageModel;
		if(tPageModel!=null){
		    List<BasicNameValuePair> temp = createParams(""+tPageModel.getCurrent_page_num(), tPageModel.getMax_update_time());
            currentParams =temp;
		}
		loadData();
	}
	/**
	 * 构造页面中的model
	 * @param mPageModel
	 */
	public void setPageModel(PageModel mPageModel) {
        this.pageModel = mPageModel;
        if(pageModel!=null){
            // Setting a model also switches categoryId to its tmp_last_id, which changes both the
            // "id" parameter and which parsing branches run.
            this.categoryId=pageModel.getTmp_last_id();
        }
    }
	public PageModel getPageModel() {
        return pageModel;
    }
	private void parsePageModelJson(JSONObject json) throws JSONException{
		if(pageModel==null){
			pageModel=new PageModel();
		}
		if(json.has("refreshtime")){
			// A "0" refreshtime is ignored so the last real value is kept for the next load-more.
			if(json.getString("refreshtime")!=null && !json.getString("refreshtime").equals("0")){
				pageModel.setMax_update_time(json.getString("refreshtime"));
			}
		}
		
	}
	
	/**
	 * Unlike initParams, step_id and id are not taken from the arguments but from
	 * ForumUtil.getUserStatus() and the current categoryId, and "isneedtopic" follows categoryId.
	 */
	private List<BasicNameValuePair> createParams(String... params){
        List<BasicNameValuePair> tmp = new ArrayList<BasicNameValuePair>();
        // 参数为nowPage:页码 refreshtime:上次的时间戳 step_id:状态码 id:分类ID（0为我加入的小组） due_date:孕产
       if (!TextUtils.isEmpty(params[0])) {
            tmp.add(new BasicNameValuePair("nowPage",params[0]));
        }
        //Field1为上一页的  maxTime
        if (!TextUtils.isEmpty(params[1])) {
        	  tmp.add(new BasicNameValuePair("refreshtime",params[1]));
        }
        tmp.add(new BasicNameValuePair("step_id",ForumUtil.getUserStatus()));
        tmp.add(new BasicNameValuePair("id",categoryId));
        if("0".equals(categoryId)){
        	tmp.add(new BasicNameValuePair("isneedtopic","1"));
        }
        tmp.add(new BasicNameValuePair("due_date", Settings.get("info_yuchan")));
        return tmp;
    }

}
