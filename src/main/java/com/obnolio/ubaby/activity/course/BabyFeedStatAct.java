/*
 * Shows feeding statistics for one baby in four tabs: nursing, sleep, stinky and hush. When more
 * than one baby is stored, a popup lets the user switch babies. onCreate picks the current baby
 * from the intent extras, or else the first baby after sorting, then builds the title bar and
 * buttons, starts a tagged LoadingTask, wires the tabs, and loads the nursing data. The last three
 * tabs are inflated from ViewStubs only when first selected. selectTab and the popup's item
 * handler share currentBabyId, currentBabyBirthday and currentTab, so a baby switch reloads
 * whichever tab is showing.
 */
package com.obnolio.ubaby.activity.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.PageTracker.TrackEvent;
import com.obnolio.controller.task.LoadingTask;
import com.obnolio.libcore.libui.layout.ActivityLayoutHelper;
import com.obnolio.libcore.libui.layout.LayoutConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.baby.BabyFeedActivity;
import com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.activity.web.WebUrlChecker;
import com.obnolio.ubaby.extend.SafeViewFlipper;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.views.tabs.stat.feed.BabyHushStatTab;
import com.obnolio.ubaby.views.tabs.stat.feed.BabyNurseStatTab;
import com.obnolio.ubaby.views.tabs.stat.feed.BabySleepStatTab;
import com.obnolio.ubaby.views.tabs.stat.feed.BabyStinkyStatTab;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Receives its own tab clicks through onClick and the "liberation" task's result through the
 * LoadingTask.TaskHandler callbacks.
 */
public class BabyFeedStatAct extends SampleBase implements OnClickListener,LoadingTask.TaskHandler {
	/**
	 * Stubs for the sleep, stinky and hush tabs; each getter sets its stub to null after inflating
	 * it, so a null stub means that tab already exists.
	 */
	private ViewStub centerTabStub;
	private ViewStub rightTabStub;	
	private ViewStub mostRightTabStub;

	/**
	 * Only nurseStatTab is found in setupViews; the other three stay null until selectTab first
	 * asks for them.
	 */
	private BabyNurseStatTab nurseStatTab;
	private BabySleepStatTab sleepStatTab;
	private BabyStinkyStatTab stinkyStatTab;
	private BabyHushStatTab hushStatTab;

	private SafeViewFlipper statFlipper;
	private TextView leftTab;
	private TextView centerTab;
	private TextView rightTab;
	private TextView mostRightTab;
	private View titleBarView;
	/**
	 * 标题栏宝宝名
	 */
	private TextView babySelectorText;
	/**
	 * 当前宝宝名称
	 */
	private String currentBabyName;
	/**
	 * 标题栏箭头
	 */
	private ImageView arrowImage;
	/**
	 * A value of 0 means no baby was given in the intent; onCreate then falls back to the first
	 * sorted baby, and keeps 0 when the list is null or empty.
	 */
	private int currentBabyId;
	private long currentBabyBirthday;
	
	 private TextView detailButton;
	 private TextView packupButton;
	 private TextView completeButton;

	 /** 宝宝信息列表 */
	ArrayList<BabyInfoModel> babyList;
	/**
	 * Stays false until the "liberation" LoadingTask reports back in onPostExecute; the
	 * right-button listener does nothing while it is false.
	 */
	private boolean liberationPending = false;
	/** 弹出的窗口  */
	private PopupWindow babyPopup;
	private View popupContainer;
	private BabyInfoAdapter babyListAdapter;
	private RecyclerView babyRecyclerView;
	private View popupMask;
	
	/**
	 * 当前显示tab
	 */
	private int currentTab = 0;

