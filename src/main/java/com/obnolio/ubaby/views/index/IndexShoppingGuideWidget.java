/*
 * Home-screen card that requests one shopping subject for the user's stage and shows its title and
 * a 2:1 image. setStage stores the stage key, computeStage maps that key to a module number and a
 * modelDate string, and loadSubject sends both. On success it fills the reused subject, renders it
 * with bindSubject and clears stale. isCurrent tells a caller whether the shown subject matches a
 * stage key. A tap on the more link posts a tab event, and a tap on the card opens the subject
 * screen.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.shopmall.special.ShowSubjectActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.HomeTabThridBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页，购物指南组件
 */
public class IndexShoppingGuideWidget extends LinearLayout implements View.OnClickListener {
	private ArrayList<BasicNameValuePair> requestParams;
	private TextView moreView;
	private TextView titleView;
	private RecyclingImageView imageView;
	private RelativeLayout rootView;
	private int imageWidth;
	
	String subjectModule;
	String modelDate;
	/**
	 * Read once when the widget is constructed and reused by every later huaiyun calculation.
	 */
	private long todayDateline=CalendarLogic20.getTodayDateline();
	private String stageKey;
	ShoppingSubject subject;
	/**
	 * Starts true and is cleared after a successful load; while set, isCurrent answers
	 * false.
	 */
	private boolean stale=true;

	public IndexShoppingGuideWidget(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.index_shopping_guide_widget, this, true);
		this.setPadding(0, 10, 0, 0);
		findViews();
	}
	/**
	 * A failed check latches stale to true, so even a later call with the matching key returns
	 * false until the next successful load.
	 */
	public boolean isCurrent(String key){
		boolean result=true;
		if(subject==null||StringUtils.isEmpty(subject.subjectId)||TextUtils.isEmpty(stageKey)||!StringUtils.equalsSafe(key, stageKey)){
			stale=true;
		}

		if(stale){
			result=false;
		}
		return result;
	}
	
	/**
	 * 查找组件内各个控件
	 */
	public void findViews() {
		imageWidth =  MiscUtils.getScreenWidth() - MiscUtils.dpToPx(30.0F);
		moreView = (TextView) this.findViewById(R.id.tv_recipe_more);
		imageView = (RecyclingImageView) this.findViewById(R.id.tv_preg_recipe_img);
		titleView = (TextView) this.findViewById(R.id.tv_title);
		rootView=(RelativeLayout) findViewById(R.id.rl_recipe_root);
		moreView.setOnClickListener(this);
		rootView.setOnClickListener(this);
	}

	/**
	 * 更新当前状态
	 */
	public void setStage(long dateline,long birthDate,String stage,long dueDate) {
		this.stageKey=stage;
		// computeStage switches on its fourth argument, which here is the same stage key; every
		// call sends a new request, even for an unchanged stage.
		computeStage(stage, dateline, birthDate, stage,dueDate);
		loadSubject();
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.tv_recipe_more){
			PageTracker.getInstance().logEvent(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_ShoppingGuide_More.toKey() });
			// Only posts a HomeTabThridBean tagged tab_third on the default EventBus; this widget
			// does not switch tabs itself.
			EventBus.getDefault().post(new HomeTabThridBean("tab_third"));
		}else if(id==R.id.rl_recipe_root){
			// Before the first successful load there is no subject, so the tap only shows the
			// network error message.
			if(subject==null){
				MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
			}else{
				PageTracker.getInstance().logEvent(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_ShoppingGuide_Click.toKey() });
				Intent intent = new Intent(this.getContext(), ShowSubjectActivity.class);
				intent.putExtra("subjectId", subject.subjectId);
				MiscUtils.startNewTask(intent);
			}
		}
	}
	
	/**
	 * 根据当前状态计算需要获取的模型
	 */
	public void computeStage(String stage,long dateline,long currentStageDays,String stageIndex,long dueDate){
		// A key outside the three cases keeps the previous subjectModule and modelDate, which are
		// null before any match; a null key throws NullPointerException from the string switch.
		switch(stageIndex){
		case "beiyun":
			subjectModule = "1";
			modelDate = "";
			break;
		case "huaiyun":
			subjectModule = "2";
			// For pregnancy, daysBetween(dueDate, today) is added to dateline: 10 and 100 give
			// modelDate 110.
			modelDate = "" + (CalendarLogic20.daysBetween(dueDate, todayDateline) + dateline);
			break;
		case "chanhou":
			subjectModule = "3";
			// After birth, the caller's birthDate arrives here as currentStageDays and is sent as
			// is.
			modelDate = "" + currentStageDays;
			break;
		}
	}

	/**
	 * 发送HTTP请求，加载数据
	 */
	public void loadSubject() {
		requestParams = new ArrayList<BasicNameValuePair>();
		requestParams = new ArrayList<BasicNameValuePair>();
		requestParams.add(new BasicNameValuePair("module", subjectModule));
		requestParams.add(new BasicNameValuePair("modelDate", modelDate));
		ApiClient.getInstance().requestAsync("topic@subject", "homePage", requestParams, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
					InvocationTargetException {
				// Each response overwrites the same holder, so the last callback to run decides
				// what is shown.
				if(subject==null){
					subject=new ShoppingSubject();
				}
				// getString throws JSONException for a missing key, out of onSuccess; fields
				// already written stay, bindSubject is skipped and stale stays set.
				subject.subjectId=data.getString("id");
				subject.imagePath=data.getString("imagePath");
				subject.title=data.getString("title");
				bindSubject(subject);
				stale=false;
			}	
			
			@Override
			public void onError(JSONObject data, ErrorInfo error) {
				
			}
		});
	}

	/**
	 * 设置界面数据
	 */
	public void bindSubject(ShoppingSubject subject) {
		titleView.setText("" + subject.title);
		if (!TextUtils.isEmpty("bean.image")) {
			// The image is requested at imageWidth by half of it, with the banner drawable as both
			// placeholder and error image.
			String imageUrl = LinkBuilder.buildPageLink(subject.imagePath, imageWidth, imageWidth/2);
			ImageRequestOptions requestOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.comm_icon_pic_groupbanner).error(R.drawable.comm_icon_pic_groupbanner).build();
			GlideImageLoader.load(ApplicationManager.getContext(), imageView, imageUrl, requestOptions, null);
		}
	}
	
	
	/**
	 * Mutable holder, filled field by field in loadSubject and reused across loads.
	 */
	public class ShoppingSubject{
		/** 专题ID*/
		String subjectId;
		/** 专题图片地址*/
		String imagePath;
		/** 专题标题*/
		String title;
	}
}
