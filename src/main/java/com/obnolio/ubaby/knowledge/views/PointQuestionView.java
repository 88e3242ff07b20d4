/*
 * Shows a pull-to-refresh list of question topics for one tag from the topic@topic getTopicByTag
 * service and opens TopicDetailActivity for a tapped item. setTagId calls loadQuestions, which
 * shows the dialog, builds params with topicTypeId 6, runs a new loader, and then installs the
 * adapter and the pull and click listeners. Both pull listeners rebuild params with topicTypeId 8
 * before re-running the loader. The topics list, the lastId cursor and the refreshing flag are
 * shared with QuestionListCallback. It reads them to replace or extend the list and to choose
 * between showing the list and the empty view.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.config.AppConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PointQuestionView extends LinearLayout{
    
    PullToRefreshListView listView;
    TopicListAdapter adapter;
    QuestionListCallback callback;
    TopicListLoader request;
    /**
     * True after a pull-down and false after a pull-up; the callback clears topics only when it is
     * true. It starts false, so the first load appends.
     */
    boolean refreshing;
    boolean loading;
    LoadingDialog loadingDialog;
    List<Class<? extends ItemProvider>> viewTypes=new ArrayList<>();
    List<TopicBean> topics=new ArrayList<>();
    List<BasicNameValuePair> params;
    
    RelativeLayout emptyView;
    TextView emptyTextView;
    String tagId="";         
    /**
     * Paging cursor sent as lastid. "0" requests the first page, and each non-null batch replaces
     * it with its first item's lastId.
     */
    String lastId="0";  
    
    Context context;
    
    public PointQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.knowledge_question_list, this,true);
        this.context=context;
        initViews();
    }

    public void setTagId(String tagId){
        this.tagId = tagId;
        loadQuestions();
    }
    
    public void initViews(){
        emptyView = (RelativeLayout)findViewById(R.id.defaultEmpty);
        emptyTextView = (TextView)findViewById(R.id.defaultText);
        // Replaces the empty view's default text with a prompt inviting the user to post a
        // question for others to answer.
        emptyTextView.setText("说出你的问题等待其他人来解答哦~");
        listView=(PullToRefreshListView)findViewById(R.id.list_knowledge);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getRefreshableView().setFastScrollEnabled(!PrefsHelper.getBoolean(AppConfig.FAST_SCROLL_DISABLED));
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        listView.setIsDark(false);
    }
    
    /**
     * Hides the dialog when a message arrives, but only if loading is still true, so a dialog the
     * callback already hid is left alone.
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
    
    public void loadQuestions(){
        showLoading();
        // Each call builds a fresh params list, callback and loader, and the listeners set below
        // act on the objects from the latest call.
        params=new ArrayList<>();
        params.add(new BasicNameValuePair("tagId", tagId));
        params.add(new BasicNameValuePair("topicTypeId", "6"));
        params.add(new BasicNameValuePair("lastid", lastId + ""));
        callback=new QuestionListCallback();
        request = new TopicListLoader("topic@topic", "getTopicByTag", callback, 2);
        request.setTopicParams(params);
        request.execute();
        
        // Posts message 1 so the handler can dismiss the dialog if the result has not already done
        // so.
        handler.sendEmptyMessageAtTime(1, 120000L);
        
        viewTypes.add(GroupTopicProvider.class);
        // The adapter wraps the shared topics list, so the callback shows new rows by changing
        // topics and calling notifyDataSetChanged.
        adapter=new TopicListAdapter(context, topics, viewTypes);
        listView.setAdapter(adapter);
        //刷新监听
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = true;
                // The parameters are rebuilt only once lastId has moved off "0"; otherwise the
                // params from the last request are executed again.
                if (!lastId.equals("0")) {  //下拉刷新数据
                    params.clear();
                    lastId = "0";
                    params.add(new BasicNameValuePair("tagId", tagId));
                    // Pull requests ask for topicTypeId 8, while the first load in loadQuestions
                    // asks for 6.
                    params.add(new BasicNameValuePair("topicTypeId", "8"));
                    params.add(new BasicNameValuePair("lastid", lastId + ""));
                    request.setTopicParams(params);
                }
                request.execute();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up keeps the current rows and asks for the page after the stored lastId.
                refreshing = false;
                params.clear();
                params.add(new BasicNameValuePair("tagId", tagId));
                params.add(new BasicNameValuePair("topicTypeId", "8"));
                params.add(new BasicNameValuePair("lastid", lastId + ""));
                request.setTopicParams(params);
                request.execute();
            }
        });
        
        // The header count is captured once and subtracted on click. For example, with one header,
        // position 2 maps to topics index 1.
        final int headerCount=listView.getRefreshableView().getHeaderViewsCount();
        //列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicBean bean=topics.get(position - headerCount);
                Intent intent=new Intent(ApplicationManager.getContext(),TopicDetailActivity.class);
                intent.putExtra("topic_id",bean.id);
                MiscUtils.startNewTask(intent);
            }
        });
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
    class QuestionListCallback implements ResultCallback<List<TopicBean>>{
        /**
         * Lives in the callback, and loadQuestions creates a new callback on each call, so every
         * setTagId starts with firstLoad true again.
         */
        boolean firstLoad=true;
        @Override
        public void onResult(List<TopicBean> result, Object exp, int what) {
            // The dialog is hidden on every result before the outcome is handled.
            hideLoading();
            if (what == 1001) {
                if(result!=null){
                    if(refreshing){
                        topics.clear();
                    }
                    // The next cursor comes from the first item of this batch.
                    lastId=result.get(0).lastId;
                    topics.addAll(result);
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(GONE);
                    firstLoad=false;
                }else{
                    
                    // With no data yet, a null result hides the list and shows the question
                    // prompt. After data has arrived, it logs the load-finished text and keeps the
                    // list visible.
                    if(firstLoad){
                        listView.setVisibility(GONE);
                        emptyView.setVisibility(VISIBLE);
                    }else{
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
                        emptyView.setVisibility(GONE);
                        listView.setVisibility(VISIBLE);
                    }
                }
            } else {
                if (exp == null) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                }
            }
            // Runs on every path, so the pull indicator stops after success, null data or error.
            listView.onRefreshComplete();
        }
    }
    
    
}
