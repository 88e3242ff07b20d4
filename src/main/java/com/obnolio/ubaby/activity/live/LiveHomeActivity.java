/*
 * Runs a live broadcast room screen with two chat pages in a ViewPager, a collapsible banner, a
 * start/end countdown and a reminder toggle. Startup fetches the broadcast record, and only once
 * that arrives does it bind the banner and start loading both pages. After that, a Handler polls
 * each page with its own message code on a fixed interval, and pull gestures load newer or older
 * rows. Each page keeps an IdPair of boundary ids that every load reads and rewrites. Text, voice
 * and photo sends, and the chat menu actions, arrive as EventBus ChatRoomEvents, and every network
 * call is added to one CompositeSubscription that is cleared in onDestroy.
 */
package com.obnolio.ubaby.activity.live;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;

import com.bumptech.glide.Glide;
import com.obnolio.common.util.UriPathHelper;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.apinew.httpresult.ArrayResult;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastInfo;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastRoomModel;
import com.obnolio.controller.apinew.remote.TopicService;
import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.model.InvokeParam;
import com.obnolio.controller.photochoser.permission.InvokeListener;
import com.obnolio.controller.photochoser.permission.PermissionManager;
import com.obnolio.controller.photochoser.permission.TakePhotoInvocationHandler;
import com.obnolio.controller.photochoser.takephoto.ITakePhoto;
import com.obnolio.controller.photochoser.takephoto.MContextWrap;
import com.obnolio.controller.photochoser.takephoto.TakePhotoResultCallback;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.controller.weibo.WeiboSsoHelper;
import com.obnolio.dayima.v2.activity.forum.ForumImageFoldersActivity;
import com.obnolio.dayima.v2.activity.menu.MenuState;
import com.obnolio.dayima.v2.activity.menu.ShareIntent;
import com.obnolio.dayima.v2.activity.topic.base.ForumPhotoImpl;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.util.ActivityHelper;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.live.expert.ExpertGoodsView;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.chatroom.AmrVoicePlayer;
import com.obnolio.ubaby.chatroom.AudioRecorderButton;
import com.obnolio.ubaby.chatroom.ChatMessageParser;
import com.obnolio.ubaby.chatroom.ChatRoomEvent;
import com.obnolio.ubaby.chatroom.IdPair;
import com.obnolio.ubaby.chatroom.LiveBottomMenuView;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.utils.extend.ResizeLayout;
import com.obnolio.ubaby.views.components.TabSwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, list-scroll, permission-invoke and take-photo callback, so its public
 * fields and its handler are shared by both chat pages and both network paths.
 */
public class LiveHomeActivity extends Main implements View.OnClickListener, AbsListView.OnScrollListener, InvokeListener, TakePhotoResultCallback {

    public PagerAdapter pagerAdapter = null;
    public PagerSlidTabStrip tabStrip;
    public ViewPager viewPager;
    public SharedPreferences prefs;
    public TextView warnView;
    public TextView liveTitleView;
    public RelativeLayout bannerLayout;
    public RelativeLayout bannerIconLayout;
    public PullToRefreshListView secondListView;
    public PullToRefreshListView firstListView;
    public Handler handler;
    public ImageView bannerIcon;
    public CheckedTextView warnButton;
    public TextView timeView;
    public RelativeLayout warnLayout;
    public TextView totalNumView;
    public TextView stateView;
    public CountDownTimer countDownTimer;
    public ImageView shareIcon;
    public ImageView pulldownIcon;
    public ImageView leftButton;
    public TranslateAnimation upAnimation;
    public TranslateAnimation downAnimation;
    /**
     * True once the banner has been slid up; it stops setAnimationUp from starting again on every
     * scroll or resize until the pull-down icon resets it.
     */
    public boolean animationUp = false;
    /**
     * Set by onScroll when the first visible row is above where it was at the last idle scroll
     * state; this class only writes it.
     */
    public boolean scrollingUp = false;
    public String liveTitle = "";
    /**
     * The first visible position recorded when a list last went idle, which onScroll compares
     * against to work out the scroll direction.
     */
    public int lastIdleFirstVisible;
    public int firstVisibleItem;
    public ChatLiveView firstChatView;
    public ChatLiveView secondChatView;
    InputMethodManager inputMethodManager;
    public EditText inputEdit;
    /**
     * One title per page; getPageTitle indexes this array directly, so its length must match the
     * number of entries in pageViews (two).
     */
    public String[] pageTitles = new String[]{"", ""};
    public List<View> pageViews = new ArrayList<>();
    public int screenWidth = MiscUtils.getScreenWidth();
    private LiveBottomMenuView bottomMenu;
    /**
     * Starts at 1 to match viewPager.setCurrentItem(1) in initViews, and the page listener keeps
     * it in step. Sends, refreshes and deletes use it to decide which chat page they act on.
     */
    private int currentPage = 1;
    private TabSwitchView tabSwitch;
    /**
     * The intent's "broadId" extra replaces this in onCreate before any use, so the initial value
     * only matters if something reads it earlier.
     */
    private String broadcastId = "125";
    private boolean countingToBegin;
    private boolean countingToEnd;
    private BroadcastInfo broadcastInfo;
    private boolean destroyed = false;
    private CompositeSubscription subscription;
    /**
     * Stays -1 until initViews reads the list's real header count. onScroll compares the first
     * visible position to it to hide a tab's red dot.
     */
    public int secondListHeaderCount = -1;
    public int firstListHeaderCount = -1;
    /**
     * While true, sends use replyTargetId as the reply id. The replyMenu event sets it, and
     * resetReplyState clears it after a successful send or when the keyboard closes on empty
     * input.
     */
    private boolean replyMode;
    private String replyTargetId;
    /**
     * Skips exactly one resize callback; replyMenu sets it so that the keyboard opening for a
     * reply does not trigger resetReplyState.
     */
    private boolean ignoreResize = false;
    /**
     * The first id is sent with isDesc "1" for pull-up (older) loads, and the second with isDesc
     * "0" for pull-down and polling loads. Both are rewritten from getMessageId after each
     * successful load.
     */
    private IdPair secondPageIds = new IdPair();
    private IdPair firstPageIds = new IdPair();
    /**
     * Passed to the parser and to addMessages to tell a normal or newer-rows load (true) from a
     * pull-up load of older rows (false); it goes back to true after each older-rows load.
     */
    private boolean secondPageFirstLoad = true;
    private boolean firstPageFirstLoad = true;
    private ExpertGoodsView goodsView;
    private Uri photoUri = null;
    private InvokeParam invokeParam;
    private ITakePhoto takePhoto;
    private View selectIconView;
    /**
     * These codes tag the send in flight. The send callbacks only check for the photo code, which
     * decides whether the picked-image cache is cleared.
     */
    private final int sendTypeText = 64;
    private final int sendTypeVoice = 65;
    private final int sendTypePhoto = 66;
    private final int sendTypeNone = 0;
    /**
     * Reset to the none code whenever a send gets a response or an error, so it describes only the
     * most recent send.
     */
    private int pendingSendType = sendTypeNone;
    /**
     * Shared interval between polls for both pages; an error instead retries after 1000 ms.
     */
    private static int refreshIntervalMs = 5000;
    /**
     * Guard flags that let a poll tick skip its fetch while an earlier fetch of the same page is
     * still running. The load methods set them, and the callbacks clear them.
     */
    private boolean firstPageLoading = false;
    private boolean secondPageLoading = false;

