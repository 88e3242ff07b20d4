/*
 * Hosts a shopping tab: a ViewPager of product categories under a sliding tab strip, with a fixed
 * featured page first and server categories after it. onLazyLoad reads the saved info mode, builds
 * the featured tab, requests the category list and prepares a popup grid. A successful reply
 * rewrites tabTitles and tabItems, then refreshTabs rebuilds the fragments to match; a failure can
 * enable pull-to-refresh to retry. tabTitles, tabItems and fragments stay index-aligned, and
 * loadedPages records which tabs were already handed their category id, so each loads once until a
 * rebuild. The popup grid shows the same titles and jumps the pager to any tab.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.controller.utils.StatusBarUtil;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.activity.knowledge.KnowledgeSearchActivity;
import com.obnolio.ubaby.views.tabs.shopping.HotGoodsFragment;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingGridAdapter;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingHttpResult;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingPagerAdapter;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingTabBaseFragment;
import com.obnolio.ubaby.ximalaya.BaseFragment;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物Tab
 */
public class ShoppingTabFragment extends BaseFragment implements View.OnClickListener {
	private PagerSlidTabStrip tabStrip;
	private ViewPager viewPager;
	private LinearLayout allKindLayout;
	private GridView gridView;
	private View popupMaskView,topView,headerLineView,toolbarLayout;
    private ImageView addButton;
    private PopupWindow popupWindow;
    private ShoppingGridAdapter popupAdapter;
    private TextView backgroundView;
    /**
     * Index of the visible tab, set by both page listeners and reset to 0 on an adapter rebuild;
     * read by showPopup, reloadFirstTab and setUserVisibleHint.
     */
    private int currentPosition;
	/**
	 * Set when the category request fails, so onInfoModeChanged retries even when the mode is
	 * unchanged.
	 */
	private boolean loadFailed=false;
    /**
     * Tab indexes whose fragment has already received setFirstTypeId from a selection; cleared
     * when refreshTabs replaces the fragments.
     */
    private Set<Integer> loadedPages=new HashSet<>();
	/**
	 * Index 0 is the featured entry with no id; entries from index 1 carry the server id in
	 * message and the name in detail.
	 */
	private List<ShoppingHttpResult> tabItems = new ArrayList<ShoppingHttpResult>();

	//分类数据存贮
	private ArrayList<String> tabTitles = new ArrayList<>();

	//顶部分类根布局 公共的title
	private View topTitleView,topicTypeLayout;
	//标记需要重新请求分类数据
	private boolean needsRefresh = false;
	
	//PagerAdapter中的fragment集合
	public List<ShoppingTabBaseFragment> fragments = new ArrayList<>();
	//分类的ViewPager适配器
	private ShoppingPagerAdapter pagerAdapter;
	//第一个tab 即精选
	private HotGoodsFragment firstFragment;
    private SwipeRefreshLayout refreshLayout;
    //当前的ubaby_info_mode
    private String infoMode;
    
    /**
	 * 设置第二次需要刷新 
	 */
	public  void markNeedRefresh() {
		needsRefresh = true;
	}
	
	/**
	 * The first setUserVisibleHint call is never forwarded; later calls reach the featured
	 * fragment only while it is the current page.
	 */
	private boolean firstVisibility = true;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		//viewpager 的第一次初始化
		if(!firstVisibility && firstFragment != null && currentPosition == 0) {
			firstFragment.setUserVisibleHint(isVisibleToUser);
		}
		
