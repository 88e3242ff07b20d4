/*
 * Shows a run of full-screen guide images in a ViewPager, then moves the user on to the screen
 * that suits their login state and role. onCreate binds the views, reads the image list from the
 * intent or a built-in default, and builds one page per usable entry before saving the guide key
 * through GuidePrefs. Page changes update a single indicator image. enterApp is reached from the
 * button on the page for the last entry or from onPageSelected, and it starts the next activity
 * and finishes this one.
 */
package com.obnolio.ubaby.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.dayima.v2.util.prefs.GuidePrefs;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.core.SelectedRole;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.user.SetUserPostnatalInfo;
import com.obnolio.ubaby.activity.user.SetUserPregnantInfo;
import com.obnolio.ubaby.activity.user.SetUserPreparedInfo;
import com.obnolio.ubaby.logic.BabyInfoLogic;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页Guide Pages
 */
public class GuidePageActivity extends Main  {
	
	/**
	 * Each entry is parsed as an int and used as a background resource id for one page.
	 */
	private String[] imageNames;
	private ViewPager viewPager;
	
	private LinearLayout imageContainer;
	private ArrayList<View> pageViews;
	protected int pageIndex = 0;
	private ArrayList<ImageView> indicatorViews;
	
	/**
	 * Background used for the second indicator view when onPageSelected gets position -1.
	 */
	protected int switchResId = 0;
	/**
	 * Controls whether the indicator backgrounds are updated in readImageList and onPageSelected.
	 */
	protected boolean showIndicator = true;

