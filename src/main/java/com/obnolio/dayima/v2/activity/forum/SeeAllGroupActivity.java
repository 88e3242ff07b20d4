/*
 * Shows six group categories as pages of a swipe-disabled pager that changes only through a column
 * of radio buttons with a moving indicator bar. onCreate reads the starting group id and a
 * from_where flag. It then calls updateActionBarColor, which runs updateStatusBarColor to find the
 * views, inflates one layout per category, wires the adapter and click listeners, and maps the
 * group id to a page index. selectTab marks the chosen button and moves the indicator. On the
 * first visit to each page only, it hands that page's tab view the click flag and tells it to
 * preload. refreshSkin re-themes each tab that was built, then the header, the tab column and the
 * divider.
 */
package com.obnolio.dayima.v2.activity.forum;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.view.forum.CityGroupTab;
import com.obnolio.dayima.v2.view.forum.LifeGroupTab;
import com.obnolio.dayima.v2.view.forum.MyAgeGroupTab;
import com.obnolio.dayima.v2.view.forum.PostnataGroupTab;
import com.obnolio.dayima.v2.view.forum.PregnantGroupTab;
import com.obnolio.dayima.v2.view.forum.PreparedGroupTab;
import com.obnolio.dayima.v2.view.selfview.NoScrollViewPager;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;

public class SeeAllGroupActivity extends Base implements View.OnClickListener {

	/**
	 * Last page index set by a tab click, 0 to 5 in page order. A click on any other view keeps
	 * this value, so the same page is selected again.
	 */
	private int selectedTab;
	private String groupId;
	private NoScrollViewPager groupPager;
	private RadioGroup tabRadioGroup;
	private RadioButton myAgeRadio, pregnantRadio, postnataRadio,
			preparedRadio, lifeRadio, cityRadio;
	private TextView scrollLine;

	private PreparedGroupTab preparedGroupTab;
	private PregnantGroupTab pregnantGroupTab;
	private PostnataGroupTab postnataGroupTab;
	private MyAgeGroupTab myAgeGroupTab;
	private LifeGroupTab lifeGroupTab;
	private CityGroupTab cityGroupTab;

	/**
	 * One flag per page, set after that page's first preload, so each tab view loads at most once
	 * while the activity lives.
	 */
	private boolean preparedLoaded = false;
	private boolean pregnantLoaded = false;
	private boolean postnataLoaded = false;
	private boolean myAgeLoaded = false;
	private boolean lifeLoaded = false;
	private boolean cityLoaded = false;
	
	// 对是否可点击进行标记
	private boolean canClick = true;
	private String fromWhere;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Parsed as an integer later, so it must be a decimal number string. Only 1, 2, 3, 4, 9
		// and 10 choose an opening page.
		groupId = getIntent().getStringExtra("interest_group_groupid");
		fromWhere = getIntent().getStringExtra("from_where");
		// When opened from topic creation, the group tabs are told they cannot be clicked. Every
		// other source keeps the default true.
		if("addTopic".equals(fromWhere)){
			canClick =false;
		}

