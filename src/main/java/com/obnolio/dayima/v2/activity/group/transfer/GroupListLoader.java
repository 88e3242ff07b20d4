/*
 * Loads pages of groups for one group id from TopicService and passes them to a ResultCallback.
 * Every request sends one shared parameter map that the setters change: reset asks for page 0
 * without a refresh token, while refresh asks for currentPage and, past page 0, sends the last
 * refreshtime the server returned. For a load-more, callers set the id and page first and then
 * call refresh. Results arrive with tag 1001, where an empty list becomes null; errors arrive with
 * tag 1004.
 */
package com.obnolio.dayima.v2.activity.group.transfer;

import com.obnolio.controller.apinew.a.DataCallback;
import com.obnolio.controller.apinew.httpresult.forum.group.GroupListResultBean;
import com.obnolio.controller.apinew.httpresult.forum.group.TopicDetailGroupBean;
import com.obnolio.controller.apinew.remote.TopicService;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.libcore.util.text.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小组列表获取
 *
 */
public class GroupListLoader extends BaseProvider<List<TopicDetailGroupBean>> {
    
    private DataCallback apiCallback;
    protected ResultCallback<List<TopicDetailGroupBean>> resultCallback = null;
    /**
     * Keeps its value until a response carries a non-empty value other than "0".
     */
    private String refreshTime = "0";
    private String groupId = "0";
    private int currentPage=0;
    private boolean isRefresh=true;
    
    /**
     * The setters change this map in place, and each runTask sends whatever it holds at that
     * moment.
     */
    final Map<String, String> requestParams = new HashMap<String, String>();
    
    public GroupListLoader(ResultCallback<List<TopicDetailGroupBean>> callback,String groupId){
        this.groupId=groupId;
        this.resultCallback=callback;
        requestParams.put("id", this.groupId);
        requestParams.put("nowPage", "0");
    }
    
    @Override
    public void reset() {
        isRefresh=true;
        currentPage=0;
        requestParams.remove("nowPage");
        // The refresh token is dropped so the first page is fetched fresh.
        requestParams.remove("refreshtime");
        requestParams.put("nowPage", "0");
        runTask();
    }
    
    @Override
    public void refresh() {
        isRefresh=false;
        requestParams.remove("nowPage");
        requestParams.remove("refreshtime");
        // Example: after setPage(2), refresh sends nowPage "2" together with the saved
        // refreshTime. With currentPage 0, it sends nowPage "0" and no token.
        if(currentPage>0){
            requestParams.put("nowPage", ""+currentPage);
            requestParams.put("refreshtime", refreshTime);
        }else{
            requestParams.put("nowPage", "0");
        }
        runTask();
    }
    
    /**
     * Only updates the parameters; nothing is fetched until reset or refresh runs.
     */
    public void setGroupId(String groupId){
        this.groupId=groupId;
        requestParams.remove("id");
        requestParams.put("id", this.groupId);
    }
    
    /**
     * 设置当前的页码值
     * @param page
     */
    public void setPage(int page) {
        // Only records the page; refresh reads currentPage to decide whether to add the token.
        currentPage=page;
        requestParams.remove("nowPage");
        requestParams.put("nowPage", ""+page);
    }
    

    
    @Override
    protected void runTask() {
         TopicService.getInstance().fetchGroups(getApiCallback(), requestParams, TransferItemRenderer.class);
    }
    
    /**
     * 获取群组列表回调
     */
    private DataCallback getApiCallback() {
        // Built on first use and reused for every later request.
        if (apiCallback == null) {
            apiCallback = new DataCallback<GroupListResultBean>() {   
                @Override
                public void onData(GroupListResultBean bean) {
                    // A null bean triggers no callback at all.
                    if (bean != null) {
                        String refreshtime = bean.refreshtime;
                        if (StringUtils.isNotEmpty((CharSequence) refreshtime)
                                                && !"0".equals(refreshtime)) {
                                    refreshTime = refreshtime;
                                }
                        if (resultCallback != null) {
                            ArrayList<TopicDetailGroupBean> grouplist = bean.grouplist;
                            // An empty page is passed on as null, which the tab reads as the end
                            // of the data or as an empty reload.
                            if (grouplist.size() == 0) {
                                resultCallback.onResult(null, null, 1001);
                            } else {
                                resultCallback.onResult(grouplist, null, 1001);
                            }
                        }
                    }
                }
                
                @Override
                public void onError(String errorMessage) {
                    // Any failure is passed on as a null result with tag 1004.
                    resultCallback.onResult(null, null, 1004);
                }
            };
        }
        return apiCallback;
    }

}
