/*
 * Shows one user's topics in four swipeable pages, one per topic type, under a sliding tab strip;
 * the intent extra topicMode picks sent topics or replies. onCreate works out whose topics to show
 * and sets the title, then updateActionBarColor sends the count request (send mode only), builds
 * the pager and tab strip, and skins the type bar. The pages are UserTopicItemView instances held
 * in pageViews, which the adapter serves and refreshSkin re-skins. tabTitles is shared: the count
 * callback writes it and getPageTitle reads it.
 */
package com.obnolio.dayima.v2.activity.topic;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Name：UserTopicListAct
* @Description: 用户主页主题详情(自己和别人)
 */

public class UserTopicListAct extends Base implements ViewPager.OnPageChangeListener{

	private String userId = "";
	private String userName;
	private ViewPager pager;
	/**
	 * Send mode is the default; any other value takes the reply branch in onCreate.
	 */
	private int topicMode = UserTopicItemView.TYPE_SEND;
	private List<Class<? extends ItemProvider>> fragmentClasses = null;
	private TopicPagerAdapter pagerAdapter;
	/**
	 * Holds the four pages in tab order, so pageViews.get(i) must match tabTitles[i].
	 */
	private final ArrayList<View> pageViews = new ArrayList<View>();
	
	/**
	 * The counts stay 0 when the response has no entry for a type, so that tab shows ":0".
	 */
	private int experienceCount = 0;//经验帖
	private int questionCount = 0;//问答贴
	private int normalCount = 0;//普通帖
	private int voteCount = 0;//投票贴
	private PagerSlidTabStrip tabStrip;
	
	private View topicTypeLayout;
	
	private ArrayList<String> titleList = new ArrayList<String>();//tab标题
	
	/**
	 * updateTabTitles overwrites these with "label:count". Keep the order in step with pageViews.
	 */
	private String[] tabTitles = {"经验帖","问答帖","普通帖","投票帖"};
	
