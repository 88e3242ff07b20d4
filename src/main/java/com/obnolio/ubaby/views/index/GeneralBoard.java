/*
 * Shows one announcement banner whose content and link come from a server call made while the view
 * is constructed. The banner shows only when the day's start time, read once in the constructor,
 * falls inside the announcement's start_time–end_time range; otherwise the banner root is hidden.
 * A successful in-range fetch records its time, and fetchBoard skips requests for three hours
 * after that. A tap anywhere on the view opens the link while an announcement is held.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralBoard extends LinearLayout implements View.OnClickListener{
    
    private TextView contentView;
    /**
     * Start of the current day, fixed at construction and compared directly against the
     * announcement's bounds.
     */
    private long serverTime;
    /**
     * Zero means no in-range fetch yet, so the first call always requests.
     */
    private long lastFetchTime = 0;
    /**
     * Three hours: 3 × 3600 × 1000 = 10,800,000 ms.
     */
    private final long refreshInterval = 3 * 3600 * 1000;
    
    private RelativeLayout boardRoot;
    private TopicBean boardTopic;

    public GeneralBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.index_board_item, this, true);
        //服务器时间
        serverTime = DateCalendar.now().getDayStartTime();
        initialize();
    }
    
    public GeneralBoard(Context context) {
        this(context, null);
    }
    
    private void initialize() {
        findViews();// 初始化组件
        fetchBoard();
        // The listener covers the whole view, not just the banner root.
        setOnClickListener(this);
    }
    
    /**
     * 获取活动
     */
    private void fetchBoard(){
        // Example: an in-range fetch at T sets lastFetchTime to T. A call at T+2h tests T−1h > T,
        // which is false, so it skips; at T+3h+1ms it requests. Empty or out-of-range responses
        // never set it.
        if(System.currentTimeMillis() - refreshInterval > lastFetchTime){
            ApiClient.getInstance().requestAsync("app", "call_board_get", new JsonCallback(){
                @Override
                public void onSuccess(JSONObject resp) throws JSONException, SecurityException, IllegalArgumentException,
                        NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                    JSONObject jobj = resp.getJSONObject("data");
                    // An empty data object hides the banner and drops any held announcement.
                    if(jobj == null || jobj.length() < 1){
                        boardTopic = null;
                        hideBoard();//没有活动则隐藏
                        return;
                    }
                    long startTime = jobj.getLong("start_time");
                    long endTime = jobj.getLong("end_time");
                    // Both bounds are inclusive: a day start equal to start_time or end_time still
                    // shows the banner.
                    if(serverTime < startTime || endTime < serverTime){
                        boardTopic = null;
                        hideBoard();//没有活动则隐藏
                        return;
                    }else{
                        //服务器时间落在活动时间之内
                        lastFetchTime = System.currentTimeMillis();//重置上次获取时间
                        boardTopic = new TopicBean();
                        boardTopic.content = jobj.getString("content");
                        boardTopic.linkurl = jobj.getString("link");
                        showBoard();//有活动才显示
                        showContent();
                    }
                
                }

                @Override
                public void onError(JSONObject resp, ErrorInfo e) {
                    //获取数据错误
                    if(boardTopic == null){
                        hideBoard();
                    }
                }
                
            });
        }
    }
    
    /**
     * Hides the banner instead of leaving stale text when no announcement is held.
     */
    private void showContent(){
        if(null != boardTopic){
           contentView.setText(boardTopic.content); 
           
        }else{
            hideBoard();
        }
    }
    
    private void hideBoard(){
        // Guarded because findViewById returns null when the inflated layout lacks this id.
        if(boardRoot != null){
            boardRoot.setVisibility(View.GONE);
        }
    }
    
    private void showBoard(){
        if(boardRoot != null){
            boardRoot.setVisibility(View.VISIBLE);
        }
    }
    
    private void findViews(){
        boardRoot = (RelativeLayout) findViewById(R.id.topViewRoot);
        contentView = (TextView) findViewById(R.id.boarContent);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until an in-range announcement has been loaded.
        if(boardTopic != null){
            Intent intent = new Intent(getContext(), PubWebActivity.class);
            intent.putExtra("tag_url", boardTopic.linkurl);
            MiscUtils.startNewTask(intent);
        }
    }

}
