/*
 * Home-screen card for the daily hot topic. setStage maps the stage key to a module number and a
 * modelDate, builds the request parameters and calls loadTopic. A successful response is parsed
 * into the reused topicInfo and rendered by bindTopic. After either success or error,
 * updateVisibility shows the card only while a topic with a non-empty id is held, and hides it
 * otherwise. Taps open the topic list, the topic's web page, or the compose screen, which sends
 * users with an empty nickname to login first.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.dayima.v2.activity.topic.KnowledgeAddTopicAct;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页，今日话题组件
 */
public class IndexTodayHotTopicWidget extends LinearLayout {
	private List<BasicNameValuePair> requestParams;
	private TextView moreView;
	private TextView titleView;
	private TextView topicContentView;
	private TextView countView;
	private TextView shareView;
	private View contentView;
	private LinearLayout rootView;
	

	private String stageKey;
	private int moduleId;
	private String modelDate;

	HotTopicInfo topicInfo;
	/**
	 * Starts true and is cleared by parseTopic only after all eight fields are read; while it is
	 * true, isCurrent returns false.
	 */
	private boolean hasData=true;
	/**
	 * Read once at construction and reused by every later huaiyun calculation.
	 */
	private long todayDateline=CalendarLogic20.getTodayDateline();
	

	public IndexTodayHotTopicWidget(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.index_today_hot_topic_view, this, true);
		this.setPadding(0, 10, 0, 0);
		findViews();
		bindListeners();
	}
	public boolean isCurrent(String key){
		boolean result=true;
		// A failed check sets hasData back to true, so even a later call with the matching key
		// returns false until another response is parsed.
		if(topicInfo==null||StringUtils.isEmpty(topicInfo.id)||TextUtils.isEmpty(stageKey)||!StringUtils.equalsSafe(key, stageKey)){
			hasData=true;
		}

		if(hasData){
			result=false;
		}
		return result;
	}

	private void findViews() {
		rootView=(LinearLayout)findViewById(R.id.ll_root);
		titleView = (TextView) findViewById(R.id.tv_topic_title);
		topicContentView = (TextView) findViewById(R.id.tv_topic_content);
		countView = (TextView) findViewById(R.id.tv_partivipant_count);
		shareView = (TextView) findViewById(R.id.tv_share);
		moreView = (TextView) findViewById(R.id.tv_more);
		contentView = findViewById(R.id.ll_content);
	}

	private void bindListeners() {
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageTracker.getInstance().logEvent(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_TodaysTopic_More.toKey() });
				
				Intent intent = new Intent();
				intent.setClass(ApplicationManager.getContext(), PubWebActivity.class);
				intent.putExtra("com.obnolio.ubaby.action.from_type", "HotKnowledge");
				MiscUtils.startNewTask(intent);
			}
		});
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no parsed topic the tap does nothing; with one, the topic's linkUrl opens
				// in the web activity.
				if(topicInfo!=null){
					PageTracker.getInstance().logEvent(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_TodaysTopic_Click.toKey() });
					Intent intent = new Intent(IndexTodayHotTopicWidget.this.getContext(), PubWebActivity.class);
					intent.putExtra("tag_url", topicInfo.linkUrl);
					MiscUtils.startNewTask(intent);
				}
			}
		});
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageTracker.getInstance().logEvent(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_TodaysTopic_ShareExperience.toKey() });

				// The nickname check comes first, so a user without a nickname goes to login even
				// when a topic is loaded.
				if (PostUtil.isNickEmpty()) {
					MiscUtils.startNewTask(new Intent(ApplicationManager.getContext(), LoginAndReg.class));
				} else if (topicInfo != null) {
					Intent intent = new Intent(getContext(), KnowledgeAddTopicAct.class);
					intent.putExtra("k_g_id", topicInfo.topicGroupId);
					intent.putExtra("k_g_type", 7);
					intent.putExtra("k_k_id",topicInfo.kid);
					intent.putExtra("related_title", topicInfo.knowledgeTitle);
					// The compose screen opens for result with request code 53, with group type 7
					// and the topic's group, knowledge id and knowledge title as extras.
					MiscUtils.startActivityForResultSafe(intent, 53);
				}
			}
		});
	}

	/**
	 *  update the current stage and start to load relative data
	 */
	public void setStage(long dateline, int stageIndex, long birthDate, long dueDate,String stageKey) {
		this.stageKey=stageKey;
		computeStage(dateline, stageIndex, birthDate, dueDate, stageKey);

		// A fresh list is built on each call, so every setStage sends a request even when the
		// stage is unchanged.
		requestParams = new ArrayList<BasicNameValuePair>();
		requestParams.add(new BasicNameValuePair("module", "" + moduleId));
		requestParams.add(new BasicNameValuePair("modelDate", modelDate));
		loadTopic();
	}

	private void loadTopic() {
		ApiClient.getInstance().requestAsync("topic@hotKnowledge", "homePage", requestParams, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
					InvocationTargetException {
				if (data != null) {
					parseTopic(data);
					bindTopic();
				}
				// This runs even when data is null, so visibility always matches the topic held
				// after this response.
				updateVisibility();
			}

			@Override
			public void onError(JSONObject data, ErrorInfo error) {
				// On failure a topic loaded earlier keeps the card visible with its old content;
				// with none, the card is hidden.
				updateVisibility();
			}
		});
	}
	
	private void updateVisibility(){
		if(topicInfo!=null&&!StringUtils.isEmpty(topicInfo.id)){
			showContent();
		}else{
			hideContent();
		}
	}
	
	private void hideContent(){
		rootView.setVisibility(View.GONE);
	}
	
	private void showContent() {
		rootView.setVisibility(View.VISIBLE);
	}

	private void parseTopic(JSONObject data) {
		JSONObject bean;
		try {
			// getJSONObject throws JSONException for a missing key; the exception is printed and
			// parsing stops there.
			bean = data.getJSONObject("hotKnowledge");
			if (bean != null) {
				if(topicInfo==null){
					topicInfo=new HotTopicInfo();
				}
				// Fields are written one by one into the reused object, so a key missing partway
				// leaves a mix of new and earlier values and hasData unchanged.
				topicInfo.id=bean.getString("id");
				topicInfo.title=bean.getString("title");
				topicInfo.content=bean.getString("content");
				topicInfo.userCount=bean.getString("userCount");
				topicInfo.topicGroupId=bean.getString("topicGroupId");
				topicInfo.knowledgeTitle=bean.getString("knowledgeTitle");
				topicInfo.linkUrl=bean.getString("linkUrl");
				topicInfo.kid=bean.getString("kid");
				hasData=false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void bindTopic() {
		if(topicInfo!=null){
			titleView.setText(topicInfo.title);
			topicContentView.setText(topicInfo.content);
			// The count shown is the int that MiscUtils.parseIntOr returns, with 0 passed as its
			// fallback.
			int userCount=MiscUtils.parseIntOr(topicInfo.userCount, 0);
			countView.setText(""+userCount);
		}
	}

	/**
	 * 根据当前状态计算需要获取的模型
	 */	public void computeStage(long dateline,int stageIndex,long birthDate,long dueDate,String stage){
		// Only the stage key selects the case; an unknown key keeps the earlier moduleId and
		// modelDate, which are 0 and null before any match, and a null key throws
		// NullPointerException.
		switch(stage){
		case "beiyun":
			moduleId = 1;
			modelDate = "";
			break;
		case "huaiyun":
			moduleId = 2;
			// For pregnancy, daysBetween(dateline, today) is added to the birthDate argument: 10
			// and 100 give modelDate 110.
			modelDate=""+(CalendarLogic20.daysBetween(dateline, todayDateline)+birthDate);
			break;
		case "chanhou":
			moduleId = 3;
			// After birth, the dueDate argument is sent unchanged as modelDate.
			modelDate=""+dueDate;
			break;
		}
	}

	/**
	 * 今日话题
	 *
	 */
	public class HotTopicInfo{
		/** 今日知识/母婴知识 对应的ID*/
		String id;
		/** 今日话题*/
		String title;
		/** 今日话题摘要*/
		String content;
		/** 参与话题的用户数量*/
		String userCount;
		/** 话题分类ID*/
		String topicGroupId;
		/** 相关知识*/
		String knowledgeTitle;
		/** 话题网页地址*/
		String linkUrl;
		/** 相关知识ID*/
		String kid;
	}
}
