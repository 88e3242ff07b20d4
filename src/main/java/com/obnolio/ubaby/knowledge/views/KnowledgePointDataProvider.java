/*
 * Fetches topic entries from a remote API on a background thread and turns the JSON reply into
 * TopicBean lists for a result callback. loadData starts a thread that calls request, which sends
 * namespace, method and the parameters given to setBasicPair through PeriodAPI. On success the
 * shared dataList is cleared and filled by parseKnowledge or parseExperience, chosen by type, and
 * the list is passed on with code 1001. On error the raw JSON is passed with code 1004 and no
 * list.
 */
package com.obnolio.ubaby.knowledge.views;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.provider.IResultCallBack;
import com.obnolio.dayima.v2.provider.impl.view.TopicParkViewProvider;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识列表Provider
 */
public class KnowledgePointDataProvider extends
		BaseDataProvider<List<TopicBean>> {

	Thread executeThread = null;
	/**
	 * Read only when request runs, so setBasicPair has to be called before loadData for these
	 * parameters to be sent.
	 */
	List<BasicNameValuePair> currentParams;
	IResultCallBack<List<TopicBean>> resultcallback;
	
	/**
	 * Shared buffer that both parsers append to and return; callers receive this same instance,
	 * which is cleared again on the next successful reply.
	 */
	List<TopicBean> dataList = new ArrayList<TopicBean>();
	/**
	 * Chooses the parser: 1 for knowledge, 2 for experience; with any other value a successful
	 * reply produces no callback at all.
	 */
	int type = 1;
	String namespace, method;
	public KnowledgePointDataProvider(String namespace,String method,IResultCallBack<List<TopicBean>> callback,int type) {
		
		super();
		this.resultcallback = callback;
		this.namespace = namespace;
		this.method = method;
		this.type = type;
	}
	public void setBasicPair(List<BasicNameValuePair> pairs){
		this.currentParams = pairs;
	}
	@Override
	public void loadData() {
		// Each call creates a new thread and overwrites the previous reference without joining it.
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
		
		super.request();
		
		PeriodAPI.getInstance().apiAsync(namespace,method, currentParams, new BasicNetWork.JsonCallBack() {
			
			@Override
			public void onSuccess(JSONObject result)throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
					InvocationTargetException {
				
				// Clearing happens before the callback and type checks, so earlier results are
				// emptied even when nothing is reported.
				dataList.clear();
				if(KnowledgePointDataProvider.this.resultcallback != null){
					// type 1: knowledge list, type 2: experience list
					if(type == 1){
						// The list may be null when the reply is null or its data array is empty.
						KnowledgePointDataProvider.this.resultcallback.onResult(parseKnowledge(result),
								null, 1001);	
					}else if(type ==2){
						KnowledgePointDataProvider.this.resultcallback.onResult(parseExperience(result),
								null, 1001);
					}
					
				}
				
			}
			
			@Override
			public void onError(JSONObject result, ApiModel api) {
				if(KnowledgePointDataProvider.this.resultcallback != null){
					KnowledgePointDataProvider.this.resultcallback.onResult(null, result,
							1004);
				}
			}
		});
		
		
	}
	public List<TopicBean> parseKnowledge(JSONObject result) throws JSONException{
	    
		if(result != null){
            // org.json throws JSONException when "data" or "lastid" is absent, and the exception
            // leaves onSuccess uncaught here.
            JSONArray jsonArray = result.getJSONArray("data");
            // Read once per reply and copied onto every bean.
            String lastid = result.getString("lastid");
            if (jsonArray != null && jsonArray.length()>0 ) {
                
                for (int i = 0; i < jsonArray.length(); i++) {
                	TopicBean bean  = new TopicBean();
                    JSONObject json = jsonArray.getJSONObject(i);
                    bean.title=json.getString("title");
                    bean.content=json.getString("content");
                    bean.id=json.getString("id");
                    bean.lastId = lastid;
                    
                    dataList.add(bean);
                }
            } else {
                // An empty array yields null rather than an empty list, even though dataList was
                // already cleared.
                return null;
            }
        }else return null;
        return dataList;
	
	
	}
	
	public List<TopicBean> parseExperience(JSONObject result) throws JSONException{
		if(result != null){
            JSONArray jsonArray = result.getJSONArray("data");
            // Experience replies also need a top-level timestamp, copied onto every bean like
            // lastid.
            String timestamp = result.getString("timestamp");
            String lastid = result.getString("lastid");
            if (jsonArray != null && jsonArray.length()>0 ) {
                for (int i = 0; i < jsonArray.length(); i++) {
                	TopicBean info = new TopicBean();
                    JSONObject json = jsonArray.getJSONObject(i);
                    info.id = json.getString("id");
                    info.content = json.getString("content");
                    info.title = json.getString("title");
                    info.groupTitle = json.getString("nick");
                    // Every experience entry gets the fixed group id 100.
                    info.userGroupId = 100;
                    
                    info.dateline = json.getString("createDate");
                    
                    // Each entry must carry a picList key, even an empty one, or parsing of the
                    // whole reply fails.
                    JSONArray iconJson = json.getJSONArray("picList");
                    if(iconJson != null && iconJson.length() >0){
                        for(int k = 0;k < iconJson.length();k++){
                        	PictureItem item = new PictureItem(); 
                            JSONObject picJson = iconJson.getJSONObject(k);
                            item.originalPic = picJson.getString("path");
                            // The same path fills both the full-size and thumbnail fields.
                            item.thumbnail = picJson.getString("path");
                            info.pictures.add(item);
                        }
                    }
                    info.viewProvider = TopicParkViewProvider.class;
                    info.timestamp = timestamp;
                    info.lastId  = lastid;
                    dataList.add(info);
                }
            } else {
                return null;
            }
        }else return null;
        return dataList;
	}
	/**
	 * Both paging hooks only defer to the base class.
	 */
	@Override
	protected void loadMore() {
		
		super.loadMore();
	}

	@Override
	public void onLoadMore() {
		
		super.onLoadMore();
	}

	
	
}