	/**
	 * A new intent sent to this running instance closes the screen instead of reloading it,
	 * clearing the pending flag first.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		liberationPending = false;
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBarView = MiscUtils.inflateView(R.layout.fetaltools_act_titlebar_item);
		setTitleBarWithCustomView(true,"宝宝喂养",titleBarView);
		//隐藏右侧按钮
		hideRightButton();

		int babyNum = 0;
		babyList = BabyStandards.getInstance().queryBabyInfos(null);
		if(babyList == null){
			babyNum = 0;
		}else{
			babyNum = babyList.size();
		}
		//如果宝宝大于1，出现宝宝信息，点击切换宝宝信息
		if(babyNum>1)
		{
			// The list is sorted only when the popup will be used, so index 0 in the fallback
			// below is the first baby by that comparator only in this case.
			Collections.sort(babyList, new BabyBirthdayComparator());
			arrowImage = getTopBarIcon();
			babySelectorText = getTitleTextView();
			arrowImage.setImageResource(R.drawable.buy_popup_arrow);
			
			// The popup must exist before the title click handler runs, because that handler reads
			// babyPopup.isShowing(); with one baby or none, babyPopup is never created.
			setupBabyPopup();
			babySelectorText.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (babyPopup.isShowing())
					{
						babyPopup.dismiss();
				    }
					else
					{
							showPopup();
				    }
				}
			});
		}
		//根据传递参数设置宝宝信息
		currentBabyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"), 0);
		// The baby_id extra is parsed with 0 as the default, so a missing extra takes the list
		// fallback, while a nonzero id takes its nickname and birthday from the other extras
		// (birthday default 0).
		if( currentBabyId == 0 )
		{
			if( babyList != null && !babyList.isEmpty() ){
				currentBabyId = babyList.get(0).bid;
				currentBabyName = babyList.get(0).babyName;
				currentBabyBirthday = babyList.get(0).babyBirthday;
			}
		}
		else
		{
			currentBabyName = getIntent().getStringExtra("baby_nick");
			currentBabyBirthday = getIntent().getLongExtra("baby_birthday", 0L);
		}
		//昵称被携带而且宝宝大于等于2才显示昵称
		if(!TextUtils.isEmpty(currentBabyName) && babyNum >= 2 ){
			setTitle(currentBabyName);
			arrowImage.setVisibility(View.VISIBLE);
		}else{
			setTitle("宝宝喂养");
		}
		
		// All three buttons start hidden; the complete button may be revealed by the button
		// callback and the detail button by the page_from_feeddetail check.
		packupButton = (TextView)findViewById(R.id.packup);
		detailButton = (TextView)findViewById(R.id.detail);
		completeButton = (TextView)findViewById(R.id.complete);
		packupButton.setVisibility(View.GONE);
		completeButton.setVisibility(View.GONE);
		detailButton.setVisibility(View.GONE);
		//关闭
		View vClose = findViewById(R.id.close_btn);
		vClose.setVisibility(View.VISIBLE);
		vClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		

		// 加载完成按钮的按钮配置信息
		ButtonHelper.getInstance().queryButton("babyEat",
				new ButtonHelper.ButtonCallback() {
					@Override
					public void onButtonLoaded(final ButtonInfo info) {
						// The complete button is shown only when the config exists, has a
						// non-empty url and its showFlag is exactly "1"; in any other case it
						// stays hidden.
						if (info == null || TextUtils.isEmpty(info.url)
								|| !"1".equals(info.showFlag)) {
							return;
						}
						completeButton.setVisibility(View.VISIBLE);
						completeButton.setText(info.title);
						final String url = info.url;
						completeButton
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {

										WebUrlChecker
												.getInstance()
												.openPubWeb(
														BabyFeedStatAct.this, url);
									}
								});
					}
				});
		
		
		

		liberationPending = false;

		// doInBackground does no work, so this task only delays; it is set up with
		// setSleepMillis(1000L), and its completion sets liberationPending.
		LoadingTask.create((Context) this).setTag("liberation").setSleepMillis(1000L)
				.execute(this);

	    //非从喂养记录页进入时显示详情按钮
		if(!getIntent().getBooleanExtra("page_from_feeddetail", false)){
			detailButton.setVisibility(View.VISIBLE);
			detailButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PageTracker.getInstance().track(
							new String[] { getContext().getClass().getSimpleName(),
									TrackEvent.Chart_FeedingChart_Details
											.toKey() });
					Intent intent = new Intent(getContext(), BabyFeedActivity.class);
					intent.putExtra("page_from_feedchart", true);
					startActivityForResult(intent, 100);
				}
			});
		}
		
		setStatusBarLight();

		// Must run before the displayPosition handling, which uses the tab TextViews assigned in
		// setupViews.
		setupViews();

		// 接受页面传递参数displayPosition
		int displayPos = MiscUtils.parseIntOr(getIntent().getStringExtra(
				"displayPosition"), 0);
		// Values 1 to 3 move the highlight and call selectTab; 0 or a negative value leaves the
		// left tab selected; a value above 3 changes no highlight but still reaches selectTab,
		// whose default branch only sets the flipper child.
		if (displayPos > 0) {
			if (displayPos == 1) {
				leftTab.setSelected(false);
				centerTab.setSelected(true);
				rightTab.setSelected(false);
				mostRightTab.setSelected(false);
			} else if (displayPos == 2) {
				leftTab.setSelected(false);
				centerTab.setSelected(false);
				rightTab.setSelected(true);
				mostRightTab.setSelected(false);
			} else if (displayPos == 3) {
				leftTab.setSelected(false);
				centerTab.setSelected(false);
				rightTab.setSelected(false);
				mostRightTab.setSelected(true);
			}
			selectTab(displayPos);
		}

	    //加载喂奶页数据
		nurseStatTab.loadData(currentBabyId,currentBabyBirthday);
	}

	public void setupViews() {
		centerTabStub = (ViewStub) findViewById(R.id.tab_center);
		rightTabStub = (ViewStub) findViewById(R.id.tab_right);
		mostRightTabStub = (ViewStub) findViewById(R.id.tab_most_right);

		leftTab = (TextView) findViewById(R.id.leftTab);
		centerTab = (TextView) findViewById(R.id.centerTab);
		rightTab = (TextView) findViewById(R.id.rightTab);
		mostRightTab = (TextView) findViewById(R.id.mostRightTab);

		leftTab.setOnClickListener(this);
		centerTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);
		mostRightTab.setOnClickListener(this);

		nurseStatTab = (BabyNurseStatTab) findViewById(R.id.tab_left);

		statFlipper = (SafeViewFlipper) findViewById(R.id.flipper);
		leftTab.setSelected(true);
		// Switches the status bar to its dark style on a right-button click, but only after the
		// liberation task has finished.
		setRightButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (liberationPending) {
					BabyFeedStatAct.this.setStatusBarDark();
				}
			}
		});
	}

	/**
	 * The first call makes the stub visible, finds the tab by id and clears the stub; later calls
	 * just return the cached field.
	 */
	private BabySleepStatTab getSleepStatTab() {
		if (centerTabStub != null) {
			centerTabStub.setVisibility(View.VISIBLE);
			sleepStatTab = (BabySleepStatTab) findViewById(R.id.feedSleepStatTab);
			centerTabStub = null;
		}
		return sleepStatTab;
	}

