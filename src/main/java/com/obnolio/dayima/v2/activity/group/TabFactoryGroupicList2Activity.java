/*
 * Shows one interest group's topics as six swipeable pages, each a GroupTabFactory2 list that
 * loads the first time its page is selected, under a title bar whose right-hand button and exit
 * menu depend on the user's identity in the group. onCreate reads the group id, name, identity and
 * join type from the launching intent, builds the pages and the tab strip, then asks the server
 * for the current identity. The reply rebuilds the exit menu, the title dropdown and the right
 * button. Tab clicks, page swipes and results from the post screen all lead to switchTab, which
 * moves the pager and loads or refreshes the matching list. Pull-to-refresh reloads the visible
 * page and is stopped by an EventBus TopicTag event.
 */
package com.obnolio.dayima.v2.activity.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.controller.user.UserSession;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.util.exview.emoji.ViewPagerAdapter;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.forum.LoginLauncher;
import com.obnolio.dayima.v2.activity.topic.CheckTopicLabelAct;
import com.obnolio.dayima.v2.activity.topic.model.TopicTag;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.provider.impl.topic.TopicListProvider2;
import com.obnolio.dayima.v2.util.exview.TitlePopup;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.dayima.v2.view.forum.index.GroupTabFactory2;
import com.obnolio.dayima.v2.view.scrolltab.ScrollableTabView;
import com.obnolio.dayima.v2.view.scrolltab.TextTabProvider;
import com.obnolio.dayima.v2.view.selfview.NoScrollViewPager;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with EventBus from onCreate to onDestroy so it can receive the event that ends a
 * refresh.
 */
public class TabFactoryGroupicList2Activity extends Base {
    /**
     * Each factory sits inside one page view from pageViews. For the last two, the field names do
     * not follow page order: fifthTabFactory is pager index 4 and bestTopicTabFactory is index 5.
     */
    private GroupTabFactory2 firstTabFactory;//全部
    private GroupTabFactory2 secondTabFactory;//6问答帖
    private GroupTabFactory2 thirdTabFactory;//7经验贴
    private GroupTabFactory2 fourthTabFactory;///8普通贴
    private GroupTabFactory2 bestTopicTabFactory;//只看精华
    private GroupTabFactory2 fifthTabFactory;//11投票贴

