/*
 * Runs the app's main tabbed screen, where a radio group drives a view flipper of five tab pages.
 * Four of those pages are inflated from view stubs the first time they are needed. A tab change
 * goes through switchTab, which makes sure the page exists, flips to it and calls onTabSelected;
 * that method logs analytics, refreshes the chosen page and pauses or releases the others. On each
 * resume the code checks whether the day has changed, re-runs tab selection and calls
 * showPendingDialogs. That method picks one of four follow-ups: a re-login dialog, a create-baby
 * screen, a feedback screen, or a background check for a screen ad and a shopping prompt. Activity
 * results come back through onActivityResult, which refreshes the index page by request and result
 * code. Several static fields share day and state values with other screens.
 */
package com.obnolio.ubaby.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.bumptech.glide.Glide;
import com.ksd.ana.ViewAnalytics;
import com.obnolio.preload.AdCache;
import com.obnolio.async.TaskExecutor;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.network.error.ResponseCodeException;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.medialib.DurationFormatter;
import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.model.InvokeParam;
import com.obnolio.controller.photochoser.permission.InvokeListener;
import com.obnolio.controller.photochoser.permission.PermissionManager;
import com.obnolio.controller.photochoser.permission.TakePhotoInvocationHandler;
import com.obnolio.controller.photochoser.takephoto.ITakePhoto;
import com.obnolio.controller.photochoser.takephoto.MContextWrap;
import com.obnolio.controller.photochoser.takephoto.TakePhotoResultCallback;
import com.obnolio.controller.task.LoadingTask;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.ad.AdInfo;
import com.obnolio.dayima.v2.ad.AdManager;
import com.obnolio.dayima.v2.activity.topic.base.ForumPhotoImpl;
import com.obnolio.dayima.v2.util.net.RetryCounter;
import com.obnolio.dayima.v2.view.tabs.TabForumView;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.route.RouteTable;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.adapter.TabIconController;
import com.obnolio.ubaby.activity.baby.BabyFeedActivity;
import com.obnolio.ubaby.activity.calendar.PregnantAddEventActivity;
import com.obnolio.ubaby.activity.calendar.PrepareAddEventActivity;
import com.obnolio.ubaby.activity.calendar.RecordFeedBackActivity;
import com.obnolio.ubaby.activity.others.BlankActivity;
import com.obnolio.ubaby.activity.user.CreateBabyInfoActivity;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.video.FloatDrawADActivity;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.activity.web.WebUrlChecker;
import com.obnolio.ubaby.cooperation.AdCacheManager;
import com.obnolio.ubaby.cooperation.ScreenAdverActivity;
import com.obnolio.ubaby.extend.SafeViewFlipper;
import com.obnolio.ubaby.logic.background.ThreadManager;
import com.obnolio.ubaby.logic.BabyInfoLogic;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.model.HomeTabThridBean;
import com.obnolio.ubaby.service.FWService;
import com.obnolio.ubaby.utils.CertificationConfig;
import com.obnolio.ubaby.utils.feedback.FeedbackSyncHelper;
import com.obnolio.ubaby.utils.health.HealthRecordHelper;
import com.obnolio.ubaby.views.tabs.TabDiscoveryWidget;
import com.obnolio.ubaby.views.tabs.TabIndexPageView;
import com.obnolio.ubaby.views.tabs.TabMineView;
import com.obnolio.ubaby.views.tabs.shopping.TabShoppingAssistantView2;
import com.obnolio.ubaby.ximalaya.XiMaLaYaPlayerManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LoadingTask.TaskHandler so the "parseAD" and "parseRECORD" background tasks report
 * back here, and implements InvokeListener and TakePhotoResultCallback for the permission-checked
 * photo handler built in getTakePhotoHandler.
 */