	private BabyStinkyStatTab getStinkyStatTab() {
		if (rightTabStub != null) {
			rightTabStub.setVisibility(View.VISIBLE);
			stinkyStatTab = (BabyStinkyStatTab) findViewById(R.id.feedStinkyStatTab);
			rightTabStub = null;
		}
		return stinkyStatTab;
	}
	
	private BabyHushStatTab getHushStatTab() {
		if (mostRightTabStub != null) {
			mostRightTabStub.setVisibility(View.VISIBLE);
			hushStatTab = (BabyHushStatTab) findViewById(R.id.feedHushStatTab);
			mostRightTabStub = null;
		}
		return hushStatTab;
	}
	
	/**
	 * Index i matches flipper child i. currentTab changes only once the tab exists and has been
	 * given the baby, and a null tab returns early so neither the flipper nor currentTab moves.
	 */
	private void selectTab(int index) {
		switch (index) {
		case 0:
			if(nurseStatTab != null){
				currentTab = 0;
				nurseStatTab.loadData(currentBabyId, currentBabyBirthday);
			}else{
				return;
			}
			break;
		case 1:
			// The getter assigns sleepStatTab, so the field used on the next line is the same
			// object as sleepTab.
			BabySleepStatTab sleepTab = getSleepStatTab();
			if (sleepTab != null) {
				currentTab = 1;
				sleepStatTab.load(currentBabyId,currentBabyBirthday);
			}else{
				return;
			}
			break;
		case 2:
			BabyStinkyStatTab stinkyTab = getStinkyStatTab();
			if (stinkyTab != null) {
				currentTab = 2;
				stinkyStatTab.setBabyDate(currentBabyId,currentBabyBirthday);
			}else{
				return;
			}
			break;
		case 3:
			BabyHushStatTab hushTab = getHushStatTab();
			if (hushTab != null) {
				currentTab = 3;
				hushStatTab.setQueryParams(currentBabyId,currentBabyBirthday);
			}else{
				return;
			}
			break;
		default:
			break;
		}
		statFlipper.setDisplayedChild(index);
	}

