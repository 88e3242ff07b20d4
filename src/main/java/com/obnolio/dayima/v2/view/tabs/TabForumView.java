/*
 * Builds the community home screen: a scrollable text tab strip above a nine-page pager holding
 * hot topics, followed people and my groups, then six channel pages. onFinishInflate drives setup
 * in a fixed order: look up child views, build the tab labels and pick channel ids by user mode,
 * wire clicks, then create the pages, whose channel pages depend on those ids. Tab taps and pager
 * swipes both end in selectTab, which records the current index, moves the pager, starts loading
 * the chosen page and sets the circle id later passed to the post screen. The host forwards
 * activity results through handleActivityResult so the current channel page can apply an order and
 * type filter.
 */
package com.obnolio.dayima.v2.view.tabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.utils.StatusBarUtil;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.forum.LoginLauncher;
import com.obnolio.dayima.v2.activity.topic.CheckTopicLabelAct;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.activity.video.CircleRecordVideoActivity;
import com.obnolio.dayima.v2.view.forum.FriendsGroupTab;
import com.obnolio.dayima.v2.view.forum.HotTopicTab;
import com.obnolio.dayima.v2.view.forum.MyGroupTab;
import com.obnolio.dayima.v2.view.forum.index.ChannelFactory;
import com.obnolio.dayima.v2.view.scrolltab.ScrollableTabView;
import com.obnolio.dayima.v2.view.scrolltab.TextTabProvider;
import com.obnolio.dayima.v2.view.selfview.NoScrollViewPager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 首页社区界面
 */

