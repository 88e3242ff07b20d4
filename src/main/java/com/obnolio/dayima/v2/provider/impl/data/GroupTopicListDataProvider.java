/*
 * Loads the topic list of one group from the "topic@topic"/"groupTopic" API on a background thread
 * and converts the JSON into TopicBean rows for display. The constructor pulls the group id, type
 * id, lastid and pageSize out of the initial parameters. onRefresh and onLoadMore rebuild the
 * request from those fields, and paging relies on the lastid from each successful response. A
 * volatile state field lets only one request run at a time; the network callback resets it and
 * passes the pinned topics first, then the normal list, to resultcallback.
 */
package com.obnolio.dayima.v2.provider.impl.data;

import android.text.TextUtils;
import android.util.Log;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.provider.IResultCallBack;
import com.obnolio.dayima.v2.provider.impl.view.GroupListTopicParkViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.RoofTopicViewProvider;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupTopicListDataProvider extends BaseDataProvider<TopicBean>{
     	public interface RemoveListener{
    	public void removeItem(int index);
    }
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
     * These four fields are the only inputs createParams uses, so refresh and load-more reuse them
     * rather than currentParams.
     */
    private String groupId;
    private String typeId;
    /**lastid*/
    private String lastid;
    private String pageSize;
    
    public GroupTopicListDataProvider(List<BasicNameValuePair> arrayList, IResultCallBack<List<ViewStateProvider>> resultcallback) {
        currentParams = arrayList;
        this.resultcallback = resultcallback;
        // The list must be non-null, since setPairParams iterates it immediately.
        setPairParams(currentParams);
    }
    public GroupTopicListDataProvider(List<BasicNameValuePair> arrayList, IResultCallBack<List<ViewStateProvider>> resultcallback,String categoryId) {
        currentParams = arrayList;
        this.resultcallback = resultcallback;
        this.categoryId = categoryId;
        setPairParams(currentParams);
    }
    /**
     * 从请求参数对中提取相关请求参数
     * @param pairs
     */
    private void setPairParams(List<BasicNameValuePair> pairs){
    	// Reads known keys only; for duplicate names the last pair wins, and a missing key leaves
    	// its field unchanged.
    	for(int i=0; i < pairs.size(); i++){
    		BasicNameValuePair pair = pairs.get(i);
    		if("topic_group_id".equals(pair.getName())){
    			groupId = pair.getValue();
    		}else if("topic_type_id".equals(pair.getName())){
    			typeId = pair.getValue();
    			// An empty topic_type_id means the unfiltered list, which is marked by categoryId
    			// "0".
    			if(TextUtils.isEmpty(typeId)){
    				categoryId = "0";
    			}else{
    				categoryId = typeId;
    			}
    		}else if("lastid".equals(pair.getName())){
    			lastid = pair.getValue();
    		}else if("pageSize".equals(pair.getName())){
    			pageSize = pair.getValue();
    		}
    	}
    }

    @Override
    public void initValuePairs(List<BasicNameValuePair> currentParams) {
    }

    @Override
    public void updateValuePairs(List<BasicNameValuePair> currentParams) {
    	// A null list is ignored. The cached groupId/typeId/lastid/pageSize are not re-read here,
    	// so a later refresh still uses the constructor's values.
    	if(currentParams != null){
    		this.currentParams = currentParams;
    	}
    }

    @Override
    public void loadData() {
        // Only one request runs at a time; a call during loading does nothing until a callback
        // restores STATE_IDLE.
        if (state != STATE_IDLE) {
            return;
        }
        state = STATE_LOADING;
        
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
    	// The start time feeds the request-duration log once the response arrives.
    	final long startTime=System.currentTimeMillis();
    	PeriodAPI.getInstance().apiAsync("topic@topic", "groupTopic", currentParams, new BasicNetWork.JsonCallBack() {
			
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				final long responseTime=System.currentTimeMillis();
				parsePageModelJson(json);
				final long parsedTime=System.currentTimeMillis();
				// Logs network time and the time parsePageModelJson took, both in milliseconds.
				Log.e("tag_times","请求时间:"+(responseTime-startTime)+"  数据解析时间:"+(parsedTime-responseTime));
                state = STATE_IDLE;
                if (resultcallback!=null) {
					// State is idle before parsing, and parseDetailJson also refreshes lastid for
					// the next onLoadMore.
					resultcallback.onResult(parseDetailJson(json),null, 1001);
				}
			}
			
			@Override
			public void onError(JSONObject json,ApiModel err) {
				 state = STATE_IDLE;
				 if (resultcallback!=null) {
						// Unlike the success path, the raw error JSON is passed in the second
						// argument, with code 1004.
						resultcallback.onResult(null,json, 1004);
					}
			}
		});
    }
    
    /**
     * Returns pinned topics first, then normal topics, or null if none; "lastid", "timestamp" and
     * "list" are required, and org.json throws JSONException if any is missing.
     */
    private List<ViewStateProvider> parseDetailJson(JSONObject json) throws JSONException{
        List<ViewStateProvider> resultList=new ArrayList<ViewStateProvider>();
      // Stored for onLoadMore, which sends it as the cursor for the next page.
      lastid=json.getString("lastid");
            String timestamp = json.getString("timestamp");
    			if(json.has("toplist")){
    				JSONArray topData=json.getJSONArray("toplist");
                    int tlen=topData.length();
                    if(tlen>0){
                        int index=0;
                        JSONObject tobject;
                        TopicBean topic;
                        for(index=0;index<tlen;index++){
                            tobject = topData.getJSONObject(index);
                             topic = new TopicBean();
                            topic.id = tobject.getString("id");
                            topic.nick = tobject.getString("nickName");
                            topic.title = tobject.getString("title");
                            topic.isessence = tobject.getInt("isessence")==1?true:false;
                            topic.isevent = tobject.getInt("isevent")==1?true:false;
                            topic.ismedical = tobject.getInt("ismedical")==1?true:false;
                            topic.viewProvider = RoofTopicViewProvider.class;
                            if(tobject.has("topicTypeId")){
                            	topic.topicCategoryId = tobject.getString("topicTypeId");
                             }
                            // The first pinned item gets isTop and the last gets isGroup; with a
                            // single pinned topic both flags are set on it.
                            if(index == 0){
                            	topic.isTop = true;
                            }else{
                            	topic.isTop = false;
                            }
                            if(tlen -1 == index){
                            	topic.isGroup = true;
                            }
                            resultList.add(topic);
                        } 
                    }
    				
    			}
    			
        	JSONArray data = json.getJSONArray("list");
            int len = data.length();
            if (len > 0) {
                int index = 0;
                JSONArray picJsonArray;
                PictureItem pictureItem;
                JSONObject pic;

                JSONObject tobject;
                TopicBean topic;
                for (index=0; index < len; index++) {
                    tobject = data.getJSONObject(index);
                    // A missing is_ban means not banned; any nonzero value hides the topic
                    // entirely.
                    boolean isBan =tobject.has("is_ban")?(tobject.getInt("is_ban") == 0?false:true):false;
                    if(!isBan){
                        topic = new TopicBean();
                        // "piclist" must be present even when empty; each entry adds an original
                        // and a thumbnail path.
                        picJsonArray = tobject.getJSONArray("piclist");
                        if (picJsonArray != null && picJsonArray.length()>0) {
                            for (int i=0; i<picJsonArray.length(); i++) {
                                pic = picJsonArray.getJSONObject(i);
                                pictureItem = new PictureItem();
                                pictureItem.originalPic =pic.getString("ori_pic");
                                pictureItem.thumbnail = pic.getString("path");
                                topic.pictures.add(pictureItem);
                            }
                        }
                        topic.id = tobject.getString("id");
                        topic.title = tobject.getString("title");
                        topic.nick = tobject.getString("nickName");
                        topic.lastreply = tobject.getString("lastAnswerTime");
                        topic.settop = tobject.getString("isalltop");
                        // createDate is turned from milliseconds into seconds as a string, e.g.
                        // 1700000000123 gives "1700000000".
                        topic.createtime = tobject.getLong("createDate")/1000+"";
                        topic.content =tobject.getString("content");
                        if(tobject.has("is_on_whitelist")){
                            topic.isOnWhitelist = tobject.getInt("is_on_whitelist") == 0 ? false:true;
                        }
                        // Only whitelisted topics have their content run through
                        // BBCodeUtil.bbcode; others keep the raw text.
                        if(topic.isOnWhitelist){
                            topic.content = BBCodeUtil.bbcode(topic.content);
                        }
                        topic.dateline = tobject.getString("dateline");
                        topic.timestamp = timestamp;
                        topic.isessence = tobject.getInt("isessence")==1?true:false;
                        topic.isevent = tobject.getInt("isevent")==1?true:false;
                        topic.ismedical = tobject.getInt("ismedical")==1?true:false;
                        topic.viewProvider = GroupListTopicParkViewProvider.class;
                        topic.isGroup = true;
                        // The type id is attached only in the unfiltered list, where topics of
                        // different types appear together.
                        if("0".equals(categoryId)&&tobject.has("topicTypeId")){
                            topic.topicCategoryId = tobject.getString("topicTypeId");
                         }
                        resultList.add(topic);
                    }
                }
            }
        
        // 列表为空时返回null
        if(resultList.size()<1){
        	resultList = null;
        }
        return resultList;
    }
    
    
    /**
     * Builds the initial pairs in the order group id, type id, lastid, pageSize; at least four
     * arguments are required and empty ones are left out.
     */
    public static List<BasicNameValuePair> initParams(String... params){
        List<BasicNameValuePair> tmp = new ArrayList<BasicNameValuePair>();
        if (!TextUtils.isEmpty(params[0])) {
            tmp.add(new BasicNameValuePair("topic_group_id",params[0]));
        }
        if (!TextUtils.isEmpty(params[1])) {
            tmp.add(new BasicNameValuePair("topic_type_id",params[1]));
        }
        if (!TextUtils.isEmpty(params[2])) {
            tmp.add(new BasicNameValuePair("lastid",params[2]));
        }
        if (!TextUtils.isEmpty(params[3])) {
            tmp.add(new BasicNameValuePair("pageSize",params[3]));
        }
        return tmp;
    }
	@Override
	public void onRefresh() {
		// Passes "-1" as lastid to request from the start again, keeping the same group, type and
		// page size.
		List<BasicNameValuePair> temp = createParams(groupId,typeId,"-1",pageSize);
        currentParams =temp;
        loadData();
	}

	@Override
	public void onLoadMore() {
		// Pages only after a successful response has created pageModel; otherwise loadData resends
		// the previous currentParams.
		PageModel tPageModel=pageModel;
		if(tPageModel!=null){
		    List<BasicNameValuePair> temp = createParams(groupId,typeId, lastid,pageSize);
            currentParams =temp;
		}
		loadData();
	}
	/**
	 * Same mapping as initParams, kept private for the refresh and load-more paths.
	 */
	private List<BasicNameValuePair> createParams(String... params){
        List<BasicNameValuePair> tmp = new ArrayList<BasicNameValuePair>();
       if (!TextUtils.isEmpty(params[0])) {
            tmp.add(new BasicNameValuePair("topic_group_id",params[0]));
        }
        if (!TextUtils.isEmpty(params[1])) {
            tmp.add(new BasicNameValuePair("topic_type_id",params[1]));
        }
        if (!TextUtils.isEmpty(params[2])) {
            tmp.add(new BasicNameValuePair("lastid",params[2]));
        }
        if (!TextUtils.isEmpty(params[3])) {
            tmp.add(new BasicNameValuePair("pageSize",params[3]));
        }
        return tmp;
    }
	/**
	 * 构造页面中的model
	 * @param mPageModel
	 */
	public void setPageModel(PageModel mPageModel) {
        this.pageModel = mPageModel;
        if(pageModel!=null){
            // Replaces categoryId with the model's tmp_last_id, which decides whether parsed
            // topics get topicCategoryId.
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
		if(json.has("lastid")){
			// A "0" lastid is not stored, so the model keeps the last non-zero cursor.
			if(json.getString("lastid")!=null && !json.getString("lastid").equals("0")){
				pageModel.setMin_last_id(json.getString("lastid"));
			}
		}
		
	}

}