	@Override
	public void onClick(View v) {
		// Each tab logs its own analytics event, highlights only itself, then hands its index (0
		// to 3) to selectTab.
		switch (v.getId()) {
		case R.id.leftTab:
			PageTracker.getInstance()
					.track(new String[] {
							getContext().getClass().getSimpleName(),
							TrackEvent.Chart_FeedingChart_Milk.toKey() });
			leftTab.setSelected(true);
			centerTab.setSelected(false);
			rightTab.setSelected(false);
			mostRightTab.setSelected(false);
			selectTab(0);
			break;
		case R.id.centerTab:
			PageTracker.getInstance()
					.track(new String[] {
							getContext().getClass().getSimpleName(),
						TrackEvent.Chart_FeedingChart_BabySleep.toKey() });
			leftTab.setSelected(false);
			centerTab.setSelected(true);
			rightTab.setSelected(false);
			mostRightTab.setSelected(false);
			selectTab(1);
			break;
		case R.id.rightTab:
			PageTracker.getInstance()
					.track(new String[] {
							getContext().getClass().getSimpleName(),
							TrackEvent.Chart_FeedingChart_BabyPoop.toKey() });
			leftTab.setSelected(false);
			centerTab.setSelected(false);
			rightTab.setSelected(true);
			mostRightTab.setSelected(false);
			selectTab(2);
			break;
		case R.id.mostRightTab:
			PageTracker.getInstance()
					.track(new String[] {
							getContext().getClass().getSimpleName(),
							TrackEvent.Chart_FeedingChart_BabyPee.toKey() });
			leftTab.setSelected(false);
			centerTab.setSelected(false);
			rightTab.setSelected(false);
			mostRightTab.setSelected(true);
			selectTab(3);
			break;
		}
	}

	/**
	 * Called once in onCreate; setStatusBarDark is reached only through the right-button listener.
	 */
	public void setStatusBarLight() {
		ActivityLayoutHelper.applyLightStatusBar(BabyFeedStatAct.this, false,
				LayoutConfig.getDefault());
	}

	public void setStatusBarDark() {
		ActivityLayoutHelper.applyDarkStatusBar(BabyFeedStatAct.this, true,
				LayoutConfig.getDefault());
	}

	/**
	 * Returns null because the task is used only for its delay and its completion callback.
	 */
	@Override
	public Object doInBackground(String key, Object obj, LoadingTask.ProgressCallback callback) {
		return null;
	}

	@Override
	public void onPostExecute(String key, Object obj, boolean success, float timeused) {
		// Only the "liberation" key sets the flag; the success flag and the time used are ignored.
		if ("liberation".equals(key)) {
			liberationPending = true;
		}
	}