@SuppressLint("InflateParams")
public class TabForumView extends LinearLayout implements View.OnClickListener {
	/**
	 * Kept from the constructor; setupViewPager uses it to get the inflater for the first three
	 * pages.
	 */
	private Context context;
	private NoScrollViewPager viewPager;
	private View searchBar;
	private TextView discoveryButton;
	private ScrollableTabView scrollableTabView;
	private TextTabProvider tabAdapter;
	/**
	 * Pages in pager order: 0 hot topics, 1 followed people, 2 my groups, 3 to 8 the channel
	 * pages; TabPagerAdapter reads this list by position.
	 */
	final ArrayList<View> pageViews = new ArrayList<View>();
	private MyGroupTab myGroupTab;//我的小组Tab
	private HotTopicTab hotTopicTab;//热点话题Tab
	private FriendsGroupTab friendsGroupTab;//关注人Tab
	/**
	 * Set after the page's first load has run in selectTab, so later visits to the tab do not load
	 * it again.
	 */
	private boolean myGroupLoaded = false; //我的小组Tab是否加载过
	private boolean friendsGroupLoaded = false;//关注人Tab是否加载过
	private ChannelFactory firstChannelFactory;//第一个频道控制器
	private ChannelFactory secondChannelFactory;
	private ChannelFactory thirdChannelFactory;
	private ChannelFactory fourthChannelFactory;
	private ChannelFactory fifthChannelFactory;
	private ChannelFactory sixthChannelFactory;
	/**
	 * Index of the last page passed to selectTab; tab taps compare against it to tell a re-tap
	 * from a switch, and handleActivityResult uses it to pick the channel page.
	 */
	private int currentTab=0;
	/**
	 * Entry i is the channel id of the page at pager index 3 + i; setupTabs may replace the whole
	 * array by user mode before the factories are built.
	 */
	private String[] channelIds = {"4","1","2","3","9","10"};
	/**
	 * Channel id of the selected channel page, or empty on the first three pages; sent as the
	 * topic_circle extra when opening the post screen.
	 */
	private String topicCircle="";
	private boolean initialized = false;
	private ScrollableTabView.OnTabSelectedListener tabCallback;
	public TabForumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (isInEditMode()) {			
			return;
		}
	}
	public TabForumView(Context context) {
		this(context,null);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The day string uses the default-locale date format, so the forum entry event is tracked
		// at most once per distinct day string, with the last one kept in preferences.
		String today = getTodayDateline()+"";
		String time_stamp = PrefsHelper.getString("key_update_statistics_stamp");
		if (time_stamp==null || !today.equals(time_stamp)) {
			PageTracker.getInstance().track(new String[]{"Event_Forum_Page",PageTracker.TrackEvent.GET_INTO_FORUM.toKey()});
			PrefsHelper.putValue("key_update_statistics_stamp", today);
		}
		setupViewPager();
		// On API 23 and later, top padding equal to the status bar height keeps the content below
		// the bar.
		if (Build.VERSION.SDK_INT >= 23) {
			this.setPadding(0, StatusBarUtil.getStatusBarHeight(this.getContext()), 0, 0);
		}
	}
	
	/**
	 * Returns today's date without the time, in the default locale's default date style.
	 */
	private String getTodayDateline(){
		Date today = new Date();
		DateFormat now = DateFormat.getDateInstance();
		return now.format(today);
	}
	
	private void initViews() {
		viewPager = (NoScrollViewPager) findViewById(R.id.tabpager);
		searchBar = findViewById(R.id.tab_bar_search);
		discoveryButton = (TextView) findViewById(R.id.discovery_btn);
		scrollableTabView = (ScrollableTabView)findViewById(R.id.scrollabletabview);
		// This image button gets its click listener here rather than in bindClickListeners;
		// onClick opens the video recording screen for it.
		ImageView expressImage = (ImageView)findViewById(R.id.right_btn);
		expressImage.setOnClickListener(this);
		// Loads the packaged drawable through Glide as a circular image.
		GlideImageLoader.loadCircle(expressImage,"android.resource://com.obnolio.ubaby/drawable/community_create_expression_btn",GlideImageLoader.defaultOptions,null);
	}
	/**
	 * Must run after initViews, which looks up both views used here.
	 */
	private void bindClickListeners(){
		discoveryButton.setOnClickListener(this);
		searchBar.setOnClickListener(this);
	}
	private void setupTabs() {
		// tabType gives the tab index for each circle label in order: 同龄圈, 备孕圈, 怀孕圈, 产后圈, 生活圈,
		// 同城圈. The default puts them at 3 to 8 in that order; for mode 1, {7,3,6,8,4,5} puts 备孕圈
		// at tab 3 and 同龄圈 at tab 7.
		int tabType[] = new int[]{3, 4, 5, 6, 7, 8};
		// Nine labels: three fixed tabs at 0 to 2 plus six circle tabs; every index gets filled
		// because each tabType array is a permutation of 3 to 8.
		String[] tabNames = new String[9];
		tabNames[0] = "热门";
		tabNames[1] = "关注人";
		tabNames[2] = "我的小组";
		// Modes other than 1, 2 and 3, including null, keep the default order and channel ids.
		String ubbayMode = PostUtil.getUbabyMode();
		if ("1".equals(ubbayMode)) {
			tabType = new int[]{7, 3, 6, 8, 4, 5};
			channelIds = new String[]{"1", "9", "10","2","4","3"};
		} else if ("2".equals(ubbayMode)) {
			tabType = new int[]{3, 8, 4, 7, 5, 6};
			channelIds = new String[]{"4", "2", "9","10","3","1"};
		} else if ("3".equals(ubbayMode)) {
			tabType = new int[]{3, 8, 7, 4, 5, 6};
			channelIds = new String[]{"4", "3", "9","10","2","1"};
		}
		tabNames[tabType[0]] = "同龄圈";
		tabNames[tabType[1]] = "备孕圈";
		tabNames[tabType[2]] = "怀孕圈";
		tabNames[tabType[3]] = "产后圈";
		tabNames[tabType[4]] = "生活圈";
		tabNames[tabType[5]] = "同城圈";
		tabAdapter = new TextTabProvider(tabNames);
		scrollableTabView.setAdapter(tabAdapter, tabNames.length);
		scrollableTabView.setViewPage(0);
		
		tabCallback = new ScrollableTabView.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int currentIndex) {
				// Same analytics as the pager listener, for the followed-people tab (1) and tab 3.
				if(1 == currentIndex){
					PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),PageTracker.TrackEvent.Topic_Topic_FollowTopicList.toKey()});
				}else if(3 == currentIndex){
					PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),PageTracker.TrackEvent.Topic_Topic_SameAgeTopicList.toKey()});
				}
				// Re-tapping the current tab passes isCurrent true, which makes a channel page
				// refresh instead of switching; the pager moves without smooth scrolling.
				selectTab(currentIndex, false,currentIndex == currentTab);
			}
		};
		scrollableTabView.setTabCallBack(tabCallback);
	}
	/**
	 * Order matters: setupTabs may replace channelIds, so it must run before the channel factories
	 * below are constructed.
	 */
	private void setupViewPager() {
		initViews();
		setupTabs();
		bindClickListeners();
		LayoutInflater inflater=LayoutInflater.from(context);
		View hotTopicView = inflater.inflate(R.layout.mainforumtab1, null);//热点话题
		View myGroupView = inflater.inflate(R.layout.mainforumtab2, null);//我的小组
		View friendsGroupView = inflater.inflate(R.layout.mainforumtab7, null);//关注人
		pageViews.add(hotTopicView);
		pageViews.add(friendsGroupView);//关注人
		pageViews.add(myGroupView);
		//6个频道页面
		this.firstChannelFactory = new ChannelFactory(getContext(),channelIds[0]);
		this.secondChannelFactory = new ChannelFactory(getContext(),channelIds[1]);
		this.thirdChannelFactory = new ChannelFactory(getContext(),channelIds[2]);
		this.fourthChannelFactory = new ChannelFactory(getContext(),channelIds[3]);
		this.fifthChannelFactory = new ChannelFactory(getContext(),channelIds[4]);
		this.sixthChannelFactory = new ChannelFactory(getContext(),channelIds[5]);
		pageViews.add(this.firstChannelFactory);
		pageViews.add(secondChannelFactory);
		pageViews.add(thirdChannelFactory);
		pageViews.add(fourthChannelFactory);
		pageViews.add(fifthChannelFactory);
		pageViews.add(sixthChannelFactory);
		TabPagerAdapter pagerAdapter = new TabPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		// Keeps up to six pages on each side of the current one instantiated; from page 0 that is
		// pages 0 to 6.
		viewPager.setOffscreenPageLimit(6);
		viewPager.setOnPageChangeListener(new TabPageChangeListener());
		// The tab widgets are found inside the inflated page layouts so selectTab and
		// refreshHotTopics can drive their loading.
		this.hotTopicTab = (HotTopicTab)hotTopicView.findViewById(R.id.mygrouptab1);
		this.myGroupTab = (MyGroupTab)myGroupView.findViewById(R.id.myGroupTab2);
		this.friendsGroupTab = (FriendsGroupTab)friendsGroupView.findViewById(R.id.friendsGroupTab);
	}
	/**
	 * Keeps the tab strip in step with swipes and routes each selected page through selectTab with
	 * smooth scrolling and isCurrent false, so a swiped-to channel page calls startLoad.
	 */
	public class TabPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {}
		@Override
		public void onPageSelected(int position) {
			scrollableTabView.selectTab(position);
			if(1 == position){
				PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),PageTracker.TrackEvent.Topic_Topic_FollowTopicList.toKey()});
			}else if(3 == position){
				PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),PageTracker.TrackEvent.Topic_Topic_SameAgeTopicList.toKey()});
			}
			selectTab(position,true,false);
		};
	}
	/**
	 * onPageScrolled is the smooth-scroll flag for setCurrentItem. For pages 3 to 8, isCurrent
	 * true only refreshes that channel and leaves the pager and topicCircle as they are; otherwise
	 * the page is shown, topicCircle becomes its channel id and startLoad runs. Indexes outside 0
	 * to 8 only update currentTab.
	 */
	private void selectTab(int position,boolean onPageScrolled,boolean isCurrent){
		// Updated before the switch, so callers must compute isCurrent beforehand, as the tab
		// callback does.
		currentTab = position;
		switch (position) {
		case 0:
			topicCircle="";
			viewPager.setCurrentItem(0, onPageScrolled);
			break;
		case 1:
			topicCircle="";
			viewPager.setCurrentItem(1, onPageScrolled);
			// First visit only: turn preloading on and load the followed-people list; the flag
			// stops repeat loads.
			if(null!=friendsGroupTab && true!=friendsGroupLoaded){
				friendsGroupTab.setPreLoadData(true);
				friendsGroupTab.loadData();
				friendsGroupLoaded = true;
			}
			break;
		case 2:
			topicCircle="";
			viewPager.setCurrentItem(2, onPageScrolled);
			// Likewise loads my groups once, through loadIfPreloaded after turning preloading on.
			if(null!=myGroupTab && true!=myGroupLoaded){
				myGroupTab.setPreLoadData(true);
				myGroupTab.loadIfPreloaded();
				myGroupLoaded = true;
			}
			break;
		case 3:
			if(isCurrent){
				if(null!=firstChannelFactory){
					firstChannelFactory.refresh();
				}
			}else{
				topicCircle = channelIds[0];
				viewPager.setCurrentItem(3, onPageScrolled);
				if(null!=firstChannelFactory){
					firstChannelFactory.startLoad();
				}
			}
			break;
		case 4:
			if(isCurrent){
				if(null!=secondChannelFactory){
					secondChannelFactory.refresh();
				}
			}else{
				topicCircle = channelIds[1];
				viewPager.setCurrentItem(4, onPageScrolled);
				if(null!=secondChannelFactory){
					secondChannelFactory.startLoad();
				}
			}
			break;
		case 5:
			if(isCurrent){
				if(null!=thirdChannelFactory){
					thirdChannelFactory.refresh();
				}
			}else{
				topicCircle = channelIds[2];
				viewPager.setCurrentItem(5, onPageScrolled);
				if(null!=thirdChannelFactory){
					thirdChannelFactory.startLoad();
				}
			}
			break;
		case 6:
			if(isCurrent){
				if(null!=fourthChannelFactory){
					fourthChannelFactory.refresh();
				}
			}else{
				topicCircle = channelIds[3];
				viewPager.setCurrentItem(6, onPageScrolled);
				if(null!=fourthChannelFactory){
					fourthChannelFactory.startLoad();
				}
			}
			break;
		case 7:
			if(isCurrent){
				if(null!=fifthChannelFactory){
					fifthChannelFactory.refresh();
				}
			}else{
				topicCircle = channelIds[4];
				viewPager.setCurrentItem(7, onPageScrolled);
				if(null!=fifthChannelFactory){
					fifthChannelFactory.startLoad();
				}
			}
			break;
		case 8:
			if(isCurrent){
				if(null!=sixthChannelFactory){
					sixthChannelFactory.refresh();
				}
			}else{
				topicCircle = channelIds[5];
				viewPager.setCurrentItem(8, onPageScrolled);
				if(null!=sixthChannelFactory){
					sixthChannelFactory.startLoad();
				}
			}
			break;
		}
	}
	/**
	 * Hands out pages from the prebuilt list by position; pages stay attached to the pager because
	 * destroyItem does nothing.
	 */
	private class TabPagerAdapter extends PagerAdapter{
		/**
		 * Position to page already added to the pager; a page is added only on its first
		 * instantiation, since adding a view that already has a parent throws.
		 */
		private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
		private List<View> views;
		public TabPagerAdapter(List<View> views) {
			this.views = views;
		}
		@Override
		public int getCount() {
			return (null == views ? 0 : views.size());
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is the match.
			return arg0 == arg1;
		}
		@Override
		public int getItemPosition(Object object) {
			// The default reports every page as unchanged in position, so a data-set change does
			// not recreate pages.
			return super.getItemPosition(object);
		}
		@Override
		public void destroyItem(View view, int arg1, Object arg2) {
		}
		@Override
		public Object instantiateItem(View view, int arg1) {
			View page;
			// Cached positions skip addView because the page is still a child of the pager.
			if(viewCache.containsKey(arg1)){
				page = viewCache.get(arg1);
			}else{
				page=views.get(arg1);
				viewCache.put(arg1, page);
				((ViewPager) view).addView(page);
			}
			return page;
		}
	}
	/**
	 * Acts only while a channel page (3 to 8) is current and data arrives with result code 870;
	 * then the selectedOrder and selectedType extras become that page's topic filter. The request
	 * code is not checked.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if(currentTab <= 2){
			return;
		}
		if(currentTab<9){
			if(null!=data && 870 == resultCode){
				String postTypeId = data.getStringExtra("selectedType");
				String postOrder = data.getStringExtra("selectedOrder");
				switch (currentTab) {
				case 3:
					firstChannelFactory.setTopicFilter(postOrder,postTypeId);
					break;
				case 4:
					secondChannelFactory.setTopicFilter(postOrder,postTypeId);
					break;
				case 5:
					thirdChannelFactory.setTopicFilter(postOrder,postTypeId);
					break;
				case 6:
					fourthChannelFactory.setTopicFilter(postOrder,postTypeId);
					break;
				case 7:
					fifthChannelFactory.setTopicFilter(postOrder,postTypeId);
					break;
				case 8:
					sixthChannelFactory.setTopicFilter(postOrder,postTypeId);
					break;
				default:
					break;
				}
			}
		}
	}
	/**
	 * Requires the context to be an Activity, or the cast fails; returns the default display's
	 * width in pixels.
	 */
	protected int getScreenWidth() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}
	/**
	 * Does nothing until setupViewPager has found the hot-topic tab.
	 */
	public void refreshHotTopics(){
		if(null != hotTopicTab){
			hotTopicTab.refresh();
		}
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Opens the search screen through an implicit intent by action name, with categoryIndex 1.
		if(id == R.id.tab_bar_search){
			Intent intent=new Intent();
			intent.setAction("com.obnolio.ubaby.activity.knowledg.KnowledgeSearchActivity");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("categoryIndex", 1);
			MiscUtils.startNewTask(intent);
		}else if(id == R.id.discovery_btn){
			// Posting needs a nickname; without one the login screen opens instead.
			if(PostUtil.isNickEmpty()){
				LoginLauncher.openLogin();
			}else{
				//发表话题圈
				PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),PageTracker.TrackEvent.Topic_Topic_Post.toKey()});
				Intent intent=new Intent(getContext(),CheckTopicLabelAct.class);
				// Empty on the first three tabs, otherwise the current channel page's id.
				intent.putExtra("topic_circle", topicCircle);
				MiscUtils.startNewTask(intent);
			}
		}else if(id == R.id.right_btn){
			MiscUtils.startNewTask(new Intent(getContext(), CircleRecordVideoActivity.class));
		}
	}
}