public class HomePageActivity extends Main implements View.OnClickListener, View.OnTouchListener,
        LoadingTask.TaskHandler, InvokeListener, TakePhotoResultCallback {

    /**
     * The child index shown here always equals the tab index, because switchTab passes that index
     * straight to setDisplayedChild.
     */
    private SafeViewFlipper viewFlipper = null;
    private TabIndexPageView indexPageView = null;
    /**
     * Each of the four stubs is set to null once its getter has inflated it, so a non-null stub
     * means that tab page has not been created yet.
     */
    private ViewStub scheduleStub = null;
    private ViewStub forumStub = null;
    private ViewStub moreStub = null;
    private ViewStub shoppingStub = null;
    private RadioGroup tabRadioGroup;
    /**
     * Wraps the radio group; its listener is the only path from a user tab tap into switchTab.
     */
    private TabIconController tabSwitcher;

    private TabDiscoveryWidget discoveryTab;
    private TabForumView forumTab;
    private TabShoppingAssistantView2 shoppingTab;
    private TabMineView mineTab;


    /**
     * Static day shared with other code; most index updates use it. onCreate sets it to today, and
     * a 37/41 activity result can move it to a returned dateline.
     */
    public static long todayDateline2;
    /**
     * Only read, and only when non-null, to add a start time to the feedback screen launched after
     * a certification result.
     */
    public static Pair<Long, Long> feedBackTimePair;
    /**
     * Refreshed with the network type code on every resume, and overwritten by the value of each
     * RetryCounter event.
     */
    public static int netState = 1;
    /**
     * isActive is true from onCreate until finish or onDestroy. needReloadIndex is consumed once
     * by the next index-tab selection and set again by a request 150 result.
     */
    public static boolean firstLaunch = false, isActive = false, needReloadIndex = true,
            pendingFlag = false;

    /**
     * Flags used once per activity instance. Opening with "from" equal to 8 sets several of them
     * early so that first-show work is skipped. screenAdChecked and appStopped together decide
     * when the shopping prompt and float ad may appear again.
     */
    private boolean feedbackSynced = false,
            forumLoaded = false,
            shoppingFirstShown = false,
            toolTabShown = false,
            moreTabShown = false,
            screenAdChecked = false,
            appStopped = false;
    /**
     * onActivityResult runs before onResume when returning from another screen. This flag lets
     * onResume skip its tab re-selection after a result, and onResume clears it at the end.
     */
    private boolean resultPending = false;
    private int currentTabIndex = 0;
    /**
     * One-shot flag. The next selection of tab 3 clears it instead of refreshing that page.
     */
    private boolean skipRecordRefresh = false;
    /**
     * Set to 1 while the message button shows the highlight background, so the normal background
     * is only reapplied when it was actually highlighted.
     */
    private int signMsgHighlight = 0;
    private TextView signMsgView;
    /**
     * Written by doInBackground on the task thread and read by onPostExecute to build the
     * screen-ad intent.
     */
    private AdInfo advertBean;

    /**
     * Static, so the double-back window survives for the process. It is reset to 0 after an exit.
     */
    static long lastBackPressTime = 0;
    /**
     * Boxed day value used by refreshIfDateChanged to detect a new day. It is also stored on
     * finish and compared with the last ad-show day.
     */
    private Long todayDateline = CalendarLogic20.getTodayDateline();
    NotificationManager notificationManager = null;
    /**
     * adLoaded turns true as soon as the ad task starts, so later checks skip the network.
     * onResume resets it when the inherited adShown flag is set. floatAdShown limits the float ad
     * to once per instance.
     */
    private boolean adLoaded = false, floatAdShown = false, recordChecked = false;

    //******************下部弹层
    private int clickedTabIndex;
    private RelativeLayout promptLayout;
    private LinearLayout promptCloseLayout;
    private TextView promptTimeText;
    private TextView promptDesText;
    private ImageView promptIconView;
    private String shoppingImgPath;
    private String shoppingDescription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetches the growth-picture list in the background only when the cached string is empty
        // or shorter than 100 characters. Only the "datalist" part of a reply whose errno is 0 is
        // stored; cache and JSON errors leave the cache as it was.
        final String temDataString = PrefsHelper.getString("baby_pic");
        if (TextUtils.isEmpty(temDataString) || temDataString.length()<100) {
            TaskExecutor.executeAsync(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject ret = ApiClient.getInstance()
                                .requestSync("user@top","babygrowthpic");
                        if(ret!=null && ret.getInt("errno")==0){
                            PrefsHelper.put("baby_pic", ret.get("datalist").toString());
                        }
                    } catch (CacheException | JSONException e) {
                        // nothing to do
                    }
                }
            });
        }

        isActive = true;
        // Resets the shared day to today on every creation, so dates chosen in an earlier instance
        // do not carry over.
        todayDateline2 = CalendarLogic20.getTodayDateline();
        viewFlipper = (SafeViewFlipper)findViewById(R.id.viewFliper);
        indexPageView = (TabIndexPageView)findViewById(R.id.homeViewIndex);
        scheduleStub = (ViewStub) findViewById(R.id.main_tab_schedule_msg);
        forumStub = (ViewStub) this.findViewById(R.id.main_tab_forum);
        moreStub = (ViewStub) this.findViewById(R.id.main_tab_more);
        shoppingStub = (ViewStub) this.findViewById(R.id.main_tab_shopping);

        tabRadioGroup = (RadioGroup)findViewById(R.id.rg_tab);
        tabSwitcher = new TabIconController(tabRadioGroup);
        tabSwitcher.setListener(new TabIconController.OnTabSelectedListener() {
            @Override
            public void onTabSelected(RadioGroup radioGroup, int preIndex, int checkedIndex) {
                // Tab 2 runs its first-show hook and hides the bottom prompt, because the prompt
                // points to that same tab. The tapped index is kept for the record-reminder check
                // in onPostExecute.
                if (checkedIndex == 2) {
                    if (!shoppingFirstShown) {
                        onShoppingTabFirstShow();
                    }

                    if (promptLayout.getVisibility() == View.VISIBLE) {
                        promptLayout.setVisibility(View.GONE);
                    }
                }

                clickedTabIndex = checkedIndex;
                switchTab(checkedIndex);
            }
        });

        // Launch extra "from" equal to 8 clears notifications and opens directly on tab 2. It also
        // marks feedback, forum and more as already shown, and sets skipRecordRefresh so the next
        // tab-3 selection skips its refresh.
        if (getIntent().getIntExtra("from", 0) == 8) {
            ThreadManager.getNotificationHelper()
                    .cancelAll();
            cancelNotifications();

            if (2 != currentTabIndex) {
                tabSwitcher.selectTab(2);
                currentTabIndex = 2;


                feedbackSynced = true;
                forumLoaded = true;
                moreTabShown = true;
                skipRecordRefresh = true;
            }
        }

        //*******************下部弹层
        promptCloseLayout = (LinearLayout) findViewById(R.id.ll_prompt_close);
        // The bottom prompt views are filled by loadShoppingPrompt and hidden by the countdown
        // handler or by a click.
        promptTimeText = (TextView) findViewById(R.id.tv_prompt_time);
        promptDesText = (TextView) findViewById(R.id.tv_prompt_des);
        promptIconView = (ImageView) findViewById(R.id.iv_prompt_icon);
        promptLayout = (RelativeLayout) findViewById(R.id.rl_prompt_root);
        promptCloseLayout.setOnClickListener(this);
        promptLayout.setOnClickListener(this);

        AdCache.init(new RouteTable());

        // Creates the photo handler on first use and calls its gallery-pick method during
        // creation.
        getTakePhotoHandler().onPickFromGallery();
        ViewGroup group = (ViewGroup) findViewById(R.id.mainPage);

        ViewAnalytics.getInstance().bind(group,this);

        // A push payload may carry a URL; it is opened in a web screen on top of the home screen
        // as soon as the home screen is created.
        String pushOpenUrl = getIntent().getStringExtra("pushOpenUrl");
        if (!TextUtils.isEmpty(pushOpenUrl)) {
            WebIntent webIntent = new WebIntent(HomePageActivity.this);
            webIntent.setTagUrl(pushOpenUrl);
            startActivity(webIntent);
        }
    }


    public void onShoppingTabFirstShow() {
    }

    private void syncFeedback() {
        // The sync-required flag is raised only while the "sync_feedback" preference is 0, which
        // is also its default. feedbackSynced is set either way, so this runs at most once per
        // instance unless the flag is reset elsewhere.
        if (0 == PrefsHelper.getInt("sync_feedback", 0)) {
            FeedbackSyncHelper.setSyncRequired(true);
        }

        feedbackSynced = true;
    }

    private void onFeedbackUpdated() {
    }

    /**
     * Called from tab-1 selection; it sets forumLoaded so later selections skip it.
     */
    public void onForumFirstShow() {
        forumLoaded = true;
    }

    public void onToolTabFirstShow() {
    }

    public void onMoreTabFirstShow() {
    }
    
    /**
     * For tabs 1 to 4, the getter inflates the page on first use; if it returns null, the method
     * returns before the flipper or currentTabIndex change. Tab 0 scrolls the index page to the
     * top and updates the unread badge from the cached notify count. A failure in the date check
     * is printed, not thrown.
     */
    private void switchTab(int tabIndex) {
        switch (tabIndex) {
            case 0:
                if (indexPageView == null) {
                    return;
                }
                indexPageView.scrollTo(0, 0);
                int unReadCount = PrefsHelper
                        .getInt("cache_notify_count", 0);

                if (signMsgView == null) {
                    signMsgView = (TextView) indexPageView.findViewById(R.id.sign_msg);
                }

                // A count above 0 applies the highlight background. When the count is 0, the
                // normal background is applied only if signMsgHighlight shows it was highlighted,
                // so repeated zero counts do nothing.
                if (unReadCount > 0) {

                    signMsgView
                            .setBackgroundResource(R.drawable.home_message_button_highlight_white);
                    signMsgHighlight = 1;
                } else if (signMsgHighlight != 0) {
                    signMsgHighlight = 0;
                    signMsgView.setBackgroundResource(R.drawable.home_message_button_normal_white);
                }

                break;

            case 1:
                if (getForumView() == null) {
                    return;
                }

                break;

            case 2:
                if (getShoppingView() == null) {
                    return;
                }

                break;

            case 3:
                if (getScheduleView() == null) {
                    return;
                }

                break;

            case 4:
                if (getMineView() == null) {
                    return;
                }

                break;
            default:
                break;

        }
        viewFlipper.setDisplayedChild(tabIndex);
        currentTabIndex = tabIndex;
        // Runs after the flip and index update, so the selection logic sees the new current tab.
        // The date check then runs last and may force an index reload.
        onTabSelected(tabIndex);

        try {
            refreshIfDateChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also called from onResume with the current index, so it must be safe to repeat. Each case
     * sends a click event with a tab-specific element name and a page-tracker key. It then
     * refreshes the selected page and releases or pauses the pages left behind.
     */
    public void onTabSelected(int tabIndex) {
        HashMap<String,Object> params = new HashMap<>();
        switch (tabIndex) {
            case 0:
                if (indexPageView != null) {
                    params.put("element_name", "MainPage主页tab的点击");
                    SensorsTracker.getInstance().track(params,
                            "ClickTab");
                    PageTracker.getInstance().track(new String[]{getContext().getClass()
                            .getSimpleName(),
                            PageTracker.TrackEvent.MainPage_TabView_Index.toKey()});
                    indexPageView.reload();

                    // Reloads the index date only once per raise of needReloadIndex; onCreate
                    // starts it true and a request 150 result raises it again.
                    if (needReloadIndex) {
                        needReloadIndex = false;
                        indexPageView.updateDate(todayDateline2,true);
                    }

                    if (!feedbackSynced) {
                        syncFeedback();
                    }

                    // getScheduleView inflates the discovery stub if needed, so selecting the
                    // index tab also creates that page in order to pause it.
                    getScheduleView().onPause();

                    if (shoppingTab != null) {
                        shoppingTab.refreshCurrentTab();
                    }
                }
                break;

            case 1:
                PageTracker.getInstance().track(new String[]{getContext().getClass()
                        .getSimpleName(),
                        PageTracker.TrackEvent.MainPage_TabView_Group.toKey()});
                params.put("element_name", "MainPage交流tab的点击");
                SensorsTracker.getInstance().track(params,
                        "ClickTab");
                // Selecting tab 1 refreshes the forum's hot topics on every selection, not only
                // the first.
                getForumView().refreshHotTopics();

                if (!forumLoaded) {
                    onForumFirstShow();
                }

                indexPageView.release();
                getScheduleView().onPause();

                if (shoppingTab != null) {
                    shoppingTab.refreshCurrentTab();
                }
                break;

            case 2:
                PageTracker.getInstance().track(new String[]{getContext().getClass()
                        .getSimpleName(),
                        PageTracker.TrackEvent.Mainpage_TabView_ShoppingGuide
                        .toKey()});
                params.put("element_name", "MainPage值得买tab的点击");
                SensorsTracker.getInstance().track(params,
                        "ClickTab");
                // Tab 2 resumes the shopping page itself; the other tabs call refreshCurrentTab on
                // it, and only when it has already been inflated.
                getShoppingView().resumeCurrentTab();
                indexPageView.release();
                break;

            case 3:
                params.put("element_name", "MainPage发现tab的点击");
                SensorsTracker.getInstance().track(params,
                        "ClickTab");
                PageTracker.getInstance().track(new String[]{getContext().getClass()
                        .getSimpleName(),
                        PageTracker.TrackEvent.MainPage_TabView_Tool.toKey()});

                // After an open from notification source 8, the first tab-3 selection skips the
                // refresh and consumes the flag, so later selections refresh normally.
                if (!skipRecordRefresh) {
                    getScheduleView().refresh();
                } else {
                    skipRecordRefresh = false;
                }

                if (!toolTabShown) {
                    onToolTabFirstShow();
                }

                indexPageView.release();
                // Tab 3 pauses the mine page, which also inflates that page if it was still a
                // stub.
                getMineView().onPause();

                if (shoppingTab != null) {
                    shoppingTab.refreshCurrentTab();
                }
                break;

            case 4:
                params.put("element_name", "MainPage我的tab的点击");
                SensorsTracker.getInstance().track(params, "ClickTab");
                PageTracker.getInstance()
                        .track(new String[]{getContext().getClass().getSimpleName(),
                                PageTracker.TrackEvent.MainPage_TabView_More.toKey()});
                getMineView().refresh();
                if (!moreTabShown) {
                    onMoreTabFirstShow();
                }
                indexPageView.release();
                getScheduleView().onPause();
                if (shoppingTab != null) {
                    shoppingTab.refreshCurrentTab();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Making a ViewStub visible inflates its layout in its place; the page is then found by the
     * inflated view's id. Nulling the stub makes every later call return the cached page.
     */
    private TabShoppingAssistantView2 getShoppingView() {
        if (shoppingStub != null) {
            shoppingStub.setVisibility(View.VISIBLE);
            shoppingTab = (TabShoppingAssistantView2) this
                    .findViewById(R.id.tabShoppingView);
            shoppingStub = null;
        }

        return shoppingTab;
    }

    @Override
    protected View applyNightModeToView(View view) {
        return super.applyNightModeToView(view);
    }

    private TabDiscoveryWidget getScheduleView() {
        if (scheduleStub != null) {
            scheduleStub.setVisibility(View.VISIBLE);
            discoveryTab = (TabDiscoveryWidget) this.findViewById(R.id.tabScheduleMsgView);
            scheduleStub = null;
        }

        return discoveryTab;
    }

    private TabForumView getForumView() {
        if (forumStub != null) {
            forumStub.setVisibility(View.VISIBLE);
            forumTab = (TabForumView) findViewById(R.id.viewForum);
            forumStub = null;
        }

        return forumTab;
    }

    private TabMineView getMineView() {
        if (moreStub != null) {
            moreStub.setVisibility(View.VISIBLE);
            mineTab = (TabMineView) this.findViewById(R.id.tabMineView);
            moreStub = null;
        }

        return mineTab;
    }

    /**
     * Returns true only when the day has changed. In that case it stores the new day, forces the
     * index page to reload for it and clears recordChecked. Example: if the stored day is
     * yesterday's dateline, the values differ, so the index page is reloaded and true is returned;
     * onResume then skips its own tab re-selection.
     */
    private boolean refreshIfDateChanged() {
        boolean httpLoading = true;

        synchronized (todayDateline) {
            if (!Long.valueOf(CalendarLogic20.getTodayDateline()).equals(todayDateline)) {
                todayDateline = CalendarLogic20.getTodayDateline();

                if (indexPageView != null) {
                    TabIndexPageView.forceUpdate = true;
                    indexPageView.updateDate(todayDateline, true);
                }

                recordChecked = false;
            } else {
                httpLoading = false;
            }
        }

        return httpLoading;
    }

    @Override
    public void onClick(View view) {
        Log.e("tttuuu"," onClick = " +view.getId() + " view = " +view);
        switch (view.getId()) {
            // A tap on the prompt body posts a "tab_third" event, which onEventBusReveice handles
            // by moving to tab 2. It also stops the countdown, hides the prompt and opens the link
            // that loadShoppingPrompt stored in the view tag.
            case R.id.rl_prompt_root:
                HomeTabThridBean homeTabThridBean = new HomeTabThridBean("tab_third");
                EventBus.getDefault().post(homeTabThridBean);
                messageHandler.removeMessages(101);
                promptLayout.setVisibility(View.GONE);
                WebUrlChecker.getInstance().openPubWeb(HomePageActivity.this,String.valueOf(promptLayout.getTag()));
                break;
            case R.id.ll_prompt_close:
                messageHandler.removeMessages(101);
                promptLayout.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * A second back press within 3000 ms finishes the activity, releases the audio player, clears
     * saved progress and ends the process. Otherwise it shows a hint and starts a new window.
     * Example: presses at 10000 and 12500 ms differ by 2500, so the app exits; presses at 10000
     * and 13500 differ by 3500, so a new window starts.
     */
    private void exitOnDoubleBack() {
        if ((System.currentTimeMillis() - lastBackPressTime) <= 3000) {
            lastBackPressTime = 0;
            finish();
            XiMaLaYaPlayerManager.getInstance(this).release();
            DurationFormatter.clearSavedProgress(this,"");
            System.exit(0);
        } else {
            MiscUtils.logMessage("再次按返回键将退出好孕妈!");
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set first so that the onResume which follows this result skips re-selecting the tab.
        resultPending = true;


        // Request 869 goes only to the forum page, and only if it has been inflated; none of the
        // other checks run for it.
        if (869 == requestCode) {
            if (forumTab != null) {
                forumTab.handleActivityResult(requestCode, resultCode, data);
            }
        } else {

            // Request 51 with result 34 or 35 reloads the shared day on the index page and stops
            // the current shopping sub-tab if that page exists.
            if (51 == requestCode && (34 == resultCode || 35 == resultCode)) {
                indexPageView.updateDate(todayDateline2,true);

                if (shoppingTab!=null)
                    shoppingTab.stopCurrentTab();

            }
            else if (resultCode == CertificationConfig.certificationRequestCode) {
                // A certification result carrying a day-info extra updates the index page at once.
                // It then opens a blank screen for request 119 after 100 ms. That later result
                // (119 with 120) refreshes the index view.
                if (indexPageView != null) {
                    if (data != null && data.hasExtra("resultdata")) {
                        CalendarLogic20.DayInfo di = (CalendarLogic20.DayInfo) data.getSerializableExtra("resultdata");
                        if (di != null) {
                            Handler handlerAtMain = new Handler(Looper.getMainLooper());
                            handlerAtMain.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent extraIntent = new Intent(getContext(), BlankActivity.class);
                                    extraIntent.putExtra("feed_back_dateline", "" + todayDateline2);

                                    if (feedBackTimePair != null)
                                        extraIntent.putExtra("feed_back_starttime",
                                                "" + String.valueOf(feedBackTimePair.first));

                                    MiscUtils.startActivityForResultSafe(extraIntent, 119);
                                }
                            }, 100);

                            indexPageView.setDayData(di, 1);
                        }
                    }

                }
            } else if (requestCode == 119 && resultCode == 120) {
                // The flags passed differ from the request 36 case below only in the third
                // argument, which is false here.
                indexPageView.updateView(todayDateline2, true, false, 3);
            } else if (requestCode == 36 && resultCode == 120) {
                indexPageView.updateView(todayDateline2, true, true, 3);
            } else if (requestCode == 37 && resultCode == 41) {
                // The returned dateline arrives as a string. A failed parse gives 0, which is
                // ignored; a positive value becomes the new shared day for the whole app.
                if (data != null && data.hasExtra("dateline")) {
                    long da = MiscUtils.parseLongOr(data.getStringExtra("dateline"), 0L);
                    if (da > 0) {
                        HomePageActivity.todayDateline2 = da;
                        indexPageView.updateDate(todayDateline2, true);
                    }
                }
            } else if (requestCode == 409 && resultCode == 512 && indexPageView != null) {
                // 创建宝宝信息成功返回，更新日历日期
                TabIndexPageView.forceUpdate = true;
                // Matches the create-baby screen started from showPendingDialogs with request 409.
                // Removing the preference stops showPendingDialogs from opening that screen again.
                indexPageView.updateView(todayDateline2, true, false, 2);
                PrefsHelper.remove("need_create_baby");
            }

            // The checks from here on are separate ifs rather than part of the chain above, so one
            // result can also trigger several of them.
            if (resultCode == 100 && indexPageView != null) {
                TabIndexPageView.forceUpdate = true;
                indexPageView.updateView(todayDateline2, true, false, 2);
            }

            // Request 153 forces the index page to reload and refreshes the discovery page,
            // inflating it if needed.
            if (requestCode == 153) {
                TabIndexPageView.forceUpdate = true;
                indexPageView.updateView(todayDateline2, true, false, 2);
                getScheduleView().refresh();
            }

            if (requestCode == 150) {
                needReloadIndex = true;
                getScheduleView().refresh();
            }

            // Results 66 or 33 with data start a knowledge sync. If "growth_date" parses to a
            // positive value, a blank screen for request 119 opens 100 ms later with that date and
            // the baby user type.
            if ((resultCode == 66 || 33 == resultCode) && data != null) {
                SyncManager2.getInstance().syncKnowledgeNow();
                final String growthDate = data.getStringExtra("growth_date");

                if (MiscUtils.parseLongOr(growthDate, 0L) > 0) {
                    Handler handlerAtMain = new Handler(Looper.getMainLooper());
                    handlerAtMain.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent extraIntent = new Intent(getContext(),
                                    BlankActivity.class);
                            extraIntent.putExtra("feed_back_dateline", "" + growthDate);
                            extraIntent.putExtra("userType", "baby");
                            MiscUtils.startActivityForResultSafe(extraIntent, 119);
                        }
                    }, 100);

                }
            }

            // Request 20 with result 33 reloads the index only when the "isChange" extra is true.
            if (requestCode == 20 && resultCode == 33) {
                boolean isChange = data.getBooleanExtra("isChange", false);

                if (isChange) {
                    indexPageView.updateDate(todayDateline2, true);
                }
            } else if (requestCode == 20 && resultCode == 49) {
                // A "dateLine" extra other than -1 forces a full index reload; otherwise a true
                // "hasFeedBack" extra reloads without forcing and runs the feedback hook.
                long da = data.getLongExtra("dateLine", -1);
                boolean hasFeedBack = data.getBooleanExtra("hasFeedBack", false);
                data.getLongExtra("feedBackDateLine", todayDateline2);

                if (da != -1) {
                    TabIndexPageView.forceUpdate = true;
                    indexPageView.updateDate(todayDateline2, true);
                } else if (hasFeedBack) {
                    indexPageView.updateDate(todayDateline2, true);
                    onFeedbackUpdated();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventHandled = false;
        // The back key is always consumed here, so it never falls through to the default finish;
        // only the double-press rule can leave the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitOnDoubleBack();
            eventHandled = true;
        }
        else {
            eventHandled = super.onKeyDown(keyCode, event);
        }
        return eventHandled;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-selects the current tab only when the day has not changed, since a day change already
        // reloaded the index, and only when no activity result is being handled. The shopping
        // page's current sub-tab is then stopped.
        if (!refreshIfDateChanged()) {
            if (!resultPending) {
                onTabSelected(currentTabIndex);

                if (shoppingTab != null)
                    shoppingTab.stopCurrentTab();
            }
        }

        resultPending = false;

        // The index page is looked up in onCreate. If it is missing, the activity finishes instead
        // of updating the badge.
        if (indexPageView != null) {
            signMsgView = (TextView) indexPageView.findViewById(R.id.sign_msg);
            int unReadCount = PrefsHelper.getInt("cache_notify_count", 0);

            if (unReadCount > 0) {

                signMsgView.setBackgroundResource(R.drawable.home_message_button_highlight_white);
                signMsgHighlight = 1;
            } else if (signMsgHighlight != 0) {
                signMsgHighlight = 0;
                signMsgView.setBackgroundResource(R.drawable.home_message_button_normal_white);
            }
        } else {
            finish();
        }

        // adShown is inherited. Clearing adLoaded after an ad was shown lets the next
        // checkScreenAd start a fresh ad task.
        if (adShown) {
            adLoaded = false;
            adShown = false;
        }

        // Runs on every resume, so the login-error check, the create-baby check and the ad check
        // repeat each time the screen returns.
        showPendingDialogs();
        netState = NetworkUtils.getNetworkTypeCode();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ThreadManager.getNotificationHelper().cancelAll();

        if (intent != null) {
            // Coming back from the public web screen moves to tab 2 through switchTab and also
            // performs a click on the third radio child.
            if (intent.getBooleanExtra("fromPubWebActivity", false)) {
                switchTab(2);
                tabRadioGroup.getChildAt(2).performClick();
            } else {
                cancelNotifications();


                if (getIntent().getIntExtra("from", 0) == 8) {
                    if (2 != currentTabIndex) {
                        tabSwitcher.selectTab(2);
                        currentTabIndex = 2;
                        skipRecordRefresh = true;
                    }
                }

                // "exitApp" finishes and ends the process; "finishApp" only finishes. Neither
                // stops the new intent from being stored just after.
                boolean exitApp = intent.getBooleanExtra("exitApp", false);
                boolean finishApp = intent.getBooleanExtra("finishApp", false);

                if (exitApp) {
                    finish();
                    System.exit(0);
                }

                if (finishApp) {
                    finish();
                }

                setIntent(intent);
            }
        }
    }

    @Override
    public void onLowMemory() {
        // Clears Glide's in-memory image cache and asks for a garbage collection; debug builds
        // also log a warning.
        Glide.get((Context) this).clearMemory();
        System.gc();

        if (Base.debugEnabled) {
            MiscUtils.logObjectDetail("系统快崩了！");
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // 10 is ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW; only that level clears Glide's memory
        // cache.
        if (level == 10) {
            Glide.get((Context) this).clearMemory();
        }
    }

    @Override
    public void finish() {
        isActive = false;
        super.finish();

        if (indexPageView != null) {
        }

        // Stores the day this instance last checked, then resets and stops the foreground-related
        // service through stopServices.
        PrefsHelper.put("last_time_use_of_the_software", todayDateline);
        stopServices();
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        // Logs out of the trade SDK and tears it down before the base class destroys the activity.
        AlibcLogin.getInstance().logout(null);
        AlibcTradeSDK.destory();
        super.onDestroy();

        if (indexPageView != null) {
        }
    }

    private void stopServices() {
        FWService.resetFetalState();
        this.stopService(new Intent(this, FWService.class));
    }

    @Override
    protected void onStop() {
        // The index page is released when the screen stops and reloaded in onRestart, so the two
        // calls come in pairs.
        if (indexPageView != null) {
            indexPageView.release();
        }

        // Remembers whether the whole app went to the background. checkScreenAd and onPostExecute
        // use it to show the shopping prompt and float ad again on return.
        if (!isAppInForeground()) {
            appStopped = true;
        } else {
            appStopped = false;
        }

        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Reloads before super.onRestart, which runs ahead of the onResume that follows.
        if (indexPageView != null) {
            indexPageView.reload();
        }

        super.onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 显示等首页展示出来了在弹出的dialog
     */
    private void showPendingDialogs() {

        // Checks in priority order: a nonzero API error code shows a re-login dialog; otherwise a
        // pending create-baby flag opens that screen; otherwise a "yes" feedback flag opens the
        // feedback screen and returns. Only when none of these apply does it sync feedback if
        // needed and start the screen-ad check.
        ResponseCodeException lastError = ApiClient.getInstance().getLastError();
        //错误码提醒
        if (lastError != null && lastError.getCode()!=0) {
            // 解除loading框效果
            dismissLoading();
            // 清除选择的信息类型
            PrefsHelper.remove("ubaby_info_mode");
            // 读取布局文件
            View dailyRemind = MiscUtils.inflateView(R.layout.calendar_event_today_remind);
            TextView title1 = (TextView) dailyRemind.findViewById(R.id.title1);
            TextView title2 = (TextView) dailyRemind.findViewById(R.id.title2);
            TextView content1 = (TextView) dailyRemind.findViewById(R.id.content1);
            TextView content2 = (TextView) dailyRemind.findViewById(R.id.content2);
            title1.setVisibility(View.GONE);

            // Codes 10010 and 10012 each set their own message. Any other nonzero code keeps the
            // layout's default text in content1.
            if (10010L == lastError.getCode()) {
                content1.setText("你的登陆状态失效，请重新登陆");
            } else if (10012L == lastError.getCode()) {
                content1.setText("身份验证失败，请重新登录");
            }

            content1.setGravity(Gravity.CENTER);
            title2.setText("");
            content2.setVisibility(View.GONE);


            // Both buttons do the same thing: open the login screen with "need_relogin" and the
            // "mainpage" source, then finish this screen. The dialog cannot be cancelled, so the
            // user must pick one.
            final HtmlDialog dialog = new HtmlDialog(getContext(), dailyRemind, "温馨提示", "确认");
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent need_relogin = new Intent(HomePageActivity.this, LoginAndReg.class);
                    need_relogin.putExtra("need_relogin", true);
                    // 记录来源
                    need_relogin.putExtra("login_page_source", "mainpage");
                    startActivity(need_relogin);
                    finish();
                }
            });

            dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    Intent need_relogin = new Intent(HomePageActivity.this, LoginAndReg.class);
                    need_relogin.putExtra("need_relogin", true);
                    // 记录来源
                    need_relogin.putExtra("login_page_source", "mainpage");
                    startActivity(need_relogin);
                    finish();

                }
            });
            dialog.setCancelable(false);
            dialog.setTopLayoutVisible(true);
            dialog.show();
        } else if (PrefsHelper.getBoolean("need_create_baby", false)) {
            // 是否需要新建宝宝信息
            dismissLoading();
            // Request 409 pairs with the 409/512 case in onActivityResult, which clears the
            // "need_create_baby" preference.
            Intent need_relogin = new Intent(getContext(), CreateBabyInfoActivity.class); // 启动新建宝宝信息页面
            startActivityForResult(need_relogin, 409);
        } else {
            Intent intent = getIntent();

            if(intent !=null ){
                String flag = PrefsHelper.getString("feed_back");
                // The "feed_back" preference is removed before the launch, so the feedback screen
                // opens only once for each time the flag is set.
                if (!TextUtils.isEmpty(flag) && "yes".equals(flag)) {
                    dismissLoading();
                    PrefsHelper.remove("feed_back");
                    // 获取缓存数据，启动RecordFeedBack
                    Intent mainIntent = new Intent(this, RecordFeedBackActivity.class);

                    mainIntent.putExtra("feed_back_dateline", "" + CalendarLogic20.getTodayDateline());

                    // Result data from the launch intent wins; in that case the cached
                    // "feed_fack_data" is discarded. Otherwise the cached value is used and then
                    // removed, if it exists.
                    String resultData =  intent.getStringExtra("result_data");

                    if(!TextUtils.isEmpty(resultData)){
                        PrefsHelper.remove("feed_fack_data");
                        mainIntent.putExtra("result_data",resultData);

                    } else {
                        String feedFackData = PrefsHelper.getString("feed_fack_data");
                        if(!TextUtils.isEmpty(feedFackData)) {
                            mainIntent.putExtra("result_data", feedFackData);
                            PrefsHelper.remove("feed_fack_data");
                        }
                    }
                    startActivity(mainIntent);
                    // Returning here skips both the feedback sync and the ad check for this
                    // resume.
                    return;
                }

                if (!feedbackSynced) {
                    dismissLoading();
                    syncFeedback();
                }
            }

            // 去服务器取广告数据
            checkScreenAd();
        }
    }

    /**
     * Cancels a fixed set of notification ids one by one. Each cancel catches its own exception,
     * so one failure does not stop the rest.
     */
    private void cancelNotifications() {
        cancelNotification(2);
        cancelNotification(5);
        cancelNotification(8);
        cancelNotification(10);
        cancelNotification(11);
    }

    /**
     * Looked up once from the application context and cached for later calls.
     */
    public NotificationManager getNotificationManager() {
        if (notificationManager == null)
            notificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(NOTIFICATION_SERVICE);

        return notificationManager;
    }

    public void cancelNotification(int id) {
        try {
            getNotificationManager().cancel(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkScreenAd() {
        Log.e("tag_sad", "checkScreenAD");
        // The first call starts the "parseAD" background task. Later calls skip the network and
        // show the shopping prompt and float ad only on the first check, or after the app came
        // back from the background.
        if (!adLoaded) {
            LoadingTask.create(this).setTag("parseAD").execute(this);
        } else {
            dismissLoading();

            if (appStopped || !screenAdChecked) {
                screenAdChecked = true;
                appStopped = false;
                loadShoppingPrompt();
                showFloatAd();
            }
        }
    }

    // 悬浮广告
    private void showFloatAd() {
        // Shows at most once per activity instance. It also needs more than 3600000 ms (one hour)
        // since the stored "mainTopAdTime", except in the test environment. Example: a last show
        // 50 minutes ago blocks it; one 61 minutes ago allows it.
        if (!floatAdShown) {
            long lastShowTime = PrefsHelper.getLong("mainTopAdTime");
            if (ApiClient.isTestEnv() || System.currentTimeMillis() - lastShowTime > 3600000) {
                FloatDrawADActivity.startAd(getContext());
                floatAdShown = true;
            }
        }
    }


    /**
     * Runs off the main thread. The outcome goes back as progress strings: "hasAd" or "notAd" for
     * the ad task and "show" for the record task. Any exception inside the ad branch is reported
     * as "notAd".
     */
    @Override
    public Object doInBackground(String taskTag, Object taskParam, LoadingTask.ProgressCallback progressCallback) {
        if ("parseAD".equals(taskTag)) {
            // Set before any checks, so even a failed or empty attempt stops checkScreenAd from
            // starting another task until onResume resets the flag.
            adLoaded = true;
            //判断是否有资格显示广告
            if (AdCacheManager.getInstance().shouldRefreshAd(false)) {
                try {
                    AdManager.AdStatEntry entry = AdCacheManager.getInstance().readAdRecord();
                    // A record time of 0 means no record has been saved yet. The code saves one
                    // dated 1800000 ms (30 minutes) in the past and reports no ad for this run.
                    if (entry.time == 0){
                        AdManager.AdStatEntry ase = new AdManager.AdStatEntry();
                        ase.time = System.currentTimeMillis() - 1800000;
                        AdCacheManager.getInstance().saveAdRecord(ase);
                        progressCallback.onProgress("notAd");
                        return false;
                    }
                    List<AdInfo> adInfoList;

                    // 如果距上次获取广告在2分钟内
                    long getAdTime = PrefsHelper.getLong("getAdSuccessTime");
                    // An ad fetch that succeeded less than 120000 ms ago is reused from the cache;
                    // otherwise the list is fetched and parsed again.
                    if (System.currentTimeMillis() - getAdTime < 120000) {
                        // 从缓存中读取广告盒子
                        adInfoList = AdCacheManager.getInstance().getAdList();
                        Log.e("tag_ad", " newAdBeanList = " + adInfoList);

                    } else {// 从网络中取广告
                        JSONArray searchArray = AdManager.getInstance().fetchAds();
                        adInfoList = AdCacheManager.getInstance().parseAdList(searchArray);
                    }

                    if (adInfoList != null) {
                        // With two or more ads, index 1 is used on the first check of a new day
                        // and index 0 once "showapptime" already holds today. Example: the first
                        // launch today picks the second ad, a later launch the same day picks the
                        // first. A single ad is always index 0; an empty list throws, and the
                        // catch reports "notAd".
                        if (adInfoList.size() > 1) {
                            long getDate = PrefsHelper.getLong("showapptime");
                            if (todayDateline != getDate) {
                                advertBean = adInfoList.get(1);
                            } else {
                                advertBean = adInfoList.get(0);
                            }
                            PrefsHelper.put("showapptime", todayDateline);
                        } else {
                            advertBean = adInfoList.get(0);
                        }

                        if (advertBean != null && progressCallback != null) {
                            // An ad with isManyTimes "0" that matches the recorded id and has
                            // already been counted is not shown again.
                            if ("0".equals(advertBean.isManyTimes)
                                    && StringUtils.equalsSafe(advertBean.id, entry.id)
                                    && entry.count > 0) {// 只展示一次
                                progressCallback.onProgress("notAd");
                            } else {
                                progressCallback.onProgress("hasAd");
                            }
                        } else {
                            progressCallback.onProgress("notAd");
                        }
                    } else {
                        progressCallback.onProgress("notAd");
                    }

                } catch (Exception e) {
                    progressCallback.onProgress("notAd");
                }
            } else {
                progressCallback.onProgress("notAd");
            }
        } else if ("parseRECORD".equals(taskTag)) {
            // The first run only stores today as the last warning day. Later runs report "show"
            // only when more than 7 days have passed since that day, recent events exist, and the
            // feed query from 7 days back to tomorrow returns null.
            recordChecked = true;
            long curDate = CalendarLogic20.getTodayDateline();
            long lastTime = PrefsHelper.getLong("record_warn_lasttime",0L);
            if(0==lastTime){
                PrefsHelper.put("record_warn_lasttime",curDate);
            }else if(CalendarLogic20.daysBetween(lastTime,curDate)>7 && HealthRecordHelper.hasRecentEvents()
                    // 查询最近七天有无记录
                    && FeedRecordLogic.defaultBabyFilter().queryFeedEventsRange(CalendarLogic20.addDays(curDate, -7), CalendarLogic20.addDays(curDate,1)) == null
                    && progressCallback != null){
                progressCallback.onProgress("show");
            }
        }

        return null;
    }

    /**
     * Runs on the main thread after the task. The "parseAD" branch either opens the full-screen ad
     * or falls back to the prompt and float-ad step; "parseRECORD" may show the record reminder.
     */
    @Override
    public void onPostExecute(String taskTag, Object result, boolean isCancelled, float taskTime) {

        if ("parseAD".equals(taskTag)) {

            // A screen-ad launch copies the ad fields into intent extras. Deeplink fields, tracker
            // lists and the optional string fields are added only when they are non-empty.
            if ("hasAd".equals(result) && advertBean != null) {
                showFloatAd();
                Intent intent = new Intent(this, ScreenAdverActivity.class);
                intent.putExtra("advert_id", advertBean.id);
                intent.putExtra("advert_pic", advertBean.picPath);
                intent.putExtra("advert_txt", advertBean.description);
                intent.putExtra("advert_link", advertBean.title);

                if (!TextUtils.isEmpty(advertBean.deeplink)) {
                    intent.putExtra("advert_dp_link", advertBean.deeplink);
                    intent.putExtra("advert_dp_link_trackers", advertBean.dpTrackers);
                    intent.putExtra("advert_dp_type", advertBean.dpAdType);
                    intent.putExtra("advert_dp_pn", advertBean.packageName);
                }

                intent.putExtra("saleType", advertBean.adType);

                if (!TextUtils.isEmpty(advertBean.uniqueKey)) {
                    intent.putExtra("thirdAdId", advertBean.uniqueKey);
                }

                if (advertBean.clickTrackers != null && advertBean.clickTrackers.size() > 0) {
                    intent.putStringArrayListExtra("click_trackers", (ArrayList<String>) advertBean.clickTrackers);
                }

                if (advertBean.showTrackers != null && advertBean.showTrackers.size() > 0) {
                    intent.putStringArrayListExtra("imp_trackers", (ArrayList<String>) advertBean.showTrackers);
                }

                if (!TextUtils.isEmpty(advertBean.imageUrl)) {
                    intent.putExtra("monitorLink", advertBean.imageUrl);
                }

                if (!TextUtils.isEmpty(advertBean.startTime)) {
                    intent.putExtra("downX", advertBean.startTime);
                }

                if (!TextUtils.isEmpty(advertBean.endTime)) {
                    intent.putExtra("downY", advertBean.endTime);
                }

                if (!TextUtils.isEmpty(advertBean.extraData)) {
                    intent.putExtra("upX", advertBean.extraData);
                }

                if (!TextUtils.isEmpty(advertBean.sourceName)) {
                    intent.putExtra("upY", advertBean.sourceName);
                }

                if (!TextUtils.isEmpty(advertBean.sourceId)) {
                    intent.putExtra("ts", advertBean.sourceId);
                }

                startActivity(intent);
            } else if(result !=null){
                // When there is no ad to show, this does the same fallback as checkScreenAd's
                // second branch, gated by the same first-check or came-back-from-background rule.
                dismissLoading();

                if (appStopped || !screenAdChecked) {
                    screenAdChecked = true;
                    appStopped = false;
                    loadShoppingPrompt();
                    showFloatAd();
                }
            }

        } else if ("parseRECORD".equals(taskTag)) {
            //记录提醒
            if(clickedTabIndex == 0 && "show".equals(result)){

                // The reminder needs the index tab to have been the last radio selection and a
                // loaded calendar range cache; otherwise nothing is shown.
                CalendarLogic20.CalendarCache calendarCache = CalendarRangeCache.calendarRange;
                if(calendarCache != null){

                    String infoType = PrefsHelper.getString("ubaby_info_mode");
                    final long todayDate = CalendarLogic20.getTodayDateline();
                    final Intent intent = new Intent();

                    // In this mode the stage is taken from the days since the latest dateline: up
                    // to 85 gives "1", 86 to 139 gives "2", and above 139 gives "3". Example: 100
                    // days gives "2". A missing dateline keeps "1".
                    if("huaiyun".equals(infoType)){
                        long pregnancyTime = BabyInfoLogic.getLatestDateline();
                        String relativeStr = "1";
                        if(pregnancyTime>0){
                            long relativeDays = CalendarLogic20.daysBetween(pregnancyTime,todayDate);	// 怀孕的第多少天
                            if(relativeDays>85){
                                if(relativeDays>139){
                                    relativeStr = "3";
                                }else{
                                    relativeStr = "2";
                                }
                            }
                        }
                        intent.setClass(getContext(), PregnantAddEventActivity.class);
                        intent.putExtra(PregnantAddEventActivity.pregnantTimeKey,relativeStr);
                        intent.putExtra("datalist",calendarCache.getDataList(todayDate));

                    }else if("chanhou".equals(infoType)){
                        // This mode opens the feeding screen without the day's data list; every
                        // other mode falls to the prepare screen with that list.
                        intent.setClass(getContext(), BabyFeedActivity.class);
                    }else{
                        intent.setClass(getContext(), PrepareAddEventActivity.class);
                        intent.putExtra("datalist",calendarCache.getDataList(todayDate));
                    }

                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "你已经一周没记录过健康状况了，工作生活再忙碌也要抽点时间关心下自己哦",
                            "去记录","忽略","温馨提醒", true);
                    // The positive button only logs and stores today's date; the negative button
                    // logs and opens the chosen record screen with request 12.
                    confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PageTracker.getInstance().track(new String[]{getContext().getClass()
                                    .getSimpleName(),
                                    PageTracker.TrackEvent.MainPage_RecordReminder_Skip.toKey()});
                            PrefsHelper.put("record_warn_lasttime",todayDate);
                        }
                    });
                    confirmDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PageTracker.getInstance().track(new String[]{getContext().getClass()
                                    .getSimpleName(),
                                    PageTracker.TrackEvent.MainPage_RecordReminder_Record.toKey()});
                            startActivityForResult(intent,12);
                        }
                    });
                    confirmDialog.show();
                    // Stored as soon as the dialog shows, so ignoring the dialog still restarts
                    // the 7-day interval.
                    PrefsHelper.put("record_warn_lasttime",todayDate);
                }
            }
        } else {
            dismissLoading();
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }


    /**
     * A "tab_third" event moves to tab 2, clicks the third radio and pauses the shopping page's
     * current sub-tab. Any other event whose id is not -1 selects that baby on the index page for
     * the shared day.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusReveice(HomeTabThridBean mHomeTabThridBean) {
        if (null != mHomeTabThridBean) {
            String isTabThrid = mHomeTabThridBean.isTabThrid;
            if (!TextUtils.isEmpty(isTabThrid) && TextUtils.equals("tab_third", isTabThrid)) {
                switchTab(2);
                tabRadioGroup.getChildAt(2).performClick();
                getShoppingView().pauseCurrentTab();
            } else if (-1 != mHomeTabThridBean.id) {
                indexPageView.setSelectedBaby(mHomeTabThridBean.id, todayDateline2, true);

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBackgroundThread(RetryCounter retryCounter) {
        if (null != retryCounter) {
            // The event's value replaces the stored network state directly.
            netState = retryCounter.value;
        }
    }


    private void loadShoppingPrompt() {
        List<BasicNameValuePair> params = new ArrayList<>();
        // Sends the last stored timestamp and saves the new one from every non-null reply. The
        // prompt appears only when an earlier timestamp existed, so never on the very first
        // request, and "hasNew" is "1". Errors are ignored.
        final String lastTimeStamp = PrefsHelper.getString("shoppingpromptupdatetime");
        params.add(new BasicNameValuePair("timestamp", lastTimeStamp));
        ApiClient.getInstance().requestAsync("topic@indexSubjectNew", "hasNew", params,
                new NetConfig.JsonCallback() {

                    @Override
                    public void onSuccess(JSONObject rootObject)
                            throws JSONException, SecurityException, IllegalArgumentException,
                            NoSuchMethodException, InstantiationException, IllegalAccessException,
                            InvocationTargetException {
                        if (rootObject != null) {
                            String hasNew = rootObject.optString("hasNew");
                            shoppingImgPath = rootObject.optString("img_path");
                            shoppingDescription = rootObject.optString("discription");
                            PrefsHelper.put("shoppingpromptupdatetime",rootObject.optString("timestamp"));

                            if (!TextUtils.isEmpty(lastTimeStamp) && !TextUtils.isEmpty(hasNew) && "1".equals(hasNew)) {
                                promptLayout.setVisibility(View.VISIBLE);
                                promptDesText.setText(shoppingDescription);
                                GlideImageLoader.load(promptIconView,shoppingImgPath,
                                        ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                                                .placeholder(R.drawable.home_picture_default)
                                                .error(R.drawable.home_picture_default)
                                                .build(),null);
                                // The link is kept in the view tag for onClick. Message 102 then
                                // starts the countdown that hides the prompt.
                                String linkUrl = rootObject.optString("link_url");
                                promptLayout.setTag(linkUrl);
                                messageHandler.sendEmptyMessage(102);
                            }
                        }
                    }

                    @Override
                    public void onError(JSONObject rootObject, ErrorInfo errorInfo) {
                    }
                });
    }

    /**
     * 下部弹层的倒计时，结束后隐藏弹层
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        // The counter is shared across messages. Message 102 resets it to 5 and sends 101. Each
        // 101 shows the value, decrements it and reposts after 1000 ms while it is still 0 or
        // more. Trace: "5s" through "0s" appear, then the counter reaches -1 and the prompt hides,
        // about five seconds after it started.
        int second = 5;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101:


                    promptTimeText.setText(second + "s");
                    second--;
                    if (second >= 0) {
                        messageHandler.sendEmptyMessageDelayed(101, 1000);
                    } else {
                        messageHandler.removeMessages(101);
                        promptLayout.setVisibility(View.GONE);
                    }
                    break;
                case 102:
                    second = 5;
                    messageHandler.sendEmptyMessage(101);
                    break;
            }


            return true;
        }
    });

    protected void dismissLoading() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }


    private ITakePhoto takePhotoHandler;

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // When the check result is WAIT, the call is stored so the permission result callback can
        // finish it once the user answers.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(MContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }
    private InvokeParam invokeParam;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request 3300, the message is logged only when no returned permission name equals
        // READ_PHONE_STATE. Every result is then passed to PermissionManager with the stored call.
        if (requestCode == 3300) {//电话
            boolean isDead = true;
            for (String neverAskAgain : permissions) {
                if (TextUtils.equals(PermissionManager.TPermission.READ_PHONE_STATE.stringValue(), neverAskAgain)) {
                    isDead = false;
                }
            }
            if (isDead) {
                MiscUtils.logMessage("没有读取手机设备的权限，请在权限管理中开启");
            }
        }
        PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), invokeParam, this);
    }

    /**
     * Built once and cached. It binds a ForumPhotoImpl, given this activity twice, through
     * TakePhotoInvocationHandler and casts the result to ITakePhoto.
     */
    public ITakePhoto getTakePhotoHandler() {// 图片选择监听
        if (takePhotoHandler == null) {
            takePhotoHandler = (ITakePhoto) TakePhotoInvocationHandler.of(this).bind(new ForumPhotoImpl(this, this));
        }

        return takePhotoHandler;
    }

    @Override
    public void takeSuccess(ImgSelectorResult result) {

    }

    @Override
    public void takeFail(ImgSelectorResult result, String msg) {

    }

    @Override
    public void takeCancel() {

    }
}
