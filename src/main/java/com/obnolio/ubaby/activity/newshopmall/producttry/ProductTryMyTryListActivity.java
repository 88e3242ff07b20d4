/*
 * Hosts the user's trial applications in a ViewPager with one MyTryFragment per status tab, linked
 * to a tab strip. Fragments are cached behind soft references and built again by getFragment if
 * the collector clears them. A tab loads its data only the first time it is selected, and tagCache
 * records which tabs have already loaded. The qtype intent extra chooses the tab shown first, and
 * a toolbar button opens the report list activity.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的试用列表 Activity
 *
 */
public class ProductTryMyTryListActivity extends Main implements ScreenAutoTracker{

	private PagerSlidTabStrip tabStrip;
	private ViewPager viewPager;

	/**
	 * Keyed by tab position; a cleared reference makes getFragment build and store a new fragment.
	 */
	private SparseArray<SoftReference<MyTryFragment>> fragmentCache;

	private String[] tabTitles={"全部","待审核","通过","待提交报告","未通过"};
	private String qtype="-1";
	/**
	 * Marks positions that have already been loaded; only whether the entry is empty matters, not
	 * its text.
	 */
	private SparseArray<String> tagCache = new SparseArray<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolbar();
		initViews();
		initPager();
	}
	
	private void initToolbar(){
		setTitleBar(true, "我的试用");
		setRightButton("体验报告", -1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myReport=new Intent(ProductTryMyTryListActivity.this,ProductTryMyReportActivity.class);
			   MiscUtils.startActivity(myReport);
			}
		});
		// Runs before initPager, which needs both the cache and qtype; qtype becomes null when the
		// extra is absent.
		fragmentCache = new SparseArray<>();
		Intent intent=getIntent();
		if(intent!=null){
			qtype=intent.getStringExtra("qtype");
		}
	}
	
	private void initViews(){
		tabStrip = (PagerSlidTabStrip) findViewById(R.id.pst_my_try);
		tabStrip.setTextColor(0xFF666666);
		tabStrip.setDividerPadding(0);
		tabStrip.setDividerWidth(0);
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColor(0xfffafaf0);
		tabStrip.setIndicatorColor(0xff40d9df);
		tabStrip.setIndicatorHeight(4);
		tabStrip.setTextSizeForSP(MiscUtils.sp2px(15.0F));
		tabStrip.setDividerColor(0x00000000);
		viewPager = (ViewPager) findViewById(R.id.vp_my_try);
	}
	
	private void initPager(){
        for(int i = 0; i < tabTitles.length; i++){
        	// After recreation the fragment manager has already restored the pager's fragments
        	// under the adapter's tags, so they are reused instead of new instances.
        	Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
        	// Every position is filled before the adapter is set, so getFragment finds either a
        	// restored fragment or a new one.
        	fragmentCache.put(i, new SoftReference<>(restored instanceof MyTryFragment ? (MyTryFragment) restored : MyTryFragment.newInstance(i)));
        }
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Going through getFragment means the pager and the load calls below use the same
				// fragment instance.
				return getFragment(position);
			}

			@Override
			public int getCount() {
				return tabTitles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return tabTitles[position];
			}
		});

			tabStrip.setViewPager(viewPager);
			tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageSelected(int position) {
                    // Loads a tab only on its first selection and then marks it so later swipes
                    // back do not reload it.
                    if(TextUtils.isEmpty(tagCache.get(position))){
                    	getFragment(position).loadData(position);
                    	tagCache.put(position, "tag-" + position);
					}
                }
				
				@Override
				public void onPageScrollStateChanged(int position) {
					
				}
			});
			// Keeps all five pages attached, so switching tabs does not destroy loaded fragments.
			viewPager.setOffscreenPageLimit(tabTitles.length);

		// Maps the requested status to a tab index, for example qtype "2" opens index 4 and "3"
		// opens index 3. Index 0 is already current, so changing the page would not select it, and
		// it is loaded directly; an unknown or null qtype also lands here.
		if("-1".equals(qtype)){
			getFragment(0).loadData(0);
		}else if("0".equals(qtype)){
			viewPager.setCurrentItem(1);
		}else if("1".equals(qtype)){
			viewPager.setCurrentItem(2);
		}else if("2".equals(qtype)){
			viewPager.setCurrentItem(4);
		}else if("3".equals(qtype)){
			viewPager.setCurrentItem(3);
		}else{
			getFragment(0).loadData(0);
		}

	}
	
	/**
	 * Returns the cached fragment for a position or builds a new one when the reference is missing
	 * or cleared.
	 */
	private MyTryFragment getFragment(int position){
        SoftReference<MyTryFragment> r = fragmentCache.get(position);
        MyTryFragment fragment = null;
        if(r != null){
        	fragment = r.get();
        }
        if(fragment == null){
        	fragment = MyTryFragment.newInstance(position);
        	fragmentCache.put(position, new SoftReference<>(fragment));
        	// A rebuilt fragment has no data yet, so its mark is removed and its next selection
        	// loads it again.
        	if(!TextUtils.isEmpty(tagCache.get(position))){
        		tagCache.remove(position);
			}
        }
        return fragment;
    }


	/* (non-Javadoc)
	 * @see com.sensorsdata.analytics.android.sdk.ScreenAutoTracker#getScreenUrl()
	 */
	@Override
	public String getScreenUrl() {
		return "hym://page/trialProducts/selfTrial";
	}
	/* (non-Javadoc)
	 * @see com.sensorsdata.analytics.android.sdk.ScreenAutoTracker#getTrackProperties()
	 */
	@Override
	public JSONObject getTrackProperties() throws JSONException {
		return null;
	}
	
	 
	 
}
