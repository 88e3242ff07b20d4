/*
 * Fetches pages of topic groups for a category from the forum API and passes them to an
 * IResultCallBack. All request parameters live in the shared map pageParams, which onRefresh,
 * onLoadMore, updateSortType and updatePageNum change before request() sends it. A refresh asks
 * for page 0 with no refreshtime. Loading more sends the stored page number, plus the server's
 * last refreshtime once that page number is above 0. A single lazily created HTTP callback saves
 * the refreshtime and reports each outcome with a result code.
 */
package com.obnolio.dayima.v2.activity.group.provider;

import com.obnolio.controller.apinew.callback.HttpResultCallBack2;
import com.obnolio.controller.apinew.httpresult.forum.group.GroupListResultBean;
import com.obnolio.controller.apinew.httpresult.forum.group.TopicDetailGroupBean;
import com.obnolio.controller.apinew.manager.ForumAPIManager;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.provider.IResultCallBack;
import com.obnolio.libcore.util.strings.StringsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题组约数据
 */
public class TopicGroupListDataProvider extends BaseDataProvider<List<TopicDetailGroupBean>>{
    private HttpResultCallBack2 mCallBack;
    protected IResultCallBack<List<TopicDetailGroupBean>> resultcallback = null;
    /**
     * Overwritten only by a non-empty server value other than "0", so a later response without a
     * time keeps the earlier one.
     */
    private String refreshtime = "0";
    private String categoryId = "0";
    /**
     * onLoadMore never advances this value; only onRefresh and updatePageNum change it. For
     * example, updatePageNum(2) followed by onLoadMore sends nowPage=2 along with the saved
     * refreshtime.
     */
    private int nowPageNum=0;
    final Map<String, String> pageParams = new HashMap<>();
    private boolean isRefresh = true;


    public TopicGroupListDataProvider(IResultCallBack<List<TopicDetailGroupBean>> callback, String type){
        this.categoryId = type;
        this.resultcallback = callback;
        // The map starts with only id and nowPage=0; refreshtime is added later by onLoadMore.
        pageParams.put("id", categoryId);
        pageParams.put("nowPage", "0");
    }


    /* (non-Javadoc)
     * @see com.obnolio.dayima.v2.provider.BaseDataProvider#onRefresh()
     */
    @Override
    public void onRefresh() {
        isRefresh = true;
        nowPageNum = 0;
        pageParams.remove("nowPage");
        // refreshtime is removed so the first page is not tied to a time from an earlier response.
        pageParams.remove("refreshtime");
        pageParams.put("nowPage", "0");
        request();
    }


    /* (non-Javadoc)
     * @see com.obnolio.dayima.v2.provider.BaseDataProvider#onLoadMore()
     */
    @Override
    public void onLoadMore() {
        isRefresh = false;
        pageParams.remove("nowPage");
        pageParams.remove("refreshtime");
        // At page 0, load more acts like a first-page request and sends no refreshtime.
        if(nowPageNum > 0){
            pageParams.put("nowPage", nowPageNum+"");
            pageParams.put("refreshtime", refreshtime);
        }else{
            pageParams.put("nowPage", "0");
        }
        request();
    }

    /**
     * Only the id changes here; nowPage and refreshtime stay as they are until the next refresh or
     * page update.
     */
    public void updateSortType(String type){
        this.categoryId = type;
        pageParams.remove("id");
        pageParams.put("id", categoryId);
    }

    public void updatePageNum(int pageNum){
        this.nowPageNum = pageNum;
        pageParams.remove("nowPage");
        pageParams.put("nowPage",  pageNum+"");
    }
    @Override
    protected void request() {
        ForumAPIManager.getInstance().getTopicGroupList(getCallBack(), pageParams, SimpleGroupInfoViewProvider.class);
    }
    private HttpResultCallBack2 getCallBack() {
        // Created once and reused for every request, so each response updates the same refreshtime
        // field.
        if (mCallBack == null) {
            mCallBack = new HttpResultCallBack2<GroupListResultBean>() {
                @Override
                public void onResult(GroupListResultBean result) {
                    if (result != null) {
                        String retime = result.refreshtime;
                        if(StringsUtils.isNotEmpty(retime) && !"0".equals(retime)){
                            refreshtime = retime;
                        }
                        if(resultcallback != null){
                            ArrayList<TopicDetailGroupBean> grouplist=result.grouplist;
                            // An empty list is passed on as null, with the same code 1001 as a
                            // list that has items.
                            if(grouplist.size()==0){
                                resultcallback.onResult(null,null,1001);
                            }else{
                                resultcallback.onResult(grouplist,null,1001);
                            }
                        }
                    }
                }
                @Override
                public void onFailure(String error_code) {
                    // The error_code is not passed on; every failure is reported as null data with
                    // code 1004.
                    resultcallback.onResult(null,null,1004);
                }
            };
        }
        return mCallBack;
    }
}