		firstVisibility = false;
	}
	
	@Override
	public void onTimeUpdate(long time) {

	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
	    super.onViewCreated(view,savedInstanceState);
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// This local shadows the topView field, which initViews fills with the view_top child
		// instead.
		final View topView = inflater.inflate(R.layout.tab_shopping_assistantview_fragment1, container, false);
		initViews(topView);
		// On API 23 and later the root is padded by the status bar height so its content starts
		// below the bar.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			topView.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()),0,0);
		}
		return topView;
	}


    @Override
	protected void onLazyLoad() {
		// Kept so onInfoModeChanged can tell whether the mode changed since this load.
		infoMode = PrefsHelper.getString("ubaby_info_mode");
		// setupTabs must place the featured entry at index 0 before any reply, because
		// parseTopicTypes keeps index 0 and refreshTabs adds fragments from index 1 on.
		setupTabs();
		requestTopicTypes(false);
		setupPopupWindow();
    }

    private void initViews(View v) {
		topTitleView=v.findViewById(R.id.topTitleView);
        addButton=(ImageView) v.findViewById(R.id.iv_add_pupwindow);
		allKindLayout=(LinearLayout) v.findViewById(R.id.ll_all_kind);
		popupMaskView=v.findViewById(R.id.fl_popup_fc);
        topView=v.findViewById(R.id.view_top);
        headerLineView=v.findViewById(R.id.headerLineView);
		toolbarLayout=v.findViewById(R.id.toolbar_layout);
		topicTypeLayout=v.findViewById(R.id.ll_topic_type);

        tabStrip=(PagerSlidTabStrip) v.findViewById(R.id.pst_tabs);
		viewPager=(ViewPager) v.findViewById(R.id.goodsviewPager);
		// The later setDividerColor(0) overrides this first divider color.
		tabStrip.setTextColor(0xff666666);
		tabStrip.setScrollOffset(30);
		tabStrip.setTabPaddingLeftRight(30);
		tabStrip.setDividerPadding(0);
		tabStrip.setDividerWidth(0);
		tabStrip.setShouldExpand(false);
		tabStrip.setDividerColor(0xfffafaf0);
		tabStrip.setIndicatorColor(0xff40d9df);
		tabStrip.setIndicatorHeight(4);
		tabStrip.setTextSizeForSP(MiscUtils.spToPx(15));
		tabStrip.setDividerColor(0);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
				currentPosition=position;
				// Only the first selection of a tab sends the tracking event and hands its
				// fragment the id stored in message; selecting tab 2 twice gives one
				// setFirstTypeId, and later visits just update currentPosition.
				if(!loadedPages.contains(position)){
				    loadedPages.add(position);
				    //加载数据
                    String requestType=tabItems.get(position).message;
					HashMap<String, Object> map = new HashMap<>();
					map.put("element_name",tabItems.get(position).detail);
					SensorsTracker.getInstance().track(map,"ClickTab");
					fragments.get(position).setFirstTypeId(requestType);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeColors(0xff3cd3db);
        // Pull-to-refresh stays off until a failed request turns it on through enableRefresh.
        refreshLayout.setEnabled(false);

        v.findViewById(R.id.shopping_title_root).setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

	private void setupTabs() {
		//第一个是精选
		tabTitles.add("精选");
		ShoppingHttpResult item = new ShoppingHttpResult();
		item.detail="精选";
		tabItems.add(item);

		firstFragment = HotGoodsFragment.newInstance();
		fragments.add(firstFragment);
		pagerAdapter = null;
		pagerAdapter = new ShoppingPagerAdapter(getChildFragmentManager(), fragments,tabTitles);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		// Sets currentPosition alongside the strip's own listener, which also sets it.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition=position;
			}
		});

		viewPager.setCurrentItem(0);
		// The featured tab is always loaded with id "0", here and wherever it is refreshed.
		firstFragment.setFirstTypeId("0");
	}



    /**
     * needs is true when the info mode changed. Example: a first reply with 5 categories finds 1
     * fragment, so rebuilt is false; the loop adds fragments for indexes 1 to 5 and, unless needs
     * is set, the existing adapter is only notified. A later reply finds 6 fragments, discards
     * them all and starts again from a new featured fragment.
     */
    private void refreshTabs(boolean needs) {
        boolean rebuilt = fragments.size() > 1;
        if (rebuilt) {
            fragments.clear();
            loadedPages.clear();
            tabStrip.notifyDataSetChanged();
            firstFragment = null;
            firstFragment = HotGoodsFragment.newInstance();
            fragments.add(firstFragment);
        }
        int size = tabTitles.size();
        // Starts at 1 because index 0 is the featured fragment, so the fragment count ends equal
        // to the title count.
        for (int i = 1; i < size; i++) {
            // Fully qualified because this category fragment shares its simple name with the
            // enclosing class.
            fragments.add(com.obnolio.ubaby.views.tabs.shopping.ShoppingTabFragment.newInstance());
        }

        // True means the info mode changed, and a rebuild replaces every fragment; either way a new
        // adapter replaces the old one and the pager goes back to the featured tab. Otherwise only
        // the existing adapter and strip are told that the lists grew.
        if (needs || rebuilt) {
            pagerAdapter = null;
            pagerAdapter = new ShoppingPagerAdapter(getChildFragmentManager(), fragments,tabTitles);
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
			viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					currentPosition=position;
				}
			});
            viewPager.setCurrentItem(0);
			firstFragment.setFirstTypeId("0");
			currentPosition=0;
        } else {
            pagerAdapter.notifyDataSetChanged();
            tabStrip.notifyDataSetChanged();
        }
        // Keeps every tab's fragment alive off screen, so swiping back does not recreate a loaded
        // category.
        viewPager.setOffscreenPageLimit(size);
    }

    private void requestTopicTypes(final boolean needs) {
		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
        parameters.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
		// The module parameter comes from PostUtil's current mode, so the category list depends on
		// it.
		ApiClient.getInstance().requestAsync("topic@indexSubjectNew", "getFirstTypeList", parameters, new JsonCallback() {
			@Override
			public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, java.lang.InstantiationException, IllegalAccessException, InvocationTargetException {
				// A null reply leaves tabs and loadFailed as they were; either way the refresh
				// layout is disabled and its spinner stopped.
				if (jsonObject!=null) {
					parseTopicTypes(jsonObject);
					refreshTabs(needs);
					loadFailed=false;
				}
                refreshLayout.setEnabled(false);
                stopRefreshing();
			}

			@Override
			public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
				loadFailed=true;
                // Retry by pull is offered only while needsRefresh is false, for example not after
                // markNeedRefresh set it.
                if (needsRefresh==false) {
                    enableRefresh();
                }
                stopRefreshing();
                if (errorInfo!=null&&!TextUtils.isEmpty(errorInfo.message)) {
                    MiscUtils.logMessage(errorInfo.message);
                }
			}
		});
    }

    /**
     * Each call installs a new listener that re-requests categories with needs false and reloads
     * the featured tab with id "0".
     */
    private void enableRefresh() {
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestTopicTypes(false);
                if (firstFragment!=null) {
                    firstFragment.setFirstTypeId("0");
                }
            }
        });
    }

    private void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
	/**
	 * 解析第一大类的数据
	 * @param jsonObject
	 */

	private void parseTopicTypes(JSONObject jsonObject) {
		try {
			// If data is absent or not an array this throws before any trimming, so the tabs keep
			// their previous contents while refreshTabs still runs.
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			int len = jsonArray.length();
			int size = tabItems.size();
			if(size>1) {
				tabItems.subList(1, size).clear();
			}
			if(tabTitles.size()>1){
				tabTitles.subList(1, size).clear();
			}

			if (len > 0) {
				for (int i = 0; i < len; i++) {
					ShoppingHttpResult item = new ShoppingHttpResult();
					JSONObject obj = jsonArray.optJSONObject(i);
					String id = obj.optString("id");
					item.message = id;
					String name = obj.optString("name");
					item.detail = name;
					tabTitles.add(name);
					tabItems.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(R.id.shopping_title_root==id){
			// Records the tracking event before opening the search screen in a new task at
			// category index 3.
			PageTracker.getInstance().onEvent(new String[]{getContext().getClass().getSimpleName(),PageTracker.TrackEvent.Tools_ShoppingGuide_Search.toKey()});
            Intent mIntent = new Intent();
            mIntent.setClass(getContext(), KnowledgeSearchActivity.class);
            mIntent.putExtra("categoryIndex", 3);
            MiscUtils.startNewTask(mIntent);
		}else if(R.id.iv_add_pupwindow==id){
            // popupWindow exists only after onLazyLoad has run setupPopupWindow; the add button
            // toggles it.
            if(popupWindow.isShowing()){
                popupWindow.dismiss();
            }else{
                showPopup();
            }
		}
	}

	/**
	 * Runs its body once, guarded by popupAdapter being null, building the grid over tabTitles and
	 * the popup that holds it.
	 */
	private void setupPopupWindow() {
		if(popupAdapter==null){
			View root= MiscUtils.inflateView(R.layout.shopping_popup_window);
			gridView=(GridView) root.findViewById(R.id.grid_View);
			backgroundView=(TextView) root.findViewById(R.id.tv_background);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			popupAdapter=new ShoppingGridAdapter(tabTitles);
			gridView.setAdapter(popupAdapter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Grid positions match pager positions because both show tabTitles; an
					// unloaded tab gets its id here as on a swipe, but without the tracking event.
					tabStrip.selectTab(position);
					viewPager.setCurrentItem(position);
					if(!loadedPages.contains(position)){
					    loadedPages.add(position);
					    //加载数据
                        String requestType=tabItems.get(position).message;
						fragments.get(position).setFirstTypeId(requestType);
                    }
					if(popupWindow.isShowing()){
						popupWindow.dismiss();
					}
				}
			});
			popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Focusable with a background drawable, the popup closes on outside touches and back;
			// every close runs hidePopup through the dismiss listener.
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					hidePopup();
				}
			});

			// Tapping the translucent area below the grid closes the popup the same way.
			backgroundView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
	}
	/**
	 * Fades the category header and mask out over 300 ms and hides each only when its fade ends,
	 * while restoring the topic type row and turning the arrow back.
	 */
	private void hidePopup(){
        topicTypeLayout.setVisibility(View.VISIBLE);
        AlphaAnimation ani = AnimationFactory.getInstance().createAlphaAnimation(1,0, 300, false,0);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                allKindLayout.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        allKindLayout.startAnimation(ani);

        AlphaAnimation anim = AnimationFactory.getInstance().createAlphaAnimation(1,0, 300, false,0);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                popupMaskView.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        popupMaskView.startAnimation(anim);
        rotateArrow(false);
    }

	/**
	 * Highlights the current tab in the grid, sizes view_top to the pager's top offset, fades the
	 * header and mask in over 500 ms and drops the popup below rl_topic_type. Example: a pager top
	 * of 120 px makes view_top 120 px tall.
	 */
	private void showPopup(){
		popupAdapter.setSelectedPosition(currentPosition);
        popupAdapter.notifyDataSetChanged();
        topicTypeLayout.setVisibility(View.INVISIBLE);
        rotateArrow(true);
        int topHeight =viewPager.getTop();
		ViewGroup.LayoutParams lp = topView.getLayoutParams();
		lp.height = topHeight;
		topView.setLayoutParams(lp);
        allKindLayout.setVisibility(View.VISIBLE);
        AlphaAnimation ani = AnimationFactory.getInstance().createAlphaAnimation(0,1, 500, false, 0);
        allKindLayout.startAnimation(ani);
        popupWindow.setAnimationStyle(R.style.popup_animation);
		popupWindow.showAsDropDown(rootView.findViewById(R.id.rl_topic_type), 0, 0);
		popupMaskView.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = AnimationFactory.getInstance().createAlphaAnimation(0,1, 500, false, 0);
        popupMaskView.startAnimation(alphaAnimation);
    }

	/**
	 * Opening turns the arrow 0 to 180 and closing 180 to 360, so each open and close cycle ends
	 * at the starting angle.
	 */
	private void rotateArrow(boolean is) {
        RotateAnimation rA;
        if (is) {
            rA = AnimationFactory.getInstance().createRotateAnimation(0, 180, 300, true, 0);
			addButton.startAnimation(rA);
        } else {
            rA = AnimationFactory.getInstance().createRotateAnimation(180, 360, 300, true, 0);
			addButton.startAnimation(rA);
        }
    }
    
	// 当前在第一个tab时刷新第一个tab
	public void reloadFirstTab() {
		if(currentPosition == 0) {
			if(firstFragment != null) {
                firstFragment.setFirstTypeId("0");
            }
		}
	}

    /**
     * Compares the saved mode with the one stored at load; from "a" to "b" sets needsRefresh, so
     * the reply rebuilds the adapter. A null saved mode counts as unchanged, and with an unchanged
     * mode only an earlier failure triggers a request, with needs false.
     */
    public void onInfoModeChanged() {
        String mode = PrefsHelper.getString("ubaby_info_mode");
        needsRefresh = (mode != null && !mode.equals(this.infoMode));
        if (loadFailed || (needsRefresh)) {
            requestTopicTypes(needsRefresh);
			if (firstFragment != null) {
				firstFragment.setFirstTypeId("0");
			}
            // Cleared right after the asynchronous request is sent, so a later onError sees false
            // and enables pull-to-refresh; the new mode is stored before any reply.
            needsRefresh = false;
            this.infoMode = mode;
        }
    }

	public void stopFirstTab(){
		if(firstFragment!=null){
			// Calls the child's onStop directly, outside the fragment manager's lifecycle.
			firstFragment.onStop();
		}
	}

	public void setHeaderVisible(boolean visible) {
		// The title and its line are shown together, and the toolbar is shown exactly when they
		// are hidden.
		topTitleView.setVisibility(visible?View.VISIBLE:View.GONE);
		headerLineView.setVisibility(visible?View.VISIBLE:View.GONE);
		toolbarLayout.setVisibility(visible?View.GONE:View.VISIBLE);
	}
}