	/**
	 * Decides the isAnonymous request value and is passed to every page.
	 */
	private boolean isMyTopic = false;//是否是自己的主题
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userName = getIntent().getStringExtra(UserInfoKeys.userNickKey);
		userId = getIntent().getStringExtra(UserInfoKeys.receiverUidKey);
		//获取发帖的类型
		topicMode = getIntent().getIntExtra("topicMode",UserTopicItemView.TYPE_SEND);
		if(topicMode == UserTopicItemView.TYPE_SEND){
			// trimToNull makes a blank id count as empty, so " " is treated as the current user
			// and replaced by the stored "user_id".
			if(StringUtils.isEmpty(StringUtils.trimToNull(userId))){
				setTitle("我的发帖");
			    userId = PrefsHelper.getString("user_id");
			    isMyTopic = true;
			}else                                           {
				setTitle(userName + "的发帖");
				isMyTopic = false;
			}
			
		}else{
			if(StringUtils.isEmpty(StringUtils.trimToNull(userId))){
				setTitle("我的回帖");
				userId = PrefsHelper.getString("user_id");
				isMyTopic = true;
			}else{
				setTitle(userName + "的回帖");
				isMyTopic = false;
			}
		}
		// These run after userId, isMyTopic and topicMode are set, because loadTopicCounts and
		// initPager read all three.
		updateActionBarColor();
		updateStatusBarColor();
		
	}
	
	private void updateStatusBarColor(){
	}
	
	/**
	 * Sends the count request only in send mode. In reply mode the tabs keep their plain labels.
	 */
	private void updateActionBarColor(){
		if(topicMode == UserTopicItemView.TYPE_SEND){
			loadTopicCounts();
		}
		initPager();
		initTypeBar();
	}
	
	/**
	 * 获取各类帖子的数量
	 */
	private void loadTopicCounts(){
		List<BasicNameValuePair> items=null;
		// isAnonymous is "0" for the user's own topics and "1" for another user's.
		if(isMyTopic){
			items = buildParams(userId,"0");
		}else{
			items = buildParams(userId,"1");
		}
		// The call is asynchronous. onError only logs, so the titles keep their plain labels;
		// onSuccess refreshes them even when result is null.
		ApiClient.getInstance().requestAsync("topic@topic", "topicTypeCount", items, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject result) throws JSONException,
					SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException,
					IllegalAccessException, InvocationTargetException {
				if(result!=null){
					parseTopicCounts(result);
				}
				// Uses tabStrip, which initPager assigns right after this request is sent.
				updateTabTitles();
			}
			
			@Override
			public void onError(JSONObject result, ErrorInfo info) {
				if(info!=null&&StringUtils.isNotEmpty2(info.message)){
					MiscUtils.logMessage(info.message);
				}
			}
		});
	}
	
	/**
	 * Maps each entry's topicTypeId to a counter: 6 question, 7 experience, 8 normal, 11 vote.
	 * Other ids are ignored and a repeated id keeps its last count. A missing key throws
	 * JSONException out of onSuccess.
	 */
	private void parseTopicCounts(JSONObject result) throws JSONException{
		JSONArray array = result.getJSONArray("topicTypeCountList");
		int counts = array.length();
		for (int i = 0; i < counts; i++) {
			JSONObject jObject = array.getJSONObject(i);
			int id = jObject.getInt("topicTypeId");
			switch(id){
				case 6:
					questionCount = jObject.getInt("topicCount");
					break;
				case 7:
					experienceCount = jObject.getInt("topicCount");
					break;
				case 8:
					normalCount = jObject.getInt("topicCount");
					break;
				case 11:
					voteCount = jObject.getInt("topicCount");
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * For example, experienceCount 3 gives tabTitles[0] "经验帖:3". notifyDataSetChanged makes the
	 * strip re-read titles through getPageTitle.
	 */
	private void updateTabTitles(){
		tabTitles[0] = "经验帖" + ":" + experienceCount;
		tabTitles[1] = "问答帖" + ":" + questionCount;
		tabTitles[2] = "普通帖" + ":" + normalCount;
		tabTitles[3] = "投票帖" + ":" + voteCount;
		tabStrip.notifyDataSetChanged();
	}


	/**
	 * Reads params[0] and params[1], so callers must pass at least two values. A null or empty
	 * value leaves its key out of the request.
	 */
	public static List<BasicNameValuePair> buildParams(String... params) {
		List<BasicNameValuePair> qparams = new ArrayList<BasicNameValuePair>();
		if (!TextUtils.isEmpty(params[0]))
			qparams.add(new BasicNameValuePair("uid", params[0]));
		if (!TextUtils.isEmpty(params[1]))
			qparams.add(new BasicNameValuePair("isAnonymous", params[1]));
		return qparams;
	} 
	
	
	
	private void initPager(){
		tabStrip = (PagerSlidTabStrip)findViewById(R.id.pst_tabs);
		pager = (ViewPager) findViewById(R.id.vp_pager);
		// A limit of 4 covers the other three pages, so all pages stay attached once created.
		pager.setOffscreenPageLimit(4);
		pagerAdapter = new TopicPagerAdapter();
		pager.setAdapter(pagerAdapter);

		// These type ids are the same ones parseTopicCounts matches.
		UserTopicItemView normItemView = new UserTopicItemView(
				ApplicationManager.getContext(), 8,userId,topicMode,isMyTopic);
		UserTopicItemView flowItemView = new UserTopicItemView(
				ApplicationManager.getContext(), 7,userId,topicMode,isMyTopic);
		UserTopicItemView questionItemView = new UserTopicItemView(
				ApplicationManager.getContext(), 6,userId,topicMode,isMyTopic);
		UserTopicItemView voteItemView = new UserTopicItemView(
				ApplicationManager.getContext(), 11,userId,topicMode,isMyTopic);

		// Adding types 7, 6, 8 and 11 in this order lines the pages up with the experience,
		// question, normal and vote titles.
		pageViews.add(flowItemView);
		pageViews.add(questionItemView);
		pageViews.add(normItemView);
		pageViews.add(voteItemView);

		pager.setAdapter(pagerAdapter);
		//tabStrip属性设置
		tabStrip.setTextColor(0xFF666666);
		tabStrip.setScrollOffset(30);
		tabStrip.setTabPaddingLeftRight(18);
		tabStrip.setDividerPadding(0);
		tabStrip.setDividerWidth(0);
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColor(0xFFFAFAF0);
		tabStrip.setIndicatorColor(0xFF40D9DF);
		tabStrip.setIndicatorHeight(4);
		// Binds the strip only after the adapter is set and pageViews is filled, because the strip
		// takes its titles and count from the adapter.
		tabStrip.setViewPager(pager);
		tabStrip.setOnPageChangeListener(this);
		//将tabStrip分割线的颜色设为透明
		tabStrip.setDividerColor(Color.TRANSPARENT);
		// Opens on index 2, the normal-topic page (type 8).
		pager.setCurrentItem(2);
	}
	
	private void initTypeBar(){
		topicTypeLayout = findViewById(R.id.ll_topic_type);
		SkinResolver.applyBackgroundColor(topicTypeLayout, SkinResolver.SkinTarget.FORUM_SKIN,"forum_reply_bg");
	}
	
	
	@Override
	protected void refreshSkin() {
		super.refreshSkin();
		if(topicTypeLayout!=null){
			topicTypeLayout.invalidate();
			// A skin change re-applies the background with the "listview_contents_bg" key, not the
			// "forum_reply_bg" key used in initTypeBar.
			SkinResolver.applyBackgroundColor(topicTypeLayout, SkinResolver.SkinTarget.FORUM_SKIN,"listview_contents_bg");
		}
		// The cast holds because initPager adds only UserTopicItemView pages.
		for(int i=0;i<pageViews.size();i++){
			if(pageViews.get(i)!=null){
				UserTopicItemView view = (UserTopicItemView) pageViews.get(i);
				view.refreshSkin();
			}
		}
		
	}

	/**
	 * 滑动页处理
	 */
	class TopicPagerAdapter extends PagerAdapter {
		public TopicPagerAdapter() {
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view, as instantiateItem returns.
			return (view == object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// position runs 0–3, within tabTitles' four entries.
			return tabTitles[position];
		}

		/**
		 * Removes the view from the pager but keeps it in pageViews, so instantiateItem can add
		 * the same instance again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}
	}

	/**
	 * The page-change callbacks are registered on the strip but do nothing.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
	}
	
	
	
	 
}