    /**
     * Each flag is set once its page's factory has received request parameters and started
     * loading, so selecting that page again does not reload it. Only a post result
     * (isActivityResult) refreshes a page that has already loaded.
     */
    private boolean firstTabLoaded;
    private boolean secondTabLoaded;
    private boolean thirdTabLoaded;
    private boolean fourthTabLoaded;
    private boolean fifthTabLoaded;
    private boolean bestTopicTabLoaded;
    /**
     * Popup holding the exit-group item. initExitMenu rebuilds it on every identity reply and
     * after leaving the group, and the title arrow or title button shows it.
     */
    private com.obnolio.dayima.v2.util.exview.TitlePopup exMenu;
    private NoScrollViewPager viewPager;
    private ScrollableTabView tabView;
    private com.obnolio.dayima.v2.view.scrolltab.TextTabProvider tabAdapter;
    private ScrollableTabView.OnTabSelectedListener tabCallBack;
    public GroupSwipeRefreshLayout swipeRefresh;
    TextView titleText;//标题
    TextView rightText;
    ImageView leftButton, rightImage;
    private RelativeLayout groupInfoLayout;
    /**
     * Starts from the intent extra (-1 when absent) and is replaced by the server's check reply.
     * Values 0 and 1 get the post button and the exit menu, -1 and -3 the join button, and -2 a
     * text button that only shows a message.
     */
    int userIdentity = 0;
    String groupId = "";
    private String groupName = "";
    /**
     * Comes from the intent and may be null. Only the string "1" makes joining open the reason
     * dialog; null or any other value joins directly.
     */
    String joinNeedsReason = "0";//是否需要申请
    /**
     * Blocks a second join request while one is pending or accepted; the join listener in
     * setRightActionMode sets and clears it.
     */
    boolean joining = false;//正在申请加入小组
    /**
     * Topic type reported back by the post screen, read in onActivityResult.
     */
    private int posType = 0;
    private boolean resumeHandled = false;
    boolean fromMainPageSister = false;
    /**
     * Pager pages in display order, one inflated tab layout per tab. Their order must match the
     * titles in initTitleTabs.
     */
    final ArrayList<View> pageViews = new ArrayList();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Pairs with the unregister in onDestroy; while registered, the activity receives TopicTag
        // events that stop the refresh spinner.
        EventBus.getDefault().register(this);
        // Intent extras are read first because initViews uses groupName for the title and
        // initTabPages uses groupId to build the first page's request.
        updateActionBarColor();
        initViews();
        // initTabPages needs the viewPager found in initViews, and initTitleTabs binds listeners
        // to views found there.
        initTabPages();
        initTitleTabs();
        //获取身份
        runOnUiThread(new Runnable() {
            public void run() {
                loadUserIdentity();
            }
        });
    }


    @Override
    protected View applyNightModeToView(View view) {
        // Ignores the view passed in, inflates the group list layout fresh and hands that to the
        // base class for night-mode handling.
        return super.applyNightModeToView(MiscUtils.inflateView(R.layout.tabfactorygroupiclistactivity));
    }

    /**
     * Only copies intent extras into fields; with no intent, every field keeps its default.
     * getStringExtra returns null for a missing key, so groupId, groupName and joinNeedsReason can
     * end up null.
     */
    private void updateActionBarColor() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("mainpage_sister_toforum")) {
                fromMainPageSister = true;
            }
            userIdentity = intent.getIntExtra("interest_group_identity", -1);
            groupId = intent.getStringExtra("interest_group_groupid");
            groupName = intent.getStringExtra("interest_group_groupname");
            joinNeedsReason = intent.getStringExtra("interest_group_type");
        }

    }

    private void initViews() {
        setTitleBarVisible(false);
        groupInfoLayout = (RelativeLayout) findViewById(R.id.fl_group_info);
        titleText = (TextView) findViewById(R.id.forum_group_title_text);
        rightText = (TextView) findViewById(R.id.group_topic_right_text);
        leftButton = (ImageView) findViewById(R.id.groupLeftButton);
        rightImage = (ImageView) findViewById(R.id.group_topic_right_img);

        viewPager = (NoScrollViewPager) findViewById(R.id.tabpager);

        // Replaces the pager's layout params so it fills its LinearLayout parent in both
        // directions.
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        tabView = (ScrollableTabView) findViewById(R.id.scrollTabview);
        // Falls back to the generic group title when the intent carried no name or an empty one.
        if(TextUtils.isEmpty(groupName)){
            setTitle3(getString(R.string.activity_title_group));
        }else {
            setTitle3(groupName);
        }
        // Inflates the team info row into the header; tapping anywhere on the header opens the
        // team detail screen.
        groupInfoLayout.addView(MiscUtils.inflateView(R.layout.item_team_info));
        setupGroupInfoClick();
        swipeRefresh= (GroupSwipeRefreshLayout) findViewById(R.id.group_swipeLayout);
        // Spinner colour is ARGB. The spinner starts at 35dp and travels to 60dp while pulling,
        // converted to pixels for the device.
        swipeRefresh.setColorSchemeColors(0xff3cd3db);
        swipeRefresh.setProgressViewOffset(false,MiscUtils.dpToPx(35.0F),MiscUtils.dpToPx(60.0F));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads only the page on screen. Index 4 is the vote list (fifthTabFactory) and
                // index 5 the best-topic list, following the order in which pageViews was filled.
                // onEventMenuItemSelected stops the spinner when a refreshFinish tag arrives.
                if (null != viewPager) {
                    switch (viewPager.getCurrentItem()) {
                        case 0:
                            firstTabFactory.reloadData();
                            break;
                        case 1:
                            secondTabFactory.reloadData();
                            break;
                        case 2:
                            thirdTabFactory.reloadData();
                            break;
                        case 3:
                            fourthTabFactory.reloadData();
                            break;
                        case 4:
                            fifthTabFactory.reloadData();
                            break;
                        case 5:
                            bestTopicTabFactory.reloadData();
                            break;
                    }
                }
            }
        });

    }

    private void setupGroupInfoClick() {
        groupInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen with no extras.
                MiscUtils.startNewTask(new Intent(TabFactoryGroupicList2Activity.this, TeamDetailActivity.class));
            }
        });
    }

    /**
     * Re-skins any of the six lists that exist, then the header, tab strip, frame and title bar
     * with forum skin keys. initTitleTabs also applies the title bar keys once at startup.
     */
    @Override
    protected void refreshSkin() {
        if (firstTabFactory != null) {
            this.firstTabFactory.refreshSkin();
        }
        if (secondTabFactory != null) {
            this.secondTabFactory.refreshSkin();
        }
        if (thirdTabFactory != null) {
            this.thirdTabFactory.refreshSkin();
        }
        if (fourthTabFactory != null) {
            this.fourthTabFactory.refreshSkin();
        }

        if (fifthTabFactory!=null)
        {
            this.fifthTabFactory.refreshSkin();
        }
        if (bestTopicTabFactory != null) {
            this.bestTopicTabFactory.refreshSkin();
        }

        SkinResolver.applyBackgroundColor(findViewById(R.id.head_content), SkinResolver.SkinTarget.FORUM_SKIN, "forum_topic_from_bg");
        SkinResolver.applyBackgroundColor(findViewById(R.id.scrollTabview), SkinResolver.SkinTarget.FORUM_SKIN, "forum_topic_from_bg");
        SkinResolver.applyBackgroundColor(findViewById(R.id.mainFrame), SkinResolver.SkinTarget.FORUM_SKIN, "forum_contents_txt");
        SkinResolver.applyBackgroundResource(findViewById(R.id.group_title_root), SkinResolver.SkinTarget.FORUM_SKIN, "comm_normal_titlebar_bg");
        SkinResolver.applyBackgroundResource(findViewById(R.id.groupLeftButton), SkinResolver.SkinTarget.FORUM_SKIN, "common_back");
        SkinResolver.applyTextColor(titleText, SkinResolver.SkinTarget.FORUM_SKIN, "comm_topbar_title_txt");
        SkinResolver.applyTextColor(rightText, SkinResolver.SkinTarget.FORUM_SKIN, "comm_topbar_title_txt");
        SkinResolver.applyBackgroundResource(findViewById(R.id.title_group_drag), SkinResolver.SkinTarget.FORUM_SKIN, "community_back");
        SkinResolver.applyBackgroundResource(findViewById(R.id.group_topic_right_img), SkinResolver.SkinTarget.FORUM_SKIN, "community_post_btn");

    }

    private void initTabPages() {
        // Inflates six copies of the same tab layout; each holds one GroupTabFactory2 under
        // R.id.groupListTab.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View firstPage = inflater.inflate(R.layout.topiclist_group_new_tab, null);
        View secondPage = inflater.inflate(R.layout.topiclist_group_new_tab, null);
        View thirdPage=inflater.inflate(R.layout.topiclist_group_new_tab, null);
        View forthPage = inflater.inflate(R.layout.topiclist_group_new_tab, null);//普通贴
        View fivePage = inflater.inflate(R.layout.topiclist_group_new_tab, null);
        View sixPage = inflater.inflate(R.layout.topiclist_group_new_tab, null);
        this.pageViews.add(firstPage);
        this.pageViews.add(secondPage);
        this.pageViews.add(thirdPage);
        this.pageViews.add(forthPage);
        // sixPage is added before fivePage, so pager index 4 is sixPage (vote list,
        // fifthTabFactory) and index 5 is fivePage (best-topic list). This matches the tab titles,
        // where 投票帖 comes before 只看精华.
        this.pageViews.add(sixPage);
        this.pageViews.add(fivePage);
        ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        // Swipes go through PageChangeListener, which keeps the tab strip in step and loads the
        // page on demand.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        firstTabFactory = (GroupTabFactory2) firstPage.findViewById(R.id.groupListTab);
        secondTabFactory = (GroupTabFactory2) secondPage.findViewById(R.id.groupListTab);
        thirdTabFactory=(GroupTabFactory2) thirdPage.findViewById(R.id.groupListTab);
        fourthTabFactory = (GroupTabFactory2) forthPage.findViewById(R.id.groupListTab);
        bestTopicTabFactory = (GroupTabFactory2) fivePage.findViewById(R.id.groupListTab);
        fifthTabFactory= (GroupTabFactory2) sixPage.findViewById(R.id.groupListTab);
        // Loads the all-topics page immediately, so groupId must already hold the intent value
        // here.
        this.selectTab(0, false);
    }

    private void initTitleTabs() {
        // Titles are listed by pager index, and their count sets the number of tabs. Adding a page
        // means adding a title and a pageViews entry at the same position.
        String[] tags = {"全部", "问答帖", "经验帖", "普通帖", "投票帖","只看精华"};
        tabAdapter = new TextTabProvider(tags, R.layout.tabs_dark);
        tabView.setAdapter(tabAdapter, tags.length);
        tabView.setViewPage(0);
        // A tab click calls selectTab without scroll animation. The pager change then fires
        // onPageSelected, which calls selectTab again, and the loaded flags prevent a second load.
        tabCallBack = new ScrollableTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                selectTab(position, false);
            }
        };
        this.tabView.setTabCallBack(tabCallBack);
        SkinResolver.applyBackgroundResource(findViewById(R.id.group_title_root), SkinResolver.SkinTarget.FORUM_SKIN, "comm_normal_titlebar_bg");
        SkinResolver.applyBackgroundResource(findViewById(R.id.groupLeftButton), SkinResolver.SkinTarget.FORUM_SKIN, "common_back");
        SkinResolver.applyTextColor(titleText, SkinResolver.SkinTarget.FORUM_SKIN, "comm_topbar_title_txt");
        SkinResolver.applyTextColor(rightText, SkinResolver.SkinTarget.FORUM_SKIN, "comm_topbar_title_txt");
        SkinResolver.applyBackgroundResource(findViewById(R.id.group_topic_right_img), SkinResolver.SkinTarget.FORUM_SKIN, "community_post_btn");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back reports RESULT_CANCELED to any caller that started this screen for a
                // result.
                TabFactoryGroupicList2Activity.this.setResult(Activity.RESULT_CANCELED);
                TabFactoryGroupicList2Activity.this.finish();
            }
        });
    }

    /**
     * Moves the pager to the page and, on the first visit, gives that page's factory its request
     * parameters and starts loading. The second buildParams argument picks the list: null for all
     * topics, then "6", "7", "8", "11" and "-2" for the type codes noted on the fields. The other
     * arguments are the same on every page. After loading, a page refreshes through onDataChanged
     * only when isActivityResult is true, as after posting.
     */
    private void switchTab(int tab, boolean isScroll, boolean isActivityResult) {
        switch (tab) {
            case 0:
                this.viewPager.setCurrentItem(0, isScroll);
                if (firstTabFactory != null && !firstTabLoaded) {
                    firstTabFactory.setRequestParamPairs(TopicListProvider2.buildParams(this.groupId, null,"-1", null));
                    firstTabFactory.setTopicListLoadData(true);
                    firstTabLoaded = true;
                } else if (isActivityResult) {
                    firstTabFactory.onDataChanged();
                }
                break;
            case 1:
                this.viewPager.setCurrentItem(1, isScroll);
                if (secondTabFactory != null && !secondTabLoaded) {
                    secondTabFactory.setRequestParamPairs(TopicListProvider2.buildParams(this.groupId, "6", "-1", null));
                    secondTabFactory.setTopicListLoadData(true);
                    secondTabLoaded = true;
                } else if (isActivityResult) {
                    secondTabFactory.onDataChanged();
                }
                break;
            case 2:
                this.viewPager.setCurrentItem(2, isScroll);
                if (thirdTabFactory != null && !thirdTabLoaded) {
                    thirdTabFactory.setRequestParamPairs(TopicListProvider2.buildParams(this.groupId, "7", "-1",  null));
                    thirdTabFactory.setTopicListLoadData(true);
                    thirdTabLoaded = true;

                } else if (isActivityResult) {
                    thirdTabFactory.onDataChanged();
                }
                break;
            case 3:
                this.viewPager.setCurrentItem(3, isScroll);
                if (fourthTabFactory != null && !fourthTabLoaded) {
                    fourthTabFactory.setRequestParamPairs(TopicListProvider2.buildParams(this.groupId, "8", "-1", null));
                    fourthTabFactory.setTopicListLoadData(true);
                    fourthTabLoaded = true;

                } else if (isActivityResult) {
                    fourthTabFactory.onDataChanged();
                }
                break;
            case 4:
                this.viewPager.setCurrentItem(4, isScroll);
                if (fifthTabFactory != null && !fifthTabLoaded) {
                    fifthTabFactory.setRequestParamPairs(TopicListProvider2.buildParams(this.groupId, "11", "-1", null));
                    fifthTabFactory.setTopicListLoadData(true);//投票贴
                    fifthTabLoaded = true;

                } else if (isActivityResult) {
                    fifthTabFactory.onDataChanged();
                }
                break;
            case 5:
                // Only the best-topic page records an analytics event, and it does so on every
                // selection, not just the first.
                PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                        PageTracker.TrackEvent.Topic_Group_BestTopicOnly.toKey()});
                this.viewPager.setCurrentItem(5, isScroll);
                if (bestTopicTabFactory != null && !bestTopicTabLoaded) {
                    bestTopicTabFactory.setRequestParamPairs(TopicListProvider2.buildParams(this.groupId, "-2", "-1", null));
                    bestTopicTabFactory.setTopicListLoadData(true);
                    bestTopicTabLoaded = true;

                } else if (isActivityResult) {
                    bestTopicTabFactory.onDataChanged();
                }
                break;
        }
    }

    /**
     * Used by tab clicks and swipes, which never refresh a page that has already loaded.
     */
    private void selectTab(int tab, boolean isScroll) {
        this.switchTab(tab, isScroll, false);
    }

    private void setTitle3(String title) {
        this.titleText.setText(title);
    }

    /**
     * Chooses the button by comparing text with two string resources. other_10000 shows the text
     * button with that text and hides the image; other_1009 hides the text and shows the image
     * button. Any other text leaves both views unchanged.
     */
    private void setRightAction(String text, View.OnClickListener callback, int icon) {
        if (getString(R.string.other_10000).equals(text)) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(text);
            rightImage.setVisibility(View.GONE);
            rightText.setOnClickListener(callback);
        } else if (getString(R.string.other_1009).equals(text)) {
            rightText.setVisibility(View.GONE);
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setOnClickListener(callback);
        }
    }

    /**
     * Sets up the title dropdown. For identity 0 or 1, the arrow is shown, and both the arrow and
     * the title button switch the arrow to its open image and show exMenu under the title.
     * Otherwise the arrow is hidden and both are made non-clickable. It relies on exMenu already
     * existing, which loadUserIdentity ensures by calling initExitMenu first.
     */
    protected void updateStatusBarColor() {
        View anchor = findViewById(R.id.title_group_drag);
        View anchor2 = findViewById(R.id.forum_group_title_btn);

        if (userIdentity == 0 || 1 == userIdentity) {
            anchor.setVisibility(View.VISIBLE);

            anchor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SkinResolver.applyBackgroundResource(findViewById(R.id.title_group_drag), SkinResolver.SkinTarget.FORUM_SKIN, "community_open");
                    exMenu.showAligned(titleText, true);
                }
            });
            anchor2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SkinResolver.applyBackgroundResource(findViewById(R.id.title_group_drag), SkinResolver.SkinTarget.FORUM_SKIN, "community_open");
                    exMenu.showAligned(titleText, true);
                }
            });
        } else {
            anchor.setVisibility(View.INVISIBLE);
            anchor.setClickable(false);
            anchor2.setClickable(false);
        }
    }

    /**
     * Builds a new popup 90dp wide. Only identity 0 or 1 gets the single exit item and its
     * listeners; other identities get an empty popup, which updateStatusBarColor does not connect
     * to the title.
     */
    final void initExitMenu() {
        exMenu = new TitlePopup(ApplicationManager.getContext(), MiscUtils.dpToPx(90.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        if (userIdentity == 0 || 1 == userIdentity) {
            exMenu.addItem(new ActionItem(ApplicationManager.getContext(), MiscUtils.getStringResource(R.string.exit_group)));
            exMenu.setOnItemSelectListener(new TitlePopup.OnItemSelectListener() {

                @Override
                public void onItemSelected(ActionItem item, int position) {
                    exMenu.setSelectedIndex(position);
                    // Position 0 is the only item. It asks for confirmation before sending
                    // exitGroup.
                    if (position == 0) {
                        final ConfirmDialog d = new ConfirmDialog(TabFactoryGroupicList2Activity.this,
                                getString(R.string.forum_add_txt_11), "退出", "不退了", "请选择", true);

                        d.setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
                                list.add(new BasicNameValuePair("group_id", groupId));

                                // On success the menu is emptied and identity is reloaded.
                                // initExitMenu here still reads the old userIdentity, so it
                                // rebuilds the exit item; the identity reply then rebuilds the
                                // menu again from the new value.
                                ApiClient.getInstance().requestAsync("topic@topicGroup", "exitGroup", list, new NetConfig.JsonCallback() {

                                    @Override
                                    public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                                        exMenu.clearItems();

                                        loadUserIdentity();

                                        initExitMenu();

                                        MiscUtils.logResource(R.string.exit_ok);
                                    }

                                    @Override
                                    public void onError(JSONObject result, ErrorInfo err) {
                                        MiscUtils.logResource(R.string.exit_error);
                                    }
                                });
                                // Closes the dialog as soon as the request is sent, without
                                // waiting for the reply.
                                dialog.dismiss();
                            }
                        });

                        d.show();
                    }
                }
            });
            exMenu.setSelectedIndex(0);
            // Restores the closed arrow image when the popup goes away, undoing the open image set
            // when it was shown.
            exMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    View anchor = findViewById(R.id.title_group_drag);
                    SkinResolver.applyBackgroundResource(findViewById(R.id.title_group_drag), SkinResolver.SkinTarget.FORUM_SKIN, "community_back");
                }
            });
        }

    }

    /**
     * Set by setRightActionMode and then passed to setRightAction; calling them in that order
     * gives the button the new listener.
     */
    private View.OnClickListener rightClickListener;

    private void setRightActionMode(int mode) {
        switch (mode) {
            case 1:// post a topic

                rightClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Users without a nickname are sent to login instead of the post screen.
                        if (PostUtil.isNickEmpty()) {
                            LoginLauncher.openLogin();
                            return;
                        }
                        PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                                PageTracker.TrackEvent.Topic_Group_Post.toKey()});
                        Intent intent = new Intent();
                        intent.putExtra("interest_group_groupid", groupId);
                        intent.setClass(TabFactoryGroupicList2Activity.this, CheckTopicLabelAct.class);
                        // The post screen's result returns through onActivityResult, which
                        // switches to the page for the posted type.
                        startActivityForResult(intent, 34438);
                    }
                };
                break;
            case 2:// join the group
                rightClickListener = new View.OnClickListener() {
                    private MessageDialog dialog;

                    @Override
                    public void onClick(View v) {
                        // Checks run in order: network, then nickname, then whether a join is
                        // already pending.
                        if (!NetworkUtils.isActiveNetworkAvailable()) {
                            MiscUtils.logResource(R.string.public_refresh_net_err);
                            return;
                        }
                        if (PostUtil.isNickEmpty()) {
                            LoginLauncher.openLogin();
                            return;
                        }
                        if (!joining) {
                            // Only "1" requires a reason; calling equals on the literal also
                            // handles a null join type.
                            if ("1".equals(joinNeedsReason)) {
                                dialog = new MessageDialog(2);
                                dialog.setCallback(new DialogListener() {
                                    private EditText reasonEdit;

                                    @Override
                                    public View createContentView() {
                                        View view = MiscUtils.inflateView(R.layout.apply_reason);
                                        reasonEdit = (EditText) view.findViewById(R.id.et_apply_reason);
                                        return view;
                                    }
                                    @Override
                                    public void onShow() {
                                    }

                                    @Override
                                    public void onConfirm() {
                                        if (fromMainPageSister){
                                        }
                                        List<BasicNameValuePair> lis = new ArrayList<BasicNameValuePair>();
                                        lis.add(new BasicNameValuePair("group_id", groupId));
                                        // Sends the reason exactly as typed, including empty text.
                                        lis.add(new BasicNameValuePair("reason", reasonEdit.getText().toString()));

                                        ApiClient.getInstance().requestAsync("topic@topicGroup", "joinGroup", lis, new NetConfig.JsonCallback() {
                                            @Override
                                            public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                                                MiscUtils.logMessage(MiscUtils.getStringResource(R.string.forum_add_txt_9));
                                                loadUserIdentity();
                                                dialog.dismiss();
                                                joining = true;
                                            }

                                            @Override
                                            public void onError(JSONObject result, ErrorInfo err) {
                                                // On failure joining is left unchanged, so the user
                                                // can apply again.
                                                dialog.dismiss();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancel() {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setTitle(R.string.other_1056);
                                // The dialog style gets half the screen height minus 100 pixels,
                                // from getPopupHeight.
                                dialog.setStyle(getPopupHeight((Activity) getContext()));
                                dialog.show();
                            } else {
                                List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
                                list.add(new BasicNameValuePair("group_id", groupId));
                                // Set before sending so that taps during the request do not send a
                                // second join; both callbacks clear it.
                                joining = true;
                                if (fromMainPageSister) {
                                }
                                ApiClient.getInstance().requestAsync("topic@topicGroup", "joinGroup", list, new NetConfig.JsonCallback() {

                                    @Override
                                    public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                                        MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.forum_add_txt_10));
                                        // Treats the user as a member right away, so the rebuilt
                                        // exit menu has its item before the identity check
                                        // confirms it.
                                        userIdentity = 0;
                                        initExitMenu();
                                        loadUserIdentity();
                                        joining = false;
                                    }

                                    @Override
                                    public void onError(JSONObject result, ErrorInfo err) {
                                        joining = false;
                                        // Shows the server's message only when one came back and
                                        // is not empty.
                                        if (err != null && StringUtils.isNotEmpty2(err.message)) {
                                            MiscUtils.logMessage(err.message);
                                        }
                                    }
                                });
                            }
                        } else {
                            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.forum_add_txt_9));
                        }
                    }
                };
                break;
            // Tapping shows the pending-application message and sends nothing. This case falls
            // through into default, which does nothing more.
            case -2:
                rightClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.forum_add_txt_9));
                    }
                };
            default:
                break;
        }
    }

    /**
     * Asks the server for the current user's identity in this group, then rebuilds the exit menu,
     * the title dropdown and the right button from the answer. Called at startup, after leaving,
     * and after a join succeeds. Errors are ignored, so the previous identity and buttons stay in
     * place.
     */
    final void loadUserIdentity() {

            List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
            list.add(new BasicNameValuePair("group_id", groupId));
            list.add(new BasicNameValuePair("uid", UserSession.getUserId()));

            ApiClient.getInstance().requestAsync("topic@topicGroup", "check", list, new NetConfig.JsonCallback() {
                @Override
                public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                    // Reads data.current_user_indentify as a string; getJSONObject and getString
                    // throw if a key is missing, so nothing after them runs. Any value other than
                    // the five handled leaves userIdentity as it was. The last test uses endsWith,
                    // so any string ending in "-3" maps to -3.
                    String identity = result.getJSONObject("data").getString("current_user_indentify");
                    if (identity.equals("0")) {
                        userIdentity = 0;
                    } else if (identity.equals("1")) {
                        userIdentity = 1;
                    } else if (identity.equals("-1")) {
                        userIdentity = -1;
                    } else if (identity.equals("-2")) {
                        userIdentity = -2;
                    } else if (identity.endsWith("-3")) {
                        userIdentity = -3;
                    }
                    initExitMenu();

                    updateStatusBarColor();

                    // -1 and -3 get the join action and -2 the message-only action, all on the
                    // text button; 0 and 1 get the post action on the image button. The text
                    // passed in decides which view setRightAction shows.
                    switch (userIdentity) {
                        case -3:
                            setRightActionMode(2);
                            setRightAction(getString(R.string.other_10000), rightClickListener, 0);
                            break;
                        case -2:
                            setRightActionMode(-2);
                            setRightAction(getString(R.string.other_10000), rightClickListener, 0);
                            break;
                        case -1:
                            setRightActionMode(2);
                            setRightAction(getString(R.string.other_10000), rightClickListener, 0);
                            break;
                        case 0:
                            setRightActionMode(1);
                            setRightAction(getString(R.string.other_1009), rightClickListener, 0);
                            break;
                        case 1:
                            setRightActionMode(1);
                            setRightAction(getString(R.string.other_1009), rightClickListener, 0);
                            break;
                    }
                }

                @Override
                public void onError(JSONObject result, ErrorInfo err) {
                }
            });

        }


    /**
     * Display height is in pixels. For example, a 1920-pixel-high display gives 1920 / 2 - 100 =
     * 860.
     */
    public int getPopupHeight(Activity activity) {
        return activity.getWindow().getWindowManager().getDefaultDisplay().getHeight() / 2 - 100;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so a result code of 5 from any screen started
        // for a result is handled here. data must be present in that case.
        switch (resultCode) {
            case 5: {
                posType = data.getIntExtra("posType", 0);
                // Maps the returned topic type to its page: 6 to index 1, 7 to 2, 8 to 3, 11 to 4,
                // and 9 to the best-topic page at 5. With isActivityResult set, a loaded page
                // refreshes and an unloaded page loads as usual. A posType of 0 or any other value
                // leaves the pager where it is.
                if (posType != 0) {
                    switch (posType) {
                        case 6:
                            switchTab(1, false, true);
                            break;
                        case 7:
                            switchTab(2, false, true);
                            break;
                        case 8:
                            switchTab(3, false, true);
                            break;
                        case 11:
                            switchTab(4, false, true);
                            break;
                        case 9:
                            switchTab(5, false, true);
                            break;
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the all-topics list is told to check for a nickname change.
        if (this.firstTabFactory != null) {
            this.firstTabFactory.checkNickChange();
        }
        if (!resumeHandled) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so that events no longer reach the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Receives every TopicTag posted on the bus, on the main thread because it touches a view.
     * Only the label refreshFinish stops the pull-to-refresh spinner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMenuItemSelected(TopicTag topicTag) {
        if(null != topicTag){
            if("refreshFinish".equals(topicTag.label)){
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Receives both swipes and page changes made in code through setCurrentItem.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Moves the tab strip highlight to the new page, then runs the same on-demand load as
            // a tab click, with scrolling enabled.
            TabFactoryGroupicList2Activity.this.tabView.selectTab(position);
            TabFactoryGroupicList2Activity.this.selectTab(position, true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