	/**
	 * The popup, mask and listeners are built once, guarded by the adapter being null; the baby
	 * list is re-queried only if it is null and is handed to the adapter on every call.
	 */
	private void setupBabyPopup() {
		if (babyListAdapter == null){
			popupMask = findViewById(R.id.fl_popup_fc);
			View popupLayout = MiscUtils.inflateView(R.layout.babylist_popup_window);
			babyRecyclerView = (RecyclerView) popupLayout.findViewById(R.id.recycler_view);
			popupContainer = popupLayout.findViewById(R.id.containerView);
			babyListAdapter = new BabyInfoAdapter();

			LinearLayoutManager layoutManager = new LinearLayoutManager(
					getContext());
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			babyRecyclerView.setLayoutManager(layoutManager);
			babyRecyclerView.setAdapter(babyListAdapter);
			babyPopup = new PopupWindow(popupLayout,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			babyPopup.setFocusable(true);
			// Setting a background together with focusable lets an Android PopupWindow be
			// dismissed by the back key or an outside touch, and each such dismissal still goes
			// through the listener below.
			babyPopup.setBackgroundDrawable(new BitmapDrawable());
			// Every way of closing the popup (item click, container click, outside touch) ends in
			// hidePopup, so the mask fade and the arrow rotation never get out of step with the
			// popup.
			babyPopup.setOnDismissListener( new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					BabyFeedStatAct.this.hidePopup();
				}
			});

			popupContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					babyPopup.dismiss();
				}
			});


			// pos indexes the same babyList given to the adapter, so the list's sorted order
			// decides which baby is picked. The tab reload relies on currentTab being set only
			// after selectTab created that tab, so the field used here is not null.
			babyListAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View itemView, int pos) {
					//获得点击宝宝的 ID 宝宝名 出生日期
				   		currentBabyId = babyList.get(pos).bid;
				   		currentBabyName = babyList.get(pos).babyName;
				   		currentBabyBirthday = babyList.get(pos).babyBirthday;
				   		if(!TextUtils.isEmpty(currentBabyName)){
							setTitle(currentBabyName);
						}

				   		//关闭popup
				   		babyPopup.dismiss();

					   //根据当前tab刷新数据
					if( currentTab == 0 ){
						nurseStatTab.loadData(currentBabyId,currentBabyBirthday);
					}else if( currentTab == 1 ){
						sleepStatTab.load(currentBabyId,currentBabyBirthday);
					}else if(currentTab == 2){
						stinkyStatTab.setBabyDate(currentBabyId,currentBabyBirthday);
				   	}else if(currentTab == 3){
						hushStatTab.setQueryParams(currentBabyId,currentBabyBirthday);
				   	}
				}
			});
		}

		// Refills the list when it was never loaded, so the adapter receives fresh data instead of
		// a null list.
		if (babyList == null)
		{
			babyList= BabyStandards.getInstance().queryBabyInfos(null);
		}
		babyListAdapter.setItems( babyList) ;
	}


	/**
	 * 弹出框消失
	 */
	private void hidePopup()
	{
		//渐变消失动画
		AlphaAnimation alphaAnimation = AnimationFactory.getInstance().createAlphaAnimation(1.0F,0.0F,300L,false,0);
		// The mask fades from 1 to 0 over 300 ms and is set to GONE only when the fade ends, so it
		// stays visible for the whole animation.
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				popupMask.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		popupMask.startAnimation(alphaAnimation);
		rotateArrow(false);
	}

	/**
	 * Marks as selected only the baby whose bid equals currentBabyId; if the id from the intent is
	 * not in the list, no baby is marked.
	 */
	private void showPopup() {
		for (BabyInfoModel info : babyList) {
			if (info.bid == currentBabyId) {
				info.isSelected = true;
			} else {
				info.isSelected = false;
			}
		}
		babyListAdapter.notifyDataSetChanged();
		rotateArrow(true);
		babyPopup.setAnimationStyle(R.style.popup_animation);
		// The popup drops down under the title bar's left button, while the mask fades in over 500
		// ms, longer than its 300 ms fade-out.
		babyPopup.showAsDropDown( findViewById(R.id.title_left_btn),0,0);

		//渐变出现动画
		popupMask.setVisibility(View.VISIBLE);
		popupMask.startAnimation(AnimationFactory.getInstance().createAlphaAnimation(0.0F,1.0F,500L,false,0));


	}

	/**
	 * 箭头旋转动画
	 * @param show popup出现还是消失 true 出现  false 消失
	 */
	private void rotateArrow(boolean show)
	{
		// Opening turns the arrow from 0 to 180 degrees and closing turns it from 180 to 360, so
		// after one open-close cycle it points the same way as at the start.
		if( show )
		{
			RotateAnimation popShow = AnimationFactory.getInstance().createRotateAnimation(0.0F,180.0F,300L,true,0);
			arrowImage.startAnimation(popShow);
		}
		else
		{
			RotateAnimation popDismiss = AnimationFactory.getInstance().createRotateAnimation(180.0F,360.0F,300L,true,0);
			arrowImage.startAnimation(popDismiss);
		}
	}

}