		// Must run after the intent is read, because it parses groupId and gives the current
		// canClick to the first tab it preloads.
		updateActionBarColor();
	}

	/**
	 * Only sets the title and looks up views. It must run before updateActionBarColor uses the
	 * pager and the buttons.
	 */
	private void updateStatusBarColor() {
		setTitleBarVisible(true);
		setTitle("加入更多小组");

		groupPager = (NoScrollViewPager) this.findViewById(R.id.group_pager);
		tabRadioGroup = (RadioGroup) this.findViewById(R.id.mradioGroup_tab);

		scrollLine = (TextView) this.findViewById(R.id.scroll_line);
		
		myAgeRadio = (RadioButton) this.findViewById(R.id.myage_group_btn);
		pregnantRadio = (RadioButton) this.findViewById(R.id.pregnant_group_btn);
		postnataRadio = (RadioButton) this.findViewById(R.id.postnata_group_btn);
		preparedRadio = (RadioButton) this.findViewById(R.id.prepared_group_btn);
		lifeRadio = (RadioButton) this.findViewById(R.id.life_group_btn);
		cityRadio = (RadioButton) this.findViewById(R.id.city_group_btn);

	}

	@Override
	protected void refreshSkin() {
		super.refreshSkin();
		
		// A tab is refreshed only once it exists. The prepared and city tabs use refreshView, and
		// the others use refreshSkin.
		if (preparedGroupTab != null) {
			preparedGroupTab.refreshView();
		}
		if (pregnantGroupTab != null) {
			pregnantGroupTab.refreshSkin();
		}
		if (postnataGroupTab != null) {
			postnataGroupTab.refreshSkin();
		}
		if (myAgeGroupTab != null) {
			myAgeGroupTab.refreshSkin();
		}
		if (lifeGroupTab != null) {
			lifeGroupTab.refreshSkin();
		}
		if (cityGroupTab != null) {
			cityGroupTab.refreshView();
		}
		
		SkinResolver.applyBackgroundColor(findViewById(R.id.head), SkinResolver.SkinTarget.FORUM_SKIN, "forum_contents_txt");
		SkinResolver.applyBackgroundColor(findViewById(R.id.mradioGroup_tab),
				SkinResolver.SkinTarget.FORUM_SKIN, "forum_contents_txt");
		SkinResolver.applyBackgroundColor(findViewById(R.id.viewline), SkinResolver.SkinTarget.FORUM_SKIN,"forum_divider_gray");
	}

	/**
	 * Field initializers run at construction, so this list exists before onCreate fills it. Its
	 * order fixes the page indices: 0 my age, 1 pregnant, 2 postnata, 3 prepared, 4 life, 5 city.
	 */
	final ArrayList<View> pageViews = new ArrayList<View>();

	private void updateActionBarColor() {
		updateStatusBarColor();

		LayoutInflater inflater = LayoutInflater.from(getContext());

		View myAgeView = inflater.inflate(R.layout.mainforumtab6, null);
		View pregnantGroup = inflater.inflate(R.layout.mainforumtab4, null);
		View postnataGroup = inflater.inflate(R.layout.mainforumtab5, null);
		View preparedGroup = inflater.inflate(R.layout.mainforumtab3, null);
		View lifeGroup = inflater.inflate(R.layout.mainforumtab8, null);
		View cityGroup = inflater.inflate(R.layout.mainforumtab9, null);

		pageViews.add(myAgeView);
		pageViews.add(pregnantGroup);
		pageViews.add(postnataGroup);
		pageViews.add(preparedGroup);
		pageViews.add(lifeGroup);
		pageViews.add(cityGroup);

		// Each page object is the inflated view itself, so instantiateItem returns the view and
		// isViewFromObject compares by identity. destroyItem only detaches the view from the pager
		// and keeps it in pageViews, so a page keeps its state when it is shown again.
		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
				((ViewPager) arg0).removeView(pageViews.get(arg1));
			}

			@Override
			public Object instantiateItem(View arg0, int arg1) {
				((ViewPager) arg0).addView(pageViews.get(arg1));
				return pageViews.get(arg1);
			}
		};

		groupPager.setAdapter(pagerAdapter);
		//禁用ViewPager的滑动效果
		groupPager.setNoScroll(true);
		
		// Each tab view is looked up inside its own inflated page, so these lookups must come
		// after inflation. A null result is covered by the null checks in selectTab and
		// refreshSkin.
		myAgeGroupTab = (MyAgeGroupTab) myAgeView.findViewById(R.id.myAgeGroupTabTab);
		pregnantGroupTab = (PregnantGroupTab) pregnantGroup.findViewById(R.id.pregnantGroupTab);
		postnataGroupTab = (PostnataGroupTab) postnataGroup.findViewById(R.id.postnataGroupTab);
		preparedGroupTab = (PreparedGroupTab) preparedGroup.findViewById(R.id.preparedGroupTab);
		lifeGroupTab = (LifeGroupTab) lifeGroup.findViewById(R.id.myLifeGroupTabTab);
		cityGroupTab = (CityGroupTab) cityGroup.findViewById(R.id.myCityGroupTabTab);
		bindTabClicks();
		// Group ids map to pages as 4 to 0, 2 to 1, 3 to 2, 1 to 3, 9 to 4 and 10 to 5, so groupId
		// "2" opens the pregnant page. Any other number leaves no page selected and nothing
		// preloaded until a button is clicked.
		int page = Integer.parseInt(groupId);
		switch (page) {
		case 1:
			selectTab(3, false);
			break;
		case 2:
			selectTab(1, false);
			break;
		case 3:
			selectTab(2, false);
			break;
		case 4:
			selectTab(0, false);
			break;
		case 9:
			selectTab(4, false);
			break;
		case 10:
			selectTab(5, false);
			break;
		}
	}

	private void bindTabClicks() {
		myAgeRadio.setOnClickListener(this);
		pregnantRadio.setOnClickListener(this);
		postnataRadio.setOnClickListener(this);
		preparedRadio.setOnClickListener(this);
		lifeRadio.setOnClickListener(this);
		cityRadio.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Maps the clicked button to its page index. This order must match both pageViews and the
		// children of the RadioGroup.
		int id = v.getId();
		if (id == R.id.myage_group_btn) {
			selectedTab = 0;
		} else if (id == R.id.pregnant_group_btn) {
			selectedTab = 1;
		} else if (id == R.id.postnata_group_btn) {
			selectedTab = 2;
		} else if (id == R.id.prepared_group_btn) {
			selectedTab = 3;
		} else if (id == R.id.life_group_btn) {
			selectedTab = 4;
		}  else if (id == R.id.city_group_btn) {
			selectedTab = 5;
		}

		selectTab(selectedTab, false);
	}
	/**
	 * 用于标记当前已经选中哪个tab
	 * @param currentIndex 即将选中的tab位置
	 * @param smoothScroll 切换页面时是否平滑滚动
	 */
	private void selectTab(int currentIndex, boolean smoothScroll) {
		// 改变RadioButton的状态
		for (int i = 0; i < tabRadioGroup.getChildCount(); i++) {
			// Selection follows child position in the RadioGroup, so its children must be the six
			// buttons in page order.
			if (i == currentIndex) {
				tabRadioGroup.getChildAt(i).setSelected(true);
			} else {
				tabRadioGroup.getChildAt(i).setSelected(false);
			}
		}
		// The indicator is a 2dp by 50dp bar in a FrameLayout, pushed down through its top margin
		// by 15dp plus 75dp per tab. Index 2 gives 15 + 75 × 2 = 165dp.
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(MiscUtils.dpToPx(2), MiscUtils.dpToPx(50));
		int left = MiscUtils.dpToPx(15)+ MiscUtils.dpToPx(75) * currentIndex;
		fl.setMargins(0,left,0,0);
		scrollLine.setLayoutParams(fl);
		// Every case moves the pager, but the load runs only on the first visit. canClick is
		// handed over and preloading is turned on before the load call, and then the flag is set
		// so a return visit does not reload.
		switch (currentIndex) {
		case 0:
			groupPager.setCurrentItem(currentIndex,smoothScroll); // 设置ViewPager的位置
			if (myAgeGroupTab != null && !myAgeLoaded) {
				myAgeGroupTab.setCanClick(canClick);
				myAgeGroupTab.setPreLoadData(true);
				myAgeGroupTab.preLoad();
				myAgeLoaded = true;
			}
			break;
		case 1:
			groupPager.setCurrentItem(currentIndex,smoothScroll);
			if (pregnantGroupTab != null && !pregnantLoaded) {
				pregnantGroupTab.setCanClick(canClick);
				pregnantGroupTab.setPreLoadData(true);
				pregnantGroupTab.loadPreData();
				pregnantLoaded = true;
			}
			break;
		case 2:
			groupPager.setCurrentItem(currentIndex,smoothScroll);
			if (postnataGroupTab != null && !postnataLoaded) {
				postnataGroupTab.setCanClick(canClick);
				postnataGroupTab.setPreLoadData(true);
				postnataGroupTab.loadPreData();
				postnataLoaded = true;
			}
			break;
		case 3:
			groupPager.setCurrentItem(currentIndex,smoothScroll);
			if (preparedGroupTab != null && !preparedLoaded) {
				preparedGroupTab.setCanClick(canClick);
				preparedGroupTab.setPreLoadData(true);
				// Each tab type has its own load entry point: preLoad, loadPreData, loadPreloaded
				// or loadIfReady.
				preparedGroupTab.loadPreloaded();
				preparedLoaded = true;
			}
			break;
		case 4:
			groupPager.setCurrentItem(currentIndex, smoothScroll);
			if (lifeGroupTab != null && !lifeLoaded) {
				lifeGroupTab.setCanClick(canClick);
				lifeGroupTab.setPreLoadData(true);
				lifeGroupTab.loadIfReady();
				lifeLoaded = true;
			}
			break;
			case 5:
				groupPager.setCurrentItem(currentIndex,smoothScroll);
				if (cityGroupTab != null && !cityLoaded) {
					cityGroupTab.setCanClick(canClick);
					cityGroupTab.setPreLoadData(true);
					cityGroupTab.loadIfReady();
					cityLoaded = true;
				}
				break;
		}
	}
}