	RecyclingImageView indicatorIcon;//圆点指示
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize();
		// On API 23 and up, the window draws its own status bar background with dark status bar
		// icons, and the navigation bar is hidden in sticky immersive mode.
		if (Build.VERSION.SDK_INT >= 23) { 
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); 
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//系统状态下字体变黑
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		GuidePrefs.saveGuideActivity(this, "ubaby.guide.v56");
		
	}
	
	/**
	 * bindViews must run first because building the pages uses viewPager and indicatorIcon.
	 */
	private void initialize(){
		bindViews();
		readImageList();
	}
	/**
	 * Builds one page per entry that parses to a positive int; parseIntOr returns 0 for text that
	 * does not parse, so such entries are skipped like values below 1.
	 */
	@SuppressLint("InflateParams") private void buildPages() {
		pageViews = new ArrayList<View>();
		final int imageCount = imageNames.length;
		for(int i=0;i<imageCount;i++)  {						
			int imageResId = 0;
			try{
				imageResId = MiscUtils.parseIntOr(imageNames[i], 0);
				if(imageResId < 1){
					continue;
				}
			}catch(Exception ex){
				continue;
			}
			//创建图片页
			View pageView = MiscUtils.inflateView(R.layout.guide_item);
			View pageIV = pageView.findViewById(R.id.guide_image);
			LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			pageView.setLayoutParams(layoutParams);
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			pageIV.setLayoutParams(contentParams);
			pageIV.setBackgroundResource(imageResId);
			
			TextView imaediatel = (TextView)pageView.findViewById(R.id.immediatelyExperience);
			// The enter button is shown only on the page built from the last entry, and it calls
			// enterApp.
			if (i == imageCount - 1) {
				imaediatel.setVisibility(View.VISIBLE);
				imaediatel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						enterApp();
					}
				});
			} else {
				imaediatel.setVisibility(View.INVISIBLE);
			}
			pageViews.add(pageView);
		}
		// The adapter holds pageViews itself, so page positions follow the order in which the
		// pages were added.
		GuidePageAdapter pagerAdapter = new GuidePageAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {	
			public void onPageScrollStateChanged(int state) {}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			public void onPageSelected(int position) {
				updateIndicator(position);
				// updateIndicator always runs; the rest proceeds only when indicatorViews has
				// items and the position equals its size or is -1, so with three views, position 3
				// calls enterApp.
				if (indicatorViews == null || indicatorViews.size() == 0 || position != indicatorViews.size() && position != -1) {
					return;
				}
				if (position == -1) {
					viewPager.setCurrentItem(position + 1);
					if(showIndicator) {
						indicatorViews.get(1).setBackgroundResource(switchResId);
					}
				} else {
					enterApp();
					if(showIndicator) {
					}
				}
			}
		});
	}


	/**
	 * Chooses the next screen: not logged in goes to LoginAndReg; roles -3, -2 and -1 go to the
	 * matching info setup screens; 1 and 2 go to HomePageActivity; 0 and any other role go to
	 * SelectedRole. Every intent carries login_page_source=launcher, and this activity finishes
	 * after starting it.
	 */
	private void enterApp() {
		Class<?> toActivity = null;
		boolean noLoginFlag = false;
		if (BabyInfoLogic.isNotLoggedIn()){//未登录跳登录
			toActivity = LoginAndReg.class;
		}else {
			switch (BabyInfoLogic.getUserRole()) {
				case -3://已生产，填写出生时间 
					toActivity = SetUserPostnatalInfo.class;
					noLoginFlag = true;
					break;
				case -2://已怀孕，填写预产期
					toActivity = SetUserPregnantInfo.class;
					noLoginFlag = true;
					break;
				case -1://已备孕，填写末次月经
					toActivity = SetUserPreparedInfo.class;
					noLoginFlag = true;
					break;
				case 0:
					toActivity = SelectedRole.class;
					break;
				case 1:
				case 2:
					// Alarm data is refreshed before the home page opens for these two roles.
					AlarmWarningLogic.getInstance().refresh();
					toActivity = HomePageActivity.class;
					break;
				default:
					toActivity = SelectedRole.class;
					break;
			}
		}
		if (toActivity != null) {
			Intent intent = new Intent(this, toActivity);
			intent.putExtra("login_page_source", "launcher");
			// Only the three setup screens also receive the from=launcher extra.
			if (noLoginFlag){
				intent.putExtra("from", "launcher");
			}
			startActivity(intent);
			finish();
		}
	}


	/**
	 * Index 0 and 1 get their own drawables; every other index, including anything past 2, shows
	 * guide_switch_three.
	 */
	public void updateIndicator(int inIndice) {
		if(0 == inIndice){
			indicatorIcon.setBackgroundResource(R.drawable.guide_switch_one);
		}else if (1 == inIndice) {
			indicatorIcon.setBackgroundResource(R.drawable.guide_switch_two);
		}else{
			indicatorIcon.setBackgroundResource(R.drawable.guide_switch_three);
		}
	}
	
	/**
	 * Splits the "Guide_Images_List" extra on "||", so "a||b" gives two entries; a missing or
	 * empty extra uses three built-in entries, a null intent finishes the activity, and any
	 * exception finishes it too.
	 */
	private void readImageList() {
		try{
			Intent intent = getIntent();
			if(intent != null){
				String imageListString = intent.getStringExtra("Guide_Images_List");
				if(TextUtils.isEmpty(imageListString)){
					//字符串分割符号为"\\|\\|"
					imageNames = new String[]{"2130838439","2130838440","2130838441"};
				}else{
					imageNames = imageListString.split("\\|\\|");
				}
			}else{
				finish();
			}
			// A null or empty list leaves the pager without an adapter.
			if(imageNames == null || imageNames.length < 1){
				return;
			}
			buildPages();
			if(showIndicator) {
				indicatorIcon.setBackgroundResource(R.drawable.guide_switch_one);
			}
		}catch(Exception ex){
			finish();
		}
	}
	
	/**
	 * 绑定View
	 */
	private void bindViews() {
		viewPager = (ViewPager) findViewById(R.id.vp_contains);
		imageContainer = (LinearLayout) findViewById(R.id.iv_image);
		indicatorIcon = (RecyclingImageView) findViewById(R.id.bottomIcon);
	}
	
	/**
	 * Serves the prebuilt views: instantiateItem adds the view and returns it as the page key,
	 * isViewFromObject compares by identity, and destroyItem removes the view at that position.
	 */
	public class GuidePageAdapter extends PagerAdapter {  
	    
        //界面列表  
        private List<View> items;
   
        public GuidePageAdapter (List<View> items) {  
        	this.items = items;  
        }  
        @Override  
        public int getCount() {  
        	return items.size();  
        }  
        @Override  
        public boolean isViewFromObject(View view, Object object) {  
        	return view == object;
        }  	
        @Override  
        public int getItemPosition(Object object) {  
        	// The PagerAdapter default returns POSITION_UNCHANGED, so existing pages are never
        	// repositioned or removed after a data change.
        	return super.getItemPosition(object);  
        }
        @Override  
        public void destroyItem(View container, int position, Object object) {  
        	((ViewPager) container).removeView(items.get(position));  
        }  
        @Override  
        public Object instantiateItem(View container, int position) {  
        	((ViewPager)container).addView(items.get(position));
        	return items.get(position);  
        }
        
    }  
}
