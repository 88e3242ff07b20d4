/*
 * Shows a pull-to-refresh list of knowledge entries for one tag, fetched from wiki@knowledgeNew
 * getKnowledgeByTagId, and opens KnowledgeActivity for a tapped entry. The loader, callback,
 * parameter list, adapter and listeners are all built once in initViews from the constructor.
 * setTagId only adds the tag and cursor to params and executes the request. The topics list,
 * lastId cursor and refreshing flag are shared between the pull listeners and
 * KnowledgeListCallback, which clears topics on a pull-down and appends otherwise. The loading
 * dialog is hidden only through the handler message, since the callback never calls hideLoading.
 */
package com.obnolio.ubaby.knowledge.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.config.AppConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.KnowledgeActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PointKnowledgeView extends LinearLayout implements AdapterView.OnItemClickListener{
    PullToRefreshListView listView;
    TopicListAdapter adapter;
    TopicListLoader request;
    KnowledgeListCallback callback;
    List<TopicBean> topics;
    String tagId="";
    String lastId="0";
    boolean refreshing;
    boolean loading;
    LoadingDialog loadingDialog;
    Context context;
    public static String fromKnowledgeListKey="from_knowledge_list";
    /**
     * Created in initViews; loadKnowledge and both pull listeners write into this one list.
     */
    List<BasicNameValuePair> params=null;

    public PointKnowledgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.knowledge_point_knowledge, this,true);
        // initViews runs before context is assigned. It does not read that field, and showLoading,
        // which does, is only reached later through setTagId.
        initViews();
        this.context = context;
    }
    
    public void setTagId(String tagId){
        this.tagId = tagId;
        loadKnowledge();
    }
    
    
    public void loadKnowledge(){
        showLoading();
        // On the first call, params is still empty from initViews, so it ends up holding just
        // tagId and lastid.
        params.add(new BasicNameValuePair("tagId", tagId));
        params.add(new BasicNameValuePair("lastid", lastId + ""));
        request.setTopicParams(params);
        request.execute();
        // Posts message 1; the handler is the only place that dismisses this view's dialog.
        handler.sendEmptyMessageAtTime(1, 120000L);
    }
    
    public void initViews(){
        callback = new KnowledgeListCallback();
        params =new ArrayList<>();
        request = new TopicListLoader("wiki@knowledgeNew", "getKnowledgeByTagId", callback, 1);
        
        listView=(PullToRefreshListView)findViewById(R.id.list_knowledge);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getRefreshableView().setFastScrollEnabled(!PrefsHelper.getBoolean(AppConfig.FAST_SCROLL_DISABLED));
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        
        topics=new ArrayList<>();
        // The adapter wraps the topics list, so adding items and calling notifyDataSetChanged is
        // what shows a new page.
        adapter=new TopicListAdapter(topics, ApplicationManager.getContext());
        listView.setAdapter(adapter);
        //刷新监听
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = true;
                // The parameters are rebuilt only when lastId has moved off "0"; otherwise the
                // current params are executed again.
                if (!lastId.equals("0")) {  //下拉刷新数据
                    lastId = "0";
                    params.clear();
                    params.add(new BasicNameValuePair("tagId", tagId));
                    params.add(new BasicNameValuePair("lastid", lastId + ""));
                    request.setTopicParams(params);
                }
                request.execute();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up keeps the existing rows and requests the page after the current
                // lastId.
                refreshing = false;
                params.clear();
                params.add(new BasicNameValuePair("tagId", tagId));
                params.add(new BasicNameValuePair("lastid", lastId + ""));
                request.setTopicParams(params);
                request.execute();
            }
        });
        //列表点击事件
        listView.setOnItemClickListener(this);
        listView.setIsDark(false);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header count is read on each click and subtracted so the position maps to a topics
        // index. For example, one header and position 1 give index 0.
        int headerCount=listView.getRefreshableView().getHeaderViewsCount();
        TopicBean bean=topics.get(position - headerCount);
        Intent intent=new Intent(ApplicationManager.getContext(),KnowledgeActivity.class);
        // The entry id goes out as a String under knowledge_id.
        intent.putExtra("knowledge_id",bean.id+"");
        MiscUtils.startNewTask(intent);
    }
    
    public void showLoading(){
        loading=true;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setMessage("正在加载中");
        }
        loadingDialog.show();
    }
    
    public void hideLoading(){
        loading=false;
        if(   loadingDialog !=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }
    
    
    class KnowledgeListCallback implements ResultCallback<List<TopicBean>>{

        @Override
        public void onResult(List<TopicBean> result, Object exp, int what) {
            // Only code 1001 takes the data path. Other codes log a network message when exp is
            // null.
            if (what == 1001) {
                if(result!=null){
                    if(refreshing){
                        topics.clear();
                    }
                    
                    // The next cursor comes from the first item of the returned batch.
                    lastId=result.get(0).lastId;
                    topics.addAll(result);
                    adapter.notifyDataSetChanged();
                }else{
                    // A null result only logs the load-finished text; the list and its rows stay
                    // as they are.
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
                }
            } else {
                if (exp == null) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                }
            }
            // Runs on every outcome, so the pull indicator stops after success, null data or
            // error.
            listView.onRefreshComplete();
        }
    }
    
    /**
     * Dismisses the dialog when message 1 arrives, but only if loading is still set.
     */
    Handler handler=new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            if(loading){
                hideLoading();
            }
            return true;
        }
    });
}
