/*
 * A pull-to-refresh tab that lists groups and lets the user check one of them. Pulling down
 * reloads the first page through a GroupListLoader; pulling up asks for page tabIndex.
 * GroupListCallback then either replaces or appends to the shared items list and advances
 * tabIndex. A click toggles a row, unchecks the row checked before, and reports the new state to
 * an optional OnTransferListener. The items, adapter, listView, tabIndex, dataSource and
 * tabAdapter fields come from BaseGroupListTab and are shared by the listeners and the callback.
 */
package com.obnolio.dayima.v2.activity.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.apinew.httpresult.forum.group.GroupInfoBean;
import com.obnolio.controller.apinew.httpresult.forum.group.TopicDetailGroupBean;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.group.base.BaseGroupListTab;
import com.obnolio.dayima.v2.activity.group.transfer.GroupListLoader;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.libcore.util.MiscUtils;

import java.util.List;

/**
 * 小组列表 Tab页
 */
public class TransferGroupListTab extends BaseGroupListTab {
    
    /**
     * When true, the next result replaces items; when false, it is appended. It starts true so
     * that the first load replaces.
     */
    private boolean refreshing = true;
    /**
     * Sent to the loader as the group id.
     */
    private String groupType = "0";
    /**
     * A value of -1 means no row has been clicked yet.
     */
    private int lastCheckedPosition=-1;
    public interface OnTransferListener{
        /**
         * isChecked is the state the row has after the click, not before it.
         */
        public void onGroupChecked(String groupType,int checkedPosition,boolean isChecked,String groupId,String groupTitle);
    }
    private OnTransferListener listener;
    public TransferGroupListTab(Context context) {
        this(context, null);
        
    }
    
    /**
     * loadData must come before initListeners, because the loader is built with dataSource and
     * would otherwise get null.
     */
    public TransferGroupListTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadData();
        initListeners();
    }
    
    public TransferGroupListTab(Context context,AttributeSet attrs,OnTransferListener listener,String groupType){
        super(context,attrs);
        // groupType and listener are set before initListeners so the loader is created with the
        // given type.
        this.groupType = groupType;
        this.listener=listener;
        loadData();
        initListeners();
    }  

    /**
     * 各种绑定事件
     */
    private void initListeners(){
        // The loader exists only from this point on, which is why setGroupType checks it for null.
        tabAdapter=new GroupListLoader(dataSource,groupType);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over: reset requests nowPage 0, and the success callback then
                // sets tabIndex to 1.
                tabIndex = 0;
                refreshing = true;
                tabAdapter.setGroupId(groupType);
                tabAdapter.reset();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = false;
                tabAdapter.setGroupId(groupType);
                // Example: after a refresh, tabIndex is 1, so page 1 is requested; a non-empty
                // result raises tabIndex to 2 for the next pull.
                tabAdapter.setPage(tabIndex);
                tabAdapter.refresh();
            }
            
        });
        
        listView.setOnItemClickListener(itemClickListener);
    }
    
    /*
     * 初始化数据回调
     */
    @Override
    protected void loadData() {        
        // Creates the callback only once, so repeated calls keep the same instance.
        if(dataSource == null){
            dataSource=new GroupListCallback();
        }
    }
    
    public void setGroupType(String groupType){
        this.groupType=groupType;
        if(tabAdapter!=null){
            tabAdapter.setGroupId(groupType);
        }
    }
    
    
    
    /**
     * 选中操作
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            try{
                // List positions include header rows. With one header, a click at position 3 maps
                // to items index 2. A header click gives a negative index, which throws and is
                // swallowed below.
                int _position = position - ((ListView)listView.getRefreshableView()).getHeaderViewsCount();
                TopicDetailGroupBean groupBean = 
                        (TopicDetailGroupBean) items.get(_position);
                GroupInfoBean gInfoBean=groupBean.groupInfo;
                boolean checked=groupBean.isChecked;
                groupBean.isChecked=!checked;
                // On the first click, the clicked row counts as the previous one, so no other row
                // is unchecked.
                if(-1==lastCheckedPosition){
                    lastCheckedPosition=_position;
                }
                // A different previously checked row is cleared only when this click checks a row.
                // The size check guards against a previous index that no longer exists after the
                // list has shrunk.
                if(_position!=lastCheckedPosition&&!checked&&lastCheckedPosition<items.size()){
                    ((TopicDetailGroupBean)(items.get(lastCheckedPosition))).isChecked=false;
                }
                if(listener!=null){
                    listener.onGroupChecked(groupType, _position, checked?false:true, gInfoBean.id, gInfoBean.title);
                }
                // Recorded even when the click unchecks the row, so the next check clears nothing
                // else.
                lastCheckedPosition=_position;
                adapter.notifyDataSetChanged();
            }catch(Exception e){
            }
            
        }
    };
    
    /** 获取列表数据回调 */
    public class GroupListCallback implements ResultCallback<List<TopicDetailGroupBean>
            > {

        @Override
        public void onResult(List<TopicDetailGroupBean> result, Object tag,
                int tagInt) {
            // 1001 is the success tag from GroupListLoader, and it may carry a null list when a
            // page is empty. Every other tag, such as 1004 for an error, is logged as a network
            // error.
            if (tagInt == 1001) {
                if (result != null) {
                    if (refreshing) {
                        // Page 0 has just been loaded, so the next pull-up asks for page 1.
                        tabIndex = 1;
                        items.clear();
                    } else {
                        ++tabIndex;
                    }
                    items.addAll(result);
                    adapter.notifyDataSetChanged();
                } else {
                    if (refreshing) {
                        // An empty refresh empties the list and rewinds paging to the start.
                        tabIndex = 0;
                        items.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty load-more on a non-empty list means the end was reached; on an
                        // empty list it is reported as a network error.
                        if (items.size() > 0) {
                            MiscUtils.logMessage(MiscUtils
                                    .getStringResource(R.string.public_load_finish));
                        } else {
                            MiscUtils.logMessage(MiscUtils
                                    .getStringResource(R.string.public_refresh_net_err));
                        }
                    }
                }
            } else {
                MiscUtils
                        .logMessage(MiscUtils
                                .getStringResource(R.string.public_refresh_net_err));
            }
            // Runs on every path so the pull indicator always stops.
            listView.onRefreshComplete();
        }
    }
    
    /**
     * 外部调用设置checked
     * @param position
     * @param isChecked
     */
    public void setItemChecked(int position,boolean isChecked){
        // Does not redraw the list; notifyDataChanged must be called afterwards.
        if(items!=null&&position<items.size()){
            ((TopicDetailGroupBean)(items.get(position))).isChecked=isChecked;
        }
    }

    public void notifyDataChanged(){
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * 再取数据
     */
    public void requestData(){
        // Reloads the first page without setting refreshing, so the result replaces or appends
        // according to the last pull gesture.
        tabAdapter.reset();
    }

}