    /**
     * The extras are read before initViews because initViews builds the reminder preference key
     * from broadcastId. Nothing is loaded until loadBroadcastInfo answers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        liveTitle = i.getStringExtra("live_title");
        broadcastId = i.getStringExtra("broadId");
        subscription = new CompositeSubscription();
        showTitleBar(false);
        initViews();
        loadBroadcastInfo();
    }

    /**
     * Binds the views, builds both chat pages and the pager, styles the tab strip, sets up the
     * chat input, handler and resize listener, and restores the reminder toggle for this
     * broadcast.
     */
    public void initViews() {
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        tabStrip = (PagerSlidTabStrip) this.findViewById(R.id.pst_tabs);
        bannerLayout = (RelativeLayout) findViewById(R.id.relative_banner);
        warnView = (TextView) findViewById(R.id.warn);
        selectIconView = findViewById(R.id.select_icon);
        tabSwitch = (TabSwitchView) selectIconView.findViewById(R.id.switchTab);
        liveTitleView = (TextView) findViewById(R.id.live_title);
        pulldownIcon = (ImageView) findViewById(R.id.pulldown);
        leftButton = (ImageView) findViewById(R.id.left_btn);
        shareIcon = (ImageView) findViewById(R.id.shareIcon);
        timeView = (TextView) findViewById(R.id.time);
        warnButton = (CheckedTextView) findViewById(R.id.warn_btn);
        bottomMenu = (LiveBottomMenuView) findViewById(R.id.bottom);
        warnLayout = (RelativeLayout) findViewById(R.id.relative_warn);
        inputEdit = bottomMenu.getIMEditText();
        bannerIcon = (ImageView) findViewById(R.id.bannerIcon);
        bannerIconLayout = (RelativeLayout) findViewById(R.id.relative_icon);
        totalNumView = (TextView) findViewById(R.id.totalNum);
        stateView = (TextView) findViewById(R.id.state);

        // The reminder state is stored per broadcast under "warnState" plus the broadcast id, and
        // onClick writes to the same key. For example, id 42 uses the key "warnState42".
        SharedPreferences sharedPreferences = getSharedPreferences("warnState", 0);
        if (null != sharedPreferences) {
            warnButton.setChecked(sharedPreferences.getBoolean("warnState" + broadcastId, false));
        }

        goodsView = (ExpertGoodsView) findViewById(R.id.goodsView);
        bannerIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        pulldownIcon.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        warnButton.setOnClickListener(this);

        // Both pages are ChatLiveView instances, and each is looked up below for its own
        // live_listview. The adapter returns these same objects as page keys.
        firstChatView = new ChatLiveView(LiveHomeActivity.this, null);
        secondChatView = new ChatLiveView(LiveHomeActivity.this, null);
        pageViews.add(firstChatView);
        pageViews.add(secondChatView);
        pagerAdapter = new LivePagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        firstListView = (PullToRefreshListView) firstChatView.findViewById(R.id.live_listview);
        secondListView = (PullToRefreshListView) secondChatView.findViewById(R.id.live_listview);

        tabStrip.setTextColor(0xff666666);
        tabStrip.setScrollOffset(30);
        tabStrip.setTabPaddingLeftRight(18);
        tabStrip.setDividerPadding(15);
        tabStrip.setDividerWidth(10);
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(0xfffafaf0);
        tabStrip.setIndicatorColor(0xff40d9df);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setViewPager(this.viewPager);
        tabStrip.setDividerColor(0xffeaeaea);
        tabStrip.setTextSizeForSP(MiscUtils.dpToPx(15.0F));

        // This activity is the scroll listener for both lists, so onScroll reads currentPage to
        // tell which list is moving.
        firstListView.setOnScrollListener(this);
        secondListView.setOnScrollListener(this);
        // The pager opens on the second page, while the switch widget is told index 0 without a
        // callback.
        viewPager.setCurrentItem(1);
        tabSwitch.setSelectByInedex(0, false);
        // Header counts are read once here, after the lists exist, and used later as the offset of
        // the first real message row.
        secondListHeaderCount = secondListView.getRefreshableView().getHeaderViewsCount();
        firstListHeaderCount = firstListView.getRefreshableView().getHeaderViewsCount();
        initChatInput();

        // Page changes keep currentPage in step and clear the red dot of the selected page. Scroll
        // offsets drive the switch widget's indicator.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabSwitch.updateIndicator(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                tabSwitch.hideRedDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Choosing a tab moves the pager to it and jumps that list to its first row after the
        // headers.
        tabSwitch.setTabEventListener(new TabSwitchView.OnTabEventListener() {
            @Override
            public void onTabSelected(int index) {
                tabSwitch.hideRedDot(index);
                viewPager.setCurrentItem(index);
                if (index == 0) {
                    scrollToHeader(firstListView);
                } else {
                    scrollToHeader(secondListView);
                }
            }
        });

        initHandler();

        ((ResizeLayout) findViewById(R.id.root)).setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                keyboardShown = oldh > h;
                if (keyboardShown && !animationUp) {
                    setAnimationUp(bannerLayout);
                    animationUp = true;
                }

                // When the layout grows back with an empty text box that is still showing, the
                // reply is dropped, unless a reply menu has just asked to skip this one event.
                if (!ignoreResize && (oldh < h) && "".equals(inputEdit.getText().toString()) && bottomMenu.isTextInputVisible()) {
                    resetReplyState();
                }
                ignoreResize = false;
                goodsView.setVisibility(keyboardShown ? View.GONE : View.VISIBLE);
                goodsView.setCanGoodsShow(keyboardShown ? false : true);
            }
        });
    }

    /**
     * Creates the polling handler only once. Code 16 polls the second page, code 32 polls the
     * first, and code 10010 does the first full load of the first page and then starts its
     * polling.
     */
    private void initHandler() {
        if (null == handler) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (!destroyed) {
                        int w = msg.what;
                        // A poll skips the fetch while a load is in flight but always reschedules,
                        // so polling continues at refreshIntervalMs until stopPolling removes the
                        // codes.
                        if (16 == w) {
                            if (!secondPageLoading) {
                                loadSecondPageMessages(secondPageIds.second, "0");
                            }
                            scheduleMessage(16, refreshIntervalMs);
                        } else if (32 == w) {
                            if (!firstPageLoading) {
                                loadFirstPageMessages(firstPageIds.second, "0");
                            }
                            scheduleMessage(32, refreshIntervalMs);
                        }
                    }

                    // This check sits outside the destroyed guard. It loads from id "0" (the
                    // start), then hands the first page over to the regular code 32 polling.
                    if (msg.what == 10010) {
                        loadFirstPageMessages("0", "0");
                        handler.removeMessages(10010);
                        scheduleMessage(32, refreshIntervalMs);
                    }
                    return false;
                }
            });
        }

        ((ResizeLayout) this.findViewById(R.id.root)).setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                keyboardShown = oldh > h;
                if (keyboardShown && !animationUp) {
                    setAnimationUp(bannerLayout);
                    animationUp = true;
                }

                if (!ignoreResize && (oldh < h) && "".equals(inputEdit.getText().toString()) && bottomMenu.isTextInputVisible()) {
                    resetReplyState();
                }
                ignoreResize = false;
            }
        });

    }

    /**
     * Selects the first row after the header views with a zero top offset; with one header, row 1
     * is placed at the top.
     */
    private void scrollToHeader(PullToRefreshListView listView) {
        int count = listView.getRefreshableView().getHeaderViewsCount();
        listView.getRefreshableView().setSelectionFromTop(count, 0);
    }


    /**
     * Routes the banner controls: collapse reset, close, share, reminder toggle and banner link.
     * The banner link is skipped until broadcastInfo has loaded.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pulldown) {
            animationUp = false;
            setAnimationDown(bannerLayout);
            hideKeyboard(bottomMenu);
        } else if (id == R.id.left_btn) {
            finish();
        } else if (id == R.id.shareIcon) {
            // The tracking call reads broadcastInfo.id, so this branch relies on loadBroadcastInfo
            // having already delivered a record.
            shareBroadcast();
            PageTracker.getInstance().trackEvent(MiscUtils.parseLongOr(broadcastInfo.id, 0L), new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Topic_Live_Share.toKey()});
        } else if (id == R.id.warn_btn) {
            // The state before the toggle decides the action: unchecked schedules the live alarm,
            // and checked cancels it. Then both the button and the stored preference flip to the
            // opposite state.
            boolean checked = warnButton.isChecked();

            if (!checked) {
                PageTracker.getInstance().trackEvent(MiscUtils.parseLongOr(broadcastId, 0L), new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Forum_BroadCast_Remind.toKey()});
                AlarmWarningLogic.getInstance().scheduleLiveWarning(true, broadcastInfo);
                MiscUtils.logResourceDetail(R.string.live_warn_content);
            } else {
                AlarmWarningLogic.getInstance().scheduleLiveWarning(false, broadcastInfo);
            }

            warnButton.setChecked(!checked);

            if (null == prefs) {
                prefs = getSharedPreferences("warnState", 0);
            }
            // Writes the new state (the opposite of checked) under the same per-broadcast key that
            // initViews reads at startup.
            prefs.edit().putBoolean("warnState" + broadcastId, checked ? false : true).apply();


        } else if (id == R.id.bannerIcon && broadcastInfo != null) {
            Intent pubWebIntent = new Intent(this, PubWebActivity.class);
            pubWebIntent.putExtra("tag_url", broadcastInfo.clickUrl);
            startActivity(pubWebIntent);
            PageTracker.getInstance().trackEvent(MiscUtils.parseLongOr(broadcastInfo.id, 0L), new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Topic_Live_Banner.toKey()});
        }
    }


    /**
     * Any scroll state change collapses the banner once. An idle state also records the first
     * visible row as the reference point for the direction check in onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            lastIdleFirstVisible = firstVisibleItem;
        }

        if (!animationUp) {
            setAnimationUp(bannerLayout);
        }
        animationUp = true;
    }

    /**
     * Hides a tab's red dot when its list's first visible row equals the stored header count,
     * meaning the top message is in view.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstInView, int visibleItemCount, int totalItemCount) {
        if (currentPage == 1) {
            if (firstInView == secondListHeaderCount) {
                tabSwitch.hideRedDot(1);
            }
        } else if (currentPage == 0) {
            if (firstInView == firstListHeaderCount) {
                tabSwitch.hideRedDot(0);
            }
        }
        firstVisibleItem = firstInView;
        // For example, idle at row 8 and now at row 5 gives 8 greater than 5, so scrollingUp is
        // true.
        if (lastIdleFirstVisible > firstVisibleItem) {
            scrollingUp = true;
        } else {
            scrollingUp = false;
        }
    }

    /**
     * Builds the share payload from the loaded broadcast, with text trimmed to 100 characters and
     * the weibo title falling back to the built text when liveTitle is empty. It then sets
     * MenuState mode 3 with the broadcast id parsed as a long (0 if not numeric).
     */
    private void shareBroadcast() {
        String url = broadcastInfo.shareUrl;
        ShareIntent shareEntry = new ShareIntent(this);
        String content = "" + broadcastInfo.broadcastName + "》专家在线直播间，和专家零距离互动，快来看看";

        shareEntry.setImgPath("");
        shareEntry.setContent(StringUtils.truncate(content, 100));
        shareEntry.setAddNumFlag("isAddNum");
        shareEntry.setShareTitle(broadcastInfo.broadcastName);
        shareEntry.setShareUrl(url);
        shareEntry.setWbTitle(String.format(MiscUtils.getStringResource(R.string.share_content_tip), !TextUtils.isEmpty(liveTitle) ? liveTitle : content));
        shareEntry.setWbUrl(url);
        shareEntry.setWbImgPath(broadcastInfo.sharePic + "");
        shareEntry.setSource("broadcast");
        PageTracker.getInstance().trackEvent(MiscUtils.parseLongOr(broadcastInfo.id, 0L), new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.ExpertsOnline_LiveDetail_ShareBroadCast.toKey()});
        launchIntent(shareEntry, 0);
        MenuState.mode = 3;
        MenuState.timeMillis = MiscUtils.parseLongOr(broadcastId, 0L);
    }

    /**
     * Shows the tab switch and pull-down icon, hides the title, and slides the banner up by its
     * height plus 50dp. When the animation ends, the banner is set to GONE.
     */
    public void setAnimationUp(final View layout) {
        selectIconView.setVisibility(View.VISIBLE);
        pulldownIcon.setVisibility(View.VISIBLE);
        liveTitleView.setVisibility(View.GONE);
        // For example, a 540 px banner at 3x density slides by -(540 + 150) = -690 px.
        upAnimation = new TranslateAnimation(0, 0, 0, -(layout.getHeight() + MiscUtils.dpToPx(50.0F)));
        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.setVisibility(View.GONE);
                upAnimation = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        upAnimation.setDuration(500);
        upAnimation.setFillAfter(true);
        layout.setAnimation(upAnimation);
    }

    /**
     * The mirror of setAnimationUp: it makes the banner visible when the animation starts and
     * slides it back down from the same offset.
     */
    public void setAnimationDown(final View layout) {
        selectIconView.setVisibility(View.GONE);
        pulldownIcon.setVisibility(View.GONE);
        liveTitleView.setVisibility(View.VISIBLE);
        downAnimation = new TranslateAnimation(0, 0, -(layout.getHeight() + MiscUtils.dpToPx(50.0F)), 0);
        downAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                downAnimation = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        downAnimation.setDuration(500);
        downAnimation.setFillAfter(true);
        layout.setAnimation(downAnimation);
    }

    /**
     * Sets the banner state for the broadcast stage: 3 hides the timer, 2 counts down to the end,
     * and 1 or 0 counts down to the start. When a timer finishes, the stage moves forward and this
     * method runs again.
     */
    public void showCountdown(BroadcastInfo broadcastInfo) {
        String tipPrefix = "";
        long millisUntilFinished = System.currentTimeMillis();
        long countDownTime = 0;
        int stage = broadcastInfo.stage;
        if (stage == 3) {
            timeView.setVisibility(View.GONE);
            warnLayout.setVisibility(View.GONE);
            stateView.setText(tipPrefix);
        } else {
            timeView.setVisibility(View.VISIBLE);
            if (stage == 2) {
                stateView.setText(tipPrefix);
                tipPrefix = "";
                // The end and start times are multiplied by 1000 before subtracting the current
                // epoch milliseconds, so they are treated as seconds.
                countDownTime = broadcastInfo.endTimeMills * 1000 - millisUntilFinished;
                countingToBegin = false;
                countingToEnd = true;
                warnView.setVisibility(View.GONE);
                warnButton.setVisibility(View.GONE);
            } else if (stage == 1 || stage == 0) {
                stateView.setText(tipPrefix);
                countingToEnd = false;
                countingToBegin = true;
                // A zero start time leaves countDownTime at 0, and the early return below then
                // stops any timer from being created.
                if (broadcastInfo.beginTimeMills != 0) {
                    countDownTime = broadcastInfo.beginTimeMills * 1000 - millisUntilFinished;
                }
            }

            // The previous timer is cancelled before the early return, so a re-bind never leaves
            // two timers ticking.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // With stage 0 or 1 and no start time, no countdown runs and the timer view only has
            // its visibility changed.
            if ((stage == 1 || stage == 0) && broadcastInfo.beginTimeMills == 0) {
                return;
            }

            final String finalTipPrefix = tipPrefix;
            // If the target time has already passed, the duration is zero or negative, and
            // CountDownTimer calls onFinish right away. For example, a stage 2 broadcast whose end
            // time is in the past moves straight to stage 3.
            countDownTimer = new CountDownTimer(countDownTime * 1, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // For example, 90,061,000 ms is 90,061 s, which gives hour 25 and minute 1501
                    // % 60 = 1. Hour 25 then splits into daySum 1 and hour 1.
                    long hour = millisUntilFinished / 1000 / 3600;
                    long minute = millisUntilFinished / 1000 / 60 % 60;
                    long daySum = 0;
                    if (hour >= 24) {
                        daySum = hour / 24;
                        hour = hour % 24;
                    }
                    String timeString = "";
                    if (countingToEnd) {
                        timeString = hour + "" + minute + "";
                    } else if (countingToBegin) {
                        timeString = daySum + "" + hour + "" + minute + "";
                    }
                    timeString = "<font color='#3cd3db'>" + timeString + "</font>";
                    timeView.setText(finalTipPrefix + Html.fromHtml(timeString));

                    // Once ten minutes or less remain, the reminder controls are hidden. For
                    // example, 9 min 30 s gives minute 9 with hour and daySum both 0.
                    if (minute <= 10 && hour == 0 && daySum == 0) {
                        warnView.setVisibility(View.GONE);
                        warnButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFinish() {
                    if (countingToBegin) {
                        broadcastInfo.stage = 2;
                        showCountdown(broadcastInfo);
                        countingToBegin = false;
                    } else if (countingToEnd) {
                        broadcastInfo.stage = 3;
                        showCountdown(broadcastInfo);
                        countingToEnd = false;
                    }
                    showCountdown(broadcastInfo);
                }
            };
            countDownTimer.start();
        }

    }

    /**
     * Fetches the broadcast record and keeps the subscriber in the shared subscription, so
     * onDestroy can drop its callback.
     */
    private void loadBroadcastInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("broadcastId", broadcastId);
        Subscriber cbk = new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object result) {
                onBroadcastInfo((BroadcastInfo) result);
            }

            public void onBroadcastInfo(BroadcastInfo broadcastInfo) {
                if (null == broadcastInfo) {
                    return;
                }
                // An error result is only logged and does not replace a record already held, so a
                // later bind can still use the earlier record.
                if (broadcastInfo.errcode != 0) {
                    if (StringUtils.isNotEmpty(broadcastInfo.errdesc)) {
                        MiscUtils.logObjectDetail(broadcastInfo.errdesc);
                    }
                } else {
                    LiveHomeActivity.this.broadcastInfo = broadcastInfo;
                }
                // Every later step depends on broadcastInfo because the message loads need its
                // sign, so this is where the second page loads and polling begins.
                if (null != LiveHomeActivity.this.broadcastInfo) {
                    bindBroadcastInfo(LiveHomeActivity.this.broadcastInfo);
                    loadSecondPageMessages("0", "0");
                    scheduleMessage(16, refreshIntervalMs);
                    // The first page's full load is delayed 200 ms through code 10010, after the
                    // second page's request has been sent.
                    handler.sendEmptyMessageDelayed(10010, 200);

                    // Types 0 and 1 skip the goods strip; any other type asks it to load for this
                    // broadcast.
                    int type = LiveHomeActivity.this.broadcastInfo.mBroadcastType;
                    if (type != 0 && type != 1) {
                        goodsView.loadBroadcast(broadcastId, type);
                    }
                }

            }

        };
        TopicService.getInstance().fetchBroadcast(cbk, params);
        subscription.add(cbk);
    }

    /**
     * Loads second-page rows after id lastId. With isDesc "0" it fetches newer rows (polling and
     * pull-down), and with "1" it fetches older rows (pull-up). It does nothing until
     * broadcastInfo exists, because the request needs its sign.
     */
    private synchronized void loadSecondPageMessages(String id, String isDesc) {
        //拉新广播直播间消息
        if (null != broadcastInfo) {
            // Set before the request so that a poll tick arriving meanwhile skips its fetch. Both
            // the error path and the result path clear it.
            secondPageLoading = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("broadcastId", broadcastId);
            params.put("lastId", id);
            params.put("sign", broadcastInfo.sign);
            params.put("isDesc", isDesc);
            Subscriber cbk = new Subscriber() {
                @Override
                public void onCompleted() {
                    secondChatView.completeRefresh();
                }

                @Override
                public void onError(Throwable e) {
                    // After an error, the normal code 16 tick is replaced with a retry in 1000 ms.
                    secondChatView.completeRefresh();
                    secondPageLoading = false;
                    handler.removeMessages(16);
                    scheduleMessage(16, 1000);
                }

                @Override
                public void onNext(Object result) {
                    onRows((ArrayResult) result);
                }

                public void onRows(ArrayResult arrayResult) {
                    secondChatView.completeRefresh();
                    if (null != arrayResult) {
                        if (arrayResult.errcode != 0) {
                            if (StringUtils.isNotEmpty(arrayResult.errdesc)) {
                                MiscUtils.logObjectDetail(arrayResult.errdesc);
                            }
                        } else {
                            String postByUserId = User.getNewUid();
                            // The parser gets the list's edge date and the day of the server
                            // timestamp, which gives it the range it needs to group the rows by
                            // date.
                            long start = secondChatView.getEdgeDateline(secondPageFirstLoad);
                            long end = CalendarLogic20.getDayMillis(CalendarLogic20.getDateline(arrayResult.timestampMillis));

                            List<BroadcastRoomModel> messages = ChatMessageParser.getInstance().parseMessages(arrayResult.dataArray, broadcastId, postByUserId, start, end, secondPageFirstLoad);
                            if (null != messages) {
                                if (currentPage == 0) {
                                    tabSwitch.showRedDot(1);
                                }
                                // Older rows (firstLoad false) are added with false; the flag then
                                // goes back to true so the next poll is treated as a normal
                                // newer-rows load.
                                if (secondPageFirstLoad) {
                                    secondChatView.addMessages(messages, true);
                                } else {
                                    secondChatView.addMessages(messages, false);
                                    secondPageFirstLoad = true;
                                }

                                // While the user is on this page and scrolled away from the top
                                // rows, new rows raise the tab's red dot instead of being
                                // announced silently.
                                if (currentPage == 1 && secondPageFirstLoad) {
                                    int firstV = secondListView.getRefreshableView().getFirstVisiblePosition();
                                    firstV = firstV - firstListHeaderCount;
                                    if (firstV > 0) {
                                        tabSwitch.showRedDot(1);
                                    }
                                }
                                // getMessageId's element 1 becomes the boundary for pull-up loads,
                                // and element 0 becomes the boundary for polling and pull-down
                                // loads.
                                String[] messageIds = secondChatView.getMessageId();
                                secondPageIds.first = messageIds[1];
                                secondPageIds.second = messageIds[0];
                            }
                        }
                    }
                    secondPageLoading = false;
                }

            };
            TopicService.getInstance().fetchRows(cbk, params);
            subscription.add(cbk);
        }
    }

    /**
     * The first-page counterpart of loadSecondPageMessages. It uses fetchTimeline and code 32, and
     * raises the red dot on tab 0.
     */
    private synchronized void loadFirstPageMessages(String id, String isDesc) {
        if (null != broadcastInfo) {
            firstPageLoading = true;

            HashMap<String, String> params = new HashMap<>();
            params.put("broadcastId", broadcastId);
            params.put("lastId", id);
            params.put("sign", broadcastInfo.sign);
            params.put("isDesc", isDesc);
            Subscriber cbk = new Subscriber() {
                @Override
                public void onCompleted() {
                    firstChatView.completeRefresh();
                }

                @Override
                public void onError(Throwable e) {
                    firstChatView.completeRefresh();
                    firstPageLoading = false;
                    handler.removeMessages(32);
                    scheduleMessage(32, 1000);
                }

                @Override
                public void onNext(Object result) {
                    onRows((ArrayResult) result);
                }

                public void onRows(ArrayResult arrayResult) {
                    firstChatView.completeRefresh();
                    if (null != arrayResult) {
                        if (arrayResult.errcode != 0) {
                            if (StringUtils.isNotEmpty(arrayResult.errdesc)) {
                                MiscUtils.logObjectDetail(arrayResult.errdesc);
                            }
                        } else {
                            String postByUserId = User.getNewUid();
                            long start = firstChatView.getEdgeDateline(firstPageFirstLoad);
                            long end = CalendarLogic20.getDayMillis(CalendarLogic20.getDateline(arrayResult.timestampMillis));

                            List<BroadcastRoomModel> messages = ChatMessageParser.getInstance().parseMessages(arrayResult.dataArray, broadcastId, postByUserId, start, end, firstPageFirstLoad);
                            // A null parse result leaves the boundary ids unchanged, so the next
                            // poll asks again from the same id.
                            if (null != messages) {
                                if (firstPageFirstLoad) {
                                    firstChatView.addMessages(messages, true);
                                } else {
                                    firstChatView.addMessages(messages, false);
                                    firstPageFirstLoad = true;
                                }
                                String[] messageIds = firstChatView.getMessageId();
                                firstPageIds.first = messageIds[1];
                                firstPageIds.second = messageIds[0];

                                // New first-page rows raise tab 0's red dot while the user is
                                // viewing the other page.
                                if (currentPage == 1) {
                                    tabSwitch.showRedDot(0);
                                }
                                int headCount = firstListView.getRefreshableView().getHeaderViewsCount();
                                if (currentPage == 0 && firstPageFirstLoad) {
                                    int firstV = firstListView.getRefreshableView().getFirstVisiblePosition();
                                    firstV = firstV - secondListHeaderCount;
                                    if (firstV > 0) {
                                        tabSwitch.showRedDot(0);
                                    }
                                }
                            }
                        }
                    }
                    firstPageLoading = false;
                }
            };
            TopicService.getInstance().fetchTimeline(cbk, params);
            subscription.add(cbk);
        }
    }

    /**
     * Posts one chat item (text, image path, or voice file and its length). When the nickname is
     * empty, it opens the login screen and sends nothing.
     */
    private void sendMessage(String msgType, String imgPath, String voiceAttach, String voiceLength, String fallbackReplyId) {
        // An active reply takes priority over the caller's reply id, so a reply target set by the
        // reply menu is used for voice and photo sends too.
        String replyId = replyMode ? replyTargetId : fallbackReplyId;
        // The login check comes before the broadcastInfo check, so a user without a nickname is
        // sent to login even before the broadcast has loaded.
        if (PostUtil.isNickEmpty()) {
            Intent intent = new Intent(ApplicationManager.getContext(), LoginAndReg.class);
            MiscUtils.startNewTask(intent);
        } else if (null != broadcastInfo) {
            Subscriber cbk = new Subscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // Photo sends clear the picked-image cache on both error and response. On
                    // error the input text is kept, so the user can try again.
                    if (pendingSendType == sendTypePhoto) {
                        ActivityHelper.clearImageCache();
                    }
                    pendingSendType = sendTypeNone;
                }

                @Override
                public void onNext(Object val) {
                    onPostResult((String) val);
                }

                public void onPostResult(String s) {
                    if (pendingSendType == sendTypePhoto) {
                        ActivityHelper.clearImageCache();
                    }

                    // A non-empty response must be JSON with errno 0 to count as success. A parse
                    // failure is silently ignored, but the text is still cleared below.
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject json;
                        try {
                            json = new JSONObject(s);
                            if (json.getInt("errno") != 0) {
                                if (StringUtils.isNotEmpty(json.getString("errdesc"))) {
                                    MiscUtils.logObjectDetail(json.getString("errdesc"));
                                }
                            } else {
                                MiscUtils.logObjectDetail("");
                                hideKeyboard(bottomMenu);
                                if (currentPage == 0) {
                                    firstPageFirstLoad = true;
                                    loadFirstPageMessages(firstPageIds.second, "0");
                                } else {
                                    secondPageFirstLoad = true;
                                    loadSecondPageMessages(secondPageIds.second, "0");
                                }
                                // Leaves reply mode after a successful post, then jumps the second
                                // page's list to its first message row.
                                resetReplyState();
                                scrollToHeader(secondListView);
                            }
                        } catch (JSONException e) {
                        }
                    }
                    // This runs after any non-error response, successful or not, so the typed text
                    // is lost even when errno is not 0.
                    bottomMenu.clearText();
                    pendingSendType = sendTypeNone;

                }
            };
            TopicService.getInstance().uploadTopicMedia(cbk, broadcastInfo.sign, broadcastInfo.id, msgType, "0", replyId, imgPath, voiceAttach, voiceLength);
            subscription.add(cbk);
        }
    }

    /**
     * Leaves reply mode and puts back the default input hint.
     */
    private void resetReplyState() {
        replyTargetId = null;
        replyMode = false;
        inputEdit.setHint(R.string.text_msg_tip_1);
    }

    /**
     * Reports message pid with the given reason; errors are ignored and success only logs an empty
     * detail. It reads broadcastInfo.id, so it relies on the broadcast having loaded.
     */
    public void reportMessage(String pid, String reason) {
        Subscriber cbk = new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object val) {
                onReportResult((String) val);
            }

            public void onReportResult(String s) {
                if (!TextUtils.isEmpty(s)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(s);
                        if (json.getInt("errno") != 0) {
                            if (StringUtils.isNotEmpty(json.getString("errdesc"))) {
                                MiscUtils.logObjectDetail(json.getString("errdesc"));
                            }
                        } else {
                            MiscUtils.logObjectDetail("");
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        };
        // This subscriber is not added to the shared subscription, so onDestroy does not
        // unsubscribe it.
        TopicService.getInstance().postTopicFields(cbk, broadcastInfo.id, pid, reason);
    }

    /**
     * Revokes message liveId through postTopicPair; timeId is not used. On errno 0 it removes
     * whichever message is selected on the page that is current when the response arrives.
     */
    public void deleteMessage(String liveId, String timeId) {
        Subscriber cbk = new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object val) {
                onRevokeResult((String) val);
            }

            public void onRevokeResult(String s) {
                if (!TextUtils.isEmpty(s)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(s);
                        if (json.getInt("errno") != 0) {
                            if (StringUtils.isNotEmpty(json.getString("errdesc"))) {
                                MiscUtils.logObjectDetail(json.getString("errdesc"));
                            }
                        } else {
                            // The page is taken from currentPage at response time, so switching
                            // pages while the request is pending changes which view gets
                            // deleteSelectedMessage.
                            MiscUtils.logObjectDetail("撤回消息成功");
                            if (currentPage == 0) {
                                firstChatView.deleteSelectedMessage();
                            } else if (currentPage == 1) {
                                secondChatView.deleteSelectedMessage();
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        };
        TopicService.getInstance().postTopicPair(cbk, broadcastInfo.id, liveId);
        subscription.add(cbk);
    }

    /**
     * Starts the stage countdown, sizes the banner image area to the full screen width at a 2:1
     * ratio, and fills in the image, online count and title.
     */
    public void bindBroadcastInfo(BroadcastInfo broadcastInfo) {
        showCountdown(broadcastInfo);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerIconLayout.getLayoutParams();
        params.width = screenWidth;
        // For example, a 1080 px screen gives a 1080 × 540 banner area.
        params.height = screenWidth / 2;
        Glide.with(this).load(broadcastInfo.pic).into(bannerIcon);
        String total = broadcastInfo.onlineUserCount + "";
        total = "<font color='#3cd3db'>" + total + "";
        totalNumView.setText(Html.fromHtml(total));
        liveTitleView.setText(broadcastInfo.broadcastName);
    }

    /**
     * Registers this activity for ChatRoomEvents; onDestroy unregisters it, so this must run only
     * once per instance, which initViews ensures.
     */
    public void initChatInput() {
        EventBus.getDefault().register(this);
        bottomMenu.setFileSuffixToAmr();

        // Starting a recording releases the shared voice player. Finishing a recording sends the
        // file with its duration truncated to whole seconds, so 3.7 becomes "3".
        bottomMenu.setFinishRecorderCallBack(new AudioRecorderButton.OnRecordFinishListener() {
            @Override
            public void onStart() {
                AmrVoicePlayer.getInstance().release();
            }

            @Override
            public void onFinish(float time, String filePath) {
                // Marks the send as voice so its callbacks keep the image cache.
                pendingSendType = sendTypeVoice;
                sendMessage(null, null, filePath, "" + (int) time, null);
            }
        });

    }

    /**
     * Handles the two image sources and then always forwards the result to the weibo helper for
     * share callbacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1 comes from takeCameraPhoto; the camera wrote into photoUri, which is turned
        // into a file path here. Any failure in that conversion cancels the send without a
        // message.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (null != photoUri) {
                try {
                    String filePath = UriPathHelper.getPath(getApplicationContext(), photoUri);
                    pendingSendType = sendTypePhoto;
                    sendMessage(null, filePath, null, null, null);
                } catch (Exception ex) {
                }
            }
        } else if (requestCode == 35209) {
            // Request 35209 comes from pickGalleryImage and does not check resultCode. Only the
            // first selected image is sent.
            List<ActivityHelper.ImageItem> imgPaths = ActivityHelper.getSelectedImages();
            if (null != imgPaths && imgPaths.size() != 0) {
                ActivityHelper.ImageItem item = imgPaths.get(0);
                String filePath = item.path;
                pendingSendType = sendTypePhoto;
                sendMessage(null, filePath, null, null, null);
            }
        }
        // Called for every request code, including the two photo codes above.
        WeiboSsoHelper.getInstance(this).onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The capture result goes to photoUri, which must already be set by the open_camera event
     * before this runs.
     */
    private void takeCameraPhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 1);
    }

    /**
     * Hides the keyboard and opens the in-app image folder picker, passing "1" under its size key.
     */
    private void pickGalleryImage() {
        hideKeyboard(bottomMenu);
        Intent intent = new Intent(this, ForumImageFoldersActivity.class);
        intent.putExtra(ForumImageFoldersActivity.imageSizeKey, "1");
        startActivityForResult(intent, 35209);
    }

    /**
     * Runs on the thread that posted the event. A null event is ignored, and unknown actions do
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventMenuItemSelected(ChatRoomEvent event) {
        if (event == null) {
            return;
        }
        // The three media actions go through the permission-wrapped take-photo proxy. Which screen
        // opens next is decided in takeSuccess from the result it gets back.
        if ("open_folders".equals(event.action)) {//从文件夹中图片
            getTakePhoto().onPickFromGallery();
        } else if ("open_camera".equals(event.action)) {//打开相机拍摄
            photoUri = event.uri;
            getTakePhoto().onPickFromDocuments();
        } else if ("voiceOnClick".equals(event.action)) {//语音
            // Voice goes through the same proxy path, so a permission check happens before
            // takeSuccess switches the bottom menu to voice mode.
            getTakePhoto().onPickFromCaptureWithCrop(null, null);
        } else if ("hiddenSoftkeyboard".equals(event.action)) {//隐藏键盘
            hideKeyboard(bottomMenu);
        } else if ("displaySoftKeyboard".equals(event.action)) {//显示键盘
            showKeyboard(bottomMenu);
        } else if ("sendmessage".equals(event.action)) { //发送文本消息
            String msg = bottomMenu.getTxtMessageContent();
            // The limit is on String length in UTF-16 units; 300 passes and 301 is rejected
            // without a send.
            if (msg.length() > 300) {
                MiscUtils.logObjectDetail("发表的内容不可以超过300个字哦!");
                return;
            }

            // Both branches end in sendMessage, which already prefers replyTargetId while
            // replyMode is on.
            pendingSendType = sendTypeText;
            if (replyMode) {
                sendMessage(msg, null, null, null, replyTargetId);
            } else {
                sendMessage(msg, null, null, null, null);
            }
        } else if ("onPullDownToRefresh".equals(event.action)) {
            if (currentPage == 0) {
                firstPageFirstLoad = true;
                loadFirstPageMessages(firstPageIds.second, "0");
            } else {
                secondPageFirstLoad = true;
                loadSecondPageMessages(secondPageIds.second, "0");
            }
        } else if ("onPullUpToRefresh".equals(event.action)) {
            if (currentPage == 0) {
                firstPageFirstLoad = false;
                loadFirstPageMessages(firstPageIds.first, "1");
            } else {
                secondPageFirstLoad = false;
                loadSecondPageMessages(secondPageIds.first, "1");
            }
        } else if ("replyMenu".equals(event.action)) {
            // Stops the resize caused by the keyboard from immediately calling resetReplyState.
            ignoreResize = true;
            replyMode = true;
            replyTargetId = event.path;
            inputEdit.requestFocus();
            showKeyboard(inputEdit);
            inputEdit.setHint("" + event.extra + ":");
        } else if ("reportMenu".equals(event.action)) {
            reportMessage(event.path, event.extra);
        } else if ("copyMenu".equals(event.action)) {
            // Copies event.path to the clipboard; an empty value is ignored.
            String content = event.path;
            if (!TextUtils.isEmpty(content)) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content);
                MiscUtils.logMessage("");
            }
        } else if ("deleteMenu".equals(event.action)) {
            deleteMessage(event.path, event.extra);
        }
    }

    /**
     * Looks up the input method service once and caches it in inputMethodManager.
     */
    protected InputMethodManager getInputMethodManager() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    /**
     * Sets the window to keep the keyboard hidden and to resize for it, then hides it using the
     * given view's window token.
     */
    protected void hideKeyboard(final View inputView) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getInputMethodManager().hideSoftInputFromWindow(inputView.getWindowToken(), 0);
    }

    /**
     * Hides the goods strip right away, then forces the keyboard open 200 ms later so the view can
     * take focus first.
     */
    protected void showKeyboard(final View inputView) {
        //隐藏商品栏
        goodsView.setVisibility(View.GONE);
        //set softinput ADJUST_RESIZE
        Handler handler = new Handler();
        // This uses a new local Handler, not the polling field, so stopPolling does not cancel a
        // pending keyboard show.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                getInputMethodManager().showSoftInput(inputView, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops polling, releases the audio, EventBus and image state, and unsubscribes all tracked
     * requests. destroyed makes any poll tick that still arrives do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPolling();
        bottomMenu.release();
        AmrVoicePlayer.getInstance().release();
        EventBus.getDefault().unregister(this);
        ActivityHelper.clearSelectedImages();
        ActivityHelper.clearImageCache();
        // Set after stopPolling, so the handler's guard also covers a code 16 or 32 tick that is
        // already being processed.
        destroyed = true;
        TopicService.getInstance().submitFlag(broadcastId);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        goodsView.release();
    }

    /**
     * Polling and audio stop while the screen is hidden; onResume starts polling again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPolling();
        AmrVoicePlayer.getInstance().release();
        goodsView.stopPurchaseAnimation();
    }

    /**
     * Removing before sending keeps at most one pending message per code, so repeated calls push
     * the tick back instead of stacking ticks.
     */
    private void scheduleMessage(int msg, int delay) {
        if (null == handler) {
            initHandler();
        }
        // For example, scheduling code 16 at 5000 ms twice in a row leaves one tick, 5000 ms after
        // the second call.
        handler.removeMessages(msg);
        handler.sendEmptyMessageDelayed(msg, delay);
    }

    /**
     * The first page starts 1000 ms after the second (6000 ms versus 5000 ms), so the two page
     * fetches do not start in the same tick.
     */
    private void startPolling() {
        scheduleMessage(16, refreshIntervalMs);
        scheduleMessage(32, refreshIntervalMs + 1000);
    }

    /**
     * Removes only codes 16 and 32; a pending 10010 still runs, and it restarts first-page
     * polling.
     */
    private void stopPolling() {
        if (handler != null) {
            handler.removeMessages(16);
            handler.removeMessages(32);
        }
    }

    /**
     * Resumes polling, the goods animation and the page-show event. On first open, both poll loads
     * do nothing until broadcastInfo arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startPolling();
        //更新商品栏
        goodsView.startPurchaseAnimation();
        PageTracker.getInstance().trackEvent(MiscUtils.parseLongOr(broadcastId, 0L), new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_ExpertsOnline_Show.toKey()});
    }

    /**
     * When permission is still pending (WAIT), the call is stored so that
     * onRequestPermissionsResult can resume it.
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(MContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * Passes the grant result and the stored invokeParam back to the permission manager, which
     * continues or drops the pending take-photo call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType permissionType = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, permissionType, invokeParam, this);
    }

    /**
     * Builds the permission-checking proxy around ForumPhotoImpl once; this activity is both its
     * context and its result callback.
     */
    public ITakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (ITakePhoto) TakePhotoInvocationHandler.of(this).bind(new ForumPhotoImpl(this, this));
        }
        return takePhoto;
    }

    /**
     * Routes by result shape: null opens the camera, an image path of "record_video" switches to
     * voice input, and anything else opens the gallery picker.
     */
    @Override
    public void takeSuccess(ImgSelectorResult result) {
        if (result == null) {//拍照
            takeCameraPhoto();
        } else if (TextUtils.equals("record_video", result.getImage().imagePath)) {//录音
            bottomMenu.switchToVoiceMode();
        } else {//图片
            pickGalleryImage();
        }
    }

    @Override
    public void takeFail(ImgSelectorResult result, String msg) {

    }

    @Override
    public void takeCancel() {

    }


    /**
     * Serves the two views prebuilt in initViews; no page is inflated or recreated here.
     */
    class LivePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Adds the stored view and returns that same object as the page key, which is why
         * isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }
}
