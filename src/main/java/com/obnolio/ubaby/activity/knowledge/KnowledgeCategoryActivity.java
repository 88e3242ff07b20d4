/*
 * Builds a tabbed knowledge browser. loadCategories picks a category list from TipLogic based on
 * the stored "ubaby_info_mode" preference and on either the pregnancy week or the baby's age in
 * months. It then creates one KnowLedgeBaseView page and one tab label for each category. The tab
 * view and the pager drive each other through listeners, so selecting either one moves the other,
 * and both start at the position held in the last category's srcId.
 */
package com.obnolio.ubaby.activity.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.dayima.v2.view.scrolltab.ScrollableTabView;
import com.obnolio.dayima.v2.view.scrolltab.TextTabProvider;
import com.obnolio.dayima.v2.view.selfview.NoScrollViewPager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.knowledge.views.KnowLedgeBaseView;
import com.obnolio.ubaby.knowledge.views.PagerViewAdapter;
import com.obnolio.ubaby.logic.PregnancyLogic;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.model.knowledge.KnowledgeCategoryModel;
import com.obnolio.ubaby.utils.BabyDateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KnowledgeCategoryActivity extends Main {

	ScrollableTabView tabView;
	TextTabProvider tabAdapter;
	NoScrollViewPager viewPager;
	PagerAdapter pagerAdapter;
	List<KnowledgeCategoryModel> categories;
	
	String[] categoryNames = null;
	ArrayList<View> pageViews = new ArrayList<View>();
	ScrollableTabView.OnTabSelectedListener tabCallback = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, "知识库");
		setRightButton(R.drawable.topbar_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the search event before the search screen opens.
				PageTracker.getInstance().track(new String[] { getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Tools_Knowledge_Search.toKey() });
				Intent intent = new Intent(KnowledgeCategoryActivity.this, KnowledgeSearchActivity.class);
				startActivity(intent);
			}
		});
		loadCategories();
	}
	
	/**
	 * Called from loadCategories after the category list is chosen; tabView and viewPager stay
	 * null until then.
	 */
	public void initViews(){
		tabView = (ScrollableTabView)findViewById(R.id.knowledge_Tab);
		viewPager = (NoScrollViewPager)findViewById(R.id.knowledge_Pager);
	}
	
	/**
	 * 取得类别列表
	 */
	public void loadCategories(){
		String userInfoMode = PrefsHelper.getString("ubaby_info_mode");
		long todayTime = CalendarLogic20.getTodayDateline();
		TipLogic logic = TipLogic.getInstance();
		if ("huaiyun".equals(userInfoMode)) { //怀孕模式
			long edc = PregnancyLogic.getLatestDateline();
			// Weeks are computed only when the stored dateline is positive and not after today;
			// otherwise the list for (-1, 0) is used.
			if(edc > 0 && edc <= todayTime){
				long week = CalendarLogic20.calculateWeeks(edc, todayTime);
				categories = logic.getCategories(2, week);
			} else {
				categories = logic.getCategories(-1, 0);
			}
		} else if ("chanhou".equals(userInfoMode)) { //产后模式
			Pair<Long, Long> babyInfo = CalendarRangeCache.getCachedRange();
			// Falls back when there is no cached range, or when its second value is not positive
			// or is later than today; otherwise second is used as the birth time.
			if(babyInfo == null || babyInfo.second <= 0 || babyInfo.second > todayTime){
				categories = logic.getCategories(-1, 0);
			} else {
				//由出生时间计算月龄
				int month = calculateAgeInMonths(todayTime, babyInfo.second);
				categories = logic.getCategories(3, month);
			}
		} else {
			categories = logic.getCategories(-1, 0);
		}
		initViews();
		// A null list leaves the tabs and pager without adapters.
		if(categories != null){
			int count = categories.size();
			// The last element is not a tab: its srcId is the index to select, and the tabs come
			// from the first count - 1 elements. For example, 5 entries give 4 tabs, and the fifth
			// entry's srcId picks the starting tab.
			int last = categories.get(count - 1).srcId; //选中项			
			categoryNames = new String[count - 1];
			
			for(int i = 0; i < categoryNames.length; i++){
				categoryNames[i] = categories.get(i).categoryName;
				// Each page is built with its own categoryId, in the same order as the tab names.
				KnowLedgeBaseView kbv = new KnowLedgeBaseView(KnowledgeCategoryActivity.this, null, categories.get(i).categoryId);
				pageViews.add(kbv);
			}
			
			//设置标签
			tabAdapter = new TextTabProvider(categoryNames);
			tabView.setAdapter(tabAdapter, categoryNames.length);
			tabView.setViewPage(last);
			
			//设置内容
			pagerAdapter = new PagerViewAdapter(pageViews);
			viewPager.setAdapter(pagerAdapter);
			//内容切换
			viewPager.setOffscreenPageLimit(categoryNames.length);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// A page change moves the tab highlight, keeping the two in step.
					tabView.selectTab(position);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
				
			});
			
			//标签回调
			tabCallback = new ScrollableTabView.OnTabSelectedListener() {
				
				@Override
				public void onTabSelected(int position) {
					// A tab tap moves the pager and logs the first-category event.
					viewPager.setCurrentItem(position);
					PageTracker.getInstance().track(new String[] { getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Tools_Knowledge_FirstCategory.toKey() });
				}
			};
			
			tabView.setTabCallBack(tabCallback);
			
			// Runs after both listeners are set, so the pager's change reaches the tab view.
			viewPager.setCurrentItem(last);
			
		}
	}
	
	/**
	 * 计算一个时间和另一个时间的月龄
	 * 
	 * @param todayTime 要比较的时间
	 * @param birthday 出生时间
	 * @return 月龄
	 */
	protected int calculateAgeInMonths(long todayTime, long birthday) {
		// Years count as 12 months each and months are added, while days are dropped. For example,
		// yearOfAge 1, monthOfAge 3 and dayOfAge 20 give 15. A null map returns 0, and a missing
		// key throws NullPointerException on unboxing.
		int age = 0;
		Map<String, Integer> ageMap = BabyDateUtils.calcAgeBreakdown(todayTime, birthday);
		if(ageMap != null) {
			int year = ageMap.get("yearOfAge");
			if(year > 0){
				age += (year * 12);
			}
			int month = ageMap.get("monthOfAge");
			if(month > 0){
				age += month;
			}
			int day = ageMap.get("dayOfAge");
			if(day > 0){
				//舍弃
			}
		}
		return age;
	}

}
