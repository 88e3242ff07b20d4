/*
 * Presents the search results for one keyword as seven swipeable tabs, each backed by its own
 * child fragment that a FragmentStatePagerAdapter creates on demand. getFragment stores the
 * keyword and the starting tab in the arguments, and onCreate reads them back. initView styles the
 * tab strip, binds it to the ViewPager and moves to the starting tab.
 */
package com.obnolio.ubaby.activity.knowledge.viewprovider;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.dayima.v2.fragments.BaseFragment;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.search.ShoppingSearchDataFragment;
import com.obnolio.ubaby.ximalaya.XimalayaSearchFragment;

public class GlobalSearchFragment extends BaseFragment {
	public static final String CONTENT_STR="searchcontentstrkey";
	public static final String INDEX_STR="indexlabkey";
	/**
	 * Tab labels; the array length is the page count, so the getItem switch must stay aligned with
	 * these positions.
	 */
	private String[] titles={"知识","话题","攻略","商品","工具","用户","音频"};
	private PagerSlidTabStrip pagerSlidTabStrip;
	private ViewPager viewPager;
	private FragmentStatePagerAdapter adapter;
	private String content;
	private int index;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getArguments();
		if(null != bundle){
			content = bundle.getString(CONTENT_STR);
			index=bundle.getInt(INDEX_STR);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.shoppingsearchfragment, container, false);
		pagerSlidTabStrip=(PagerSlidTabStrip)view.findViewById(R.id.pss_search);
		viewPager=(ViewPager)view.findViewById(R.id.vp_search);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		initView();
	}


	private void initView(){
		pagerSlidTabStrip.setShouldExpand(true);
		pagerSlidTabStrip.setTextColor(0xff666666);
		pagerSlidTabStrip.setScrollOffset(30);
		pagerSlidTabStrip.setTabPaddingLeftRight(0);
		pagerSlidTabStrip.setDividerPadding(0);
		pagerSlidTabStrip.setDividerWidth(0);
		pagerSlidTabStrip.setDividerColor(0xfffafaf0);
		pagerSlidTabStrip.setIndicatorColor(0xff40d9df);
		pagerSlidTabStrip.setIndicatorHeight(4);
		pagerSlidTabStrip.setDividerColor(0);
		// The child fragment manager ties the tab fragments to this fragment's lifecycle instead
		// of the activity's.
		adapter=new FragmentStatePagerAdapter(getChildFragmentManager()){
			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public Fragment getItem(int position) {
				Fragment fragment=null;
				// Positions 2 and 3 both use ShoppingSearchDataFragment with the same first
				// argument and differ only by position, while 4, 5 and 6 each have their own
				// fragment. Only positions 0 and 1 reach the default, and GlobalSearchDataFragment
				// maps exactly those two to a type code. The tools event is sent each time page 4
				// is created, which can happen again after the state adapter drops and rebuilds
				// it.
				switch (position){
					case 2:
						fragment=ShoppingSearchDataFragment.newInstance(3,position,content);
						break;
					case 3:
						fragment=ShoppingSearchDataFragment.newInstance(3,position,content);
						break;
					case 4:
						UbabyAnalystics.getInstance().sendEvent(new String[]{getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MainPage_Search_Tools.getTotalEvent()});
						fragment = ToolsDataSearchFragment.getFragment(position, content);
						break;
					case 5:
						fragment=SearchUserDataFragment.getFragment(position,content);
						break;
                    case 6:
						fragment=XimalayaSearchFragment.newInstance(content);
						break;
					default:
						fragment=GlobalSearchDataFragment.getFragment(position,content);
						break;
				}
				return fragment;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		};
		viewPager.setAdapter(adapter);
		pagerSlidTabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(index);
	}

	public static GlobalSearchFragment getFragment(String content,int index){
		GlobalSearchFragment fragment=new GlobalSearchFragment();
		Bundle bundle=new Bundle();
		bundle.putString(CONTENT_STR,content);
		bundle.putInt(INDEX_STR,index);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Returns 0 until onCreateView has assigned viewPager, so callers cannot tell that case apart
	 * from the first tab.
	 */
	public int getCurrentIndex() {
		return viewPager != null ? viewPager.getCurrentItem() : 0;
	}
}
